package com.renvalor.fastthread.entity;

import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * A thread of a dump: what its header line says (name, id, daemon, tid, nid), its state, stack
 * and locks, and the CPU and memory that top output gave for it. Threads are equal when their
 * unique ids are, so one thread in two dumps of the same JVM is the same thread.
 */
public class FThread {

	private String name;
	private String id;
	private boolean daemon;
	private Integer priority;
	private String tid;
	private String nid;
	private ThreadState state;
	private StackTrace stackTrace = new StackTrace();
	private List<Lock> heldLocks = new ArrayList<>();
	private List<Lock> waitingLocks = new ArrayList<>();
	private boolean forcedFormatted;
	private Float avgCPU;
	private Float avgMem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The JVM's thread number, "1" for "#1".
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDaemon() {
		return daemon;
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	/**
	 * The Java priority of the header's "prio=5"; null when the header has none.
	 */
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	/**
	 * The native (OS) thread id as the dump writes it, e.g. "0x1a03".
	 */
	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	/**
	 * The native id in decimal, as top lists it ("0x1a03" gives "6659"); null without a nid.
	 */
	public String getNativeIdDecimal() {
		if (nid == null) {
			return null;
		}
		try {
			return nid.startsWith("0x") ? String.valueOf(Long.parseLong(nid.substring(2), 16)) : String.valueOf(Long.parseLong(nid));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public ThreadState getState() {
		return state;
	}

	public void setState(ThreadState state) {
		this.state = state;
	}

	public StackTrace getStackTrace() {
		return stackTrace;
	}

	public List<Lock> getHeldLocks() {
		return heldLocks;
	}

	public List<Lock> getWaitingLocks() {
		return waitingLocks;
	}

	/**
	 * True for a thread of a forced (jstack -F) dump, whose frames read "- pkg.Cls.m(...) @bci=..".
	 */
	public boolean isForcedFormatted() {
		return forcedFormatted;
	}

	/**
	 * Average CPU % of the thread in the top output; null without top data.
	 */
	public Float getAvgCPU() {
		return avgCPU;
	}

	public void setAvgCPU(Float avgCPU) {
		this.avgCPU = avgCPU;
	}

	public Float getAvgMem() {
		return avgMem;
	}

	public void setAvgMem(Float avgMem) {
		this.avgMem = avgMem;
	}

	/**
	 * tid and nid, which name the thread in every dump of the same JVM; the name when the header
	 * gave neither.
	 */
	public String uniqueId() {
		if (tid == null && nid == null) {
			return name;
		}
		return tid + "_" + nid;
	}

	/**
	 * The name to show: the thread name, or its native id when it has none.
	 */
	public String getSmartName() {
		return StringUtil.isValid(name) ? name : "nid " + nid;
	}

	public String getCurrentMethodName() {
		return ThreadUtil.getCurrentMethodName(this);
	}

	/**
	 * Plain text ("line #20 of com.example.Cache file in get() method"): the problem texts escape
	 * it before they mark it up.
	 */
	public String getUICurrentMethodName() {
		return Jsoup.parse(ThreadUtil.getUICurrentMethodName(this)).text();
	}

	public String getUIBlockingMethodName() {
		return ThreadUtil.getUIBlockingMethodName(this);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FThread && String.valueOf(uniqueId()).equals(String.valueOf(((FThread) other).uniqueId()));
	}

	@Override
	public int hashCode() {
		return String.valueOf(uniqueId()).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	public String toVerboseString() {
		return "\"" + name + "\" #" + id + (daemon ? " daemon" : "") + " tid=" + tid + " nid=" + nid + " " + state + "\n" + stackTrace;
	}
}

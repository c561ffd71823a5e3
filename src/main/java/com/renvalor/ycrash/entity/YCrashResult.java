/*
 * Gathers one incident's results in a mutable holder with no logic of its own. Each field starts
 * null and stays so until its setter runs. Setters keep the reference they are given, and getters
 * hand the same object back. So whoever fills this object decides what a reader sees, and a reader
 * must be ready for null in every field.
 */
package com.renvalor.ycrash.entity;

import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.entity.accesslog.analysis.AccessLogAnalysisResult;
import com.renvalor.ycrash.entity.df.DFData;
import com.renvalor.ycrash.entity.heap.HDSub;
import com.renvalor.ycrash.entity.heap.YCrashHeapResult;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.netstat.analysis.NetstatAnalysisResult;
import com.renvalor.ycrash.entity.notes.Notes;
import com.renvalor.ycrash.entity.thread.YCrashThreadResult;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.entity.vmstat.analysis.VMStatAnalysisResult;

import io.cyrizo.entity.CyriZo;

import java.util.List;

/**
 * What the analyses of one incident found: the root-cause report, the results of each artifact
 * (null when it was not captured or could not be read), the incident's metadata and notes, and the
 * folder it is stored in.
 */
public class YCrashResult {
	private ProblemPrinter rcaReport;
	private String storagePath;
	private MetaData metaData;
	private Notes notes;
	private TopAnalysisResult topResult;
	/**
	 * One DFData per file system; the list is kept as passed, so later changes to it by the caller
	 * show through here.
	 */
	private List<DFData> dfDatas;
	private VMStatAnalysisResult vmStatResult;
	private NetstatAnalysisResult netstatResult;
	private PingData ping;
	private KernelData kernel;
	/**
	 * Kept as a String, unlike the other captures, which are held as parsed or analysed objects.
	 */
	private String dmesg;
	private AccessLogAnalysisResult accessLogAnalysisResult;
	private GCEasyJSONResponse gcResult;
	private YCrashThreadResult threadResult;
	private YCrashHeapResult heapResult;
	/**
	 * Set independently of heapResult; nothing here requires that only one of the two is present.
	 */
	private HDSub hdSub;
	private CyriZo cyriZo;

	public ProblemPrinter getRcaReport() {
		return rcaReport;
	}

	/**
	 * Replaces any earlier report; passing null clears it.
	 */
	public void setRcaReport(ProblemPrinter rcaReport) {
		this.rcaReport = rcaReport;
	}

	public String getStoragePath() {
		return storagePath;
	}

	/**
	 * Taken as given, with no check that the folder exists or that the path ends with a separator.
	 */
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}

	public TopAnalysisResult getTopResult() {
		return topResult;
	}

	public void setTopResult(TopAnalysisResult topResult) {
		this.topResult = topResult;
	}

	public void setDfDatas(List<DFData> dfDatas) {
		this.dfDatas = dfDatas;
	}

	public void setVmStatResult(VMStatAnalysisResult vmStatResult) {
		this.vmStatResult = vmStatResult;
	}

	public void setNetstatResult(NetstatAnalysisResult netstatResult) {
		this.netstatResult = netstatResult;
	}

	/**
	 * The PingData is held by reference, so times or errors the caller adds to it afterwards
	 * appear here too.
	 */
	public void setPing(PingData ping) {
		this.ping = ping;
	}

	public void setKernel(KernelData kernel) {
		this.kernel = kernel;
	}

	public String getDmesg() {
		return dmesg;
	}

	/**
	 * Stores the text unchanged; no trimming or parsing happens here.
	 */
	public void setDmesg(String dmesg) {
		this.dmesg = dmesg;
	}

	public void setAccessLogAnalysisResult(AccessLogAnalysisResult accessLogAnalysisResult) {
		this.accessLogAnalysisResult = accessLogAnalysisResult;
	}

	public void setGcResult(GCEasyJSONResponse gcResult) {
		this.gcResult = gcResult;
	}

	public YCrashThreadResult getThreadResult() {
		return threadResult;
	}

	public void setThreadResult(YCrashThreadResult threadResult) {
		this.threadResult = threadResult;
	}

	public YCrashHeapResult getHeapResult() {
		return heapResult;
	}

	public void setHeapResult(YCrashHeapResult heapResult) {
		this.heapResult = heapResult;
	}

	public void setHdSub(HDSub hdSub) {
		this.hdSub = hdSub;
	}

	public CyriZo getCyriZo() {
		return cyriZo;
	}

	public void setCyriZo(CyriZo cyriZo) {
		this.cyriZo = cyriZo;
	}
}

package com.renvalor.fastthread.parser;

import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.util.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads HotSpot thread dumps (jstack, jcmd Thread.print, kill -3): each "Full thread dump"
 * section gives a ThreadDump, each quoted thread header line a thread, and the indented lines
 * under it its stack. A line that is neither indented nor blank ends the thread, so the JNI
 * line and the deadlock summary after the threads are not read as stack lines.
 */
public class NewThreadDumpParser {
	private static final Logger s_logger = LogManager.getLogger(NewThreadDumpParser.class);

	public static final String FULL_THREAD_DUMP = "Full thread dump";
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
	private static final Pattern LOCK = Pattern.compile("<(0x[0-9a-fA-F]+)>\\s*\\(a ([^)]+)\\)");
	private static final Pattern HEAP_SIZE = Pattern.compile("total (\\d+)K, used (\\d+)K");
	private static final Pattern METASPACE = Pattern.compile("Metaspace\\s+used (\\d+)K.*committed (\\d+)K");
	public static final String HEAP = "Heap";
	private static final String[] WAITING_LOCK_TEXTS = { "waiting to lock", "waiting on", "parking to wait for", "waiting to re-lock" };

	public static boolean isNewThreadDumpStart(String line) {
		return line != null && line.trim().startsWith(FULL_THREAD_DUMP);
	}

	/**
	 * A thread header: "\"main\" #1 prio=5 os_prio=0 tid=0x... nid=0x1a03 runnable".
	 */
	public static boolean isThreadStart(String line) {
		return line.startsWith("\"") && line.lastIndexOf('"') > 0
				&& (line.contains(" tid=") || line.contains(" nid=") || line.contains(" prio="));
	}

	/**
	 * Threads found before any "Full thread dump" line form a dump of their own.
	 */
	public List<ThreadDump> parse(List<String> lines) {
		List<ThreadDump> threadDumps = new ArrayList<>();
		ThreadDump threadDump = null;
		FThread thread = null;
		String previousLine = null;
		ThreadDump heapOf = null;
		for (String line : lines) {
			if (isNewThreadDumpStart(line)) {
				finish(thread);
				thread = null;
				heapOf = null;
				threadDump = new ThreadDump();
				threadDump.setTimestamp(parseTimestamp(previousLine));
				threadDumps.add(threadDump);
			} else if (isThreadStart(line)) {
				finish(thread);
				if (threadDump == null) {
					threadDump = new ThreadDump();
					threadDumps.add(threadDump);
				}
				thread = parseHeader(line);
				threadDump.getThreads().add(thread);
				heapOf = null;
			} else if (line.startsWith(HEAP) && HEAP.equals(line.trim()) && threadDump != null) {
				finish(thread);
				thread = null;
				heapOf = threadDump;
			} else if (thread != null) {
				if (line.trim().isEmpty() || Character.isWhitespace(line.charAt(0))) {
					thread.getStackTrace().getStackLines().add(line);
				} else {
					finish(thread);
					thread = null;
				}
			} else if (heapOf != null && !line.isEmpty() && Character.isWhitespace(line.charAt(0))) {
				readHeapLine(heapOf, line);
			}
			if (!line.trim().isEmpty()) {
				previousLine = line;
			}
		}
		finish(thread);
		return threadDumps;
	}

	private static Date parseTimestamp(String line) {
		if (line == null || !TIMESTAMP.matcher(line.trim()).matches()) {
			return null;
		}
		try {
			return new SimpleDateFormat(TIMESTAMP_FORMAT).parse(line.trim());
		} catch (Exception e) {
			s_logger.error("Failed to read the dump timestamp: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}

	private static FThread parseHeader(String line) {
		FThread thread = new FThread();
		int nameEnd = line.lastIndexOf('"');
		thread.setName(line.substring(1, nameEnd));
		String rest = line.substring(nameEnd + 1);
		for (String token : rest.trim().split("\\s+")) {
			if (token.startsWith("#") && thread.getId() == null) {
				thread.setId(token.substring(1));
			} else if (token.equals("daemon")) {
				thread.setDaemon(true);
			} else if (token.startsWith("tid=")) {
				thread.setTid(token.substring("tid=".length()));
			} else if (token.startsWith("nid=")) {
				thread.setNid(token.substring("nid=".length()));
			} else if (token.matches("prio=\\d+")) {
				thread.setPriority(Integer.valueOf(token.substring("prio=".length())));
			}
		}
		// JVM threads have no state line; their header ends with what they do
		thread.setState(rest.trim().endsWith("runnable") ? ThreadState.RUNNABLE : ThreadState.UNABLE_DETERMINE);
		return thread;
	}

	/**
	 * The heap is the sum of the spaces the summary gives with "total ..K, used ..K" (one for G1,
	 * young and old generation for the others); metaspace is its committed and used size.
	 */
	private static void readHeapLine(ThreadDump threadDump, String line) {
		JVMHeapStats heapStats = threadDump.getHeapStats() != null ? threadDump.getHeapStats() : new JVMHeapStats();
		Matcher metaspace = METASPACE.matcher(line);
		Matcher size = HEAP_SIZE.matcher(line);
		if (metaspace.find()) {
			heapStats.setMetaSpaceSize(Long.valueOf(metaspace.group(2)));
			heapStats.setPeakMetaSpaceSize(Long.valueOf(metaspace.group(1)));
		} else if (size.find()) {
			heapStats.setOverallSize((heapStats.getOverallSize() != null ? heapStats.getOverallSize() : 0) + Long.parseLong(size.group(1)));
			heapStats.setPeakOverallSize((heapStats.getPeakOverallSize() != null ? heapStats.getPeakOverallSize() : 0) + Long.parseLong(size.group(2)));
		} else {
			return;
		}
		threadDump.setHeapStats(heapStats);
	}

	/**
	 * Drops the blank lines closing the stack, then reads the state and the locks from it. A lock
	 * the thread waits for is not also counted as held (Object.wait() leaves a "- locked" line for
	 * the monitor it released).
	 */
	private static void finish(FThread thread) {
		if (thread == null) {
			return;
		}
		List<String> stackLines = thread.getStackTrace().getStackLines();
		while (!stackLines.isEmpty() && stackLines.get(stackLines.size() - 1).trim().isEmpty()) {
			stackLines.remove(stackLines.size() - 1);
		}
		for (String stackLine : stackLines) {
			ThreadState state = ThreadState.strictFromString(stackLine);
			if (state != null) {
				thread.setState(state);
			}
			Matcher matcher = LOCK.matcher(stackLine);
			if (!matcher.find()) {
				continue;
			}
			Lock lock = new Lock(matcher.group(1), matcher.group(2));
			List<Lock> locks = isWaitingLock(stackLine) ? thread.getWaitingLocks() : thread.getHeldLocks();
			if (!locks.contains(lock)) {
				locks.add(lock);
			}
		}
		thread.getHeldLocks().removeAll(thread.getWaitingLocks());
	}

	private static boolean isWaitingLock(String stackLine) {
		for (String text : WAITING_LOCK_TEXTS) {
			if (stackLine.contains(text)) {
				return true;
			}
		}
		return false;
	}
}

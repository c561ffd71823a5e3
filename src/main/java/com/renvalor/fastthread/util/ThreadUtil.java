/*
 * Static helpers for analyzing parsed Java thread dumps: checking whether analysis produced usable
 * results, spotting dump text, picking threads by state group, and reading stack frames. Frame
 * reading runs in stages: getCurrentMethodName or getBlockingMethodName chooses one stack line,
 * then getClassName, getMethodNameOnly and getLineNumber split it, and getUIMethodName turns the
 * parts into escaped HTML. isMisleadingRunnableThread combines the frame helpers with two shared
 * static maps to flag threads that report RUNNABLE while parked in a waiting call.
 * misleadingMethods is a fixed table filled at class load, while misLeadingRunnableClasses is a
 * bounded cache filled lazily. Further helpers query lock-wait trees built from Node and
 * DepthFirstTraverser.
 */
package com.renvalor.fastthread.util;

import com.google.common.cache.CacheBuilder;
import com.renvalor.entity.Pair;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.StackTrace;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.parser.NewThreadDumpParser;
import com.renvalor.fastthread.parser.ParserUtil;
import com.renvalor.framework.tree.DepthFirstTraverser;
import com.renvalor.framework.tree.Node;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringParserUtil;
import com.renvalor.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadUtil {
	private static final Logger s_logger = LogManager.getLogger(ThreadUtil.class);
	/**
	 * Markers used to cut frame text: the brace opens the file part of a frame and the "at " forms
	 * come before the qualified method; each _LEN constant is used to skip past its marker.
	 */
	public final static String BRACE 		= "(";
	public final static int BRACE_LEN 		= BRACE.length();
	public final static String AT 			= "at ";
	public final static int AT_LEN 		= AT.length();
	public final static String TAB_AT 		= "\tat ";
	public final static int TAB_AT_LEN 	= TAB_AT.length();
	public final static String SPACE_AT 	= " at ";
	public final static int SPACE_AT_LEN 	= SPACE_AT.length();
	
	/**
	 * Forced-format frames start with this marker once trimmed, and getMethodName skips
	 * HYPEN_SPACE_LEN characters of it.
	 */
	public static final String HYPEN_SPACE = "- ";
	public static final int HYPEN_SPACE_LEN = HYPEN_SPACE.length();

	/**
	 * Returned instead of a name when there is nothing to show, by trimmedMethodName and
	 * getUIMethodName.
	 */
	public static final String NONE 		= "";
	
	/**
	 * The multi-dump result wins: when it is non-null, the single result is never consulted, even
	 * if none of its results pass. Any exception is logged and becomes false.
	 */
	public static boolean isResultCorrect(MultiDumpAnalysisResult fastThreadResult, AnalysisResult multiThreadDump){
		try {
			if(fastThreadResult != null) {
				List<AnalysisResult> results = fastThreadResult.getAnalysisResults();
				return isResultCorrect(results);
			}
			
			if(multiThreadDump != null) {
				return isResultCorrect(multiThreadDump);
			}
		} catch(Exception e) {
			s_logger.error("Failed to compute isParsingCorrect()" + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * True as soon as one result passes the single-result check; a null or empty list, or a list
	 * where none pass, gives false.
	 */
	public static boolean isResultCorrect(List<AnalysisResult> results) {
		if ((results == null) || (results.size() == 0))
			return Boolean.FALSE;
		
		boolean isResultCorrect = Boolean.TRUE;
		for(AnalysisResult result : results) {
			isResultCorrect = isResultCorrect(result);
			if(isResultCorrect == Boolean.TRUE) {
				return Boolean.TRUE;
			}
		}
		
		return Boolean.FALSE;
	}

	/**
	 * A result passes when either its thread states or its daemon status holds at least one entry;
	 * one of the two is enough.
	 */
	public static boolean isResultCorrect(AnalysisResult threadDump) {
		if (threadDump == null) {
			return Boolean.FALSE;
		}

		if (((threadDump.getThreadStates() != null) && (threadDump.getThreadStates().size() != 0))
				|| ((threadDump.getThreadsDaemonStatus() != null) && (threadDump.getThreadsDaemonStatus().size() != 0))) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;

	}

	/**
	 * Either source flagging a forced dump is enough; the multi-dump flag is checked first.
	 */
	public static boolean isForcedDump(MultiDumpAnalysisResult multiThreadDump, AnalysisResult fastThreadDump) {
		if ((multiThreadDump != null) && (multiThreadDump.isForcedDump())) {
			return Boolean.TRUE;
		}
		
		if ((fastThreadDump != null) && (fastThreadDump.getThreadDump().isForcedThreadDump())) {
			return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}

	public static void clearSession(HttpSession session) {
		session.removeAttribute("error");

		//Clear: "<ts>-ComparativeAnalysisResult" and "<ts>-fastThreadAnalysisResult<n>", as uploads store them
		for (String attribute : Collections.list(session.getAttributeNames())) {
			// The pattern needs at least one trailing digit, so "x-fastThreadAnalysisResult12" is
			// removed and "x-fastThreadAnalysisResult" is kept.
			if (attribute.endsWith("-ComparativeAnalysisResult") || attribute.matches(".*-fastThreadAnalysisResult\\d+")) {
				session.removeAttribute(attribute);
			}
		}
	}

	/**
	 * A thread is usable only with a non-null state and a name that StringUtil.isValid accepts.
	 */
	public static boolean isThreadValid(FThread thread) {
		return ((thread != null) && (thread.getState() != null) && (StringUtil.isValid(thread.getName())));
	}

	public static boolean isThreadDump(List<String> inputLines) {
		if ((inputLines == null) || (inputLines.size() == 0))
			return Boolean.FALSE;
		

		// Only the first 300 lines are scanned, or fewer if the input is shorter, in both passes.
		int totalLines = Math.min(inputLines.size(), 300);
		for (int j = 0; j < totalLines; j++) {
			String line = inputLines.get(j);
			// First pass: any line the new-format parser recognizes as a dump start decides the
			// answer at once.
			boolean isNewThreadDump = NewThreadDumpParser.isNewThreadDumpStart(line);
			if (isNewThreadDump == Boolean.TRUE) {
				return Boolean.TRUE;
			}
		}
		
		// Otherwise use the thread states (RUNNABLE/BLOCKED/...) as a heuristic
		int stateCount = 0;
		for (int j = 0; j < totalLines; j++) {
			String line = inputLines.get(j);
			ThreadState threadState = ThreadState.strictFromString(line);
			// A line counts only when strictFromString maps it to a real state; null and
			// UNABLE_DETERMINE are ignored.
			if ((threadState != null) && (threadState != ThreadState.UNABLE_DETERMINE)) {
				stateCount++;
			}
			
			// stateCount must exceed 2, so the third counted state line returns true; two counted
			// lines in the window leave the result false.
			if (stateCount > 2) {
				return Boolean.TRUE;
			}
		}
		
		return Boolean.FALSE;
	}


	/**
	 * Merges the BLOCKED, WAITING and TIMED_WAITING groups, in that order, into a new list; null
	 * groups are skipped, so a null input yields an empty list rather than null.
	 */
	public static List<FThread> getAllBlockedThreads(List<SameTypeThreads> sameTypeThreadsList) {
		List<FThread> blockedThreads = new ArrayList<FThread>();
		
		/* All Blocked Threads */
		List<FThread> subBlockedThreads = getBlockedThreads(sameTypeThreadsList);
		if (subBlockedThreads != null) {
			blockedThreads.addAll(subBlockedThreads);
		}
		
		/* All Waiting Threads */
		subBlockedThreads = getWaitingThreads(sameTypeThreadsList);
		if (subBlockedThreads != null) {
			blockedThreads.addAll(subBlockedThreads);
		}		
	
		/* All Timed-Waiting Threads */
		subBlockedThreads = getTimedWaitingThreads(sameTypeThreadsList);
		if (subBlockedThreads != null) {
			blockedThreads.addAll(subBlockedThreads);
		}
		
		return blockedThreads;
	}
	
	/* This method can return NULL */
	public static List<FThread> getRunnableThreads(List<SameTypeThreads> sameTypeThreadsList) {
		// Each state getter below selects the group whose type string equals the enum constant's
		// toString().
		return getThreads(sameTypeThreadsList, ThreadState.RUNNABLE.toString());
	}

	/* This method can return NULL */
	public static List<FThread> getBlockedThreads(List<SameTypeThreads> sameTypeThreadsList) {
		return getThreads(sameTypeThreadsList, ThreadState.BLOCKED.toString());
	}

	/* This method can return NULL */
	public static List<FThread> getWaitingThreads(List<SameTypeThreads> sameTypeThreadsList) {
		return getThreads(sameTypeThreadsList, ThreadState.WAITING.toString());
	}

	/* This method can return NULL */
	public static List<FThread> getTimedWaitingThreads(List<SameTypeThreads> sameTypeThreadsList) {
		return getThreads(sameTypeThreadsList, ThreadState.TIMED_WAITING.toString());
	}

	/* This method can return NULL */
	public static List<FThread> getSocketReadingThreads(List<SameTypeThreads> sameTypeThreadsList) {
		// Keeps the RUNNABLE threads whose top frame is a socket read; null only when the RUNNABLE
		// lookup returns null.
		List<FThread> runnableThreads = getRunnableThreads(sameTypeThreadsList);
		if (runnableThreads == null) {
			return null;
		}

		List<FThread> socketReadingThreads = new ArrayList<FThread>();
		for (FThread fThread : runnableThreads) {
			if (isSocketReadThread(fThread)) {
				socketReadingThreads.add(fThread);
			}
		}
		return socketReadingThreads;
	}
	
	/* This method can return NULL */
	public static List<FThread> getThreads(List<SameTypeThreads> sameTypeThreadsList, String type) {
		if (sameTypeThreadsList == null) {
			return null;
		}

		Iterator<SameTypeThreads> sameTypeThreadsItr = sameTypeThreadsList.iterator();
		while (sameTypeThreadsItr.hasNext()) {
			SameTypeThreads sameTypeThreads = sameTypeThreadsItr.next();
			if ((sameTypeThreads != null) && (sameTypeThreads.getType().equals(type))) {
				return sameTypeThreads.getThreads();
			}
		}
		
		return new ArrayList<FThread>();
	}

	/**
	 * Derives a class name from a frame: the text before the brace, when ploughFromStart returns
	 * one, is cut between the end of "at " and the last dot. For a line reduced to "\tat
	 * com.app.Order.save", atIndex is 1, startIndex is 4 and the result is "com.app.Order".
	 */
	public static String getClassName(String stackLine) {
		try {
			String leftTrimmedItemName = ParserUtil.ploughFromStart(stackLine, BRACE);
			if (leftTrimmedItemName != null) {
				stackLine = leftTrimmedItemName;
			}

			int lastIndex = stackLine.lastIndexOf(".");
			int atIndex = stackLine.indexOf(AT);
			int startIndex = 0;
			if (atIndex != -1) {
				startIndex = atIndex + AT_LEN;
			}
			// With no dot, lastIndex is -1 and substring throws; the catch logs it and returns
			// null.
			String className = stackLine.substring(startIndex, lastIndex);
			if (!className.contains("/")) {
				return className;
			}

			// Slash-separated names such as "com/app/Order" become "com.app.Order".
			return className.replace("/", ".");
		} catch (Exception e) {
			s_logger.error("Failed to compute getClassName(): " + ExceptionUtil.getBriefDetails(e));
			return null;
		}

	}

	/**
	 * Class of the top frame, or null for a missing thread, stack or lines and for threads
	 * isJVMThread classifies as JVM threads.
	 */
	public static String getCurrentClassName(FThread fThread) {
		if (fThread == null) {
			return null;
		}

		StackTrace stackTrace = fThread.getStackTrace();
		if (stackTrace == null) {
			return null;
		}

		List<String> stackLines = stackTrace.getStackLines();
		if ((stackLines == null) || (stackLines.isEmpty())) {
			return null;
		}
		
		/* Don't get class name for the jvm native thread */
		if (isJVMThread(fThread)) {
			return null;
		}

		int methodLineNumber = 0;
		String firstLine = stackLines.get(0);
		// A stack may open with a "java.lang.Thread.State:" line; the frame after it is then the
		// top method.
		if (firstLine.indexOf("java.lang.Thread.State:") != -1) {
			methodLineNumber = 1;
		}

		String stackLine = stackLines.get(methodLineNumber);
		return getClassName(stackLine);

	}

	public static String getMethodName(String stackLine, Boolean isForcedFormat) {
		if (!StringUtil.isValid(stackLine))
			return null;

		if (isForcedFormat) {
			// The ") " search starts after the marker and the index is moved past ")" so the brace
			// stays: "- a.B.c(B.java:3) x" gives "a.B.c(B.java:3)". Without ") " the rest of the
			// line is kept.
			String line = stackLine.trim();
			if (line.startsWith(HYPEN_SPACE)) {
				int braceIndex = line.indexOf(") ", HYPEN_SPACE_LEN);

				if (braceIndex != -1) {
					braceIndex++;
				} else {
					braceIndex = line.length();
				}

				return line.substring(HYPEN_SPACE_LEN, braceIndex);
			}

			return null;
		}

		// The markers are tried in this order and the first hit wins; everything after it, file
		// and line included, is returned.
		int startAt = stackLine.indexOf(SPACE_AT);
		if (startAt != -1) {
			return stackLine.substring(startAt + SPACE_AT_LEN);
		}

		startAt = stackLine.indexOf(TAB_AT);
		if (startAt != -1) {
			return stackLine.substring(startAt + TAB_AT_LEN);
		}

		startAt = stackLine.indexOf("at: ");
		if (startAt != -1) {
			return stackLine.substring(startAt + ParserUtil.AT_COLON_TEXT_LEN);
		}

		// A line with no space or tab before "at " is matched only after trimming.
		String line = stackLine.trim();
		if (line.startsWith(AT)) {
			return line.substring(AT_LEN);
		}

		// Bare frames without an "at" prefix are taken whole when they have both braces plus
		// ".java" or "Native Method".
		if (line.contains(BRACE) && line.contains(")")
				&& (line.contains(".java") || line.contains("Native Method"))) {
			return line;
		}

		return null;
	}

	/**
	 * Takes the text before "(" when it is valid, else the whole input, and passes it to
	 * StringParserUtil.ploughFromLast with "." and ")". Invalid input gives null; a failure in
	 * parsing returns the input unchanged.
	 */
	public static String getMethodNameOnly(String methodName) {
		try {
			if (!StringUtil.isValid(methodName)) {
				return null;
			}
			
			String method = StringParserUtil.ploughFromStart(methodName, START_BRACKET);
			if (StringUtil.isValid(method)) {
				return StringParserUtil.ploughFromLast(method, ".", 1, END_BRACKET);
			}

			return StringParserUtil.ploughFromLast(methodName, ".", 1, END_BRACKET);
		} catch (Exception e) {
			s_logger.error("Failed to compute getMethodNameOnly: " + ExceptionUtil.getDetails(e));
			return methodName;
		}
	}


	/**
	 * Renders a frame as HTML, e.g. "<b>line #12</b> of <b><i>com.app.Order</i></b> file in
	 * <b><i>save()</i></b> method"; without a line number the method part comes first. Any failure
	 * yields an empty string.
	 */
	private static String getUIMethodName(String beforeBracket) {
		try {
			if (!StringUtil.isValid(beforeBracket)) {
				return NONE;
			}

			// getLineNumber only returns text that Integer.valueOf accepted, so it is appended
			// without escaping.
			String line = getLineNumber(beforeBracket);

			String methodName = getMethodNameOnly(beforeBracket);
			String className = getClassName(beforeBracket);

			if ((line == null) && (methodName == null) && (className == null)) {
				return NONE;
			}

			if (StringUtil.isValid(line)) {
				/* Method Name + File Name + Line Number */
				StringBuilder content = new StringBuilder();
				content.append("<b>").append("line #" + line).append("</b>").append(" of ").append("<b><i>")
						.append(escapeHtml(className)).append("</i></b>").append(" file");

				// Method names containing "<", such as constructor frames "<init>", are left out
				// of the text.
				if (StringUtil.isValid(methodName) && !methodName.contains("<")) {
					content.append(" in ").append("<b><i>").append(escapeHtml(methodName)).append("()").append("</i></b>")
							.append(" method");
				}
	
				return content.toString();
			}
			
			/* Method Name + File Name */
			StringBuilder content1 = new StringBuilder();
			if (StringUtil.isValid(methodName) && !methodName.contains("<")) {
				content1.append("<b><i>").append(escapeHtml(methodName)).append("()</i></b>").append(" method").append(" in ");
			}

			content1.append("<b><i>").append(escapeHtml(className)).append("</i></b>").append(" file");

			return content1.toString();
		}catch(Exception e) {
			s_logger.error("Failed to compute getUIMethodName() for the thread, because: " + ExceptionUtil.getDetails(e));
			return  "";
		}
	}

	/**
	 * Swaps the five HTML-special characters for entities, copying the rest as is; null stays
	 * null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}


	/**
	 * Both UI variants choose a frame, current or blocking, then format it with getUIMethodName;
	 * errors give an empty string.
	 */
	public static String getUICurrentMethodName(FThread fThread) {
		try {
			String beforeBracket = getCurrentMethodName(fThread);
			return getUIMethodName(beforeBracket);
		}catch(Exception e) {
			s_logger.error("Failed to compute getUICurrentMethodName() for the thread, because: " + ExceptionUtil.getDetails(e));
			return  "";
		}
	}
	
	public static String getUIBlockingMethodName(FThread fThread) {
		try {
			String beforeBracket = getBlockingMethodName(fThread);
			return getUIMethodName(beforeBracket);
		}catch(Exception e) {
			s_logger.error("Failed to compute getUIBlockingMethodName() for the thread, because: " + ExceptionUtil.getDetails(e));
			return  "";
		}
	}	

	/**
	 * These bracket and colon constants are public and not final; getLineNumber and
	 * getMethodNameOnly read them on each call, so reassigning one changes their parsing.
	 */
	public static String COLON = ":";
	public static int COLON_LEN = COLON.length();
	
	public static String START_BRACKET = "(";
	public static int START_BRACKET_LEN = START_BRACKET.length();
	
	public static String END_BRACKET = ")";
	public static int END_BRACKET_LEN = END_BRACKET.length();

	/**
	 * The leading space limits matches to a package following "at ": "\tat java.util.HashMap.get"
	 * matches, while "\tat javax.net.X" does not.
	 */
	public static final String JAVA_PACKAGE_1 = " java.";
	public static final String JAVA_PACKAGE_2 = " java/";
	
	/**
	 * Returns the line number of a frame as digit text, or null when none can be found.
	 */
	public static String getLineNumber(String methodName) {
		try {
			// $Control.java:3227) 
			// (doDoRequest.java:271)
			// ImmediateCallManagerImpl.java:504)
			String line = ParserUtil.plough(methodName, COLON, COLON_LEN, END_BRACKET);
			if (line == null) {
				return null;
			}
			
			// Text that is not numeric gets one more try with only its part before "("; if that
			// fails too, the outer catch returns null, so any non-null result parses as an
			// integer.
			try {
				Integer.valueOf(line);
			}catch(NumberFormatException nfe) {
				//Keep only the part before "("
				String startBraceIgnoredLine = ParserUtil.ploughFromStart(line, START_BRACKET);
				Integer.valueOf(startBraceIgnoredLine);
				return startBraceIgnoredLine;
			}
			
			return line;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Top method text of a thread, or null; at least two stack lines are required. The first line
	 * getMethodName can read wins, so a leading state line, which has no "at " marker, is passed
	 * over.
	 */
	public static String getCurrentMethodName(FThread fThread) {
		try {
			if (fThread == null) {
				return null;
			}
	
			StackTrace stackTrace = fThread.getStackTrace();
			if (stackTrace == null) {
				return null;
			}
	
			List<String> stackLines = stackTrace.getStackLines();
			if ((stackLines == null) || (stackLines.isEmpty()) || (stackLines.size() <= 1)) {
				return null;
			}
	
			// Forced dumps use the "- " frame shape, so they are read with the other branch of
			// getMethodName.
			if (fThread.isForcedFormatted()) {
				return getCurrentMethodNameForcedFormat(stackLines);
			}
	
			for (String stackLine : stackLines) {
				String methodName = getMethodName(stackLine, Boolean.FALSE);
	
				if (StringUtil.isValid(methodName)) {
					return methodName;
				}
			}
	
			return null;
		} catch (Exception e) {
			s_logger.error("Failed to compute getCurrentMethodName() for the thread: " + fThread + ", because: " + ExceptionUtil.getDetails(e));
			return null ;
		}
	}

	private static String getCurrentMethodNameForcedFormat(List<String> stackLines) {
		try {
			for (String stackLine : stackLines) {
				String methodName = getMethodName(stackLine, Boolean.TRUE);
	
				if (StringUtil.isValid(methodName)) {
					return methodName;
				}
			}
	
			return null;
		} catch (Exception e) {
			s_logger.error("Failed to compute getCurrentMethodNameForcedFormat() for the thread, because: " + ExceptionUtil.getDetails(e));
			return null ;
		}
	}

	/**
	 * Finds the frame tied to the thread's first waiting lock and returns the raw stack line, not
	 * a trimmed name. Null when there is no waiting lock, no line mentions its id, or no later
	 * non-JDK frame follows.
	 */
	public static String getBlockingMethodName(FThread fThread) {
		try {
			if (fThread == null) {
				return null;
			}
	
			StackTrace stackTrace = fThread.getStackTrace();
			if (stackTrace == null) {
				return null;
			}
			
			if ((fThread.getWaitingLocks() == null) || (fThread.getWaitingLocks().size() == 0)) {
				return null;
			}
			
			Lock waitingLock = fThread.getWaitingLocks().get(0);
	
			String previousStackLine = null;
			String stackLine = null;
			boolean foundBlockingMethod = Boolean.FALSE;
			// stackLine and previousStackLine slide together, so when the lock line is hit,
			// previousStackLine holds the line printed just above it.
			for (String nextStackLine : stackTrace.getStackLines()) {
				previousStackLine = stackLine;
				stackLine = nextStackLine;
				if (!StringUtil.isValid(stackLine))
					continue;
	
				// After the lock line of a non-BLOCKED thread, java. and java/ frames are passed
				// over; for "- waiting on" the lock, "at java.lang.Object.wait", "at
				// com.app.Queue.take", the com.app line is returned.
				if (foundBlockingMethod) {
					if ((stackLine.contains(JAVA_PACKAGE_1)) || (stackLine.contains(JAVA_PACKAGE_2)))
						continue;
	
					return stackLine;
				} else {
					if (stackLine.contains(waitingLock.getLockId())) {
						// Line of the waiting lock found
						if (fThread.getState() == ThreadState.BLOCKED) {
							// If thread state is "blocked", then the previous method is the
							// blocking one
							return previousStackLine;
						}
	
						// Otherwise the first non-JDK method below is the blocking one
						foundBlockingMethod = Boolean.TRUE;
					}
				}
			}
			
			return null;
		} catch (Exception e) {
			s_logger.error("Failed to compute getCurrentMethodName() for the thread: " + fThread + ", because: " + ExceptionUtil.getDetails(e));
			return null ;
		}
	}

	/**
	 * True when the top method text contains "Native Method"; no method gives false.
	 */
	public static boolean isNativeMethod(FThread fThread) {
		String methodName = ThreadUtil.getCurrentMethodName(fThread);
		return isNativeMethod(methodName);
	}
	
	/**
	 * These three checks share one form: a lowercase substring test on the top frame's class. With
	 * no class name, as for a JVM thread, the null access is caught and false is returned.
	 */
	public static boolean isSecureRandomThread(FThread fThread) {
		try {
			if (fThread == null) {
				return Boolean.FALSE;
			}

			String className = getCurrentClassName(fThread);

			return (className.toLowerCase().contains("java.security.securerandom"));
		}catch(Exception e){
			return Boolean.FALSE;
		}
	}
	
	public static boolean isClassLoaderThread(FThread fThread) {
		try {
			if (fThread == null) {
				return Boolean.FALSE;
			}

			String className = getCurrentClassName(fThread);

			return (className.toLowerCase().contains("java.lang.classloader"));
		}catch(Exception e){
			return Boolean.FALSE;
		}
	}

	public static boolean isHashTableThread(FThread fThread) {
		try {
			if (fThread == null) {
				return Boolean.FALSE;
			}

			String className = getCurrentClassName(fThread);

			return (className.toLowerCase().contains("java.util.hashtable"));
		}catch(Exception e){
			return Boolean.FALSE;
		}
	}

	/**
	 * Any failure while reading the top frame gives false.
	 */
	public static boolean isSocketReadThread(FThread fThread) {
		try {
			String methodName = getCurrentMethodName(fThread);
			return isSocketReadThread(methodName);
		}catch(Exception e) {
			return Boolean.FALSE;
		}
	}

	/**
	 * Reduces the frame to its method part, then tests for "socketread" ignoring case; null input
	 * or a failure gives false.
	 */
	public static boolean isSocketReadThread(String methodName) {
		try {
			if (methodName == null) {
				return Boolean.FALSE;
			}

			methodName = ThreadUtil.getMethodNameOnly(methodName);

			return (methodName.toLowerCase().contains("socketread"));
		}catch(Exception e) {
			return Boolean.FALSE;
		}
	}

	/**
	 * Same shape as the socket-read test, matching "read0" instead.
	 */
	public static boolean isRead0Thread(String methodName) {
		try {
			if (methodName == null) {
				return Boolean.FALSE;
			}

			methodName = ThreadUtil.getMethodNameOnly(methodName);

			return (methodName.toLowerCase().contains("read0"));
		}catch(Exception e) {
			return Boolean.FALSE;
		}
	}

	
	public static boolean isNativeMethod(String methodName) {
		if (methodName == null) {
			return Boolean.FALSE;
		}

		return (methodName.indexOf("Native Method") > -1);
	}

	/**
	 * Case-insensitive substring test on the name, so "Permission-1" matches too, as "permission"
	 * contains "rmi". A null thread or name is logged and gives false.
	 */
	public static boolean isRMIThread(FThread fThread) {
		try {
			return fThread.getName().toLowerCase().contains("rmi");
		}catch(Exception e) {
			s_logger.error("Failed to compute isRMIThread: " + ExceptionUtil.getDetails(e));
			return Boolean.FALSE;
		}
	}
	
	/**
	 * True when any thread in the list passes the single-thread test.
	 */
	public static boolean isRMIThread(List<FThread> fThreads) {
		try {
			if ((fThreads == null) || (fThreads.size() == 0)) {
				return Boolean.FALSE;
			}
			
			for(FThread fThread : fThreads) {
				if (isRMIThread(fThread)) {
					return  Boolean.TRUE;
				}
			}
		}catch(Exception e) {
			s_logger.error("Failed to compute isRMIThread: " + ExceptionUtil.getDetails(e));
		}
		

		return Boolean.FALSE;
	}
	
	/**
	 * Reduces a frame to its simple method name plus "()": "com.foo.Bar.baz(Bar.java:10)" has its
	 * brace at 15 and last prior dot at 11, giving "baz()". Text without a brace is returned
	 * unchanged.
	 */
	public static String trimmedMethodName(String methodName) {
		if (!StringUtil.isValid(methodName)) {
			return NONE;
		}
		
		try {
			int brace = methodName.indexOf(BRACE);
			if (brace == -1) {
				return methodName;
			}
			
			// Find the last "." before the brace
			int dot = methodName.indexOf(".");
			// dot advances to the last "." before the brace; dots inside the file part stop the
			// loop.
			while(dot < brace) {
				int tempDot = methodName.indexOf(".", dot+1);
				if ((tempDot == -1) || (tempDot > brace)) {
					break;
				}
				
				dot = tempDot;
			}
			
			// With no dot at all, dot is -1 and the name starts at 0, so "baz(x)" gives "baz()";
			// if the first dot follows the brace, substring throws and the input is returned.
			String trimmedMethodName = methodName.substring(dot + 1, brace);
			trimmedMethodName += "()";
	
			return trimmedMethodName;
		}catch(Exception e) {
			s_logger.error("Failed to trim method name: " + methodName + ", because: " + ExceptionUtil.getDetails(e));
			return methodName;
		}
	}
	
	/**
	 * A missing thread, stack or line list throws and gives false.
	 */
	public static boolean doesThreadHasMoreThan1LineOfStacktrace(FThread fThread) {
		try {
			return fThread.getStackTrace().getStackLines().size() > 1;
		}catch(Exception e) {
			return Boolean.FALSE;
		}
	}	

	/**
	 * True when the top frame passes any of four tests, in order: a native method in one of three
	 * named classes, isMisLeadingRunnableClass, the misleadingMethods table, or the
	 * wait/poll/accept0 name test. No class name gives false; exceptions are logged and give
	 * false.
	 */
	public static Boolean isMisleadingRunnableThread(FThread fThread) {
		try {
			String className = getCurrentClassName(fThread);
			if (className == null) {
				return Boolean.FALSE;
			}

			className = className.trim();
			boolean isNativeMethod = isNativeMethod(fThread);
			if (isNativeMethod && ((className.equals("sun.nio.ch.EPollArrayWrapper")) || (className.equals("sun.nio.ch.ServerSocketChannelImpl"))
							|| (className.equals("jrockit.net.SocketNativeIO")))) {
				return Boolean.TRUE;
			}

			boolean isMisleadingClass = isMisLeadingRunnableClass(className);
			if (isMisleadingClass)
				return Boolean.TRUE;

			boolean isMisLeadingMethod = isMisLeadingRunnableMethod(className, fThread);
			if (isMisLeadingMethod) {
				return Boolean.TRUE;
			}

			boolean isMisLeadingMethodRegex = isMisLeadingRunnableMethodRegexFiltering(className, fThread);
			if (isMisLeadingMethodRegex) {
				return Boolean.TRUE;
			}
		} catch (Exception e) {
			s_logger.error("Error to figure out isMisleadingRunnableThread: " + (fThread != null ? fThread.toVerboseString() : "") + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}
	
	/**
	 * Case-insensitive substring tests on the thread's trimmed current method: "epollWait()"
	 * contains "wait", "socketAccept0()" contains "accept0". className is not read here.
	 */
	public static boolean isMisLeadingRunnableMethodRegexFiltering(String className, FThread fThread) {
		String methodName = ThreadUtil.trimmedMethodName(fThread.getCurrentMethodName());
		String lcMethodName = methodName.toLowerCase();
		
		if (lcMethodName.contains("wait") || lcMethodName.contains("poll") || lcMethodName.contains("accept0")) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	/**
	 * Filled once by the static block below; static field initializers and blocks run in textual
	 * order, so the map exists before initializeMisleadingMethods fills it.
	 */
	public static Map<String, Boolean> misleadingMethods = new HashMap<>();
	static {
		initializeMisleadingMethods();
	}
	
	/**
	 * Class "java.lang.Thread" with current method "java.lang.Thread.sleep(Native Method)" yields
	 * key "java.lang.Thread-sleep()", which maps to true; unknown keys give false.
	 */
	public static boolean isMisLeadingRunnableMethod(String className, FThread fThread) {
		// Key format: <class name>-<method name>()
		String key = className + "-" + trimmedMethodName(fThread.getCurrentMethodName());
		Boolean isMisLeading = misleadingMethods.get(key);
		if (isMisLeading != null) {
			return isMisLeading;
		}

		return Boolean.FALSE;
	}
	
	/**
	 * Keys must match what trimmedMethodName produces: the simple method name plus "()", prefixed
	 * by the full class name and a hyphen.
	 */
	private static void initializeMisleadingMethods() {
		misleadingMethods.put("java.lang.Thread-sleep()", Boolean.TRUE);
		misleadingMethods.put("java.lang.Object-wait()", Boolean.TRUE);
		misleadingMethods.put("sun.misc.Unsafe-park()", Boolean.TRUE);
		misleadingMethods.put("java.lang.UNIXProcess-waitForProcessExit()", Boolean.TRUE);
		misleadingMethods.put("sun.nio.ch.EPoll-epollWait()", Boolean.TRUE);
		misleadingMethods.put("java.lang.ref.Reference-waitForReferencePendingList()", Boolean.TRUE);
		misleadingMethods.put("sun.nio.ch.PollArrayWrapper-poll0()", Boolean.TRUE);
		misleadingMethods.put("sun.nio.ch.NioSocketImpl-accept()", Boolean.TRUE);
		misleadingMethods.put("sun.nio.ch.Net-accept()", Boolean.TRUE);
		misleadingMethods.put("sun.nio.ch.SocketDispatcher-read0()", Boolean.TRUE);

	}
	
	/**
	 * The result is cached per class name (up to 10000 names), failures included as FALSE, so a
	 * cached name is not resolved again. The four listed names are decided without loading anything.
	 * Every other name is looked up only among the JDK's own classes (the platform class loader),
	 * without initializing it. Other names, such as the application's classes, fail, are logged and
	 * cached as not misleading.
	 */
	public static boolean isMisLeadingRunnableClass(String className) {
		Boolean isMisLeading = misLeadingRunnableClasses.get(className);
		if (isMisLeading != null) {
			return isMisLeading;
		}

		try {
			// Classes known to be misleading without loading them
			if (   (className.equals("java.net.PlainDatagramSocketImpl"))
				|| (className.equals("org.apache.tomcat.jni.Socket")) 
				|| (className.equals("org.apache.tomcat.jni.Poll")) 
				|| (className.equals("jrockit.ext.epoll.EPoll"))
			) {
				isMisLeading = Boolean.TRUE;
			} else {
				// initialize is false, so no static initializer of the looked-up class runs.
				Class actualClass = Class.forName(className, false, ClassLoader.getPlatformClassLoader());
				// A JDK stream class such as java.io.FileInputStream counts because it is an
				// InputStream; socket implementation classes count because SocketImpl implements
				// SocketOptions.
				isMisLeading = (InputStream.class.isAssignableFrom(actualClass) 
							 || OutputStream.class.isAssignableFrom(actualClass) 
							 || SocketOptions.class.isAssignableFrom(actualClass));
			}
		} catch (Throwable e) {
			s_logger.error("Error in figuring out isMisLeadingRunnableClass: " + className + ", because: " + ExceptionUtil.getDetails(e));
			isMisLeading = Boolean.FALSE;
		}

		// Both outcomes are cached, so a name is resolved and logged at most once while it stays
		// in the cache.
		misLeadingRunnableClasses.put(className, isMisLeading);
		return isMisLeading;
	}

	/**
	 * A Guava cache viewed as a concurrent map, limited to 10000 entries and evicting entries once
	 * full.
	 */
	public static Map<String, Boolean> misLeadingRunnableClasses = CacheBuilder.newBuilder().maximumSize(10000).<String, Boolean>build().asMap();

	/**
	 * Returns each root whose depth-first traversal reaches fThread, in input order. Null or empty
	 * input gives null; no match gives an empty list. Every root is traversed in full, so cost
	 * grows with the total size of all graphs.
	 */
	public static List<Node<FThread>> getBlockedThreadRootNodes(List<Node<FThread>> transitiveThreadNodes, FThread fThread) {
		if ((transitiveThreadNodes == null) || (transitiveThreadNodes.size() == 0)) {
			return null;
		}

		List<Node<FThread>> blockingRootNodes = new ArrayList<>();
		for (Node<FThread> aNode : transitiveThreadNodes) {
			DepthFirstTraverser<FThread> depthFirstTraverser = new DepthFirstTraverser<>();
			List<FThread> allBlockingThreads = depthFirstTraverser.traverse(aNode);
			if (allBlockingThreads.contains(fThread)) {
				blockingRootNodes.add(aNode);
			}
		}

		return blockingRootNodes;
	}

	/**
	 * Classifies threads that show no Java frames as JVM threads, from the stack's size and its
	 * first lines.
	 */
	public static boolean isJVMThread(FThread fThread) {
		try {
			if (fThread == null) {
				return Boolean.FALSE;
			}

			// A thread with no stack at all counts as a JVM thread.
			if ((fThread.getStackTrace() == null) || (fThread.getStackTrace().size() == 0)) {
				return Boolean.TRUE;
			}
			
			List<String> lines = fThread.getStackTrace().getStackLines();

			// A single line counts only when it is the state line or a lock line.
			if (fThread.getStackTrace().size() == 1) {
				if (lines.get(0).contains("java.lang.Thread.State")) {
					return Boolean.TRUE;
				}

				if (ParserUtil.isLockSynchronized(lines.get(0))) {
					return Boolean.TRUE;
				}

				return Boolean.FALSE;
			}

			// A state line followed by a "no stack", "None" or "No compile task" marker means no
			// Java frames.
			if ((fThread.getStackTrace().size() >= 2)
					&& (lines.get(0).contains("java.lang.Thread.State"))
					&& ((lines.get(1).contains("no stack")) 
							|| (lines.get(1).contains("None"))
							|| (lines.get(1).contains("No compile task")))) {
				return Boolean.TRUE;
			}

			// Three lines: state, lock, then "None"; four lines: the same with an empty line after
			// the state.
			if (fThread.getStackTrace().size() == 3) {
				return (lines.get(0).contains("java.lang.Thread.State")) 
						&& (ParserUtil.isLockSynchronized(lines.get(1)))
						&& (lines.get(2).contains("None"));
			}

			if (fThread.getStackTrace().size() == 4) {
				return (lines.get(0).contains("java.lang.Thread.State")) 
						&& (StringUtil.isEmptyLine(lines.get(1)))
						&& (ParserUtil.isLockSynchronized(lines.get(2)))
						&& (lines.get(3).contains("None"));
			}
		} catch (Exception e) {
			s_logger.error("Failed to detect isJVMThread: " + fThread.getStackTrace() + ", " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}

	/**
	 * Linear scan returning the first thread whose uniqueId equals the given id; null when none
	 * match.
	 */
	public static FThread findThread(ThreadDump comparativeDump, String uniqueId) {
		if ((comparativeDump == null) || (uniqueId == null)) {
			return null;
		}
		
		List<FThread> threads = comparativeDump.getThreads();
		for(FThread fThread : threads) {
			if ((fThread.uniqueId() != null) && (fThread.uniqueId().equals(uniqueId))) {
				return fThread;
			}
		}
		
		return null;
	}
	
	/**
	 * The first value is the traverser's total node count minus one and the second its graph node
	 * count; both are read only after nodeCount has walked the node.
	 */
	public static Pair<Integer,Integer> nodeCount(Node node) {
		DepthFirstTraverser<FThread> dft = new DepthFirstTraverser<FThread>();
		dft.nodeCount(node);

		int blockedThreadCount = dft.getTotalNodeCount()-1;
		int graphThreadCount = dft.getGraphNodeCount();
		
		return new Pair(blockedThreadCount, graphThreadCount);
	}

	/**
	 * Entity of the first child the traverser finds under tnNode, or null when it finds none.
	 */
	public static FThread firstBlockedThread(Node<FThread> tnNode) {
		DepthFirstTraverser<FThread> dft = new DepthFirstTraverser<FThread>();
		Node<FThread> childNode = dft.firstChildNode(tnNode);
		return childNode != null ? childNode.getEntity() : null;
	}

	/**
	 * True when any graph reports containing the thread; null input or a failure gives false.
	 */
	public static boolean isPresentInTransitiveBlockGraph(List<Node<FThread>> transitiveBlockGraphs, FThread fThread) {
		try {
			if (transitiveBlockGraphs == null) {
				return Boolean.FALSE;
			}
			
			for(Node<FThread> aNode : transitiveBlockGraphs) {
				if (aNode.contains(fThread)) {
					return Boolean.TRUE;
				}
			}
		}catch(Exception e) {
			s_logger.error("Failed to check Thread is present in the Transitive Graph: " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
}

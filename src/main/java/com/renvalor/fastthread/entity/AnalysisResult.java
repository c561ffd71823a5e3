package com.renvalor.fastthread.entity;

import com.renvalor.fastthread.reporter.PatternsHTMLBuilder;
import com.renvalor.framework.tree.Node;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the analysis found in one dump.
 */
public class AnalysisResult {

	private int threadDumpId;
	private ThreadDump threadDump;
	private String oneLineFilePath;

	private List<SameTypeThreads> threadStates;
	private List<SameTypeThreads> threadsDaemonStatus;
	private List<RepeatingStackTraceThreads> sameStackTraceObjects;
	private Map<Lock, BlockerBlocked> blockerMap;
	private List<Node<FThread>> transitiveLocks;
	private List<BlockerBlocked> deadLocks;
	private List<List<FThread>> circularDeadLocks;
	private List<FThread> gcThreads;
	private Map<GCThreadType, AtomicInteger> gcThreadTypeCount;
	private List<FThread> realRunnableAppThreads;
	private List<FThread> cpuConsumingThreads;
	private PatternsHTMLBuilder htmlContent;
	private List<SameTypeThreads> sameMethodThreads;
	private List<SameTypeThreads> lengthyThreads;
	private List<SameTypeThreads> threadGroups;
	private List<SameTypeThreads> weblogicThreadStates;
	private List<StackPattern> declaredPatterns;
	private Map<StackPattern, Map<FThread, HighlightRange>> myPatterns;
	private FThread nomadFinalizer;
	private List<Node<FThread>> blockedFinalizerRootNodes;

	/**
	 * The dump's number in the upload, from 1.
	 */
	public int getThreadDumpId() {
		return threadDumpId;
	}

	public void setThreadDumpId(int threadDumpId) {
		this.threadDumpId = threadDumpId;
	}

	public ThreadDump getThreadDump() {
		return threadDump;
	}

	public void setThreadDump(ThreadDump threadDump) {
		this.threadDump = threadDump;
	}

	public String getOneLineFilePath() {
		return oneLineFilePath;
	}

	public void setOneLineFilePath(String oneLineFilePath) {
		this.oneLineFilePath = oneLineFilePath;
	}

	/**
	 * One group per state, the type being the state's name, largest group first.
	 */
	public List<SameTypeThreads> getThreadStates() {
		return threadStates;
	}

	public void setThreadStates(List<SameTypeThreads> threadStates) {
		this.threadStates = threadStates;
	}

	/**
	 * The groups "Daemon" and "Non-daemon".
	 */
	public List<SameTypeThreads> getThreadsDaemonStatus() {
		return threadsDaemonStatus;
	}

	public void setThreadsDaemonStatus(List<SameTypeThreads> threadsDaemonStatus) {
		this.threadsDaemonStatus = threadsDaemonStatus;
	}

	/**
	 * Groups of two or more threads with the same state and frames, largest first.
	 */
	public List<RepeatingStackTraceThreads> getSameStackTraceObjects() {
		return sameStackTraceObjects;
	}

	public void setSameStackTraceObjects(List<RepeatingStackTraceThreads> sameStackTraceObjects) {
		this.sameStackTraceObjects = sameStackTraceObjects;
	}

	/**
	 * Each lock that threads wait for, with the thread holding it and the waiting threads.
	 */
	public Map<Lock, BlockerBlocked> getBlockerMap() {
		return blockerMap;
	}

	public void setBlockerMap(Map<Lock, BlockerBlocked> blockerMap) {
		this.blockerMap = blockerMap;
	}

	/**
	 * The lock graph: one tree per thread that blocks others while not blocked itself; the
	 * children of a node are the threads it blocks. Largest tree first.
	 */
	public List<Node<FThread>> getTransitiveLocks() {
		return transitiveLocks;
	}

	public void setTransitiveLocks(List<Node<FThread>> transitiveLocks) {
		this.transitiveLocks = transitiveLocks;
	}

	/**
	 * Pairs of threads each waiting for a lock the other holds: the blocker and, as the one
	 * blocked, the other thread.
	 */
	public List<BlockerBlocked> getDeadLocks() {
		return deadLocks;
	}

	public void setDeadLocks(List<BlockerBlocked> deadLocks) {
		this.deadLocks = deadLocks;
	}

	/**
	 * Deadlocks of three or more threads, each thread waiting for a lock the next one holds.
	 */
	public List<List<FThread>> getCircularDeadLocks() {
		return circularDeadLocks;
	}

	public void setCircularDeadLocks(List<List<FThread>> circularDeadLocks) {
		this.circularDeadLocks = circularDeadLocks;
	}

	public List<FThread> getGCThreads() {
		return gcThreads;
	}

	public void setGCThreads(List<FThread> gcThreads) {
		this.gcThreads = gcThreads;
	}

	public Map<GCThreadType, AtomicInteger> getGcThreadTypeCount() {
		return gcThreadTypeCount;
	}

	public void setGcThreadTypeCount(Map<GCThreadType, AtomicInteger> gcThreadTypeCount) {
		this.gcThreadTypeCount = gcThreadTypeCount;
	}

	/**
	 * RUNNABLE application threads that really run: JVM threads and threads only waiting in
	 * I/O, polling or sleeping are left out.
	 */
	public List<FThread> getRealRunnableAppThreads() {
		return realRunnableAppThreads;
	}

	public void setRealRunnableAppThreads(List<FThread> realRunnableAppThreads) {
		this.realRunnableAppThreads = realRunnableAppThreads;
	}

	/**
	 * With top data: the threads top gave CPU for, highest CPU first. Empty without top data.
	 */
	public List<FThread> getCpuConsumingThreads() {
		return cpuConsumingThreads;
	}

	public void setCpuConsumingThreads(List<FThread> cpuConsumingThreads) {
		this.cpuConsumingThreads = cpuConsumingThreads;
	}

	/**
	 * The report sections and the problems found in them.
	 */
	public PatternsHTMLBuilder getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(PatternsHTMLBuilder htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * One group per method the threads were executing (their top frame), the type being the
	 * frame's text, largest group first.
	 */
	public List<SameTypeThreads> getSameMethodThreads() {
		return sameMethodThreads;
	}

	public void setSameMethodThreads(List<SameTypeThreads> sameMethodThreads) {
		this.sameMethodThreads = sameMethodThreads;
	}

	/**
	 * One group per StackSize bucket of the stack lengths, the type being the bucket's text.
	 */
	public List<SameTypeThreads> getLengthyThreads() {
		return lengthyThreads;
	}

	public void setLengthyThreads(List<SameTypeThreads> lengthyThreads) {
		this.lengthyThreads = lengthyThreads;
	}

	/**
	 * Threads grouped by their name without its trailing number ("pool-1-thread-3" is in
	 * "pool-1-thread-"), largest group first.
	 */
	public List<SameTypeThreads> getThreadGroups() {
		return threadGroups;
	}

	public void setThreadGroups(List<SameTypeThreads> threadGroups) {
		this.threadGroups = threadGroups;
	}

	/**
	 * WebLogic execute threads by the state their name carries ("[STUCK] ExecuteThread: ...").
	 */
	public List<SameTypeThreads> getWeblogicThreadStates() {
		return weblogicThreadStates;
	}

	public void setWeblogicThreadStates(List<SameTypeThreads> weblogicThreadStates) {
		this.weblogicThreadStates = weblogicThreadStates;
	}

	/**
	 * The user's stack patterns the dump was matched against.
	 */
	public List<StackPattern> getDeclaredPatterns() {
		return declaredPatterns;
	}

	public void setDeclaredPatterns(List<StackPattern> declaredPatterns) {
		this.declaredPatterns = declaredPatterns;
	}

	/**
	 * Each matching pattern with its threads and the stack lines that matched.
	 */
	public Map<StackPattern, Map<FThread, HighlightRange>> getMyPatterns() {
		return myPatterns;
	}

	public void setMyPatterns(Map<StackPattern, Map<FThread, HighlightRange>> myPatterns) {
		this.myPatterns = myPatterns;
	}

	/**
	 * The finalizer thread while it runs the finalize() method of an application class; null
	 * otherwise.
	 */
	public FThread getNomadFinalizer() {
		return nomadFinalizer;
	}

	public void setNomadFinalizer(FThread nomadFinalizer) {
		this.nomadFinalizer = nomadFinalizer;
	}

	/**
	 * The trees of the lock graph that hold the finalizer thread: who keeps it blocked.
	 */
	public List<Node<FThread>> getBlockedFinalizerRootNodes() {
		return blockedFinalizerRootNodes;
	}

	public void setBlockedFinalizerRootNodes(List<Node<FThread>> blockedFinalizerRootNodes) {
		this.blockedFinalizerRootNodes = blockedFinalizerRootNodes;
	}
}

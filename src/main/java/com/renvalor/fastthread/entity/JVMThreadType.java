package com.renvalor.fastthread.entity;

/**
 * Threads the JVM runs for itself, told apart by their names.
 */
public class JVMThreadType {

	public static final String COMPILER_THREAD = "CompilerThread";

	/**
	 * True for a JIT compiler thread ("C2 CompilerThread0", "C1 CompilerThread1").
	 */
	public static Boolean isCompilerThread(FThread thread) {
		return thread.getName() != null && thread.getName().contains(COMPILER_THREAD);
	}
}

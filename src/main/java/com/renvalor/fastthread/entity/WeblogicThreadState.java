package com.renvalor.fastthread.entity;

/**
 * The state a WebLogic execute thread carries at the start of its name, e.g. "[STUCK]
 * ExecuteThread: '3' for queue: 'weblogic.kernel.Default (self-tuning)'".
 */
public enum WeblogicThreadState {
	STUCK, HOGGING, ACTIVE, STANDBY;

	/**
	 * The state of the thread name; null for a thread that is no WebLogic execute thread.
	 */
	public static WeblogicThreadState fromThreadName(String threadName) {
		if (threadName == null) {
			return null;
		}
		for (WeblogicThreadState state : values()) {
			if (threadName.startsWith("[" + state + "]")) {
				return state;
			}
		}
		return null;
	}
}

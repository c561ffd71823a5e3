/*
 * Defines problem categories, each with a readable reason label, and maps free-text problem
 * descriptions onto them. getActionReason looks for fixed phrases in a fixed order, returns the
 * first matching constant and falls back to TOP. contains reports whether a tag string holds any
 * constant's label. Labels can be replaced through setReason, and because each constant is a
 * single instance shared by all callers, a replaced label changes what every later contains call
 * matches.
 */
package com.renvalor.ycrash.entity.m3;

public enum M3ActionReasons {
	GC("GC Problems"), LONG_GC_PAUSE("Long GC Pause"), POOR_GC_THROUGHPUT("Poor GC Throughput"), MEMORY_LEAK(
			"Memory Leak"), CONSECUTIVE_FULL_GC("Consecutive Full GC"), ALLOCATION_STALL(
					"Allocation Stall"), THREAD_DUMP("Thread Problems"), STUCK_THREADS(
							"Threads Stuck"), BLOCKED_THREADS(
									"BLOCKED Threads"), WAITING_THREADS("Waiting Threads"), DEAD_LOCK(
											"Deadlock"), CPU_UTILIZATION("CPU Spike"), Log_ERROR(
													"Log Error"), MEMORY_UTILIZATION("High Memory Consumption"),
	SYSTEM_TIME("System time is very high"), WAITING_TIME("Waiting time is very high"),
	STOLEN_CPU_TIME("Stolen CPU time is high"), SOFTWARE_INTERRUPT("Software Interrupt is high"),
	HARDWARE_INTERRUPT("Hardware Interrupt is high"), NICE("Nice value is high"),
	SYS_GREATERTHAN_USER_TIME("System time is > user time"), MEMORY_WARNING("Free memory is less than 10%"), MEMORY_DANGER("Free memory is less than 5%"),SWAP_MEMORY("Used SWAP more than 10%"), TOP("Top unknown reason");
	;
	/**
	 * Not final: setReason changes this label for every user of the constant.
	 */
	private String reason;

	private M3ActionReasons(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * The first phrase found wins, so a description holding both the CPU and the memory phrase
	 * returns CPU_UTILIZATION. Most phrases end with a period and a space, so "Nice(ni) value is
	 * very high." at the very end of the text, with nothing after the period, does not match NICE.
	 */
	public static M3ActionReasons getActionReason(String problemDescription) {
		try {
			if (problemDescription.contains("CPU usage is greater than ")) {
				return CPU_UTILIZATION;
			} else if (problemDescription.contains("Memory usage is greater than ")) {
				return MEMORY_UTILIZATION;
			} else if (problemDescription.contains("System(sys) time is very high. ")) {
				return SYSTEM_TIME;
			} else if (problemDescription.contains("Waiting(wa) time is very high. ")) {
				return WAITING_TIME;
			} else if (problemDescription.contains("Stolen (st) CPU time is very high. ")) {
				return STOLEN_CPU_TIME;
			} else if (problemDescription.contains("Software Interrupts(si) time is very high. ")) {
				return SOFTWARE_INTERRUPT;
			} else if (problemDescription.contains("Hardware Interrupts(hi) time is very high. ")) {
				return HARDWARE_INTERRUPT;
			} else if (problemDescription.contains("Nice(ni) value is very high. ")) {
				return NICE;
			} else if (problemDescription.contains("System(sys) time is greater than User(us) time. ")) {
				return SYS_GREATERTHAN_USER_TIME;
			} else if (problemDescription.contains("Free memory is less than 10% of total memory. ")) {
				return MEMORY_WARNING;
			} else if (problemDescription.contains("Free memory is less than 5% of total memory. ")) {
				return MEMORY_DANGER;
			} else if (problemDescription.contains("Used swap memory is more than 10% of total memory. ")) {
				return SWAP_MEMORY;
			}
		} catch (Exception e) {
		}
		// Reached when no phrase matches, and also when the description is null: the resulting
		// NullPointerException is swallowed above.
		return TOP;
	}
	
	/**
	 * Tests each label as a substring of the tag string, in declaration order; for example
	 * "Deadlock,Web Upload" returns true through DEAD_LOCK. Null tags throw inside the try and
	 * give false.
	 */
	public static boolean contains(String tags) {
		try {
			for (M3ActionReasons reason : M3ActionReasons.values()) {
				if (tags.contains(reason.getReason())) {
					return Boolean.TRUE;
				}
			}
		} catch (Exception e) {
		}
		return Boolean.FALSE;
	}
	

}

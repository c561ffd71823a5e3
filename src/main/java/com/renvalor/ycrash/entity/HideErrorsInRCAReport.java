package com.renvalor.ycrash.entity;

/**
 * Findings of the root-cause report that a hide rule may name instead of quoting: each stands for
 * the fixed part of its statement, without the figures that change from one incident to the next.
 */
public enum HideErrorsInRCAReport {
	DISK_USAGE("Disk usage is "),
	CPU_USAGE("CPU usage is greater than "),
	MEMORY_USAGE("Memory usage is greater than "),
	MEMORY_UNDERUSED("You can consider either adding more processes or downsizing to a smaller capacity machine"),
	KERNEL_WARNINGS("Kernel reported "),
	KERNEL_OOM_KILL("Kernel has killed a process due to lack of memory"),
	PING_FAILURE("Failed to connect with "),
	APP_LOG_ERRORS("and more errors in ");

	private final String statement;

	HideErrorsInRCAReport(String statement) {
		this.statement = statement;
	}

	/**
	 * The statement of the finding the pattern names (by constant name, in any case); any other
	 * pattern is matched as it is.
	 */
	public static String hideProblemStatements(String pattern) {
		for (HideErrorsInRCAReport finding : values()) {
			if (finding.name().equalsIgnoreCase(pattern.trim())) {
				return finding.statement;
			}
		}
		return pattern;
	}
}

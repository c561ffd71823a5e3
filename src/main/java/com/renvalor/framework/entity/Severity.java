package com.renvalor.framework.entity;

/**
 * How serious a detected problem is, from the most to the least.
 */
public enum Severity {
	FATAL, DANGER, WARNING, NONE
}

package com.renvalor.fastthread.entity;

/**
 * Where a problem was found: in the application or on the device it runs on.
 */
public enum ProblemScope {
	APP, DEVICE
}

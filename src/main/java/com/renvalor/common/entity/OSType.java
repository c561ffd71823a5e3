package com.renvalor.common.entity;

/**
 * The operating system a device capture came from; it decides how its text is read and shown.
 */
public enum OSType {
	LINUX, WINDOWS, MAC
}

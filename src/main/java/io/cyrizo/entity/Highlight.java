package io.cyrizo.entity;

/**
 * How a log line or element is marked in the view: ERROR with the error icon, ERROR_WITHOUT_ICON for
 * the stack trace lines that follow an error.
 */
public enum Highlight {
	ERROR, ERROR_WITHOUT_ICON
}

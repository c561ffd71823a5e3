package com.renvalor.fastthread.entity;

/**
 * The stack lines of a thread that matched a stack pattern: indexes into its stack lines, both
 * ends included.
 */
public class HighlightRange {

	private int startLine;
	private int endLine;

	public HighlightRange(int startLine, int endLine) {
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}
}

package com.renvalor.ycrash.parser;

/**
 * The notes file of an incident: lines of key=value.
 */
public class NotesParser {

	/**
	 * The notes keys that hold the count of problems an analysis found.
	 */
	public enum ErrorType {
		HEAP_ERROR("heapError");

		private final String key;

		ErrorType(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}
}

package com.renvalor.lang.util;

/**
 * The text of the report's labels in the reader's language. The keys are the English texts, and
 * English is the only language shipped, so a label is its key.
 */
public class ContentProvider {

	public String getContent(String key) {
		return key;
	}
}

/*
 * Checks that MasterDetective.find sorts one word, given with the delimiter text that follows it,
 * into a LogElementType according to that delimiter.
 */
package io.cyrizo.detective;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.cyrizo.entity.DynamicDelimiter;
import io.cyrizo.entity.LogElementType;

import org.junit.jupiter.api.Test;

class MasterDetectiveTest {

	@Test
	void wordsAreClassified() {
		assertEquals(LogElementType.TIMESTAMP, MasterDetective.find("2024-03-05 ", DynamicDelimiter.SPACE_1));
		// A bare date is a TIMESTAMP, but a time with a comma fraction is expected to be UNKNOWN.
		assertEquals(LogElementType.UNKNOWN, MasterDetective.find("10:15:30,123 ", DynamicDelimiter.SPACE_1));
		assertEquals(LogElementType.NUMERIC, MasterDetective.find("1002 ", DynamicDelimiter.SPACE_1));
		// A dash padded by several spaces, under CONSECUTIVE_SPACES, counts as a field with no
		// data.
		assertEquals(LogElementType.NO_DATA, MasterDetective.find("-   ", DynamicDelimiter.CONSECUTIVE_SPACES));
		assertEquals(LogElementType.LOG_LEVEL, MasterDetective.find("[notice] ", DynamicDelimiter.SQUARE_BRACKET_END));
		// A lower-case level word outside brackets, or a word that only holds a level token, is none.
		assertEquals(LogElementType.UNKNOWN, MasterDetective.find("info ", DynamicDelimiter.SPACE_1));
		assertEquals(LogElementType.UNKNOWN, MasterDetective.find("Calling ", DynamicDelimiter.SPACE_1));
		// A dotted name ending in a colon is a CLASS_NAME, while a dotted host name is UNKNOWN.
		assertEquals(LogElementType.CLASS_NAME, MasterDetective.find("java.io.IOException: ", DynamicDelimiter.SPACE_1));
		assertEquals(LogElementType.UNKNOWN, MasterDetective.find("example.com ", DynamicDelimiter.SPACE_1));
	}
}

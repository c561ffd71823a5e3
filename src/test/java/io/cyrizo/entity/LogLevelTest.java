package io.cyrizo.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LogLevelTest {

	@Test
	void levelIsFoundInTheText() {
		assertEquals(LogLevel.WARN, LogLevel.getLevel("[WARNING]"));
		assertEquals(LogLevel.ERROR, LogLevel.getLevel("E"));
		assertEquals(LogLevel.FATAL, LogLevel.getLevel("FATAL"));
		// Single letters match in their own case only; a piece of a token is no level.
		assertNull(LogLevel.getLevel("e"));
		assertNull(LogLevel.getLevel("in"));
	}
}

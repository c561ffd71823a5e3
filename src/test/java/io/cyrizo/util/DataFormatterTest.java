package io.cyrizo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataFormatterTest {

	@Test
	void prettyTimeSplitsIntoUnitsUnlessNormalised() {
		assertEquals("1 hrs 2 min 4 ms", DataFormatter.prettyTime(3720004, false));
		assertEquals("0.25 ms", DataFormatter.prettyTime(0.25, false));
		assertEquals("3720004.5 ms", DataFormatter.prettyTime(3720004.5, true));
	}
}

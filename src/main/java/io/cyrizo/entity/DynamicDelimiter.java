package io.cyrizo.entity;

/**
 * What ends a column of a log line: SPACE_n after n space-separated words, a run of more than two
 * spaces, a closing square bracket, or the end of the line.
 */
public enum DynamicDelimiter {
	SPACE_1(1), SPACE_2(2), SPACE_3(3), SPACE_4(4), SPACE_5(5), SPACE_6(6), SPACE_7(7), SPACE_8(8),
	SPACE_9(9), SPACE_10(10), CONSECUTIVE_SPACES(0), SQUARE_BRACKET_END(0), EOL(0);

	private final int spaceCount;

	DynamicDelimiter(int spaceCount) {
		this.spaceCount = spaceCount;
	}

	public int getSpaceCount() {
		return spaceCount;
	}

	/**
	 * The SPACE_n delimiter spanning count words; a count past SPACE_10 gets SPACE_10.
	 */
	public static DynamicDelimiter findSpace(int count) {
		DynamicDelimiter found = SPACE_1;
		for (DynamicDelimiter delimiter : values()) {
			if (delimiter.spaceCount > found.spaceCount && delimiter.spaceCount <= count) {
				found = delimiter;
			}
		}
		return found;
	}
}

package com.renvalor.fastthread.entity;

/**
 * Buckets of stack length, in stack lines.
 */
public enum StackSize {
	MORE_THAN_FOUR_HUNDRED("> 400 lines"),
	BETWEEN_HUNDRED_FOUR_HUNDRED("100 - 400 lines"),
	BETWEEN_TEN_HUNDRED("10 - 100 lines"),
	LESS_THAN_TEN("< 10 lines");

	private final String text;

	StackSize(String text) {
		this.text = text;
	}

	public static StackSize fromLength(int length) {
		if (length > 400) {
			return MORE_THAN_FOUR_HUNDRED;
		}
		if (length >= 100) {
			return BETWEEN_HUNDRED_FOUR_HUNDRED;
		}
		return length >= 10 ? BETWEEN_TEN_HUNDRED : LESS_THAN_TEN;
	}

	/**
	 * The bucket of the text toString() gives; LESS_THAN_TEN for any other text.
	 */
	public static StackSize fromString(String text) {
		for (StackSize stackSize : values()) {
			if (stackSize.text.equals(text)) {
				return stackSize;
			}
		}
		return LESS_THAN_TEN;
	}

	@Override
	public String toString() {
		return text;
	}
}

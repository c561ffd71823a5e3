package io.cyrizo.entity;

/**
 * Fixed punctuation that separates the words of a log line.
 */
public enum StaticDelimiterType {
	TAB('\t'), COMMA(','), SEMICOLON(';'), COLON(':'), PIPE('|'), EQUALS('='),
	PARENTHESIS_START('('), PARENTHESIS_END(')'), SQUARE_BRACKET_START('['), SQUARE_BRACKET_END(']'),
	CURLY_BRACE_START('{'), CURLY_BRACE_END('}');

	private final char token;

	StaticDelimiterType(char token) {
		this.token = token;
	}

	public char token() {
		return token;
	}
}

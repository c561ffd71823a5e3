package io.cyrizo.entity;

/**
 * One cell of a table view record.
 */
public class LogLineElement {
	// Shared by the empty cells of placeholder records.
	public static final LogLineElement EMPTY_ELEMENT = new LogLineElement();

	private String content;
	private Highlight highlight;

	public LogLineElement() {
		this("");
	}

	public LogLineElement(String content) {
		this.content = content;
	}

	/**
	 * Appends a continuation line, such as a stack trace line, on a line of its own.
	 */
	public void addStatement(String statement) {
		content = content.isEmpty() ? statement : content + "\n" + statement;
	}

	public String getContent() {
		return content;
	}

	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}
}

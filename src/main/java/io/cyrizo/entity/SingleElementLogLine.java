package io.cyrizo.entity;

/**
 * One text view record: a raw log line.
 */
public class SingleElementLogLine {
	private String content;
	private Highlight highlight;

	public SingleElementLogLine(String content) {
		this.content = content;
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

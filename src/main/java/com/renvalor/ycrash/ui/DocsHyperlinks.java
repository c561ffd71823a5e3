/*
 * Fixed documentation links: each constant holds its URL, which pages read through getHyperlink.
 */
package com.renvalor.ycrash.ui;

/**
 * Links to the documentation.
 */
public enum DocsHyperlinks {
	API_MODE("https://docs.vendor.example/agent/action-api.html");

	private final String hyperlink;

	DocsHyperlinks(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getHyperlink() {
		return hyperlink;
	}
}

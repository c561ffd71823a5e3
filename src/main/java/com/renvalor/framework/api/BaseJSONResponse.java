package com.renvalor.framework.api;

/**
 * What every analysis API answer carries: the links to its report.
 */
public class BaseJSONResponse {

	private String graphURL;
	private String webReport;

	public String getGraphURL() {
		return graphURL;
	}

	public void setGraphURL(String graphURL) {
		this.graphURL = graphURL;
	}

	public void setWebReport(String webReport) {
		this.webReport = webReport;
	}
}

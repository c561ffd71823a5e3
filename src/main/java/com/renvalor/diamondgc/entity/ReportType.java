package com.renvalor.diamondgc.entity;

/**
 * How a report was asked for: an upload on the web page or a call of the API.
 */
public enum ReportType {
	WEB, API
}

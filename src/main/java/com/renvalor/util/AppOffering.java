package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;

/**
 * What this server offers. It is the unpaid free edition: no setting or request changes that.
 * Which server it is in a deployment (a role, not a purchase) is a setting.
 */
public class AppOffering {

	public static boolean isFree() {
		return true;
	}

	public static boolean isEnterprise() {
		return false;
	}

	/**
	 * Premium report features are for the paid editions.
	 */
	public static boolean displayFTPremiumFeature(HttpServletRequest request) {
		return false;
	}

	/**
	 * The free edition shows the subscribe button.
	 */
	public static boolean showSubscribeButton(HttpServletRequest request) {
		return isFree();
	}

	/**
	 * Whether this server keeps incidents for the dashboard: the setting "yc.deployment" (default
	 * false).
	 */
	public static boolean isYCDeployment() {
		return Boolean.parseBoolean(System.getProperty("yc.deployment", "false"));
	}

	/**
	 * Whether the request is for a report of an incident, which it names by its timestamp (ts) and
	 * device (de).
	 */
	public static boolean isYCrashReport(HttpServletRequest request) {
		return StringUtil.isValid(request.getParameter("ts")) && StringUtil.isValid(request.getParameter("de"));
	}

	/**
	 * Whether the request is a web upload from the tools' pages (a multipart form) rather than a
	 * post to an API.
	 */
	public static boolean isCoolToolsRequest(HttpServletRequest request) {
		return request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart/form-data");
	}

	/**
	 * Whether the request names its file by a remote location (a URL) instead of sending it. This
	 * program takes files only as sent.
	 */
	public static boolean isRemoteLocation(HttpServletRequest request) {
		return false;
	}

	/**
	 * The world-class heap report reads the outside analysis engine's index files: a feature of the
	 * paid editions.
	 */
	public static boolean isWorldClassReportRequest(HttpServletRequest request) {
		return false;
	}
}

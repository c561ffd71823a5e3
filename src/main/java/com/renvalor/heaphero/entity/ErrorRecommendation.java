/*
 * Turns a read error and the upload's encoding into advice. The error picks the first item, and a
 * ZIP upload adds a second item about the archive.
 */
package com.renvalor.heaphero.entity;

import com.renvalor.util.ContentEncoding;

/**
 * What the user can do about a heap dump that could not be read.
 */
public class ErrorRecommendation {

	/**
	 * The angle brackets are written as entities because this text is placed inside HTML.
	 */
	public static final String CAPTURE = "Capture the heap dump in HPROF binary format: <code>jcmd &lt;pid&gt; GC.heap_dump &lt;file&gt;.hprof</code> or <code>jmap -dump:format=b,file=&lt;file&gt;.hprof &lt;pid&gt;</code>.";
	public static final String WAIT = "The file ends before its last record: it was copied or uploaded before the JVM finished writing it, or the disk filled up. Capture it again and upload it once the command has returned.";
	public static final String ZIP_CONTENT = "The compressed file must hold the .hprof file itself.";
	public static final String ZIP_COMPLETE = "The compressed file may be incomplete: compress the dump again once it is complete.";

	/**
	 * An HTML list, empty for an error with no advice of its own.
	 */
	public static String buildRecommendations(HDMetaData metaData, ErrorHandler error) {
		// A null encoding counts as not ZIP.
		boolean isZip = metaData.getContentEncoding() == ContentEncoding.ZIP;
		StringBuilder recommendations = new StringBuilder("<ul>");
		// Example: TRUNCATED_DUMP on a ZIP upload gives WAIT, then ZIP_COMPLETE.
		// GENERIC_PARSING_ERROR or a null error gives just <ul></ul>.
		if (error == ErrorHandler.NOT_HPROF_FORMAT) {
			recommendations.append("<li>").append(CAPTURE).append("</li>");
			if (isZip) {
				recommendations.append("<li>").append(ZIP_CONTENT).append("</li>");
			}
		} else if (error == ErrorHandler.TRUNCATED_DUMP) {
			recommendations.append("<li>").append(WAIT).append("</li>");
			if (isZip) {
				recommendations.append("<li>").append(ZIP_COMPLETE).append("</li>");
			}
		}
		return recommendations.append("</ul>").toString();
	}
}

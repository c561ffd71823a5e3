package com.renvalor.ycrash.api;

import com.renvalor.ycrash.storage.StoreMan;

import java.time.LocalDateTime;

import javax.servlet.http.HttpServlet;

/**
 * Uploads of incident bundles.
 */
public class BundleUploadServlet extends HttpServlet {

	/**
	 * Now, in the form incidents are named by (yyyy-MM-dd'T'HH-mm-ss).
	 */
	public static String getTimeStamp() {
		return LocalDateTime.now().format(StoreMan.TS_FORMAT);
	}
}

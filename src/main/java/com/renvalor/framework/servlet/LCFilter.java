package com.renvalor.framework.servlet;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where this server runs.
 */
public class LCFilter {

	/**
	 * This server's host name and HTTP port as "host-port"; the port is the setting
	 * jetty.http.port (default 8080).
	 */
	public static String getHostPort() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName() + "-" + System.getProperty("jetty.http.port", "8080");
	}
}

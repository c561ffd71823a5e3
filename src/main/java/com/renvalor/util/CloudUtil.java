package com.renvalor.util;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.storage.StoreMan;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The org and deployment of the running server. Sign-in is a service outside this program: it
 * leaves the org in the session attribute "org" (or a request attribute "org"); without it the
 * default org is used.
 */
public class CloudUtil {
	public static final String ORG = "org";

	/**
	 * Gives a request made inside the program (such as an incident's child request) the org of the
	 * request it is made for.
	 */
	public static void setOrgInChildRequest(HttpServletRequest request, HttpServletRequest childRequest) {
		childRequest.setAttribute(ORG, getOrg(request));
	}

	/**
	 * Whether this server is the receiver of a deployment, which takes the agents' posts: the
	 * setting "receiver.instance" (default false).
	 */
	public static boolean isReceiverInstance() {
		return Boolean.parseBoolean(System.getProperty("receiver.instance", "false"));
	}

	public static Org getOrg(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Org org = session != null ? (Org) session.getAttribute(ORG) : null;
		if (org == null) {
			org = (Org) request.getAttribute(ORG);
		}
		return org != null ? org : new Org(StoreMan.DEFAULT_OU);
	}

	/**
	 * Whether this server is the dashboard of a deployment: the setting "dashboard.instance"
	 * (default false).
	 */
	public static boolean isDashboardInstance() {
		return Boolean.parseBoolean(System.getProperty("dashboard.instance", "false"));
	}
}

package com.renvalor.util;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Checks of user input and of forged cross-site requests.
 * <p>
 * CSRF: CSRFTokenFilter issues each session a token (session attribute CSRF_TOKEN) and passes it
 * to pages as the request attribute and the response header of the same name; a page sends it back
 * as the parameter or header "yc-csrf-token".
 */
public class SecurityUtil {
	public static final String CSRF_TOKEN = "yc-csrf-token";
	/** Letters, digits and a few separators: no markup, quotes, slashes or control characters. */
	private static final Pattern SECURE_INPUT = Pattern.compile("[\\p{L}\\p{N}_ .,;:@-]*");

	/**
	 * Whether the checks of the strict mode apply (setting tight.secure, default true).
	 */
	public static boolean isTightSecure(HttpServletRequest request) {
		return Boolean.parseBoolean(System.getProperty("tight.secure", "true"));
	}

	/**
	 * True when the request is forged: the token is not the one issued to its session.
	 */
	public static boolean isCSRFRequest(HttpServletRequest request, String token) {
		HttpSession session = request.getSession(false);
		Object issued = session != null ? session.getAttribute(CSRF_TOKEN) : null;
		return issued == null || !issued.equals(token);
	}

	/**
	 * True for input free of characters that could break out of HTML, a URL or a path; absent input
	 * holds none.
	 */
	public static boolean isSecureInput(String input) {
		return input == null || SECURE_INPUT.matcher(input).matches();
	}

	/**
	 * The text escaped for use as HTML element content.
	 */
	public static String forHtmlContent(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

package com.renvalor.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings of ids put into links.
 */
public class CodecUtil {

	/**
	 * URL-safe base64 of the UTF-8 text, without padding, so it can stand in a query string as it
	 * is.
	 */
	public static String base64Encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The text base64Encode gave (URL-safe base64 of UTF-8, padded or not).
	 */
	public static String base64Decode(String encoded) {
		return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}

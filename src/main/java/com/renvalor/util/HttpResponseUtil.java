/*
 * Sends a servlet's text answer through the response's writer, encoded as UTF-8.
 */
package com.renvalor.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes an API servlet's answer.
 */
public class HttpResponseUtil {

	public static void writeResponse(HttpServletResponse response, String content) throws IOException {
		// Set before getWriter, which fixes the writer's charset when first obtained.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(content);
	}
}

/*
 * Runs on each request before the rest of the chain. The token lives in the session and is created
 * the first time a session passes through the filter. After that it is reused, so every request of
 * one session sees the same value in its attribute and in its response header.
 */
package com.renvalor.framework.servlet;

import com.renvalor.util.SecurityUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Issues the session's CSRF token once and hands it to the request (attribute) and to the client
 * (response header), both named SecurityUtil.CSRF_TOKEN.
 */
public class CSRFTokenFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		String token = (String) session.getAttribute(SecurityUtil.CSRF_TOKEN);
		if (token == null) {
			token = UUID.randomUUID().toString();
			session.setAttribute(SecurityUtil.CSRF_TOKEN, token);
		}
		request.setAttribute(SecurityUtil.CSRF_TOKEN, token);
		((HttpServletResponse) response).setHeader(SecurityUtil.CSRF_TOKEN, token);
		// The header is set before the request is passed on, while the response can still take
		// headers.
		chain.doFilter(request, response);
	}
}

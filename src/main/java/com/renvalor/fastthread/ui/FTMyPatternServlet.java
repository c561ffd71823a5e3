/*
 * Handles listing, inserting, updating and deleting a user's stack patterns, treating GET and POST
 * alike. Each request creates a MyPatternLSDAO, reads action, name and stackLines, and writes one
 * JSON body: the pattern list for list, otherwise a serialized Response. Checks run in a fixed
 * order: name, then delete, then stackLines, then insert or update. So every action except list
 * needs a valid name, but delete needs no stack lines.
 */
package com.renvalor.fastthread.ui;

import com.google.gson.Gson;
import com.renvalor.entity.Response;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.dao.mypattern.MyPatternDAO;
import com.renvalor.ycrash.dao.mypattern.MyPatternLSDAO;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A user's stack patterns. Parameter action: insert (name, stackLines), update (oldName, name,
 * stackLines), delete (name) or list. list answers the JSON array of the patterns; the others a
 * JSON Response.
 */
public class FTMyPatternServlet extends HttpServlet {
	private static final Logger s_logger = LogManager.getLogger(FTMyPatternServlet.class);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Both bodies are written after this point, so the list and the Response both go out as
		// UTF-8 JSON.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		MyPatternDAO dao = new MyPatternLSDAO();
		String action = request.getParameter("action");
		String name = request.getParameter("name");
		String stackLines = request.getParameter("stackLines");
		Response res = new Response();
		try {
			// list returns here, skipping the name checks and the final Response write.
			if ("list".equals(action)) {
				response.getWriter().write(new Gson().toJson(dao.stackPatterns(request)));
				return;
			}
			// When the name fails either check, only the message is set and the DAO is not called.
			if (!StringUtil.isValid(name) || !SecurityUtil.isSecureInput(name)) {
				res.setMessage("Pattern name is not valid");
			} else if ("delete".equals(action)) {
				// Success means the DAO reports exactly one affected row; any other count gives
				// the "No pattern" message.
				res.setStatus(dao.deleteMyPattern(request, name) == 1);
				res.setMessage(res.isStatus() ? "Pattern deleted" : "No pattern named " + name);
			} else if (!StringUtil.isValid(stackLines)) {
				res.setMessage("Stack lines are missing");
			} else if ("insert".equals(action)) {
				// Stack lines are normalized before they are stored, so spaces around each line
				// don't count as part of the pattern.
				res.setStatus(dao.insert(name, removeSpaceEachLine(stackLines), request) == 1);
				res.setMessage(res.isStatus() ? "Pattern saved" : "A pattern named " + name + " exists already");
			} else if ("update".equals(action)) {
				// The pattern is found by oldName, and name becomes its new name, so the two may
				// differ.
				String oldName = request.getParameter("oldName");
				res.setStatus(dao.update(oldName, name, removeSpaceEachLine(stackLines), request) == 1);
				res.setMessage(res.isStatus() ? "Pattern updated" : "No pattern named " + oldName);
			} else {
				res.setMessage("Unknown action: " + action);
			}
		} catch (Exception e) {
			s_logger.error("Failed to handle the stack pattern: " + ExceptionUtil.getDetails(e));
			res.setStatus(false);
			res.setMessage("Sorry! Something went wrong.");
		}
		response.getWriter().write(new Gson().toJson(res));
	}

	/**
	 * The text with each line trimmed; every line ends with a newline.
	 */
	public static String removeSpaceEachLine(String text) {
		StringBuilder builder = new StringBuilder();
		// The text is split on "\n" only; a leftover "\r" is whitespace and is removed by trim.
		// Example: " a.b(X.java:1) \r\n c.d()" becomes "a.b(X.java:1)\nc.d()\n". split also drops
		// trailing empty lines.
		for (String line : text.split("\n")) {
			builder.append(line.trim()).append("\n");
		}
		return builder.toString();
	}
}

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.ycrash.orchestrator.ReportBuilder, io.cyrizo.entity.*, java.util.Map, org.jsoup.nodes.Entities" %>
<%
	CyriZoView view = "TABLE".equalsIgnoreCase(request.getParameter("view")) ? CyriZoView.TABLE : CyriZoView.TEXT;
	String fileName = request.getParameter("fileName") != null ? request.getParameter("fileName") : "";
	CyriZo cyriZo = null;
	try {
		cyriZo = ReportBuilder.doAppLogAnalysis(request, new java.io.File(fileName).getName(), view).getCyriZo();
	} catch (RuntimeException e) {
		// no incident: its de or ts missing or wrong
	}
	if (cyriZo == null) {
		session.setAttribute(com.renvalor.util.UserErrorUtil.ERROR_MESSAGE, "No application log " + fileName + " in this incident.");
		response.sendRedirect("error.jsp");
		return;
	}
	LogAnalytics analytics = view == CyriZoView.TABLE ? cyriZo.getTableViewLogAnalytics() : cyriZo.getTextViewLogAnalytics();
%>
<html><head><title>Application log</title></head>
<body>
<h2>Application log: <%= Entities.escape(fileName) %> (<%= view %> view)</h2>
<p>Statements: <%= analytics.getTotalStatements() %>, errors: <%= analytics.getErrorStatements() %><%= analytics.getDuration() != null ? ", spanning " + analytics.getDuration() : "" %></p>
<h3>Errors</h3>
<table border="1">
<% for (Map.Entry<String, Integer> error : analytics.getTopErrors().entrySet()) { %>
<tr><td><%= Entities.escape(error.getKey()) %></td><td><%= error.getValue() %></td></tr>
<% } %>
</table>
<h3>Log</h3>
<% if (view == CyriZoView.TEXT) { %>
<pre><% for (SingleElementLogLine line : cyriZo.getTextViewRecords()) { %><%= line.getHighlight() == Highlight.ERROR ? "<b style='color:red'>[ERROR] " : line.getHighlight() != null ? "<b style='color:red'>" : "" %><%= Entities.escape(line.getContent()) %><%= line.getHighlight() != null ? "</b>" : "" %>
<% } %></pre>
<% } else { %>
<table border="1">
<tr><% for (LogElementType header : cyriZo.getTableHeaderElements() != null ? cyriZo.getTableHeaderElements() : new LogElementType[0]) { %><th><%= header %></th><% } %></tr>
<% for (MultiElementLogLine record : cyriZo.getTableViewRecords()) { %>
<tr<%= record.getHighlight() != null ? " style='color:red'" : "" %>><% for (LogLineElement element : record.getElements()) { %><td><pre><%= Entities.escape(String.valueOf(element.getContent())) %></pre></td><% } %></tr>
<% } %>
</table>
<% } %>
</body></html>

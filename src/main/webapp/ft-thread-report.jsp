<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.fastthread.entity.AnalysisResult, com.renvalor.fastthread.reporter.*" %>
<%
	AnalysisResult result = null;
	try {
		result = SessionReportManager.getAnalysisResultFromSession(request, Integer.parseInt(request.getParameter("dumpId")));
	} catch (NumberFormatException e) {
	}
	if (result == null || result.getHtmlContent() == null) {
		response.sendRedirect("error.jsp");
		return;
	}
	PatternsHTMLBuilder htmlContent = result.getHtmlContent();
%>
<html><head><title>Thread dump report</title></head>
<body>
<h2>Thread dump report: <%= FastThreadHTMLReporter.tdName(result, result.getThreadDumpId()) %></h2>
<h3>Problems found</h3>
<ul><%= htmlContent.pc.buildAppProblemSummary() %><%= htmlContent.pc.buildAppWarningSummary() %></ul>
<%= htmlContent.getContent() %>
</body></html>

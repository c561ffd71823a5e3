<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.fastthread.entity.MultiDumpAnalysisResult, com.renvalor.fastthread.reporter.*" %>
<%
	MultiDumpAnalysisResult result = (MultiDumpAnalysisResult) session.getAttribute(SessionReportManager.key(request, SessionReportManager.COMPARATIVE_RESULT));
	if (result == null || result.getComparativeHtmlContent() == null) {
		response.sendRedirect("error.jsp");
		return;
	}
	PatternsComparativeHTMLBuilder htmlContent = result.getComparativeHtmlContent();
%>
<html><head><title>Thread dumps compared</title></head>
<body>
<h2>Thread dumps compared: <%= result.getAnalysisResults().size() %> dumps</h2>
<h3>Problems found</h3>
<ul><%= htmlContent.pc.buildAppProblemSummary() %><%= htmlContent.pc.buildAppWarningSummary() %></ul>
<%= htmlContent.getContent() %>
</body></html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.heaphero.entity.*, com.renvalor.heaphero.entity.web.WebResponse" %>
<%
	WebResponse webResponse = (WebResponse) session.getAttribute("hdJsonResponse");
	if (webResponse == null) {
		response.sendRedirect("error.jsp");
		return;
	}
%>
<html><head><title>Heap dump report</title></head>
<body>
<h2>Heap dump report: <%= webResponse.getFileName() %></h2>
<table border="1">
<tr><td>Objects</td><td><%= webResponse.getTotalObjectCount() %></td></tr>
<tr><td>Classes</td><td><%= webResponse.getTotalClassCount() %></td></tr>
<tr><td>Size (bytes)</td><td><%= webResponse.getTotalSize() %></td></tr>
</table>
<h3>Largest classes</h3>
<table border="1">
<tr><th>Class</th><th>Objects</th><th>Size (bytes)</th><th>% of heap</th></tr>
<% for (ClassHistogramEntry entry : webResponse.getLargestClasses()) { %>
<tr><td><%= entry.getClassName() %></td><td><%= entry.getInstanceCount() %></td><td><%= entry.getTotalSize() %></td><td><%= String.format("%.1f", entry.getPercentage()) %></td></tr>
<% } %>
</table>
<h3>Problems</h3>
<ul><%= webResponse.getProblemSummary() %></ul>
</body></html>

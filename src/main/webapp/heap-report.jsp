<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.heaphero.entity.*" %>
<%
	HDAnalysisResult result = (HDAnalysisResult) session.getAttribute("hdAnalysisResult");
	if (result == null) {
		response.sendRedirect("error.jsp");
		return;
	}
%>
<html><head><title>Heap dump report</title></head>
<body>
<h2>Heap dump report: <%= result.getFileName() %></h2>
<table border="1">
<tr><td>Objects</td><td><%= result.getTotalObjectCount() %></td></tr>
<tr><td>Classes</td><td><%= result.getTotalClassCount() %></td></tr>
<tr><td>Size (bytes)</td><td><%= result.getTotalSize() %></td></tr>
</table>
<h3>Largest classes</h3>
<table border="1">
<tr><th>Class</th><th>Objects</th><th>Size (bytes)</th><th>% of heap</th></tr>
<% for (ClassHistogramEntry entry : result.getLargestClasses()) { %>
<tr><td><%= entry.getClassName() %></td><td><%= entry.getInstanceCount() %></td><td><%= entry.getTotalSize() %></td><td><%= String.format("%.1f", entry.getPercentage()) %></td></tr>
<% } %>
</table>
<h3>Leak suspects</h3>
<ul>
<% for (ClassHistogramEntry entry : result.getLeakSuspects()) { %>
<li><%= entry.getClassName() %>: <%= entry.getInstanceCount() %> objects, <%= entry.getTotalSize() %> bytes (<%= String.format("%.1f", entry.getPercentage()) %>% of the heap)</li>
<% } %>
</ul>
</body></html>

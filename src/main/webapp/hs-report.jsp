<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.hserrpid.entity.*, org.jsoup.nodes.Entities" %>
<%
	HsErrPidAnalysisResult result = (HsErrPidAnalysisResult) session.getAttribute("hsErrPidAnalysisResult");
	if (result == null) {
		response.sendRedirect("error.jsp");
		return;
	}
	HsErrPid hsErrPid = result.getHsErrPid();
%>
<html><head><title>JVM crash report</title></head>
<body>
<h2>JVM crash report: <%= result.getFileName() %></h2>
<p><b>Summary:</b> <%= result.getSummary() %></p>
<table border="1">
<tr><td>Crash location</td><td><%= Entities.escape(String.valueOf(result.getCrashLocation())) %></td></tr>
<tr><td>Library</td><td><%= result.getLibrary() %></td></tr>
<tr><td>Function</td><td><%= result.getFunction() %></td></tr>
<tr><td>Thread</td><td><%= result.getThreadName() %></td></tr>
<tr><td>Error</td><td><%= hsErrPid.getError() %></td></tr>
<tr><td>Signal</td><td><%= hsErrPid.getSignal() %></td></tr>
<tr><td>Problematic frame</td><td><%= Entities.escape(String.valueOf(hsErrPid.getProblematicFrame())) %></td></tr>
<tr><td>JRE version</td><td><%= hsErrPid.getJreVersion() %></td></tr>
<tr><td>VM</td><td><%= hsErrPid.getVmVersion() %></td></tr>
<tr><td>Process id</td><td><%= hsErrPid.getPid() %></td></tr>
<tr><td>Host</td><td><%= hsErrPid.getHost() %></td></tr>
<tr><td>Time</td><td><%= hsErrPid.getTime() %></td></tr>
<tr><td>Command line</td><td><%= hsErrPid.getCommandLine() %></td></tr>
</table>
<h3>Native frames</h3>
<pre><% for (String frame : hsErrPid.getNativeFrames()) { %><%= Entities.escape(frame) %>
<% } %></pre>
<h3>Java frames</h3>
<pre><% for (String frame : hsErrPid.getJavaFrames()) { %><%= Entities.escape(frame) %>
<% } %></pre>
</body></html>

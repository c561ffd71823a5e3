<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.ycrash.entity.YCrashResult, com.renvalor.ycrash.orchestrator.ReportBuilder, com.renvalor.ycrash.ui.RCAHTMLBuilder,
	com.renvalor.ycrash.util.DiscardRuleSettings, com.renvalor.ycrash.entity.discard.DiscardSettings, com.renvalor.ycrash.storage.StoreMan,
	java.util.concurrent.atomic.AtomicInteger, org.jsoup.nodes.Entities" %>
<%
	YCrashResult result = ReportBuilder.process(request, response);
	// no incident (its de or ts missing or wrong): the error page gives the message
	if (result.getStoragePath() == null) {
		response.sendRedirect("error.jsp");
		return;
	}
	DiscardSettings discardRules = DiscardRuleSettings.loadSettings();
	AtomicInteger appCount = new AtomicInteger();
	AtomicInteger deviceCount = new AtomicInteger();
	String appSummary = RCAHTMLBuilder.buildAppSummary(result, request, appCount, discardRules);
	String deviceSummary = RCAHTMLBuilder.buildDeviceSummary(request, result, deviceCount, discardRules);
%>
<html><head><title>Incident report</title></head>
<body>
<h2>Incident report: <%= Entities.escape(String.valueOf(RCAHTMLBuilder.deviceName(result, request))) %>, <%= Entities.escape(String.valueOf(RCAHTMLBuilder.appName(result, request))) %></h2>
<table border="1">
<tr><td>Time</td><td><%= Entities.escape(RCAHTMLBuilder.time(StoreMan.getInstance(request), result)) %></td></tr>
<tr><td>Java</td><td><%= Entities.escape(RCAHTMLBuilder.javaVersion(result)) %></td></tr>
<tr><td>OS</td><td><%= Entities.escape(RCAHTMLBuilder.osVersion(result)) %></td></tr>
<tr><td>User</td><td><%= Entities.escape(RCAHTMLBuilder.whoami(result)) %></td></tr>
<tr><td>CPU (%)</td><td><%= RCAHTMLBuilder.getCPUPercentage(result) %></td></tr>
<tr><td>Memory (%)</td><td><%= RCAHTMLBuilder.getMemoryPercentage(result) %></td></tr>
</table>
<h3>Application issues (<%= appCount.get() %>)</h3>
<ul><%= appSummary %></ul>
<h3>Device issues (<%= deviceCount.get() %>)</h3>
<ul><%= deviceSummary %></ul>
</body></html>

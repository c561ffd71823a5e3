<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.diamondgc.entity.GCAnalysisResult, com.renvalor.diamondgc.reporter.*, com.renvalor.lang.util.ContentProvider" %>
<%
	GCAnalysisResult result = (GCAnalysisResult) session.getAttribute("diamondGCAnalysisResult");
	HTMLBuilders hbs = (HTMLBuilders) session.getAttribute(HTMLBuilders.HTML_BUILDERS);
	if (result == null || hbs == null) {
		response.sendRedirect("error.jsp");
		return;
	}
	ContentProvider cp = new ContentProvider();
	HTMLGCReporter reporter = new HTMLGCReporter();
%>
<html><head><title>GC log report</title></head>
<body>
<h2>GC log report: <%= result.getOrignalFileName() %></h2>

<h3>Key performance indicators</h3>
<%= KPIHTMLBuilder.kpiContent(result, result.getJVMHeapStats(), hbs.throughputHTMLBuilder, cp) %>

<h3>JVM memory size</h3>
<table border="1">
<tr><th>Generation</th><th>Allocated</th><th>Peak</th></tr>
<%= reporter.toJVMHeapStats(result.getJVMHeapStats(), request, cp) %>
</table>

<h3>Problems found: <%= hbs.gcProblems %></h3>
<p><%= reporter.toMemoryLeakContent(result, request) %></p>
<p><%= reporter.toMetaSpaceMemoryLeakContent(result, request) %></p>
<% if (hbs.isConsecutiveFullGC) { %><p><%= hbs.consecutiveFullGCHTMLBuilder.toConsecutiveFullGCContent() %></p><% } %>
<% if (hbs.isLongPause) { %><p><%= hbs.gcDurationHTMLBuilder.getTextLongPauseContent() %></p><% } %>
<% if (hbs.isThroughputSuffering) { %><p><%= hbs.throughputHTMLBuilder.toThroughputContent() %></p><% } %>
<% if (hbs.isAppWaitingForResources) { %><p><%= hbs.appWaitingHTMLBuilder.toTimeAnalysisContent() %></p><% } %>
<% if (hbs.isSysMoreThanUserTime) { %><p><%= hbs.sysMoreUserTimeHTMLBuilder.toTimeAnalysisContent() %></p><% } %>
<% if (hbs.isMetadataGCThresholdHit) { %><p><%= hbs.metadataThresholdHTMLBuilder.toContent() %></p><% } %>
<% if (hbs.isEvacuationFailure) { %><p><%= hbs.evacuationFailureIntelligence.toContent() %></p><% } %>
<% if (hbs.isSafePointFailure) { %><p><%= hbs.safePointIntelligence.toTrimmedErrorContent() %></p><% } %>
<% if (hbs.isAllocationStall) { %><p><%= hbs.allocationStallHTMLBuilder.getTrimmedContent() %></p><% } %>
<p><%= hbs.stringdedupHTMLBuilder.getContent() %></p>
<p><%= hbs.premirumFeatureHTMLBuilder.getContent() %></p>
</body></html>

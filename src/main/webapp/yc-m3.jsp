<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.renvalor.entity.Org, com.renvalor.util.CloudUtil, com.renvalor.ycrash.report.M3LandingPageHTMLBuilder,
	java.util.*, org.json.JSONArray, org.jsoup.nodes.Entities" %>
<%
	// each application's memory (MEM) of its JVMs today, averaged over the last 30 minutes of its metrics
	Org org = CloudUtil.getOrg(request);
	Map<String, List<String>> metricsByApp = new LinkedHashMap<>();
	for (Map.Entry<String, List<String>> app : M3LandingPageHTMLBuilder.getFilePathByApps(org).entrySet()) {
		JSONArray points = M3LandingPageHTMLBuilder.buildAppsJSON(org, app.getValue().toString(), new ArrayList<>(), Boolean.TRUE);
		List<String> metrics = new ArrayList<>();
		for (int i = 0; points != null && i < points.length(); i++) {
			metrics.add(points.get(i).toString());
		}
		metricsByApp.put(app.getKey(), metrics);
	}
%>
<html><head><title>Micro-metrics</title></head>
<body>
<h2>Micro-metrics: applications</h2>
<ul>
<% for (Map.Entry<String, List<String>> app : metricsByApp.entrySet()) { %>
<li><%= Entities.escape(app.getKey()) %>: memory <%= Entities.escape(app.getValue().toString()) %></li>
<% } %>
</ul>
<%= M3LandingPageHTMLBuilder.buildM3AppHTMLDivs(metricsByApp) %>
</body></html>

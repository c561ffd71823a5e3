<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>Error</title></head>
<body>
<h2>Sorry</h2>
<p><%= session.getAttribute(com.renvalor.util.UserErrorUtil.ERROR_MESSAGE) != null ? session.getAttribute(com.renvalor.util.UserErrorUtil.ERROR_MESSAGE) : "Something went wrong." %></p>
</body></html>

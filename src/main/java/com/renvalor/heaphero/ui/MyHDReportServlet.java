package com.renvalor.heaphero.ui;

import javax.servlet.http.HttpServlet;

/**
 * A user's heap dump reports. CalendarIncidentBuilder logs under this class's name.
 */
public class MyHDReportServlet extends HttpServlet {
}

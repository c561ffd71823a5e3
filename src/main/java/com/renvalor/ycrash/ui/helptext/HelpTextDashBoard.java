/*
 * Dashboard help texts, each constant carrying one string that getHelpText returns.
 */
package com.renvalor.ycrash.ui.helptext;

public enum HelpTextDashBoard {

    EXPORT_SUMMARY("Download the selected month's incident report summary in a CSV format"),
    /**
     * This text embeds an HTML link, so it is markup rather than plain text.
     */
    INCIDENTS_EE("Reports analysis metrics. Displays the counts of thread dumps, heap dumps, GC logs, app logs, and system dumps analyzed by the tool. For a more detailed monthly usage summary, <a href=\"yc-incident-tracker.jsp\" class=\"hyperlink\" target=\"_blank\">click here</a>.");

    public String helpText;

    HelpTextDashBoard(String helpText){
        this.helpText = helpText;
    }

    public String getHelpText() {
        return helpText;
    }
}

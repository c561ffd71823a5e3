package com.renvalor.ycrash.ui.helptext;

/**
 * Tooltips of the root-cause report: agent incidents are captured on the host, the others are
 * uploaded by hand.
 */
public enum HelpTextReportRCA {

    DEVICE_AGENT("Findings from the top, vmstat, df, netstat, ping and dmesg data that the agent captured on the host when the incident happened."),
    DEVICE_NORMAL("Findings from the system data uploaded with this incident. Data that was not uploaded is not analysed."),
    INCIDENT_REPORTED_AGENT("The time the agent captured this incident, in the host's time zone."),
    INCIDENT_REPORTED_NORMAL("The time this incident was uploaded.");

    public String helpText;

    HelpTextReportRCA(String helpText){
        this.helpText = helpText;
    }

    public String getHelpText() {
        return helpText;
    }
}

/*
 * Tooltip text for the M3 metrics charts, one sentence per constant.
 */
package com.renvalor.ycrash.ui.helptext;

/**
 * Tooltips of the M3 metrics charts.
 */
public enum HelpTextM3 {

    GC_THROUGHPUT("Percentage of time the application spent on its own work rather than on garbage collection. Higher is better."),
    GC_PAUSETIME("Duration of each GC pause in milliseconds. The application is stopped while a pause lasts."),
    OBJECT_CREATION_RATE("Rate at which the application creates objects. A higher rate makes GC run more often.");

    /**
     * Public and not final, so a write here changes what every later getHelpText call returns for
     * that constant.
     */
    public String helpText;

    HelpTextM3(String helpText){
        this.helpText = helpText;
    }

    public String getHelpText() {
        return helpText;
    }
}

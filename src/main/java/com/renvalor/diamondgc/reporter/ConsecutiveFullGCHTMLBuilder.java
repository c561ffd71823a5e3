/*
 * Decides whether to report consecutive full GCs and builds the HTML warning block for them.
 * process reads the consecutive full GC events from the analysis result; when there are any and no
 * heap or metaspace leak was flagged, it records the count, sets a danger icon, builds the content
 * with the business-opportunity widget and logs that opportunity. Callers then read fireDrillIcon
 * and toConsecutiveFullGCContent, which keep the empty string and "None." if process has not run
 * or returned early. HTMLBuilders treats a valid icon as the signal that the problem was found.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.ConsecutiveGCEvent;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.ExceptionUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsecutiveFullGCHTMLBuilder
{
    private static final Logger s_logger = LogManager
            .getLogger(ConsecutiveFullGCHTMLBuilder.class);

    /**
     * Stays empty unless a consecutive full GC warning was built; HTMLBuilders.processErrors tests
     * it with StringUtil.isValid to set isConsecutiveFullGC.
     */
    private String fireDrillIcon = "";
    private int noOfFullGCEvents;
    /**
     * Starts with the same text as NONE_MSG, so a page shows "None." when no warning was produced.
     */
    private String toConsecutiveFullGCContent = "None.";
    
    public static final String NONE_MSG = "None.";

    public static final String CONSECUTIVE_DIV_START = "<div id=\"consecutive-full-gc\"><span class='iconImage'><img "
            + "src=\"assets/globally-shared/images/icon-error.svg\" title=\"Serious problem discovered\" "
            + "alt=\"danger\"  style=\"height:40px; display:inline;\"></span>"
            + "<span class='iconText'>";

    public static final String CONSECUTIVE_DIV_END = "</span></div>";

    
    public static final String CONSECUTIVE_FULL_GC = "Our analysis tells that Full GCs are consecutively running in your application. "
            + "It might cause intermittent OutOfMemoryErrors or degradation in response time or high CPU consumption or even make application unresponsive.";
    
    public static final String CONSECUTIVE_FULL_GC_MSG = 
    		CONSECUTIVE_DIV_START + CONSECUTIVE_FULL_GC;

    public void process(GCAnalysisResult gcResult, HttpServletRequest req)
    {
        if (gcResult == null)
        {
            return;
        }
        ConsecutiveFullGCStats consecutiveFullGCStats = 
        		gcResult.getConsecutiveFullGCStats();
        try
        {
            // Null stats, a null event list and an empty list all mean nothing to report, and the
            // defaults are left untouched.
            if ((consecutiveFullGCStats == null)
                    || (consecutiveFullGCStats.getConsecutiveGCEvents() == null)
                    || (consecutiveFullGCStats.getConsecutiveGCEvents().size() == 0))
            {
                return;
            }

            List<ConsecutiveGCEvent> gcEvents = consecutiveFullGCStats
                    .getConsecutiveGCEvents();
            
            // When either leak flag is set, no warning is built, so HTMLBuilders records the run
            // as a memory leak rather than also as consecutive full GC.
            if (gcResult.isMemoryLeak() || gcResult.isMetaSpaceMemoryLeak())
            {
                return;
            }
            

            noOfFullGCEvents = gcEvents.size();

            fireDrillIcon = HTMLGCReporter.danger();

            // The block opens with the icon span, then the fixed warning text, then the widget
            // markup for the request, and closes the spans and div with CONSECUTIVE_DIV_END.
            toConsecutiveFullGCContent = CONSECUTIVE_DIV_START
                                        + CONSECUTIVE_FULL_GC
                                        + BusinessOppurtunity
                                                .CONSECUTIVE_FULL_GC
                                                .widget(req)
                                        + CONSECUTIVE_DIV_END;

            s_logger.error(BusinessOppurtunity.CONSECUTIVE_FULL_GC
                    .logMessage());

        }
        catch (Exception e)
        {
            // If the widget call throws, fireDrillIcon has already been set while the content
            // keeps its earlier value, so the problem is still flagged without the built text.
            s_logger.error("toGCDurationSummary computation failed: " + ExceptionUtil.getDetails(e));
        }

    }

    public String fireDrillIcon()
    {
        return fireDrillIcon;
    }

    public String toConsecutiveFullGCContent()
    {
        return toConsecutiveFullGCContent;
    }

}

/*
 * Supplies the text and business-opportunity tag for reporting GC events whose 'real' time
 * exceeded 'usr' + 'sys' time. The entry points read that count from the analysis result and pass
 * it, with the id "appWaiting" and the throughput builder, to the five-argument process inherited
 * from BaseTimeHTMLBuilder. The subclass itself only supplies the prefix, suffix and opportunity
 * returned by the overrides below.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.framework.BusinessOppurtunity;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationWaitingHTMLBuilder extends BaseTimeHTMLBuilder
{
    private static final Logger s_logger = LogManager
            .getLogger(ApplicationWaitingHTMLBuilder.class);

    /**
     * The prefix ends with an open <b> that TEXT_SUFFIX closes after " GC event's", so whatever is
     * placed between the two strings is shown in bold.
     */
    public static final String TEXT_PREFIX = "<div <id>><span class='iconImage'><icon></span>"
            + "<span class='iconText'>It looks like your application is waiting due to lack of compute resources (either CPU or I/O cycles). Serious production applications shouldn't be stranded because of compute resources. "
            + "In <b>";

    public static final String TEXT_SUFFIX = " GC event's</b>, 'real' time took "
            + "more than 'usr' + 'sys' time.<A></span></div><br/>";

    public static final String ID = "appWaiting";

    public void process(GCAnalysisResult gcResult, 
    					ThroughputHTMLBuilder throughputHTMLBuilder, 
    					HttpServletRequest req)
    {
       // The three-argument form always treats the request as a web app by passing isWebApp as
       // true.
       process(gcResult, throughputHTMLBuilder, req, true);
    }
    
    public void process(GCAnalysisResult gcResult,
            ThroughputHTMLBuilder throughputHTMLBuilder, HttpServletRequest req, boolean isWebApp)
    {
        // A null result returns before the base builder is called, so nothing is processed for
        // this check.
        if (gcResult == null)
        {
            return;
        }
        process(gcResult.getRealTimeHigherThanUserAndSystem(), throughputHTMLBuilder, ID, req, isWebApp);
    }

    @Override
    public String getTextPrefix()
    {
        return TEXT_PREFIX;
    }

    @Override
    public String getTextSuffix()
    {
        return TEXT_SUFFIX;
    }

    @Override
    public BusinessOppurtunity getBusinessOppurtunity()
    {
        return BusinessOppurtunity.APP_WAITING_FOR_RESOURCES;
    }

}

/*
 * Supplies the report section for GC events whose 'sys' time exceeds their 'usr' time. It reads
 * the matching events from the analysis result and passes them, together with ID, to the inherited
 * process method. The base class takes this section's HTML pieces and its recommendation entry
 * from the three overrides below.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.framework.BusinessOppurtunity;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SysMoreUserTimeHTMLBuilder extends BaseTimeHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(SysMoreUserTimeHTMLBuilder.class);	
 
    public static final String ANCHOR = "<A>";
    public static final String CSS_ID = "<id>";
    public static final String ICON = "<icon>";
    /**
     * The "<id>" and "<icon>" markers sit inside this prefix literally and the "<A>" marker sits
     * at the end of the suffix, so the output depends on whatever substitutes those tokens.
     */
    public static final String TEXT_PREFIX = "<div " + CSS_ID + "><span class='iconImage'>"+ICON+"</span><span class='iconText'>In <b>";
    public static final String TEXT_SUFFIX = "&nbsp;GC event's</b>, 'sys' time is greater than 'usr' time. It's not a healthy sign."+ANCHOR+"</span></div><br/>"; 

	public static final String ID = "sysMoreTime";

	/**
	 * Report pages call this overload, which passes browser=true.
	 */
	public void process(GCAnalysisResult gcAnalysisResult, ThroughputHTMLBuilder throughputHTMLBuilder, HttpServletRequest request) {
		process(gcAnalysisResult, throughputHTMLBuilder, request, true);
	}
	
 	public void process(GCAnalysisResult gcAnalysisResult, ThroughputHTMLBuilder throughputHTMLBuilder, HttpServletRequest request, boolean browser) {
 		// With no analysis result, nothing is added to the report and the inherited process is
 		// never called.
 		if (gcAnalysisResult == null) {
 			return;
 		}
  		process(gcAnalysisResult.getSysTimeHigherThanUser(), throughputHTMLBuilder, ID, request, browser);
	}
	
	@Override
	public String getTextPrefix() {
		return TEXT_PREFIX;
	}

	@Override
	public String getTextSuffix() {
		return TEXT_SUFFIX;
	}
	
	@Override
	public BusinessOppurtunity getBusinessOppurtunity() {
		// Links this section to the "reduce sys time" recommendation page.
		return BusinessOppurtunity.SYS_MORE_THAN_USER_TIME;
	}
}

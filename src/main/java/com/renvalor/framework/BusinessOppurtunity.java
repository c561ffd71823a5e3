/*
 * Lists the findings and advisories that the GC report can raise, plus shared marketing and notice
 * strings. Each constant carries display text for log messages. Some constants also carry a
 * recommendation label and page path, which widget turns into an HTML link. The static marketing
 * strings are fixed once, at class initialisation, from ChinaUtil.isChinese(), so a locale change
 * later does not alter them.
 */
package com.renvalor.framework;

import com.renvalor.diamondgc.reporter.HTMLGCReporter;
import com.renvalor.lang.util.ChinaUtil;
import com.renvalor.util.AppOffering;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.report.ReportURL;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.ThreadContext;

public enum BusinessOppurtunity {
	MEMORY_LEAK("Memory leak", "resolve memory leak", "./gc-recommendations/memory-leak-solution.jsp"), //0
	MEMORY_LEAK_METASPACE("MetaSpace Region Memory leak", "resolve memory leak", "./gc-recommendations/metaspace-memory-leak-solution.jsp"),//1
	CONSECUTIVE_FULL_GC("Consecutive Full GCs", "resolve consecutive Full GCs", "./gc-recommendations/consecutive-full-gc-solution.jsp"),//2
	POOR_THROUGHPUT("Poor Throughput", "increase throughput", "./gc-recommendations/through-solution.jsp"),//3
	APP_WAITING_FOR_RESOURCES("App waiting for resources", "fix this problem", "./gc-recommendations/real-greater-user-and-sys-solution.jsp"),//4
	SYS_MORE_THAN_USER_TIME("System time more than user time", "reduce sys time", "./gc-recommendations/sys-greater-user-solution.jsp"),//5
	FREQUENT_METADATA_GC_THRESHOLD("Frequent Metadata GC Threshold"),//6
	EVACUATION_GC_THRESHOLD("Evacuation GC Threshold"),//7
	LONG_PAUSE("Long GC Pause(s)", "reduce long GC pause", "./gc-recommendations/long-pause-solution.jsp"),//8
	SAFE_POINT("Safe Point Threshold Exceeded", "better understand safepoint", "./gc-recommendations/safe-point-solution.jsp"),//9
	ALLOCATION_STALL("Application Threads stalled (i.e. paused) to keep up with GC", "better understand Allocation Stalled", "./gc-recommendations/allocation-stall-solution.jsp"),//10

	STRING_DEDUPLICATION("-XX:+UseStringDeduplication may be passed for better performance"),//11
	USE_COMPRESSED_OOPS("-XX:+UseCompressedOops is not recommended"),//12
	GC_THREADS_LESS("-XX:ConcGCThreads or -XX:ParallelGCThreads count is quite low"),//13
	USE_GCLOG_FILE_ROTATION("-XX:+UseGCLogFileRotation is not recommended"),//14
	CMS_DEPRECATED("CMS GC is deprecated"),//15
	SYSTEM_GC("System GC is explicitly invoked"),//16
	LOWER_GEN_SIZE("Lower Genration size"), //17
	G1_GENERATIONAL_SPACE_CONFIGURED("G1 Generation space is configured"), //18
	MANY_METADATA_THRESHOLD("Too many metadata thresholds are triggered"),//19
		
	SESSION_DURATION_LIMITED("Session duration is limited"),//20
	FILE_SIZE_LARGE("Uploaded file is too large"), //21
	GC_THROUGHPUT_IMPROVEMENTS("GC Throughput can be improved"), //22
	IMPORTANT_G1_ARGUMENTS("Important G1 GC arguments"), //23
	IMPORTANT_ZGC_ARGUMENTS("Important ZGC arguments"), //24
	IMPORTANT_PARALLEL_GC_ARGUMENTS("Important Parallel GC arguments"), //25
	INITIAL_MAX_HEAP_SIZE_SAME_BENEFITS("Benefits of setting initial and maximum memory size to the same value"); //26
	
	
	/**
	 * The label that logMessage prints for this finding.
	 */
	private String text;
	/**
	 * Link text for the recommendation button. It is set only by the three-argument constructor.
	 */
	private String widgetText;
	/**
	 * Relative path of the recommendation page. It stays null for constants built with the
	 * one-argument constructor.
	 */
	private String widgetURL;
	
	public static final String BUSINESS_OPPURTUNITY = "Business Oppurtunity: ";
	public static final String CONTACT_US = HTMLGCReporter.newLine();
	
	public static final String REC_BUTTON_PREFIX = "<a target='_blank'  style='border-radius: 4px;font-weight:bold;' role='button' href='";
	
	public static final String MARKETING_TEXT_CHINA = "reach out to us <a href=\"mailto:team@vendor.example\" class=\"underline\">team@vendor.example</a>";
	public static final String MARKETING_TEXT_ENG = "purchase <a href=\"pricing.jsp\"><u>\"Pro\" or \"Pro++\" or \"Enterprise\" version</u></a>";
	public static final String FT_MARKETING_TEXT_ENG = "purchase <a href=\"ft-pricing.jsp\"><u>\"Pro\" or \"Pro++\" or \"Enterprise\" version</u></a>";
	/**
	 * This value is computed during class initialisation, after all enum constants are built.
	 * PURCHASE_ENTERPRISE and RECOMMEND_ENTERPRISE use it, so they must stay declared below it;
	 * otherwise they would capture null, for example "Please null".
	 */
	public static final String MARKETING_TEXT = getMarketingText();
	public static final String FT_MARKETING_TEXT = getFTMarketingText();
	
	public static final String PURCHASE_ENTERPRISE = "Please " + MARKETING_TEXT;
	public static final String FT_PURCHASE_ENTERPRISE = "Please " + FT_MARKETING_TEXT;
	
	public static final String RECOMMEND_ENTERPRISE = "We recommend you to " +  MARKETING_TEXT;
	
	/**
	 * The list deliberately ends at "2. " so that callers can append the second recommendation.
	 */
	public static final String FILE_SIZE_TOO_LARGE = "File size is too large. We recommend:<br/>"+
	"1. Break down the file in to smaller files and upload once again<br/>"+
			"2. " ;

	public static final String REPORT_EXPIRED = "Apologies. As we are offering this as a free service, reports will expire after 30 days. " + PURCHASE_ENTERPRISE;
	public static final String FT_REPORT_EXPIRED = "Apologies. As we are offering this as a free service, reports will expire after 30 days. " + FT_PURCHASE_ENTERPRISE;

	
	/**
	 * Constants built this way have no widget. widget() returns "" for them when
	 * StringUtil.isValid rejects their null widgetURL.
	 */
	private BusinessOppurtunity(String text) {
		this.text = text;
	}	

	private BusinessOppurtunity(String text, String widgetText, String widgetURL) {
		this.text = text;
		this.widgetText = widgetText;
		this.widgetURL = widgetURL;
	}
	
	public String logMessage() {
		// The GC file name comes from the calling thread's log4j ThreadContext under the key
		// "FILE". If that key is absent, the message ends in "null".
		return BUSINESS_OPPURTUNITY + text +", GC File:" + ThreadContext.get("FILE");
	}
	
	public String widget(HttpServletRequest request) {
		// For yCrash reports, "?" and the yCrash parameter are appended to widgetURL, so stored
		// paths must not already carry a query string. For example, SYS_MORE_THAN_USER_TIME on a
		// plain request yields a link to ./gc-recommendations/sys-greater-user-solution.jsp with
		// the text "reduce sys time".
		if (StringUtil.isValid(widgetURL)) {
			String ycParam = AppOffering.isYCrashReport(request) ? "?" + ReportURL.ycParam(request) : "";
			return "Read our recommendations to " + REC_BUTTON_PREFIX + widgetURL + ycParam + "'>" + widgetText + "</a>";
		}
		return "";
	}
	
	public String widgetURL() {
		return widgetURL;
	}
	
	public static String getMarketingText() {
		// The Chinese text replaces the pricing link with an email contact.
		return 	ChinaUtil.isChinese()? MARKETING_TEXT_CHINA : MARKETING_TEXT_ENG;

	}
	
	public static String getFTMarketingText() {
		// This is the same choice as getMarketingText, except the English text points to
		// ft-pricing.jsp instead of pricing.jsp.
		return ChinaUtil.isChinese()? MARKETING_TEXT_CHINA : FT_MARKETING_TEXT_ENG;
	}

}

/*
 * Turns a finished GC analysis into what a report page renders: yes/no flags for which charts to
 * show, chart axis settings, chart series JSON, HTML table rows and advisory text. The static
 * display methods and the axis methods read a GCAnalysisResult or GCLog and fall back to false,
 * "", null or kilobytes when any lookup throws, logging most failures. Every series method hands a
 * DataType to WebJSONBuilder.toGCJSON, and the byte series get their unit from
 * toHeapSizeYAxisScale. The x-axis format, time zone and heap scale are cached per instance on
 * first use, so one instance should serve one GCLog. Command-line flags are HTML-escaped before
 * output, and stored reports are looked up through GCReportDAO.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.dao.GCReportDAO;
import com.renvalor.diamondgc.entity.DateFormat;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventSubType;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCReport;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.entity.TimeUnitType;
import com.renvalor.diamondgc.solution.DiamondSolutionProvider;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.diamondgc.util.GraphDataFormatter;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.framework.TechnicalOppurtunity;
import com.renvalor.lang.util.ContentProvider;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HTMLGCReporter
{
	private final static Logger s_logger = LogManager.getLogger(HTMLGCReporter.class);

	public static final String HIDE_VALUES = " ";
	public static final String COMMAND_START_X = "-X";
	public static final String COMMAND_START_D = "-D";
	/**
	 * Separator for splitting a raw command line into flags. The split removes the dash, and
	 * getCommandLineTags puts it back on every token after the first.
	 */
	public static final String SPACE_DASH = " -";

	public static final String MMM_D_HH_mm = "MMM D, HH:mm";

	public static final String hh_mm_ss = "hh:mm:ss";
	public static final String hh_mm_ss_tt = "hh:mm:ss tt";
	public static final String hh_mm_tt = "hh:mm tt";
	public static final String DAY_hh_mm_tt = "day D' hh:mm tt";
	public static final String MONTH_DAY_hh_mm = "'mo' M, day' D hh:mm";

	/**
	 * Name of the request parameter that isPrinterFriendly reads.
	 */
	public static final String IS_PRINTER_FRIENDLY = "isPrinterFriendly";
	/**
	 * Filled by the first toXaxisFormat call and returned on every later call, whatever GCLog is
	 * passed then.
	 */
	private String cachedXaxisFormat;
	/**
	 * Filled by the first toZoneOffset call that finds an event. An empty string is cached too,
	 * and it also ends later lookups because it is non-null.
	 */
	private String cachedTimeZone;

	/**
	 * Shared by every byte series that calls toHeapSizeYAxisScale, so those charts use one unit.
	 * It also holds the kilobyte fallback once that has been chosen.
	 */
	private BytesFormatter.Format cachedHeapSizeYAxisScale;


	/**
	 * A missing request, a missing or blank parameter, or any exception gives false.
	 */
	public static boolean isPrinterFriendly(HttpServletRequest request)
	{
		try
		{
			if(request == null)
			return Boolean.FALSE;

			String isPrinterFriendly = request.getParameter(HTMLGCReporter.IS_PRINTER_FRIENDLY);

			if(StringUtil.isValid(isPrinterFriendly))
			{
				// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true
				// and "yes" or "1" gives false.
				return Boolean.valueOf(isPrinterFriendly);
			}
		}
		catch(Exception e)
		{
			s_logger.error("failed to compute isPrinterFriendly: " + ExceptionUtil.getDetails(e));
		}

		//by default it should be false
		return Boolean.FALSE;
	}

	/**
	 * Reads the flag already stored in the GC stats. A null anywhere along the chain throws, is
	 * logged, and gives false.
	 */
	public static boolean displayPauseTimeGraph(GCAnalysisResult result)
	{
		try
		{
			return result.getJVMHeapStats().getGCStats().isPauseGCDurationGraph();
		}
		catch(Exception e)
		{
			s_logger.error("failed to compute displayPauseTimeGraph: " + ExceptionUtil.getDetails(e));
		}

		 return Boolean.FALSE;
	}

	/**
	 * The chart is shown only when the total reclaimed size is strictly positive. A zero total, or
	 * a broken chain of getters, gives false.
	 */
	public static boolean displayReclaimedBytesGraph(GCAnalysisResult result)
	{
		try
		{
			return result.getJVMHeapStats().getGCStats().getTotalReclaimedSize() > 0;
		}
		catch(Exception e)
		{
			s_logger.error("failed to compute displayReclaimedBytesGraph: " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}

	/**
	 * The allocation chart needs a non-null, positive total of created-object bytes. Zero or null
	 * gives false without logging; an exception gives false with logging.
	 */
	public static boolean displayAPGraph(GCAnalysisResult result)
	{
		try
		{
			Long allocatedObjectsSize = result.getJVMHeapStats().getTotalCreatedObjectsSize();
			if(allocatedObjectsSize != null && allocatedObjectsSize > 0)
				return Boolean.TRUE;
		}
		catch(Exception e)
		{
			s_logger.error("failed to compute displayAPGraph: " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}

	/**
	 * True only when the log holds at least one allocation stall. A null list gives false without
	 * an exception.
	 */
	public static boolean displayAllocationStallGraph(GCAnalysisResult result)
	{
		try
		{
			return result.getGcLog().getAllocationStalls() != null && result.getGcLog().getAllocationStalls().size() > 0;
		}
		catch(Exception e)
		{
			s_logger.error("failed to compute displayAllocationStallGraph: " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}


	/**
	 * Later calls skip computation and return the first result, even for a different log. The
	 * CanvasJS format string is taken from the DateFormat chosen by computeXAxisFormat.
	 */
	public String toXaxisFormat(GCLog gcLog)
	{
		if(cachedXaxisFormat != null)
			return cachedXaxisFormat;

		DateFormat dateFormat = computeXAxisFormat(gcLog);
		cachedXaxisFormat = dateFormat.getCanvasJSFormat();
		return cachedXaxisFormat;
	}

	/**
	 * Picks a date pattern from the log's total duration. Only a duration ending in " hrs" leads
	 * on to getDateFormat. Any other valid duration gets hh_mm_ss_tt. A missing, empty or invalid
	 * duration, or any exception, gets HIDE_VALUES.
	 */
	public static DateFormat computeXAxisFormat(GCLog gcLog)
	{
		List<GCEvent> gcEvents = gcLog.getGcEvents();

		if(gcEvents != null && gcEvents.size() != 0)
		{
			try
			{
				// Only the text form of the duration is used. Its unit suffix chooses the branch
				// below.
				String durationString = GCUtil.toJVMDuration(gcLog);

				if(StringUtil.isValid(durationString))
				{
					if(durationString.endsWith(" hrs"))
					{
						// Removes the suffix, so "800 hrs" becomes "800". getDateFormat then
						// parses that text.
						String noOfHrs = durationString.substring(0, durationString.length() - " hrs".length());
						// The first event alone decides between absolute timestamps and
						// elapsed-time labels.
						Boolean isAbsoluteFormat = gcLog.getGcEvents().get(0).isWhenAbsolute();

						return getDateFormat(isAbsoluteFormat, noOfHrs);
					}
					else
					{
						// A duration given in any unit other than hours gets a plain clock format.
						return DateFormat.hh_mm_ss_tt;
					}
				}
			}
			catch(Exception e)
			{
				s_logger.error("Failed to figure XaxisFormat: " + ExceptionUtil.getBriefDetails(e));
			}

			// Reached when the duration string is invalid or when parsing or lookup threw.
			return DateFormat.HIDE_VALUES;
		}

		return DateFormat.HIDE_VALUES;
	}

	/**
	 * Absolute timestamps always get month, day and time, whatever the hour count. Elapsed-time
	 * logs are split at 720 hours (30 days) and 72 hours (3 days).
	 */
	public static DateFormat getDateFormat(Boolean isAbsoluteFormat, String noOfHrs)
	{
		// A null flag throws on unboxing. Called from computeXAxisFormat, that exception turns
		// into HIDE_VALUES.
		if(isAbsoluteFormat)//is absolute format
		{
			return DateFormat.MMM_D_HH_mm;
		}
		else // not absolute format, means duration format
		{
			// Must be an integer string. Text such as "2.5" throws NumberFormatException, which
			// the caller catches.
			Integer noOfHrsInt = Integer.valueOf(noOfHrs);

			// Worked cases: 800 exceeds 720 and gets MONTH_DAY_hh_mm_tt. 100 exceeds 72 and gets
			// DAY_hh_mm_tt. 72 or less gets hh_mm_tt.
			if(noOfHrsInt > 30 * 24) // more than 1 month
			{
				return DateFormat.MONTH_DAY_hh_mm_tt;
			}
			else if(noOfHrsInt > 3 * 24) //more than three days
			{
				return DateFormat.DAY_hh_mm_tt;
			}
			else
			{
				return DateFormat.hh_mm_tt;
			}
		}
	}

	/**
	 * Returns a "UTC" prefix plus the zone text of the first event. An empty list returns ""
	 * without caching it. A null list throws inside the loop, is logged, and returns "".
	 */
	public String toZoneOffset(GCLog gcLog)
	{
		try
		{
			if(cachedTimeZone != null)
				return cachedTimeZone;

			List<GCEvent> gcEvents = gcLog.getGcEvents();

			// The body returns on the first pass, so only the first event is checked.
			for(GCEvent gcEvent : gcEvents)
			{
				if(gcEvent.isWhenAbsolute() && StringUtil.isValid(gcEvent.getTimeZoneStr()))
				{
					// For example, a zone string "+0530" gives "UTC+0530". The text is joined as
					// is and never parsed.
					cachedTimeZone = "UTC"+gcEvent.getTimeZoneStr();
				}
				else
				{
					cachedTimeZone = "";
				}

				return cachedTimeZone;
			}
		}
		catch(Exception e)
		{
			s_logger.error("Failed to get timeZone: "+gcLog+", because: "+ExceptionUtil.getDetails(e));
		}


		return "";
	}

	/**
	 * Chooses one byte unit for the heap charts from the end heap size of the first event whose
	 * overall size counts as valid. An empty or null log, an index lookup failure or a null size
	 * falls back to kilobytes. Both the real result and the fallback are cached.
	 */
	public BytesFormatter.Format toHeapSizeYAxisScale(GCLog gcLog)
	{
		try
		{
			if(cachedHeapSizeYAxisScale != null)
				return cachedHeapSizeYAxisScale;

			if(gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0)
			{
				cachedHeapSizeYAxisScale = BytesFormatter.Format.kb;
			}
			else
			{
				List<GCEvent> gcEvents = gcLog.getGcEvents();
				// Index comes from GCUtil. An index outside the list makes get throw, and the
				// catch leads to the kilobyte default.
				int validOverallEventSizeCounter = GCUtil.firstValidOverallHeapSizeIndex(gcLog);

				Long endHeapSize = gcEvents.get(validOverallEventSizeCounter).getOverallSize().getEndHeapSize();

				// The unit rests on this one value. Later, larger sizes on the same chart keep
				// this unit.
				cachedHeapSizeYAxisScale = BytesFormatter.preferedFormat(endHeapSize);
			}
		}
		catch(Exception e)
		{
			s_logger.error("Failed to get toHeapSizeYAxisScale: "+gcLog+", because: "+ExceptionUtil.getDetails(e));
		}

		//if hit exception default to KB
		if(cachedHeapSizeYAxisScale == null)
			cachedHeapSizeYAxisScale = BytesFormatter.Format.kb;

		return cachedHeapSizeYAxisScale;
	}

	/**
	 * Same approach as the heap scale, but it reads the perm-gen end size and caches nothing, so
	 * every call recomputes it.
	 */
	public BytesFormatter.Format toPermSizeYAxisScale(GCLog gcLog)
	{
		try
		{
			if(gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0)
				return BytesFormatter.Format.kb;

			List<GCEvent> gcEvents = gcLog.getGcEvents();
			int validOverallEventSizeCounter = GCUtil.firstValidPermSize(gcLog);

			Long endHeapSize = gcEvents.get(validOverallEventSizeCounter).getPermGenSize().getEndHeapSize();

			return BytesFormatter.preferedFormat(endHeapSize);
		}
		catch(Exception e)
		{
			s_logger.error("Failed to get toPermSizeYAxisScale: "+gcLog+", because: "+ExceptionUtil.getDetails(e));
		}

		//if hit exception default to KB
		return BytesFormatter.Format.kb;
	}

	/**
	 * Uses the committed capacity from the UCCR data when the log has it, and otherwise the
	 * metaspace end size. A null size, an empty log or any exception gives kilobytes. Nothing is
	 * cached.
	 */
	public BytesFormatter.Format toMetaspaceYAxisScale(GCLog gcLog)
	{
		try
		{
			if(gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0) {
					return BytesFormatter.Format.kb;
			}

			List<GCEvent> gcEvents = gcLog.getGcEvents();
			Long size = null;
			
			// The log-level flag picks which of the two GCUtil index helpers and which field are
			// read.
			if(gcLog.isMetaspaceUCCRPresent()) 
			{
				int validOverallEventSizeCounter = GCUtil.firstValidMetaspaceUCCR(gcLog);
				size = gcEvents.get(validOverallEventSizeCounter).getMetaSpaceUCCR().getCapacity();
			}
			else 
			{
				int validOverallEventSizeCounter = GCUtil.firstValidMetaspaceSize(gcLog);
				size = gcEvents.get(validOverallEventSizeCounter).getMetaSpaceSize().getEndHeapSize();
			}
			
			// Without this check, a null size would be passed to preferedFormat. Here it falls
			// through to kilobytes.
			if(size != null)
				return BytesFormatter.preferedFormat(size);
		}
		catch(Exception e)
		{
			s_logger.error("Failed to get toMetaspaceYAxisScale: "+ExceptionUtil.getDetails(e));
		}

		//if hit exception default to KB
		return BytesFormatter.Format.kb;
	}

	///////////////////////////////////////////////////////////////////

	public enum DataType
	{
		/**
		 * Each constant is the data-type argument of WebJSONBuilder.toGCJSON in at least one of
		 * the series methods below.
		 */
		REAL_TIME, STW_TIME, SYS_TIME, USR_TIME,

		RECLAIMED_BYTES,

		PERMGEN_ALLOCATED, PERMGEN_BEFORE_GC, PERMGEN_AFTER_GC,

		METASPACE_ALLOCATED, METASPACE_BEFORE_GC, METASPACE_AFTER_GC,

		YOUNGGEN_ALLOCATED, YOUNGGEN_BEFORE_GC, YOUNGGEN_AFTER_GC,

		OLDGEN_ALLOCATED, OLDGEN_BEFORE_GC, OLDGEN_AFTER_GC,
		
		ALLOCATION_RATE, PROMOTION_RATE
	}
	
	/**
	 * Delegates straight to WebJSONBuilder. Unlike the other series methods, it takes no heap
	 * stats and no byte format.
	 */
	public String toAllocationStallJSON(GCLog gcLog, TimeUnitType tu)
	{
		return WebJSONBuilder.toAllocationStallJSON(gcLog, tu);
	}


	/**
	 * The time-series calls use the nine-argument overload. They pass no event type, an empty
	 * extra-options string, no byte format, a fresh GraphDataFormatter, and the caller's sub type
	 * and time unit.
	 */
	public String toGCDurationJSON(GCLog gcLog, JVMHeapStats heapStats, GCEventSubType gcEventSubType, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.REAL_TIME, "", null, new GraphDataFormatter(), heapStats, gcEventSubType, tu);
	}

	/**
	 * Same call as toGCDurationJSON except for STW_TIME in place of REAL_TIME.
	 */
	public String toGCPauseDurationJSON(GCLog gcLog, JVMHeapStats heapStats, GCEventSubType gcEventSubType, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.STW_TIME, "", null, new GraphDataFormatter(), heapStats, gcEventSubType, tu);
	}
	
	public String toUsrTimeJSON(GCLog gcLog, JVMHeapStats heapStats, GCEventSubType gcEventSubType, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.USR_TIME, "", null, new GraphDataFormatter(), heapStats, gcEventSubType, tu);
	}

	public String toSysTimeJSON(GCLog gcLog, JVMHeapStats heapStats, GCEventSubType gcEventSubType, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.SYS_TIME, "", null, new GraphDataFormatter(), heapStats, gcEventSubType, tu);
	}

	//////////////Young gen ///////////////

	public String toYoungGCDurationJSON(GCLog gcLog, JVMHeapStats heapStats, TimeUnitType tu)
	{
		// Young-only series pass GCEventType.YOUNG and a null sub type.
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.YOUNG, DataType.REAL_TIME, "", null, new GraphDataFormatter(), heapStats, null, tu);
	}

	public String toYoungGCPauseDurationJSON(GCLog gcLog, JVMHeapStats heapStats, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.YOUNG, DataType.STW_TIME, "", null, new GraphDataFormatter(), heapStats, null, tu);
	}
	/////////////////////////////////

	//////////////Full gen ///////////////
	public String toFullGCDurationJSON(GCLog gcLog, JVMHeapStats heapStats, TimeUnitType tu)
	{
		// The third argument is a literal option fragment, markerSize "12". Both full-GC time
		// series and the full-GC reclaimed series pass it.
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.FULL, DataType.REAL_TIME, ", markerSize: \"12\"", null, new GraphDataFormatter(), heapStats, null, tu);
	}

	public String toFullGCPauseDurationJSON(GCLog gcLog, JVMHeapStats heapStats, TimeUnitType tu)
	{
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.FULL, DataType.STW_TIME, ", markerSize: \"12\"", null, new GraphDataFormatter(), heapStats, null, tu);
	}
	//////////////Reclaimed////////////////////////

	public String toGCReclaimedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		// Byte series use the six-argument overload with the cached heap scale. The first call
		// here therefore fixes the unit for all later heap charts.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.RECLAIMED_BYTES, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String toYoungGCReclaimedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.YOUNG, DataType.RECLAIMED_BYTES, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}


	public String toFullGCReclaimedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, GCEventType.FULL, DataType.RECLAIMED_BYTES, ", markerSize: \"12\"", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	/////////////////PermGen//////////////////////////////////

	public String permGenAllocatedJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		// Unlike the heap series, perm-gen series take their byte format from the caller. The
		// caller must compute it, for example with toPermSizeYAxisScale, because nothing here
		// does.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.PERMGEN_ALLOCATED, "", bytesFormat, heapStats);
	}

	public String permGenBeforeGCJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.PERMGEN_BEFORE_GC, "", bytesFormat, heapStats);
	}


	public String permGenAfterGCJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.PERMGEN_AFTER_GC, "", bytesFormat, heapStats);
	}

	//////////////MetaSpace//////////////////////////////////
	public String metaSpaceAllocatedJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		// Metaspace series also take the caller's byte format, which fits toMetaspaceYAxisScale
		// returning an uncached value.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.METASPACE_ALLOCATED, "", bytesFormat, heapStats);
	}

	public String metaSpaceBeforeGCJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.METASPACE_BEFORE_GC, "", bytesFormat, heapStats);
	}


	public String metaSpaceAfterGCJSON(GCLog gcLog, BytesFormatter.Format bytesFormat, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.METASPACE_AFTER_GC, "", bytesFormat, heapStats);
	}
	//////////////YoungGen//////////////////////////////////

	public String youngGenAllocatedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		// Young and old generation series all use toHeapSizeYAxisScale, so they share one unit
		// with the reclaimed series.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.YOUNGGEN_ALLOCATED, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String youngGenBeforeGCJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.YOUNGGEN_BEFORE_GC, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String youngGenAfterGCJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.YOUNGGEN_AFTER_GC, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	//////////////OldGen//////////////////////////////////

	public String oldGenAllocatedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.OLDGEN_ALLOCATED, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String oldGenBeforeGCJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.OLDGEN_BEFORE_GC, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String oldGenAfterGCJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.OLDGEN_AFTER_GC, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	//////////////////////////////////////////////
	public String allocationRateJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		// Rate series are scaled with the heap unit too.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.ALLOCATION_RATE, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	public String promotionRateJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.PROMOTION_RATE, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	/////////////////////////////////////////////

	public String overallReclaimedJSON(GCLog gcLog, JVMHeapStats heapStats)
	{
		// Passes exactly the same arguments as toGCReclaimedJSON.
		return WebJSONBuilder.toGCJSON(gcLog, null, DataType.RECLAIMED_BYTES, "", toHeapSizeYAxisScale(gcLog), heapStats);
	}

	/////////////////////////////////////////////

	public boolean isHeapAllocationGraph(JVMHeapStats heapStats)
	{
		// False only when the young size, the peak young size, the old size and the peak old size
		// are all zero. One non-zero value is enough to show the chart.
		if(heapStats.getYoungGenSize() == 0 && heapStats.getPeakYoungGenSize() == 0 && heapStats.getOldGenSize() == 0 && heapStats.getPeakOldGenSize() == 0 && heapStats.getOldGenSize() == 0 && heapStats.getPeakOldGenSize() == 0)
			return Boolean.FALSE;

		return Boolean.TRUE;
	}

	////////////////Heap///////////////////////////

	public String toSingleGenJVMHeapStats(JVMHeapStats heapStats)
	{
		try
		{
			// Builds three-cell rows of label, allocated size and peak size. Any exception, such
			// as a null stats object, returns "".
			StringBuilder builder = new StringBuilder();

			// Metaspace rows and the combined total row appear only for a positive metaspace size.
			// Otherwise there is just the heap row.
			if((heapStats.getMetaSpaceSize() != null) && (heapStats.getMetaSpaceSize() > 0))
			{
				builder.append("<tr><td>").append("Heap ").append("</td><td>").append(BytesFormatter.toString(heapStats.getOverallSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOverallSize())).append("</td></tr>");
				builder.append("<tr><td>").append("Metaspace ").append("</td><td>").append(BytesFormatter.toString(heapStats.getMetaSpaceSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakMetaSpaceSize())).append("</td></tr>");
				// The total row adds heap and metaspace for both columns. For example, 512 MB of
				// heap and 64 MB of metaspace give 576 MB, formatted by BytesFormatter.
				builder.append("<tr><td>").append("Total ").append("</td><td>").append(BytesFormatter.toString(heapStats.getOverallSize() + heapStats.getMetaSpaceSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOverallSize() + heapStats.getPeakMetaSpaceSize())).append("</td></tr>");
			}
			else
			{
				builder.append("<tr><td>").append("Heap ").append("</td><td>").append(BytesFormatter.toString(heapStats.getOverallSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOverallSize())).append("</td></tr>");
			}

			return builder.toString();
		}
		catch(Exception e)
		{
			s_logger.error("Failed to build JVM Heap Size HTML" + ExceptionUtil.getDetails(e));
		}

		return "";
	}



	public String toJVMHeapStats(JVMHeapStats heapStats, HttpServletRequest request, ContentProvider cp)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			// heap space...
			if(heapStats != null)
			{
				// Young and old rows are always written, and labels come from the ContentProvider.
				// The trailing "</tr><tr><td>" leaves a cell open for whichever row comes next.
				builder.append("<tr><td>").append(cp.getContent("Young Generation")).append("</td><td>").append(BytesFormatter.toString(heapStats.getYoungGenSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakYoungGenSize())).append("</td>").append("</tr><tr><td>").append(cp.getContent("Old Generation")).append("</td><td>").append(BytesFormatter.toString(heapStats.getOldGenSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOldGenSize())).append("</td>").append("</tr><tr><td>");

				// A peak above the allocated size is only logged. The figures are still written
				// unchanged.
				if(heapStats.getYoungGenSize() < heapStats.getPeakYoungGenSize())
					s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - Young");
				
				if(heapStats.getOldGenSize() < heapStats.getPeakOldGenSize())
					s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - old");

				//humongous
				if(heapStats.getHumongousGenSize() > 0 || heapStats.getPeakHumongousGenSize() > 0)
				{
					// The humongous row appears when either its current or its peak size is
					// positive.
					builder.append(cp.getContent("Humongous")).append("</td><td>").append(BytesFormatter.toString(heapStats.getHumongousGenSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakHumongousGenSize())).append("</td>").append("</tr><tr><td>");
				}

				// The perm row depends only on the allocated perm size, not on its peak.
				if(heapStats.getPermGenSize() > 0)
				{
					builder.append(cp.getContent("Perm Generation")).append("</td><td>").append(BytesFormatter.toString(heapStats.getPermGenSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakPermGenSize())).append("</td>").append("</tr><tr><td>");

					if(heapStats.getPermGenSize() < heapStats.getPeakPermGenSize()) 
						s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - perm");
				}

				// The metaspace row needs a non-null, positive size, because the size is a boxed
				// value that may be null.
				if((heapStats.getMetaSpaceSize() != null) && (heapStats.getMetaSpaceSize() > 0))
				{
					builder.append(cp.getContent("Meta Space")).append("</td><td>").append(BytesFormatter.toString(heapStats.getMetaSpaceSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakMetaSpaceSize())).append("</td>").append("</tr><tr><td>");
				
					if(heapStats.getMetaSpaceSize() < heapStats.getPeakMetaSpaceSize())
						s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - meta");
				}

				// The total row has two forms. With metaspace it adds heap and metaspace, and any
				// perm size is left out. Without metaspace it adds heap and perm.
				if((heapStats.getMetaSpaceSize() != null) && (heapStats.getMetaSpaceSize() > 0))
				{
					builder.append(cp.getContent("Young + Old + Meta space")).append("</td><td>").append(BytesFormatter.toString(heapStats.getOverallSize() + heapStats.getMetaSpaceSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOverallSize() + heapStats.getPeakMetaSpaceSize()));

					if(heapStats.getOverallSize() + heapStats.getMetaSpaceSize() < heapStats.getPeakOverallSize() + heapStats.getPeakMetaSpaceSize())
						s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - total (meta)");
				}
				else
				{
					// The label shows whether perm is part of the total. With zero perm the row is
					// labelled "Total" and adds zero.
					if(heapStats.getPermGenSize() > 0)
					{
						builder.append(cp.getContent("Young + Old + Perm")).append("</td><td>");
					}
					else
					{
						builder.append("Total ").append("</td><td>");
					}

					// For example, 500 MB overall and 64 MB perm give 564 MB. The peak column adds
					// the two peak sizes the same way.
					builder.append(BytesFormatter.toString(heapStats.getOverallSize() + heapStats.getPermGenSize())).append("</td><td>").append(BytesFormatter.toString(heapStats.getPeakOverallSize() + heapStats.getPeakPermGenSize()));

					if(heapStats.getOverallSize() + heapStats.getPermGenSize() < heapStats.getPeakOverallSize() + heapStats.getPeakPermGenSize())
						s_logger.error(TechnicalOppurtunity.PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE.logMessage()+" - total (perm)");
				}

				// Closes the total row's last cell and the row itself. This keeps the rows opened
				// above balanced.
				builder.append("</td>").append("</tr>");
			}

			return builder.toString();
		}
		catch(Exception e)
		{
			s_logger.error("Failed to build JVM Heap Size HTML" + ExceptionUtil.getDetails(e));
		}

		return "";
	}

	/**
	 * The icon depends only on the memory-leak flag. Without a leak the result is "".
	 */
	public static String toMemoryLeakIcon(GCAnalysisResult result)
	{
		StringBuilder builder = new StringBuilder();

		if(result.isMemoryLeak())
		{
			builder.append(HTMLGCReporter.danger());
		}

		return builder.toString();
	}


	///////////////Memory leak////////////////////////

	public String toMemoryLeakContent(GCAnalysisResult result, HttpServletRequest request)
	{
		// A leak produces an info log, an HTML block with the fatal icon, the OOM text and a
		// widget built from the request. Otherwise it produces a fixed explanatory note.
		StringBuilder builder = new StringBuilder();

		if(result.isMemoryLeak())
		{
			// The business-opportunity log entry is written every time leak content is produced.
			s_logger.info(BusinessOppurtunity.MEMORY_LEAK.logMessage());
			builder.append("<div id=\"memory-leak-gc\">")
			.append("<span class='iconImage'>").append(FATAL_ICON).append("</span>")
			.append("<span class='iconText'>").append(OOM + BusinessOppurtunity.MEMORY_LEAK.widget(request)).append("</span>")
			.append("</div>");
		}
		else
		{
			// The note is the same static HTML whatever the result contains apart from the leak
			// flag.
			builder.append("No major memory leaks.")
			.append(HTMLGCReporter.newLine())
			.append("(<b>Note:</b> there are <a target=\"_blank\" href=\"https://files.example/2014/12/outofmemoryerror2.pdf\"><u>8 flavours of OutOfMemoryErrors</u></a>. "+
					"With GC Logs you can diagnose only 5 flavours of them(Java heap space, GC overhead limit exceeded, " +
					"Requested array size exceeds VM limit, Permgen space, Metaspace). So in other words, your application could be still " +
					"suffering from memory leaks, but need other tools to diagnose them, not just GC Logs.)");
		}

		return builder.toString();
	}

	///////////////Metaspace////////////////////////

	public String toMetaSpaceMemoryLeakContent(GCAnalysisResult result, HttpServletRequest request)
	{
		// Same layout as toMemoryLeakContent, but driven by the metaspace leak flag and using
		// OOM_METASPACE. The fallback is one plain sentence.
		StringBuilder builder = new StringBuilder();

		if(result.isMetaSpaceMemoryLeak())
		{
			s_logger.info(BusinessOppurtunity.MEMORY_LEAK_METASPACE.logMessage());
			builder.append("<div id=\"memory-leak-gc\">")
			.append("<span class='iconImage'>").append(FATAL_ICON).append("</span>")
			.append("<span class='iconText'>").append(OOM_METASPACE + BusinessOppurtunity.MEMORY_LEAK_METASPACE.widget(request)).append("</span>")
			.append("</div>");

		}
		else
		{
			builder.append("No Memory leak in MetaSpace region.");
		}

		return builder.toString();
	}

	/////////////////////Frequent GC/////////////

	public String toFrequentGCContent(Boolean isFrequentFullGC)
	{
		StringBuilder builder = new StringBuilder();

		// Null counts as not frequent.
		if(isFrequentFullGC != null && isFrequentFullGC == true)
		{
			builder.append("Full GCs are happening quite frequently in the application!!" +
					" It will affect application's performance.")
					.append(smallWarning())
					.append(HTMLGCReporter.newLine());
		}
		else
		{
			builder.append("Full GCs are not happening frequently");
		}

		return builder.toString();
	}

	public String toFrequentGCSolutionContent(List<DiamondSolutionProvider.Solution> solutions)
	{
		// Writes one recommendation line per listed solution, in list order, each followed by the
		// recommendation image and a break. A repeated solution writes its line again. Null or
		// empty input gives "".
		StringBuilder builder = new StringBuilder();

		if(solutions == null || solutions.size() == 0)
			return builder.toString();

		for(DiamondSolutionProvider.Solution solution: solutions)
		{
			switch(solution)
			{
			case INC_OLD_GEN:
				builder.append("Consider increasing your Old Generation Size").append(smallRecommendation()).append(HTMLGCReporter.newLine());
				break;
			case INC_PERM_GEN:
				builder.append("Consider increasing your Perm Generation Size").append(smallRecommendation()).append(HTMLGCReporter.newLine());
				break;
			case HEAP_DUMP_ANALYSIS:
				builder.append("Do heap dump analysis. If you need assistance in doing heap analysis, reach to us. We can solve can memory problems").append(smallRecommendation()).append(HTMLGCReporter.newLine());
				break;
			// Solutions with no text here add nothing to the output.
			default:
				break;
			}
		}

		return builder.toString();
	}



	//////////////////////Other////////////////////

	public static String getCommandLineString(GCLog gcLog)
	{
		// Feeds each raw command-line string into one shared builder. If a later step throws, the
		// spans already appended are still returned.
		StringBuilder builder = new StringBuilder();

		try
		{
			List<String> rawStrings = gcLog.getCommandLineFlags().getRawStrings();

			if(rawStrings == null || rawStrings.size() == 0)
				return builder.toString();

			// Spans from all raw strings are placed next to each other with no separator.
			for(String rawString: rawStrings)
				HTMLGCReporter.getCommandLineTags(rawString, builder); 
		}
		catch(Exception e)
		{
			s_logger.error("Failed to get the command line arguments "+ExceptionUtil.getDetails(e));
		}

		return builder.toString();
	}

	public static void getCommandLineTags(String string, StringBuilder builder)
	{
		if(!StringUtil.isValid(string)) return;

		// For example, "java -Xmx2g -XX:+UseG1GC" splits into "java", "Xmx2g" and "XX:+UseG1GC".
		// These become spans "java", "-Xmx2g" and "-XX:+UseG1GC". The separator has no regex
		// metacharacters, so it matches literally.
		String[] parts = string.split(SPACE_DASH);

		for(int i=0; i<parts.length; i++)
		{   
			//If string starts with '-', then the split would give empty string as first entry
			if(parts[i].length() == 0) continue;

			// The first token keeps its text unchanged. "-Xmx2g -Xms1g" gives "-Xmx2g" first, with
			// its own dash, and then "-Xms1g" with the dash added back.
			if(i == 0) // first string would always be without '-'
			{
				builder.append("<span class = \"lables-string\">").append(escapeHtml(parts[i])).append("</span>");
			}
			else // all other strings need a '-'
			{
				builder.append("<span class = \"lables-string\">").append("-").append(escapeHtml(parts[i])).append("</span>");
			}
		}
	}

	private static String escapeHtml(String text)
	{
		// Replaces the five HTML-special characters with entities, so flag text cannot open tags
		// or break attribute quotes. For example, "a<b" becomes "a&lt;b". Through String.valueOf,
		// a null value becomes the text "null".
		String value = String.valueOf(text);
		StringBuilder out = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}

	public static String getCommandLineOthers(GCLog gcLog)
	{
		// Returns null, not "", when there are no properties or when anything throws, so callers
		// must check for null. Each entry becomes an escaped key=value line followed by a break,
		// in the map's key iteration order.
		try
		{
			Map<String, String> otherProperties = gcLog.getCommandLineFlags().getMiscProperties();

			// Both a null map and an empty map return null.
			if(otherProperties == null || otherProperties.size() == 0)
				return null;

			StringBuilder builder = new StringBuilder();

			for(String key: otherProperties.keySet())
			{
				// Keys and values are escaped separately, so an '=' inside a value stays as it is.
				builder.append(escapeHtml(key)).append("=").append(escapeHtml(otherProperties.get(key))).append(HTMLGCReporter.newLine());
			}

			return builder.toString();
		}
		catch(Exception e)
		{
		}

		return null;
	}

	public static String youngGCAvgTime(GCAnalysisResult result, TimeUnitType tu)
	{
		try
		{
			//avg young gc time in sec
			float youngGCAvgTimeInSeconds = result.getJVMHeapStats().getGCStats().getYoungGCAvgTime();

			// The value in seconds is converted to the requested unit, then formatted for graphs.
			// Any exception along the chain gives "". The other three time methods below follow
			// the same steps.
			return DataFormatter.decimalFormatForGraph(TimeUnitType.normalize(youngGCAvgTimeInSeconds, tu));
		}
		catch(Exception e)
		{
		}

		return "";
	}

	public static String fullGCAvgTime(GCAnalysisResult result, TimeUnitType tu)
	{
		try
		{
			//avg full gc time in sec
			float fullGCAvgTimeInSeconds = result.getJVMHeapStats().getGCStats().getFullGCAvgTime();

			return DataFormatter.decimalFormatForGraph(TimeUnitType.normalize(fullGCAvgTimeInSeconds, tu));
		}
		catch(Exception e)
		{
		}

		return "";
	}

	public static String youngGCCumulativeTime(GCAnalysisResult result, TimeUnitType tu)
	{
		try
		{
			//youngGC cumulative time in sec
			float youngGCCumTimeInSeconds = result.getJVMHeapStats().getGCStats().getYoungGCCumulativeTime();
			return DataFormatter.decimalFormatForGraph(TimeUnitType.normalize(youngGCCumTimeInSeconds, tu));
		}
		catch(Exception e)
		{
		}

		return "";
	}

	public static String fullGCCumulativeTime(GCAnalysisResult result, TimeUnitType tu)
	{
		try
		{
			//fullGC cumulative time in sec
			float fullGCCumTimeInSeconds = result.getJVMHeapStats().getGCStats().getFullGCCumulativeTime();

			return DataFormatter.decimalFormatForGraph(TimeUnitType.normalize(fullGCCumTimeInSeconds, tu));
		}
		catch(Exception e)
		{
		}

		return "";
	}

	////////////////////////////////////////////
	public static String newLine()
	{
		// The break tag used between lines in every text block built here.
		return "<br/>";
	}
	protected String endStrong()
	{
		// endStrong and startStrong close and open a pre block. endEmphasis and startEmphasis use
		// b tags.
		return "</pre>";
	}
	protected String startStrong()
	{
		return "<pre>";
	}

	protected String endEmphasis()
	{
		return "</b>";
	}

	protected String startEmphasis()
	{
		return "<b>";
	}

	protected String smallRecommendation() {
		// Each image helper returns a fixed 32-pixel inline image tag with a tooltip. The image
		// paths are relative to the page.
		return "<img src=\"assets/images/recommendation.jpg\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Recommendation\" alt=\"warning\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}

	protected String recommendation() {
		return "<img src=\"assets/images/recommendation.jpg\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Recommendation\" alt=\"warning\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}

	public static String warning() {
		return "<img src=\"assets/images/warning.png\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Warning\" alt=\"warning\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}

	
	public static String danger() {
		return "<img src=\"assets/images/fire-anim.gif\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Serious problem discovered\" alt=\"danger\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}
	protected String smallWarning() {
		return "<img src=\"assets/images/warning.png\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Warning\" alt=\"warning\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}
	
	public static String smallDanger() {
		return "<img src=\"assets/images/fire-anim.gif\" data-toggle=\"tooltip\" data-placement=\"top\" title=\"Serious problem discovered\" alt=\"danger\" width=\"32\" height=\"32\" style=\"display:inline;\">";
	}


	/**
	 * Type names accepted by getFormattedDate, compared ignoring case.
	 */
	public static final String TYPE_START = "start";
	public static final String TYPE_END = "end";
	public static final String ALERT_TAG = "" ;
	public static final String ALERT_TAG_END = "" ;

	/**
	 * Lead text for the heap leak block in toMemoryLeakContent. OOM_METASPACE plays the same role
	 * for the metaspace block.
	 */
	public static final String OOM = "Our analysis tells that your application is suffering from memory leak. It can cause OutOfMemoryError, JVM to freeze, poor response time and high CPU consumption." ;
	public static final String OOM_METASPACE = "Our analysis tells that your application is suffering from memory leak in metaspace region. It can cause OutOfMemoryError, JVM to freeze, poor response time and high CPU consumption." ;
	public static final String OOM_HTML = "Our analysis tells that your application is suffering from memory leak. It can cause OutOfMemoryError, JVM to freeze, poor response time and high CPU consumption." ;

	public static final String ERROR_ICON = "<img src=\"assets/globally-shared/images/icon-error.svg\" title=\"Serious problem discovered\" alt=\"danger\"  style=\"height:40px; display:inline;\">";
	public static final String WARNING_ICON = "<img src=\"assets/globally-shared/images/icon-warning.svg\" title=\"Serious problem discovered\"  style=\"height:40px; display:inline;\">";
	/**
	 * The icon placed in both memory-leak blocks.
	 */
	public static final String FATAL_ICON = "<img src=\"assets/globally-shared/images/fatal-bomb.svg\" title=\"Serious problem discovered\"  style=\"height:40px; display:inline;\">";


	////GETTING REPORT DATA

	public GCReport getReportData(HttpServletRequest request, String filePath)
	{
		// The lookup key is the given path with every "shared" replaced by "archived". For
		// example, "/data/shared/a.log" becomes "/data/archived/a.log". A missing report gives a
		// new empty GCReport.
		GCReport gcReportDatas = null;
		GCReport gcReport = new GCReport();
		try
		{
			//reports are looked up by their archived path
			filePath = filePath.replace("shared", "archived");

			// The DAO receives the rewritten path, not the one passed in.
			gcReportDatas = new GCReportDAO().selectReportById(filePath);

			if(gcReportDatas != null)
				return gcReportDatas;

			// This empty GCReport is returned only when the lookup finds nothing.
			return gcReport;
		}
		catch (Exception e)
		{
			// An exception before the DAO returns leaves gcReportDatas null. The log then shows -1
			// and the method returns null, not the empty report.
			int id = gcReportDatas != null ? gcReportDatas.getId() : -1; 
			s_logger.error("Failed to get the report data - " + id + ", due to " + ExceptionUtil.getDetails(e));
		}
		return gcReportDatas;
	}



	//GC start and end TimeStamp
	public String getFormattedDate(GCAnalysisResult result, String type)
	{
		// Formats the log's start or end timestamp as year-month-day. An unknown type, a missing
		// log or timestamp, or any exception gives "".
		try
		{
			if(result.getGcLog() == null)
				return "";

			//Date formatter
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			// Any type other than "start" or "end", in any case, falls through to "".
			if(HTMLGCReporter.TYPE_START.equalsIgnoreCase(type))
			{
				if(result.getGcLog().getStartTimeStamp() == null)
					return "";

				// The Calendar's instant is formatted in the formatter's default time zone. A
				// SimpleDateFormat holds mutable state, so a new one is created for every call.
				Calendar calStartTimeStamp = result.getGcLog().getStartTimeStamp().getWhen();
				Date startDateTimeStamp = calStartTimeStamp.getTime();

				return formatter.format(startDateTimeStamp);
			}
			else if(HTMLGCReporter.TYPE_END.equalsIgnoreCase(type))
			{
				if(result.getGcLog().getEndTimeStamp() == null)
					return "";

				Calendar calEndTimeStamp = result.getGcLog().getEndTimeStamp().getWhen();
				Date endDateTimeStamp = calEndTimeStamp.getTime();

				return formatter.format(endDateTimeStamp);
			}
		}
		catch (Exception e)
		{
			s_logger.error("Failed to get the formatted date for - " + type + " datetime, due to " + ExceptionUtil.getDetails(e));
		}

		return "";
	}

}

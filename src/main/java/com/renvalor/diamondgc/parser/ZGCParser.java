/*
 * Parses ZGC unified log lines into a GCLog. parse reads the lines once and classifies each one by
 * the first ZPhase whose match text it contains. Allocation stalls go straight onto the log, and
 * an out-of-memory line stops the scan. Other lines are keyed by their GC(n) counter and merged
 * into one GCEvent, obtained through Java9MultiLineGCParser.getGCEvent from a recent-events map
 * plus a full list. A Capacity value is held in a local until a memory-usage line consumes and
 * resets it, so it must appear before that line. After the scan, events are moved into the log and
 * consolidatePhases derives each event's duration and start time from its ZDetail phases.
 */
package com.renvalor.diamondgc.parser;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCPhaseDetail;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.diamondgc.entity.OtherParameters;
import com.renvalor.diamondgc.entity.SimpleEvent;
import com.renvalor.diamondgc.entity.TimestampType;
import com.renvalor.diamondgc.entity.UCCR;
import com.renvalor.diamondgc.entity.z.ZDetail;
import com.renvalor.diamondgc.entity.z.ZPhase;
import com.renvalor.fastthread.parser.ParserUtil;
import com.renvalor.framework.table.MaxSizeHashMap;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZGCParser extends Java9GCParser {
	
	private static final Logger s_logger = LogManager.getLogger(ZGCParser.class);
	
	public static final String	USING_ZGCParser	= "Using ZGCParser";
	
	@Override
	public GCLog parse(List<String> lines, OtherParameters oParams) {
		// Null or empty input yields null, not an empty GCLog.
		if((lines == null) || (lines.size() == 0)) {
			return null;
		}
		
		GCLog gcLog = new GCLog();
		{
			gcLog.setZGCLog(Boolean.TRUE);
			gcLog.setOParams(oParams);
			gcLog.setParserType(GCParserType.ZGCParser);
			
			// Set up front whether or not any Metaspace line is later found.
			gcLog.setMetaspaceUCCRPresent(Boolean.TRUE);
		}
		
		PeekingIterator<String> iterator = Iterators.peekingIterator(lines.iterator());
		String currentLine = null;
		
		// Every per-event line passes both the map and the list to getGCEvent, so the map, sized
		// with 100, and the list must stay paired for the whole scan.
		Map<Integer, GCEvent> recentEventsMap = new MaxSizeHashMap<Integer, GCEvent>(100);
		List<GCEvent> allEvents = new ArrayList<GCEvent>();
		
		// Carries the largest size from the most recent Capacity line over to the following
		// summary line; 0 means none is pending.
		long capacity = 0L;
		
		while (iterator.hasNext()) {
			try {
				currentLine = iterator.next();
				// Lines matching no ZPhase, including blank ones, are skipped.
				ZPhase zPhase = whatTypeOfLogLine(currentLine);
				
				if(zPhase == null) {
					continue;
				}
				
				// Handled before parseEventCount, so a stall line needs no GC(n) counter.
				if(zPhase == ZPhase.ALLOCATION_STALL) {
					GCEventCalendar timestamp = UniversalTimestampParser.parse(TimestampType.UNIFIED, currentLine, gcLog);
					parseAllocationStall(gcLog, currentLine, timestamp);
					continue;
				}
				
				// Ends the scan, but the events gathered so far are still transformed and
				// consolidated below.
				if(zPhase == ZPhase.OOMERROR_IN_THREAD) {
					gcLog.setOOMError(Boolean.TRUE);
					break;
				}
				
				// parseEventCount returns null when there is no counter; unboxing that into int
				// throws, and the catch below logs the line and skips it.
				int eventCount = parseEventCount(currentLine);
				GCEventCalendar timestamp = UniversalTimestampParser.parse(TimestampType.UNIFIED, currentLine, gcLog);
				
				if(zPhase == ZPhase.CAPACITY) {
					capacity = parseCapacity(currentLine);
				} else if(zPhase == ZPhase.MEMORY_USAGE) {
					GCCauseType gcCauseType = GCCauseType.findWithInLine(currentLine);
					addGCCauseType(recentEventsMap, allEvents, eventCount, gcCauseType);
					
					// A positive pending capacity replaces the allocated size parsed from the
					// line.
					EventHeapSize overallSize = parseOverallSize(currentLine, capacity);
					addOverallSize(recentEventsMap, allEvents, eventCount, timestamp, overallSize);
					// Reset so that one Capacity line feeds only one memory-usage line.
					capacity = 0L;
				} else if(zPhase == ZPhase.USED) {
					// Unlike the branch above, capacity is not reset here, and it is stored even
					// when it is 0.
					EventHeapSize overallSize = parseUsedOverallSize(currentLine, capacity);
					addOverallSize(recentEventsMap, allEvents, eventCount, timestamp, overallSize);
				} else if(zPhase == ZPhase.METASPACE) {
					UCCR metaspaceUCCR = parseMetaspaceUCCR(currentLine);
					addMetaspaceSize(recentEventsMap, allEvents, eventCount, metaspaceUCCR);
				} else {
					// Every remaining phase is a timed step recorded into the event's ZDetail.
					GCTime gcTime = ShenandoahParser.parseGCTime(currentLine);
					addPhase(recentEventsMap, allEvents, eventCount, zPhase, timestamp, gcTime);
				}
			} catch(Exception e) {
				// Errors are per line, so one malformed line never aborts the rest of the log.
				s_logger.error("Failed to parse the log line: " + currentLine + ", because of: " + ExceptionUtil.getBriefDetails(e));
			}
		}
		
		Java9MultiLineGCParser.transformGCEventsToGCLog(allEvents, gcLog);
		// Reads its events back from gcLog, so it must run after transformGCEventsToGCLog has
		// filled the log.
		consolidatePhases(gcLog);
		gcLog.setUnifiedGCLog(Boolean.TRUE);
		
		return gcLog;
	}
	
	public static final String	METASPACE_SPACE	= "Metaspace ";
	
	/**
	 * Picks among three layouts. A "Metaspace: " line that mentions " capacity" gives four sizes,
	 * one without it gives three with no capacity, and otherwise the text after "Metaspace " is
	 * parsed. Any failure returns null, which addMetaspaceSize stores as is.
	 */
	public static UCCR parseMetaspaceUCCR(String currentLine) {
		try {
			String content = ParserUtil.plough(currentLine, METASPACE_COLON_SPACE, METASPACE_COLON_SPACE_LEN);
			
			if(content != null) {
				return currentLine.contains(LOWER_CASE_CAPACITY) ? parseMetaspaceUCCRFormat1(content): parseMetaspaceUCCRFormat3(content);
			}
			return parseMetaspaceUCCRFormat2(currentLine);
		} catch(Exception e) {
			s_logger.error("Failed to parse UCCR: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}
	
	public static final String	METASPACE_COLON_SPACE		= "Metaspace: ";
	public static final int		METASPACE_COLON_SPACE_LEN	= METASPACE_COLON_SPACE.length();
	public static final String	LOWER_CASE_CAPACITY			= " capacity";
	public static final String	SPACE						= " ";
	public static final int		SPACE_LEN					= SPACE.length();
	
	private static UCCR parseMetaspaceUCCRFormat1(String content) {
		// Expects at least four comma-separated parts, in order used, capacity, committed and
		// reserved; fewer throws and surfaces as null from the caller.
		String[] tokens = content.split(", ");
		
		String usedString = ParserUtil.ploughBeforeLastIndex(tokens[0], SPACE, SPACE_LEN);
		long used = G1GCParser.getProcessedSizeInKB(usedString);
		String capacityString = ParserUtil.ploughBeforeLastIndex(tokens[1], SPACE, SPACE_LEN);
		long capacity = G1GCParser.getProcessedSizeInKB(capacityString);
		String committedString = ParserUtil.ploughBeforeLastIndex(tokens[2], SPACE, SPACE_LEN);
		long committed = G1GCParser.getProcessedSizeInKB(committedString);
		String reservedString = ParserUtil.ploughBeforeLastIndex(tokens[3], SPACE, SPACE_LEN);
		long reserved = G1GCParser.getProcessedSizeInKB(reservedString);
		
		return new UCCR(used, capacity, committed, reserved);
	}
	
	private static UCCR parseMetaspaceUCCRFormat2(String currentLine) {
		String content = ParserUtil.plough(currentLine, METASPACE_SPACE, METASPACE_SPACE_LEN);
		String[] tokens = content.split(", ");
		
		// Same four-value order as format 1, but each size is taken with ploughFromLast, matching
		// this layout's token shape.
		String usedString = ParserUtil.ploughFromLast(tokens[0], SPACE, SPACE_LEN);
		long used = G1GCParser.getProcessedSizeInKB(usedString);
		String capacityString = ParserUtil.ploughFromLast(tokens[1], SPACE, SPACE_LEN);
		long capacity = G1GCParser.getProcessedSizeInKB(capacityString);
		String committedString = ParserUtil.ploughFromLast(tokens[2], SPACE, SPACE_LEN);
		long committed = G1GCParser.getProcessedSizeInKB(committedString);
		String reservedString = ParserUtil.ploughFromLast(tokens[3], SPACE, SPACE_LEN);
		long reserved = G1GCParser.getProcessedSizeInKB(reservedString);
		
		return new UCCR(used, capacity, committed, reserved);
	}
	
	public static final int METASPACE_SPACE_LEN = METASPACE_SPACE.length();
	
	/**
	 * The capacity slot is filled with -1 to mark that this layout carries no capacity value.
	 */
	private static UCCR parseMetaspaceUCCRFormat3(String currentLine) {
		String[] tokens = currentLine.split(", ");
		
		String usedString = ParserUtil.ploughBeforeLastIndex(tokens[0], SPACE, SPACE_LEN);
		long used = G1GCParser.getProcessedSizeInKB(usedString);
		String committedString = ParserUtil.ploughBeforeLastIndex(tokens[1], SPACE, SPACE_LEN);
		long committed = G1GCParser.getProcessedSizeInKB(committedString);
		String reservedString = ParserUtil.ploughBeforeLastIndex(tokens[2], SPACE, SPACE_LEN);
		long reserved = G1GCParser.getProcessedSizeInKB(reservedString);
		
		return new UCCR(used, -1L, committed, reserved);
	}
	
	public static void parseAllocationStall(GCLog gcLog, String currentLine, GCEventCalendar timestamp) {
		try {
			// A stall line that yields no time is dropped without being recorded.
			GCTime gcTime = ShenandoahParser.parseGCTime(currentLine);
			if(gcTime == null) {
				return;
			}
			
			gcLog.addAllocationStall(new SimpleEvent(timestamp, gcTime));
		} catch(Exception e) {
			s_logger.error("Failed to do addAllocationStall: " + ExceptionUtil.getDetails(e));
		}
	}
	
	public static long parseCapacity(String currentLine) {
		try {
			// Keeps only the non-empty tokens without a percent sign and returns the largest size
			// in KB. In the example below, the text after the colon splits into "" and "8192M", so
			// the result is 8192M converted to KB.
			String textAfterCapacity = ParserUtil.plough(currentLine, CAPACITY, CAPACITY_LEN);
			// [0.500s][info][gc,heap   ] GC(11) Soft Max Capacity: 8192M
			String[] tokens = textAfterCapacity.split(" ");
			
			List<String> validTokens = new ArrayList<String>();
			for(String token: tokens) {
				if(StringUtil.isValid(token) && !token.contains("%")) {
					validTokens.add(token);
				}
			}
			
			long max = 0L;
			for(String capacityToken: validTokens) {
				long currentSize = G1GCParser.getProcessedSizeInKB(capacityToken);
				if(currentSize > max) {
					max = currentSize;
				}
			}
			
			return max;
		} catch(Exception e) {
			s_logger.error("Failed to parseCapacity: " + ExceptionUtil.getDetails(e));
			// Returning 0 on failure leaves the allocated size of the next summary line untouched,
			// because of the capacity > 0 check.
			return 0;
		}
	}
	
	public static final String	CAPACITY	= "Capacity:";
	public static final int		CAPACITY_LEN	= CAPACITY.length();
	public static final String	USED		= "Used: ";
	public static final int		USED_LEN	= USED.length();
	/**
	 * The leading space and the ") " end marker bound the counter, so " GC(11) " yields "11".
	 */
	public static final String	GC_START	= " GC(";
	public static final int		GC_START_LEN	= GC_START.length();
	public static final String		GC_END		= ") ";
	
	public static void consolidatePhases(GCLog gcLog) {
		try {
			List<GCEvent> events = gcLog.getGcEvents();
			if(events == null || events.size() == 0) {
				return;
			}
			
			for(GCEvent gcEvent: events) {
				// Each event is wrapped separately, so an event without a ZDetail only logs an
				// error and keeps the timestamp set by addOverallSize.
				try {
					ZDetail zDetail = gcEvent.getZDetail();
					gcEvent.setGcTime(zDetail.computeGCTime());
					// Overwrites the timestamp taken from the summary line with the start computed
					// from the recorded phases.
					gcEvent.setWhen(zDetail.computeStartTimeStamp());
				} catch(Exception e) {
					s_logger.error("Failed to analyze particular ZPhaseDetail: " + ExceptionUtil.getDetails(e));
				}
			}
		} catch(Exception e) {
			s_logger.error("Failed to analyze particular consolidatePhases: " + ExceptionUtil.getDetails(e));
		}
	}

	public static EventHeapSize parseOverallSize(String line, long capacity) {
		try {
			// Lines without a before->after transition carry no heap change and return null, which
			// addOverallSize still stores on the event.
			if(!line.contains("->")) {
				return null;
			}
			String heapSizeString = ShenandoahParser.ploughHeapSizeString(line);
			EventHeapSize overallSize = G1GCParser.parseGenSizeString(heapSizeString);
			if(capacity > 0) {
				overallSize.setAllocatedSize(capacity);
			}
			return overallSize;
		} catch (Exception e) {
			s_logger.error("Failed to compute parseEventHeapSize: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}
	
	public static EventHeapSize parseUsedOverallSize(String line, long capacity) {
		try {
			String content = ParserUtil.plough(line, USED, USED_LEN);
			if(content == null) {
				return null;
			}
			
			// Splitting on single spaces leaves empty strings from repeated blanks, so they are
			// filtered before the fixed positions are used.
			String[] tokens = content.split(" ");
			
			List<String> validTokens = new ArrayList<String>();
			for(String aToken : tokens) {
				if(StringUtil.isValid(aToken)) {
					validTokens.add(aToken);
				}
			}
			
			long intialSize = G1GCParser.getProcessedSizeInKB(validTokens.get(0));
			// The final size is read at filtered index 6; a line with fewer than seven tokens
			// throws, and the method returns null.
			long finalSize = G1GCParser.getProcessedSizeInKB(validTokens.get(6));
			return new EventHeapSize(Long.valueOf(intialSize), Long.valueOf(finalSize), Long.valueOf(capacity));
		} catch (Exception e) {
			s_logger.error("Failed to compute parseEventHeapSize: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}
	
	public static Integer parseEventCount(String currentLine) {
		try {
			String counter = ParserUtil.plough(currentLine, GC_START, GC_START_LEN, GC_END);
			if(!StringUtil.isValid(counter)) {
				return null;
			}
			// A non-numeric counter throws NumberFormatException, which is caught, so the result
			// is null.
			return Integer.valueOf(counter);
		} catch(Exception e) {
			s_logger.error("Failed to compute parseEventCount: " + ExceptionUtil.getBriefDetails(e));
			return null;
		}
	}
	
	public static void addOverallSize(Map<Integer, GCEvent> recentEventsMap, List<GCEvent> allEvents, int eventCount, GCEventCalendar timestamp, EventHeapSize overallSize) {
		GCEvent gcEvent = Java9MultiLineGCParser.getGCEvent(eventCount, recentEventsMap, allEvents);
		gcEvent.setOverallSize(overallSize);
		// The summary line's timestamp is only provisional, since consolidatePhases may later
		// replace it.
		gcEvent.setWhen(timestamp);
	}
	
	public static void addGCCauseType(Map<Integer, GCEvent> recentEventsMap, List<GCEvent> allEvents, int eventCount, GCCauseType gcCauseType) {
		// Returning early avoids creating an event just for a missing cause.
		if(gcCauseType == null) {
			return;
		}
		
		GCEvent gcEvent = Java9MultiLineGCParser.getGCEvent(eventCount, recentEventsMap, allEvents);
		gcEvent.setGCCauseType(gcCauseType);
	}
	
	public static void addMetaspaceSize(Map<Integer, GCEvent> recentEventsMap, List<GCEvent> allEvents, int eventCount, UCCR metaSpaceUCCR) {
		GCEvent gcEvent = Java9MultiLineGCParser.getGCEvent(eventCount, recentEventsMap, allEvents);
		gcEvent.setMetaSpaceUCCR(metaSpaceUCCR);
	}
	
	public static void addPhase(Map<Integer, GCEvent> recentEventsMap, List<GCEvent> allEvents
			, int eventCount, ZPhase phase, GCEventCalendar timestamp, GCTime gcTime) {
		
		GCEvent gcEvent = Java9MultiLineGCParser.getGCEvent(eventCount, recentEventsMap, allEvents);
		
		GCPhaseDetail phaseDetail = new GCPhaseDetail(timestamp, gcTime);
		// Phases with the same counter gather in one ZDetail, from which consolidatePhases later
		// computes the overall time.
		ZDetail zDetail = gcEvent.getOrCreateZDetail();
		zDetail.addPhaseDetail(phase, phaseDetail);
	}

	protected static ZPhase whatTypeOfLogLine(String currentLine) {
		if(!StringUtil.isValid(currentLine)) {
			return null;
		}
		
		// The first match in declaration order wins, so a ZPhase whose match text is contained in
		// another's must come after it.
		for(ZPhase logLineType : ZPhase.values()) {
			if(currentLine.contains(logLineType.getMatchText())) {
				return logLineType;
			}
		}
		
		return null;
	}
}

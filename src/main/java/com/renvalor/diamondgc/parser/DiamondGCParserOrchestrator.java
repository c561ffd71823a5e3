package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.OtherParameters;
import com.renvalor.diamondgc.entity.TimeFilterInput;
import com.renvalor.diamondgc.entity.z.ZPhase;

import java.util.List;

/**
 * Recognises the kind of a GC log and hands it to its parser. Only JDK 11+ unified logging ZGC
 * logs are read.
 */
public class DiamondGCParserOrchestrator {

	public static final String	Z_GC_BANNER	= "Z Garbage Collector";
	public static final String	GC_TAG		= "[gc";

	/**
	 * The parsed log, or null when the lines are no log the program reads. The time window is applied
	 * by the analysis (TimeFilter), so the whole log is parsed.
	 */
	public GCLog parse(List<String> lines, TimeFilterInput tfInput, OtherParameters oParams) {
		if (!isZGCLog(lines)) {
			return null;
		}
		return new ZGCParser().parse(lines, oParams);
	}

	/**
	 * A unified logging line (bracketed decorations) of the gc tags that names the Z collector ("Initializing The Z Garbage
	 * Collector") or holds its first pause, so that a log cut after its start is also known.
	 */
	public static boolean isZGCLog(List<String> lines) {
		if (lines == null) {
			return false;
		}
		for (String line : lines) {
			if (line != null && line.startsWith("[") && line.contains(GC_TAG) && (line.contains(Z_GC_BANNER) || line.contains(ZPhase.PAUSE_MARK_START.getMatchText()))) {
				return true;
			}
		}
		return false;
	}
}

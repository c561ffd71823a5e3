/*
 * Decides whether metaspace is leaking by scanning recent GC events in a parsed log. It walks the
 * newest events backwards and classes each one by how much metaspace it freed relative to the
 * metaspace left after GC. A leak is reported when enough events free too little. Callers set the
 * consecutive full-GC stats, heap stats and heap-leak flag before calling doAnalyze. Without
 * consecutive stats, or when a heap leak was already flagged, the answer is false.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.JVMHeapStats;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MemoryLeakMetaSpaceAnalyzer extends BaseDiamondGCAnalyzer {
    /**
     * Minimum number of valid data points needed before a verdict; fewer than five gives false.
     */
    public static final int MAX_REPEATED_FULL_GC_COUNT = 5;
    /**
     * Cap on how many valid data points are examined, counted from the end of the recent-event
     * list.
     */
    public static final int G1_MAX_REPEATED_FULL_GC_COUNT = 100;
    private JVMHeapStats heapStats;
    private ConsecutiveFullGCStats consecutiveFullGCStats;
    private boolean isHeapMemoryLeak;

    /**
     * An event that frees at least this share of its after-GC metaspace ends the analysis with
     * false.
     */
    public static final int THRESHOLD_PERCENTAGE = 5;

    //For G1 metaspace threshold
    public static final int G1_THRESHOLD_PERCENTAGE = 3;
    /**
     * A leak is reported when at least this share of valid data points are low-reclaim events; for
     * example, 8 of 10 gives 80 and returns true, while 7 of 10 does not.
     */
    public static final int BEST_RECLAIMED_PERCENTAGE = 80;
    public static final int LOW_RECLAIM_EVENTS_PERCENTAGE = 80;
    public static final int END_HEAP_SIZE_PERCENTAGE = 75;

    @Override
    public Boolean doAnalyze(GCLog gcLog, HttpServletRequest request) {
        if (gcLog == null) {
            return Boolean.FALSE;
        }
        List<GCEvent> gcEvents = gcLog.getGcEvents();
        if (gcEvents == null) {
            return Boolean.FALSE;
        }
        // Logs that carry jstat metrics are not judged by this analyzer.
        if (gcLog.getJstatMetrics() != null) {
            return Boolean.FALSE;
        }
        
        // A heap leak that was already found takes precedence, so no metaspace verdict is given.
        if (isHeapMemoryLeak) {
    		return Boolean.FALSE;
    	}
        
        if (consecutiveFullGCStats == null) {
            return Boolean.FALSE;
        }

        return doMetaSpaceReclamationAnalysis(gcEvents, heapStats);
    }


    /**
     * doMetaSpaceReclamationAnalysis
     * Repeated full gc final reclaimed bytes are lesser than G1_THRESHOLD_PERCENTAGE of metaspace size after GC
     **/
    private static Boolean doMetaSpaceReclamationAnalysis(List<GCEvent> gcEvents, JVMHeapStats heapStats) {
        int lowReclaimCount = 0;
        int validatDataPointsCount = 0;

        // The scan runs from the last element of the returned list backwards and stops once 100
        // points have been counted.
        List<GCEvent> lastFewMinutesMetaSpaceGCEvents = MemoryLeakAnalyzer.lastFewMinutesEvents(gcEvents);
        for (int counter = lastFewMinutesMetaSpaceGCEvents.size() - 1; counter >= 0; counter--) {
            if (validatDataPointsCount == G1_MAX_REPEATED_FULL_GC_COUNT) {
                break;
            }
            try {
                GCEvent gcEvent = lastFewMinutesMetaSpaceGCEvents.get(counter);
                // Low reclaim is tested first with 3%. An event that frees between 3% and 5% is
                // counted as valid but not low. One that frees 5% or more stops the scan with
                // false.
                if (reclaimedMetaSpaceSizeLessThanThreshold(gcEvent, G1_THRESHOLD_PERCENTAGE, heapStats)) {
                    lowReclaimCount++;
                } else if (reclaimedBytesGreaterThanThreshold(gcEvent, THRESHOLD_PERCENTAGE, heapStats)) {
                    return Boolean.FALSE;
                }
                // Events without metaspace start and end sizes throw before reaching this line, so
                // they are skipped and not counted.
                validatDataPointsCount++;
            } catch (IllegalStateException ise) {
                //Invalid datapoint.
            }
        }
        if (validatDataPointsCount < MAX_REPEATED_FULL_GC_COUNT) {
            return Boolean.FALSE;
        }

        // Float division keeps the ratio; with integer division, 9 of 10 would truncate to 0.
        if ((((float) lowReclaimCount / validatDataPointsCount) * 100) >= BEST_RECLAIMED_PERCENTAGE) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Returns true when metaspace grew, or freed at most the given percentage of its after-GC
     * size, unless that size is below 5*1024. Throws IllegalStateException when sizes are missing,
     * which the caller treats as an invalid point. Example: start 10200 and end 10000 give a 3%
     * limit of 300, and 200 freed returns true.
     */
    public static boolean reclaimedMetaSpaceSizeLessThanThreshold(GCEvent fullGCEvent, int thresholdPercentage, JVMHeapStats heapStats) {
        Long reclaimedSize = 0l;

        EventHeapSize metaSpaceSize = fullGCEvent.getMetaSpaceSize();
        if (metaSpaceSize == null || metaSpaceSize.getStartHeapSize() == null || metaSpaceSize.getEndHeapSize() == null)
           throw new IllegalStateException("Invalid Data point");
        reclaimedSize = metaSpaceSize.getStartHeapSize() - metaSpaceSize.getEndHeapSize();
        Long endSize = metaSpaceSize.getEndHeapSize();
        
        // Dividing by 100F avoids integer division, which would turn any percentage below 100 into
        // zero.
        if ((reclaimedSize < 0) || (reclaimedSize <= ((thresholdPercentage/100F) * endSize))) {
        	// Small after-GC sizes are never counted as low reclaim, so tiny absolute changes
        	// cannot push the ratio toward a leak.
        	if (endSize < 5 * 1024) { //Say 5MB
        		return Boolean.FALSE;
        	}
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Returns true when the freed metaspace reaches the given percentage of the after-GC size;
     * missing sizes give false instead of throwing. Example: start 10600 and end 10000 give a 5%
     * limit of 500, and 600 freed returns true.
     */
    public static boolean reclaimedBytesGreaterThanThreshold(GCEvent fullGCEvent, int thresholdPercentage, JVMHeapStats heapStats) {
        Long reclaimedSize = 0l;

        EventHeapSize metaSpaceSize = fullGCEvent.getMetaSpaceSize();
        if (metaSpaceSize == null || metaSpaceSize.getStartHeapSize() == null || metaSpaceSize.getEndHeapSize() == null)
        { return Boolean.FALSE;}
        reclaimedSize = metaSpaceSize.getStartHeapSize() - metaSpaceSize.getEndHeapSize();
        Long endSize = metaSpaceSize.getEndHeapSize();
        if (reclaimedSize >= (thresholdPercentage/100F) * endSize) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    public void setHeapStats(JVMHeapStats heapStats) {
        this.heapStats = heapStats;
    }

    public void setConsecutiveFullGCStats(ConsecutiveFullGCStats consecutiveFullGCStats) {
        this.consecutiveFullGCStats = consecutiveFullGCStats;
    }

    public void setIsHeapMemoryLeak(boolean memoryLeak) {
		this.isHeapMemoryLeak = memoryLeak;
	}
}

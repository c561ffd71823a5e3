/*
 * Decides whether a GC log shows a heap memory leak by applying checks in order, the first
 * decisive one giving the verdict. Logs spanning under ten minutes are rejected, and an
 * out-of-memory flag means a leak. A last event reclaiming most of the heap, or a final heap size
 * under three quarters of it, rules a leak out. Single-generation logs, a consecutive full GC
 * problem at the end, and finally G1, IBM or Zing logs with at least 100 events and a changing
 * heap size each lead to a reclamation check. setHeapStats must be called before analyze since
 * nearly every check reads it; the consecutive full GC stats may be left null.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.ConsecutiveGCEvent;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MemoryLeakAnalyzer extends BaseDiamondGCAnalyzer {

 public static final int MAX_REPEATED_FULL_GC_COUNT = 5;
 /**
  * Serves both as the minimum event count for G1, IBM and Zing logs and as the cap on valid points
  * in the reclamation analysis.
  */
 public static final int G1_MAX_REPEATED_FULL_GC_COUNT = 100;
 /**
  * Ten minutes in milliseconds (600000): the shortest log span analysed and the width of the
  * recent-events window.
  */
 public static final int MINUTES_10 = 10 * 60 * 1000;
 private JVMHeapStats heapStats;
 private ConsecutiveFullGCStats consecutiveFullGCStats;
 /**
  * 5%: the low-reclaim limit for events in a consecutive full GC run, and the reclaim share at
  * which the reclamation analysis rules a leak out.
  */
 public static final int THRESHOLD_PERCENTAGE = 5;
 /**
  * 3%: the low-reclaim limit in the reclamation analysis, and the largest heap size change still
  * treated as unchanged.
  */
 public static final int G1_THRESHOLD_PERCENTAGE = 3;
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

     GCEvent firstEvent = gcEvents.get(0);
     GCEvent lastGCEvent = gcEvents.get(gcEvents.size() - 1);

     if (GCUtil.timeDiffInMs(firstEvent, lastGCEvent) < MINUTES_10) {//Not Sufficient
         return Boolean.FALSE;
     }
     // A recorded out-of-memory error decides the verdict once the log spans ten minutes, ahead of
     // all reclamation checks.
     if (gcLog.isOOMError()) {
         return Boolean.TRUE;
     }

     // Example: with an overall heap size of 1,000,000, a last event that freed 800,000 or more
     // rules out a leak.
     if (reclaimedBytesGreaterThanThreshold(lastGCEvent, BEST_RECLAIMED_PERCENTAGE, heapStats)) {
         return Boolean.FALSE;
     }
     // A null result means the sizes could not be read; only a definite false stops here, so null
     // falls through to the checks below.
     Boolean isEndHeapSizeGreaterThanThreshold = endHeapSizeGreaterThanThreshold(gcLog, END_HEAP_SIZE_PERCENTAGE, heapStats);
     if (isEndHeapSizeGreaterThanThreshold != null && !isEndHeapSizeGreaterThanThreshold.booleanValue()) {
         return Boolean.FALSE;
     }

     if (gcLog.isSingleGeneration()) {
         return doReclamationAnalysis(gcEvents, heapStats);
     }

     // When the problem is at the end of the log, only the last consecutive full GC run is
     // examined.
     if (consecutiveFullGCStats != null && consecutiveFullGCStats.isProblemAtEnd()) {
         int consecutiveGCEventsCount = consecutiveFullGCStats.getConsecutiveGCEvents().size();
         ConsecutiveGCEvent lastEvent = consecutiveFullGCStats.getConsecutiveGCEvents().get(consecutiveGCEventsCount - 1);
         int totalCount = lastEvent.getConsecutiveOccuranceCount();
         int thresholdCrossedCount = 0;
         for (GCEvent gcEvent : lastEvent.getConsecutiveFullGCEvents()) {
             try {
                 if (reclaimedBytesLessThanThreshold(gcEvent, THRESHOLD_PERCENTAGE, heapStats)) {
                     thresholdCrossedCount++;
                 }
             } catch (IllegalStateException e) {
                 // Events without heap sizes are dropped from the denominator rather than counted
                 // as low.
                 totalCount--;
             }
         }
         // Leak if more than half of the valid events reclaimed at most 5%; e.g. 6 events with 1
         // invalid give 3 of 5 = 60%, a leak. If every event is invalid, 0/0 yields NaN and the
         // comparison is false.
         if (((float) thresholdCrossedCount / totalCount) * 100 > 50.0F) {
             return Boolean.TRUE;
         }
         return Boolean.FALSE;
     }

     if ((!gcLog.isG1GCLog()) && (!gcLog.isIBMGCLog()) && (!gcLog.isZingGCLog())) {//Only G1, IBM and Zing logs are analysed further
         return Boolean.FALSE;
     }

     int eventStart = gcEvents.size() - G1_MAX_REPEATED_FULL_GC_COUNT;
     if (eventStart < 0) {//Fewer than 100 GC events in the log
         return Boolean.FALSE;
     }

     // A heap size that changed by 3% or less between the first and last valid sizes is treated as
     // stable, so no leak is reported.
     if (isInitialFinalEventHeapSizeSame(gcLog,heapStats)) {
         return Boolean.FALSE;
     }

     return doReclamationAnalysis(gcEvents, heapStats);
 }

    // Leak when most of the recent events reclaim little; any event reclaiming a fair share rules it out
    private static Boolean doReclamationAnalysis(List<GCEvent> gcEvents, JVMHeapStats heapStats) {
 int lowReclaimCount = 0;
 int validatDataPointsCount = 0;
 List<GCEvent> lastFewMinutesGCEvents = lastFewMinutesEvents(gcEvents);

 // lastFewMinutesEvents puts the newest event first, so walking from the end of the list starts at
 // the oldest event in the window; the loop stops after 100 valid points.
 for (int counter = lastFewMinutesGCEvents.size() - 1; counter >= 0 && validatDataPointsCount != G1_MAX_REPEATED_FULL_GC_COUNT; counter--) {
     try {
         GCEvent gcEvent = lastFewMinutesGCEvents.get(counter);
         // At most 3% reclaimed counts as low, at least 5% ends the analysis with false, and
         // anything between is valid but not low; events that throw for missing sizes are skipped
         // without being counted.
         if (reclaimedBytesLessThanThreshold(gcEvent, G1_THRESHOLD_PERCENTAGE, heapStats)) {
             lowReclaimCount++;
         } else if (reclaimedBytesGreaterThanThreshold(gcEvent, THRESHOLD_PERCENTAGE, heapStats)) {
             return Boolean.FALSE;
         }
         validatDataPointsCount++;
     } catch (IllegalStateException e) {
     }
 }

 // Example: 100 valid points with 80 low gives 80%, a leak; with no valid points 0/0 is NaN and
 // the result is false.
 if (((float) lowReclaimCount / validatDataPointsCount) * 100 >= LOW_RECLAIM_EVENTS_PERCENTAGE) {
     return Boolean.TRUE;
 }

 return Boolean.FALSE;
}

 /**
  * Collects the last event plus every earlier event less than ten minutes before it, in
  * newest-first order.
  */
 public static List<GCEvent> lastFewMinutesEvents(List<GCEvent> gcEvents) {
     GCEvent lastEvent = gcEvents.get(gcEvents.size() - 1);

     List<GCEvent> lastFewMinutesEvents = new ArrayList();
     lastFewMinutesEvents.add(lastEvent);

     for (int counter = gcEvents.size() - 2; counter >= 0; counter--) {
         GCEvent gcEvent = gcEvents.get(counter);
         if (GCUtil.timeDiffInMs(gcEvent, lastEvent) < MINUTES_10) {
             lastFewMinutesEvents.add(gcEvent);
         }
     }

     return lastFewMinutesEvents;
 }

    public static boolean isInitialFinalEventHeapSizeSame(GCLog gcLog,JVMHeapStats heapStats) {
        try {
            // The change is measured as a share of the last valid size; e.g. first 1000 and last
            // 1020 give 20 / 1020 ≈ 1.96%, so true. A shrinking heap gives a negative share and
            // also returns true; any exception is logged and yields false.
            long difference = (GCUtil.lastValidOverallHeapSize(gcLog) - GCUtil.firstValidOverallHeapSize(gcLog));
            float differencePercentage = (difference / (float) GCUtil.lastValidOverallHeapSize(gcLog).longValue()) * 100;

            if (differencePercentage <= G1_THRESHOLD_PERCENTAGE) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            s_logger.error("Failed to compute isInitialFinalEventHeapSizeSame(): " + ExceptionUtil.getDetails(e));
        }

        return Boolean.FALSE;
    }

 /**
  * Throws IllegalStateException when the event lacks its overall, start or end size, which callers
  * catch to skip the event. The limit uses the event's allocated size when present, else the heap
  * stats' overall size.
  */
 public static boolean reclaimedBytesLessThanThreshold(GCEvent gcEvent, int thresholdPercentage, JVMHeapStats heapStats) {
     Long reclaimedSize = Long.valueOf(0L);
     if ((gcEvent.getOverallSize() == null) || (gcEvent.getOverallSize().getStartHeapSize() == null) ||
             (gcEvent.getOverallSize().getEndHeapSize() == null)) {
         throw new IllegalStateException("Invalid Data point");
     }
     reclaimedSize = gcEvent.getOverallSize().getStartHeapSize() - gcEvent.getOverallSize().getEndHeapSize();
     Long overallSize = gcEvent.getOverallSize().getAllocatedSize() != null ? gcEvent.getOverallSize().getAllocatedSize() :heapStats.getOverallSize();

     // A negative reclaim (end above start) counts as low. Example: allocated 1,000,000 at 3%
     // gives a limit of 30,000, so 20,000 reclaimed returns true and 40,000 returns false.
     if ((reclaimedSize >= 0L) && (reclaimedSize > (overallSize * (thresholdPercentage / 100.0F)))) {//Ignoring if end >  start case
         return Boolean.FALSE;
     }
     return Boolean.TRUE;
 }



    //True when the event reclaimed at least thresholdPercentage of the overall heap size
    public static boolean reclaimedBytesGreaterThanThreshold(GCEvent gcEvent, int thresholdPercentage, JVMHeapStats heapStats) {
     // Unlike the less-than check this never throws, returning false on missing sizes, and always
     // scales by the heap stats' overall size rather than the event's allocated size.
     Long reclaimedSize = Long.valueOf(0L);
     if ((gcEvent.getOverallSize() == null) || (gcEvent.getOverallSize().getStartHeapSize() == null) ||
                (gcEvent.getOverallSize().getEndHeapSize() == null)) {
         return Boolean.FALSE;
     }
     reclaimedSize = gcEvent.getOverallSize().getStartHeapSize() - gcEvent.getOverallSize().getEndHeapSize();
     if (reclaimedSize >= (heapStats.getOverallSize() * (thresholdPercentage / 100.0F))) {
         return Boolean.TRUE;
     }
     return Boolean.FALSE;
 }

 // Returns null when the heap sizes could not be determined
 public static Boolean endHeapSizeGreaterThanThreshold(GCLog gcLog, int thresholdPercentage, JVMHeapStats heapStats) {
     try {
         Long endHeapSize = GCUtil.lastValidOverallHeapSize(gcLog);
         // Example: an overall size of 1,000,000 at 75% gives 750,000, so a last valid heap size
         // of 700,000 returns false.
         if (endHeapSize >= (heapStats.getOverallSize() * (thresholdPercentage / 100.0F))) {
             return Boolean.TRUE;
         }
     } catch (Exception e) {
         s_logger.error("Failed to compute endHeapSizeGreaterThanThreshold: " + ExceptionUtil.getDetails(e));
         return null;
     }

     return Boolean.FALSE;
 }

 public JVMHeapStats getHeapStats() {
     return this.heapStats;
 }

 public void setHeapStats(JVMHeapStats heapStats) {
     this.heapStats = heapStats;
 }

 public void setConsecutiveFullGCStats(ConsecutiveFullGCStats consecutiveFullGCStats) {
     this.consecutiveFullGCStats = consecutiveFullGCStats;
 }

}

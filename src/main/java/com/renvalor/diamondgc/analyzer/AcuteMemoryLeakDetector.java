package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.AcuteMemoryLeakStats;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.framework.ml.LinearRegression;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AcuteMemoryLeakDetector extends BaseDiamondGCAnalyzer {
    private static final Logger s_logger = LogManager.getLogger(AcuteMemoryLeakDetector.class);
    /**
     * Must be set through setResult before doAnalyze: logs longer than two hours read it at once.
     */
    private GCAnalysisResult result;

    /**
     * Fits a linear regression over the heap occupancy after each GC event (as a percentage
     * of the overall heap size) and flags a possible leak when the slope is steep.
     * Only applied to logs covering more than two hours where no other leak or
     * frequent full GC problem was already detected.
     */
    @Override
    public AcuteMemoryLeakStats doAnalyze(GCLog gcLog, HttpServletRequest request) {
 long durationMs = GCUtil.rawJVMDuration(gcLog);

 // 7200000 ms is two hours. Only this early return passes TRUE as the third argument.
 if(durationMs <= 7200000L) return new AcuteMemoryLeakStats(null, Boolean.FALSE, Boolean.TRUE);
 if(result.isMemoryLeak() || result.isMetaSpaceMemoryLeak() || result.getIsFrequentFullGC()) return new AcuteMemoryLeakStats(null, Boolean.FALSE , Boolean.FALSE );

      // ==== Running Linear Regression
      if (gcLog.getGcEvents().size() < 10) {
          return new AcuteMemoryLeakStats(null, Boolean.FALSE, Boolean.FALSE);
      }

      double[] xDataPoints = new double[gcLog.getGcEvents().size()];
      double[] yDataPoints = new double[gcLog.getGcEvents().size()];

      int validDataPoints = 0;

      long overallHeapSize = result.getJVMHeapStats().getOverallSize();

      for (int i = 0; i < gcLog.getGcEvents().size(); i++) {

          double yDataPoint = getYDataPoint(gcLog, i, overallHeapSize);

          // Valid points are packed at the front so the copies below keep all of them
          if (yDataPoint != Double.MIN_VALUE) {
              // x is the 1-based event position, not a timestamp, so skipped events leave gaps in
              // x.
              xDataPoints[validDataPoints] = 1 + i;
              yDataPoints[validDataPoints] = yDataPoint;
              validDataPoints++;
          }
      }

      // Trims the unused tail so the regression only sees valid points.
      double[] x = Arrays.copyOf(xDataPoints, validDataPoints);

      double[] y = Arrays.copyOf(yDataPoints, validDataPoints);

     LinearRegression  lrModel = new LinearRegression(x, y);
     s_logger.info("Linear Regression: " + lrModel);

     // The slope is in heap percentage per event position, so the limit of 20000 KB more heap
     // left per event is taken as that share of the overall heap size (in KB).
     if (lrModel.slope() > 20000.0 / overallHeapSize * 100.0) {
         return new AcuteMemoryLeakStats(lrModel, Boolean.TRUE, Boolean.FALSE);        // MemoryLeak is Possible
     }
     return new AcuteMemoryLeakStats(lrModel, Boolean.FALSE, Boolean.FALSE);
 }

    // Returns Double.MIN_VALUE when the event has no usable heap size
    public double getYDataPoint(GCLog gcLog, int counter, long overallHeapSize) {
        try {
            // The division is done in float. For example, an end size of 512 of 1024 gives 50.0. A
            // failure here, such as an unboxed null end size, turns into the Double.MIN_VALUE
            // marker.
            return (float) gcLog.getGcEvents().get(counter).getOverallSize().getEndHeapSize()
                    / overallHeapSize * 100.0F;
        } catch (Exception e) {
            return Double.MIN_VALUE;
        }
    }

    public void setResult(GCAnalysisResult result) {
        this.result = result;
    }
}

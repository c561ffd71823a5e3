/*
 * Computes the report's headline KPIs: throughput, taken as 100 minus the throughput builder's GC
 * time percentage, and GC latency. Latency comes from jstat metrics if the GC log has them, else
 * from pause-time stats with a positive count, else from overall GC stats with a positive count.
 * The Float methods return numbers, or null when no source applies. kpiContent assembles numbered
 * badge sections from calculateThroughput and computeLatency, with labels passed through the
 * ContentProvider.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.JStatMetrics;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.lang.util.ContentProvider;
import com.renvalor.util.ExceptionUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KPIHTMLBuilder
{
   private static final Logger s_logger = LogManager
            .getLogger(KPIHTMLBuilder.class);

   /**
    * Tooltip icons appended after KPI labels; the title attribute holds the help text shown on
    * hover.
    */
   public static final String THROUGHPUT_DESC = "<i class=\"fa fa-question-circle\" style=\"color:#739e73\" data-toggle=\"tooltip\" data-placement=\"bottom\" title=\"Percentage of time spent in processing real transactions vs time spent in GC activity. Higher percentage is a good indication that GC overhead is low. One should aim for high throughput.\"></i>";
   public static final String AVG_GC_DESC = "<i class=\"fa fa-question-circle\" style=\"color:#739e73\" data-toggle=\"tooltip\" data-placement=\"bottom\" title=\"This is the average amount of time taken by one single Garbage collection event to run.\"></i>";
   public static final String MAX_GC_DESC = "<i class=\"fa fa-question-circle\" style=\"color:#739e73\" data-toggle=\"tooltip\" data-placement=\"bottom\" title=\"This is the maximum amount of time taken by one single Garbage collection event to run.\"></i>";
   public static final String STW_AVG_GC_DESC = "<i class=\"fa fa-question-circle\" style=\"color:#739e73\" data-toggle=\"tooltip\" data-placement=\"bottom\" title=\"This is the average amount of time taken by one Stop the World GC.\"></i>";
   public static final String STW_MAX_GC_DESC = "<i class=\"fa fa-question-circle\" style=\"color:#739e73\" data-toggle=\"tooltip\" data-placement=\"bottom\" title=\"This is the maximum amount of time taken by one Stop the World GC to run.\"></i>";

   public static final String PREFIX_TEXT = "<span class=\"badge\" style=\"background-color:#000;\">";
   public static final String SUFFIX_TEXT = "</span>";

   /**
    * Example: a GC time percentage of 2.5 gives 97.5 rounded to three places. A percentage of zero
    * or less returns null rather than 100, and any exception, such as a null builder, is logged
    * and also yields null.
    */
   public static Float calculateThroughputFloat(
           ThroughputHTMLBuilder throughputHTMLBuilder)
   {
       try
       {
           if (throughputHTMLBuilder.getGCTimePercentage() > 0)
           {
               return DataFormatter.decimalFormat((100f - throughputHTMLBuilder
                       .getGCTimePercentage()), 3);
           }
       } catch (Exception e)
       {
           s_logger.error("Failed to calculate throughput: "
                   + ExceptionUtil.getDetails(e));
       }
       return null;
   }

   public static String calculateThroughput(
           ThroughputHTMLBuilder throughputHTMLBuilder)
   {
       try
       {
           if (throughputHTMLBuilder.getGCTimePercentage() > 0)
           {
               float throughputPercentageFloat = DataFormatter.decimalFormat(
                       (100f - throughputHTMLBuilder.getGCTimePercentage()), 3);
               // If three-place rounding gives exactly 100 while GC time is still positive, a
               // fourth place is kept. For example, a GC share of 0.0004 gives 99.9996, which
               // shows as such instead of as 100%.
               if (throughputPercentageFloat == 100f)
               {
                   throughputPercentageFloat = DataFormatter.decimalFormat(
                           (100f - throughputHTMLBuilder
                                   .getGCTimePercentage()), 4);
               }
               return throughputPercentageFloat + "%";
           }
       } catch (Exception e)
       {
           s_logger.error("Failed to calculate throughput: "
                   + ExceptionUtil.getDetails(e));
       }
       // Returned when the GC time percentage is not positive or the calculation threw.
       return "n/a";
   }

   /**
    * Uses the jstat source when present. Example: a total GC time of 2.0 over 40 GCs gives 0.05,
    * scaled by 1000 to 50. Requires getJVMHeapStats() to be non-null, since it is dereferenced
    * before any check.
    */
   public static Float computeAvgLatency(GCAnalysisResult gcResult)
   {
       GCStats gcStats = gcResult.getJVMHeapStats().getGCStats();
       JStatMetrics jstatMetrics = null;
       if ((gcResult.getGcLog() != null)
               && (gcResult.getGcLog().getJstatMetrics() != null))
       {
           jstatMetrics = gcResult.getGcLog().getJstatMetrics();
       }

       if (jstatMetrics != null)
       {
           return (jstatMetrics.computeTotalGCTime() / jstatMetrics
                   .computeTotalGCCount()) * 1000f;
       } else if ((gcStats.getPauseGCTimeStats() != null)
               && (gcStats.getPauseGCTimeStats().getCount() > 0))
       {
           return gcStats.getPauseGCTimeStats().getAvgTime() * 1000f;
       } else if (gcStats.getGcCount() > 0)
       {
           return gcStats.getGcAvgTime() * 1000f;
       }
       // Reached only when there are no jstat metrics, no counted pause stats and a GC count of
       // zero.
       return null;
   }
   
   /**
    * Unlike computeAvgLatency, jstat metrics are not consulted, so only pause-time stats and then
    * overall GC stats can supply the maximum.
    */
   public static Float computeMaxLatency(GCAnalysisResult gcResult)
   {
       GCStats gcStats = gcResult.getJVMHeapStats().getGCStats();
       if ((gcStats.getPauseGCTimeStats() != null)
               && (gcStats.getPauseGCTimeStats().getCount() > 0))
       {
           return gcStats.getPauseGCTimeStats().getMaxTime() * 1000f;
       } else if (gcStats.getGcCount() > 0)
       {
           return gcStats.getGCMaxTime() * 1000f;
       }
       return null;
   }
   
   /**
    * Uses the same precedence as computeAvgLatency, and likewise skips the jstat branch when
    * getGcLog() is null. In kpiContent, a failure here turns the whole KPI block into "n/a".
    */
   public static String computeLatency(GCStats gcStats, GCAnalysisResult gcResult, ContentProvider cp)
   {
       StringBuilder latency = new StringBuilder();
       JStatMetrics jstatMetrics = (gcResult.getGcLog() != null) ? gcResult.getGcLog().getJstatMetrics() : null;
       if (jstatMetrics != null)
       {
           float avgGCTime = jstatMetrics.computeTotalGCTime() / jstatMetrics.computeTotalGCCount();

           latency.append("<table id='customers' class='table table-bordered table-striped'>")
               .append("<tr><th>" + cp.getContent("Avg GC Time") + " " + AVG_GC_DESC + "</th><td><b>")
           	   .append(DataFormatter.prettyTime(avgGCTime * 1000f))
               .append("</b></td></tr>")
               .append("<tr><th>" + cp.getContent("Max GC Time") + " " + MAX_GC_DESC + "</th><td><b>n/a</b></td></tr>")
               .append("</table>");
       } else if ((gcStats.getPauseGCTimeStats() != null)
               && (gcStats.getPauseGCTimeStats().getCount() > 0))
       {
           latency.append("<table id='customers' class='table table-bordered table-striped'>")
               .append("<tr><th>" + cp.getContent("Avg Pause GC Time") + " " + STW_AVG_GC_DESC + "</th><td><b>")
               .append(DataFormatter.prettyTime(gcStats.getPauseGCTimeStats().getAvgTime() * 1000f))
               .append("</b></td></tr>")
               .append("<tr><th>" + cp.getContent("Max Pause GC Time") + " " + STW_MAX_GC_DESC + "</th><td><b>")
               .append(DataFormatter.prettyTime(gcStats.getPauseGCTimeStats().getMaxTime() * 1000f))
               .append("</b></td></tr>")
               .append("</table>");
       } else if (gcStats.getGcCount() > 0)
       {
           latency.append("<table id='customers' class='table table-bordered table-striped'>")
               .append("<tr><th>" + cp.getContent("Avg GC Time") + " " + AVG_GC_DESC + "</th><td><b>").append(DataFormatter.prettyTime(gcStats.getGcAvgTime() * 1000f))
               .append("</b></td></tr>")
               .append("<tr><th>" + cp.getContent("Max GC Time") + " " + MAX_GC_DESC + "</th><td><b>").append(DataFormatter.prettyTime(gcStats.getGCMaxTime() * 1000f))
               .append("</b></td></tr>")
               .append("</table>");
       } else
       {
           // Without any source the section holds plain "n/a" text instead of a table.
           latency.append("n/a");
       }

       return latency.toString();
   }

   /**
    * GC stats are read from the jvmHeapStats argument, while computeLatency reads the GC log from
    * gcResult, so both must describe the same run.
    */
   public static String kpiContent(GCAnalysisResult gcResult, JVMHeapStats jvmHeapStats, ThroughputHTMLBuilder throughputHTMLBuilder, ContentProvider cp)
   {
       StringBuilder kpi = new StringBuilder();
       try
       {
           GCStats gcStats = jvmHeapStats.getGCStats();
           // The badges number the sections 1 and 2; THROUGHPUT_DESC markup is also passed through
           // cp.getContent before being appended.
           kpi.append(PREFIX_TEXT + "1" + SUFFIX_TEXT)
           		.append("<b> " + cp.getContent("Throughput") + cp.getContent(THROUGHPUT_DESC) + " : " 
           					+ calculateThroughput(throughputHTMLBuilder) + "</b>")
           				.append("<br/><br/>");

           kpi.append(PREFIX_TEXT + "2" + SUFFIX_TEXT)
               	.append("<b> " + cp.getContent("Latency") + ": </b><br/>")
               	.append(computeLatency(gcStats, gcResult, cp))
               	.append("<br/>");
           
       } catch (Exception e)
       {
           s_logger.error("Failed to build kpiContent: " + ExceptionUtil.getDetails(e));
           return "n/a";
       }
       return kpi.toString();
   }
}

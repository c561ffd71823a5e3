/*
 * Builds the HTML and CanvasJS script fragments for a metrics landing page and a per-JVM metrics
 * table, and provides the time-stamp and date-format helpers they use. The landing path works in
 * three steps. getFilePathByApps finds today's file paths per application. buildM3AppHTMLDivs
 * draws one box per application, each holding an empty chart from buildJS. buildAppsJSON or
 * buildTPJSON then read those files through StoreMan and M3MetricsReader, keep one time window,
 * average the values with avgThroughPutApp and return JSON for the charts. The table path pages
 * JVM names with buildAppMetricsTable and buildPagination, and buildTableRow draws one JVM's three
 * charts through buildDynamicJS. escapeHtml and escapeJs encode names placed into markup and
 * script. Every member is static and no mutable state is shared between calls.
 */
package com.renvalor.ycrash.report;

import com.renvalor.common.entity.OSType;
import com.renvalor.diamondgc.reporter.BytesFormatter;
import com.renvalor.entity.Org;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.api.BundleUploadServlet;
import com.renvalor.ycrash.api.m3.M3MetricsReader;
import com.renvalor.ycrash.entity.m3.M3ReportResponse;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.M3ActionsServlet;
import com.renvalor.ycrash.ui.helptext.HelpTextM3;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

public class M3LandingPageHTMLBuilder {
    private static final Logger s_logger = LogManager.getLogger(M3LandingPageHTMLBuilder.class);
    public static final String MMM_D_HH_MM_TT = "MMM D, hh:mm tt";
    public static final String MMM_D_YYYY = "MMM D, YYYY";
    /**
     * Axis label patterns returned by getDateFormat; they are written into CanvasJS
     * valueFormatString settings, so they follow that library's pattern letters rather than
     * SimpleDateFormat's.
     */
    public static final String HH_mm_ss = "HH:mm:ss";
    public static final String HH_mm = "HH:mm";
    public static final String MMM_D_HH_mm = "MMM D HH:mm";
    public static final String DAY_D_HH_mm = "day D' HH:mm";
    public static final String MMM_D = "MMM D";


    /**
     * Writes one box per map key, and each box's chart div gets the escaped application name as
     * its id. The chart object is created by the inline buildJS script with no data points, so the
     * data must be supplied later on the page. A null or empty map returns the no-data box on its
     * own. Any exception is logged and the markup built so far is returned.
     */
    public static String buildM3AppHTMLDivs(Map<String, List<String>> appMetricsJSON) {
        StringBuilder builder = new StringBuilder();
        try {
            if(appMetricsJSON == null || appMetricsJSON.isEmpty()) {
                return builder.append("<div class=\"box box-no-data\">")
                              .append("<img class=\"no-data-img\" src=\"assets/yc-images/img-no-m3.svg\" alt=\"No Problems\"/>")
                              .append("<h3 class=\"no-data-heading\">No metrics found</h3>")
                              .append("<p class=\"no-data-text\">To know how to activate Micro-Metrics Monitoring, <a href=\"yc-agent-setup.jsp\" target=\"_blank\" ")
                              .append("class=\"hyperlink font-underline font-semibold\">Refer here</a></p>")
                              .append("</div>").toString();
            }
            // Counts the entries already written so that the row and container divs opened before
            // the loop are closed once, after the last entry. With three applications the closing
            // tags are added on the third pass.
            int count = 0;
            builder.append("<div class=\"row\"><div class=\"boxes-container\">");
            for(Map.Entry<String, List<String>> apps: appMetricsJSON.entrySet()) {
                // The same key is passed through escapeHtml wherever it sits in markup or ids, and
                // through escapeJs inside the quoted openM3AppPage argument. The loader and hidden
                // timezone inputs derive their ids by adding "loader" and "-timezone" to the
                // escaped key. An empty value list adds the no-metrics class and an inline message
                // instead of leaving an empty chart.
                builder.append("<div class=\"box-wrapper\">")
                       .append("<h3 class=\"wrapper-heading\">"+escapeHtml(apps.getKey())+"<a onclick=\"openM3AppPage('" +escapeJs(apps.getKey())+ "')\" class=\"appName hyperlink\"> (see all metrics)</a></h3>")
                       .append("<div class=\"box box-chart box-chart-type2 loading\" data-empty-message=\"No Data Found\">")
                       .append("<header class=\"box-header\">")
                       .append("<h3 class=\"box-heading\">Memory</h3>")
                       .append("</header>")
                       .append("<div class=\"section-loader fill-space\" id=\""+escapeHtml(apps.getKey())+"loader\"></div>")
                       .append("<input type='hidden' id=\""+ escapeHtml(apps.getKey())+ "-timezone"+"\">")
                       .append("<div class=\"chart-container chart-container-line\">")
                       .append("<div class=\"chart-wrapper"+ (apps.getValue().size() == 0 ? " no-metrics" : "") + "\" id=\"" +escapeHtml(apps.getKey())+ "\">" +
                       (apps.getValue().size() == 0? "<p>No Metrics Found in Last 30 Minutes</p>" : ""))
                       .append("</div>")
                       .append("</div>")
                       .append("</div>")
                       .append("<script>").append(buildJS(apps.getKey())).append("</script>")
                       .append("</div>");
                count++;
                if(appMetricsJSON.size() == count)
                    builder.append("</div></div>");
            }
        }catch (Exception e){
            s_logger.error("Failed to build Application HTML divs: " + ExceptionUtil.getDetails(e));
        }
        return builder.toString();
    }

    /**
     * Takes the date part of BundleUploadServlet.getTimeStamp(), the text before "T", and passes
     * it as both the start and the end day, so the lookup covers a single day. If anything fails,
     * the empty map created first is returned, and buildM3AppHTMLDivs then renders its no-data
     * box.
     */
    public static Map<String, List<String>> getFilePathByApps(Org org) {
        Map<String, List<String>> tpFilepathsByApps = new HashMap<>();
        try{
            String startDate = BundleUploadServlet.getTimeStamp();
            String[] startDateTime = startDate.split("T");
            tpFilepathsByApps = M3MetricsReader.getThroughPutByApp(org, startDateTime[0], startDateTime[0]);
        }catch (Exception e){
            s_logger.error("Failed to build Application JSON map: " + ExceptionUtil.getDetails(e));
        }
        return tpFilepathsByApps;
    }

    /**
     * Receives the file list as array text, not as a list. Each metrics map gets its own window
     * covering the 30 minutes before the current time in the first timezone found. timezoneID is
     * an output list that collects every zone id seen, so the caller can read it afterwards. Any
     * exception is logged and null is returned.
     */
    public static JSONArray buildAppsJSON(Org org, String tpFilepathsByApps, List<String> timezoneID, Boolean isLandingPage) {
        try{
            StoreMan storeMan = new StoreMan(org);
            // Removes brackets and double quotes and then splits on commas, so ["x/a","y/b"]
            // becomes the two paths x/a and y/b. A path that itself contains a comma would be
            // split in two.
            tpFilepathsByApps = tpFilepathsByApps.replaceAll("\\[","").replaceAll("\\]","").replace("\"","");
            List<String> tpFilePaths = Arrays.asList(tpFilepathsByApps.split(","));
            List<Map<String, List<String>>> tpMetrics =  M3MetricsReader.buildMetrics(storeMan, tpFilePaths);
            List<List<String>> allFilteredTP = new ArrayList<>();
            for(Map<String, List<String>> tpMetric : tpMetrics) {
                // getStartDate keeps appending to the same timezoneID list and always uses element
                // 0, so the first zone found decides the end of every window in this loop.
                String startDate = getStartDate(tpMetric, timezoneID);
                String[] startDateTime = startDate.split("T");
                // Timestamps separate time fields with '-'. They are converted to ':' for
                // LocalTime and back afterwards, so 14-05-09 becomes 13:35:09 and then 13-35-09;
                // the date goes back with it, so 2024-03-05T00-10-00 becomes 2024-03-04T23-40.
                LocalDateTime thirtyMinTime = LocalDate.parse(startDateTime[0]).atTime(LocalTime.parse(startDateTime[1].replace("-", ":"))).minusMinutes(30);
                // Windows that come back null or empty are dropped, so they neither count towards
                // the averages nor supply the OS name below.
                List<String> filteredMetrics = M3MetricsReader.filterMetrics(tpMetric, thirtyMinTime.toString().replace(":","-"), startDate);
                if(filteredMetrics != null && filteredMetrics.size() != 0){
                    allFilteredTP.add(filteredMetrics);
                }
            }
            // With isLandingPage true the averaging keeps the MEM: readings, and otherwise it
            // keeps the TP: readings.
            List<String> averageThroughPut = avgThroughPutApp(allFilteredTP, isLandingPage);
            // The OS name passed on is the first line of the first filtered list. LINUX is used
            // when no list passed the filter.
            return M3MetricsReader.buildJSONArray(averageThroughPut, allFilteredTP.isEmpty() ? OSType.LINUX.name() : allFilteredTP.get(0).get(0));
        }catch (Exception e){
            s_logger.error("Failed to build Application JSON map: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Scans every list in the map and stops at the first "timezoneID:" line in each list, so one
     * map can add several ids. The id is the text between the first and second colon, so
     * "timezoneID:Asia/Tokyo" adds "Asia/Tokyo". The result is the current time in element 0's
     * zone, or BundleUploadServlet.getTimeStamp() when the list is empty or its first id is not
     * valid.
     */
    public static String getStartDate(Map<String, List<String>> tpMetric, List<String> timezoneID){
        try {
            for(Map.Entry<String, List<String>> metrics: tpMetric.entrySet()) {
                for(String metric: metrics.getValue()) {
                    if(metric.startsWith("timezoneID:")) {
                        timezoneID.add(metric.split(":")[1]);
                        break;
                    }
                }
            }
        }catch (Exception e){
            s_logger.error("Failed to get time by timezone: " + ExceptionUtil.getDetails(e));
        }
        return !timezoneID.isEmpty() && StringUtil.isValid(timezoneID.get(0)) ? getTimeByTimezone(timezoneID.get(0))
                : BundleUploadServlet.getTimeStamp();
    }

    /**
     * Reads the clock fields in the given zone and joins them as yyyy-MM-ddTHH-mm-ss, using dashes
     * in the time part like the other stamps here. Values below ten get a leading zero, so month 3
     * becomes "03". An id that TimeZone does not recognise falls back to GMT.
     */
    private static String getTimeByTimezone(String timezoneID) {
        TimeZone timeZone = TimeZone.getTimeZone(timezoneID);
        Calendar now = Calendar.getInstance(timeZone);
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the calendar month number.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        StringBuilder builder = new StringBuilder();
        builder.append(year)
               .append("-")
               .append(month >= 10 ? month : "0"+month)
               .append("-")
               .append(day >= 10 ? day : "0"+day)
               .append("T")
               .append(hour >= 10 ? hour : "0"+hour)
               .append("-")
               .append(minute >= 10 ? minute : "0"+minute)
               .append("-")
               .append(second >= 10 ? second : "0"+second);
        return builder.toString();
    }

    /**
     * Works like buildAppsJSON, but the caller supplies the file list and the window bounds
     * directly, and the result is a JSON string from buildJSON with false as its second argument.
     * Any exception is logged and null is returned.
     */
    public static String buildTPJSON(Org org, List<String> tpFilepathsByApps, String startDate, String endDate, Boolean isLandingPage) {
        try{
            StoreMan storeMan = new StoreMan(org);
            List<Map<String, List<String>>> tpMetrics =  M3MetricsReader.buildMetrics(storeMan, tpFilepathsByApps);
            List<List<String>> allFilteredTP = new ArrayList<>();
            for(Map<String, List<String>> tpMetric : tpMetrics) {
                List<String> filteredMetrics = M3MetricsReader.filterMetrics(tpMetric, startDate, endDate);
                if(filteredMetrics != null && filteredMetrics.size() != 0){
                    allFilteredTP.add(filteredMetrics);
                }
            }
            List<String> averageThroughPut = avgThroughPutApp(allFilteredTP, isLandingPage);
            return M3MetricsReader.buildJSON(averageThroughPut, false);
        }catch (Exception e){
            s_logger.error("Failed to build Application JSON map: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Each metric line is expected in the form key=NAME:value;NAME:value. Lines without '=' are
     * skipped. Readings are grouped by key in a TreeMap, so the output is ordered by the key
     * string. For the line k=TP:95;MEM:40 with isLandingPage false, the group k gets "95". The
     * value taken is the text after the first colon of the matching segment.
     */
    public static List<String> avgThroughPutApp(List<List<String>> allFilteredMetrics, boolean isLandingPage) {
        List<String> averageThroughPut = new ArrayList<>();
        Map<String, List<String>> arrangedThroughput = new TreeMap<>();
        for(List<String> filteredMetrics: allFilteredMetrics) {
            for(String metric : filteredMetrics) {
                String[] gcMetric = metric.split("=");
                if(gcMetric.length == 1)
                    continue;
                String[] gcMetrics = gcMetric[1].split(";");
                for(String gcMets: gcMetrics) {
                    if(gcMets.contains(isLandingPage ? "MEM:": "TP:")) {
                        if(arrangedThroughput.get(gcMetric[0]) == null)
                            arrangedThroughput.put(gcMetric[0], new ArrayList<>());
                        arrangedThroughput.get(gcMetric[0]).add(gcMets.split(":")[1]);
                    }
                }

            }
        }
        // The sum skips "null" readings, but the divisor counts every reading, so 90, null and 96
        // give 186/3 = 62.0 and the output "k=62.0". A key whose sum is exactly zero is left out
        // of the result, just like a key with only "null" readings.
        for(Map.Entry<String, List<String>> avgTPs: arrangedThroughput.entrySet()) {
            double throughPutTotal = 0;
            for(String throughPutValue: avgTPs.getValue()) {
                if(throughPutValue.equals("null")) {
                    continue;
                }
                throughPutTotal += Double.valueOf(throughPutValue);
            }
            if(throughPutTotal != 0) {
                throughPutTotal /= avgTPs.getValue().size();
                averageThroughPut.add(avgTPs.getKey()+"="+throughPutTotal);
            }
        }
        return averageThroughPut;
    }


    /**
     * Creates an empty splineArea chart stored as window[name + "chart"] and bound to the element
     * whose id is the name. The ids written by buildM3AppHTMLDivs come from escapeHtml, so the two
     * match only for names that neither encoder changes. The spread default*Options objects and
     * the chartAccentColor variables must already exist as globals when the script runs.
     */
    public static StringBuilder buildJS(String appName) {
        StringBuilder builder = new StringBuilder();
        builder.append("window[\""+escapeJs(appName)+ "chart\"] = new CanvasJS.Chart(\"" +escapeJs(appName)+ "\",\n" +
                       " {animationEnabled: true,\n" +
                       "axisX: {\n" +
                       "...defaultTitleOptions,\n" +
                       "...defaultLabelOptions,\n" +
                       "...defaultAxisXLineOptions,\n" +
                       "valueFormatString: \"hh:mm:ss\"\n" +
                       "},axisY: {\n" +
                       "...defaultTitleOptions,\n" +
                       "...defaultLabelOptions,\n" +
                       "...defaultAxisYLineOptions,\n" +
                       "},toolTip: {\n" +
                       "...defaultTooltipOptions,\n" +
                       "content: \"{label} : {y} {legendText}\"},data: [{\n" +
                       "type: \"splineArea\",\n" +
                       "name: \"Area\",\n" +
                       "color: chartAccentColorDark,\n" +
                       "markerColor: chartAccentColorLight,\n" +
                       "markerSize: 10,\n" +
                       "markerBorderThickness: 2,\n" +
                       "markerBorderColor: \"#fff\",\n" +
                       "dataPoints: []\n" +
                       "}]});\n");
        return builder;
    }

    /**
     * Unlike buildJS, this wraps its output in script tags and stores the chart as window["chart"
     * + name]. It places the data points, chart type, date format and units into the script
     * exactly as given. Scatter charts get markerSize 9 so their points are visible, and every
     * other type gets 0, which shows only the line or bars.
     */
    public static StringBuilder buildDynamicJS(String appName, String chartType, String array, String dateFormat, String units) {
        StringBuilder builder = new StringBuilder();
        builder.append("<script>window[\"chart" +escapeJs(appName)+ "\"] = new CanvasJS.Chart(\"" +escapeJs(appName)+ "\",\n" +
                         " {zoomEnabled: true,\n" +
                         "animationEnabled: false,\n" +
                         "toolTip: {\n" +
                         "...defaultTooltipOptions,\n" +
                         "content: \"{y} "+units+"\"},axisX: {\n" +
                         "...defaultTitleOptions,\n" +
                         "...defaultLabelOptions,\n" +
                         "...defaultAxisXLineOptions,\n" +
                         "valueFormatString: \""+dateFormat+"\",\n" +
                         "crosshair: {\n" +
                         "enabled: true,\n" +
                         "snapToDataPoint: true,\n" +
                         "valueFormatString: \""+dateFormat +"\"\n" +
                         "}}\n" +
                         ",axisY: {\n" +
                         "...defaultTitleOptions,\n" +
                         "...defaultLabelOptions,\n" +
                         "...defaultAxisYLineOptions,\n" +
                         "},data: [{" +
                         "type: \""+chartType+"\",\n" +
                         "markerSize: "+ (chartType.equals("scatter") ? "9" : "0")+",\n" +
                         "color: chartAccentColorDark,\n" +
                         "dataPoints: ["+array+"]\n" +
                         "}]\n" +
                         "});\n" +
                         "</script>");
        return builder;
    }

    /**
     * Returns the markup for one page of JVM rows. Each row holds three empty chart boxes in the
     * loading state and no chart script. Any exception is logged and the markup built so far is
     * returned.
     */
    public static String buildAppMetricsTable(List<String> JVMs, int pageNo, int limit) {
        StringBuilder builder = new StringBuilder();
        try{
            // Pages count from one, so page 3 with limit 10 starts at index 20. end is capped at
            // the list size, so the last page can be short.
            int start = pageNo == 1 ? 0 : (pageNo * limit) - limit ;
            int end = Math.min(start + limit, JVMs.size());
            if(JVMs == null || JVMs.isEmpty())
                return builder.append("<div>No Metrics Found</div>").toString();
            for(int index = start; index < end; index++) {
                // The row id joins the index with the second dash-separated field of the JVM name.
                // A name without '-' therefore throws, and the exception ends the loop.
                builder.append("<div id='"+ index + "_" + escapeHtml(JVMs.get(index).split("-")[1])+ "' class=\"row\">")
                        .append("<h6 class=\"heading\">")
                                .append("<a class=\"hyperlink m3-actions\" onclick=\"m3Actions('"+escapeJs(JVMs.get(index))+"')\"> "+escapeHtml(JVMs.get(index))+"</a>")
                        .append("</h6>")
                        .append("<div class=\"boxes-container grid grid-12\">")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-6 grid-t-6 grid-m-12 loading\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">GC ThroughPut (%)   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.GC_THROUGHPUT.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>")
                                .append("<div class=\"section-loader fill-space\"></div>")
                                .append("<div class=\"chart-container\">")
                                .append("</div>")
                            .append("</div>")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-6 grid-t-6 grid-m-12 loading\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">GC Pause Time (ms)   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.GC_PAUSETIME.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>")
                                .append("<div class=\"section-loader fill-space\"></div>")
                                .append("<div class=\"chart-container\">")
                                .append("</div>")
                            .append("</div>")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-12 grid-t-12 grid-m-12 loading\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">Object Creation Rate   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.OBJECT_CREATION_RATE.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>")
                                .append("<div class=\"section-loader fill-space\"></div>")
                                .append("<div class=\"chart-container\">")
                                .append("</div>")
                            .append("</div>")
                        .append("</div>")
                .append("</div>");
            }
            // Pagination goes after the rows, and the trailing script declares the toolTip and
            // charts globals each time a page is rendered.
            builder.append(buildPagination(JVMs.size(), limit, pageNo));
            builder.append(" <script> var toolTip = {shared: true, content:\"{legendText}\"};\n" +
                           " var charts = []; </script>\n");
        }catch (Exception e){
            s_logger.error("Failed to build M3 Apps HTML table: " +ExceptionUtil.getDetails(e));
        }
        return builder.toString();
    }

    /**
     * Returns the CSS class "red" when problems are reported for these paths, and an empty string
     * otherwise. buildTableRow appends the result to the link's class list.
     */
    public static String isProblemsDetected(StoreMan storeMan, List<String> m3ActionsHistoryFilepaths){
        return M3ActionsServlet.isProblemsDetected(storeMan, m3ActionsHistoryFilepaths) ? "red" : "";
    }

    /**
     * Renders one JVM heading followed by the throughput, pause time and creation rate charts. If
     * all three JSON strings are empty, a single no-data box replaces them. Otherwise each empty
     * series marks its own box no-data and leaves out its chart. Chart ids are "ThroughPut", "pt"
     * or "ocr" followed by the trimmed second dash-separated field of the JVM name. Exceptions are
     * swallowed and the partial markup is returned.
     */
    public static String buildTableRow(String JVM, List<String> m3MetricsFilepaths, StoreMan storeMan, M3ReportResponse reportResponse, String dateFormat){
        StringBuilder builder = new StringBuilder();
        try{
            builder.append("<h6 class=\"heading\">")
                    .append("<a class=\"m3-actions hyperlink " +isProblemsDetected(storeMan, m3MetricsFilepaths)+"\" onclick=\"m3Actions('"+escapeJs(JVM)+"')\"> "+escapeHtml(JVM)+"</a>")
                    .append("</h6>");
            if(isMetricsEmpty(reportResponse)) {
                builder.append("<div class=\"box no-data\" data-empty-message=\"No Data Found\"></div>");
            }else {
                builder.append("<div class=\"boxes-container grid grid-12\">")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-6 grid-t-6 grid-m-12"+
                                    (reportResponse.getGCThroughputJSON().length() == 0 ? " no-data" : "") +"\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">GC ThroughPut (%)   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.GC_THROUGHPUT.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>");
                                // With no braces, this if covers only the chained append that ends
                                // at "</div>" and the semicolon. The closing "</div>" of the box
                                // on the next statement is always added.
                                if(reportResponse.getGCThroughputJSON().length() != 0)
                                builder.append("<div class=\"chart-container chart-container-spline\">")
                                        .append("<div class=\"chart-wrapper m3AppChart\" id='ThroughPut"+escapeHtml(JVM.split("-")[1].trim())+"'></div>")
                                        .append(buildDynamicJS("ThroughPut"+JVM.split("-")[1].trim(), "spline", reportResponse.getGCThroughputJSON(), dateFormat, "%"))
                                .append("</div>");
                     builder.append("</div>")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-6 grid-t-6 grid-m-12" +
                                    (reportResponse.getGCPauseTimeJSON().length() == 0 ? " no-data" : "") +"\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">GC Pause Time (ms)   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.GC_PAUSETIME.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>");
                                // The pause-time chart is a scatter chart, so buildDynamicJS gives
                                // its points visible markers.
                                if(reportResponse.getGCPauseTimeJSON().length() != 0)
                                builder.append("<div class=\"chart-container chart-container-splatter\">")
                                    .append("<div class=\"chart-wrapper m3AppChart\" id='pt"+escapeHtml(JVM.split("-")[1].trim())+"'></div>")
                                    .append(buildDynamicJS("pt"+JVM.split("-")[1].trim(), "scatter", reportResponse.getGCPauseTimeJSON(), dateFormat, "ms"))
                                .append("</div>");
                           builder.append("</div>")
                            .append("<div class=\"box box-chart box-chart-type2 grid-d-4 grid-ds-12 grid-t-12 grid-m-12" +
                                    (reportResponse.getGCCreationRateJSON().length() == 0 ? " no-data" : "") +"\" data-empty-message=\"No Data Found\">")
                                .append("<header class=\"box-header\">")
                                    .append("<h3 class=\"box-heading\">Object Creation Rate   <span class=\"info-tooltip\">\n" +
                                            "       <span class=\"tooltip-marker tooltip-trigger\" aria-describedby=\"tooltip\"></span>\n" +
                                            "       <span class=\"tooltip\" role=\"tooltip\" data-int=\"true\" data-p=\"bottom-end\" data-o-s=\"22\" data-o-d=\"9\">\n       " +
                                            HelpTextM3.OBJECT_CREATION_RATE.getHelpText() + "\n" +
                                            "       </span>\n" +
                                            "   </span></h3>")
                                .append("</header>");
                                // Only this chart needs a unit choice, because creation rates are
                                // byte amounts scaled by the preferred BytesFormatter format.
                                if(reportResponse.getGCCreationRateJSON().length() != 0) {
                                    BytesFormatter.Format preferredFormat = null;
                                    // Units are taken from the first metrics entry only
                                    for (List<String> values : reportResponse.getGcMetrics().values()) {
                                        preferredFormat = M3MetricsReader.preferredFormat(values);
                                        break;
                                    }
                                    // The tooltip unit is the chosen format followed by "/sec".
                                    builder.append("<div class=\"chart-container chart-container-column\">")
                                            .append("<div class=\"chart-wrapper m3AppChart\" id='ocr" + escapeHtml(JVM.split("-")[1].trim()) + "'></div>")
                                            .append(buildDynamicJS("ocr" + JVM.split("-")[1].trim(), "column", reportResponse.getGCCreationRateJSON(), dateFormat, preferredFormat + "/sec"))
                                        .append("</div>");
                                }
                    builder.append("</div>")
                        .append("</div>");
            }
        }catch (Exception e){

        }
        return builder.toString();
    }

    /**
     * True only when all three series are empty strings. A single series with data is enough for
     * buildTableRow to draw the chart grid.
     */
    public static boolean isMetricsEmpty(M3ReportResponse reportResponse) {
        return reportResponse.getGCThroughputJSON().length() == 0 && reportResponse.getGCPauseTimeJSON().length() == 0 && reportResponse.getGCCreationRateJSON().length() == 0;
    }

    /**
     * Returns an empty builder when every JVM fits on one page. pageNo counts from one while
     * counter counts from zero, so the active button is the one where counter equals pageNo - 1,
     * and loadTable receives counter + 1.
     */
    public static StringBuilder buildPagination(int totalJVMCount, int limit, int pageNo) {
        StringBuilder builder = new StringBuilder();
        if (totalJVMCount > limit) {
            // links is the zero-based index of the last page, so 25 JVMs with limit 10 gives links =
            // 2 and 20 JVMs gives 1. The loop below is inclusive, so links + 1 buttons are drawn: 25
            // JVMs with limit 10 shows pages 1 to 3.
            int links = (totalJVMCount > 0) ? (int) Math.ceil((double) totalJVMCount / limit) - 1 : 0;
            int linkStart = 0;
            int linkEnd = 0;
            // Up to 11 pages are all shown. Beyond that, a window of ten buttons follows the
            // current page. With links 20 (21 pages), page 3 shows buttons 1 to 10, page 12 shows
            // 8 to 17, and page 18 shows 12 to 21.
            if (links <= 10) {
                linkStart = 0;
                linkEnd = links;
            } else if (pageNo <= 5) {
                linkStart = 0;
                linkEnd = 9;
                if (linkEnd > links)
                    linkEnd = links;
            } else if (pageNo > 5 && pageNo < (links - 4)) {
                linkStart = pageNo - 5;
                linkEnd = pageNo + 4;
            } else if (pageNo >= (links - 4)) {
                linkStart = links - 9;
                linkEnd = links;
            }
            builder.append("<div class=\"content-pagination\">")
                   .append("<div class=\"pagination\">")
                   .append("<ul>")
                   .append("<li" +(( pageNo == 1) ? " class=\"disabled\"" : " onclick=\"loadPrevPage()\"") + ">")
                   .append("<span class=\"page-link prev"+  ((pageNo == 1) ? " current" : "") +"\">0</span>")
                   .append("</li>");
            for (int counter = linkStart; counter <= linkEnd; ++counter) {
                builder.append("<li"+ ((counter == pageNo-1) ? " class=\"active\"" : "") + " onclick=\"loadTable("+(counter+1)+ ")\">")
                           .append("<span class=\"page-link" + ((counter == pageNo-1) ? " current" : "") +"\">")
                           .append(counter+1)
                           .append("</span>")
                       .append("</li>");
            }
                // pageNo > links holds only on the last page, since the last page number is links
                // + 1, so Next is disabled there.
                builder.append("<li"+( pageNo > links ? " class =\"disabled\"" : " onclick=\"loadNextPage()\"") +">")
                       .append("<span class=\"page-link next"+ ( pageNo > links ?" current" : "") +"\">0</span>")
                       .append("</li>")
                    .append("</ul>")
                    .append("</div></div>");
        }
        return builder;
    }

    /**
     * Returns the current time minus the given minutes in the JVM's default zone. The date-picker
     * form uses colons; the other form puts a literal T before the time and uses dashes, like
     * getTimeByTimezone. Negative minutes give a time in the future.
     */
    public static String getTimeStamp(int minutes, Boolean isDatePicker) {
        SimpleDateFormat formatter = new SimpleDateFormat(isDatePicker ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd'T'HH-mm-ss");
        // minutes * 60000L is computed as a long, so a range of 30 days or more does not overflow.
        Date date = new Date(new Date().getTime() - (minutes * 60000L));
        return formatter.format(date);
    }

    /**
     * The zone id arrives Base64-encoded and is decoded before lookup. An id that fails
     * StringUtil.isValid, or any failure during decoding or formatting, falls back to the default
     * zone through getTimeStamp. A decoded name that TimeZone does not recognise gives GMT.
     */
    public static String getTimeStampByTimeZone(int minutes, String timeZoneId, Boolean isDatePicker) {
        if(!StringUtil.isValid(timeZoneId))
            return getTimeStamp(minutes, isDatePicker);
        try {
            TimeZone timeZone = TimeZone.getTimeZone(CodecUtil.base64Decode(timeZoneId));
            Date date = new Date(new Date().getTime() - (minutes * 60000L));
            SimpleDateFormat dateFormat = new SimpleDateFormat(isDatePicker ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd'T'HH-mm-ss");
            dateFormat.setTimeZone(timeZone);
            return  dateFormat.format(date);
        }catch (Exception e){

        }
        return getTimeStamp(minutes, isDatePicker);
    }

    /**
     * The hour thresholds are checked in order: under 1 gives HH:mm:ss, 1 to 23 gives HH:mm, and
     * 24 to 71 gives the day pattern. 720 and above gives MMM D, and anything from 72 to 719 falls
     * to MMM D HH:mm, so "100" yields MMM_D_HH_mm. Non-numeric input is logged and gets MMM_D.
     */
    public static String getDateFormat(String noOfHrs) {
        try {
            Integer noOfHrsInt = Integer.valueOf(noOfHrs);
            if (noOfHrsInt < 1)
                return HH_mm_ss;
            else if (noOfHrsInt < 24)
                return HH_mm;
            else if (noOfHrsInt < 72)
                return DAY_D_HH_mm;
            else if (noOfHrsInt >= 720)
                return MMM_D;
            else
                return MMM_D_HH_mm;
        }catch (Exception e){
            s_logger.error("Failed to getDateFormat: "+ ExceptionUtil.getDetails(e));
        }
        return MMM_D;
    }

    /**
     * Places the application name after the first dash-separated part of the search text. "a-b"
     * gives "a-app-b", and "a-b-c" also gives "a-app-b", because only the first two parts are
     * used. "a-" splits to one part and gives "a-app-". Text without a dash gives "ip-app" when it
     * is an IPv4 address and "app-text" otherwise.
     */
    public static String buildFilterText(String appName, String searchValue) {
        StringBuilder filterValue = new StringBuilder();
        if(searchValue.contains("-")){
            String[] ipAndPID = searchValue.split("-");
            return filterValue.append(ipAndPID[0]).append("-").append(appName).append("-")
                    .append(ipAndPID.length > 1 ? ipAndPID[1] : "").toString();
        }else if(isValidIPv4(searchValue)) {
            return filterValue.append(searchValue).append("-").append(appName)
                   .toString();
        }
        return filterValue.append(appName).append("-").append(searchValue)
                .toString();
    }
    /**
     * The whole string must match four dot-separated decimal octets from 0 to 255. Octets may
     * carry leading zeros up to three digits, so "010" is accepted. The pattern is compiled on
     * every call.
     */
    public static boolean isValidIPv4(String ipAddress) {
        String ipv4Pattern = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";
        return Pattern.matches(ipv4Pattern, ipAddress);
    }

    /**
     * String.valueOf turns null into the text "null". Both quote characters are encoded, so the
     * result can go inside single- or double-quoted attributes as well as element text.
     */
    private static String escapeHtml(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static String escapeJs(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ' ') {
                escaped.append(c);
            } else {
                escaped.append(String.format("\\u%04x", (int) c));
            }
        }
        return escaped.toString();
    }
}

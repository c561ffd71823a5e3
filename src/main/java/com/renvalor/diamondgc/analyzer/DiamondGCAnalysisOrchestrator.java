/*
 * Builds one GCAnalysisResult from a GC log by running a fixed sequence of analyzers over the
 * time-filtered log and storing each outcome on the result. The order matters: heap stats come
 * first because the leak analyzers and the acute leak detector read them, and the heap leak
 * verdict feeds the metaspace analyzer. All three verdicts plus the frequent full GC flag are then
 * read back from the result by the acute detector. Collector-specific computers fill in phase and
 * pause stats, and the long pause, GC cause and JVM settings analyzers run last because each
 * consumes stats set by earlier steps.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.AcuteMemoryLeakStats;
import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.ConsecutiveGCEvent;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventSubType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCSubTypeStats;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.entity.TimeFilterInput;
import com.renvalor.diamondgc.filter.TimeFilter;
import com.renvalor.diamondgc.solution.DiamondSolutionProvider;
import com.renvalor.diamondgc.solution.FrequentFullGCSolutionProvider;
import com.renvalor.entity.GCThreshold;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DiamondGCAnalysisOrchestrator {

 /**
 * Runs the analyzers over the time-filtered GC log and collects their outputs
 * into a single result. Returns null when the log has no GC events.
 * */
 public GCAnalysisResult orchestrate(GCLog gcLog,
                                        final String originalFileName,
                                          GCThreshold threshold,
                                   TimeFilterInput tfInput,
                                final HttpServletRequest request) {
        // The emptiness check runs on the unfiltered log; the time filter below is applied only
        // once there is at least one event.
        if (gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0) {
            return null;
        }

        // From here on every analyzer receives the log returned by TimeFilter.filter, not the one
        // passed in.
        gcLog = TimeFilter.filter(gcLog, tfInput);

        GCAnalysisResult result = new GCAnalysisResult();
        result.setGcLog(gcLog);
        result.setOriginalFileName(originalFileName);
        HeapStatsComputer computer = new HeapStatsComputer();
        // Heap stats must be set before the leak analyzers and the acute detector run, since they
        // read the overall heap size from them.
        result.setJVMHeapStats((JVMHeapStats) (computer.analyze(gcLog, request)));

        ConsecutiveFullGCAnalyzer repeatedFullGCAnalyzer = new ConsecutiveFullGCAnalyzer();

        // These consecutive full GC stats are shared: they gate the solution lookup below and are
        // handed to both leak analyzers.
        ConsecutiveFullGCStats consecutiveFullGCStats = (ConsecutiveFullGCStats) (repeatedFullGCAnalyzer.analyze(gcLog, request));
        result.setConsecutiveFullGCStats(consecutiveFullGCStats);

        FrequentFullGCAnalyzer frequentFullGCAnalyzer = new FrequentFullGCAnalyzer();

        Boolean isFrequentFullGC = (Boolean) (frequentFullGCAnalyzer.analyze(gcLog, request));

        result.setIsFrequentFullGC(isFrequentFullGC);

        // Frequent full GC solutions are attached only when no consecutive full GC runs were
        // found; otherwise frequentFullGCSolution stays unset.
        if (isFrequentFullGC && !isRepeatedFullGCHappening(consecutiveFullGCStats.getConsecutiveGCEvents())) {
            FrequentFullGCSolutionProvider sp = new FrequentFullGCSolutionProvider();
            List<DiamondSolutionProvider.Solution> frequentFullGCSolution = sp.solution(gcLog);
            result.setFrequentFullGCSolution(frequentFullGCSolution);
        }

        MemoryLeakAnalyzer memoryLeakAnalyzer = new MemoryLeakAnalyzer();
        memoryLeakAnalyzer.setConsecutiveFullGCStats(consecutiveFullGCStats);
        memoryLeakAnalyzer.setHeapStats(result.getJVMHeapStats());
        result.setIsMemoryLeak((Boolean) (memoryLeakAnalyzer.analyze(gcLog, request)));

        MemoryLeakMetaSpaceAnalyzer memoryLeakMetaSpaceAnalyzer = new MemoryLeakMetaSpaceAnalyzer();
        memoryLeakMetaSpaceAnalyzer.setConsecutiveFullGCStats(consecutiveFullGCStats);
        memoryLeakMetaSpaceAnalyzer.setHeapStats(result.getJVMHeapStats());
        // The metaspace analyzer receives the heap leak verdict, so it has to run after the
        // MemoryLeakAnalyzer call above.
        memoryLeakMetaSpaceAnalyzer.setIsHeapMemoryLeak(result.isMemoryLeak());
        result.setIsMetaSpaceMemoryLeak((Boolean) (memoryLeakMetaSpaceAnalyzer.analyze(gcLog, request)));

        // It reads both leak verdicts and the frequent full GC flag from the result.
        AcuteMemoryLeakDetector acuteMemoryLeakDetector = new AcuteMemoryLeakDetector();
        // setResult must come before analyze, because doAnalyze also reads the heap stats from
        // this result to scale its slope limit.
        acuteMemoryLeakDetector.setResult(result);
        result.setAmlStats((AcuteMemoryLeakStats) (acuteMemoryLeakDetector.analyze(gcLog, request)));

        TimeAnalyzer timeAnalyzer = new TimeAnalyzer();
        // The return value of analyze is ignored; the two flags and the CPU time stats are read
        // through the getters afterwards.
        timeAnalyzer.analyze(gcLog, request);
        result.setRealTimeHigherThanUserAndSystem(timeAnalyzer.getRealTimeHigherThanUserAndSystem());
        result.setSysTimeHigherThanUser(timeAnalyzer.getSysTimeHigherThanUser());
        result.getJVMHeapStats().setCpuTimeStats(timeAnalyzer.getCpuTimeStats());

        // Classic G1 logs use G1GCStatsComputer while multi-line G1 logs go to
        // Java9G1GCStatsComputer below; the two conditions exclude each other.
        if(gcLog.isG1GCLog()&&!gcLog.isJava9MultiLineGCLog()){
     G1GCStatsComputer g1StatsComputer=new G1GCStatsComputer();
     Map<GCEventSubType, GCSubTypeStats> g1GCSubtypesStats=(Map)(g1StatsComputer.analyze(gcLog, request));
     result.getJVMHeapStats().setGcSubTypesStats(g1GCSubtypesStats);
     result.getJVMHeapStats().setTotalGCSubTypeStats(g1StatsComputer.getTotalStats());
     result.getJVMHeapStats().getGCStats().setPauseGCTimeStats(g1StatsComputer.getPauseGCTimeStats());
     result.getJVMHeapStats().getGCStats().setConcurrentGCTimeStats(g1StatsComputer.getConcurrentGCTimeStats());
    }

        // Each collector block sets the pause and concurrent time stats again, so if a log matched
        // more than one block, the last matching block's values remain.
        if(gcLog.isShenandoahGCLog()){
            ShenandoahStatsComputer shenandoahStatsComputer=new ShenandoahStatsComputer();
            shenandoahStatsComputer.analyze(gcLog,request);

            result.getJVMHeapStats().setPhasesStats(shenandoahStatsComputer.getPhasesStats());
            result.getJVMHeapStats().getGCStats().setPauseGCTimeStats(shenandoahStatsComputer.getPauseGCTimeStats());
            result.getJVMHeapStats().getGCStats().setConcurrentGCTimeStats(shenandoahStatsComputer.getConcurrentGCTimeStats());

            // Only the Shenandoah branch calls determinGCDurationPauseGraphs on the heap stats.
            HeapStatsComputer.determinGCDurationPauseGraphs(gcLog, result.getJVMHeapStats()) ;
        }

        if(gcLog.isZGCLog()){
            ZStatsComputer zStatsComputer=new ZStatsComputer();
            zStatsComputer.analyze(gcLog,request);

            result.getJVMHeapStats().setPhasesStats(zStatsComputer.getPhasesStats());
            result.getJVMHeapStats().getGCStats().setPauseGCTimeStats(zStatsComputer.getPauseGCTimeStats());
            result.getJVMHeapStats().getGCStats().setConcurrentGCTimeStats(zStatsComputer.getConcurrentGCTimeStats());

        }

        if(gcLog.isCMSGCLog()){
            CMSGCStatsComputer CMSGCstatsComputer=new CMSGCStatsComputer();
            CMSGCstatsComputer.analyze(gcLog,request);

            result.getJVMHeapStats().setPhasesStats(CMSGCstatsComputer.getPhasesStats());
            result.getJVMHeapStats().getGCStats().setPauseGCTimeStats(CMSGCstatsComputer.getPauseGCTimeStats());
            result.getJVMHeapStats().getGCStats().setConcurrentGCTimeStats(CMSGCstatsComputer.getConcurrentGCTimeStats());

        }

        if(gcLog.isJava9MultiLineGCLog()&&gcLog.isG1GCLog()){
            Java9G1GCStatsComputer java9G1GCStatsComputer=new Java9G1GCStatsComputer();
            java9G1GCStatsComputer.analyze(gcLog,request);

            result.getJVMHeapStats().setPhasesStats(java9G1GCStatsComputer.getPhasesStats());
            result.getJVMHeapStats().getGCStats().setPauseGCTimeStats(java9G1GCStatsComputer.getPauseGCTimeStats());
            result.getJVMHeapStats().getGCStats().setConcurrentGCTimeStats(java9G1GCStatsComputer.getConcurrentGCTimeStats());

        }

        // Android event stats are computed for every log, without any collector check.
        AndroidStatsComputer androidStatsComputer=new AndroidStatsComputer();
        Map<String, GCTimeStats>  androidEventsStats=(Map)( androidStatsComputer.analyze(gcLog,request));
        result.getJVMHeapStats().setAndroidEventsStats(androidEventsStats);

        // The long pause analyzer is given the GC stats, which already hold the pause stats from
        // the collector blocks, and the caller's threshold before analyze runs.
        LongPauseAnalyzer longPauseAnalyzer = new LongPauseAnalyzer(request);
        longPauseAnalyzer.setGCStats(result.getJVMHeapStats().getGCStats());
        longPauseAnalyzer.setThreshold(threshold);

        List<GCEvent> longPauses = (List) longPauseAnalyzer.analyze(gcLog, request);
        // Long pauses are stored only when both the heap stats and their GC stats exist.
        if (result.getJVMHeapStats() != null && result.getJVMHeapStats().getGCStats() != null) {
            result.getJVMHeapStats().getGCStats().setLongPauses(longPauses);
        }

        GCCauseStatsAnalyzer gcCauseStatsAnalyzer = new GCCauseStatsAnalyzer();
        gcCauseStatsAnalyzer.setGCStats(result.getJVMHeapStats().getGCStats());
        // Cause stats go onto the result before the JVM settings analyzer reads them back through
        // getGcCauseStats.
        result.setGcCauseStats((List) (gcCauseStatsAnalyzer.analyze(gcLog, request)));
        result.addGCCauseRecommendations(gcCauseStatsAnalyzer.getRecommendations());

        JVMSettingsAnalyzer jvmHeapSizeAnalyzer = new JVMSettingsAnalyzer();
        jvmHeapSizeAnalyzer.setHeapStats(result.getJVMHeapStats());
        jvmHeapSizeAnalyzer.setGCCauseStats(result.getGcCauseStats());
        jvmHeapSizeAnalyzer.setRequest(request);
        List jvmHeapSizeRecommendations =
                (List) jvmHeapSizeAnalyzer.analyze(gcLog, request);
        result.addJVMHeapSizeRecommendations(jvmHeapSizeRecommendations);

        // The duration summary is computed last, after every other step has written to the heap
        // stats.
        GCDurationAnalyzer.computeGCDurationSummary(result.getJVMHeapStats(), gcLog);
        return result;
    }


    /**
     * Returns true only for a non-null, non-empty list; null and empty both count as no
     * consecutive full GCs.
     */
    protected boolean isRepeatedFullGCHappening(final List<ConsecutiveGCEvent> repeatedFullGCEvents) {
        if (repeatedFullGCEvents != null && repeatedFullGCEvents.size() != 0) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }


}

package com.renvalor.diamondgc.analyzer;

/**
 * Phase time stats of G1 (JDK 9+ unified logging) logs, whose events are each one phase.
 */
public class Java9G1GCStatsComputer extends PhasesStatsComputer {
}

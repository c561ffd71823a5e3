package com.renvalor.diamondgc.analyzer;

/**
 * Phase time stats of Shenandoah logs, whose events are each one phase.
 */
public class ShenandoahStatsComputer extends PhasesStatsComputer {
}

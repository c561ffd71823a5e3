package com.renvalor.diamondgc.analyzer;

/**
 * Phase time stats of CMS logs, whose events are each one phase.
 */
public class CMSGCStatsComputer extends PhasesStatsComputer {
}

package com.renvalor.diamondgc.reporter;

/**
 * The GC causes section; the page prints it from GCAnalysisResult.getGcCauseStats().
 */
public class GCCauseHTMLBuilder {
}

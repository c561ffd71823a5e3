package com.renvalor.diamondgc.reporter;

/**
 * The frequent "Metadata GC Threshold" finding. HTMLBuilders declares it but never builds it.
 */
public class MetadataThresholdHTMLBuilder {
}

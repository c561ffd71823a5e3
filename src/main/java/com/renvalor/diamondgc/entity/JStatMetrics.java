package com.renvalor.diamondgc.entity;

/**
 * GC figures sampled by jstat instead of read from GC events; logs of events carry none.
 */
public class JStatMetrics {
}

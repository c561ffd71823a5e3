package com.renvalor.diamondgc.api.pojo;

/**
 * Links to the graphs of a report; the API builds none yet, so callers pass null.
 */
public class Graphs {
}

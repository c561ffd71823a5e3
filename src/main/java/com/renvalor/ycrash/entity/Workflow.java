package com.renvalor.ycrash.entity;

/**
 * Kinds of work whose data StoreMan keeps. RCA: an incident's artifacts and analyses.
 */
public enum Workflow {
	RCA
}

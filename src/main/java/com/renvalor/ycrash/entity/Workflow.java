package com.renvalor.ycrash.entity;

/**
 * Kinds of work whose data StoreMan keeps. RCA: an incident's artifacts and analyses. M3: the
 * metrics packets an agent sends between incidents.
 */
public enum Workflow {
	RCA, M3
}

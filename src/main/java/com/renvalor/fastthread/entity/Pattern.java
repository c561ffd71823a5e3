package com.renvalor.fastthread.entity;

/**
 * The kinds of problem the analyses report, each with the part of the system it affects.
 */
public enum Pattern {
	// thread dump problems
	TRAFFIC_JAM(Effect.THREADS),
	WEBLOGIC_STUCK_THREADS(Effect.THREADS),
	CIRCULAR_DEADLOCK(Effect.THREADS),
	DEADLOCK(Effect.THREADS),
	SEVERAL_SCAVENGERS(Effect.THREADS),
	NOMAD_FINALIZER(Effect.THREADS),
	ADDITIVES(Effect.THREADS),
	PORTFOLIO(Effect.THREADS),
	EXCEPTION(Effect.THREADS),
	THREADS_PAUSED(Effect.THREADS),
	RSI(Effect.THREADS),
	ALL_ROADS_TO_ROME(Effect.THREADS),
	THREAD_MILL(Effect.THREADS),
	ATHEROSCLEROSIS(Effect.THREADS),
	LENGTHY_THREADS(Effect.THREADS),
	THREAD(Effect.THREADS),
	TOP_DATA(Effect.CPU),
	// device and application problems
	CPU_USAGE(Effect.CPU),
	SYS_TIME(Effect.CPU),
	WA_TIME(Effect.CPU),
	ST_TIME(Effect.CPU),
	SI_TIME(Effect.CPU),
	HI_TIME(Effect.CPU),
	NI_VALUE(Effect.CPU),
	MEMORY_USAGE(Effect.MEMORY),
	MEM_WARN(Effect.MEMORY),
	MEM_DANGER(Effect.MEMORY),
	SWAP_WARN(Effect.MEMORY),
	DISK_USAGE(Effect.DISK),
	PING_WARN(Effect.NETWORK),
	GC(Effect.GC),
	HEAP(Effect.HEAP),
	APP_LOG_DANGER(Effect.LOG);

	/**
	 * The part of the system a problem affects; problems are grouped by it.
	 */
	public enum Effect {
		THREADS, CPU, MEMORY, DISK, NETWORK, GC, HEAP, LOG
	}

	private final Effect effect;

	Pattern(Effect effect) {
		this.effect = effect;
	}

	public Effect getEffect() {
		return effect;
	}
}

package com.renvalor.ycrash.entity;

/**
 * The files of an incident folder. Each artifact or analysis sits in the folder under its
 * fileName(). GC, THREAD_DUMP and HEAP_DUMP hold the analysis of that artifact, one JSON document on
 * the first line.
 */
public enum YCrashDataType {
	NOTES("notes.txt"), META_DATA("metadata.txt"), GC("gc.json"), THREAD_DUMP("td.json"), HEAP_DUMP("hd.json"),
	/** The device's captures as the agent sends them: top, ps, the kernel parameters, vmstat, df, netstat, ping, dmesg. */
	TOP("top.txt"), PS("ps.txt"), KERNEL("kernel.txt"), VMSTAT("vmstat.txt"), DF("df.txt"), NETSTAT("netstat.txt"),
	PING("ping.txt"), DMESG("dmesg.txt"),
	/** The web server's access log and the application log (newer incidents keep their logs in the logs/ folder). */
	ACCESS_LOG("access-log.txt"), APP_LOG("applog.txt"),
	/** The heap histogram sub-report (HDSubParser). */
	HDSUB("hdsub.txt"),
	/** The device findings of the incident: one JSON DeviceRCA per line. */
	RCA("device-rca.txt");

	private final String fileName;

	YCrashDataType(String fileName) {
		this.fileName = fileName;
	}

	public String fileName() {
		return fileName;
	}
}

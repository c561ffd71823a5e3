package com.renvalor.ycrash.entity.netstat;

import java.util.ArrayList;
import java.util.List;

/**
 * The TCP and UDP sockets of one netstat capture, in the order listed.
 */
public class NetstatData {

	private List<NetstatRecord> records = new ArrayList<>();

	public List<NetstatRecord> getRecords() {
		return records;
	}
}

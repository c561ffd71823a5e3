package com.renvalor.ycrash.parser;

import java.util.List;

import com.renvalor.ycrash.entity.netstat.NetstatData;
import com.renvalor.ycrash.entity.netstat.NetstatRecord;

/**
 * Reads "netstat -an" output. Only TCP and UDP socket lines are kept (the protocol column starts
 * with tcp or udp); headers and UNIX domain sockets are skipped. Linux and Mac print the receive
 * and send queues after the protocol; Windows does not, so the layout is told per line by whether
 * the next two columns are numbers. Lines with too few columns are skipped.
 */
public class NetstatParser {

	public static NetstatData parse(List<String> content) {
		NetstatData data = new NetstatData();
		for (String line : content) {
			String[] columns = line.trim().split("\\s+");
			String protocol = columns[0].toLowerCase();
			if (!protocol.startsWith("tcp") && !protocol.startsWith("udp")) {
				continue;
			}
			NetstatRecord record = new NetstatRecord();
			record.setProtocol(protocol);
			int addressIndex = 1;
			if (columns.length >= 5 && isNumber(columns[1]) && isNumber(columns[2])) {
				record.setRecvQ(Long.parseLong(columns[1]));
				record.setSendQ(Long.parseLong(columns[2]));
				addressIndex = 3;
			} else if (columns.length < 3) {
				continue;
			}
			record.setLocalAddress(columns[addressIndex]);
			record.setForeignAddress(columns[addressIndex + 1]);
			record.setState(columns.length > addressIndex + 2 ? columns[addressIndex + 2] : "");
			data.getRecords().add(record);
		}
		return data;
	}

	private static boolean isNumber(String text) {
		return text.matches("\\d+");
	}
}

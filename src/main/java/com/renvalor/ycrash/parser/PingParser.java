package com.renvalor.ycrash.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.renvalor.ycrash.entity.PingData;

/**
 * Reads the output of one ping run (Linux, Mac or Windows): the host pinged, each reply's time,
 * and the packet summary. Its errors are the unreachable and unknown-host lines, each message
 * once, and a packet loss above zero. Lines that match nothing are skipped.
 */
public class PingParser {

	private static final Pattern HEADER = Pattern.compile("^(?:PING|Pinging)\\s+(\\S+)");
	private static final Pattern TIME = Pattern.compile("time[=<]([\\d.]+)\\s*ms");
	private static final Pattern TRANSMITTED = Pattern.compile("(\\d+) packets transmitted|Sent = (\\d+)");
	private static final Pattern RECEIVED = Pattern.compile("(\\d+) (?:packets )?received|Received = (\\d+)");
	private static final Pattern LOSS = Pattern.compile("([\\d.]+)% (?:packet )?loss");
	private static final Pattern ERROR = Pattern.compile("(?i)unreachable|unknown host|could not find host|not known");

	public static PingData parse(List<String> content) {
		PingData data = new PingData();
		for (String line : content) {
			Matcher matcher = HEADER.matcher(line);
			if (data.getHeader() == null && matcher.find()) {
				data.setHeader(matcher.group(1));
				continue;
			}
			matcher = TIME.matcher(line);
			if (matcher.find()) {
				data.getTimes().add(Float.parseFloat(matcher.group(1)));
				continue;
			}
			if (ERROR.matcher(line).find()) {
				String error = line.replaceAll("icmp_seq=\\d+\\s*", "").trim();
				if (!data.getPingErrors().contains(error)) {
					data.getPingErrors().add(error);
				}
				continue;
			}
			matcher = TRANSMITTED.matcher(line);
			if (matcher.find()) {
				data.setTransmitted(Integer.parseInt(group(matcher)));
			}
			matcher = RECEIVED.matcher(line);
			if (matcher.find()) {
				data.setReceived(Integer.parseInt(group(matcher)));
			}
			matcher = LOSS.matcher(line);
			if (matcher.find()) {
				data.setPacketLoss(Float.parseFloat(matcher.group(1)));
			}
		}
		if (data.getPacketLoss() > 0) {
			data.getPingErrors().add(data.getPacketLoss() + "% packet loss while pinging " + data.getHeader() + ".");
		}
		return data;
	}

	private static String group(Matcher matcher) {
		return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
	}
}

package com.renvalor.ycrash.parser;

import com.renvalor.ycrash.entity.heap.HDSub;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a class histogram as jmap -histo and jcmd GC.class_histogram print it: rows
 * "   1:  12345  678900  [B (java.base@17)" and a "Total  15801  761844" line. Other lines are
 * skipped. Without a Total line the totals are the sums of the rows.
 */
public class HDSubParser {

	private static final Pattern ROW = Pattern.compile("^\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)");
	private static final Pattern TOTAL = Pattern.compile("^\\s*Total\\s+(\\d+)\\s+(\\d+)");

	public static HDSub parse(List<String> content) {
		HDSub hdSub = new HDSub();
		long instances = 0;
		long bytes = 0;
		boolean hasTotal = false;
		for (String line : content) {
			Matcher matcher = ROW.matcher(line);
			if (matcher.find()) {
				HDSub.ClassRow row = new HDSub.ClassRow(matcher.group(3), Long.parseLong(matcher.group(1)),
						Long.parseLong(matcher.group(2)));
				hdSub.getRows().add(row);
				instances += row.getInstances();
				bytes += row.getBytes();
				continue;
			}
			matcher = TOTAL.matcher(line);
			if (matcher.find()) {
				hdSub.setTotalInstances(Long.parseLong(matcher.group(1)));
				hdSub.setTotalBytes(Long.parseLong(matcher.group(2)));
				hasTotal = true;
			}
		}
		if (!hasTotal) {
			hdSub.setTotalInstances(instances);
			hdSub.setTotalBytes(bytes);
		}
		return hdSub;
	}
}

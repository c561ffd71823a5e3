package com.renvalor.ycrash.parser.dmesg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.renvalor.common.entity.OSType;
import com.renvalor.ycrash.entity.dmesg.DmesgData;

/**
 * Reads kernel messages of one OS layout: each line whose start matches the layout's pattern
 * gives its time (group 1, runs of spaces made one) and text (group 2). A line that does not
 * match is kept as an entry with no time and the line as its text; blank lines are skipped. On
 * Windows, a log holding wevtutil's "Event[n]" blocks becomes one raw entry.
 */
public class DmesgParser {

	public static final String WINDOWS_EVENT = "Event[";

	private final OSType osType;
	private final Pattern linePattern;

	public DmesgParser(OSType osType, Pattern linePattern) {
		this.osType = osType;
		this.linePattern = linePattern;
	}

	public List<DmesgData> parse(List<String> content) {
		List<DmesgData> dmesgDatas = new ArrayList<>();
		if (osType == OSType.WINDOWS && content.stream().anyMatch(line -> line.startsWith(WINDOWS_EVENT))) {
			DmesgData data = newData(null, String.join("\n", content));
			data.setRawData(true);
			dmesgDatas.add(data);
			return dmesgDatas;
		}
		for (String line : content) {
			if (line.trim().isEmpty()) {
				continue;
			}
			Matcher matcher = linePattern.matcher(line.trim());
			if (matcher.matches()) {
				dmesgDatas.add(newData(matcher.group(1).trim().replaceAll("\\s+", " "), matcher.group(2)));
			} else {
				dmesgDatas.add(newData(null, line.trim()));
			}
		}
		return dmesgDatas;
	}

	private DmesgData newData(String timeStamp, String description) {
		DmesgData data = new DmesgData();
		data.setOsType(osType);
		data.setTimeStamp(timeStamp);
		data.setDescription(description);
		return data;
	}
}

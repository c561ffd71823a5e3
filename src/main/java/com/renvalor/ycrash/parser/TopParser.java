package com.renvalor.ycrash.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.renvalor.common.entity.OSType;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;

/**
 * Reads the top output of one OS into screens. A screen begins at a line starting with the OS's
 * screen start. Above the heading, the CPU line gives the CPU time split ("%Cpu(s): 1.0 us, ...",
 * "Cpu(s): 1.0%us, ...", "CPU usage: 1.0% user, ...") and the "Mem" and "Swap" lines their
 * total, free and used figures. The heading names the columns; each row under it gives a task's
 * id, CPU and memory cells (a size such as 1024M+ is read in bytes) and its command, which takes
 * any extra words (a command line or name with spaces). Rows run to the next screen; a line with
 * too few cells, or whose id, CPU or memory cell is not a number, is skipped, and so is id 0
 * (Windows' Idle and _Total counters, no processes).
 */
public class TopParser {

	private static final Pattern CPU_TIME = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*%?\\s*(user|sys|idle|us|sy|ni|id|wa|hi|si|st)\\b");
	private static final Map<String, String> CPU_TIME_NAMES = Map.of("user", "us", "sys", "sy", "idle", "id");
	private static final Pattern MEMORY_LINE = Pattern.compile("\\S+ (Mem|Swap)\\s*:(.*)");
	private static final Pattern MEMORY_FIGURE = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\+?\\s*(total|free|used)");
	private static final Pattern NUMBER = Pattern.compile("(\\d+(?:[.,]\\d+)?)([BKMGT]?)[+-]?");
	private static final String UNITS = "BKMGT";

	private final OSType osType;
	private final String screenStart;
	private final String pidColumn;
	private final String cpuColumn;
	private final String memoryColumn;
	private final String commandColumn;

	public TopParser(OSType osType, String screenStart, String pidColumn, String cpuColumn, String memoryColumn, String commandColumn) {
		this.osType = osType;
		this.screenStart = screenStart;
		this.pidColumn = pidColumn;
		this.cpuColumn = cpuColumn;
		this.memoryColumn = memoryColumn;
		this.commandColumn = commandColumn;
	}

	public boolean startsScreen(String line) {
		return line.trim().startsWith(screenStart);
	}

	public List<TopData> parse(List<String> content) {
		List<TopData> topDatas = new ArrayList<>();
		TopData topData = null;
		List<String> columns = null;
		for (String line : content) {
			String trimmed = line.trim();
			if (startsScreen(line)) {
				topData = new TopData();
				topData.setOsType(osType);
				topDatas.add(topData);
				columns = null;
			}
			if (topData == null) {
				continue;
			}
			if (columns == null) {
				List<String> cells = Arrays.asList(trimmed.split("\\s+"));
				if (cells.contains(pidColumn) && cells.contains(cpuColumn)) {
					columns = cells;
				} else {
					readSummary(trimmed, topData);
				}
				continue;
			}
			TaskTableRow row = readRow(trimmed.split("\\s+"), columns);
			if (row != null) {
				topData.getTaskRows().add(row);
			}
		}
		return topDatas;
	}

	private static void readSummary(String line, TopData topData) {
		if (line.contains("Cpu(s)") || line.startsWith("CPU usage")) {
			Matcher matcher = CPU_TIME.matcher(line);
			while (matcher.find()) {
				topData.getCpuTimes().put(CPU_TIME_NAMES.getOrDefault(matcher.group(2), matcher.group(2)), toNumber(matcher.group(1)));
			}
			return;
		}
		Matcher memoryLine = MEMORY_LINE.matcher(line);
		if (memoryLine.matches()) {
			Map<String, Float> figures = memoryLine.group(1).equals("Mem") ? topData.getMemory() : topData.getSwap();
			Matcher matcher = MEMORY_FIGURE.matcher(memoryLine.group(2));
			while (matcher.find()) {
				figures.put(matcher.group(2), toNumber(matcher.group(1)));
			}
		}
	}

	private TaskTableRow readRow(String[] cells, List<String> columns) {
		int extra = cells.length - columns.size();
		if (extra < 0) {
			return null;
		}
		int commandIndex = columns.indexOf(commandColumn);
		try {
			long pid = Long.parseLong(cell(cells, columns, pidColumn, commandIndex, extra));
			if (pid == 0) {
				return null;
			}
			TaskTableRow row = new TaskTableRow(pid, toNumber(cell(cells, columns, cpuColumn, commandIndex, extra)),
					toNumber(cell(cells, columns, memoryColumn, commandIndex, extra)));
			row.setCommand(String.join(" ", Arrays.copyOfRange(cells, commandIndex, commandIndex + extra + 1)));
			return row;
		} catch (NumberFormatException e) {
			// a stray line among the rows
			return null;
		}
	}

	/**
	 * The cell of the named column; the columns after the command move right by its extra words.
	 */
	private static String cell(String[] cells, List<String> columns, String column, int commandIndex, int extra) {
		int index = columns.indexOf(column);
		return cells[index > commandIndex ? index + extra : index];
	}

	/**
	 * A number as top prints it (decimal point or comma); a size unit (B, K, M, G, T) makes it
	 * bytes, and a trailing + or - (a change mark) is dropped.
	 */
	private static float toNumber(String cell) {
		Matcher matcher = NUMBER.matcher(cell);
		if (!matcher.matches()) {
			throw new NumberFormatException("Not a number: " + cell);
		}
		int power = matcher.group(2).isEmpty() ? 0 : UNITS.indexOf(matcher.group(2));
		return (float) (Double.parseDouble(matcher.group(1).replace(',', '.')) * Math.pow(1024, power));
	}
}

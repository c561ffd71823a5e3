package com.renvalor.hserrpid.parser;

import com.renvalor.hserrpid.entity.HsErrPid;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the JVM's fatal error log (hs_err_pid&lt;pid&gt;.log): the '#' header, the current thread
 * with its native and Java frames, and the summary lines.
 */
public class HsErrPidParser {

	private static final Logger s_logger = LogManager.getLogger(HsErrPidParser.class);

	public static final String FATAL_ERROR = "A fatal error has been detected by the Java Runtime Environment";
	public static final String INSUFFICIENT_MEMORY = "There is insufficient memory for the Java Runtime Environment to continue";
	public static final String JRE_VERSION = "JRE version:";
	public static final String JAVA_VM = "Java VM:";
	public static final String PROBLEMATIC_FRAME = "Problematic frame:";
	public static final String CURRENT_THREAD = "Current thread ";
	public static final String NATIVE_FRAMES = "Native frames:";
	public static final String JAVA_FRAMES = "Java frames:";
	public static final String COMMAND_LINE = "Command Line:";
	public static final String JAVA_COMMAND = "java_command:";
	public static final String HOST = "Host:";
	public static final String TIME = "Time:";

	private static final Pattern SIGNAL = Pattern.compile("^(SIG\\w+|EXCEPTION_\\w+) ");
	private static final Pattern PID_TID = Pattern.compile("pid=(\\d+), tid=(\\d+)");

	/**
	 * True when the '#' header at the top of the content announces a JVM fatal error or a JVM
	 * out of native memory. Any other text (a thread dump, a GC log) gives false.
	 */
	public static boolean isHsErrPidFile(List<String> lines, String fileName) {
		for (String line : lines) {
			if (line.isBlank()) {
				continue;
			}
			if (!line.startsWith("#")) {
				break;
			}
			if (line.contains(FATAL_ERROR) || line.contains(INSUFFICIENT_MEMORY)) {
				return true;
			}
		}
		s_logger.debug("Not an hs_err_pid file: " + fileName);
		return false;
	}

	public HsErrPid analyze(List<String> lines, String fileName) {
		HsErrPid hsErrPid = new HsErrPid();
		hsErrPid.setFileName(fileName);
		// The header line whose next non-empty '#' line holds the value: the error or the frame
		String pendingHeader = null;
		// The frames list being filled, until the blank line that ends it
		List<String> frames = null;
		for (String line : lines) {
			if (line.startsWith("#")) {
				String text = line.substring(1).trim();
				if (text.isEmpty()) {
					continue;
				}
				if (text.startsWith(FATAL_ERROR) || text.startsWith(INSUFFICIENT_MEMORY) || text.startsWith(PROBLEMATIC_FRAME)) {
					pendingHeader = text;
				} else if (pendingHeader != null) {
					setHeaderValue(hsErrPid, pendingHeader, text);
					pendingHeader = null;
				} else if (text.startsWith(JRE_VERSION)) {
					hsErrPid.setJreVersion(valueAfter(text, JRE_VERSION));
				} else if (text.startsWith(JAVA_VM)) {
					hsErrPid.setVmVersion(valueAfter(text, JAVA_VM));
				}
				continue;
			}
			if (frames != null) {
				if (line.isBlank()) {
					frames = null;
				} else {
					frames.add(line.trim());
				}
			} else if (line.startsWith(NATIVE_FRAMES)) {
				frames = hsErrPid.getNativeFrames();
			} else if (line.startsWith(JAVA_FRAMES)) {
				frames = hsErrPid.getJavaFrames();
			} else if (line.startsWith(CURRENT_THREAD) && line.contains("):")) {
				hsErrPid.setCurrentThread(line.substring(line.indexOf("):") + 2).trim());
			} else if (line.startsWith(COMMAND_LINE) || line.startsWith(JAVA_COMMAND)) {
				hsErrPid.setCommandLine(line.substring(line.indexOf(':') + 1).trim());
			} else if (line.startsWith(HOST)) {
				hsErrPid.setHost(valueAfter(line, HOST));
			} else if (line.startsWith(TIME)) {
				hsErrPid.setTime(valueAfter(line, TIME));
			}
		}
		return hsErrPid;
	}

	private static void setHeaderValue(HsErrPid hsErrPid, String header, String value) {
		if (header.startsWith(PROBLEMATIC_FRAME)) {
			hsErrPid.setProblematicFrame(value);
			return;
		}
		hsErrPid.setError(value);
		Matcher signal = SIGNAL.matcher(value);
		if (signal.find()) {
			hsErrPid.setSignal(signal.group(1));
		}
		Matcher ids = PID_TID.matcher(value);
		if (ids.find()) {
			hsErrPid.setPid(ids.group(1));
			hsErrPid.setTid(ids.group(2));
		}
	}

	private static String valueAfter(String text, String prefix) {
		return text.substring(prefix.length()).trim();
	}
}

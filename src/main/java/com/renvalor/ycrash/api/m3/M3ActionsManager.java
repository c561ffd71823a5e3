package com.renvalor.ycrash.api.m3;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.entity.m3.M3ActionType;
import com.renvalor.ycrash.storage.StoreMan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The history of the actions M3 asked a device's agent to take: one line per action,
 * "&lt;yyyy-MM-dd'T'HH-mm-ss&gt;|&lt;action&gt;|&lt;reason$reason&gt;", so that the same capture is not
 * asked for again and again.
 */
public class M3ActionsManager {
	private static final Logger s_logger = LogManager.getLogger(M3ActionsManager.class);

	public static final String SEPARATOR = "|";
	public static final String TAG_SEPARATOR = "$";
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH-mm-ss";

	/**
	 * An action taken less than this long ago for a reason is not taken again for it.
	 */
	public static final int RECENT_MINUTES = 30;

	/**
	 * Appends the actions to the history, each with its reasons (tags of its process id) and the
	 * timestamps in order.
	 */
	public static void saveActions(StoreMan storeMan, String historyPath, Set<String> actions,
			Map<String, Set<String>> tags, Set<String> timeStamps) {
		if (actions == null || actions.isEmpty()) {
			return;
		}
		Iterator<String> timeStamp = new TreeSet<>(timeStamps).iterator();
		List<String> lines = new ArrayList<>();
		for (String action : actions) {
			Set<String> reasons = tags.get(processId(action));
			lines.add((timeStamp.hasNext() ? timeStamp.next() : "") + SEPARATOR + action + SEPARATOR
					+ (reasons != null ? String.join(TAG_SEPARATOR, reasons) : ""));
		}
		storeMan.createOrAppend(historyPath, lines);
	}

	/**
	 * True when the history has an action for the process within RECENT_MINUTES before
	 * currentTime for one of the reasons; with no reasons, for any reason.
	 */
	public static boolean isActionTakenRecently(StoreMan storeMan, String historyPath, String processId,
			Calendar currentTime, Set<String> reasons) {
		try {
			if (!storeMan.doesFileExist(historyPath)) {
				return false;
			}
			String action = M3ActionType.CAPTURE.getCommand() + processId;
			long now = currentTime.getTimeInMillis();
			SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
			for (String line : storeMan.read(historyPath)) {
				String[] fields = line.split("\\|", -1);
				if (fields.length < 3 || !fields[1].equals(action)) {
					continue;
				}
				Date taken = format.parse(fields[0]);
				long age = now - taken.getTime();
				if (age >= RECENT_MINUTES * 60_000L) {
					continue;
				}
				if (reasons == null || reasons.isEmpty()
						|| !Collections.disjoint(reasons, Arrays.asList(fields[2].split("\\$")))) {
					return true;
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed to read the M3 action history: " + ExceptionUtil.getDetails(e));
		}
		return false;
	}

	private static String processId(String action) {
		return action.startsWith(M3ActionType.CAPTURE.getCommand())
				? action.substring(M3ActionType.CAPTURE.getCommand().length())
				: action;
	}
}

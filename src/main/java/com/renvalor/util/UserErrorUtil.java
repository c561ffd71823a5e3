package com.renvalor.util;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reporting failures to users.
 */
public class UserErrorUtil {
	public static final Logger s_logger = LogManager.getLogger(UserErrorUtil.class);

	/**
	 * A new id for one answer, which the user can quote and the logs can be searched for.
	 */
	public static String getIncidentId() {
		return UUID.randomUUID().toString();
	}
}

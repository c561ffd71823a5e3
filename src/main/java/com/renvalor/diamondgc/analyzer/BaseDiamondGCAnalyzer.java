package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.util.ExceptionUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One step of the GC log analysis.
 */
public abstract class BaseDiamondGCAnalyzer {

	protected static final Logger s_logger = LogManager.getLogger(BaseDiamondGCAnalyzer.class);

	/**
	 * The step's result, or null when it failed (the failure is logged).
	 */
	public Object analyze(GCLog gcLog, HttpServletRequest request) {
		try {
			return doAnalyze(gcLog, request);
		} catch (Exception e) {
			s_logger.error(getClass().getSimpleName() + " failed: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}

	public abstract Object doAnalyze(GCLog gcLog, HttpServletRequest request);
}

package io.cyrizo;

import com.renvalor.util.ExceptionUtil;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.parser.LogParserFactory;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the analysis of an application log.
 */
public class CyriZoOrchestrator {
	private static final Logger s_logger = LogManager.getLogger(CyriZoOrchestrator.class);

	/**
	 * The log in the asked view: each line as text (TEXT, or no view), or split into the columns
	 * learned from the log (TABLE).
	 */
	public static CyriZo analyze(List<String> lines, CyriZoView view) {
		CyriZo cyriZo = new CyriZo();
		try {
			LogParserFactory.getParser(lines, view).parse(lines, cyriZo);
		} catch (Exception e) {
			s_logger.error("Failed to analyze log: " + ExceptionUtil.getDetails(e));
		}
		return cyriZo;
	}
}

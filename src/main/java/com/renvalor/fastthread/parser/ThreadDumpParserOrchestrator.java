/*
 * Turns the lines of one uploaded file into a ThreadDumps holder. The dump parser's dumps fill one
 * list and the top parser's screens fill another, with each parser reading the whole list of
 * lines, and an info log line records both counts.
 */
package com.renvalor.fastthread.parser;

import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.ycrash.parser.TopParserFactory;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads an uploaded file: its thread dumps, and the per-thread top output (top -H) beside them.
 */
public class ThreadDumpParserOrchestrator {
	private static final Logger s_logger = LogManager.getLogger(ThreadDumpParserOrchestrator.class);

	public ThreadDumps parse(List<String> lines, String fileName) {
		ThreadDumps threadDumps = new ThreadDumps();
		threadDumps.getThreadDumps().addAll(new NewThreadDumpParser().parse(lines));
		// The top parser is picked from the same lines it then parses.
		threadDumps.getTopDatas().addAll(TopParserFactory.chooseParser(lines).parse(lines));
		s_logger.info("Parsed " + fileName + ": " + threadDumps.getThreadDumps().size() + " dump(s), "
				+ threadDumps.getTopDatas().size() + " top screen(s)");
		return threadDumps;
	}
}

package io.cyrizo.parser;

import io.cyrizo.entity.CyriZo;

import java.util.List;

/**
 * Builds one view of a log into the analysis.
 */
public interface ILogParser {

	void parse(List<String> rawLog, CyriZo cyriZo);
}

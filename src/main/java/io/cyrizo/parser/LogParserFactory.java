package io.cyrizo.parser;

import io.cyrizo.entity.CyriZoView;

import java.util.List;

/**
 * Gives the parser of a view.
 */
public class LogParserFactory {

	/**
	 * The text view's parser, or for the table view a parser of the columns learned from the log.
	 */
	public static ILogParser getParser(List<String> rawLog, CyriZoView view) {
		if (view == CyriZoView.TABLE) {
			return new DynamicDelimiterParser(DynamicDelimiterDetector.detect(rawLog));
		}
		return new TextViewParser();
	}
}

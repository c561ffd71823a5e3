/*
 * Splits each raw line into fields following a learned delimiter layout, then decides whether the
 * line starts a new record or continues the previous one. Header element types come from the
 * layout, which also sets the timestamp format in the metadata, before TableViewParserHelper
 * builds the metadata. Each line is cut field by field, checked against the header by
 * SchemaMatcher, and either added as a table record or appended to the last element of the
 * previous record. lastElement carries that target across lines, and totals and duration are
 * computed in the finally block whatever happens.
 */
package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;

import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicDelimiterParser implements ILogParser {
	private static final Logger s_logger = LogManager.getLogger(DynamicDelimiterParser.class);
	/**
	 * One entry per field, giving the delimiter that ends the field and the field's element type.
	 */
	private List<DynamicDelimiterElementType> dynamicDelimiters;

	public DynamicDelimiterParser(List<DynamicDelimiterElementType> dynamicDelimiters) {
		this.dynamicDelimiters = dynamicDelimiters;
	}

	private static enum LogLineType {
		NEW_LINE, PREV_LINE_CONTINUATION,
	}

	@Override
	public void parse(List<String> rawLog, CyriZo cyriZo) {
		long startTime = System.currentTimeMillis();
		try {
			// A missing or one-element layout parses nothing, but the finally block still computes
			// totals and duration.
			if(dynamicDelimiters == null || dynamicDelimiters.size() == 1) return;
			detectHeaderElements(cyriZo);
			TableViewParserHelper.buildMetaData(cyriZo);
			// Last element of the most recent new record; continuation lines are appended to it.
			LogLineElement lastElement = null;
			for (String rawLogLine : rawLog) {
				MultiElementLogLine logLine = new MultiElementLogLine();
				// Exclusive end of the previous field; each field starts one past it, so the
				// single character after a field is skipped.
				int endIndex = -1;
				try {
					for (DynamicDelimiterElementType dynamicDelimiterElementType : dynamicDelimiters) {
						int startIndex = endIndex + 1;
						switch (dynamicDelimiterElementType.getDynamicDelimiter()) {
						case SQUARE_BRACKET_END:
							// Finding end of square bracket
							endIndex = rawLogLine.indexOf(DynamicDelimiterDetector.SQUARE_BRACKET_END, startIndex);
							endIndex = endIndex + 1;
							break;

						case EOL:
							// All remaining string will go in for this
							endIndex = rawLogLine.length();
							break;
						case CONSECUTIVE_SPACES:
							// Boundary ends after the next run of spaces
							endIndex = endIndex + 1;
							// Scans to the first space after startIndex, then past the whole run.
							// endIndex stops on the run's last space, so the next field starts on the
							// first non-space after it.
							while (endIndex < rawLogLine.length()) {
								if (rawLogLine.charAt(endIndex) == DynamicDelimiterDetector.SPACE) {
									endIndex = endIndex + 1;
									while (endIndex < rawLogLine.length() && rawLogLine.charAt(endIndex) == DynamicDelimiterDetector.SPACE) {
										endIndex = endIndex + 1;
									}
									// For "ab   cd" from 0, endIndex stops at 4, giving the field
									// "ab  " and starting the next field at 'c'; a line with no
									// space runs to its end.
									endIndex = endIndex - 1;
									break;
								}
								endIndex = endIndex + 1;
							}
							break;
						default:
							// Boundary at the given number of spaces
							int spaceCount = dynamicDelimiterElementType.getDynamicDelimiter().getSpaceCount();
							int lastSpaceIndex = startIndex;
							for (int count = 0; count < spaceCount; count++) {
								endIndex = rawLogLine.indexOf(DynamicDelimiterDetector.SPACE, lastSpaceIndex + 1);
								lastSpaceIndex = endIndex;
							}
							break;
						}

						String content = rawLogLine.substring(startIndex, endIndex);
						LogLineElement logLineElement = new LogLineElement(content);
						logLine.addElement(logLineElement);
					}

				} catch (Exception e) {
					s_logger.error("Failed to build logLine elements: " + rawLogLine + ", "
							+ ExceptionUtil.getBriefDetails(e));
				}

				try {
					LogLineType whereToAdd = whereToAddLogLine(logLine, cyriZo.getTableHeaderElements(),
							cyriZo.getMetaData());
					switch (whereToAdd) {
					case NEW_LINE:
						cyriZo.addTableViewRecord(logLine);
						lastElement = logLine.getLastElement();
						TableViewParserHelper.highlightLogLine(logLine, cyriZo);
						break;
					case PREV_LINE_CONTINUATION:
						// A continuation before any record gets a placeholder record shaped like
						// the header, so its text is kept.
						if (lastElement == null) {
							logLine = createLogLineConfirmingSchema(cyriZo);
							cyriZo.addTableViewRecord(logLine);
							lastElement = logLine.getLastElement();
						}
						// The whole raw line, not its split fields, is appended to the previous
						// record.
						lastElement.addStatement(rawLogLine);
						TableViewParserHelper.messageHighlight(lastElement, rawLogLine, logLine, cyriZo);
						break;
					}

				} catch (Exception e) {
					s_logger.error("Failed to add logLine: " + rawLogLine + ", " + ExceptionUtil.getBriefDetails(e));
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed to parse: " + ExceptionUtil.getDetails(e));
		} finally {
			TableViewParserHelper.computeTotalStatements(cyriZo);
			TableViewParserHelper.computeDuration(cyriZo);
			s_logger.info("DynamicDelimiterParser took (ms): " + (System.currentTimeMillis() - startTime));
		}
	}

	private void detectHeaderElements(CyriZo cyriZo) {
		LogElementType[] headerElements = extractHeaderElements(cyriZo, dynamicDelimiters);
		cyriZo.setTableHeaderElements(headerElements);
	}

	/**
	 * The header has one type per layout entry; the format of a TIMESTAMP entry is copied into the
	 * metadata, and if there are several such entries the last one wins.
	 */
	private LogElementType[] extractHeaderElements(CyriZo cyriZo,
			List<DynamicDelimiterElementType> dynamicDelimiters) {
		LogElementType[] headerElements = new LogElementType[dynamicDelimiters.size()];
		int counter = 0;
		for (DynamicDelimiterElementType dynamicDelimiterElementType : dynamicDelimiters) {
			headerElements[counter++] = dynamicDelimiterElementType.getElementType();
			if (dynamicDelimiterElementType.getElementType() == LogElementType.TIMESTAMP) {
				cyriZo.getMetaData().setTimeStampFormat(dynamicDelimiterElementType.getMetadata());
			}
		}
		return headerElements;
	}

	/**
	 * Any failure in the match is treated as a continuation.
	 */
	private static LogLineType whereToAddLogLine(MultiElementLogLine logLine, LogElementType[] headerElements,
			LogMetaData metaData) {
		try {
			return SchemaMatcher.lineantSchemaMatch(logLine, headerElements, metaData)
					? LogLineType.NEW_LINE
					: LogLineType.PREV_LINE_CONTINUATION;
		} catch (Exception e) {
			s_logger.error("Failed ine whereToAddLogLine: " + ExceptionUtil.getDetails(e));
		}
		return LogLineType.PREV_LINE_CONTINUATION;
	}

	/**
	 * Builds a record with one element per header column: the message column gets a fresh
	 * LogLineElement, and every other column uses the shared EMPTY_ELEMENT.
	 */
	private static MultiElementLogLine createLogLineConfirmingSchema(CyriZo cyriZo) {
		MultiElementLogLine newLogLine = new MultiElementLogLine();
		try {
			int elementsLen = cyriZo.getTableHeaderElements().length;
			for (int counter = 0; counter < elementsLen; counter++) {
				if(cyriZo.getMetaData().getMessageColumnIndex() == counter) {
					newLogLine.addElement(new LogLineElement());
				}
				else {
					newLogLine.addElement(LogLineElement.EMPTY_ELEMENT);
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed in createLogLineConfirmingSchema: " + ExceptionUtil.getBriefDetails(e));
		}
		return newLogLine;
	}
}

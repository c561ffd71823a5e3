/*
 * Learns the field layout of a log from a sample of its lines. Each line that is not a stack trace
 * is split into words at spaces or at closing square brackets, and each word is classified by
 * MasterDetective. buildDelimiters turns the words into a sequence of (delimiter, element type)
 * pairs: it merges two or three adjacent words into a timestamp and folds unrecognised words into
 * a counted run that becomes an UNKNOWN element. Per-line state (the pending unknown count and the
 * previous two words) is passed through these helpers. Lines with equal sequences are grouped as
 * map keys, and findMostOccurance returns the layout shared by the most lines.
 */
package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.detective.MasterDetective;
import io.cyrizo.detective.TimestampDetective;
import io.cyrizo.entity.DynamicDelimiter;
import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.LogElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicDelimiterDetector {
	public static final int MAX_LINES_TO_LEARN = 100;
	public static final String SEP = ";"; // Some Seperator
	public static final char SPACE = ' ';
	public static final char SQUARE_BRACKET_START = '[';
	public static final char SQUARE_BRACKET_END = ']';
	
	private static final Logger s_logger = LogManager.getLogger(DynamicDelimiterDetector.class);

	protected static List<DynamicDelimiterElementType> detect(List<String> rawLog)
	{
		long startTime = System.currentTimeMillis();
		try {
			// Samples at most 100 lines; the loop also stops at the end of rawLog.
			int rowSize = Math.min(rawLog.size(), MAX_LINES_TO_LEARN);
			Map<List<DynamicDelimiterElementType>, List<Integer>> allDelimitersSequence = new HashMap<>();
			for(int row = 0; row < rowSize && row < rawLog.size(); row++)
			{
				String logLine = rawLog.get(row);
				if(TextViewParser.isStackTrace(logLine)) {
					// Stack-trace lines extend the window, so only non-stack-trace lines count
					// toward the 100.
					rowSize++;
					continue;
				}
				
				List<DynamicDelimiterElementType> delimiterSequence = new ArrayList<>();
				// Mutable counter shared with buildDelimiters and addDelimiter, which increment,
				// decrement and reset it.
				AtomicInteger unknownWordCount = new AtomicInteger(0);
				DynamicDelimiter dynamicDelimiter = null;
				// While inside a bracket, spaces do not end a word, so a bracketed value with
				// inner spaces stays one word.
				boolean isSquareBracketStarted = Boolean.FALSE;
				int prevWordEndIndex = 0;
				int index = 0;
				String word = null;
				String prevWord = null;
				String prevPrevWord = null;
				boolean eow = Boolean.FALSE;
				int consecutiveSpaceCount = 0;
				while(index < logLine.length())
				{
					char character = logLine.charAt(index);
					if(character == SQUARE_BRACKET_START)
					{
						isSquareBracketStarted = Boolean.TRUE;
					}
					else if(character == SPACE && !isSquareBracketStarted)
					{
						eow = Boolean.TRUE;
						// Counts the space run starting here. More than two spaces marks
						// CONSECUTIVE_SPACES; for example, three spaces give a count of 3. At the
						// end of the line, the count reached so far is returned.
						consecutiveSpaceCount = DynamicDelimiterDetector.consequetiveSpaceCount(logLine, index);
						dynamicDelimiter =  consecutiveSpaceCount > 2  ? DynamicDelimiter.CONSECUTIVE_SPACES : DynamicDelimiter.SPACE_1;
					}
					else if(isSquareBracketStarted && character == SQUARE_BRACKET_END)
					{
						eow = Boolean.TRUE;
						dynamicDelimiter = DynamicDelimiter.SQUARE_BRACKET_END;
						isSquareBracketStarted = Boolean.FALSE;
						// Steps past ']' so that, with the increment below, the word takes in the
						// bracket and the next character; for "[INFO] x" the word is "[INFO] ".
						if(index < logLine.length() - 1)
						index++; // cosume the square bracket thru index
					}
					
					// After a space run, jumps over the whole run, so each word keeps its trailing
					// spaces; for "INFO Main" the first word is "INFO ".
					index += consecutiveSpaceCount > 0 ? consecutiveSpaceCount : 1;
					if(eow)
					{
						word = logLine.substring(prevWordEndIndex, index);
						prevWordEndIndex = index;
						eow = Boolean.FALSE;
						buildDelimiters(word, prevWord, prevPrevWord, unknownWordCount, dynamicDelimiter, delimiterSequence);
						prevPrevWord = prevWord;
						prevWord = word;	
						word = null;
						consecutiveSpaceCount = 0;
					}
				}
				
				// Text after the last delimiter is never classified; when unknown words are
				// pending, an EOL MESSAGE element closes the sequence so the parser takes the rest
				// of the line.
				if(unknownWordCount.get() > 0) {
					delimiterSequence.add(new DynamicDelimiterElementType(DynamicDelimiter.EOL, LogElementType.MESSAGE));
				}
	
				// Lines that yield no elements are not counted toward any layout.
				if(delimiterSequence.size() > 0) {
					// Lines whose sequences are equal as lists share one key, which collects their
					// row indices.
					List<Integer> rows = allDelimitersSequence.get(delimiterSequence);
					if(rows == null) {
						rows = new ArrayList<>();
					}
					rows.add(row);
					allDelimitersSequence.put(delimiterSequence, rows);
				}
			}
			
			return findMostOccurance(allDelimitersSequence);
		}
		finally {
			s_logger.info("DynamicDelimiterDetector analysis took (ms): " + (System.currentTimeMillis() - startTime));
		}
	}

	private static int consequetiveSpaceCount(String logLine, int index) {
		int consecutiveSpaces = 1;
		try {
			while(index++ < logLine.length())
			{
				char character = logLine.charAt(index);
				if(character != SPACE)
				{
					return consecutiveSpaces;
				}
				consecutiveSpaces++;
			}
		}
		catch(Exception e) {
			s_logger.error("Failed in isConsequetiveSpaces: " + ExceptionUtil.getDetails(e));
		}
		return consecutiveSpaces;
	}

	/**
	 * Classifies one word and updates the line's sequence or its pending unknown count. An
	 * unrecognised word outside a bracket first tries to join the previous word into a two-word
	 * timestamp, replacing the last TIMESTAMP element. It then tries a three-word timestamp.
	 * Otherwise it either becomes its own element when a wide space run appears before any log
	 * level or class name, or it is counted as message text.
	 */
	private static void buildDelimiters(String word, 
			String prevWord, String prevPrevWord, 
			AtomicInteger unknownWordCount, DynamicDelimiter dynamicDelimiter,
			List<DynamicDelimiterElementType> dynamicDelimiterSequence) {
		
		LogElementType elementType = MasterDetective.find(word, dynamicDelimiter);
		 if((elementType == LogElementType.UNKNOWN || elementType == LogElementType.NO_DATA) && dynamicDelimiter != DynamicDelimiter.SQUARE_BRACKET_END)
		 {
			 if(isPreviousElementTimeStamp(dynamicDelimiterSequence) && StringUtil.isValid(isDateAndTimeStamp(prevWord, word)))
			 {
				 String timeStampFormat = isDateAndTimeStamp(prevWord, word);
				 dynamicDelimiterSequence.remove(dynamicDelimiterSequence.size() - 1);
				 dynamicDelimiterSequence.add(new DynamicDelimiterElementType(DynamicDelimiter.SPACE_2, LogElementType.TIMESTAMP, timeStampFormat));
			 } 
			 else if(StringUtil.isValid(isDateAndTimeStamp(prevPrevWord, prevWord, word)))
			 {
				 String timeStampFormat = isDateAndTimeStamp(prevPrevWord, prevWord, word);
				 // Both earlier words were counted as unknown, so two are removed. For example,
				 // three pending words leave one, which is flushed as an UNKNOWN element spanning
				 // one space before the timestamp.
				 unknownWordCount.decrementAndGet();
				 unknownWordCount.decrementAndGet();
				 if(unknownWordCount.get() > 0) {
					 DynamicDelimiter spaceDelimiter = DynamicDelimiter.findSpace(unknownWordCount.get());
					 dynamicDelimiterSequence.add(new DynamicDelimiterElementType(spaceDelimiter, LogElementType.UNKNOWN));
					 unknownWordCount.set(0);
				 }
				 dynamicDelimiterSequence.add(new DynamicDelimiterElementType(DynamicDelimiter.SPACE_3, LogElementType.TIMESTAMP, timeStampFormat));
			 }
			 else if(dynamicDelimiter == DynamicDelimiter.CONSECUTIVE_SPACES
					 && !doesContain(dynamicDelimiterSequence, LogElementType.LOG_LEVEL, LogElementType.CLASS_NAME))
			 {
				 addDelimiter(unknownWordCount, dynamicDelimiter, elementType, dynamicDelimiterSequence);
			 }
			 else {
				 unknownWordCount.incrementAndGet();
			 }
			 
			 return;
		}
		
		boolean isLogLevelPresent = doesContain(dynamicDelimiterSequence, LogElementType.LOG_LEVEL);
		boolean isClassNamePresent = doesContain(dynamicDelimiterSequence, LogElementType.CLASS_NAME);
		// True only when both a log level and a class name are already present.
		boolean isClassNameOrLogLevelPresent = isLogLevelPresent && isClassNamePresent;
		if(elementType == LogElementType.NUMERIC)
		{
			// A number that comes after both a level and a class name is dropped: it is neither
			// added nor counted.
			if(isClassNameOrLogLevelPresent) return;
			// Numbers of one or two characters, such as "42", are counted as message text; "1234"
			// becomes a NUMERIC element.
			if(word.trim().length() <= 2) {
				unknownWordCount.incrementAndGet(); // toss that element to message...
				return;
			}
		}
		if((elementType == LogElementType.CLASS_NAME && isClassNamePresent) || 
				(elementType == LogElementType.LOG_LEVEL && isLogLevelPresent)) // class name or log level cant be repeated...
		{
			unknownWordCount.incrementAndGet(); // toss that duplicate elements to message...
			return;
		}
		else if(dynamicDelimiter == DynamicDelimiter.CONSECUTIVE_SPACES && isClassNameOrLogLevelPresent)
		{
			unknownWordCount.incrementAndGet(); // toss that elements to message...
			return;
		}
		else {
			addDelimiter(unknownWordCount, dynamicDelimiter, elementType, dynamicDelimiterSequence);
		}
	}

	/**
	 * Flushes any pending unknown words as one UNKNOWN element whose delimiter spans that many
	 * spaces, then adds the element and resets the count; two unknown words followed by a level
	 * give [UNKNOWN findSpace(2), LOG_LEVEL].
	 */
	private static void addDelimiter(AtomicInteger unknownWordCount, DynamicDelimiter dynamicDelimiter, 
			LogElementType elementType, List<DynamicDelimiterElementType> dynamicDelimiterSequence) {
		if(unknownWordCount.get() > 0) {
			DynamicDelimiter spaceDelimiter = DynamicDelimiter.findSpace(unknownWordCount.intValue());
			dynamicDelimiterSequence.add(new DynamicDelimiterElementType(spaceDelimiter, LogElementType.UNKNOWN));
		}
		dynamicDelimiterSequence.add(new DynamicDelimiterElementType(dynamicDelimiter, elementType));
		unknownWordCount.set(0);
	}

	/**
	 * Returns true if any of the given types appears in the sequence; an exception yields false.
	 */
	private static boolean doesContain(List<DynamicDelimiterElementType> dynamicDelimiterSequence, LogElementType ...elementTypes) {
		try {
			for (LogElementType logElementType : elementTypes) {
				for (DynamicDelimiterElementType dynamicDelimiterElementType : dynamicDelimiterSequence) {
					if(dynamicDelimiterElementType.getElementType() == logElementType) return Boolean.TRUE;
				}
			}
		}
		catch(Exception e) {
			s_logger.error("Failed in doesContain: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	/**
	 * True only when the last element added is a TIMESTAMP.
	 */
	private static boolean isPreviousElementTimeStamp(List<DynamicDelimiterElementType> dynamicDelimiterSequence) {
		try {
			if(dynamicDelimiterSequence.isEmpty()) return Boolean.FALSE;
			
			DynamicDelimiterElementType dynamicDelimiterElementType = dynamicDelimiterSequence.get(dynamicDelimiterSequence.size() - 1);
			if(dynamicDelimiterElementType.getElementType() != LogElementType.TIMESTAMP) return Boolean.FALSE;
			
		}
		catch(Exception e) {
			s_logger.error("Failed in isPreviousElementTimeStamp: " + ExceptionUtil.getDetails(e));
			return Boolean.FALSE;
		}
			
		return Boolean.TRUE;
	}
	
	/**
	 * Words are joined without a separator because each already carries its trailing space; "a " +
	 * "b " is trimmed to "a b". The result is used as a format only when StringUtil.isValid
	 * accepts it.
	 */
	private static String isDateAndTimeStamp(String prevWord, String word) {
		try {

			String text = new StringBuilder(prevWord).append(word).toString();
			return TimestampDetective.doDetect(text.trim());
		}
		catch(Exception e) {
			s_logger.error("Failed in isDateAndTimeStamp: " + prevWord + ", " 
					+ word + ", exception: " + ExceptionUtil.getDetails(e));
		}
		
		return null;
	}
	
	private static String isDateAndTimeStamp(String prevPrevWord, String prevWord, String word) {
		try {

			// Early in a line the previous words are still null, so a three-word check is not
			// possible.
			if(prevPrevWord == null || prevWord == null || word == null) return null;
			String text = new StringBuilder(prevPrevWord).append(prevWord).append(word).toString();
			return TimestampDetective.doDetect(text.trim());
		}
		catch(Exception e) {
			s_logger.error("Failed in isDateAndTimeStamp: " + prevWord + ", " 
					+ word + ", exception: " + ExceptionUtil.getDetails(e));
		}

		return null;
	}
		
	
	/**
	 * Picks the layout with the most rows. The comparison is strict, so a tie goes to whichever
	 * key HashMap iteration reaches first. Returns null when no line produced a sequence.
	 */
	private static List<DynamicDelimiterElementType> findMostOccurance(
			Map<List<DynamicDelimiterElementType>, List<Integer>> parsingLogicMap) {
		if(parsingLogicMap == null || parsingLogicMap.size() == 0) return null;
		List<DynamicDelimiterElementType> winnerLogic = null;
		int maxMatchingCount = -1;
		for (List<DynamicDelimiterElementType> delimiters : parsingLogicMap.keySet()) {
			List<Integer> rows = parsingLogicMap.get(delimiters);
			int matchingLines = rows.size();
			if(maxMatchingCount < matchingLines) {
				maxMatchingCount = matchingLines;
				winnerLogic = delimiters;
			}
		}
		return winnerLogic;
	}
}

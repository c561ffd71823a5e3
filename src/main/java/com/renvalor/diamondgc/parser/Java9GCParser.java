package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.OtherParameters;

import java.util.List;

/**
 * A parser of a JDK 9+ unified logging GC log.
 */
public abstract class Java9GCParser {

	public abstract GCLog parse(List<String> lines, OtherParameters oParams);
}

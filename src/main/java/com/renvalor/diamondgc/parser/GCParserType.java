package com.renvalor.diamondgc.parser;

/**
 * The parser that read a log.
 */
public enum GCParserType {
	ZGCParser
}

package com.renvalor.diamondgc.parser;

/**
 * The parser that read a log. JStatParser names jstat -gc output, which this program has no parser
 * for; an analysis may still carry it.
 */
public enum GCParserType {
	ZGCParser, JStatParser
}

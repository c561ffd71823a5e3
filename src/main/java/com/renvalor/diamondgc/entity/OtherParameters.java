package com.renvalor.diamondgc.entity;

/**
 * Parameters that come with a log besides its lines; kept on the parsed log.
 */
public class OtherParameters {
}

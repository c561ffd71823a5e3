package com.renvalor.framework.api.pojo;

/**
 * Level of a problem reported through the APIs.
 */
public enum ProblemLevel {
	FATAL, SEVERE, WARNING
}

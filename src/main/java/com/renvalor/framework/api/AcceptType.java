package com.renvalor.framework.api;

/**
 * What an API response is built as: JSON or XML text, or (OBJECT) the result object with its JSON.
 */
public enum AcceptType {
	JSON, XML, OBJECT
}

package com.renvalor.framework.api;

/**
 * The base of the API response builders.
 */
public class BaseAPIResponseBuilder {
}

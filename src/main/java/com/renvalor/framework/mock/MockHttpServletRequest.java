package com.renvalor.framework.mock;

/**
 * A request made inside the program, such as the child request that names an incident for a web
 * upload: spring-test's mock request, whose parameters and attributes are set by the code.
 */
public class MockHttpServletRequest extends org.springframework.mock.web.MockHttpServletRequest {
}

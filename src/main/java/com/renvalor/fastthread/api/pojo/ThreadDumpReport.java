package com.renvalor.fastthread.api.pojo;

import com.renvalor.framework.api.pojo.Problem;

import java.util.ArrayList;
import java.util.List;

/**
 * The API answer for one dump: the problems found in it.
 */
public class ThreadDumpReport {

	private List<Problem> problem = new ArrayList<>();

	public List<Problem> getProblem() {
		return problem;
	}
}

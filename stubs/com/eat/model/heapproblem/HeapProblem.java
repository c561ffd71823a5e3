// Stand-in: a type of an outside heap-analysis engine that can't be had (see README, stubs/).
package com.eat.model.heapproblem;

import java.util.List;

/**
 * The problems the heap-analysis engine found in one dump.
 */
public class HeapProblem {

	private List<Problem> leakProblems;

	public List<Problem> getLeakProblems() {
		return leakProblems;
	}
}

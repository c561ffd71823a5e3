package com.renvalor.ycrash.dao.mypattern;

import com.renvalor.fastthread.entity.FTMyPattern;
import com.renvalor.fastthread.entity.StackPattern;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A user's stack patterns: a name and the stack lines a thread's stack must hold to match it.
 * The int results are 1 when done and 0 when refused.
 */
public interface MyPatternDAO {

	int insert(String patternName, String stackLines, HttpServletRequest request);

	int update(String oldPattern, String patternName, String stackLines, HttpServletRequest request);

	FTMyPattern selectByName(String pattern, HttpServletRequest request);

	int deleteMyPattern(HttpServletRequest request, String pattern);

	List<StackPattern> stackPatterns(HttpServletRequest request);
}

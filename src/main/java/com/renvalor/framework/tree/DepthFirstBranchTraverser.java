/*
 * Call traverse to collect the branches of a tree, then toText to render them. The collected
 * branches stay in the instance until the next traverse.
 */
package com.renvalor.framework.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the root-to-leaf branches of a tree as text lines "root --> child --> leaf", HTML
 * escaped. At most limit branches are written; a last line counts the rest.
 */
public class DepthFirstBranchTraverser<T> {

	public static final String ARROW = " --> ";

	private int limit;
	private List<List<T>> branches = new ArrayList<>();

	public DepthFirstBranchTraverser() {
		this(Integer.MAX_VALUE);
	}

	public DepthFirstBranchTraverser(int limit) {
		this.limit = limit;
	}

	/**
	 * Clears the previous run's branches first, so one instance can be reused; a null root leaves
	 * no branches.
	 */
	public void traverse(Node<T> node) {
		branches.clear();
		collect(node, new ArrayList<>());
	}

	private void collect(Node<T> node, List<T> path) {
		if (node == null) {
			return;
		}
		// path is shared through the recursion: each node is appended on entry and removed on
		// exit. A leaf stores a copy of it, so later removals don't change branches already
		// stored.
		path.add(node.getEntity());
		if (node.getChildNodes().isEmpty()) {
			branches.add(new ArrayList<>(path));
		}
		for (Node<T> childNode : node.getChildNodes()) {
			collect(childNode, path);
		}
		path.remove(path.size() - 1);
	}

	public String toText() {
		StringBuilder text = new StringBuilder();
		// Example: with limit 2 and 5 branches, two lines are printed, then "... and 3 more". The
		// default limit, Integer.MAX_VALUE, never adds that line.
		for (int i = 0; i < branches.size() && i < limit; i++) {
			text.append(toBranchText(branches.get(i))).append("\n");
		}
		if (branches.size() > limit) {
			text.append("... and ").append(branches.size() - limit).append(" more\n");
		}
		return text.toString();
	}

	public String toBranchText(List<T> branch) {
		StringBuilder text = new StringBuilder();
		for (T entity : branch) {
			if (text.length() > 0) {
				text.append(ARROW);
			}
			text.append(escapeHtml(String.valueOf(entity)));
		}
		return text.toString();
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}

package com.renvalor.framework.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks a tree depth first, root before children.
 */
public class DepthFirstTraverser<T> {

	private int totalNodeCount;
	private Set<T> graphEntities = new HashSet<>();

	/**
	 * The entities of the node and all its descendants, in depth-first order.
	 */
	public List<T> traverse(Node<T> node) {
		List<T> entities = new ArrayList<>();
		collect(node, entities);
		return entities;
	}

	private void collect(Node<T> node, List<T> entities) {
		if (node == null) {
			return;
		}
		entities.add(node.getEntity());
		for (Node<T> childNode : node.getChildNodes()) {
			collect(childNode, entities);
		}
	}

	/**
	 * Counts the nodes under and including the node: every node visited gives the total node
	 * count, each distinct entity the graph node count.
	 */
	public void nodeCount(Node<T> node) {
		totalNodeCount = 0;
		graphEntities.clear();
		for (T entity : traverse(node)) {
			totalNodeCount++;
			graphEntities.add(entity);
		}
	}

	public int getTotalNodeCount() {
		return totalNodeCount;
	}

	public int getGraphNodeCount() {
		return graphEntities.size();
	}

	public Node<T> firstChildNode(Node<T> node) {
		if (node == null || node.getChildNodes().isEmpty()) {
			return null;
		}
		return node.getChildNodes().get(0);
	}
}

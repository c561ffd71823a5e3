package com.renvalor.framework.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree: an entity with an id and child nodes.
 */
public class Node<T> {

	private Integer id;
	private T entity;
	private List<Node<T>> childNodes = new ArrayList<>();

	public Node(Integer id, T entity) {
		this.id = id;
		this.entity = entity;
	}

	public Integer getId() {
		return id;
	}

	public T getEntity() {
		return entity;
	}

	public List<Node<T>> getChildNodes() {
		return childNodes;
	}

	public void addChildNode(Node<T> childNode) {
		childNodes.add(childNode);
	}

	/**
	 * True when the entity is this node's or any descendant's.
	 */
	public boolean contains(T anEntity) {
		if (entity != null && entity.equals(anEntity)) {
			return true;
		}
		for (Node<T> childNode : childNodes) {
			if (childNode.contains(anEntity)) {
				return true;
			}
		}
		return false;
	}
}

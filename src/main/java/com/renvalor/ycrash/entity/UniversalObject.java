package com.renvalor.ycrash.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A record of the local-storage DAOs: an id and a list of values, whose meaning each DAO gives.
 */
public class UniversalObject {
	private String id;
	private List<String> listValues = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addListValue(int index, String value) {
		listValues.add(index, value);
	}

	public List<String> getListValues() {
		return listValues;
	}

	public String getListValue(int index) {
		return listValues.get(index);
	}

	/**
	 * Takes the other record's values; the id stays.
	 */
	public void update(UniversalObject other) {
		listValues = new ArrayList<>(other.listValues);
	}
}

package com.renvalor.diamondgc.api.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * How many GCs took how long, in duration ranges.
 */
public class GCDurationSummary {
	private List<Group> groups = new ArrayList<Group>();

	public List<Group> getGroups() {
		return groups;
	}

	public void addGroup(Group group) {
		groups.add(group);
	}
}

package com.renvalor.ycrash.entity.m3;

import java.util.Set;

/**
 * The answer to an M3 fin packet, as JSON: the actions to take ("capture 807"), the reasons per
 * process ("807-[CPU Spike$GC Problems]"), and a timestamp (yyyy-MM-dd'T'HH-mm-ss) per action.
 */
public class M3FinResponse {
	private Set<String> actions;
	private Set<String> tags;
	private Set<String> timestamps;

	public Set<String> getActions() {
		return actions;
	}

	public void setActions(Set<String> actions) {
		this.actions = actions;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	public Set<String> getTimestamps() {
		return timestamps;
	}

	public void setTimestamps(Set<String> timestamps) {
		this.timestamps = timestamps;
	}
}

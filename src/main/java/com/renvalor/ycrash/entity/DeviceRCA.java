package com.renvalor.ycrash.entity;

import java.util.List;

/**
 * One line of an incident's stored device RCA file: the device findings as HTML statements.
 */
public class DeviceRCA {
	private List<String> dangerStatements;
	private List<String> warningStatements;

	public DeviceRCA(List<String> dangerStatements, List<String> warningStatements) {
		this.dangerStatements = dangerStatements;
		this.warningStatements = warningStatements;
	}

	public List<String> getDangerStatements() {
		return dangerStatements;
	}

	public List<String> getWarningStatements() {
		return warningStatements;
	}
}

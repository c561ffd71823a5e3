/*
 * Wraps Capture360Data, whose global rules ErrorRuleEngine applies; null until setCapture360Data
 * runs.
 */
package io.cyrizo.entity.rule;

/**
 * The content of log-error-settings.json.
 */
public class LogErrorSettings {
	private Capture360Data capture360Data;

	public Capture360Data getCapture360Data() {
		return capture360Data;
	}

	public void setCapture360Data(Capture360Data capture360Data) {
		this.capture360Data = capture360Data;
	}
}

package io.cyrizo.entity;

/**
 * The view of an application log: each line as text, or the lines split into columns.
 */
public enum CyriZoView {
	TEXT, TABLE
}

/*
 * Two instances are equal when delimiter, element type and metadata all match, so instances can
 * serve as keys in hash-based sets and maps.
 */
package io.cyrizo.entity;

import java.util.Objects;

/**
 * One column of a learned log line layout: what ends it and what it holds. The metadata of a
 * timestamp column is its format.
 */
public class DynamicDelimiterElementType {
	private DynamicDelimiter dynamicDelimiter;
	private LogElementType elementType;
	private String metadata;

	public DynamicDelimiterElementType(DynamicDelimiter dynamicDelimiter, LogElementType elementType) {
		// Leaves metadata null, which equals only another null metadata.
		this(dynamicDelimiter, elementType, null);
	}

	public DynamicDelimiterElementType(DynamicDelimiter dynamicDelimiter, LogElementType elementType, String metadata) {
		this.dynamicDelimiter = dynamicDelimiter;
		this.elementType = elementType;
		this.metadata = metadata;
	}

	public DynamicDelimiter getDynamicDelimiter() {
		return dynamicDelimiter;
	}

	public LogElementType getElementType() {
		return elementType;
	}

	public String getMetadata() {
		return metadata;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DynamicDelimiterElementType)) {
			return false;
		}
		DynamicDelimiterElementType other = (DynamicDelimiterElementType) o;
		// Enums compare by identity, and Objects.equals lets two null formats match: (SPACE_2,
		// TIMESTAMP, "yyyy-MM-dd HH:mm:ss") equals another instance with those three values, but
		// not one whose format is null.
		return dynamicDelimiter == other.dynamicDelimiter && elementType == other.elementType
				&& Objects.equals(metadata, other.metadata);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal instances give equal hashes.
		return Objects.hash(dynamicDelimiter, elementType, metadata);
	}
}

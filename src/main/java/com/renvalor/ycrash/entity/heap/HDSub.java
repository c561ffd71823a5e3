package com.renvalor.ycrash.entity.heap;

import java.util.ArrayList;
import java.util.List;

/**
 * The class histogram captured in place of a heap dump: instances and bytes per class, largest
 * first as captured, and the totals.
 */
public class HDSub {
	private List<ClassRow> rows = new ArrayList<>();
	private long totalInstances;
	private long totalBytes;

	public List<ClassRow> getRows() {
		return rows;
	}

	public long getTotalInstances() {
		return totalInstances;
	}

	public void setTotalInstances(long totalInstances) {
		this.totalInstances = totalInstances;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public static class ClassRow {
		private String className;
		private long instances;
		private long bytes;

		public ClassRow(String className, long instances, long bytes) {
			this.className = className;
			this.instances = instances;
			this.bytes = bytes;
		}

		public String getClassName() {
			return className;
		}

		public long getInstances() {
			return instances;
		}

		public long getBytes() {
			return bytes;
		}
	}
}

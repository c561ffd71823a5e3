package com.renvalor.ycrash.entity.df;

/**
 * One file system listed by df: its sizes in bytes, its use in percent and where it is mounted.
 */
public class DFData {

	private String fileSystem;
	private long size;
	private long used;
	private long available;
	private float usage;
	private String mountedOn;

	public String getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public void setAvailable(long available) {
		this.available = available;
	}

	public float getUsage() {
		return usage;
	}

	public void setUsage(float usage) {
		this.usage = usage;
	}

	public String getMountedOn() {
		return mountedOn;
	}

	public void setMountedOn(String mountedOn) {
		this.mountedOn = mountedOn;
	}
}

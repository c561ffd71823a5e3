package com.renvalor.fastthread.entity;

/**
 * A monitor or synchronizer of a dump: its id ("0x000000076ab62208") and its class
 * ("java.lang.Object"). Locks are equal when their ids are.
 */
public class Lock {

	private String lockId;
	private String lockDetails;

	public Lock(String lockId, String lockDetails) {
		this.lockId = lockId;
		this.lockDetails = lockDetails;
	}

	public String getLockId() {
		return lockId;
	}

	public String getLockDetails() {
		return lockDetails;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Lock && lockId.equals(((Lock) other).lockId);
	}

	@Override
	public int hashCode() {
		return lockId.hashCode();
	}

	@Override
	public String toString() {
		return lockId + " (" + lockDetails + ")";
	}
}

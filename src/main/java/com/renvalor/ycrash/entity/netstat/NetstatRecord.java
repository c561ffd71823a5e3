package com.renvalor.ycrash.entity.netstat;

/**
 * One TCP or UDP socket listed by netstat. The queues are 0 where netstat does not print them
 * (Windows), and the state is empty where it prints none (UDP).
 */
public class NetstatRecord {

	private String protocol;
	private long recvQ;
	private long sendQ;
	private String localAddress;
	private String foreignAddress;
	private String state;

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public long getRecvQ() {
		return recvQ;
	}

	public void setRecvQ(long recvQ) {
		this.recvQ = recvQ;
	}

	public void setSendQ(long sendQ) {
		this.sendQ = sendQ;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getForeignAddress() {
		return foreignAddress;
	}

	public void setForeignAddress(String foreignAddress) {
		this.foreignAddress = foreignAddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

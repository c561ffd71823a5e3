package com.renvalor.ycrash.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One ping run: the host pinged (header), the round-trip time of each reply in ms, the packet
 * figures of its summary, the problems it showed, and the counters of the RCA items raised for
 * them.
 */
public class PingData {

	private String header;
	private List<Float> times = new ArrayList<>();
	private int transmitted;
	private int received;
	private float packetLoss;
	private List<String> pingErrors = new ArrayList<>();
	private List<Integer> rcaReportPingItems = new ArrayList<>();

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public List<Float> getTimes() {
		return times;
	}

	public int getTransmitted() {
		return transmitted;
	}

	public void setTransmitted(int transmitted) {
		this.transmitted = transmitted;
	}

	public int getReceived() {
		return received;
	}

	public void setReceived(int received) {
		this.received = received;
	}

	public float getPacketLoss() {
		return packetLoss;
	}

	public void setPacketLoss(float packetLoss) {
		this.packetLoss = packetLoss;
	}

	public List<String> getPingErrors() {
		return pingErrors;
	}

	public void setRcaReportPingItems(List<Integer> rcaReportPingItems) {
		this.rcaReportPingItems = rcaReportPingItems;
	}
}

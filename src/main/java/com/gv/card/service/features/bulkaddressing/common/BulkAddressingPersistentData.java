package com.gv.card.service.features.bulkaddressing.common;

/**
 * The selections stored at the last Apply (or init), which Cancel restores.
 */
public class BulkAddressingPersistentData {
	/** The first 40GbE port of the lane range */
	private int rangePortStartPoint;
	/** The last 40GbE port of the lane range */
	private int rangePortEndPoint;
	/** The first 10GbE lane of the lane range */
	private int rangeLaneStartPoint;
	/** The last 10GbE lane of the lane range */
	private int rangeLaneEndPoint;
	/** The octet auto increment choice of the lane IP */
	private String autoLaneIP;
	/** The auto increment choice of the lane subnet mask */
	private String autoLaneSubnet;
	/** The octet auto increment choice of the lane gateway */
	private String autoLaneGateway;
	/** The auto increment hop of the lane IP */
	private int autoLaneHopIP;
	/** The auto increment hop of the lane subnet mask */
	private int autoLaneHopSubnet;
	/** The auto increment hop of the lane gateway */
	private int autoLaneHopGateway;
	/** The first stream ID of the stream range */
	private int rangeStreamStartPoint;
	/** The last stream ID of the stream range */
	private int rangeStreamEndPoint;
	/** The octet auto increment choice of the IGMPv3 source */
	private String autoStreamIGMPv3;
	/** The octet auto increment choice of the stream IP */
	private String autoStreamIP;
	/** The auto increment choice of the stream port */
	private String autoStreamPort;
	/** The impacted stream type */
	private String impactedStreamType;
	/** The 2022-7 network path */
	private String networkPath;

	/**
	 * @return the first 40GbE port of the lane range
	 */
	public int getRangePortStartPoint() {
		return rangePortStartPoint;
	}

	/**
	 * @param rangePortStartPoint the first 40GbE port of the lane range
	 */
	public void setRangePortStartPoint(int rangePortStartPoint) {
		this.rangePortStartPoint = rangePortStartPoint;
	}

	/**
	 * @return the last 40GbE port of the lane range
	 */
	public int getRangePortEndPoint() {
		return rangePortEndPoint;
	}

	/**
	 * @param rangePortEndPoint the last 40GbE port of the lane range
	 */
	public void setRangePortEndPoint(int rangePortEndPoint) {
		this.rangePortEndPoint = rangePortEndPoint;
	}

	/**
	 * @return the first 10GbE lane of the lane range
	 */
	public int getRangeLaneStartPoint() {
		return rangeLaneStartPoint;
	}

	/**
	 * @param rangeLaneStartPoint the first 10GbE lane of the lane range
	 */
	public void setRangeLaneStartPoint(int rangeLaneStartPoint) {
		this.rangeLaneStartPoint = rangeLaneStartPoint;
	}

	/**
	 * @return the last 10GbE lane of the lane range
	 */
	public int getRangeLaneEndPoint() {
		return rangeLaneEndPoint;
	}

	/**
	 * @param rangeLaneEndPoint the last 10GbE lane of the lane range
	 */
	public void setRangeLaneEndPoint(int rangeLaneEndPoint) {
		this.rangeLaneEndPoint = rangeLaneEndPoint;
	}

	/**
	 * @return the octet auto increment choice of the lane IP
	 */
	public String getAutoLaneIP() {
		return autoLaneIP;
	}

	/**
	 * @param autoLaneIP the octet auto increment choice of the lane IP
	 */
	public void setAutoLaneIP(String autoLaneIP) {
		this.autoLaneIP = autoLaneIP;
	}

	/**
	 * @return the auto increment choice of the lane subnet mask
	 */
	public String getAutoLaneSubnet() {
		return autoLaneSubnet;
	}

	/**
	 * @param autoLaneSubnet the auto increment choice of the lane subnet mask
	 */
	public void setAutoLaneSubnet(String autoLaneSubnet) {
		this.autoLaneSubnet = autoLaneSubnet;
	}

	/**
	 * @return the octet auto increment choice of the lane gateway
	 */
	public String getAutoLaneGateway() {
		return autoLaneGateway;
	}

	/**
	 * @param autoLaneGateway the octet auto increment choice of the lane gateway
	 */
	public void setAutoLaneGateway(String autoLaneGateway) {
		this.autoLaneGateway = autoLaneGateway;
	}

	/**
	 * @return the auto increment hop of the lane IP
	 */
	public int getAutoLaneHopIP() {
		return autoLaneHopIP;
	}

	/**
	 * @param autoLaneHopIP the auto increment hop of the lane IP
	 */
	public void setAutoLaneHopIP(int autoLaneHopIP) {
		this.autoLaneHopIP = autoLaneHopIP;
	}

	/**
	 * @return the auto increment hop of the lane subnet mask
	 */
	public int getAutoLaneHopSubnet() {
		return autoLaneHopSubnet;
	}

	/**
	 * @param autoLaneHopSubnet the auto increment hop of the lane subnet mask
	 */
	public void setAutoLaneHopSubnet(int autoLaneHopSubnet) {
		this.autoLaneHopSubnet = autoLaneHopSubnet;
	}

	/**
	 * @return the auto increment hop of the lane gateway
	 */
	public int getAutoLaneHopGateway() {
		return autoLaneHopGateway;
	}

	/**
	 * @param autoLaneHopGateway the auto increment hop of the lane gateway
	 */
	public void setAutoLaneHopGateway(int autoLaneHopGateway) {
		this.autoLaneHopGateway = autoLaneHopGateway;
	}

	/**
	 * @return the first stream ID of the stream range
	 */
	public int getRangeStreamStartPoint() {
		return rangeStreamStartPoint;
	}

	/**
	 * @param rangeStreamStartPoint the first stream ID of the stream range
	 */
	public void setRangeStreamStartPoint(int rangeStreamStartPoint) {
		this.rangeStreamStartPoint = rangeStreamStartPoint;
	}

	/**
	 * @return the last stream ID of the stream range
	 */
	public int getRangeStreamEndPoint() {
		return rangeStreamEndPoint;
	}

	/**
	 * @param rangeStreamEndPoint the last stream ID of the stream range
	 */
	public void setRangeStreamEndPoint(int rangeStreamEndPoint) {
		this.rangeStreamEndPoint = rangeStreamEndPoint;
	}

	/**
	 * @return the octet auto increment choice of the IGMPv3 source
	 */
	public String getAutoStreamIGMPv3() {
		return autoStreamIGMPv3;
	}

	/**
	 * @param autoStreamIGMPv3 the octet auto increment choice of the IGMPv3 source
	 */
	public void setAutoStreamIGMPv3(String autoStreamIGMPv3) {
		this.autoStreamIGMPv3 = autoStreamIGMPv3;
	}

	/**
	 * @return the octet auto increment choice of the stream IP
	 */
	public String getAutoStreamIP() {
		return autoStreamIP;
	}

	/**
	 * @param autoStreamIP the octet auto increment choice of the stream IP
	 */
	public void setAutoStreamIP(String autoStreamIP) {
		this.autoStreamIP = autoStreamIP;
	}

	/**
	 * @return the auto increment choice of the stream port
	 */
	public String getAutoStreamPort() {
		return autoStreamPort;
	}

	/**
	 * @param autoStreamPort the auto increment choice of the stream port
	 */
	public void setAutoStreamPort(String autoStreamPort) {
		this.autoStreamPort = autoStreamPort;
	}

	/**
	 * @return the impacted stream type
	 */
	public String getImpactedStreamType() {
		return impactedStreamType;
	}

	/**
	 * @param impactedStreamType the impacted stream type
	 */
	public void setImpactedStreamType(String impactedStreamType) {
		this.impactedStreamType = impactedStreamType;
	}

	/**
	 * @return the 2022-7 network path
	 */
	public String getNetworkPath() {
		return networkPath;
	}

	/**
	 * @param networkPath the 2022-7 network path
	 */
	public void setNetworkPath(String networkPath) {
		this.networkPath = networkPath;
	}
}

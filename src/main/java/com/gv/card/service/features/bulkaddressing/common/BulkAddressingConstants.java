/*
 * Holds what the bulk addressing features share: the all-zero address, the card modes, and one Key
 * per user-facing parameter, each Key named exactly like its field. The lane keys cover the 40GbE
 * port and 10GbE lane range, the start and end lane addresses, their auto increment octets and
 * hops, the impacted count, and Apply and Cancel. The TX and RX stream keys have the same kinds
 * for stream IDs, addresses and ports, with RX adding IGMPv3 sources.
 */
package com.gv.card.service.features.bulkaddressing.common;

import com.gv.card.service.commons.key.Key;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keys and values shared by the bulk addressing features.
 */
public final class BulkAddressingConstants {
	/** The address 0.0.0.0, which nothing changes */
	public static final List<Number> IP_ZERO = Collections.unmodifiableList(Arrays.<Number>asList(0, 0, 0, 0));

	/** What the card carries: the stream types the user may address */
	public enum CardMode {
		/**
		 * The example looks up the card's CARD_MODE text by these constants' name(), so a mode
		 * given as text must spell one of them exactly; the example card starts in
		 * VIDEO_AUDIO_METADATA.
		 */
		VIDEO,
		VIDEO_AUDIO,
		VIDEO_AUDIO_METADATA
	}

	/**
	 * In the lane test, requesting Yes on an Apply key writes the start-to-end values into every
	 * lane of the selected range and leaves the other lanes alone; while an end address shows an
	 * error, the Apply info parameter is disabled and a request writes nothing.
	 */
	public static final Key BULKADDR_APPLY_LANES = new Key("BULKADDR_APPLY_LANES");
	public static final Key BULKADDR_APPLY_RX_STREAMS = new Key("BULKADDR_APPLY_RX_STREAMS");
	public static final Key BULKADDR_APPLY_TX_STREAMS = new Key("BULKADDR_APPLY_TX_STREAMS");
	/**
	 * A hop is the step each successive lane adds to the chosen octet; the lane IP hop offers 1 to
	 * 10, and the lane hops start at 1.
	 */
	public static final Key BULKADDR_AUTOINC_HOP_LANE_GATEWAY = new Key("BULKADDR_AUTOINC_HOP_LANE_GATEWAY");
	public static final Key BULKADDR_AUTOINC_HOP_LANE_IP_ADDR = new Key("BULKADDR_AUTOINC_HOP_LANE_IP_ADDR");
	public static final Key BULKADDR_AUTOINC_HOP_LANE_SUBNET_MASK = new Key("BULKADDR_AUTOINC_HOP_LANE_SUBNET_MASK");
	/**
	 * Auto increment choices are None or 1st to 4th Octet, the labels
	 * BulkAddressingUtility.getIPOctetRank maps to 0 to 3, with -1 for None; the lane subnet mask
	 * offers only None.
	 */
	public static final Key BULKADDR_AUTOINC_LANE_GATEWAY = new Key("BULKADDR_AUTOINC_LANE_GATEWAY");
	public static final Key BULKADDR_AUTOINC_LANE_IP_ADDR = new Key("BULKADDR_AUTOINC_LANE_IP_ADDR");
	public static final Key BULKADDR_AUTOINC_LANE_SUBNET_MASK = new Key("BULKADDR_AUTOINC_LANE_SUBNET_MASK");
	public static final Key BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS = new Key("BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS");
	public static final Key BULKADDR_AUTOINC_RX_STREAM_IP_ADDRESS = new Key("BULKADDR_AUTOINC_RX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_AUTOINC_RX_STREAM_PORT = new Key("BULKADDR_AUTOINC_RX_STREAM_PORT");
	public static final Key BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS = new Key("BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_AUTOINC_TX_STREAM_PORT = new Key("BULKADDR_AUTOINC_TX_STREAM_PORT");
	/**
	 * Requesting Yes on a Cancel key restores the range, auto increment and hop selections saved
	 * at the last Apply, or at start if there was none, and rereads the start addresses.
	 */
	public static final Key BULKADDR_CANCEL_LANES = new Key("BULKADDR_CANCEL_LANES");
	public static final Key BULKADDR_CANCEL_RX_STREAMS = new Key("BULKADDR_CANCEL_RX_STREAMS");
	public static final Key BULKADDR_CANCEL_TX_STREAMS = new Key("BULKADDR_CANCEL_TX_STREAMS");
	public static final Key BULKADDR_END_10GBE_LANE = new Key("BULKADDR_END_10GBE_LANE");
	public static final Key BULKADDR_END_40GBE_PORT = new Key("BULKADDR_END_40GBE_PORT");
	public static final Key BULKADDR_END_LANE_GATEWAY = new Key("BULKADDR_END_LANE_GATEWAY");
	public static final Key BULKADDR_END_LANE_IP_ADDR = new Key("BULKADDR_END_LANE_IP_ADDR");
	public static final Key BULKADDR_END_LANE_SUBNET_MASK = new Key("BULKADDR_END_LANE_SUBNET_MASK");
	public static final Key BULKADDR_END_RX_STREAM = new Key("BULKADDR_END_RX_STREAM");
	public static final Key BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS = new Key("BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS");
	public static final Key BULKADDR_END_RX_STREAM_IP_ADDRESS = new Key("BULKADDR_END_RX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_END_RX_STREAM_PORT = new Key("BULKADDR_END_RX_STREAM_PORT");
	public static final Key BULKADDR_END_TX_STREAM = new Key("BULKADDR_END_TX_STREAM");
	public static final Key BULKADDR_END_TX_STREAM_IP_ADDRESS = new Key("BULKADDR_END_TX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_END_TX_STREAM_PORT = new Key("BULKADDR_END_TX_STREAM_PORT");
	/**
	 * The lane count is ports times lanes per port: ports 3 to 12 with lanes 2 to 4 give 10 × 3 =
	 * 30.
	 */
	public static final Key BULKADDR_IMPACTED_LANES = new Key("BULKADDR_IMPACTED_LANES");
	public static final Key BULKADDR_IMPACTED_RX_STREAMS = new Key("BULKADDR_IMPACTED_RX_STREAMS");
	public static final Key BULKADDR_IMPACTED_TX_STREAMS = new Key("BULKADDR_IMPACTED_TX_STREAMS");
	public static final Key BULKADDR_NETWORK_RX_PATH = new Key("BULKADDR_NETWORK_RX_PATH");
	public static final Key BULKADDR_NETWORK_TX_PATH = new Key("BULKADDR_NETWORK_TX_PATH");
	/**
	 * Start addresses are read from the first lane in the range: port 3 lane 1 is lane (3 − 1) × 4
	 * + 1 = 9, so 10.0.0.9.
	 */
	public static final Key BULKADDR_START_10GBE_LANE = new Key("BULKADDR_START_10GBE_LANE");
	public static final Key BULKADDR_START_40GBE_PORT = new Key("BULKADDR_START_40GBE_PORT");
	public static final Key BULKADDR_START_LANE_GATEWAY = new Key("BULKADDR_START_LANE_GATEWAY");
	public static final Key BULKADDR_START_LANE_IP_ADDR = new Key("BULKADDR_START_LANE_IP_ADDR");
	public static final Key BULKADDR_START_LANE_SUBNET_MASK = new Key("BULKADDR_START_LANE_SUBNET_MASK");
	public static final Key BULKADDR_START_RX_STREAM = new Key("BULKADDR_START_RX_STREAM");
	public static final Key BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS = new Key("BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS");
	public static final Key BULKADDR_START_RX_STREAM_IP_ADDRESS = new Key("BULKADDR_START_RX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_START_RX_STREAM_PORT = new Key("BULKADDR_START_RX_STREAM_PORT");
	public static final Key BULKADDR_START_TX_STREAM = new Key("BULKADDR_START_TX_STREAM");
	public static final Key BULKADDR_START_TX_STREAM_IP_ADDRESS = new Key("BULKADDR_START_TX_STREAM_IP_ADDRESS");
	public static final Key BULKADDR_START_TX_STREAM_PORT = new Key("BULKADDR_START_TX_STREAM_PORT");

	/**
	 * No instances: the class only carries constants.
	 */
	private BulkAddressingConstants() {
	}
}

/*
 * Tests the bulk addressing feature on the example card through CardTestBase. Each test asks for
 * values on owned keys with request, changes card-side keys with set, and reads published values
 * with get or assertKeys. JUnit 4 builds a new test instance per test, so each test starts from
 * the example's defaults. Info keys carry the choice list and the enabled flag. Plain keys carry
 * the current value.
 */
package com.gv.card.service.features.bulkaddressing;

import static com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants.*;
import static com.gv.card.service.example.BulkAddressingExample.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BulkAddressingStreamsFeatureTest extends CardTestBase {
	/**
	 * Info text shared by every address auto-increment key: the octet that steps from stream to
	 * stream.
	 */
	private static final String OCTETS = "[None, 1st Octet, 2nd Octet, 3rd Octet, 4th Octet] enabled";
	private static final String ALL_TYPES = "Impacted Streams [Video, Audio, Metadata] enabled";

	@Test
	public void openPublishesChoicesAndAddressesOfTheFirstStream() {
		assertEquals("2022-7 Network [Single Path] enabled", get(BULKADDR_NETWORK_TX_PATH.info()));
		assertEquals("Stream [1, 2, 3, 4, 5, 6, 7, 8] enabled", get(BULKADDR_END_TX_STREAM.info()));
		assertEquals("Destination Address (TX) " + OCTETS, get(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS.info()));
		assertEquals("Destination Port (TX) [No, Yes] enabled", get(BULKADDR_AUTOINC_TX_STREAM_PORT.info()));
		assertEquals("Apply [Yes] enabled", get(BULKADDR_APPLY_TX_STREAMS.info()));
		// Joins the info text and the current value into one string so that a single assertion
		// checks both.
		assertEquals(ALL_TYPES + " Video", get(TX_STREAM_TYPE.info()) + " " + get(TX_STREAM_TYPE));
		assertEquals("Single Path 1 8 8", get(BULKADDR_NETWORK_TX_PATH) + " " + get(BULKADDR_START_TX_STREAM) + " "
				+ get(BULKADDR_END_TX_STREAM) + " " + get(BULKADDR_IMPACTED_TX_STREAMS));
		assertEquals("4th Octet No", get(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_AUTOINC_TX_STREAM_PORT));
		assertEquals("239.0.0.1 239.0.0.8", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_END_TX_STREAM_IP_ADDRESS));
		// Port auto-increment is No, so the end port repeats the start port.
		assertEquals("5000 5000", get(BULKADDR_START_TX_STREAM_PORT) + " " + get(BULKADDR_END_TX_STREAM_PORT));

		assertEquals("Source Address (RX) " + OCTETS, get(BULKADDR_AUTOINC_RX_STREAM_IP_ADDRESS.info()));
		assertEquals("IGMPv3 Source (RX) " + OCTETS, get(BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS.info()));
		assertEquals(ALL_TYPES + " Video", get(RX_STREAM_TYPE.info()) + " " + get(RX_STREAM_TYPE));
		assertEquals("4th Octet", get(BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS));
		assertEquals("10.10.0.1 10.10.0.8", get(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS) + " " + get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
		assertEquals("239.0.10.1 239.0.10.8", get(BULKADDR_START_RX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_END_RX_STREAM_IP_ADDRESS));
		assertEquals("5000 8", get(BULKADDR_START_RX_STREAM_PORT) + " " + get(BULKADDR_IMPACTED_RX_STREAMS));
	}

	@Test
	public void pickingAStreamRangeMovesTheOtherEndAndRereadsTheStart() {
		request(BULKADDR_START_TX_STREAM, "3");
		assertEquals("239.0.0.3 239.0.0.8", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_END_TX_STREAM_IP_ADDRESS));
		// The start values come from stream 3's stored keys (port 5002), and 8 - 3 + 1 = 6 streams
		// are impacted.
		assertEquals("5002 6", get(BULKADDR_START_TX_STREAM_PORT) + " " + get(BULKADDR_IMPACTED_TX_STREAMS));
		request(BULKADDR_END_TX_STREAM, "2");
		// An end of 2, below the start of 3, pulls the start down to 2, leaving one impacted
		// stream.
		assertEquals("2 1", get(BULKADDR_START_TX_STREAM) + " " + get(BULKADDR_IMPACTED_TX_STREAMS));
		request(BULKADDR_START_TX_STREAM, "5");
		// A start of 5, above the end of 2, pushes the end up to 5.
		assertEquals("5 1", get(BULKADDR_END_TX_STREAM) + " " + get(BULKADDR_IMPACTED_TX_STREAMS));
		assertEquals("239.0.0.5", get(BULKADDR_START_TX_STREAM_IP_ADDRESS));
	}

	@Test
	public void endValuesFollowTheStartsAndAutoIncrement() {
		request(BULKADDR_START_RX_STREAM_IP_ADDRESS, "239.1.1.10");
		// With 8 streams on the 4th octet, 10 + 7 = 17.
		assertEquals("239.1.1.17", get(BULKADDR_END_RX_STREAM_IP_ADDRESS));
		request(BULKADDR_AUTOINC_RX_STREAM_IP_ADDRESS, "3rd Octet");
		// Stepping the 3rd octet instead gives 1 + 7 = 8 there, and the last octet stays 10.
		assertEquals("239.1.8.10", get(BULKADDR_END_RX_STREAM_IP_ADDRESS));
		request(BULKADDR_START_RX_STREAM_PORT, "6000");
		assertEquals("6000", get(BULKADDR_END_RX_STREAM_PORT));
		request(BULKADDR_AUTOINC_RX_STREAM_PORT, "Yes");
		// 6000 + 7 = 6007 once the port steps per stream.
		assertEquals("6007", get(BULKADDR_END_RX_STREAM_PORT));
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "192.168.5.1");
		assertEquals("192.168.5.8", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
		request(BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS, "None");
		assertEquals("192.168.5.1", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
	}

	@Test
	public void applyWritesEveryStreamInTheRangeOnly() {
		request(BULKADDR_START_RX_STREAM, "2");
		request(BULKADDR_END_RX_STREAM, "4");
		request(BULKADDR_START_RX_STREAM_IP_ADDRESS, "239.1.1.10");
		request(BULKADDR_START_RX_STREAM_PORT, "6000");
		request(BULKADDR_AUTOINC_RX_STREAM_PORT, "Yes");
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "192.168.5.1");
		request(BULKADDR_APPLY_RX_STREAMS, "Yes");
		// Only streams 2 to 4 are written: 10, 11 and 12. Streams 1 and 5 keep their defaults.
		assertKeys("RX_VIDEO_IP_", 1, "239.0.10.1", "239.1.1.10", "239.1.1.11", "239.1.1.12", "239.0.10.5");
		assertKeys("RX_VIDEO_PORT_", 1, "5000", "6000", "6001", "6002", "5004");
		assertKeys("RX_VIDEO_IGMPV3_", 1, "10.10.0.1", "192.168.5.1", "192.168.5.2", "192.168.5.3", "10.10.0.5");
	}

	@Test
	public void theImpactedStreamTypeSelectsTheKeysReadAndWritten() {
		request(TX_STREAM_TYPE, "Audio");
		assertEquals("239.0.1.1 6000", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_START_TX_STREAM_PORT));
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "239.5.5.1");
		request(BULKADDR_APPLY_TX_STREAMS, "Yes");
		assertKeys("TX_AUDIO_IP_", 1, "239.5.5.1", "239.5.5.2");
		// The range still ends at stream 8, so the last audio key gets 239.5.5.8.
		assertKeys("TX_AUDIO_IP_", 8, "239.5.5.8");
		// Video keys stay untouched while Audio is the impacted type.
		assertKeys("TX_VIDEO_IP_", 1, "239.0.0.1");
		request(TX_STREAM_TYPE, "Metadata");
		assertEquals("239.0.2.1 7000", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_START_TX_STREAM_PORT));
	}

	@Test
	public void cancelRestoresTheStoredSelectionsAndTheirKeys() {
		request(BULKADDR_START_TX_STREAM, "3");
		request(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS, "3rd Octet");
		request(BULKADDR_AUTOINC_TX_STREAM_PORT, "Yes");
		request(TX_STREAM_TYPE, "Audio");
		request(BULKADDR_CANCEL_TX_STREAMS, "Yes");
		// Cancel brings back the start, end, both auto-increment choices and the type, which was
		// Video before these requests.
		assertEquals("1 8 4th Octet No Video", get(BULKADDR_START_TX_STREAM) + " " + get(BULKADDR_END_TX_STREAM) + " "
				+ get(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_AUTOINC_TX_STREAM_PORT) + " " + get(TX_STREAM_TYPE));
		assertEquals("239.0.0.1 5000", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_START_TX_STREAM_PORT));
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "239.9.9.1");
		request(BULKADDR_APPLY_TX_STREAMS, "Yes");
		assertKeys("TX_VIDEO_IP_", 1, "239.9.9.1");
		// The Audio type was cancelled before any apply, so no audio key was written.
		assertKeys("TX_AUDIO_IP_", 1, "239.0.1.1");

		request(BULKADDR_START_TX_STREAM, "6");
		request(BULKADDR_CANCEL_TX_STREAMS, "Yes");
		// A second cancel again restores stream 1.
		assertEquals("1", get(BULKADDR_START_TX_STREAM));
	}

	@Test
	public void redundancyOffersPathsAAndBOverHalfTheStreams() {
		set(REDUNDANCY, "true");
		// Redundancy alone leaves a single path; the redundant rear type is also needed.
		assertEquals("Single Path", get(BULKADDR_NETWORK_TX_PATH));
		set(REAR_TYPE, REDUNDANT_REAR);
		assertEquals("2022-7 Network [Path A, Path B] enabled Path A", get(BULKADDR_NETWORK_TX_PATH.info()) + " " + get(BULKADDR_NETWORK_TX_PATH));
		assertEquals("Stream [1, 2, 3, 4] enabled", get(BULKADDR_START_TX_STREAM.info()));
		// Each path covers half of the 8 streams, so the end stream and the impacted count are
		// both 4.
		assertEquals("4 4", get(BULKADDR_END_TX_STREAM) + " " + get(BULKADDR_IMPACTED_TX_STREAMS));
		request(BULKADDR_NETWORK_TX_PATH, "Path B");
		// Path B starts at stream 5, so its start values come from stream 5's keys.
		assertEquals("239.0.0.5 5004", get(BULKADDR_START_TX_STREAM_IP_ADDRESS) + " " + get(BULKADDR_START_TX_STREAM_PORT));
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "239.7.7.1");
		request(BULKADDR_APPLY_TX_STREAMS, "Yes");
		assertKeys("TX_VIDEO_IP_", 4, "239.0.0.4", "239.7.7.1", "239.7.7.2", "239.7.7.3", "239.7.7.4");
		request(BULKADDR_NETWORK_TX_PATH, "Path A");
		assertEquals("239.0.0.1", get(BULKADDR_START_TX_STREAM_IP_ADDRESS));

		set(REDUNDANCY, "false");
		assertEquals("2022-7 Network [Single Path] enabled Single Path", get(BULKADDR_NETWORK_TX_PATH.info()) + " " + get(BULKADDR_NETWORK_TX_PATH));
		// Without redundancy the range spans all 8 streams again.
		assertEquals("8", get(BULKADDR_END_TX_STREAM));
	}

	@Test
	public void theCardModeLimitsTheStreamTypes() {
		set(CARD_MODE, "VIDEO");
		assertEquals("Impacted Streams [Video] enabled", get(TX_STREAM_TYPE.info()));
		set(CARD_MODE, "VIDEO_AUDIO");
		assertEquals("Impacted Streams [Video, Audio] enabled", get(RX_STREAM_TYPE.info()));
		set(CARD_MODE, "UNKNOWN");
		// An unknown card mode offers all three stream types.
		assertEquals(ALL_TYPES, get(TX_STREAM_TYPE.info()));
	}

	@Test
	public void zeroStartsAndOctetsBeyondTheRangeAreRefused() {
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "0.0.0.0");
		assertEquals("ERR:reserved values", get(BULKADDR_END_TX_STREAM_IP_ADDRESS));
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_TX_STREAMS.info()));
		request(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS, "None");
		assertEquals("0.0.0.0", get(BULKADDR_END_TX_STREAM_IP_ADDRESS));
		assertEquals("Apply [Yes] enabled", get(BULKADDR_APPLY_TX_STREAMS.info()));
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "240.0.0.1");
		assertEquals("ERR:invalid range", get(BULKADDR_END_TX_STREAM_IP_ADDRESS));
		request(BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS, "4th Octet");
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "239.0.0.249");
		// 249 + 7 = 256 does not fit in one octet.
		assertEquals("ERR:octet overflow", get(BULKADDR_END_TX_STREAM_IP_ADDRESS));

		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "0.0.0.0");
		// The same reserved check holds for the IGMPv3 source while its 4th octet steps.
		assertEquals("ERR:reserved values", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
	}

	@Test
	public void anIgmpV3RangeMayNotEndInsideTheMulticastRange() {
		request(BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS, "1st Octet");
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "216.0.0.1");
		// 216 + 7 = 223 stays below 224, the start of the IPv4 multicast range.
		assertEquals("223.0.0.1", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "217.0.0.1");
		// 217 + 7 = 224 would end inside that range.
		assertEquals("ERR:invalid range", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_RX_STREAMS.info()));
		request(BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS, "None");
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "240.0.0.1");
		assertEquals("ERR:invalid range", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
		request(BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS, "0.0.0.0");
		assertEquals("0.0.0.0", get(BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS));
	}

	@Test
	public void aPortOverflowDisablesApplyAndApplyThenWritesNothing() {
		request(BULKADDR_AUTOINC_TX_STREAM_PORT, "Yes");
		request(BULKADDR_START_TX_STREAM_PORT, "65528");
		// 65528 + 7 = 65535, the highest port.
		assertEquals("65535", get(BULKADDR_END_TX_STREAM_PORT));
		request(BULKADDR_START_TX_STREAM_PORT, "65529");
		// 65529 + 7 = 65536 does not fit.
		assertEquals("ERR:port overflow", get(BULKADDR_END_TX_STREAM_PORT));
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_TX_STREAMS.info()));
		request(BULKADDR_START_TX_STREAM_IP_ADDRESS, "239.9.9.1");
		request(BULKADDR_APPLY_TX_STREAMS, "Yes");
		// Apply is disabled, so neither the port nor the requested address is written.
		assertKeys("TX_VIDEO_PORT_", 1, "5000");
		assertKeys("TX_VIDEO_IP_", 1, "239.0.0.1");
		// The start port here has a letter among its digits. The expected result is the same
		// error, with Apply disabled.
		request(BULKADDR_START_TX_STREAM_PORT, "50O0");
		assertEquals("ERR:port overflow", get(BULKADDR_END_TX_STREAM_PORT));
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_TX_STREAMS.info()));
	}
}

package com.gv.card.service.features.bulkaddressing;

import static com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants.*;
import static org.junit.Assert.assertEquals;

import com.gv.card.service.example.BulkAddressingExample;

import org.junit.Test;

public class BulkAddressingLanesFeatureTest extends CardTestBase {
	/**
	 * The choice list shared by lane IP and gateway auto increment: None, then the four octets,
	 * while enabled.
	 */
	private static final String OCTETS = "[None, 1st Octet, 2nd Octet, 3rd Octet, 4th Octet] enabled";

	@Test
	public void openPublishesChoicesAndAddressesOfTheFirstLane() {
		assertEquals("40GbE Port [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12] enabled", get(BULKADDR_END_40GBE_PORT.info()));
		assertEquals("10GbE Lane [1, 2, 3, 4] enabled", get(BULKADDR_START_10GBE_LANE.info()));
		assertEquals("Lane IP Address " + OCTETS, get(BULKADDR_AUTOINC_LANE_IP_ADDR.info()));
		assertEquals("Lane Subnet Mask [None] enabled", get(BULKADDR_AUTOINC_LANE_SUBNET_MASK.info()));
		assertEquals("Lane Gateway " + OCTETS, get(BULKADDR_AUTOINC_LANE_GATEWAY.info()));
		assertEquals("Lane IP Address Hop [1, 2, 3, 4, 5, 6, 7, 8, 9, 10] enabled", get(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR.info()));
		assertEquals("Apply [Yes] enabled", get(BULKADDR_APPLY_LANES.info()));
		assertEquals("1 12 1 4", get(BULKADDR_START_40GBE_PORT) + " " + get(BULKADDR_END_40GBE_PORT) + " "
				+ get(BULKADDR_START_10GBE_LANE) + " " + get(BULKADDR_END_10GBE_LANE));
		assertEquals("4th Octet None None", get(BULKADDR_AUTOINC_LANE_IP_ADDR) + " " + get(BULKADDR_AUTOINC_LANE_SUBNET_MASK)
				+ " " + get(BULKADDR_AUTOINC_LANE_GATEWAY));
		assertEquals("1", get(BULKADDR_AUTOINC_HOP_LANE_GATEWAY));
		assertEquals("48", get(BULKADDR_IMPACTED_LANES));
		assertEquals("10.0.0.1", get(BULKADDR_START_LANE_IP_ADDR));
		assertEquals("10.0.0.48", get(BULKADDR_END_LANE_IP_ADDR));
		assertEquals("255.255.255.0", get(BULKADDR_START_LANE_SUBNET_MASK));
		assertEquals("255.255.255.0", get(BULKADDR_END_LANE_SUBNET_MASK));
		assertEquals("10.1.0.1", get(BULKADDR_START_LANE_GATEWAY));
		assertEquals("10.1.0.1", get(BULKADDR_END_LANE_GATEWAY));
	}

	@Test
	public void pickingARangeMovesTheOtherEndAndRereadsTheStart() {
		// Port 3 starts at lane 9, so the start IP and gateway are reread there, and 10 ports × 4
		// lanes = 40.
		request(BULKADDR_START_40GBE_PORT, "3");
		assertEquals("10.0.0.9", get(BULKADDR_START_LANE_IP_ADDR));
		assertEquals("10.1.0.9", get(BULKADDR_START_LANE_GATEWAY));
		assertEquals("40", get(BULKADDR_IMPACTED_LANES));
		// Lane 2 of port 3 is lane 10; 10 ports × 3 lanes = 30.
		request(BULKADDR_START_10GBE_LANE, "2");
		assertEquals("10.0.0.10", get(BULKADDR_START_LANE_IP_ADDR));
		assertEquals("30", get(BULKADDR_IMPACTED_LANES));
		// An end below the start pulls the start down to it: port 2 alone, lanes 2 to 4, 3 lanes.
		request(BULKADDR_END_40GBE_PORT, "2");
		assertEquals("2", get(BULKADDR_START_40GBE_PORT));
		assertEquals("3", get(BULKADDR_IMPACTED_LANES));
		// A start above the end pushes the end up to it; port 5 lane 2 is lane 18.
		request(BULKADDR_START_40GBE_PORT, "5");
		assertEquals("5", get(BULKADDR_END_40GBE_PORT));
		assertEquals("10.0.0.18", get(BULKADDR_START_LANE_IP_ADDR));
		// Lanes follow the same rule as ports: the start drops to lane 1, leaving 1 lane.
		request(BULKADDR_END_10GBE_LANE, "1");
		assertEquals("1", get(BULKADDR_START_10GBE_LANE));
		assertEquals("1", get(BULKADDR_IMPACTED_LANES));
		request(BULKADDR_START_10GBE_LANE, "3");
		assertEquals("3", get(BULKADDR_END_10GBE_LANE));
	}

	@Test
	public void endAddressesFollowStartOctetHopAndLaneCount() {
		// 48 lanes at hop 1 on the 4th octet: 10 + 47 = 57.
		request(BULKADDR_START_LANE_IP_ADDR, "192.168.1.10");
		assertEquals("192.168.1.57", get(BULKADDR_END_LANE_IP_ADDR));
		// Hop 2: 10 + 47 × 2 = 104.
		request(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR, "2");
		assertEquals("192.168.1.104", get(BULKADDR_END_LANE_IP_ADDR));
		// Now the 3rd octet steps: 1 + 47 × 2 = 95, and the 4th keeps its start value.
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "3rd Octet");
		assertEquals("192.168.95.10", get(BULKADDR_END_LANE_IP_ADDR));
		// None gives every lane the start address.
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "None");
		assertEquals("192.168.1.10", get(BULKADDR_END_LANE_IP_ADDR));
		request(BULKADDR_AUTOINC_LANE_GATEWAY, "2nd Octet");
		assertEquals("10.48.0.1", get(BULKADDR_END_LANE_GATEWAY));
		request(BULKADDR_END_40GBE_PORT, "2");
		assertEquals("10.8.0.1", get(BULKADDR_END_LANE_GATEWAY));
		// The subnet mask has no auto increment, so its end equals its start.
		request(BULKADDR_START_LANE_SUBNET_MASK, "255.255.0.0");
		assertEquals("255.255.0.0", get(BULKADDR_END_LANE_SUBNET_MASK));
	}

	/**
	 * Ports 2 to 3 with lanes 2 to 3 select lanes 6, 7, 10 and 11, which get IPs 10, 13, 16 and 19
	 * at hop 3, the new mask and the unchanged gateway start; lanes 5, 8, 9 and 12 keep their card
	 * values.
	 */
	@Test
	public void applyWritesEveryLaneInTheRangeOnly() {
		request(BULKADDR_START_40GBE_PORT, "2");
		request(BULKADDR_END_40GBE_PORT, "3");
		request(BULKADDR_START_10GBE_LANE, "2");
		request(BULKADDR_END_10GBE_LANE, "3");
		request(BULKADDR_START_LANE_IP_ADDR, "192.168.1.10");
		request(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR, "3");
		request(BULKADDR_START_LANE_SUBNET_MASK, "255.255.0.0");
		request(BULKADDR_START_LANE_GATEWAY, "192.168.1.1");
		request(BULKADDR_APPLY_LANES, "Yes");
		assertKeys("LANE_IP_", 5, "10.0.0.5", "192.168.1.10", "192.168.1.13", "10.0.0.8",
				"10.0.0.9", "192.168.1.16", "192.168.1.19", "10.0.0.12");
		assertKeys("LANE_SUBNET_MASK_", 5, "255.255.255.0", "255.255.0.0", "255.255.0.0", "255.255.255.0",
				"255.255.255.0", "255.255.0.0", "255.255.0.0");
		assertKeys("LANE_GATEWAY_", 5, "10.1.0.5", "192.168.1.1", "192.168.1.1", "10.1.0.8",
				"10.1.0.9", "192.168.1.1", "192.168.1.1", "10.1.0.12");
	}

	/**
	 * Nothing was applied yet, so the first Cancel returns to the selections saved at start.
	 */
	@Test
	public void cancelRestoresTheSelectionsOfTheLastApply() {
		request(BULKADDR_START_40GBE_PORT, "4");
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "3rd Octet");
		request(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR, "5");
		request(BULKADDR_CANCEL_LANES, "Yes");
		assertEquals("1 12", get(BULKADDR_START_40GBE_PORT) + " " + get(BULKADDR_END_40GBE_PORT));
		assertEquals("4th Octet 1", get(BULKADDR_AUTOINC_LANE_IP_ADDR) + " " + get(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR));
		assertEquals("10.0.0.1", get(BULKADDR_START_LANE_IP_ADDR));
		assertEquals("10.0.0.48", get(BULKADDR_END_LANE_IP_ADDR));
		assertEquals("48", get(BULKADDR_IMPACTED_LANES));

		request(BULKADDR_START_10GBE_LANE, "2");
		request(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR, "2");
		request(BULKADDR_APPLY_LANES, "Yes");
		request(BULKADDR_START_10GBE_LANE, "4");
		request(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR, "1");
		// This Cancel returns to the second Apply's lane 2 and hop 2; lanes 2 to 4 of 12 ports are
		// 36, so 2 + 35 × 2 = 72.
		request(BULKADDR_CANCEL_LANES, "Yes");
		assertEquals("2 2", get(BULKADDR_START_10GBE_LANE) + " " + get(BULKADDR_AUTOINC_HOP_LANE_IP_ADDR));
		assertEquals("10.0.0.2", get(BULKADDR_START_LANE_IP_ADDR));
		assertEquals("10.0.0.72", get(BULKADDR_END_LANE_IP_ADDR));
	}

	/**
	 * In 6HD mode ports 4 to 6 turn inactive and the list stops at 9, so 9 × 4 = 36 lanes;
	 * requests for inactive ports 5 and 4 leave the range at 1 to 9.
	 */
	@Test
	public void modeChangesRebuildThePortChoices() {
		set(BulkAddressingExample.MODE_6HD, "true");
		assertEquals("40GbE Port [1, 2, 3, 4 (inactive), 5 (inactive), 6 (inactive), 7, 8, 9] enabled",
				get(BULKADDR_START_40GBE_PORT.info()));
		assertEquals("9 36", get(BULKADDR_END_40GBE_PORT) + " " + get(BULKADDR_IMPACTED_LANES));
		request(BULKADDR_START_40GBE_PORT, "5");
		request(BULKADDR_END_40GBE_PORT, "4");
		assertEquals("1 9", get(BULKADDR_START_40GBE_PORT) + " " + get(BULKADDR_END_40GBE_PORT));
		assertEquals("10.0.0.1", get(BULKADDR_START_LANE_IP_ADDR));

		set(BulkAddressingExample.REDUNDANCY, "true");
		// Adding redundancy cuts the list to 6 ports, 6 × 4 = 24 lanes; leaving 6HD restores all
		// 12.
		assertEquals("40GbE Port [1, 2, 3, 4, 5, 6] enabled", get(BULKADDR_END_40GBE_PORT.info()));
		assertEquals("6 24", get(BULKADDR_END_40GBE_PORT) + " " + get(BULKADDR_IMPACTED_LANES));

		set(BulkAddressingExample.MODE_6HD, "false");
		assertEquals("40GbE Port [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12] enabled", get(BULKADDR_START_40GBE_PORT.info()));
		assertEquals("12 48", get(BULKADDR_END_40GBE_PORT) + " " + get(BULKADDR_IMPACTED_LANES));
	}

	/**
	 * Across 48 lanes the lane IP's 1st octet may reach 223, 176 + 47, and 177 overflows; the 4th
	 * octet and the gateway's 1st octet may reach 255, 208 + 47, and 209 overflows.
	 */
	@Test
	public void octetOverflowStopsTheLaneIpAt223AndOtherOctetsAndTheGatewayAt255() {
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "1st Octet");
		request(BULKADDR_START_LANE_IP_ADDR, "176.0.0.1");
		assertEquals("223.0.0.1", get(BULKADDR_END_LANE_IP_ADDR));
		request(BULKADDR_START_LANE_IP_ADDR, "177.0.0.1");
		assertEquals("ERR:octet overflow", get(BULKADDR_END_LANE_IP_ADDR));
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "4th Octet");
		request(BULKADDR_START_LANE_IP_ADDR, "10.0.0.208");
		assertEquals("10.0.0.255", get(BULKADDR_END_LANE_IP_ADDR));
		request(BULKADDR_START_LANE_IP_ADDR, "10.0.0.209");
		assertEquals("ERR:octet overflow", get(BULKADDR_END_LANE_IP_ADDR));

		request(BULKADDR_AUTOINC_LANE_GATEWAY, "1st Octet");
		request(BULKADDR_START_LANE_GATEWAY, "208.0.0.1");
		assertEquals("255.0.0.1", get(BULKADDR_END_LANE_GATEWAY));
		request(BULKADDR_START_LANE_GATEWAY, "209.0.0.1");
		assertEquals("ERR:octet overflow", get(BULKADDR_END_LANE_GATEWAY));
	}

	/**
	 * The 4th octet auto increment is in force at start, so a zero lane IP is reserved; with None
	 * it passes and Apply stays enabled, but a zero gateway with auto increment errors and
	 * disables Apply.
	 */
	@Test
	public void aZeroStartIsReservedOnlyWithAutoIncrement() {
		request(BULKADDR_START_LANE_IP_ADDR, "0.0.0.0");
		assertEquals("ERR:reserved values", get(BULKADDR_END_LANE_IP_ADDR));
		request(BULKADDR_AUTOINC_LANE_IP_ADDR, "None");
		assertEquals("0.0.0.0", get(BULKADDR_END_LANE_IP_ADDR));
		assertEquals("Apply [Yes] enabled", get(BULKADDR_APPLY_LANES.info()));
		request(BULKADDR_START_LANE_GATEWAY, "0.0.0.0");
		request(BULKADDR_AUTOINC_LANE_GATEWAY, "4th Octet");
		assertEquals("ERR:reserved values", get(BULKADDR_END_LANE_GATEWAY));
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_LANES.info()));
	}

	/**
	 * 250 + 47 = 297 overflows, so Apply writes nothing; one port is 4 lanes, 250 + 3 = 253, so
	 * Apply writes lanes 1 to 4.
	 */
	@Test
	public void applyIsDisabledAndWritesNothingWhileTheEndIpIsInvalid() {
		request(BULKADDR_START_LANE_IP_ADDR, "10.0.0.250");
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_LANES.info()));
		request(BULKADDR_APPLY_LANES, "Yes");
		assertKeys("LANE_IP_", 1, "10.0.0.1", "10.0.0.2");
		request(BULKADDR_END_40GBE_PORT, "1");
		assertEquals("Apply [Yes] enabled", get(BULKADDR_APPLY_LANES.info()));
		request(BULKADDR_APPLY_LANES, "Yes");
		assertKeys("LANE_IP_", 1, "10.0.0.250", "10.0.0.251");

		request(BULKADDR_AUTOINC_LANE_GATEWAY, "4th Octet");
		request(BULKADDR_START_LANE_GATEWAY, "10.1.0.253");
		assertEquals("Apply [Yes] disabled", get(BULKADDR_APPLY_LANES.info()));
		request(BULKADDR_START_LANE_IP_ADDR, "10.0.0.20");
		request(BULKADDR_APPLY_LANES, "Yes");
		assertKeys("LANE_IP_", 1, "10.0.0.250");
		assertKeys("LANE_GATEWAY_", 4, "10.1.0.1");
	}
}

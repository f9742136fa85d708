package com.gv.card.service.features.verifier;

import java.util.regex.Pattern;

/**
 * Checks of the values a user enters for a stream.
 */
public final class ValidatorTool {
	/** Four dotted decimal octets */
	private static final Pattern DOTTED_IP = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
	/** First octets 240 and above are reserved (class E and broadcast) */
	private static final int FIRST_RESERVED_OCTET = 240;

	private ValidatorTool() {
	}

	/**
	 * @param port the port as text
	 * @return true for a UDP port number, 0 to 65535
	 */
	public static boolean validatePort(String port) {
		try {
			int value = Integer.parseInt(port);
			return value >= 0 && value <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A stream address, unicast or multicast; 0.0.0.0 stands for no address.
	 * @param ip the dotted address
	 * @return true for a dotted address below the reserved range
	 */
	public static boolean validateStreamAddressIP(String ip) {
		int first = firstOctet(ip);
		return first >= 0 && first < FIRST_RESERVED_OCTET;
	}

	/**
	 * An IGMPv3 source address, which can't be in the zero network.
	 * @param ip the dotted address
	 * @return true for a dotted address with a first octet from 1 to below the reserved range
	 */
	public static boolean validateIgmpV3IP(String ip) {
		int first = firstOctet(ip);
		return first > 0 && first < FIRST_RESERVED_OCTET;
	}

	/**
	 * @param ip the dotted address
	 * @return its first octet, or -1 when it is not four octets of 0 to 255
	 */
	private static int firstOctet(String ip) {
		if (ip == null || !DOTTED_IP.matcher(ip).matches()) {
			return -1;
		}
		String[] octets = ip.split("\\.");
		for (String octet : octets) {
			if (Integer.parseInt(octet) > 255) {
				return -1;
			}
		}
		return Integer.parseInt(octets[0]);
	}
}

package com.gv.card.service.features.bulkaddressing;

import com.miranda.icontrol.service.MTChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Choice lists and IP address conversions for the bulk addressing features.
 */
public final class BulkAddressingUtility {
	/** The auto increment choices, in octet order */
	private static final List<String> OCTET_RANKS = Arrays.asList("1st Octet", "2nd Octet", "3rd Octet", "4th Octet");

	private BulkAddressingUtility() {
	}

	/**
	 * @param start the first number
	 * @param count how many numbers
	 * @return active choices labelled start to start + count - 1
	 */
	public static MTChoice[] createRangeChoiceInfo(int start, int count) {
		MTChoice[] choices = new MTChoice[count];
		for (int i = 0; i < count; i++) {
			choices[i] = new MTChoice(String.valueOf(start + i), true);
		}
		return choices;
	}

	/**
	 * @param labels the labels
	 * @return one active choice a label, in order
	 */
	public static MTChoice[] createListChoiceInfo(List<String> labels) {
		return labels.stream().map(label -> new MTChoice(label, true)).toArray(MTChoice[]::new);
	}

	/**
	 * @param ip a dotted address
	 * @return its octets, as a list that the caller may change
	 */
	public static List<Number> getIpAddressAsList(String ip) {
		List<Number> octets = new ArrayList<>();
		for (String octet : ip.split("\\.")) {
			octets.add(Integer.valueOf(octet));
		}
		return octets;
	}

	/**
	 * @param ip the octets
	 * @return the dotted address
	 */
	public static String getIPAddressAsString(List<Number> ip) {
		return ip.stream().map(String::valueOf).collect(Collectors.joining("."));
	}

	/**
	 * @param rank an auto increment choice, "1st Octet" to "4th Octet"
	 * @return the octet's index 0 to 3, or -1 for any other choice such as "None"
	 */
	public static int getIPOctetRank(String rank) {
		return OCTET_RANKS.indexOf(rank);
	}
}

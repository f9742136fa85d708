// Stand-in for the card service's KeyUtils class, which no registry serves.
package com.gv.card.service.commons.key;

/**
 * Key name helpers.
 */
public final class KeyUtils {
	private KeyUtils() {
	}

	/**
	 * @param keyName a parameter name
	 * @return the name of that parameter's info parameter
	 */
	public static String getInfoKey(String keyName) {
		return keyName + ".info";
	}
}

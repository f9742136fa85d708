package com.gv.card.service.features.bulkaddressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.example.BulkAddressingExample;

/**
 * Starts the features on the example's card, and drives them as a user and the card would.
 */
abstract class CardTestBase {
	protected final BulkAddressingExample card = new BulkAddressingExample();

	/**
	 * A user asks for a value on a key that a feature owns.
	 */
	protected void request(Key key, String value) {
		assertTrue(card.getTracker().request(key.name(), value));
	}

	/**
	 * The card changes a value.
	 */
	protected void set(Key key, String value) {
		card.run("set " + key.name() + " " + value);
	}

	/**
	 * @return the key's value as the example prints it
	 */
	protected String get(String keyName) {
		String line = card.run("get " + keyName);
		return line.substring(line.indexOf(" = ") + 3, line.length() - 1);
	}

	protected String get(Key key) {
		return get(key.name());
	}

	/**
	 * Checks keys named prefix + first and on, one a value.
	 */
	protected void assertKeys(String prefix, int first, String... values) {
		for (int i = 0; i < values.length; i++) {
			assertEquals(prefix + (first + i), values[i], get(prefix + (first + i)));
		}
	}
}

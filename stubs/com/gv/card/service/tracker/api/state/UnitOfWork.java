// Stand-in for the card service's UnitOfWork class, which no registry serves.
package com.gv.card.service.tracker.api.state;

import java.util.Collections;
import java.util.List;

/**
 * A group of keys handled together under one id.
 */
public class UnitOfWork {
	private final String id;
	private final List<String> keys;

	/**
	 * A unit that covers the one key of that name.
	 * @param key the key name, also the unit's id
	 */
	public UnitOfWork(String key) {
		this(key, Collections.singletonList(key));
	}

	/**
	 * @param id the unit's id
	 * @param keys the key names it covers
	 */
	public UnitOfWork(String id, List<String> keys) {
		this.id = id;
		this.keys = keys;
	}

	/**
	 * @return the unit's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the key names it covers
	 */
	public List<String> getKeys() {
		return keys;
	}
}

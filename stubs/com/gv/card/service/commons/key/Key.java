// Stand-in for the card service's Key class, which no registry serves: a named parameter key.
package com.gv.card.service.commons.key;

/**
 * A parameter key of the card service.
 */
public class Key {
	private final String name;

	/**
	 * @param name the parameter name
	 */
	public Key(String name) {
		this.name = name;
	}

	/**
	 * @return the parameter name
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the name of this key's info parameter
	 */
	public String info() {
		return KeyUtils.getInfoKey(name);
	}
}

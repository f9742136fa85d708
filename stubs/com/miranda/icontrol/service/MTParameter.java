// Stand-in for the card service's UI parameter class, which no registry serves.
package com.miranda.icontrol.service;

/**
 * A UI parameter: a value, such as a choice list, and whether it is enabled.
 */
public class MTParameter {
	private final Object value;
	private boolean enabled;

	/**
	 * @param value the value
	 * @param type the parameter type, which this stand-in does not use
	 * @param enabled whether it is enabled
	 * @param access the access level, which this stand-in does not use
	 */
	public MTParameter(Object value, int type, boolean enabled, int access) {
		this.value = value;
		this.enabled = enabled;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return whether it is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled whether it is enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

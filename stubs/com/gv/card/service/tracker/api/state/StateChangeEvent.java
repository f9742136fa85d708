// Stand-in for the card service's StateChangeEvent class, which no registry serves.
package com.gv.card.service.tracker.api.state;

import com.gv.card.service.commons.message.RuntimeMessage;

/**
 * A change or request for one unit of work, with the values it carries.
 */
public class StateChangeEvent {
	private final String id;
	private final RuntimeMessage state;

	/**
	 * @param id the unit of work's id
	 * @param state the values
	 */
	public StateChangeEvent(String id, RuntimeMessage state) {
		this.id = id;
		this.state = state;
	}

	/**
	 * @return the unit of work's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the values
	 */
	public RuntimeMessage getState() {
		return state;
	}
}

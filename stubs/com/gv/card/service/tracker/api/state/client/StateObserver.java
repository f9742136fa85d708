// Stand-in for the card service's StateObserver interface, which no registry serves.
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.tracker.api.state.StateChangeEvent;

/**
 * What the state tracker calls back.
 */
public interface StateObserver {
	/**
	 * A unit of work named in addInterests has changed.
	 * @param event the unit's id and the current values of its keys
	 */
	void updated(StateChangeEvent event);

	/**
	 * A user asks for a value on an owned key.
	 * @param event the unit's id and the requested value
	 */
	void requested(StateChangeEvent event);
}

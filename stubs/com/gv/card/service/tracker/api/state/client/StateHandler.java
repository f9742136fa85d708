// Stand-in for the card service's StateHandler interface, which no registry serves.
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.UnitOfWork;

import java.util.Set;

/**
 * One observer's access to the state tracker.
 */
public interface StateHandler {
	/** How owned values are pushed. */
	enum PushStrategyType {
		FORCE_SET
	}

	/**
	 * Takes ownership of the units' keys: requests for them reach this handler's observer.
	 * @param units the units to own
	 * @param pushStrategy how their values are pushed
	 */
	void requestOwnership(Set<UnitOfWork> units, PushStrategyType pushStrategy);

	/**
	 * Changes to the units' keys reach this handler's observer.
	 * @param units the units to follow
	 */
	void addInterests(Set<UnitOfWork> units);

	/**
	 * Stores every parameter of the message.
	 * @param message the values
	 */
	void set(RuntimeMessage message);

	/**
	 * @param key a key name
	 * @return its stored value, or null
	 */
	Object get(String key);
}

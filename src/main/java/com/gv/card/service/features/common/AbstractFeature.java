package com.gv.card.service.features.common;

import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.function.Function;

/**
 * Base of a card service feature: it observes the state tracker through its own state handler.
 */
public abstract class AbstractFeature implements StateObserver {
	/** The handler through which this feature reads and publishes state */
	private final StateHandler stateHandler;

	/**
	 * @param stateHandler gives the state handler for this feature
	 */
	protected AbstractFeature(Function<StateObserver, StateHandler> stateHandler) {
		this.stateHandler = stateHandler.apply(this);
	}

	/**
	 * @return the state handler of this feature
	 */
	protected StateHandler getStateHandler() {
		return stateHandler;
	}

	/**
	 * @return the name of this feature
	 */
	public abstract String getInfo();

	/**
	 * Takes ownership of the feature's keys and publishes its parameters.
	 */
	public abstract void init();
}

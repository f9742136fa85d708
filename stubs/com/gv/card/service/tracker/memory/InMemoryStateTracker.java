// Stand-in for the card service's state tracker, which no registry serves: it keeps every value
// in memory, hands a user's request for an owned key to its owner, and tells each observer of a
// change to a unit it follows.
package com.gv.card.service.tracker.memory;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

/**
 * An in-memory state tracker shared by several observers, each through its own handler.
 */
public class InMemoryStateTracker {
	private final Map<String, Object> values = new LinkedHashMap<>();
	/** Owned key name to its owner and the id of the unit that covers it */
	private final Map<String, Entry<StateObserver, String>> owners = new HashMap<>();
	private final List<Entry<StateObserver, UnitOfWork>> interests = new ArrayList<>();

	/**
	 * @param observer the observer that the handler serves
	 * @return a handler for that observer
	 */
	public StateHandler handlerFor(StateObserver observer) {
		return new StateHandler() {
			@Override
			public void requestOwnership(Set<UnitOfWork> units, PushStrategyType pushStrategy) {
				units.forEach(unit -> unit.getKeys().forEach(key -> owners.put(key, new SimpleImmutableEntry<>(observer, unit.getId()))));
			}

			@Override
			public void addInterests(Set<UnitOfWork> units) {
				units.forEach(unit -> interests.add(new SimpleImmutableEntry<>(observer, unit)));
			}

			@Override
			public void set(RuntimeMessage message) {
				InMemoryStateTracker.this.set(message);
			}

			@Override
			public Object get(String key) {
				return values.get(key);
			}
		};
	}

	/**
	 * A user asks for a value: the key's owner gets the request, and publishes what it accepts.
	 * @param key the key name
	 * @param value the requested value
	 * @return false when no observer owns the key
	 */
	public boolean request(String key, Object value) {
		Entry<StateObserver, String> owner = owners.get(key);
		if (owner == null) {
			return false;
		}
		owner.getKey().requested(new StateChangeEvent(owner.getValue(), new RuntimeMessage(key, value)));
		return true;
	}

	/**
	 * Stores every parameter of the message, then tells each observer that follows a changed key
	 * the current values of that unit's keys.
	 * @param message the values
	 */
	public void set(RuntimeMessage message) {
		List<String> changed = new ArrayList<>();
		for (String name : message.getParamNames()) {
			Object value = message.getParameter(name);
			if (!Objects.equals(values.put(name, value), value)) {
				changed.add(name);
			}
		}
		for (Entry<StateObserver, UnitOfWork> interest : new ArrayList<>(interests)) {
			List<String> keys = interest.getValue().getKeys();
			if (!Collections.disjoint(keys, changed)) {
				RuntimeMessage state = new RuntimeMessage();
				keys.forEach(key -> state.addParameter(key, values.get(key)));
				interest.getKey().updated(new StateChangeEvent(interest.getValue().getId(), state));
			}
		}
	}

	/**
	 * @param key the key name
	 * @return its stored value, or null
	 */
	public Object get(String key) {
		return values.get(key);
	}

	/**
	 * @return every stored value by key name, in the order the keys were first set
	 */
	public Map<String, Object> values() {
		return Collections.unmodifiableMap(values);
	}
}

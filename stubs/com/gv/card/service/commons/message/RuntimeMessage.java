// Stand-in for the card service's RuntimeMessage class, which no registry serves: named parameters
// in the order they were added.
package com.gv.card.service.commons.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message of named parameter values.
 */
public class RuntimeMessage {
	private final Map<String, Object> parameters = new LinkedHashMap<>();

	/**
	 * An empty message.
	 */
	public RuntimeMessage() {
	}

	/**
	 * A message of one parameter.
	 * @param name parameter name
	 * @param value parameter value
	 */
	public RuntimeMessage(String name, Object value) {
		addParameter(name, value);
	}

	/**
	 * @param name parameter name
	 * @param value parameter value, replacing any earlier one
	 */
	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/**
	 * @param name parameter name
	 * @return the value, or null
	 */
	public Object getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * @param name parameter name
	 * @return the value as text, or null
	 */
	public String getStringParameter(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * @param name parameter name
	 * @return true for a Boolean true or the text "true"
	 */
	public boolean getBooleanParameter(String name) {
		return Boolean.parseBoolean(getStringParameter(name));
	}

	/**
	 * @return the parameter names in the order they were added
	 */
	public List<String> getParamNames() {
		return new ArrayList<>(parameters.keySet());
	}

	/**
	 * @return every parameter with its value
	 */
	public String toDetailedString() {
		return parameters.toString();
	}
}

// Stand-in for the card service's UiMetadataProvider interface, which no registry serves.
package com.gv.card.service.behaviour.api;

/**
 * Gives the text shown for a label.
 */
public interface UiMetadataProvider {
	/**
	 * @param key the label
	 * @param defaultValue the text when the label is unknown
	 * @return the label's text
	 */
	String getValue(String key, String defaultValue);
}

package com.gv.card.service.features.bulkaddressing.common;

import com.gv.card.service.behaviour.api.UiMetadataProvider;

import java.util.ResourceBundle;

/**
 * The texts of the bulk addressing labels, read from the BulkAddresingDictionary resource bundle.
 */
public class BulkAddresingDictionary implements UiMetadataProvider {
	/** The label texts */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle(BulkAddresingDictionary.class.getName());

	/**
	 * @param key the label
	 * @param defaultValue the text when the bundle has no such label
	 * @return the label's text
	 */
	@Override
	public String getValue(String key, String defaultValue) {
		return TEXTS.containsKey(key) ? TEXTS.getString(key) : defaultValue;
	}
}

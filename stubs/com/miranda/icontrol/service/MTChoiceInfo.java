// Stand-in for the card service's UI choice list class, which no registry serves.
package com.miranda.icontrol.service;

/**
 * A named choice list.
 */
public class MTChoiceInfo {
	public final String name;
	public MTChoice[] choices;
	public boolean isActive = true;

	/**
	 * @param name the list's title
	 */
	public MTChoiceInfo(String name) {
		this.name = name;
	}
}

// Stand-in for the card service's UI choice class, which no registry serves.
package com.miranda.icontrol.service;

/**
 * One choice of a choice list.
 */
public class MTChoice {
	public String label;
	public boolean active;

	/**
	 * @param label the text shown
	 * @param active whether it can be picked
	 */
	public MTChoice(String label, boolean active) {
		this.label = label;
		this.active = active;
	}
}

/*
 * Event wrapping an Interaction. Its msg field has no accessor, and setInteraction returns this
 * for chaining.
 */
package com.sydanix.icommunity.data;

public class FastCommentEvent {
	String msg = "doFastComment";
	private Interaction interaction;

	public Interaction getInteraction() {
		return interaction;
	}

	public FastCommentEvent setInteraction(Interaction interaction) {
		this.interaction = interaction;
		return this;
	}
}

package de.valvovel.dbelbeelster.plist;

/**
 * Holds the builder behind a plist string value.
 */
public class Stringer {

	private StringBuilder builder = new StringBuilder();

	public StringBuilder getBuilder() {
		return builder;
	}

	/**
	 * Replaces the held builder with an empty one, so the next append sets a new value.
	 */
	public StringBuilder newBuilder() {
		builder = new StringBuilder();
		return builder;
	}
}

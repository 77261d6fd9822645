package de.valvovel.dbelbeelster.plist.domain;

/**
 * All simple (non container or composite) classes implement this interface
 * This interface allows getting and setting this simple objects
 * In decendent classes this interface is used for parsing a PList document
 *
 * @param <E> should be set to the corresponding type, e.g. {@link java.lang.String} for {@link de.valvovel.dbelbeelster.plist.domain.String}
 */
public interface IPListSimpleObject<E> {

	/**
	 * Return the value corresponding to the type of the class, e.g. {@link java.lang.String} for {@link de.valvovel.dbelbeelster.plist.domain.String}
	 *
	 * @return the value
	 */
	public E getValue();

	/**
	 * Sets the value to the one that is passed
	 *
	 * @param val passed value
	 */
	public void setValue(E val);

	/**
	 * This method sets the value using a String.<br>
	 * This way helps during the parsing of an XML document which gives all values as Strings
	 *
	 * @param val a String representing the real value
	 */
	public void setValue(java.lang.String val);
}

/*
 * Holds a plist integer, set directly or parsed from text; the constructor marks its type INTEGER.
 */
package de.valvovel.dbelbeelster.plist.domain;

/**
 * A number that is specified using digits 0 through 9
 *
 */
public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {

	private static final long serialVersionUID = -5952071046933925529L;
	protected java.lang.Integer   intgr;

	public Integer() {
		super();
		this.setType(PListObjectType.INTEGER);
	}

	public java.lang.Integer getValue() {
		return intgr;
	}

	public void setValue(java.lang.Integer val) {
		intgr = val;
	}

	public void setValue(java.lang.String val) {
		// Whitespace is trimmed before parsing; null input throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		intgr = java.lang.Integer.valueOf(val.trim());
	}
}

/*
 * Holds a plist real as a Float, set directly or parsed from the element's text.
 */
package de.valvovel.dbelbeelster.plist.domain;

/**
 * A floating point number, e.g. a latitude
 */
public class Real extends PListObject implements IPListSimpleObject<Float> {

	private static final long serialVersionUID = 6004164785416358389L;
	protected Float real;

	public Real() {
		super();
		this.setType(PListObjectType.REAL);
	}

	public Float getValue() {
		return real;
	}

	public void setValue(Float val) {
		real = val;
	}

	public void setValue(java.lang.String val) {
		// trim drops surrounding whitespace, so "52.1 " gives 52.1f; non-numeric text throws
		// NumberFormatException.
		real = Float.valueOf(val.trim());
	}
}

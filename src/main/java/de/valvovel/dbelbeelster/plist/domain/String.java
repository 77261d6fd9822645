package de.valvovel.dbelbeelster.plist.domain;

import de.valvovel.dbelbeelster.plist.Stringer;

/**
 * An arbitrary string that should represent valid XML characters
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String> {

	private static final long serialVersionUID = -8134261357175236382L;
	protected Stringer    str;

	public String() {
		super();
		this.setType(PListObjectType.STRING);
		// The holder is created here so getValue works before any setValue. The value lives in the
		// holder's builder, not in a field.
		this.str = new Stringer();
	}

	@Override
	public java.lang.String getValue() {
		return this.str.getBuilder().toString();
	}

	/**
	 * This method sets the value using a String.
	 * This way helps during the parsing of an XML document which gives all values as Strings
	 */
	@Override
	public void setValue(java.lang.String val) {
		this.str.newBuilder().append(val);
	}

}

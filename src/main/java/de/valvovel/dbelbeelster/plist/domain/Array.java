/*
 * Keeps plist nodes in a list in the order add received them, and iterates them in that order, so
 * a for-each over an array sees items as they appeared in the document.
 */
package de.valvovel.dbelbeelster.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of plist nodes.
 */
public class Array extends PListObject implements Iterable<PListObject> {

	private static final long serialVersionUID = 4329390327355221597L;
	protected ArrayList<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super();
		this.setType(PListObjectType.ARRAY);
	}

	public void add(PListObject item) {
		items.add(item);
	}

	@Override
	public Iterator<PListObject> iterator() {
		return items.iterator();
	}
}

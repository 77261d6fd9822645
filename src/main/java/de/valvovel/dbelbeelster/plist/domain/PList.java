package de.valvovel.dbelbeelster.plist.domain;

/**
 * A parsed plist document; its root element is the node directly inside the plist element.
 */
public class PList {

	private PListObject root;

	public PListObject getRootElement() {
		return root;
	}

	public void setRootElement(PListObject root) {
		this.root = root;
	}
}

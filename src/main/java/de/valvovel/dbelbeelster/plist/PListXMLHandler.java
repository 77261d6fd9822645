/*
 * Turns a plist XML document into a tree of PListObject nodes during SAX parsing. startElement
 * creates dicts and arrays and pushes them as they open, characters collects text, and endElement
 * turns a key or a simple value into a node once its text is complete. add places each node: the
 * first goes to the root, and later ones go into the innermost open container, under the pending
 * key when that container is a dict. getPlist returns the result once parsing has finished.
 */
package de.valvovel.dbelbeelster.plist;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import de.valvovel.dbelbeelster.plist.domain.Array;
import de.valvovel.dbelbeelster.plist.domain.Date;
import de.valvovel.dbelbeelster.plist.domain.Dict;
import de.valvovel.dbelbeelster.plist.domain.Integer;
import de.valvovel.dbelbeelster.plist.domain.IPListSimpleObject;
import de.valvovel.dbelbeelster.plist.domain.PList;
import de.valvovel.dbelbeelster.plist.domain.PListObject;
import de.valvovel.dbelbeelster.plist.domain.PListObjectType;
import de.valvovel.dbelbeelster.plist.domain.Real;

import java.io.StringReader;
import java.util.Stack;

/**
 * Builds a {@link PList} from the SAX events of a plist XML document. Open dicts and arrays are
 * kept on a stack; each finished value goes into the innermost one, in a dict under the last key.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	/**
	 * Containers whose end tag hasn't come yet; the top one receives the next value.
	 */
	private final Stack<PListObject> open = new Stack<PListObject>();
	private String key;
	/**
	 * One element's text can arrive in several characters calls, so it is gathered here until the
	 * end tag.
	 */
	private final StringBuilder text = new StringBuilder();

	public PList getPlist() {
		return plist;
	}

	/**
	 * The DOCTYPE's DTD is not fetched: a plist needs nothing from it.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		plist = null;
		open.clear();
		key = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Cleared at every start tag, so a value's text is only what follows its own start tag;
		// for <dict> <key>, the whitespace between them is dropped.
		text.setLength(0);
		if (qName.equals("plist")) {
			plist = new PList();
		} else if (qName.equals("dict")) {
			PListObject dict = new Dict();
			// The container is added to its parent before it is pushed; pushing first would make a
			// nested dict receive itself.
			add(dict);
			open.push(dict);
		} else if (qName.equals("array")) {
			PListObject array = new Array();
			add(array);
			open.push(array);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("key")) {
			// The key waits here until the next value ends; add then stores that value under it
			// and clears it.
			key = text.toString();
		} else if (qName.equals("dict") || qName.equals("array")) {
			open.pop();
		} else if (qName.equals("string")) {
			addSimple(new de.valvovel.dbelbeelster.plist.domain.String());
		} else if (qName.equals("integer")) {
			addSimple(new Integer());
		} else if (qName.equals("real")) {
			addSimple(new Real());
		} else if (qName.equals("date")) {
			addSimple(new Date());
		} else if (qName.equals("true") || qName.equals("false")) {
			// true and false have no subclass of their own, so a plain node carries the value
			// through its type alone.
			PListObject bool = new PListObject();
			bool.setType(qName.equals("true") ? PListObjectType.TRUE : PListObjectType.FALSE);
			add(bool);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	private <T extends PListObject & IPListSimpleObject<?>> void addSimple(T value) throws SAXException {
		value.setValue(text.toString());
		add(value);
	}

	private void add(PListObject value) throws SAXException {
		// A value before the plist element has no document to go into, so parsing stops.
		if (plist == null) {
			throw new SAXException("value outside of a plist element");
		}
		// Only with no open container is a value the root: in <plist><dict>…</dict></plist> the
		// dict becomes root and every later value lands inside it.
		if (open.isEmpty()) {
			plist.setRootElement(value);
		} else if (open.peek() instanceof Dict) {
			((Dict) open.peek()).putConfig(key, value);
			key = null;
		} else {
			((Array) open.peek()).add(value);
		}
	}
}

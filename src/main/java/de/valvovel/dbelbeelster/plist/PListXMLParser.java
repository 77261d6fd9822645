package de.valvovel.dbelbeelster.plist;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Runs the platform's SAX parser over a plist document; the handler set here builds the result.
 */
public class PListXMLParser {

	private DefaultHandler handler;

	public void setHandler(DefaultHandler handler) {
		this.handler = handler;
	}

	public DefaultHandler getHandler() {
		return handler;
	}

	/**
	 * A document that can't be read as a plist throws IllegalStateException.
	 */
	public void parse(InputStream is) throws IllegalStateException, IOException {
		if (handler == null) {
			throw new IllegalStateException("no handler set");
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} catch (SAXException | ParserConfigurationException | RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Parses plist XML strings through PListXMLParser with a PListXMLHandler attached and inspects the
 * PList that the handler builds. The parse helper sets the handler before calling parse and
 * afterwards reads the result from that handler. The tests cover each value type, dicts nested in
 * arrays nested in dicts, dates read as UTC whatever the default zone, and inputs that must fail
 * with IllegalStateException.
 */
package de.valvovel.dbelbeelster.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import de.valvovel.dbelbeelster.plist.domain.Date;
import de.valvovel.dbelbeelster.plist.domain.Dict;
import de.valvovel.dbelbeelster.plist.domain.PList;
import de.valvovel.dbelbeelster.plist.domain.PListObject;
import de.valvovel.dbelbeelster.plist.domain.PListObjectType;
import de.valvovel.dbelbeelster.plist.domain.Real;

@RunWith(RobolectricTestRunner.class)
public class PListXMLParserTest {

	private static PList parse(String xml) throws Exception {
		PListXMLParser parser = new PListXMLParser();
		parser.setHandler(new PListXMLHandler());
		// Encodes the text as UTF-8, matching the encoding that the first document declares.
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return ((PListXMLHandler) parser.getHandler()).getPlist();
	}

	@Test
	public void readsNestedDictsAndArraysWithEachValueType() throws Exception {
		PList plist = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>\n"
				+ " <key>name</key><string>Elbe &amp; Elster</string>\n"
				+ " <key>count</key><integer> 42 </integer>\n"
				+ " <key>list</key><array>\n"
				+ "  <dict><key>lat</key><real>51.5167</real><key>on</key><true/></dict>\n"
				+ "  <date>2012-05-01T10:30:00Z</date>\n"
				+ "  <false/>\n"
				+ " </array>\n"
				+ " <key>after</key><string>last</string>\n"
				+ "</dict></plist>");
		Dict root = (Dict) plist.getRootElement();
		// The &amp; entity comes back as a single ampersand.
		assertEquals("Elbe & Elster", root.getConfiguration("name").getValue());
		// The integer text is padded with spaces and still reads as 42, so surrounding whitespace
		// is trimmed before conversion.
		assertEquals(42, root.getConfigurationInteger("count").getValue().intValue());
		// The key "after" follows the closed array and must still land in the outer dict, which
		// shows that the nested dict and array were closed off correctly.
		assertEquals("last", root.getConfiguration("after").getValue());
		Iterator<PListObject> list = root.getConfigurationArray("list").iterator();
		Dict inner = (Dict) list.next();
		// Real holds a float, and the compare uses a delta of zero, so the parsed value must equal
		// the float literal exactly.
		assertEquals(51.5167f, ((Real) inner.getConfigurationObject("lat")).getValue(), 0f);
		assertEquals(PListObjectType.TRUE, inner.getConfigurationObject("on").getType());
		Calendar date = Calendar.getInstance();
		// Year and minute are read in the default zone, so the minute check holds only where that
		// zone's offset is a whole number of hours.
		date.setTime(((Date) list.next()).getValue());
		assertEquals(2012, date.get(Calendar.YEAR));
		assertEquals(30, date.get(Calendar.MINUTE));
		assertEquals(PListObjectType.FALSE, list.next().getType());
		// The array holds exactly three elements: the dict, the date and false.
		assertEquals(false, list.hasNext());
	}

	@Test
	public void aDateIsTheUtcInstantItNamesInAnyZone() throws Exception {
		// TimeZone.setDefault changes the zone for the whole JVM, so the old default is saved here
		// and restored in finally for the tests that follow.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			PList plist = parse("<plist><dict><key>at</key><date>2013-07-14T09:05:30Z</date></dict></plist>");
			Date date = (Date) ((Dict) plist.getRootElement()).getConfigurationObject("at");
			// In July the Berlin clock runs two hours ahead of UTC. Equal epoch milliseconds show
			// that the trailing Z decides the instant, not the default zone.
			assertEquals(Instant.parse("2013-07-14T09:05:30Z").toEpochMilli(), date.getValue().getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aDocumentThatIsNoPlistThrowsIllegalState() throws Exception {
		// The three inputs are an unclosed string element, an integer with no digits, and a root
		// that is not a plist element. fail(xml) names the input that parsed when it should not
		// have.
		for (String xml : new String[] {
				"<plist><dict><key>a</key><string>x</dict></plist>",
				"<plist><dict><key>a</key><integer>many</integer></dict></plist>",
				"<dict><key>a</key><string>x</string></dict>" }) {
			try {
				parse(xml);
				fail(xml);
			} catch (IllegalStateException expected) {
			}
		}
	}
}

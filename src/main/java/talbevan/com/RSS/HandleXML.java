/*
 * Downloads an XML feed over HTTP GET and turns each item element inside its channel into an
 * RSSItem whose fields hold the text of known child tags, such as camera control commands and
 * custom entries. loadXmlFromNetwork fetches the stream from the URL given to the constructor and
 * passes it to parse, which places a pull parser on the root element. readFeed then expects
 * channel as the first child of the root and collects the items. readItem maps each child tag to a
 * field, and skip passes over any element it does not recognise. Parse errors and I/O failures
 * reach the caller as exceptions.
 */
package talbevan.com.RSS;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HandleXML {
	/**
	 * A null namespace makes every require call below match on the tag name alone, which fits with
	 * namespace processing being turned off in parse.
	 */
	private static final String ns = null;

	private String urlString = null;
	private XmlPullParserFactory xmlFactoryObject;
	public volatile boolean parsingComplete = true;

	/**
	 * readItem looks tags up by index, so each position is tied to one RSSItem field. For example,
	 * index 2 "Mjeg" fills Item.Mjeg and index 59 "StopPan" fills Item.Stop_pan. Inserting or
	 * reordering entries shifts every mapping after that point. Matching is exact and case
	 * sensitive.
	 */
	private static final String xmltags[] = {
		"Brand", 
		"Name",
		"Mjeg",
		"Jpeg",
		"Left",
		"Right",
		"Up",
		"Down",
		"ZoomIn",
		"ZoomOut",
		"Preset1",
		"Preset2",
		"Preset3",
		"Preset4",
		"Preset5",
		"Preset6",
		"Preset7",
		"Preset8",
		"FocusAuto",
		"FocusPlus",
		"FocusMinus",
		"BrightPlus",
		"BrightMinus",
		"LightOn",
		"LightOff",
		"ScanHorz",
		"ScanVert",
		"Home",	
		"ForceUpdate",	
		"AudioID",
		"AudioURL",
		"UpdatedDate",
		"Custom_1",
		"Custom_2",
		"Custom_3",
		"Custom_4",
		"Custom_5",
		"Custom_6",
		"Custom_7",
		"Custom_8",
		"Custom_9",
		"Custom_10",
		"Custom_1Name",
		"Custom_2Name",
		"Custom_3Name",
		"Custom_4Name",
		"Custom_5Name",
		"Custom_6Name",
		"Custom_7Name",
		"Custom_8Name",
		"Custom_9Name",
		"Custom_10Name",
		"PrivacyOn",
		"PrivacyOff",
		"RebootCam",
		"AlarmOn",
		"AudioCodec",
		"ModelType",
		"StreamingUrl",
		"StopPan"
		};

	public HandleXML(String url) {
		this.urlString = url;
	}

	/**
	 * Reads the whole feed from in and closes the stream whether parsing succeeds or throws. With
	 * a null encoding the parser works out the encoding from the stream. nextTag skips leading
	 * whitespace and stops on the root start tag, which is where readFeed expects to begin.
	 */
	public ArrayList<RSSItem> parse(InputStream in) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			return readFeed(parser);
		} finally {
			in.close();
		}
	}

	/**
	 * Fetches urlString and parses the result. Connection and parse errors are not caught here;
	 * they pass to the caller.
	 */
	public ArrayList<RSSItem> loadXmlFromNetwork() throws XmlPullParserException,
			IOException {
		InputStream stream = null;

		try {
			stream = downloadUrl(urlString);
			return parse(stream);
			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

	}

	/**
	 * Opens a GET connection with a 15 second connect limit and a 10 second read limit, and going
	 * past either limit surfaces as an IOException. The connection is not disconnected here; the
	 * caller must close the returned stream.
	 */
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		
		return conn.getInputStream();
	}

	/**
	 * The second nextTag moves from the root start tag to its first child, which must be channel
	 * or require throws; a feed shaped root, channel, item matches. Items are consumed whole by
	 * readItem and other children by skip, so the first END_TAG the loop meets directly is
	 * </channel>. Text and whitespace between children are passed over. A channel with no item
	 * returns an empty list.
	 */
	private ArrayList<RSSItem> readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ArrayList<RSSItem> entries = new ArrayList<RSSItem>();

		parser.nextTag();

		parser.require(XmlPullParser.START_TAG, ns, "channel");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the item tag
			if (name.equals("item")) {
				entries.add(readItem(parser));
			} else {
				skip(parser);
			}
		}
		return entries;
	}

	/**
	 * Fills one RSSItem from the children of an item element and returns with the parser on
	 * </item>. Each recognised child is read by readTAG, which leaves the parser on that child's
	 * end tag, so the next call to next moves on cleanly. Unrecognised children are skipped whole.
	 * A tag that appears twice keeps its last value, and a missing tag leaves the field as RSSItem
	 * initialises it.
	 */
	private RSSItem readItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		RSSItem Item = new RSSItem();
		parser.require(XmlPullParser.START_TAG, ns, "item");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (xmltags[0].equals(name)) {
				Item.Brand = readTAG(parser, xmltags[0]);
			} else if (xmltags[1].equals(name)) {
				Item.Name = readTAG(parser, xmltags[1]);
			} else if (xmltags[2].equals(name)) {
				Item.Mjeg = readTAG(parser, xmltags[2]);
			} else if (xmltags[3].equals(name)) {
				Item.Jpeg = readTAG(parser, xmltags[3]);
			} else if (xmltags[4].equals(name)) {
				Item.Left = readTAG(parser, xmltags[4]);
			} else if (xmltags[5].equals(name)) {
				Item.Right = readTAG(parser, xmltags[5]);
			} else if (xmltags[6].equals(name)) {
				Item.Up = readTAG(parser, xmltags[6]);
			} else if (xmltags[7].equals(name)) {
				Item.Down = readTAG(parser, xmltags[7]);
			} else if (xmltags[8].equals(name)) {
				Item.ZoomIn = readTAG(parser, xmltags[8]);
			} else if (xmltags[9].equals(name)) {
				Item.ZoomOut = readTAG(parser, xmltags[9]);
			} else if (xmltags[10].equals(name)) {
				Item.Preset1 = readTAG(parser, xmltags[10]);
			} else if (xmltags[11].equals(name)) {
				Item.Preset2 = readTAG(parser, xmltags[11]);
			} else if (xmltags[12].equals(name)) {
				Item.Preset3 = readTAG(parser, xmltags[12]);
			} else if (xmltags[13].equals(name)) {
				Item.Preset4 = readTAG(parser, xmltags[13]);
			} else if (xmltags[14].equals(name)) {
				Item.Preset5 = readTAG(parser, xmltags[14]);
			} else if (xmltags[15].equals(name)) {
				Item.Preset6 = readTAG(parser, xmltags[15]);
			} else if (xmltags[16].equals(name)) {
				Item.Preset7 = readTAG(parser, xmltags[16]);
			} else if (xmltags[17].equals(name)) {
				Item.Preset8 = readTAG(parser, xmltags[17]);
			} else if (xmltags[18].equals(name)) {
				Item.FocusAuto = readTAG(parser,xmltags[18]);
			} else if (xmltags[19].equals(name)) {
				Item.FocusPlus = readTAG(parser, xmltags[19]);
			} else if (xmltags[20].equals(name)) {
				Item.FocusMinus = readTAG(parser, xmltags[20]);
			} else if (xmltags[21].equals(name)) {
				Item.BrightPlus = readTAG(parser, xmltags[21]);
			} else if (xmltags[22].equals(name)) {
				Item.BrightMinus = readTAG(parser,xmltags[22]);
			} else if (xmltags[23].equals(name)) {
				Item.LightOn = readTAG(parser, xmltags[23]);
			} else if (xmltags[24].equals(name)) {
				Item.LightOff = readTAG(parser, xmltags[24]);
			} else if (xmltags[25].equals(name)) {
				Item.ScanHorz = readTAG(parser, xmltags[25]);
			} else if (xmltags[26].equals(name)) {
				Item.ScanVert = readTAG(parser, xmltags[26]);
			} else if (xmltags[27].equals(name)) {
				Item.Home = readTAG(parser, xmltags[27]);
			} else if (xmltags[28].equals(name)) {
				Item.ForceUpdate = readTAG(parser, xmltags[28]);
			} else if (xmltags[29].equals(name)) {
				Item.AudioID = readTAG(parser, xmltags[29]);
			} else if (xmltags[30].equals(name)) {
				Item.AudioURL = readTAG(parser, xmltags[30]);
			} else if (xmltags[31].equals(name)) {
				Item.UpdatedDate = readTAG(parser, xmltags[31]);
			} else if (xmltags[32].equals(name)) {
				Item.CUSTOM_1 = readTAG(parser, xmltags[32]);
			} else if (xmltags[33].equals(name)) {
				Item.CUSTOM_2 = readTAG(parser, xmltags[33]);
			} else if (xmltags[34].equals(name)) {
				Item.CUSTOM_3 = readTAG(parser, xmltags[34]);
			} else if (xmltags[35].equals(name)) {
				Item.CUSTOM_4 = readTAG(parser, xmltags[35]);
			} else if (xmltags[36].equals(name)) {
				Item.CUSTOM_5 = readTAG(parser, xmltags[36]);
			} else if (xmltags[37].equals(name)) {
				Item.CUSTOM_6 = readTAG(parser, xmltags[37]);
			} else if (xmltags[38].equals(name)) {
				Item.CUSTOM_7 = readTAG(parser, xmltags[38]);
			} else if (xmltags[39].equals(name)) {
				Item.CUSTOM_8 = readTAG(parser, xmltags[39]);
			} else if (xmltags[40].equals(name)) {
				Item.CUSTOM_9 = readTAG(parser, xmltags[40]);
			} else if (xmltags[41].equals(name)) {
				Item.CUSTOM_10 = readTAG(parser, xmltags[41]);
			} else if (xmltags[42].equals(name)) {
				Item.CUSTOM_1NAME = readTAG(parser, xmltags[42]);
			} else if (xmltags[43].equals(name)) {
				Item.CUSTOM_2NAME = readTAG(parser, xmltags[43]);
			} else if (xmltags[44].equals(name)) {
				Item.CUSTOM_3NAME = readTAG(parser, xmltags[44]);
			} else if (xmltags[45].equals(name)) {
				Item.CUSTOM_4NAME = readTAG(parser, xmltags[45]);
			} else if (xmltags[46].equals(name)) {
				Item.CUSTOM_5NAME = readTAG(parser, xmltags[46]);
			} else if (xmltags[47].equals(name)) {
				Item.CUSTOM_6NAME = readTAG(parser, xmltags[47]);
			} else if (xmltags[48].equals(name)) {
				Item.CUSTOM_7NAME = readTAG(parser, xmltags[48]);
			} else if (xmltags[49].equals(name)) {
				Item.CUSTOM_8NAME = readTAG(parser, xmltags[49]);
			} else if (xmltags[50].equals(name)) {
				Item.CUSTOM_9NAME = readTAG(parser,xmltags[50]);
			} else if (xmltags[51].equals(name)) {
				Item.CUSTOM_10NAME = readTAG(parser,xmltags[51]);
			} else if (xmltags[52].equals(name)) {
				Item.PRIVACY_ON = readTAG(parser,xmltags[52]);
			} else if (xmltags[53].equals(name)) {
				Item.PRIVACY_OFF = readTAG(parser,xmltags[53]);
			} else if (xmltags[54].equals(name)) {
				Item.REBOOT_CAM = readTAG(parser,xmltags[54]);
			} else if (xmltags[55].equals(name)) {
				Item.ALARM_ON = readTAG(parser,xmltags[55]);
			} else if (xmltags[56].equals(name)) {
				Item.AudioCodec = readTAG(parser,xmltags[56]);
			} else if (xmltags[57].equals(name)) {
				Item.MODEL_TYPE = readTAG(parser,xmltags[57]);
			} else if (xmltags[58].equals(name)) {
				Item.STREAMING_URL = readTAG(parser,xmltags[58]);
			} else if (xmltags[59].equals(name)) {
				Item.Stop_pan = readTAG(parser,xmltags[59]);
			} else {
				skip(parser);
			}
		}

		return Item;
	}

	// Extracts the text value of the current tag, or "" if it has none.
	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// For <Name>abc</Name> the next event is TEXT, so "abc" is returned and nextTag moves onto
		// </Name>. For <Name/> or <Name></Name> the next event is already END_TAG, and "" is
		// returned. If the element holds a child element instead, "" is returned with the parser
		// on that child's start tag, and the end check in readTAG then throws.
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// Reads the text of the given tag, checking its start and end.
	private String readTAG(XmlPullParser parser, String TAG) throws IOException,
			XmlPullParserException {

		// Both require checks must pass: the parser must start on <TAG> and end on </TAG>,
		// otherwise an XmlPullParserException is thrown. Whitespace around the text is kept as
		// part of the value and is not trimmed.
		parser.require(XmlPullParser.START_TAG, ns, TAG);
		String result = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, TAG);
		return result;
	}

	/**
	 * Consumes the current element and everything inside it by counting depth, and stops on its
	 * matching end tag. For <a><b/></a>, starting on <a>: <b> raises the depth to 2, </b> lowers
	 * it to 1 and </a> lowers it to 0, which ends the loop. Called on anything other than a start
	 * tag, it throws IllegalStateException.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

}

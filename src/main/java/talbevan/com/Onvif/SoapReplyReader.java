package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Walks a SOAP reply for the parse methods of this package, which pick out their values in
 * startTag, endTag and text. path holds the local names of the open elements; justOpened is the
 * name of the last start tag, or "" once an end tag followed it.
 */
abstract class SoapReplyReader {
    final ArrayList<String> path = new ArrayList<>();
    String justOpened = "";
    /** Whether the reply holds what the subclass looks for; read returns it. */
    boolean found;
    private final String responseName;

    /**
     * The subclass sets found itself.
     */
    SoapReplyReader() {
        this(null);
    }

    /**
     * found is set at the start tag named responseName, before startTag sees it.
     */
    SoapReplyReader(String responseName) {
        this.responseName = responseName;
    }

    /**
     * At a start tag, after name is on path and in justOpened.
     */
    void startTag(XmlPullParser parser, String name) {
    }

    /**
     * At an end tag, before name leaves path.
     */
    void endTag(String name) {
    }

    /**
     * At each text, trimmed.
     */
    void text(String text) {
    }

    /**
     * Checked before each event: true ends the reading there.
     */
    boolean stopped() {
        return false;
    }

    /**
     * Reads xml to its end or until stopped() and returns found.
     */
    boolean read(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = OnvifHeaderBody.newParser(xml);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT && !stopped()) {
            if (event == XmlPullParser.START_TAG) {
                justOpened = OnvifHeaderBody.localName(parser);
                path.add(justOpened);
                if (justOpened.equals(responseName)) {
                    found = true;
                }
                startTag(parser, justOpened);
            } else if (event == XmlPullParser.END_TAG) {
                endTag(OnvifHeaderBody.localName(parser));
                path.remove(path.size() - 1);
                justOpened = "";
            } else if (event == XmlPullParser.TEXT) {
                text(parser.getText().trim());
            }
            event = parser.next();
        }
        return found;
    }

    /**
     * As read, but false when xml does not parse.
     */
    boolean parse(String xml) {
        try {
            return read(xml);
        } catch (XmlPullParserException | IOException e) {
            return false;
        }
    }
}

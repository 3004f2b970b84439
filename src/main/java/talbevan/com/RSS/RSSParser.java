/*
 * Builds RSSItem objects from a SAX event stream and appends them to a list the caller supplies.
 * Each item element starts a new record. For each child tag, startElement finds the tag's position
 * in xmltags, characters collects the tag's text into a fresh StringBuilder, and endElement copies
 * that text into the RSSItem field with the same position. The current item, tag index, builder
 * and isParsing flag live in fields between callbacks, so events from two documents must not
 * interleave on one instance. Tag names are matched without regard to case, and unknown tags or
 * tags outside an item are ignored.
 */
package talbevan.com.RSS;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler passed to a SAX parser; results are not returned but appear in the list given to the
 * constructor.
 */
public class RSSParser extends DefaultHandler {
    /**
     * Record receiving field values; null until the first item tag starts, and still pointing at
     * the last item after it closes, which is why endElement also checks isParsing.
     */
    private RSSItem currentitem = null;
    /**
     * Each item is added as soon as its start tag is seen, before any field is filled, so if
     * parsing stops with an exception mid-item the list already holds that partly filled record.
     */
    private ArrayList<RSSItem> itemarray = null;
    /**
     * Compared with equalsIgnoreCase, so ITEM or Item also start a record.
     */
    private static final String TAG_ITEM = "item";
    // Position in this array selects the RSSItem field assigned in endElement
    private static final String[] xmltags = {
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
            "StreamingUrl"
    };

    /**
     * Position in xmltags of the most recent non-item start tag, or -1 for an unknown tag or just
     * after an item starts; endElement switches on it, so ZoomIn found at 8 is stored by case 8.
     */
    private int currentindex = -1;
    /**
     * True only between an item's start and end tags; text and tags outside that span, such as a
     * Name element before the first item, are dropped.
     */
    private boolean isParsing = false;
    /**
     * Text of the current recognised tag; replaced by a new builder at each recognised start tag
     * and set to null at unknown ones.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * The list reference is kept as given, and records are appended after whatever it already
     * holds; a null list fails at the first item tag.
     */
    public RSSParser(ArrayList<RSSItem> itemarray) {
        this.itemarray = itemarray;
    }

    /**
     * SAX may deliver one element's text in several calls, so chunks are appended rather than
     * assigned; Front and door sent as "Front" and " door" end up as "Front door".
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        // Text is kept only inside an item and under a recognised tag, so whitespace between
        // <item> and its first child, or inside unknown tags, is discarded.
        if ((true == isParsing) && (currentindex != -1) && (builder != null)) {
            builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Matching uses localName, so the parser must report local names; qName is never
        // consulted.
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            currentitem = new RSSItem();
            // Reset so text between <item> and its first child is not collected under the tag
            // selected before this item began.
            currentindex = -1;
            isParsing = true;
            // Adding here rather than at the end tag means the list order follows the order of
            // item start tags.
            this.itemarray.add(this.currentitem);
        } else {
            // Every non-item tag, including container or nested ones, replaces the selection; an
            // unknown tag gives -1 and stops collection until the next recognised tag starts.
            currentindex = itemIndexFromString(localName);
            // Cleared first so an unknown tag leaves no builder behind from the previous field.
            builder = null;

            // A new builder per tag keeps one field's text out of the next, so Brand and then Name
            // each start empty.
            if (-1 != currentindex)
                builder = new StringBuilder();

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            // Closing an item only clears the flag; currentitem stays set, but the isParsing
            // checks below refuse any later writes into it.
            isParsing = false;
        } else {
            // Each case stores the whole collected text: an empty tag such as <Home/> gives an
            // empty string, a repeated tag overwrites the earlier value, and a tag absent from the
            // item leaves that field untouched.
            switch (currentindex) {
                case 0:
                    // A false isParsing means the tag lies outside an item; breaking here avoids
                    // writing into a null currentitem before the first item or into one that has
                    // already closed.
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Brand = builder.toString();
                    break;
                case 1:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Name = builder.toString();
                    break;
                case 2:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Mjeg = builder.toString();
                    break;
                case 3:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Jpeg = builder.toString();
                    break;
                case 4:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Left = builder.toString();
                    break;
                case 5:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Right = builder.toString();
                    break;
                case 6:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Up = builder.toString();
                    break;
                case 7:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Down = builder.toString();
                    break;
                case 8:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ZoomIn = builder.toString();
                    break;
                case 9:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ZoomOut = builder.toString();
                    break;
                case 10:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset1 = builder.toString();
                    break;
                case 11:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset2 = builder.toString();
                    break;
                case 12:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset3 = builder.toString();
                    break;
                case 13:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset4 = builder.toString();
                    break;
                case 14:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset5 = builder.toString();
                    break;
                case 15:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset6 = builder.toString();
                    break;
                case 16:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset7 = builder.toString();
                    break;
                case 17:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Preset8 = builder.toString();
                    break;
                case 18:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.FocusAuto = builder.toString();
                    break;
                case 19:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.FocusPlus = builder.toString();
                    break;
                case 20:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.FocusMinus = builder.toString();
                    break;
                case 21:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.BrightPlus = builder.toString();
                    break;
                case 22:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.BrightMinus = builder.toString();
                    break;
                case 23:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.LightOn = builder.toString();
                    break;
                case 24:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.LightOff = builder.toString();
                    break;
                case 25:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ScanHorz = builder.toString();
                    break;
                case 26:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ScanVert = builder.toString();
                    break;
                case 27:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.Home = builder.toString();
                    break;
                case 28:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ForceUpdate = builder.toString();
                    break;
                case 29:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.AudioID = builder.toString();
                    break;
                case 30:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.AudioURL = builder.toString();
                    break;
                case 31:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.UpdatedDate = builder.toString();
                    break;
                // Custom_n tags occupy 32 to 41 and their Custom_nName labels 42 to 51 in the same
                // order, so Custom_3 is stored by case 34 and Custom_3Name by case 44.
                case 32:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_1 = builder.toString();
                    break;
                case 33:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_2 = builder.toString();
                    break;
                case 34:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_3 = builder.toString();
                    break;
                case 35:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_4 = builder.toString();
                    break;
                case 36:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_5 = builder.toString();
                    break;
                case 37:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_6 = builder.toString();
                    break;
                case 38:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_7 = builder.toString();
                    break;
                case 39:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_8 = builder.toString();
                    break;
                case 40:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_9 = builder.toString();
                    break;
                case 41:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_10 = builder.toString();
                    break;
                case 42:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_1NAME = builder.toString();
                    break;
                case 43:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_2NAME = builder.toString();
                    break;
                case 44:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_3NAME = builder.toString();
                    break;
                case 45:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_4NAME = builder.toString();
                    break;
                case 46:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_5NAME = builder.toString();
                    break;
                case 47:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_6NAME = builder.toString();
                    break;
                case 48:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_7NAME = builder.toString();
                    break;
                case 49:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_8NAME = builder.toString();
                    break;
                case 50:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_9NAME = builder.toString();
                    break;
                case 51:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.CUSTOM_10NAME = builder.toString();
                    break;
                case 52:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    // PrivacyOn in the feed is stored in a field spelled differently, so the tag
                    // text and field name need not match; only the position ties them.
                    currentitem.PRIVACY_ON = builder.toString();
                    break;
                case 53:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.PRIVACY_OFF = builder.toString();
                    break;
                case 54:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.REBOOT_CAM = builder.toString();
                    break;
                case 55:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.ALARM_ON = builder.toString();
                    break;
                case 56:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.AudioCodec = builder.toString();
                    break;
                case 57:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.MODEL_TYPE = builder.toString();
                    break;
                // StreamingUrl is the last tag, at position 58; a tag appended to xmltags needs a
                // case with the same number here, or its text is collected and then discarded by
                // default.
                case 58:
                    if (-1 == currentindex || false == isParsing)
                        break;
                    currentitem.STREAMING_URL = builder.toString();
                    break;
                // Reached for -1 and for any index without a case, so unknown tags never change
                // the record.
                default:
                    break;
            }
        }
    }

    /**
     * Linear search returning the first position whose name equals str ignoring case, or -1; whole
     * names are compared, so Custom_1 matches neither Custom_1Name nor Custom_10.
     */
    private int itemIndexFromString(String str) {
        int index = -1;

        for (int i = 0; i < xmltags.length; i++) {
            if (str.equalsIgnoreCase(xmltags[i])) {
                index = i;
                break;
            }
        }

        return index;
    }
}

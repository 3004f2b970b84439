package talbevan.com.Onvif;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SOAP 1.2 envelope pieces for ONVIF requests. A request is getAuthorizationHeader(device), then
 * the command body, then getEnvelopeEnd().
 */
public class OnvifHeaderBody {

    /**
     * One shared generator, so each request gets its own unpredictable nonce.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Opens the envelope, writes a WS-Security UsernameToken header for the device's user and
     * opens the body. PasswordDigest = Base64(SHA-1(nonce + Created + password)), where the nonce
     * is 16 random bytes (sent Base64 encoded) and Created is the current UTC time.
     */
    public static String getAuthorizationHeader(OnvifDevice device) {
        // The 16 bytes go into the Nonce element as 24 Base64 characters.
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // Created must be UTC with a Z suffix. A new formatter is made each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created = format.format(new Date());

        String digest = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The order matters: the device recomputes the digest from the raw nonce bytes, the
            // Created text and the password, in this order.
            sha1.update(nonce);
            sha1.update(created.getBytes("UTF-8"));
            // A null passWord throws NullPointerException here, which the catch below does not
            // handle.
            sha1.update(device.passWord.getBytes("UTF-8"));
            // NO_WRAP, because a line break would become part of the value the device compares.
            digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        // Only Username needs escaping; the other values are Base64 or digits. The body is left
        // open for the command.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<s:Header>"
                + "<Security s:mustUnderstand=\"1\" xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + "<UsernameToken>"
                + "<Username>" + escape(device.userName) + "</Username>"
                + "<Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">"
                + digest + "</Password>"
                + "<Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
                + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</Nonce>"
                + "<Created xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + created + "</Created>"
                + "</UsernameToken>"
                + "</Security>"
                + "</s:Header>"
                + "<s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
    }

    /**
     * Closes what getAuthorizationHeader left open.
     */
    public static String getEnvelopeEnd() {
        return "</s:Body></s:Envelope>";
    }

    /**
     * Turns a piece of SOAP XML into indented text: one line per element, "Name: text" for
     * elements holding text, attributes in brackets. Text that does not parse is returned as is.
     */
    public static String simpleSoapFormatter(String xml) {
        StringBuilder sb = new StringBuilder();
        try {
            // Wrapped in root so fragments with several top-level elements, or bare text, still
            // parse. Root is depth 1 and is not printed.
            XmlPullParser parser = newParser("<root>" + xml + "</root>");
            int event = parser.getEventType();
            // An element's line waits here until it is known whether text follows, so that the
            // text lands on the same line.
            String pending = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
                    if (pending != null) {
                        sb.append(pending).append('\n');
                    }
                    StringBuilder line = new StringBuilder();
                    // Depth 2 is the first real element and gets no indent; each deeper level adds
                    // two spaces.
                    for (int i = 2; i < parser.getDepth(); i++) {
                        line.append("  ");
                    }
                    line.append(localName(parser));
                    if (parser.getAttributeCount() > 0) {
                        line.append(" [");
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (i > 0) {
                                line.append(", ");
                            }
                            line.append(parser.getAttributeName(i)).append('=').append(parser.getAttributeValue(i));
                        }
                        line.append(']');
                    }
                    pending = line.toString();
                } else if (event == XmlPullParser.TEXT && pending != null && parser.getText().trim().length() > 0) {
                    sb.append(pending).append(": ").append(parser.getText().trim()).append('\n');
                    pending = null;
                } else if (event == XmlPullParser.END_TAG && pending != null) {
                    sb.append(pending).append('\n');
                    pending = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Any parse error discards the partial output.
            return xml;
        }
        return sb.toString();
    }

    /**
     * A parser without namespace processing, so that fragments whose prefixes are declared
     * outside them still parse; element names are compared through localName.
     */
    static XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * The current element's name without its namespace prefix.
     */
    static String localName(XmlPullParser parser) {
        String name = parser.getName();
        // Without a prefix, indexOf gives -1 and the whole name is kept. For example, tds:XAddr
        // gives XAddr.
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * "&" is replaced first so the entities added after it are not escaped again. Null text
     * throws.
     */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;

/**
 * The RTSP address of the media service's GetStreamUri reply, split so that callers can put
 * their own host and credentials in front: mediaUri is the path with its query, mediaRtspPort
 * the port (554 when the address names none).
 */
public class OnvifMediaStreamUri {
    public String uri = "";
    public int mediaRtspPort = 554;
    public String mediaUri = "";

    /**
     * Asks for an RTP unicast stream over RTSP for the given media profile.
     */
    public static String getStreamUriCommand(String profileToken) {
        // Asks for RTP unicast over RTSP; the token is escaped as XML text.
        return "<GetStreamUri xmlns=\"http://www.onvif.org/ver10/media/wsdl\">"
                + "<StreamSetup>"
                + "<Stream xmlns=\"http://www.onvif.org/ver10/schema\">RTP-Unicast</Stream>"
                + "<Transport xmlns=\"http://www.onvif.org/ver10/schema\"><Protocol>RTSP</Protocol></Transport>"
                + "</StreamSetup>"
                + "<ProfileToken>" + OnvifHeaderBody.escape(profileToken) + "</ProfileToken>"
                + "</GetStreamUri>";
    }

    /**
     * Fills streamUri from the MediaUri/Uri of a GetStreamUriResponse. Returns false when the
     * reply has no such Uri or does not parse.
     */
    public static boolean parseStreamUriResponse(String response, final OnvifMediaStreamUri streamUri) {
        SoapReplyReader reader = new SoapReplyReader() {
            // Set on MediaUri so that only its Uri child counts.
            boolean inMediaUri = false;

            @Override
            void startTag(XmlPullParser parser, String name) {
                if (name.equals("MediaUri")) {
                    inMediaUri = true;
                }
            }

            @Override
            void text(String text) {
                if (inMediaUri && justOpened.equals("Uri")) {
                    streamUri.uri = text;
                    found = true;
                }
            }

            // Once the Uri is found, the rest of the reply is not needed.
            @Override
            boolean stopped() {
                return found;
            }
        };
        if (!reader.parse(response)) {
            return false;
        }

        String rest = streamUri.uri;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        String authority = slash >= 0 ? rest.substring(0, slash) : rest;
        // A URI without a path gives "/".
        streamUri.mediaUri = slash >= 0 ? rest.substring(slash) : "/";
        // Credentials end at the last "@". With none, lastIndexOf gives -1 and the whole authority
        // is kept.
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        int colon = authority.lastIndexOf(':');
        // Reset so that a reused object does not keep an old port.
        streamUri.mediaRtspPort = 554;
        // A colon counts only after any "]", so an IPv6 literal such as [fe80::1] without a port
        // keeps 554.
        if (colon > authority.lastIndexOf(']')) {
            try {
                streamUri.mediaRtspPort = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                // A non-numeric or empty port fails the parse, even though uri and mediaUri are
                // already set.
                return false;
            }
        }
        return true;
    }

    public static String streamUriToString(OnvifMediaStreamUri streamUri) {
        return "Stream URI: " + streamUri.uri + "\n"
                + "RTSP port: " + streamUri.mediaRtspPort + "\n"
                + "Path: " + streamUri.mediaUri + "\n";
    }
}

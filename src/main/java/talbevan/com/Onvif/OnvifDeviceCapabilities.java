/*
 * Builds the GetCapabilities request body, reads its reply into an OnvifDeviceCapabilities and
 * renders that object as text. The command is a body for the envelope OnvifHeaderBody builds.
 * parseCapabilitiesResponse sets only the fields whose elements appear in the reply, so every
 * other field keeps its earlier value: "" for an address and false for a flag on a new object.
 */
package talbevan.com.Onvif;

/**
 * Service addresses and RTP streaming support from the device service's GetCapabilities reply.
 * An address stays "" when the device does not offer that service.
 */
public class OnvifDeviceCapabilities {
    public String deviceXAddr = "";
    public String mediaXAddr = "";
    public String ptzXAddr = "";
    public String imagingXAddr = "";
    public String eventsXAddr = "";
    public String analyticsXAddr = "";
    public boolean rtpMulticast;
    public boolean rtpTcp;
    public boolean rtpRtspTcp;

    /**
     * Category All asks for every capability category in one reply, so one request can fill all
     * six addresses and the three RTP flags.
     */
    public static String getCapabilitiesCommand() {
        return "<GetCapabilities xmlns=\"http://www.onvif.org/ver10/device/wsdl\"><Category>All</Category></GetCapabilities>";
    }

    /**
     * Fills devCapabilities from a GetCapabilitiesResponse. Returns false when the reply is no
     * such response or does not parse.
     */
    public static boolean parseCapabilitiesResponse(String response, final OnvifDeviceCapabilities devCapabilities) {
        return new SoapReplyReader("GetCapabilitiesResponse") {
            @Override
            void text(String text) {
                // Text counts only once found is set, and only with at least two names on path,
                // because both the element and its parent are read next.
                if (!found || path.size() < 2) {
                    return;
                }
                String element = path.get(path.size() - 1);
                String parent = path.get(path.size() - 2);
                // The parent tells one XAddr from another: Device/XAddr goes to deviceXAddr and
                // Media/XAddr to mediaXAddr. An XAddr under any parent not listed here is ignored.
                if (element.equals("XAddr")) {
                    if (parent.equals("Device")) {
                        devCapabilities.deviceXAddr = text;
                    } else if (parent.equals("Media")) {
                        devCapabilities.mediaXAddr = text;
                    } else if (parent.equals("PTZ")) {
                        devCapabilities.ptzXAddr = text;
                    } else if (parent.equals("Imaging")) {
                        devCapabilities.imagingXAddr = text;
                    } else if (parent.equals("Events")) {
                        devCapabilities.eventsXAddr = text;
                    } else if (parent.equals("Analytics")) {
                        devCapabilities.analyticsXAddr = text;
                    }
                } else if (parent.equals("StreamingCapabilities")) {
                    if (element.equals("RTPMulticast")) {
                        devCapabilities.rtpMulticast = "true".equalsIgnoreCase(text);
                    } else if (element.equals("RTP_TCP")) {
                        devCapabilities.rtpTcp = "true".equalsIgnoreCase(text);
                    } else if (element.equals("RTP_RTSP_TCP")) {
                        devCapabilities.rtpRtspTcp = "true".equalsIgnoreCase(text);
                    }
                }
            }
        }.parse(response);
    }

    /**
     * Gives one line per field in a fixed order, so a service the device lacks shows an empty
     * address.
     */
    public static String capabilitiesToString(OnvifDeviceCapabilities devCapabilities) {
        return "Device service: " + devCapabilities.deviceXAddr + "\n"
                + "Media service: " + devCapabilities.mediaXAddr + "\n"
                + "PTZ service: " + devCapabilities.ptzXAddr + "\n"
                + "Imaging service: " + devCapabilities.imagingXAddr + "\n"
                + "Events service: " + devCapabilities.eventsXAddr + "\n"
                + "Analytics service: " + devCapabilities.analyticsXAddr + "\n"
                + "RTP multicast: " + devCapabilities.rtpMulticast + "\n"
                + "RTP over TCP: " + devCapabilities.rtpTcp + "\n"
                + "RTP over RTSP/TCP: " + devCapabilities.rtpRtspTcp + "\n";
    }
}

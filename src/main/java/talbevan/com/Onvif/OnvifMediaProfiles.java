package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;

/**
 * One media profile of the media service's GetProfiles reply: its token (the ProfileToken of
 * GetStreamUri), name, video encoder settings and the token of the PTZ node it is bound to.
 */
public class OnvifMediaProfiles {
    public String profileToken = "";
    public String name = "";
    public String videoEncoding = "";
    public String width = "";
    public String height = "";
    public String ptzNodeToken = "";

    public static String getProfilesCommand() {
        return "<GetProfiles xmlns=\"http://www.onvif.org/ver10/media/wsdl\"/>";
    }

    /**
     * Fills profile from the first Profiles element in response, which may be a whole
     * GetProfilesResponse or just one Profiles element cut out of it. Returns false when there is
     * no Profiles element with a token or the text does not parse.
     */
    public static boolean parseProfilesResponse(String response, final OnvifMediaProfiles profile) {
        return new SoapReplyReader() {
            // Path size at the matched Profiles element; -1 before it and after it closes.
            int profileDepth = -1;

            @Override
            void startTag(XmlPullParser parser, String name) {
                // Only the first Profiles element with a token is read. Once it closes, found
                // keeps later profiles out.
                if (profileDepth < 0 && !found && name.equals("Profiles")) {
                    String token = parser.getAttributeValue(null, "token");
                    if (token != null) {
                        profile.profileToken = token;
                        // path includes the element being opened. In a full reply (Envelope, Body,
                        // GetProfilesResponse, Profiles) this is 4, and path.get(4) is the section
                        // directly under Profiles.
                        profileDepth = path.size();
                        found = true;
                    }
                }
            }

            @Override
            void endTag(String name) {
                // Closing the Profiles element ends reading; its children close at larger path
                // sizes.
                if (path.size() == profileDepth) {
                    profileDepth = -1;
                }
            }

            @Override
            void text(String text) {
                // Skips text before the profile and text of the Profiles element itself. Past this
                // check, path has at least two entries.
                if (profileDepth <= 0 || path.size() <= profileDepth) {
                    return;
                }
                String element = path.get(path.size() - 1);
                String parent = path.get(path.size() - 2);
                String section = path.get(profileDepth);
                // Only the profile's own Name; the configurations' Name elements are one level
                // deeper.
                if (path.size() == profileDepth + 1 && element.equals("Name")) {
                    profile.name = text;
                } else if (section.equals("VideoEncoderConfiguration")) {
                    if (parent.equals("VideoEncoderConfiguration") && element.equals("Encoding")) {
                        profile.videoEncoding = text;
                    } else if (parent.equals("Resolution") && element.equals("Width")) {
                        profile.width = text;
                    } else if (parent.equals("Resolution") && element.equals("Height")) {
                        profile.height = text;
                    }
                } else if (section.equals("PTZConfiguration") && parent.equals("PTZConfiguration")
                        && element.equals("NodeToken")) {
                    profile.ptzNodeToken = text;
                }
            }
        }.parse(response);
    }

    public static String profilesToString(OnvifMediaProfiles profile) {
        return "Profile: " + profile.name + "\n"
                + "Token: " + profile.profileToken + "\n"
                + "Video encoding: " + profile.videoEncoding + "\n"
                + "Resolution: " + profile.width + "x" + profile.height + "\n"
                + "PTZ node: " + profile.ptzNodeToken + "\n";
    }
}

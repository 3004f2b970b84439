/*
 * Builds the GetScopes request body and records every ScopeItem of the reply in order. It takes
 * the name, hardware and location values from the matching scopes, then renders all of it as text.
 * scopeItems is only ever appended to, so parsing two replies into one object keeps the items of
 * both.
 */
package talbevan.com.Onvif;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * The scope URIs of the device service's GetScopes reply. name, hardware and location are taken
 * from the onvif://www.onvif.org/name/..., /hardware/... and /location/... scopes, URL-decoded.
 */
public class OnvifDeviceScopes {
    private static final String SCOPE_PREFIX = "onvif://www.onvif.org/";

    public String name = "";
    public String hardware = "";
    public String location = "";
    public ArrayList<String> scopeItems = new ArrayList<>();

    public static String getScopesCommand() {
        return "<GetScopes xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/>";
    }

    /**
     * Fills scopes from a GetScopesResponse. Returns false when the reply is no such response or
     * does not parse.
     */
    public static boolean parseScopesResponse(String response, final OnvifDeviceScopes scopes) {
        return new SoapReplyReader("GetScopesResponse") {
            @Override
            void text(String item) {
                if (!found || !justOpened.equals("ScopeItem")) {
                    return;
                }
                // Every scope is kept whatever its prefix. When several name scopes appear, the
                // last one sets name.
                scopes.scopeItems.add(item);
                if (item.startsWith(SCOPE_PREFIX + "name/")) {
                    // The offsets 5 and 9 are the lengths of "name/" and of "hardware/" or
                    // "location/", so only the value after the category is decoded.
                    scopes.name = decode(item.substring(SCOPE_PREFIX.length() + 5));
                } else if (item.startsWith(SCOPE_PREFIX + "hardware/")) {
                    scopes.hardware = decode(item.substring(SCOPE_PREFIX.length() + 9));
                } else if (item.startsWith(SCOPE_PREFIX + "location/")) {
                    scopes.location = decode(item.substring(SCOPE_PREFIX.length() + 9));
                }
            }
        }.parse(response);
    }

    public static String scopesToString(OnvifDeviceScopes scopes) {
        StringBuilder sb = new StringBuilder();
        sb.append("Name: ").append(scopes.name).append('\n');
        sb.append("Hardware: ").append(scopes.hardware).append('\n');
        sb.append("Location: ").append(scopes.location).append('\n');
        sb.append("Scopes:\n");
        for (String item : scopes.scopeItems) {
            sb.append("  ").append(item).append('\n');
        }
        return sb.toString();
    }

    private static String decode(String text) {
        try {
            // A literal + becomes %2B first, so URLDecoder keeps it as + instead of turning it
            // into a space: "Front%20Door+2" decodes to "Front Door+2". A malformed % escape
            // returns the raw text.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}

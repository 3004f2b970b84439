/*
 * Builds the GetNetworkInterfaces request body, reads the first NetworkInterfaces element of the
 * reply into an OnvifDeviceNetworkInterfaces and renders that object as text. Later interfaces are
 * ignored. startTag counts the interfaces and takes the token attribute of the first one. text
 * fills the remaining fields by element and parent name, but only while that count is exactly 1. A
 * field the reply omits keeps its earlier value.
 */
package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;

/**
 * The first network interface of the device service's GetNetworkInterfaces reply. The IPv4
 * address is the DHCP-assigned one when the reply has it, otherwise the manual one.
 */
public class OnvifDeviceNetworkInterfaces {
    public String token = "";
    public boolean enabled;
    public String name = "";
    public String hwAddress = "";
    public String mtu = "";
    public boolean ipv4Enabled;
    public boolean ipv4Dhcp;
    public String ipv4Address = "";
    public String ipv4PrefixLength = "";

    public static String getNetworkInterfacesCommand() {
        return "<GetNetworkInterfaces xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/>";
    }

    /**
     * Fills devNetInterface from a GetNetworkInterfacesResponse. Returns false when the reply is
     * no such response or does not parse.
     */
    public static boolean parseNetworkInterfacesResponse(String response, final OnvifDeviceNetworkInterfaces devNetInterface) {
        return new SoapReplyReader("GetNetworkInterfacesResponse") {
            // Counts the NetworkInterfaces start tags seen after found. The count never goes down,
            // so once a second interface opens, all text for the rest of the reply is ignored.
            int interfaces = 0;

            @Override
            void startTag(XmlPullParser parser, String name) {
                if (found && name.equals("NetworkInterfaces")) {
                    interfaces++;
                    if (interfaces == 1) {
                        // A missing token attribute gives null, which is stored as "" to keep the
                        // empty-text form the other fields use.
                        String token = parser.getAttributeValue(null, "token");
                        devNetInterface.token = token == null ? "" : token;
                    }
                }
            }

            @Override
            void text(String text) {
                // Text counts only inside the response and inside the first interface, and only
                // with both the element and its parent on path.
                if (!found || interfaces != 1 || path.size() < 2) {
                    return;
                }
                String element = path.get(path.size() - 1);
                String parent = path.get(path.size() - 2);
                // Enabled appears both directly under NetworkInterfaces and under IPv4, so the
                // parent decides which of the two flags it sets.
                if (parent.equals("NetworkInterfaces") && element.equals("Enabled")) {
                    devNetInterface.enabled = "true".equalsIgnoreCase(text);
                } else if (parent.equals("Info")) {
                    if (element.equals("Name")) {
                        devNetInterface.name = text;
                    } else if (element.equals("HwAddress")) {
                        devNetInterface.hwAddress = text;
                    } else if (element.equals("MTU")) {
                        devNetInterface.mtu = text;
                    }
                } else if (parent.equals("IPv4") && element.equals("Enabled")) {
                    devNetInterface.ipv4Enabled = "true".equalsIgnoreCase(text);
                } else if (parent.equals("Config") && element.equals("DHCP")) {
                    devNetInterface.ipv4Dhcp = "true".equalsIgnoreCase(text);
                } else if (path.contains("IPv4") && (parent.equals("Manual") || parent.equals("FromDHCP"))) {
                    // The schema puts Manual before FromDHCP, so a DHCP address overwrites it.
                    if (element.equals("Address")) {
                        devNetInterface.ipv4Address = text;
                    } else if (element.equals("PrefixLength")) {
                        // The prefix is set apart from the address, so a Manual prefix stays
                        // beside a DHCP address when FromDHCP carries no PrefixLength.
                        devNetInterface.ipv4PrefixLength = text;
                    }
                }
            }
        }.parse(response);
    }

    public static String interfacesToString(OnvifDeviceNetworkInterfaces devNetInterface) {
        return "Interface: " + devNetInterface.token + "\n"
                + "Enabled: " + devNetInterface.enabled + "\n"
                + "Name: " + devNetInterface.name + "\n"
                + "MAC address: " + devNetInterface.hwAddress + "\n"
                + "MTU: " + devNetInterface.mtu + "\n"
                + "IPv4 enabled: " + devNetInterface.ipv4Enabled + "\n"
                + "DHCP: " + devNetInterface.ipv4Dhcp + "\n"
                + "IPv4 address: " + devNetInterface.ipv4Address + "/" + devNetInterface.ipv4PrefixLength + "\n";
    }
}

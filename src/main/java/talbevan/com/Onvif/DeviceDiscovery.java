package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import talbevan.com.util.Utils;

/**
 * WS-Discovery: multicasts a Probe and collects the XAddrs of every ProbeMatch that arrives
 * before the timeout. The address and port are settings; the system properties
 * "onvif.discovery.address" and "onvif.discovery.port" override them when set.
 */
public class DeviceDiscovery {
    /**
     * The standard WS-Discovery IPv4 multicast group and port.
     */
    public static String DISCOVERY_ADDRESS = "239.255.255.250";
    public static int DISCOVERY_PORT = 3702;
    /**
     * Milliseconds of listening after the probe is sent; the call lasts this long unless sending
     * or receiving fails first.
     */
    public static int DISCOVERY_TIMEOUT = 3000;

    /**
     * The Probe sent by the next discoverWsDevicesAsUrls call; callers may replace it to probe
     * for other device types.
     */
    public static String WS_DISCOVERY_PROBE_MESSAGE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\">"
            + "<s:Header>"
            + "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
            + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
            + "<a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>"
            + "<a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
            + "</s:Header>"
            + "<s:Body>"
            + "<Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
            + "<d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">dn:NetworkVideoTransmitter</d:Types>"
            + "</Probe>"
            + "</s:Body>"
            + "</s:Envelope>";

    /**
     * Blocks for the whole timeout. Returns every distinct service address found, in the order
     * the replies came; an empty collection when nothing answered or the probe could not be sent.
     */
    public static Collection<URL> discoverWsDevicesAsUrls() {
        ArrayList<URL> urls = new ArrayList<>();
        String address = System.getProperty("onvif.discovery.address", DISCOVERY_ADDRESS);
        int port = DISCOVERY_PORT;
        // A non-numeric port property throws NumberFormatException out of this method before any
        // socket is opened.
        if (System.getProperty("onvif.discovery.port") != null) {
            port = Integer.parseInt(System.getProperty("onvif.discovery.port"));
        }

        DatagramSocket socket = null;
        try {
            // Bound to an ephemeral port. Replies come back by unicast to this port, so the same
            // socket must receive them.
            socket = new DatagramSocket();
            // The MessageID was fixed when the class loaded, so repeated calls send the same one.
            byte[] probe = WS_DISCOVERY_PROBE_MESSAGE.getBytes("UTF-8");
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(address), port));

            long end = System.currentTimeMillis() + DISCOVERY_TIMEOUT;
            // Large enough for any UDP datagram, so no reply is cut short.
            byte[] buffer = new byte[65535];
            long left;
            while ((left = end - System.currentTimeMillis()) > 0) {
                // left is at least 1 here, which matters because a timeout of 0 would block
                // forever. For example, 3000 ms in total and a reply after 1200 ms leave 1800 ms
                // for the next wait.
                socket.setSoTimeout((int) left);
                // A fresh packet each time, because receive() shrinks a packet's length to the
                // datagram it got, which would cut off later, longer replies.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Only the received bytes, because the reused buffer still holds the tail of
                // longer earlier replies.
                String reply = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
                for (URL url : parseProbeMatches(reply)) {
                    // Devices may answer more than once, so only the first occurrence of each
                    // address is kept, in arrival order.
                    if (!urls.contains(url)) {
                        urls.add(url);
                    }
                }
            }
        } catch (IOException e) {
            // A send or receive error ends discovery but keeps the URLs gathered so far.
            Utils.Log("Onvif", "Discovery failed: " + e.toString());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return urls;
    }

    /**
     * The URLs listed (space separated) in the XAddrs of each ProbeMatch of one reply. Entries
     * that are not URLs are skipped, and a reply that does not parse gives none.
     */
    private static ArrayList<URL> parseProbeMatches(String reply) {
        final ArrayList<URL> urls = new ArrayList<>();
        SoapReplyReader reader = new SoapReplyReader() {
            boolean inProbeMatch = false;

            @Override
            void startTag(XmlPullParser parser, String name) {
                if (name.equals("ProbeMatch")) {
                    inProbeMatch = true;
                }
            }

            @Override
            void endTag(String name) {
                if (name.equals("ProbeMatch")) {
                    inProbeMatch = false;
                }
            }

            @Override
            void text(String text) {
                // XAddrs outside a ProbeMatch are ignored.
                if (!inProbeMatch || !justOpened.equals("XAddrs")) {
                    return;
                }
                // An empty entry, such as one from leading whitespace, fails as a URL and is only
                // logged.
                for (String xAddr : text.split("\\s+")) {
                    try {
                        urls.add(new URL(xAddr));
                    } catch (MalformedURLException e) {
                        Utils.Log("Onvif", "Bad XAddr: " + xAddr);
                    }
                }
            }
        };
        try {
            // A parse error partway through still keeps the URLs read before it.
            reader.read(reply);
        } catch (XmlPullParserException | IOException e) {
            Utils.Log("Onvif", "Bad discovery reply: " + e.toString());
        }
        return urls;
    }
}

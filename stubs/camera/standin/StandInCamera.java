// A stand-in Foscam-style IP camera for the tests and for the README's start. It serves on
// 127.0.0.1 only: the Foscam MJPEG CGIs (videostream.cgi, snapshot.cgi, decoder_control.cgi,
// camera_control.cgi, get_camera_params.cgi, ...) and the Foscam HD cgi-bin/CGIProxy.fcgi, with
// frames drawn and JPEG-encoded live. Plain JVM code, no Android classes.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * One camera on one port. Each connection gets its own thread. The first 4 bytes choose the
 * protocol: "MO_O"/"MO_V" is Foscam's binary protocol, anything else is HTTP.
 */
public class StandInCamera {
    /** Time between two frames of a stream (8 frames a second). */
    private static final int FRAME_MS = 125;
    private static final String BOUNDARY = "ipcamera";

    private final int requestedPort;
    private final String user;
    private final String pass;
    private final long startTime = System.currentTimeMillis();

    private ServerSocket server;
    private final Set<Socket> connections = new HashSet<Socket>();
    private final List<String> commands = new ArrayList<String>();
    private final MoProtocol mo = new MoProtocol();

    /** camera_control.cgi params, as get_camera_params.cgi reports them. */
    private int resolution = 8;
    private int brightness = 96;
    private int contrast = 4;
    private int mode = 0;
    private int flip = 0;
    /** When set, every frame is this one colour: a picture that never changes. */
    private volatile Color still;
    /** How long a stream waits before its first byte, as a slow camera does. */
    private volatile long streamDelay;
    /** Preset point names of the HD camera, in order. */
    private final List<String> presets = new ArrayList<String>();

    public StandInCamera(int port, String user, String pass) {
        this.requestedPort = port;
        this.user = user;
        this.pass = pass;
        presets.add("TopMost");
        presets.add("BottomMost");
        presets.add("LeftMost");
        presets.add("RightMost");
    }

    public void setStill(Color colour) {
        still = colour;
    }

    public void setStreamDelay(long ms) {
        streamDelay = ms;
    }

    public void start() throws IOException {
        server = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    final Socket socket;
                    try {
                        socket = listening.accept();
                    } catch (IOException e) {
                        break;
                    }
                    synchronized (connections) {
                        if (listening.isClosed()) {
                            closeQuietly(socket);
                            break;
                        }
                        connections.add(socket);
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                serve(socket);
                            } catch (IOException e) {
                                // the client went away or stop() closed the socket
                            } finally {
                                closeQuietly(socket);
                                synchronized (connections) {
                                    connections.remove(socket);
                                }
                            }
                        }
                    }, "StandInCamera-conn");
                    t.setDaemon(true);
                    t.start();
                }
            }
        }, "StandInCamera-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the listening socket and every open connection, so streams end at the client. */
    public void stop() {
        synchronized (connections) {
            closeQuietly(server);
            for (Socket s : connections) {
                closeQuietly(s);
            }
            connections.clear();
        }
    }

    /** Each control request received, as its path and query, in order. */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<String>(commands);
        }
    }

    private void record(String target) {
        synchronized (commands) {
            commands.add(target);
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] head = new byte[4];
        int n = 0;
        while (n < 4) {
            int r = in.read(head, n, 4 - n);
            if (r < 0) {
                return;
            }
            n += r;
        }
        String magic = new String(head, StandardCharsets.ISO_8859_1);
        if (magic.equals("MO_O") || magic.equals("MO_V")) {
            serveMo(socket, head, in);
        } else {
            serveHttp(socket, new SequenceInputStream(new ByteArrayInputStream(head), in));
        }
    }

    /** Foscam's binary MO_O (control) / MO_V (media) protocol on the HTTP port. */
    private void serveMo(Socket socket, byte[] head, InputStream in) throws IOException {
        mo.serve(socket, head, in, user, pass);
    }

    /** What the MO_O/MO_V side received (packets, decoded talk). */
    public MoProtocol getMo() {
        return mo;
    }

    // ---- HTTP ----

    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return;
        }
        String target = parts[1];
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // A POST (NetworkUtils sends the query again as the body) is read to its end and ignored.
        String length = headers.get("content-length");
        if (length != null) {
            long left = Long.parseLong(length);
            while (left > 0) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        break;
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
        }

        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
        OutputStream out = socket.getOutputStream();

        if (!authorized(headers.get("authorization"), params)) {
            sendText(out, "401 Unauthorized", "text/plain", "401 Unauthorized\n",
                    "WWW-Authenticate: Basic realm=\"camera\"\r\n");
            return;
        }

        if (path.equals("/videostream.cgi")) {
            sendStream(out);
        } else if (path.equals("/snapshot.cgi")) {
            sendJpeg(out);
        } else if (path.equals("/get_camera_params.cgi")) {
            record(target);
            sendText(out, "200 OK", "text/plain", cameraParams(), "");
        } else if (path.equals("/camera_control.cgi")) {
            record(target);
            setCameraParam(params.get("param"), params.get("value"));
            sendText(out, "200 OK", "text/plain", "ok.\n", "");
        } else if (path.equals("/decoder_control.cgi") || path.equals("/reboot.cgi")
                || (path.startsWith("/set_") && path.endsWith(".cgi"))) {
            // decoder_control.cgi, reboot.cgi and every /set_*.cgi path are only recorded and
            // answered "ok."; nothing moves, restarts or is stored, and get_camera_params.cgi
            // never shows their effect, whereas a real camera pans or tilts, reboots or saves the
            // setting.
            record(target);
            sendText(out, "200 OK", "text/plain", "ok.\n", "");
        } else if (path.equals("/cgi-bin/CGIProxy.fcgi")) {
            serveCgiProxy(out, target, params);
        } else {
            sendText(out, "404 Not Found", "text/plain", "404 Not Found\n", "");
        }
    }

    /** Foscam HD: the command is the cmd= parameter. */
    private void serveCgiProxy(OutputStream out, String target, Map<String, String> params) throws IOException {
        String cmd = params.get("cmd");
        if ("snapPicture2".equals(cmd)) {
            sendJpeg(out);
            return;
        }
        if ("GetMJStream".equals(cmd)) {
            sendStream(out);
            return;
        }
        // Apart from adding, deleting and listing presets, each cmd, including getters and unknown
        // names, is only recorded and answered with result 0 and no other fields, where a real HD
        // camera returns the values a getter asks for and carries out a setter or PTZ command.
        record(target);
        StringBuilder fields = new StringBuilder();
        synchronized (presets) {
            if ("ptzAddPresetPoint".equals(cmd)) {
                String name = params.get("name");
                if (name != null && !presets.contains(name)) {
                    presets.add(name);
                }
            } else if ("ptzDeletePresetPoint".equals(cmd)) {
                presets.remove(params.get("name"));
            } else if ("getPTZPresetPointList".equals(cmd)) {
                fields.append("    <cnt>").append(presets.size()).append("</cnt>\n");
                for (int i = 0; i < presets.size(); i++) {
                    fields.append("    <point").append(i).append('>').append(presets.get(i))
                            .append("</point").append(i).append(">\n");
                }
            }
        }
        sendText(out, "200 OK", "text/plain",
                "<CGI_Result>\n    <result>0</result>\n" + fields + "</CGI_Result>\n", "");
    }

    private String cameraParams() {
        synchronized (this) {
            return "var resolution=" + resolution + ";\nvar brightness=" + brightness
                    + ";\nvar contrast=" + contrast + ";\nvar mode=" + mode + ";\nvar flip=" + flip + ";\n";
        }
    }

    /** Foscam param numbers: 0 resolution (8 = 320x240, 32 = 640x480), 1 brightness, 2 contrast, 3 mode, 5 flip. */
    private void setCameraParam(String param, String value) {
        int p, v;
        try {
            p = Integer.parseInt(param);
            v = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        synchronized (this) {
            switch (p) {
            case 0:
                resolution = v;
                break;
            case 1:
                brightness = v;
                break;
            case 2:
                contrast = v;
                break;
            case 3:
                mode = v;
                break;
            case 5:
                flip = v;
                break;
            }
        }
    }

    private boolean authorized(String authorization, Map<String, String> params) {
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String decoded = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()),
                        StandardCharsets.UTF_8);
                if (decoded.equals(user + ":" + pass)) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // not valid base64: no credentials
            }
        }
        String name = params.containsKey("user") ? params.get("user") : params.get("usr");
        if (name != null) {
            String pwd = params.containsKey("pwd") ? params.get("pwd") : "";
            return name.equals(user) && pwd.equals(pass);
        }
        return false;
    }

    private void sendText(OutputStream out, String status, String type, String body, String extraHeaders)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\n" + extraHeaders + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private void sendJpeg(OutputStream out) throws IOException {
        byte[] jpeg = frame(frameIndex());
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(jpeg);
        out.flush();
    }

    /** Writes frames until the client or stop() closes the connection. */
    private void sendStream(OutputStream out) throws IOException {
        if (streamDelay > 0) {
            try {
                Thread.sleep(streamDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
                + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        long index = frameIndex();
        while (true) {
            byte[] jpeg = frame(index);
            out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            index++;
            long wait = startTime + index * FRAME_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---- frames ----

    private long frameIndex() {
        return (System.currentTimeMillis() - startTime) / FRAME_MS;
    }

    /**
     * Frame number index: the background colour turns, a bar moves across, and the number is
     * drawn in seven-segment digits (no fonts needed), so any two frames differ
     * (unless setStill gave one colour for all).
     */
    private byte[] frame(long index) throws IOException {
        int width, height;
        synchronized (this) {
            width = resolution == 32 ? 640 : 320;
            height = resolution == 32 ? 480 : 240;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color fixed = still;
        g.setColor(fixed != null ? fixed : new Color(Color.HSBtoRGB((index % 64) / 64f, 0.6f, 0.8f)));
        g.fillRect(0, 0, width, height);
        if (fixed == null) {
            int bar = width / 8;
            g.setColor(Color.WHITE);
            g.fillRect((int) ((index * 8) % (width + bar)) - bar, 0, bar, height);
            g.setColor(Color.BLACK);
            String digits = Long.toString(index);
            g.fillRect(4, 4, digits.length() * 18 + 6, 32);
            g.setColor(Color.WHITE);
            for (int i = 0; i < digits.length(); i++) {
                drawDigit(g, digits.charAt(i) - '0', 8 + i * 18, 8);
            }
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Segments a..g of each digit, bit 0 = a (top) to bit 6 = g (middle). */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private static void drawDigit(Graphics2D g, int digit, int x, int y) {
        int s = SEGMENTS[digit];
        int w = 12, h = 24, t = 3;
        if ((s & 0x01) != 0) g.fillRect(x, y, w, t);
        if ((s & 0x02) != 0) g.fillRect(x + w - t, y, t, h / 2);
        if ((s & 0x04) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
        if ((s & 0x08) != 0) g.fillRect(x, y + h - t, w, t);
        if ((s & 0x10) != 0) g.fillRect(x, y + h / 2, t, h / 2);
        if ((s & 0x20) != 0) g.fillRect(x, y, t, h / 2);
        if ((s & 0x40) != 0) g.fillRect(x, y + h / 2 - 1, w, t);
    }

    // ---- helpers ----

    /** One line of the request head, without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(key)) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /** Percent-decodes as UTF-8; '+' stays '+' (the app encodes a space as %20). */
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int end = s.indexOf('%', i + 1);
                if (end < 0) {
                    end = s.length();
                }
                byte[] b = s.substring(i, end).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
                i = end;
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Runs a camera until the process is killed. Arguments: port user pass. */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: StandInCamera port user pass");
            System.exit(2);
        }
        StandInCamera camera = new StandInCamera(Integer.parseInt(args[0]), args[1], args[2]);
        camera.start();
        System.out.println("StandInCamera listening on 127.0.0.1:" + camera.getPort());
        Thread.currentThread().join();
    }
}

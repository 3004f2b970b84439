// Foscam's binary MO_O/MO_V protocol for the stand-in camera: login and verify, audio (the camera
// sends a tone as IMA ADPCM) and talk (the camera receives IMA ADPCM and decodes it), keep-alive.
// Plain JVM code, no Android classes.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every packet is a 23-byte header and a text: the magic "MO_O" (control connection) or "MO_V"
 * (data connection), a 2-byte opcode, 1 + 8 reserved bytes, the 4-byte text length and 4 more
 * reserved bytes; numbers are little-endian. On MO_O the client logs in, verifies user and password
 * (13 bytes each, zero-padded) and starts audio or talk, which answers a data connection id. A
 * second connection sends the MO_V login with that id and then carries the audio or talk frames:
 * timestamp, sequence number, gather time (s), format (0 = ADPCM), data length, then 160 bytes of
 * IMA ADPCM (320 samples of 8 kHz mono, 40 ms; first sample in the low nibble).
 */
public class MoProtocol {
    /** The tone the camera sends as its audio, from sample 0 of each audio session. */
    public static final int TONE_HZ = 500;
    public static final int TONE_AMPLITUDE = 8000;

    private static final int HEADER_LENGTH = 23;
    private static final int FRAME_BYTES = 160;
    private static final int FRAME_SAMPLES = 320;
    private static final int FRAME_MS = 40;
    /** Keep at most 30 s of decoded talk. */
    private static final int MAX_TALK_SAMPLES = 30 * 8000;

    private static final int LOGIN_REQ = 0x00;
    private static final int LOGIN_RESP = 0x01;
    private static final int VERIFY_REQ = 0x02;
    private static final int VERIFY_RESP = 0x03;
    private static final int AUDIO_START_REQ = 0x08;
    private static final int AUDIO_START_RESP = 0x09;
    private static final int AUDIO_END = 0x0A;
    private static final int TALK_START_REQ = 0x0B;
    private static final int TALK_START_RESP = 0x0C;
    private static final int TALK_END = 0x0D;
    private static final int KEEP_ALIVE = 0xFF;
    private static final int V_LOGIN_REQ = 0x00;
    private static final int V_AUDIO_DATA = 0x02;
    private static final int V_TALK_DATA = 0x03;

    /** Verify results: 0 ok, 1 unknown user, 5 wrong password. */
    private static final int VERIFY_OK = 0;
    private static final int VERIFY_BAD_USER = 1;
    private static final int VERIFY_BAD_PASSWORD = 5;

    private final List<String> received = new ArrayList<String>();
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private final List<Socket> dataSockets = new ArrayList<Socket>();
    private int nextId = 0x1001;
    private short[] talk = new short[8000];
    private int talkCount = 0;

    /** An audio or talk session started on a control connection, joined by its id. */
    private static class Session {
        final boolean audio;
        volatile boolean ended;

        Session(boolean audio) {
            this.audio = audio;
        }
    }

    /** One packet off the wire. */
    private static class Packet {
        String magic;
        int op;
        byte[] text;
    }

    /**
     * The packets received, in order, as their names ("Login_Req", "Verify_Req", "Audio_Start_Req",
     * "Audio_End", "Talk_Start_Req", "Talk_End", "Keep_Alive", "MO_V Login_Req"); talk frames are
     * not listed, their samples are in getTalkSamples().
     */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** The talk audio received, decoded, in order over all talk sessions. */
    public short[] getTalkSamples() {
        synchronized (received) {
            short[] copy = new short[talkCount];
            System.arraycopy(talk, 0, copy, 0, talkCount);
            return copy;
        }
    }

    /** Drops the data connections of the sessions running now, as a camera losing its network. */
    public void dropData() throws IOException {
        synchronized (dataSockets) {
            for (Socket s : dataSockets) {
                s.close();
            }
            dataSockets.clear();
        }
    }

    private void record(String name) {
        synchronized (received) {
            received.add(name);
        }
    }

    /** Serves one connection whose first 4 bytes (head) were already read. */
    void serve(Socket socket, byte[] head, InputStream in, String user, String pass) throws IOException {
        Packet first = readPacket(head, in);
        if (first == null) {
            return;
        }
        if (first.magic.equals("MO_O")) {
            serveControl(socket, first, in, user, pass);
        } else if (first.op == V_LOGIN_REQ && first.text.length >= 4) {
            record("MO_V Login_Req");
            Session session;
            synchronized (sessions) {
                session = sessions.get(readInt(first.text, 0));
            }
            if (session == null) {
                return;
            }
            synchronized (dataSockets) {
                dataSockets.add(socket);
            }
            if (session.audio) {
                sendAudio(socket.getOutputStream(), session);
            } else {
                receiveTalk(in, session);
            }
        }
    }

    private void serveControl(Socket socket, Packet packet, InputStream in, String user, String pass)
            throws IOException {
        OutputStream out = socket.getOutputStream();
        boolean verified = false;
        List<Session> started = new ArrayList<Session>();
        try {
            while (packet != null) {
                switch (packet.op) {
                case LOGIN_REQ:
                    record("Login_Req");
                    // result, camera id (13), 2 x 4 reserved, firmware version (4)
                    byte[] login = new byte[27];
                    byte[] id = "STANDIN00001".getBytes(StandardCharsets.ISO_8859_1);
                    System.arraycopy(id, 0, login, 2, id.length);
                    login[26] = 1;
                    send(out, "MO_O", LOGIN_RESP, login);
                    break;
                case VERIFY_REQ:
                    record("Verify_Req");
                    int result = VERIFY_BAD_USER;
                    if (packet.text.length >= 26 && field(packet.text, 0).equals(user)) {
                        result = field(packet.text, 13).equals(pass) ? VERIFY_OK : VERIFY_BAD_PASSWORD;
                    }
                    send(out, "MO_O", VERIFY_RESP, new byte[] {(byte) result, 0, 0});
                    if (result != VERIFY_OK) {
                        return;
                    }
                    verified = true;
                    break;
                case AUDIO_START_REQ:
                case TALK_START_REQ:
                    boolean audio = packet.op == AUDIO_START_REQ;
                    record(audio ? "Audio_Start_Req" : "Talk_Start_Req");
                    int resp = audio ? AUDIO_START_RESP : TALK_START_RESP;
                    if (!verified) {
                        send(out, "MO_O", resp, new byte[] {1, 0});
                        break;
                    }
                    Session session = new Session(audio);
                    int dataId;
                    synchronized (sessions) {
                        dataId = nextId++;
                        sessions.put(dataId, session);
                    }
                    started.add(session);
                    byte[] start = new byte[6];
                    putInt(start, 2, dataId);
                    send(out, "MO_O", resp, start);
                    break;
                case AUDIO_END:
                case TALK_END:
                    record(packet.op == AUDIO_END ? "Audio_End" : "Talk_End");
                    for (Session s : started) {
                        if (s.audio == (packet.op == AUDIO_END)) {
                            s.ended = true;
                        }
                    }
                    break;
                case KEEP_ALIVE:
                    record("Keep_Alive");
                    break;
                default:
                    record("MO_O " + packet.op);
                    break;
                }
                packet = readPacket(null, in);
            }
        } finally {
            // the sessions of a control connection end with it
            for (Session s : started) {
                s.ended = true;
            }
        }
    }

    /** Sends the tone, a frame each 40 ms, until the session ends or the client goes away. */
    private void sendAudio(OutputStream out, Session session) throws IOException {
        int[] state = new int[2];
        short[] pcm = new short[FRAME_SAMPLES];
        long start = System.currentTimeMillis();
        int frame = 0;
        while (!session.ended) {
            for (int i = 0; i < FRAME_SAMPLES; i++) {
                long n = (long) frame * FRAME_SAMPLES + i;
                pcm[i] = (short) Math.round(TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * n / 8000.0));
            }
            byte[] text = new byte[17 + FRAME_BYTES];
            putInt(text, 0, frame * FRAME_MS);
            putInt(text, 4, frame);
            putInt(text, 8, (int) (System.currentTimeMillis() / 1000));
            text[12] = 0;
            putInt(text, 13, FRAME_BYTES);
            encode(state, pcm, text, 17);
            send(out, "MO_V", V_AUDIO_DATA, text);
            frame++;
            long wait = start + (long) frame * FRAME_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Decodes the talk frames, one ADPCM state for the whole session, until the client closes. */
    private void receiveTalk(InputStream in, Session session) throws IOException {
        int[] state = new int[2];
        Packet packet;
        while ((packet = readPacket(null, in)) != null) {
            if (packet.op != V_TALK_DATA || packet.text.length < 17) {
                continue;
            }
            int length = Math.min(readInt(packet.text, 13), packet.text.length - 17);
            short[] pcm = new short[length * 2];
            decode(state, packet.text, 17, length, pcm);
            synchronized (received) {
                int n = Math.min(pcm.length, MAX_TALK_SAMPLES - talkCount);
                if (talkCount + n > talk.length) {
                    short[] bigger = new short[Math.min(MAX_TALK_SAMPLES, Math.max(talk.length * 2, talkCount + n))];
                    System.arraycopy(talk, 0, bigger, 0, talkCount);
                    talk = bigger;
                }
                System.arraycopy(pcm, 0, talk, talkCount, n);
                talkCount += n;
            }
        }
    }

    // ---- packets ----

    /** Reads one packet; head holds its first 4 bytes when already read. Null at the end. */
    private static Packet readPacket(byte[] head, InputStream in) throws IOException {
        byte[] header = new byte[HEADER_LENGTH];
        int n = 0;
        if (head != null) {
            System.arraycopy(head, 0, header, 0, head.length);
            n = head.length;
        }
        if (!readFully(in, header, n, HEADER_LENGTH - n)) {
            return null;
        }
        Packet packet = new Packet();
        packet.magic = new String(header, 0, 4, StandardCharsets.ISO_8859_1);
        packet.op = (header[4] & 0xff) | ((header[5] & 0xff) << 8);
        packet.text = new byte[readInt(header, 15)];
        if (!readFully(in, packet.text, 0, packet.text.length)) {
            return null;
        }
        return packet;
    }

    private static void send(OutputStream out, String magic, int op, byte[] text) throws IOException {
        byte[] packet = new byte[HEADER_LENGTH + text.length];
        System.arraycopy(magic.getBytes(StandardCharsets.ISO_8859_1), 0, packet, 0, 4);
        packet[4] = (byte) op;
        packet[5] = (byte) (op >> 8);
        putInt(packet, 15, text.length);
        putInt(packet, 19, text.length);
        System.arraycopy(text, 0, packet, HEADER_LENGTH, text.length);
        out.write(packet);
        out.flush();
    }

    private static boolean readFully(InputStream in, byte[] buffer, int off, int len) throws IOException {
        while (len > 0) {
            int r = in.read(buffer, off, len);
            if (r < 0) {
                return false;
            }
            off += r;
            len -= r;
        }
        return true;
    }

    /** A zero-padded 13-byte text field. */
    private static String field(byte[] text, int off) {
        int end = off;
        while (end < off + 13 && text[end] != 0) {
            end++;
        }
        return new String(text, off, end - off, StandardCharsets.UTF_8);
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
                | ((b[off + 3] & 0xff) << 24);
    }

    private static void putInt(byte[] b, int off, int value) {
        b[off] = (byte) value;
        b[off + 1] = (byte) (value >> 8);
        b[off + 2] = (byte) (value >> 16);
        b[off + 3] = (byte) (value >> 24);
    }

    // ---- IMA ADPCM (state[0] = predicted sample, state[1] = step index) ----

    private static final int[] INDEX_STEP = {-1, -1, -1, -1, 2, 4, 6, 8};

    private static final int[] STEP = {
        7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
        73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
        449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
        2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
        9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
    };

    /** Encodes pcm into pcm.length / 2 bytes at out[off]. */
    static void encode(int[] state, short[] pcm, byte[] out, int off) {
        for (int i = 0; i < pcm.length; i++) {
            int step = STEP[state[1]];
            int diff = pcm[i] - state[0];
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            if (diff >= step) {
                code |= 4;
                diff -= step;
            }
            if (diff >= step >> 1) {
                code |= 2;
                diff -= step >> 1;
            }
            if (diff >= step >> 2) {
                code |= 1;
            }
            step(state, code);
            if ((i & 1) == 0) {
                out[off + i / 2] = (byte) code;
            } else {
                out[off + i / 2] |= (byte) (code << 4);
            }
        }
    }

    /** Decodes len bytes at in[off] into 2 * len samples. */
    static void decode(int[] state, byte[] in, int off, int len, short[] pcm) {
        for (int i = 0; i < len * 2; i++) {
            int b = in[off + i / 2];
            int code = (i & 1) == 0 ? b & 0x0f : (b >> 4) & 0x0f;
            step(state, code);
            pcm[i] = (short) state[0];
        }
    }

    /** Applies one 4-bit code to the state, as coder and decoder both do. */
    private static void step(int[] state, int code) {
        int step = STEP[state[1]];
        int diff = step >> 3;
        if ((code & 4) != 0) {
            diff += step;
        }
        if ((code & 2) != 0) {
            diff += step >> 1;
        }
        if ((code & 1) != 0) {
            diff += step >> 2;
        }
        int value = (code & 8) != 0 ? state[0] - diff : state[0] + diff;
        state[0] = Math.max(-32768, Math.min(32767, value));
        state[1] = Math.max(0, Math.min(88, state[1] + INDEX_STEP[code & 7]));
    }
}

/*
 * Wraps an HTTP response body in a buffered DataInputStream and splits it into audio frames in
 * three layouts. read sends the GET through NetworkUtils and returns null on an error status or
 * any failure; it also stores the multipart subtype and boundary from the response headers in
 * static fields. Each frame reader marks the buffer, finds or reads a part header, resets, then
 * skips the header and reads exactly the body length, so the scanned bytes must stay within the
 * FRAME_MAX_LENGTH mark window. Once a text part header yields no positive length, readdata and
 * readdata_for_trendnet_1 switch the instance to fixed 512-byte blocks.
 */
package talbevan.com.audionew;

import talbevan.com.util.BytesUtils;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

public class AudioInputStream extends DataInputStream {
    private static final int HEADER_MAX_LENGTH = 100;
    /**
     * 4000 body bytes plus 100 header bytes gives 4100, which serves as the buffer size, the mark
     * limit, the scan limit and the largest accepted length.
     */
    private static final int FRAME_MAX_LENGTH = 4000 + HEADER_MAX_LENGTH;
    private static final int TIME_OUT = 5000;
    private static final int DEFAULT_LENGTH = 512;
    /**
     * Static, so the latest successful read sets the subtype for every instance.
     */
    private static String string_mp_subtype;
    private static DefaultHttpClient httpclient;
    /**
     * Set once this stream switches to raw blocks; each new stream starts by reading parts.
     */
    private boolean is1Part = false;
    private final byte[] HEADER_END_MARKER = {'\r', '\n', '\r', '\n'};
    private int mContentLength = -1;
    byte[] header = null;
    byte[] frameData = null;
    int headerLen = -1;
    int headerLenPrev = -1;
    /**
     * Also static; readdata and readdata_for_trendnet_1 scan for it when a header lacks a usable
     * Content-Length.
     */
    private static String myboundary;
    private String TAG = "MjpegInputStream";
    private int inSampleSize = -1;

    private AudioInputStream(InputStream in) {
        super(new BufferedInputStream(in, FRAME_MAX_LENGTH));

    }

    public static AudioInputStream read(String url, String acc, String pass) {
        return read_http_client(url, acc, pass);
    }

    public String get_boundary() {
        return myboundary;
    }

    public String get_string_mp_subtype() {
        return string_mp_subtype;
    }

    private static AudioInputStream read_http_client(
            String url, String acc, String pass) {

        Utils.Log("url", url);
        try {
            HttpResponse res;
            res = NetworkUtils.send_gethttpclient_mjpeg_stream(url, acc, pass, null);
            int status_code = res.getStatusLine().getStatusCode();
            Utils.Log("Status_code audio", status_code + "");
            // 401, 403, 404 and any 5xx return null; every other status goes on to read the body.
            if (status_code == 401 || status_code == 403
                    || status_code == 404 || status_code >= 500) {
                return null;
            }
            final HttpEntity entity = res.getEntity();
            if (entity == null) {
                return null;
            } else {
                Header[] headers = res.getAllHeaders();

                // Only the first header containing "multipart" after its first character is
                // parsed; without one, the static boundary and subtype keep values from an earlier
                // read.
                for (Header header : headers) {

                    String header_string = header.getName() + " = " + header.getValue();


                    // For "Content-Type = multipart/x-mixed-replace;boundary=abc", idx + 10 skips
                    // "multipart/", so the subtype is "x-mixed-replace" up to the first ';'. The
                    // boundary is "abc", the rest after "boundary=".
                    int idx = header_string.toLowerCase(Locale.getDefault()).indexOf(
                            "multipart");
                    if (idx > 0) {
                        int end_idx = header_string.toLowerCase(Locale.getDefault()).indexOf(
                                ";");
                        string_mp_subtype = header_string.substring(idx + 10, end_idx);


                        idx = header_string.toLowerCase(Locale.getDefault()).indexOf(
                                "boundary=");
                        myboundary = header_string.substring(idx + 9);


                        Utils.Log("myboundary", myboundary);
                        break;
                    }
                }
                return new AudioInputStream(entity.getContent());

            }
        } catch (Exception e) {


        } catch (OutOfMemoryError e) {

        }
        // Every exception and OutOfMemoryError above ends here silently, so callers only ever see
        // null.
        if (httpclient != null && httpclient.getConnectionManager() != null)
            httpclient.getConnectionManager().shutdown();
        return null;
    }

    /**
     * Sends the same request through HttpURLConnection with TIME_OUT passed on; a 401 retries
     * through read_http_client, and no multipart header is parsed here.
     */
    public static AudioInputStream read_http(String url, String acc, String pass) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = NetworkUtils.
                    send_getCommandHttpURL(url, acc, pass, TIME_OUT, true);

            int status_code = urlConnection.getResponseCode();
            Utils.Log("Status_code", status_code + "");
            if (status_code == 401) {
                return read_http_client(url, acc, pass);
            } else if (status_code == 403 || status_code == 404
                    || status_code >= 500) {

                return null;
            }

            return new AudioInputStream(urlConnection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {


        }
        return null;
    }

    public void safeclose() {
        try {
            close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (httpclient != null && httpclient.getConnectionManager() != null)
            httpclient.getConnectionManager().shutdown();
    }

    /**
     * Reads byte by byte, at most 4100, and returns how many bytes were consumed through the end
     * of the match. For example, "ab\r\n\r\n" gives 6 and leaves the stream just past it. End of
     * stream returns the count so far, and no match returns -1.
     */
    private int getEndOfSequence(DataInputStream in, byte[] sequence)
            throws IOException {
        int seqIndex = 0;
        byte c;
        for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
            try {
                c = (byte) in.readUnsignedByte();
            } catch (EOFException e) {
                return i;
            }
            if (c == sequence[seqIndex]) {
                seqIndex++;
                if (seqIndex == sequence.length) {
                    return i + 1;
                }
                Utils.Log("index", i + "");
            } else {
                seqIndex = 0;
            }
        }
        return -1;

    }

    private int getStartOfSequence(DataInputStream in, byte[] sequence)
            throws IOException {
        int end = getEndOfSequence(in, sequence);
        return (end < 0) ? (-1) : (end - sequence.length);
    }

    /**
     * Properties reads "Key: value" lines, so "Content-Length: 320" gives 320; a missing key hands
     * null to parseInt, which throws NumberFormatException.
     */
    private int parseContentLength(byte[] headerBytes)
            throws IOException, IllegalArgumentException {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        props.load(headerIn);

        return Integer.parseInt(props.getProperty("Content-Length"));

    }

    public byte[] readdata() throws IOException {
        byte[] frame_data = null;

        if (!is1Part) {

            // The mark lets the header scan be undone, so the header bytes can be read in full
            // after reset.
            mark(FRAME_MAX_LENGTH);
            int headerLen = getEndOfSequence(this, HEADER_END_MARKER);
            Utils.Log("headerLen", headerLen + "");

            reset();
            // A headerLen of 0 or -1 returns null having consumed nothing.
            if (headerLen > 0) {
                byte[] header = new byte[headerLen];

                readFully(header);
                try {
                    mContentLength = parseContentLength(header);
                    Utils.Log("mContentLength1", mContentLength + "");

                } catch (NumberFormatException nfe) {
                    // Without a usable Content-Length, the body length is the byte count up to and
                    // including the boundary, scanned from the header end, so the frame keeps the
                    // boundary bytes.
                    mContentLength = getEndOfSequence(this,
                            myboundary.getBytes());
                    Utils.Log("mContentLength2", mContentLength + "");

                } catch (IllegalArgumentException e) {
                    mContentLength = getEndOfSequence(this,
                            myboundary.getBytes());
                    Utils.Log("mContentLength3", mContentLength + "");

                }
                // A length above 4100 throws IOException instead of returning a frame.
                if (mContentLength > FRAME_MAX_LENGTH) {
                    throw new IOException("Frame length out of range: " + mContentLength);
                }
                if (mContentLength > 0) {

                    // This reset returns to the part start marked above, so the header is skipped
                    // again before exactly mContentLength bytes are read.
                    reset();
                    byte[] frameData = new byte[mContentLength];
                    skipBytes(headerLen);
                    readFully(frameData);
                    frame_data = frameData;


                } else {
                    // A zero or negative length makes this call return null and makes every later
                    // call read 512-byte blocks.
                    is1Part = true;

                }
            }
        } else {
            byte[] b = new byte[DEFAULT_LENGTH];
            readFully(b);
            frame_data = b;

        }
        return frame_data;
    }

    public byte[] readdata_1part() throws IOException {
        byte[] b = new byte[DEFAULT_LENGTH];
        readFully(b);
        return b;

    }

    // Skips 28 bytes after each part header

    public byte[] readdata_for_trendnet_1() throws IOException {
        byte[] frame_data = null;
        if (!is1Part) {
            mark(FRAME_MAX_LENGTH);
            int headerLen = getEndOfSequence(this, HEADER_END_MARKER);
            Utils.Log("headerLen", headerLen + "");

            reset();
            // Unlike readdata, a headerLen of 0 goes on with an empty header, which falls through
            // to the boundary scan.
            if (headerLen >= 0) {


                byte[] header = new byte[headerLen];
                readFully(header);
                try {
                    mContentLength = parseContentLength(header);
                    Utils.Log("mContentLength1", mContentLength + "");

                } catch (NumberFormatException nfe) {
                    mContentLength = getEndOfSequence(this,
                                                      myboundary.getBytes());
                    Utils.Log("mContentLength2", mContentLength + "");

                } catch (IllegalArgumentException e) {
                    mContentLength = getEndOfSequence(this,
                                                      myboundary.getBytes());
                    Utils.Log("mContentLength3", mContentLength + "");

                }


                if (mContentLength > FRAME_MAX_LENGTH) {
                    throw new IOException("Frame length out of range: " + mContentLength);
                }
                if (mContentLength > 0) {

                    reset();
                    // Content-Length here counts the 28 dropped bytes, so 348 yields a 320-byte
                    // frame.
                    final byte[] frameData = new byte[ mContentLength - 28];
                    skipBytes(headerLen + 28);
                    readFully(frameData);
                    frame_data = frameData;

                } else {
                    is1Part = true;
                }


            }
        } else {
            byte[] b = new byte[DEFAULT_LENGTH];
            readFully(b);
            frame_data = b;

        }
        return frame_data;
    }

    // 40 byte header; bytes 8-11: data length (little endian), not including header
    public byte[] readdata_for_trendnet_2() throws IOException {

        byte[] frame_data = null;

        if (!is1Part) {
            // The header is a fixed 40 bytes rather than scanned, so this mark and reset return to
            // the same spot; the later reset rewinds over the header just read.
            mark(FRAME_MAX_LENGTH);
            int headerLen = 40;
            Utils.Log("headerLen", headerLen + "");

            reset();

            byte[] header = new byte[headerLen];
            readFully(header);
            try {
                byte[] data_length_bytes = new byte[4];
                System.arraycopy(header, 8, data_length_bytes, 0, 4);

                // With {0x40, 0x01, 0x00, 0x00} in bytes 8 to 11, the little-endian value is
                // 0x0140 = 320.
                mContentLength = BytesUtils.byteArrayToLittleInt(data_length_bytes);
                Utils.Log("mContentLength1", mContentLength + "");

                Utils.Log("mContentLength1", Arrays.toString(data_length_bytes));

            } catch (IllegalArgumentException e) {
            }

            if (mContentLength > FRAME_MAX_LENGTH) {
                throw new IOException("Frame length out of range: " + mContentLength);
            }
            // A length of 0 or less returns null with the 40 header bytes consumed. This reader
            // never sets is1Part, so the next call reads the next 40 bytes as a header.
            if (mContentLength > 0) {

                reset();
                final byte[] frameData = new byte[mContentLength];
                skipBytes(headerLen);
                readFully(frameData);
                frame_data = frameData;

            }

        }
        return frame_data;
    }

}

package talbevan.com.camera_imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ConnectionReleaseTrigger;

/**
 * Reads JPEG frames from a camera's HTTP reply, either a multipart (MJPEG) stream or a single
 * JPEG, and decodes them to bitmaps.
 */
public class MjpegInputStream extends DataInputStream {
    /**
     * Bytes searched for the JPEG start (FF D8) before a reply or part counts as no image.
     */
    private static final int HEADER_MAX_LENGTH = 4096;
    /**
     * Caps a frame at 4 MiB (4194304 bytes), whether its length comes from a header or from
     * scanning to FF D9.
     */
    private static final int FRAME_MAX_LENGTH = 4 * 1024 * 1024;
    private static final int BUFFER_LENGTH = 16 * 1024;
    private static final int MARKER = 0xFF;
    private static final int SOI = 0xD8;
    private static final int EOI = 0xD9;
    /**
     * The reply body; aborting it shuts the socket, which ends a read blocked in another thread.
     */
    private final InputStream content;
    private final boolean is_multipart;
    /**
     * Length of the whole reply from the HTTP header, or -1; used for the frame of a single-JPEG
     * reply when it has no part header.
     */
    private final long reply_length;
    private boolean first_frame = true;
    private String TAG = "MjpegInputStream";
    /**
     * -1 means no sample size has been chosen yet. decode_frame picks one from the first frame it
     * can measure.
     */
    private int inSampleSize = -1;

    private MjpegInputStream(InputStream in, String content_type, long reply_length) {
        // The buffered wrapper is what gets read. The raw body is kept in content so close can
        // abort the socket beneath the buffer.
        super(new BufferedInputStream(in, BUFFER_LENGTH));
        this.content = in;
        this.reply_length = reply_length;
        // A missing Content-Type counts as not multipart.
        this.is_multipart = content_type != null
                && content_type.toLowerCase(Locale.getDefault()).contains("multipart");
        Utils.Log(TAG, "Content-Type " + content_type + " length " + reply_length);
    }

    public static MjpegInputStream read(String url, String user, String pass) {
        return read_http_client(url, user, pass, null);
    }

    /**
     * Opens the URL through the HTTP client (Basic or Digest credentials, optional cookies);
     * null when the request fails or the status is not 2xx.
     */
    public static MjpegInputStream read_http_client(String url, String user, String pass,
                                                    CookieStore cookieStore) {
        Utils.Log("url", url);
        try {
            return open(NetworkUtils.send_gethttpclient_mjpeg_stream(url, user, pass, cookieStore));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        // Every failure, including running out of memory, ends as null, so callers only need to
        // check for null.
        return null;
    }

    /**
     * Like read_http_client, with the shorter timeouts of a probe; ScanCamera tries many links.
     */
    public static MjpegInputStream read_for_scan(String url, String user, String pass) {
        Utils.Log("url scan", url);
        try {
            return open(NetworkUtils.send_gethttpclient(url, user, pass));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    private static MjpegInputStream open(HttpResponse res) throws IOException {
        int status_code = res.getStatusLine().getStatusCode();
        Utils.Log("Status_code", status_code + "");
        final HttpEntity entity = res.getEntity();
        if (entity == null) {
            return null;
        }
        // A body with a non-2xx status is aborted rather than drained, so an error page or endless
        // stream does not hold the connection.
        if (status_code < 200 || status_code >= 300) {
            abort(entity.getContent());
            return null;
        }
        Header content_type = entity.getContentType();
        return new MjpegInputStream(entity.getContent(),
                content_type == null ? null : content_type.getValue(), entity.getContentLength());
    }

    private static void abort(InputStream in) {
        // Shuts the connection's socket instead of reading the rest of a possibly endless body.
        if (in instanceof ConnectionReleaseTrigger) {
            try {
                ((ConnectionReleaseTrigger) in).abortConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void set_sample_size(int sample_size) {
        inSampleSize = sample_size;
    }

    public int get_sample_size() {
        return inSampleSize;
    }

    /**
     * True when the reply carries a JPEG (a single image or an MJPEG part) within its first
     * HEADER_MAX_LENGTH bytes; the stream is rewound afterwards.
     */
    public boolean is_get() throws IOException {
        // A mark limit of HEADER_MAX_LENGTH + 1 covers every byte the loop can read, so reset()
        // stays valid.
        mark(HEADER_MAX_LENGTH + 1);
        int prev = -1;
        boolean found = false;
        for (int i = 0; i < HEADER_MAX_LENGTH; i++) {
            // read() returns -1 at the end instead of throwing, so a short reply simply gives
            // false.
            int c = read();
            if (c == -1) {
                break;
            }
            if (prev == MARKER && c == SOI) {
                found = true;
                break;
            }
            prev = c;
        }
        reset();
        Utils.Log(TAG, "is_get " + found);
        return found;
    }

    /**
     * Reads the next JPEG from the stream, from its FF D8 start. The length comes from the part
     * header's Content-Length, else (first frame of a reply that is not multipart) from the
     * reply's Content-Length, else the frame runs to FF D9 or to the end of the reply. Returns
     * null when no JPEG start is found within HEADER_MAX_LENGTH bytes.
     */
    private byte[] read_frame_data() throws IOException {
        byte[] header = new byte[HEADER_MAX_LENGTH];
        int headerLen = 0;
        int prev = -1;
        int c;
        while (true) {
            // Throws EOFException when the reply ends before a JPEG start.
            c = readUnsignedByte();
            if (prev == MARKER && c == SOI) {
                break;
            }
            // If 4096 bytes pass without FF D8, this gives null. Those bytes are consumed and not
            // rewound.
            if (headerLen == HEADER_MAX_LENGTH) {
                Utils.Log(TAG, "no JPEG start");
                return null;
            }
            header[headerLen++] = (byte) c;
            prev = c;
        }
        // The FF before D8 was stored with the header; it belongs to the frame.
        headerLen--;

        long length = parseContentLength(header, headerLen);
        // Example: a 20000-byte reply with 100 header bytes before FF D8 gives a 19900-byte frame,
        // FF D8 included.
        if (length < 0 && !is_multipart && first_frame && reply_length > 0) {
            length = reply_length - headerLen;
        }
        // Cleared after the first attempt even if it fails, so the reply length is used at most
        // once.
        first_frame = false;
        if (length > FRAME_MAX_LENGTH) {
            throw new IOException("Frame length out of range: " + length);
        }
        // A length of 2 or less cannot hold more than FF D8, so it is treated as unknown and the
        // frame is scanned instead.
        if (length > 2) {
            byte[] frameData = new byte[(int) length];
            frameData[0] = (byte) MARKER;
            frameData[1] = (byte) SOI;
            // readFully throws EOFException if the reply ends before the announced length.
            readFully(frameData, 2, frameData.length - 2);
            return frameData;
        }

        ByteArrayOutputStream frame = new ByteArrayOutputStream(BUFFER_LENGTH);
        frame.write(MARKER);
        frame.write(SOI);
        prev = -1;
        // Stops after FF D9, which is kept in the frame. If the reply ends first, the bytes read
        // so far are returned as the frame.
        while ((c = read()) != -1) {
            frame.write(c);
            if (prev == MARKER && c == EOI) {
                break;
            }
            if (frame.size() > FRAME_MAX_LENGTH) {
                throw new IOException("Frame length out of range: " + frame.size());
            }
            prev = c;
        }
        return frame.toByteArray();
    }

    /**
     * Returns the Content-Length of a part header, or -1 when the header has none.
     */
    private int parseContentLength(byte[] headerBytes, int length) {
        String header = new String(headerBytes, 0, length);
        // Lines may end in LF or CRLF. The header name is matched ignoring case and surrounding
        // spaces. A value that does not parse gives -1, so the frame is scanned.
        for (String line : header.split("\r?\n")) {
            int idx = line.indexOf(':');
            if (idx > 0 && line.substring(0, idx).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(idx + 1).trim());
                } catch (NumberFormatException nfe) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Decodes with the sample size; when none is set yet, picks from the first frame's size the
     * largest power of two that keeps the bitmap at least width x height.
     */
    private Bitmap decode_frame(byte[] frameData, int width, int height) {
        if (frameData == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (inSampleSize == -1) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(frameData, 0, frameData.length, options);
                // A frame whose size cannot be read gives null and leaves inSampleSize at -1, so
                // the next frame tries again.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    return null;
                }
                int sample_size = 1;
                // Example: a 1280x720 frame for a 320x240 view gives 2, because 640x360 still
                // covers the view and 320x180 would not.
                while (options.outWidth / (sample_size * 2) >= width
                        && options.outHeight / (sample_size * 2) >= height) {
                    sample_size *= 2;
                }
                // Chosen once, then kept for later frames even if their size or the target size
                // changes.
                inSampleSize = sample_size;
                Utils.Log(TAG, "sample size " + inSampleSize + " for "
                        + options.outWidth + "x" + options.outHeight);
                options.inJustDecodeBounds = false;
            }
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeByteArray(frameData, 0, frameData.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Reads and decodes the next frame of an MJPEG stream; null when it cannot be decoded.
     */
    public Bitmap readMjpegFrame(int width, int height) throws IOException {
        return decode_frame(read_frame_data(), width, height);
    }

    /**
     * Reads and decodes the image of a single-JPEG reply (or the first frame of a stream).
     */
    public Bitmap readJpegFrame(int width, int height) throws IOException {
        return decode_frame(read_frame_data(), width, height);
    }

    /**
     * Reads the next JPEG and decodes it with the given sample size, which is kept as this
     * stream's sample size.
     */
    public Bitmap readJpegStream(int sample_size) throws IOException {
        inSampleSize = sample_size;
        // A sample size other than -1 skips the size probe, so the 0 x 0 target is never used.
        return decode_frame(read_frame_data(), 0, 0);
    }

    /**
     * The IK-WP41A frames are found the same way as any other: by the JPEG start and the part
     * header.
     */
    public Bitmap readMjpegFrame_toshiba_IK_WP41A(int width, int height) throws IOException {
        return readMjpegFrame(width, height);
    }

    public Bitmap readJpegFrame_toshiba_IK_WP41A(int width, int height) throws IOException {
        return readJpegFrame(width, height);
    }

    /**
     * Shuts the connection first, so a read blocked in another thread ends with an IOException.
     */
    @Override
    public void close() throws IOException {
        abort(content);
        super.close();
    }
}

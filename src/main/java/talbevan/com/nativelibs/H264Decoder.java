package talbevan.com.nativelibs;

import talbevan.com.DVRMobilePort.SocketException;

import java.nio.ByteBuffer;

/**
 * Java side of the h264decoder library: takes H.264 Annex B NAL units and gives decoded pictures
 * in the colour format chosen at construction. The library is loaded by IpCameraApplication.
 */
public class H264Decoder {

    /**
     * Planar YUV 4:2:0, width * height * 3 / 2 bytes a frame.
     */
    public static final int COLOR_FORMAT_YUV420 = 0;
    /**
     * RGB565 little endian, 2 bytes a pixel.
     */
    public static final int COLOR_FORMAT_RGB565LE = 1;
    /**
     * 32-bit ARGB laid out as Bitmap.Config.ARGB_8888 holds it in memory (bytes R, G, B, A), so
     * Bitmap.copyPixelsFromBuffer takes it as is; 4 bytes a pixel.
     */
    public static final int COLOR_FORMAT_ARGB8888 = 2;

    /**
     * Holds the address of native state, set and read by the native side.
     */
    private long cdata;

    /**
     * colorFormat is one of the COLOR_FORMAT_ constants and fixes the layout of every decoded
     * picture.
     */
    public H264Decoder(int colorFormat) {
        nativeInit(colorFormat);
    }

    /**
     * Native state is freed only here, when the object is collected. No other method in this class
     * releases it.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nativeDestroy();
        } finally {
            super.finalize();
        }
    }

    /**
     * Feeds numBytes bytes from the start of a direct buffer; label travels with the picture
     * they complete.
     */
    public void _consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int numBytes, long label)
            throws SocketException {
        // A negative return is the native failure signal. It becomes a SocketException so callers
        // can handle it along with stream errors.
        if (consumeNalUnitsFromDirectBuffer(nalUnits, numBytes, label) < 0) {
            throw new SocketException("H264 decode failed");
        }
    }

    /**
     * Writes the ready picture, getOutputByteSize() bytes, to the start of a direct buffer.
     */
    public void _decodeFrameToDirectBuffer(ByteBuffer buffer) throws SocketException {
        // The buffer must be direct and hold getOutputByteSize() bytes. For example, 640x480 needs
        // 460800 bytes in YUV420 and 1228800 in ARGB8888.
        if (decodeFrameToDirectBuffer(buffer) < 0) {
            throw new SocketException("H264 frame output failed");
        }
    }

    private native void nativeInit(int colorFormat);
    private native void nativeDestroy();
    private native int consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int numBytes, long label);
    public native boolean isFrameReady();
    public native int getWidth();
    public native int getHeight();
    public native int getOutputByteSize();
    private native long decodeFrameToDirectBuffer(ByteBuffer buffer);
}

package talbevan.com.util;

/**
 * Byte order helpers for the binary camera protocols. Everything is little-endian except the
 * methods whose name says Big.
 */
public class BytesUtils {

    /**
     * The first two bytes, little-endian: {0x0C, 0x00} is 12.
     */
    public static short bytesToShort(byte[] bytes) {
        return byteArrayToShort(bytes, 0);
    }

    /**
     * Two bytes at off, little-endian.
     */
    public static short byteArrayToShort(byte[] bytes, int off) {
        // & 0xff stops sign extension. Example: {0xFF, 0x7F} gives 0x7FFF, which is 32767.
        return (short) ((bytes[off] & 0xff) | ((bytes[off + 1] & 0xff) << 8));
    }

    public static byte[] shortToByteArray(short value) {
        // Keeps the low byte first: 320 becomes {0x40, 0x01}.
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    /**
     * Four bytes, little-endian: {0x40, 0x01, 0, 0} is 320.
     */
    public static int byteArrayToLittleInt(byte[] bytes) {
        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16)
                | ((bytes[3] & 0xff) << 24);
    }

    public static byte[] intToByteArrayLittle(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16),
                (byte) (value >> 24) };
    }

    public static int byteArrayToBigEndianInt(byte[] bytes) {
        // Most significant byte first: {0, 0, 0x01, 0x40} is 320.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8)
                | (bytes[3] & 0xff);
    }

    public static byte[] intToByteArrayBig(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
                (byte) value };
    }
}

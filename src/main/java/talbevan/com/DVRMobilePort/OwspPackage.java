/*
 * Builds and parses length-prefixed binary packets for a DVR link. Each packet starts with a
 * 4-byte length, then a 4-byte header, then a run of TLV records; each record is a 2-byte type, a
 * 2-byte length and that many value bytes. parseOwspPackage reads one whole packet from a stream
 * and hands the body to parseseOwspTvls, which splits it into TLV objects. The compose methods lay
 * out outgoing login packets byte by byte in fixed-width fields, with text zero-padded to its
 * field size.
 */
package talbevan.com.DVRMobilePort;

import talbevan.com.util.BytesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OwspPackage {
	public class TLV_Header {
		public short tlv_len;
		public short tlv_type;
	}

	/**
	 * One decoded record; value stays null when the declared length is zero.
	 */
	public class TLV {
		public OwspPackage.TLV_Header header;
		public byte[] value;
	}

	/**
	 * Returns null on a null stream, end of stream, a non-positive length or a malformed body, and
	 * throws SocketException for bodies over 32767 bytes. Example: a length field of 112 means 4
	 * header bytes plus a 108-byte TLV body, which is the size composeLoginPackage writes.
	 */
	public List<OwspPackage.TLV> parseOwspPackage(InputStream inputStream)
			throws IOException, OutOfMemoryError, SocketException {
		if (inputStream == null)
			return null;
		byte[] lengthBytes = new byte[4];
		if (inputStream.read(lengthBytes, 0, 4) <= 0)
			return null;
		int packageLength = BytesUtils.byteArrayToBigEndianInt(lengthBytes);
		if (packageLength <= 0)
			return null;
		// the length field is followed by a further 4-byte header field
		byte[] headerBytes = new byte[4];
		int headerRead = 0;
		// A single read may return fewer bytes than asked for, so the header and the body are
		// gathered in loops until full; a count of zero or less means the stream ended early.
		while (headerRead < 4) {
			int count = inputStream.read(headerBytes, headerRead, 4 - headerRead);
			if (count <= 0)
				return null;
			headerRead += count;
		}
		// The length counts the 4 header bytes but not its own 4 bytes, so the header is taken off
		// before the body is sized.
		int bodyLength = packageLength - 4;
		if (bodyLength > 32767)
			throw new SocketException("data length too large");
		byte[] body = new byte[bodyLength];
		int bodyRead = 0;
		while (true) {
			if (bodyRead >= bodyLength)
				return parseseOwspTvls(body);
			int count = inputStream.read(body, bodyRead, bodyLength - bodyRead);
			if (count <= 0)
				return null;
			bodyRead += count;
		}
	}

	private List<OwspPackage.TLV> parseseOwspTvls(byte[] data) {
		ArrayList<OwspPackage.TLV> tlvList = null;
		if (data != null) {
			tlvList = new ArrayList<OwspPackage.TLV>();
			int i = 0;
			// Walks the records back to back. Any short header, negative length or length past the
			// end discards the whole list. Example: 10 bytes holding one record of length 4 leave
			// 2 bytes, fewer than a header, so null is returned. An empty array yields an empty
			// list.
			while (i < data.length) {
				if (data.length - i < 4)
					return null;
				OwspPackage.TLV tlv = new OwspPackage.TLV();
				tlv.header = new OwspPackage.TLV_Header();
				tlv.header.tlv_type = BytesUtils.byteArrayToShort(data, i);
				int lengthOffset = i + 2;
				tlv.header.tlv_len = BytesUtils.byteArrayToShort(data, lengthOffset);
				int valueOffset = lengthOffset + 2;
				// tlv_len is a signed short, so a raw length of 0x8000 or more reads as negative
				// and is rejected here.
				if (tlv.header.tlv_len < 0
						|| tlv.header.tlv_len > data.length - valueOffset)
					return null;
				if (tlv.header.tlv_len > 0)
					try {
						tlv.value = new byte[tlv.header.tlv_len];
						System.arraycopy(data, valueOffset, tlv.value, 0,
								tlv.header.tlv_len);
					} catch (ArrayIndexOutOfBoundsException e) {
						return null;
					}
				// Advances past the header and the value; a zero-length record moves i by just 4.
				i = valueOffset + tlv.header.tlv_len;
				tlvList.add(tlv);
			}
		}
		return tlvList;
	}

	/**
	 * Writes 116 bytes in this order: the length 112 (everything after the length field), a 4-byte
	 * header, a 4-byte type-40 record, a 36-byte type-72 record holding device info, MAC text and
	 * four reserved bytes, and a 56-byte type-41 login record. Each text's getBytes result must
	 * fit its field (16, 16, 32 and 16 bytes), or System.arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	public byte[] composeLoginPackage(String loginusername,
			String loginpassword, byte value, String deviceInfo,
			String macaddress) throws SocketException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] firstTlvType = BytesUtils.shortToByteArray((short) 40);
		byte[] firstTlvLength = BytesUtils.shortToByteArray((short) 4);
		byte[] firstValueHigh = BytesUtils.shortToByteArray((short) 3);
		byte[] firstValueLow = BytesUtils.shortToByteArray((short) 6);
		byte[] secondTlvType = BytesUtils.shortToByteArray((short) 72);
		byte[] secondTlvLength = BytesUtils.shortToByteArray((short) 36);
		byte[] deviceInfoBytes = new byte[16];
		System.arraycopy(deviceInfo.getBytes(), 0, deviceInfoBytes, 0,
				deviceInfo.getBytes().length);

		byte[] macBytes = new byte[16];
		System.arraycopy(macaddress.getBytes(), 0, macBytes, 0,
				macaddress.getBytes().length);
		byte[] reserved1 = new byte[1];
		byte[] reserved2 = new byte[1];
		byte[] reserved3 = new byte[1];
		byte[] reserved4 = new byte[1];
		byte[] loginReserved = new byte[2];
		byte[] loginTlvType = BytesUtils.shortToByteArray((short) 41);
		byte[] loginTlvLength = BytesUtils.shortToByteArray((short) 56);
		byte[] userNameBytes = new byte[32];
		System.arraycopy(loginusername.getBytes(), 0, userNameBytes, 0,
				loginusername.getBytes().length);

		byte[] passwordBytes = new byte[16];
		System.arraycopy(loginpassword.getBytes(), 0, passwordBytes, 0,
				loginpassword.getBytes().length);

		byte[] loginId = BytesUtils.intToByteArrayLittle(1);
		byte[] loginFlag = new byte[1];
		loginFlag[0] = 1;

		byte[] valueBytes = new byte[1];
		valueBytes[0] = value;

		byte[] packageLength = BytesUtils.intToByteArrayBig(112);
		byte[] packageHeader = BytesUtils.intToByteArrayLittle(1);

		byte[] result = null;

		// If any write throws IOException, result stays null, and null is returned after the
		// stream is closed.
		try {
			outputStream.write(packageLength);
			outputStream.write(packageHeader);
			outputStream.write(firstTlvType);
			outputStream.write(firstTlvLength);
			outputStream.write(firstValueHigh);
			outputStream.write(firstValueLow);
			outputStream.write(secondTlvType);
			outputStream.write(secondTlvLength);
			outputStream.write(deviceInfoBytes);
			outputStream.write(macBytes);
			outputStream.write(reserved1);
			outputStream.write(reserved2);
			outputStream.write(reserved3);
			outputStream.write(reserved4);
			outputStream.write(loginTlvType);
			outputStream.write(loginTlvLength);
			outputStream.write(userNameBytes);
			outputStream.write(passwordBytes);
			outputStream.write(loginId);
			outputStream.write(loginFlag);
			outputStream.write(valueBytes);
			outputStream.write(loginReserved);
			outputStream.flush();

			result = outputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new SocketException("close stream exception");
		}
		return result;
	}

	/**
	 * Returns a 500-byte zero-filled buffer holding fixed header bytes, the heads block and the
	 * password. The password overwrites the last 8 bytes of heads, which are zero, and must be at
	 * most 428 bytes long.
	 */
	public byte[] composeLoginPackage1(String loginusername,
			String loginpassword, byte value, String deviceInfo,
			String macaddress) throws SocketException {
		byte[] heads = new byte[32];
		heads[0] = 0;
		heads[1] = 0;
		heads[2] = 0;
		heads[3] = 0;
		heads[4] = 1;
		heads[5] = 0;
		heads[6] = 0;
		heads[7] = 0;
		heads[8] = 0;
		heads[9] = 0;
		heads[10] = 0;
		heads[11] = 0;
		heads[12] = 19;
		heads[13] = 50;
		heads[14] = 70;
		heads[15] = 119;

		heads[16] = 6;
		heads[17] = 97;
		heads[18] = 72;
		heads[19] = 119;
		heads[20] = -6;
		heads[21] = 49;
		heads[22] = 70;
		heads[23] = 119;

		heads[24] = 0;
		heads[25] = 0;
		heads[26] = 0;
		heads[27] = 0;
		heads[28] = 0;
		heads[29] = 0;
		heads[30] = 0;
		heads[31] = 0;


		byte[] data = new byte[500];
		Arrays.fill(data, 0, data.length, (byte) 0);
		/**
		 * Fixed header fields in the first 48 bytes; the heads block
		 * follows at offset 48 and the password at offset 72.
		 */
		data[3] = 1;
		data[7] = 3;
		data[19] = 0x68;
		data[23] = 1;
		data[31] = 2;
		data[35] = 1;
		data[41] = 16;
		data[44] = 4;

		System.arraycopy(heads, 0, data, 48, heads.length);
		byte[] passwordbyte = loginpassword.getBytes();
		System.arraycopy(passwordbyte, 0, data, 72, passwordbyte.length);
		return data;
	}

	/**
	 * Builds a 68-byte packet. Byte 3 holds 64, the count of bytes after the 4-byte length. The
	 * rest mirrors the login record of composeLoginPackage: 41 and 56 at offsets 8 and 10, the
	 * name at 12, the password at 44 and value at 65, while the id and flag bytes stay zero. Only
	 * the low 8 bits of value are kept.
	 */
	public byte[] composeLoginPackage_New(String loginusername,
			String loginpassword, int value, String deviceInfo,
			String macaddress) throws SocketException {
		byte[] data = new byte[4 + 32 + 32];
		Arrays.fill(data, (byte) 0);
		data[3] = 64;
		data[8] = 41;
		data[10] = 56;
		System.arraycopy(loginusername.getBytes(), 0, data, 12,
				loginusername.length());
		System.arraycopy(loginpassword.getBytes(), 0, data, 44,
				loginpassword.length());
		data[65] = (byte) value;
		return data;
	}
}

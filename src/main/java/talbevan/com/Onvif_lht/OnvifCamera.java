/*
 * Builds ONVIF SOAP 1.2 requests that carry a WS-Security UsernameToken password digest, and sends
 * them by HTTP POST to a camera's device service. Each request method wraps its body with
 * getSoapEnvelope, sends it with Post and then logs the reply. A null reply from Post ends the
 * method early. getDeviceInformation is the only method that keeps state: it sets _bPtzVer20 from
 * the reply text. The nested classes are plain field holders for device, PTZ and profile settings.
 */
package talbevan.com.Onvif_lht;

import android.util.Base64;

import talbevan.com.util.StringUtils;
import talbevan.com.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class OnvifCamera {

	public OnvifCamera() {

	}

	private DeviceCapConfig _deviceCapConfig;

	static class DeviceCapConfig {
		/**
		 * Starts at -1 instead of 0, a value that no real count can take.
		 */
		int _iRelayOutputs = -1;
		String _strRelayOutputToken;
		String _strMediaUrl;
		String _strPtzUrl;
		PtzConfig _ptzConfig;

	}


	static class PtzConfig {
		boolean _bHasContinuousPanTilt;
		boolean _bHasContinuousZoom;
		boolean _bHasRelativePanTilt;
		boolean _bHasRelativeZoom;

		float _fDefaultPanSpeed;
		float _fDefaultTiltSpeed;
		float _fDefaultZoomSpeed;

		float _fRangePanMin;
		float _fRangePanMax;

		float _fRangeTiltMin;
		float _fRangeTiltMax;

		float _fRangeZoomMin;
		float _fRangeZoomMax;
		String _strPtzConfigToken;

	}

	/**
	 * Set by getDeviceInformation when the reply text mentions the ver20 PTZ WSDL path. It stays
	 * false until that call gets a reply.
	 */
	private boolean _bPtzVer20;

	static class Profile {
		PtzConfig _ptzConfig;
		String _strToken;
		int _iWidth;
		int _iHeight;
		String _strVideoEncoding;

	}

	/**
	 * Returns a new list on each call that holds only the SOAP 1.2 UTF-8 content type; Post turns
	 * it into the request's header array.
	 */
	static List<Header> getPostHeaders() {
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type",
				"application/soap+xml;charset=utf-8"));

		return headers;
	}


	/**
	 * Reads only the first character: "7abc" gives 7, "a7" gives -1 and null gives -1. Later
	 * digits are never examined, so "42" gives 4.
	 */
	static int findFirstNumber(String str) {
		if (str == null)
			return -1;

		int iRet = 0;

		int iLen = str.length();
		char c = str.charAt(0);
		if (c >= '0' && c <= '9') {
			iRet += c - '0';
		} else {
			iRet = -1;
		}

		return iRet;
	}

	/**
	 * Computes the digest as Base64(SHA-1(nonce bytes + Created text + password)) and puts the
	 * Base64 nonce and the same Created text into the header, so the device can repeat the
	 * calculation. Returns null only if the SHA algorithm is unavailable.
	 */
	public String getSoapEnvelope(String username, String password, String body) {
		// Digest = B64ENCODE( SHA1( B64DECODE( Nonce ) + Date + Password ) )
		byte[] nonce = new byte[16];
		// The current time in milliseconds fills the first eight nonce bytes, low byte first; the
		// last eight bytes stay zero.
		long iNonce = System.currentTimeMillis();
		nonce[0] = (byte) (iNonce >> 0 & 0xFF);
		nonce[1] = (byte) (iNonce >> 8 & 0xFF);
		nonce[2] = (byte) (iNonce >> 16 & 0xFF);
		nonce[3] = (byte) (iNonce >> 24 & 0xFF);

		nonce[4] = (byte) (iNonce >> 32 & 0xFF);
		nonce[5] = (byte) (iNonce >> 40 & 0xFF);
		nonce[6] = (byte) (iNonce >> 48 & 0xFF);
		nonce[7] = (byte) (iNonce >> 56 & 0xFF);
		String strNonce = Base64.encodeToString(nonce, Base64.DEFAULT);

		java.util.Date creat = new Date();
		// The string that is hashed below must be the exact one sent in Created, so it is
		// formatted once and used for both.
		String strTime = getXsdDateTime(creat);

		byte[] bcreate = strTime.getBytes();
		byte[] bPass = password.getBytes();

		byte[] bRet = new byte[nonce.length + bcreate.length + bPass.length];

		int iOffset = 0;

		// The bytes are joined in the order nonce, Created, password; any other order yields a
		// digest that does not match the formula the device applies.
		System.arraycopy(nonce, 0, bRet, iOffset, nonce.length);
		iOffset += nonce.length;
		System.arraycopy(bcreate, 0, bRet, iOffset, bcreate.length);
		iOffset += bcreate.length;
		System.arraycopy(bPass, 0, bRet, iOffset, bPass.length);

		int iLen = bPass.length;
		try {
			// The JCA algorithm name "SHA" selects SHA-1.
			MessageDigest digester = MessageDigest.getInstance("SHA");

			digester.update(bRet);
			byte[] digest = digester.digest();
			String strDigest = Base64
					.encodeToString(digest, Base64.DEFAULT);

			// The positional arguments %1$s to %5$s map to username, digest, nonce, Created time
			// and body, and the body is inserted as raw XML.
			return String
					.format("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://www.w3.org/2003/05/soap-encoding\" xmlns:v=\"http://www.w3.org/2003/05/soap-envelope\">"
							+ "<v:Header>"
							+ "<Security v:mustUnderstand=\"1\" xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
							+ "<UsernameToken xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
							+ "<Username>%1$s</Username>"
							+ "<Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">%2$s</Password>"
							+ "<Nonce>%3$s</Nonce>"
							+ "<Created xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">%4$s</Created>"
							+ "</UsernameToken>" + "</Security>" + "</v:Header>"
							+ "<v:Body>%5$s</v:Body></v:Envelope>", username,
							strDigest, strNonce, strTime, body);

		} catch (NoSuchAlgorithmException e) {

		}
		return null;

	}

	/**
	 * The Z pattern gives the zone offset as +hhmm, which getXsdDateTime turns into the +hh:mm
	 * form that xsd:dateTime uses.
	 */
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
		    Locale.US);
	    
	public String getXsdDateTime(java.util.Date creat) {
		
		// The pattern first writes 19 characters of date and time. The sign sits at index 19 and
		// the hour digits at 20 and 21, so inserting at index 22 turns +0530 into +05:30.
		StringBuilder sb = new StringBuilder(simpleDateFormat.format(creat));
		
		// turn the +hhmm zone offset into +hh:mm
		sb.insert(22, ':');
		
		return sb.toString();
	}

	/**
	 * Requests GetDeviceInformation, logs the raw reply and the manufacturer, and records whether
	 * the reply names the ver20 PTZ service. An authorization fault is only logged: the reply is
	 * still scanned, so in that case _bPtzVer20 becomes false.
	 */
	public void getDeviceInformation(String cameraIP, String userName,
			String passWord) {
		String strEnvelope = getSoapEnvelope(
				userName,
				passWord,
				"<GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/>");

		// cameraIP is joined directly to the path, so it must already include the scheme, the host
		// and any port.
		String addr = cameraIP + "/onvif/device_service";

		String strRet = Post(addr, strEnvelope);

		if (strRet == null) {
			return;
		}

		if ((strRet.contains("NotAuthorized")) || (strRet.contains("not be authenticated"))) {
			Utils.Log(" onvif NotAuthorized");
		}

                Utils.Log(" onvif str3 " + strRet);
		
		String strMake = StringUtils.getValueBetween(strRet, "Manufacturer>",
				"<");
		
		String strModel = StringUtils.getValueBetween(strRet, "Model>", "<");
		Utils.Log(" onvif _strMake " + strMake);
		
		_bPtzVer20 = strRet.contains("/ver20/ptz/wsdl");

	}

	/**
	 * Sends GetProfiles to the device service and only logs the reply; no profile tokens are
	 * parsed or stored.
	 */
	public void getProfile(String cameraIP, String userName, String passWord) {
		String addr = cameraIP + "/onvif/device_service";
		String strEnvelope;
		String strRet;
		strEnvelope = getSoapEnvelope(
				userName,
				passWord,
				"<GetProfiles xmlns=\"http://www.onvif.org/ver10/media/wsdl\"/>");

		strRet = Post(addr, strEnvelope);

		if (strRet == null) {
			return;
		}

		if ((strRet.contains("NotAuthorized")) || (strRet.contains("not be authenticated"))) {
			Utils.Log(" onvif NotAuthorized");
		}

		Utils.Log(" onvif str3 " + strRet);
	}

	/**
	 * Asks for an RTSP unicast stream URI for the profile named by strToken, which goes into the
	 * XML unchanged; the reply is only logged.
	 */
	public void getStreamURL_Ver1(String cameraIP, String userName,
			String passWord, String strToken) {
		String addr = cameraIP + "/onvif/device_service";
		String strEnvelope;
		String strRet;
		strEnvelope = getSoapEnvelope(
				userName,
				passWord,
				"<GetStreamUri xmlns=\"http://www.onvif.org/ver10/media/wsdl\"><StreamSetup><Stream xmlns=\"http://www.onvif.org/ver10/schema\">RTP-Unicast</Stream><Transport xmlns=\"http://www.onvif.org/ver10/schema\"><Protocol>RTSP</Protocol></Transport></StreamSetup><ProfileToken>"
						+ strToken + "</ProfileToken></GetStreamUri>");

		strRet = Post(addr, strEnvelope);

		if (strRet == null) {
			return;
		}

		if ((strRet.contains("NotAuthorized"))
				|| (strRet.contains("not be authenticated"))) {
			Utils.Log(" onvif NotAuthorized");
		}

		Utils.Log(" onvif str3 " + strRet);

	}

	/**
	 * Posts the envelope with a new client on each call and returns the response body as a string.
	 * Any exception, from a connection failure to a missing entity, yields null, and every caller
	 * here treats null as no reply.
	 */
	public static String Post(String url, String strEnvelope) {
		String strRet = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeaders(getPostHeaders().toArray(new Header[0]));
			// 创建请求内容
			StringEntity entityRequest = new StringEntity(strEnvelope, "UTF-8");
			httpPost.setEntity(entityRequest);

			strRet = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (Exception e) {
			strRet = null;
		}

		return strRet;
	}

}

/*
 * Opens a TCP connection in its constructor, then sends a plain HTTP GET for an audio or a video
 * stream over that raw socket. Each request method writes fixed request text and returns the
 * socket's input stream. The caller therefore reads the HTTP status line and headers itself before
 * the stream data. If sending fails, the error is printed and null is returned.
 */
package talbevan.com.DVRMobilePort;

import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class VStartCamTCPClient {

	public byte[] Data_Connection_ID = new byte[4];
	long gathertime_long;
	int port;
	long time_start = 0L;
	long timestamp_long;
	public TCPSocketClient tcpSocketClient;
	String url;

	/**
	 * Connects at once: a null URL, a zero port or a bad URI throws SocketException, and a failed
	 * connection throws IOException.
	 */
	public VStartCamTCPClient(String url, int port)
			throws IOException, SocketException {
		this.gathertime_long = 0L;
		this.port = port;
		this.url = url;
		this.tcpSocketClient = null;
		this.tcpSocketClient = new TCPSocketClient();
		this.tcpSocketClient.connect(url, port);
	}

	public InputStream Connect() {
		StringBuilder requestBuilder = new StringBuilder();
		requestBuilder
				.append("GET /audiostream.cgi?streamid=2&user=Tester&pwd=YOUR_PASSWORD HTTP/1.1\r\n");
		requestBuilder.append("Accept: */*\r\n");
		requestBuilder.append("Host: 203.0.113.137:700\r\n");
		requestBuilder.append("User-Agent: Mozilla/5.0\r\n");
		requestBuilder.append("Accept-Encoding: gzip, deflate\r\n");
		requestBuilder.append("DNT: 1\r\n");
		requestBuilder.append("Connection: Keep-Alive\r\n");
		// The empty line ends the header block; without it the server would keep waiting for more
		// headers.
		requestBuilder.append("\r\n");
		Utils.Log("localStringBuilder", requestBuilder.toString());
		try {
			this.tcpSocketClient
					.send(requestBuilder.toString().getBytes());
			return this.tcpSocketClient.receive();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as Connect, but asks for the video stream instead of the audio stream.
	 */
	public InputStream ConnectVideo() {
		StringBuilder requestBuilder = new StringBuilder();

		requestBuilder
				.append("GET /videostream.cgi?rate=0&resolution=32&user=demo_user&pwd=YOUR_PASSWORD HTTP/1.1\r\n");
		requestBuilder.append("Accept: */*\r\n");
		requestBuilder.append("Host: 192.168.1.206:86\r\n");
		requestBuilder.append("User-Agent: Mozilla/5.0\r\n");
		requestBuilder.append("Accept-Encoding: gzip, deflate\r\n");
		requestBuilder.append("DNT: 1\r\n");
		requestBuilder.append("Connection: Keep-Alive\r\n");
		requestBuilder.append("\r\n");
		Utils.Log("localStringBuilder", requestBuilder.toString());
		try {
			this.tcpSocketClient
					.send(requestBuilder.toString().getBytes());
			return this.tcpSocketClient.receive();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Wraps one TCP socket for talking to a camera or DVR. A connect method must run first: it takes
 * the host from a URL, connects with a 5-second timeout and turns on keep-alive. send writes and
 * flushes raw bytes, receive hands back the socket's input stream with a 20-second read timeout,
 * and close shuts the socket. Failures surface as the package's own SocketException, with "100" as
 * the message for a missing or bad address.
 */
package talbevan.com.DVRMobilePort;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Each connect call creates a new socket and stores it in place of the previous one.
 */
public class TCPSocketClient {
    private Socket socket;
    private SocketAddress socketAddress;
    /**
     * Connect timeout in milliseconds.
     */
    private int timeout = 5000;

    public void close() throws SocketException {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Video stop failure");
        }
    }

    public void connect(CameraInfo cameraInfo) throws SocketException,
            IOException {
        if (cameraInfo.URL == null || cameraInfo.PORT == 0) {
            throw new SocketException("100");
        }

        URI uri = null;
        try {
            // A bad URI is rejected with the code "100" as the message, as a null URL is.
            uri = new URI(cameraInfo.URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new SocketException("100");
        }
        this.socketAddress = new InetSocketAddress(uri.getHost(),
                cameraInfo.PORT);

        this.socket = new Socket();
        this.socket.connect(this.socketAddress, this.timeout);
        this.socket.setKeepAlive(true);
    }

    /**
     * Same steps as the CameraInfo overload, with the address and port passed in directly.
     */
    public void connect(String URL, int Port) throws SocketException,
            IOException {
        if (URL == null || Port == 0) {
            throw new SocketException("100");
        }
        URI uri = null;
        try {
            uri = new URI(URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new SocketException("100");
        }
        this.socketAddress = new InetSocketAddress(uri.getHost(), Port);

        this.socket = new Socket();
        this.socket.connect(this.socketAddress, this.timeout);
        this.socket.setKeepAlive(true);
    }

    /**
     * Once a connection has been made, Socket.isConnected stays true even after close, so this
     * reports whether a connect succeeded, not whether the link is still open.
     */
    public boolean isConnected() {
        if (this.socket != null) {
            return this.socket.isConnected();
        }
        return false;
    }

    /**
     * Requires a prior successful connect. The 20000 ms SO_TIMEOUT applies to every later read on
     * the returned stream, which then throws a timeout IOException instead of blocking forever.
     */
    public InputStream receive() throws SocketException {
        try {
            InputStream inputStream = this.socket.getInputStream();
            this.socket.setSoTimeout(20000);
            Utils.Log("localInputStream", inputStream.toString());
            return inputStream;
        } catch (java.net.SocketException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        }
    }

    public void send(byte[] buffer) throws SocketException {
        try {
            // This SocketException extends Throwable, not IOException, so it passes the catch
            // below and reaches the caller with "100".
            if (this.socket == null) {
                throw new SocketException("100");
            }
            OutputStream outputStream = this.socket.getOutputStream();
            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Program exception");
        }
    }

    /**
     * Writes only the first length bytes of buffer, so length must not exceed buffer.length.
     */
    public void send(byte[] buffer, int length) throws SocketException {
        try {
            if (this.socket == null) {
                throw new SocketException("100");
            }
            OutputStream outputStream = this.socket.getOutputStream();
            outputStream.write(buffer, 0, length);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Program exception");
        }
    }

}

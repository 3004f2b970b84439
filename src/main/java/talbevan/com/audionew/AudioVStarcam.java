/*
 * Reads audio from a camera over a raw TCP connection. start prepares a streaming 8000 Hz mono
 * 16-bit AudioTrack, sets running and launches a worker thread on this object. The worker connects
 * with VStartCamTCPClient to the camera host and port, then reads the stream in 512-byte chunks
 * and logs the count of each read until stop clears running or the stream fails. Messages with
 * code 8 go to the handler when no connection could be made or when reading stops with an error.
 * stop is the only caller here that closes the stream.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.DVRMobilePort.VStartCamTCPClient;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import libs.ipcam.cameraapp.R;

import org.apache.http.util.ByteArrayBuffer;

public class AudioVStarcam extends AudioClient implements Runnable {

    private ByteArrayBuffer baf;
    private int mpContextPointer;
    InputStream instream = null;

    public AudioVStarcam(CameraInfo cameraInfo, Handler handler, Context context) {
        // Host and port are kept apart here because the TCP client takes them separately.
        this.url = cameraInfo.URL;
        this.port = cameraInfo.PORT;

        Utils.Log("multipar client", url);

        username = cameraInfo.USER;
        password = cameraInfo.PASS;
        this.handler = handler;
        this.context = context;
    }

    public void start() {
        int minBufSize;
        minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        Utils.Log("minBufSize", "" + minBufSize);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 2 * minBufSize, AudioTrack.MODE_STREAM);

        track.play();

        running = true;

        new Thread(this).start();
    }

    public void stop() {
        // running is cleared before the close, so any exception the worker's read raises after the
        // close is taken as the end of the session.
        running = false;
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        track.flush();
        track.stop();
    }


    private void get_and_pass_data() {
        // Connection failures are only logged; instream then stays null and the else branch below
        // reports can_not_play_audio.
        try {
            instream = new VStartCamTCPClient(url, port).ConnectVideo();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        Utils.Log("get_and_pass_data", url);
        if (instream != null) {
            while (running) {
                try {
                    // A new 512-byte buffer is made on every pass; each read fills at most 512
                    // bytes.
                    byte[] buffer = new byte[512];
                    if (instream == null)
                        break;
                    int read = instream.read(buffer);
                    Utils.Log("buffer", read + "");
                    // read returns -1 at end of stream; turning that into an IOException sends it
                    // through the same catch, which notifies the handler and leaves the loop.
                    if (read < 0)
                        throw new IOException("Connection closed");


                } catch (IOException e) {
                    e.printStackTrace();
                    HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
                    break;

                }
            }
        } else {
            HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_play_audio), 8);
        }
    }

    @Override
    public void run() {
        get_and_pass_data();
    }
}

/*
 * Plays a camera's audio over two TCP connections made with FoscamTCPClient. The first logs in and
 * requests audio, and its start response is handed to a second connection that returns the stream
 * the audio arrives on. start builds an 8000 Hz mono 16-bit track and launches run on a new
 * thread. run does the handshake, then loops reading blocks, decoding them with Adpcm into 16-bit
 * samples, writing them to the track and sending keep-alives on the first connection. Connection
 * failures before the loop call close_all and post "Can't connect"; after the loop, run ends the
 * audio session and closes everything itself.
 */
package talbevan.com.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.FoscamSD.Adpcm;
import talbevan.com.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AudioFoscamNew extends AudioClient implements Runnable {
    InputStream instream = null;
    private FoscamTCPClient foscamTCPClientMOO = null;
    private FoscamTCPClient foscamTCPClientMOV = null;

    public AudioFoscamNew(CameraInfo cameraInfo, Handler handler) {
        username = cameraInfo.USER;
        password = cameraInfo.PASS;
        url = cameraInfo.URL;
        port = cameraInfo.PORT;
        this.handler = handler;

    }

    @Override
    public void start() {
        int minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC, 8000,
                android.media.AudioFormat.CHANNEL_OUT_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                AudioTrack.MODE_STREAM);
        track.play();
        running = true;
        new Thread(this).start();

    }

    @Override
    public void stop() {
        // Only clears the flag; sockets and the track are released by run once its loop sees it,
        // or when it ends on an error.
        running = false;
    }

    @Override
    public void run() {
        // The first connection's start response is the only value carried into the second login,
        // so it must be read before that connection opens.
        byte[] audiostartresp = null;
        try {
            // CODE_AUDIO_START_REQ
            foscamTCPClientMOO = new FoscamTCPClient(url, port);

            boolean loginResult = foscamTCPClientMOO.Login(username, password);
            Utils.Log("Login_result", "" + loginResult);

            // A refused login closes what was opened and returns before audio is requested.
            if (!loginResult) {
                close_all();
                HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
                Utils.Log("Login_result", "send1");

                return;
            }
            audiostartresp = foscamTCPClientMOO.Audio_Start_Resp();
        } catch (IOException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
            return;
        } catch (SocketException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
            return;
        }
        // CODE_AUDIO_DATA
        Adpcm adpcm = new Adpcm();
        // The state is an inner instance of the decoder and carries decoding state from block to
        // block. It is initialized once before the loop and never between blocks.
        Adpcm.AdpcmState state = adpcm.new AdpcmState();

        try {
            foscamTCPClientMOV = new FoscamTCPClient(url, port);
            instream = foscamTCPClientMOV.LoginReq_MO_V(audiostartresp);
        } catch (IOException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
            return;
        } catch (SocketException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, "Can't connect", 8);
            return;
        }
        try {
            // Waits one second after the stream opens; an interruption only logs and carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        byte[] data = null;
        long loginTime = System.currentTimeMillis();

        adpcm.initState(state);
        while (running) {
            long endTime = System.currentTimeMillis();
            // This counts whole seconds since the last login or keep-alive: 12.9 s gives 12 and
            // nothing is sent, while 13.0 s gives 13 and one is sent. A failed keep-alive only
            // logs, and the timer restarts either way.
            long timeConnect = (endTime - loginTime) / 1000;
            Log.i("time_connect", timeConnect + "");
            if (timeConnect > 12) {
                try {
                    foscamTCPClientMOO.Keep_Alive();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                loginTime = System.currentTimeMillis();
            }
            try {
                data = foscamTCPClientMOV.Get_Audio_Data(instream);
                // The output holds two samples per input byte, and decode is always told 160 bytes
                // from offset 0; for example, a 160-byte block fills 320 shorts.
                short[] shorts = new short[data.length * 2];
                Utils.Log("data_encoded", Arrays.toString(data));


                adpcm.decode(state, data, 0, 160, shorts, 0);

                track.write(shorts, 0, shorts.length);
                Utils.Log("shorts", Arrays.toString(shorts));
            } catch (IOException e) {
                e.printStackTrace();
                // A read error posts "Stop Audio" only while running is set; once stop has cleared
                // it, the loop ends silently.
                if (running) {
                    HandlerUtil.sendStringMessage(handler, "Stop Audio", 8);

                }
                // Leaves the loop for the socket and track cleanup below.
                break;
            }
        }
        // Cleanup runs whichever way the loop ended. The stream closes, Audio_End goes out on the
        // first connection before it closes, then the second connection closes and the track is
        // flushed and stopped.
        if (instream != null)
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (foscamTCPClientMOO != null) {
            try {
                foscamTCPClientMOO.Audio_End();
                foscamTCPClientMOO.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if (foscamTCPClientMOV != null) {
            try {
                foscamTCPClientMOV.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        track.flush();
        track.stop();

    }

    /**
     * Closes whichever connections are open and stops the track, for a start that failed.
     */
    private void close_all() {
        if (foscamTCPClientMOO != null)
            foscamTCPClientMOO.stop();
        if (foscamTCPClientMOV != null)
            foscamTCPClientMOV.stop();
        track.stop();
    }
}

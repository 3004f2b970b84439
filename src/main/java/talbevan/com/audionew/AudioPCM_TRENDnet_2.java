/*
 * Plays a camera's raw PCM audio over the network. start builds an 8000 Hz mono 16-bit streaming
 * AudioTrack, begins playback and runs this object on a new worker thread. The worker opens an
 * AudioInputStream on the URL built by the constructor, using the camera credentials, and writes
 * each chunk from readdata_for_trendnet_2 straight to the track. It sends a message with code 8 to
 * the handler if the stream cannot be opened, ends or fails. The running flag links the two
 * threads: stop clears it, and the loop leaves on its next check.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class AudioPCM_TRENDnet_2 extends AudioClient implements Runnable {

    AudioInputStream instream = null;

    public AudioPCM_TRENDnet_2(CameraInfo cameraInfo, AudioInfor audioInforDTO, Handler handler, Context context) {
        this.url = cameraInfo.URL + ":" + cameraInfo.PORT + "/" + audioInforDTO.audio_url;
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
        // The track is created and playing before the worker starts, because the worker writes to
        // it from its first read.
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        Utils.Log("Stop", "Stoppppppp");
        // stop does not close the stream; the worker closes it once its current read returns and
        // it sees running is false.
        track.flush();
        track.stop();
    }


    private void get_and_pass_data() {
        this.instream = AudioInputStream.read(url, username, password);
        Utils.Log("get_and_pass_data", url);
        if (instream != null) {
            while (running) {
                try {
                    byte[] data;
                    // A null read counts as end of stream: the handler is told and the loop ends,
                    // and after that the stream is closed.
                    if ((data = instream.readdata_for_trendnet_2()) != null)
                        track.write(data, 0, data.length);
                    else {
                        Utils.Log("11", "11");
                        HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
                        this.running = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log("22", "22");
                    HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
                    this.running = false;
                }
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Utils.Log("33", "33");
            HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_play_audio), 8);
            this.running = false;
        }

    }

    @Override
    public void run() {
        get_and_pass_data();
    }
}

/*
 * Plays camera audio from an RTSP stream through a native FFmpeg wrapper. The constructor builds
 * the stream URL and creates the native context. start makes a streaming 8000 Hz mono 16-bit
 * AudioTrack, gives it to the wrapper so decoded sound is written there, and starts a worker. The
 * worker opens the RTSP stream and calls playRtsp, or sends a message with code 8 to the handler
 * if the connection fails.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegAudio;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import libs.ipcam.cameraapp.R;

public class AudioVideo extends AudioClient implements Runnable {

    public AudioVideo(CameraInfo cameraInfo, AudioInfor audioInfo, Handler handler, boolean autoDetectIp, Context context) {
        this.handler = handler;
        if (autoDetectIp) {
            if (cameraInfo.URL.contains("http://")) {
                url = "rtsp://" + Uri.encode(cameraInfo.USER) + ":" + Uri.encode(cameraInfo.PASS) + "@" + cameraInfo.URL.substring(7, cameraInfo.URL.length()) + ":" + cameraInfo.PORT + "/" + audioInfo.audio_url;
            } else {
                url = "rtsp://" + Uri.encode(cameraInfo.USER) + ":" + Uri.encode(cameraInfo.PASS) + "@" + cameraInfo.URL.substring(8, cameraInfo.URL.length()) + ":" + cameraInfo.PORT + "/" + audioInfo.audio_url;
            }
        } else {
            // Otherwise the configured URL may hold {username} and {password} placeholders, which
            // are replaced with the URL-encoded credentials.
            url = cameraInfo.URL + ":" + cameraInfo.PORT + "/" + audioInfo.audio_url;
            username = cameraInfo.USER;
            password = cameraInfo.PASS;
            url = url.replace("{username}", Uri.encode(username));
            url = url.replace("{password}", Uri.encode(password));
        }
        Utils.Log("url", url);
        ffmpegAudio = new FFmpegAudio(context);
        ffmpegAudio.CreatContext();
        this.context = context;
    }

    @Override
    public void start() {

        int minBufSize = 0;
        minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        track.play();
        // The wrapper gets the track before the worker starts, so run depends on start having been
        // called first.
        ffmpegAudio.set_track(track);
        running = true;
        new Thread(this).start();
    }

    @Override
    public void stop() {
        ffmpegAudio.finish();
        running = false;
        track.flush();
        track.stop();
    }

    @Override
    public void run() {
        // A negative result from naInitRtsp means the stream could not be opened.
        if (ffmpegAudio.naInitRtsp(url) < 0) {
            HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_connect), 8);
        } else {
            ffmpegAudio.playRtsp();
        }

    }
}

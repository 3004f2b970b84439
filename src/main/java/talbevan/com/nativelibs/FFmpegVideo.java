/*
 * Bridges a native video and audio stream player to a CameraImageViewFFmpeg and an AudioTrack. The
 * mode constructor creates the native context, view callbacks are forwarded only when a view is
 * set, and PCM data is written to the current track.
 */
package talbevan.com.nativelibs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import talbevan.com.camera_imageview.CameraImageViewFFmpeg;

import java.nio.ByteBuffer;

public class FFmpegVideo {

    private long cdata;
    CameraImageViewFFmpeg cameraImageView;
    AudioTrack track;

    public FFmpegVideo(){}
    public FFmpegVideo(int mode)
    {
        CreatContext(mode);
    }

    public void set_track(AudioTrack track)
    {
        this.track = track;
    }

    public void set_ImageViewCam(CameraImageViewFFmpeg ImageViewCam)
    {
        this.cameraImageView = ImageViewCam;
    }

    public void set_bit_map()
    {
        if(cameraImageView != null)
            cameraImageView.setImage_ffmpeg();
    }
    public void stop_from_native() {
        if(cameraImageView !=null) {
            cameraImageView.stop_may_reconnect();
        }
    }
    public void Enable_Audio()
    {
        if(cameraImageView !=null) {
            cameraImageView.Enable_Audio();
        }
    }
    /**
     * Needs a track from set_track or _StartAudio first; zero-length data is skipped.
     */
    public void didReceivedPcmData(byte[] data, int pcmLength)
    {
        if (pcmLength == 0) return;
        track.write(data, 0, pcmLength);
    }
    /**
     * Native audio is stopped before the track is flushed and stopped.
     */
    public void _StopAudio()
    {
        StopAudio();
        track.flush();
        track.stop();
    }
    /**
     * Builds an 8000 Hz mono 16-bit streaming track with the minimum buffer size and starts it
     * playing before native audio starts, so incoming PCM has a running track to write to.
     */
    public void _StartAudio()
    {
        int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        StartAudio();
    }

    public native int naInit(String rtspUrl, int tcp);
    public native int naGetFrameRate();
    public native int[] naGetVideoRes();
    public native int naSetup(ByteBuffer outBuffer,int width,int height);
    public native void naPlay();
    public native int naGetVideoFrame();
    public native void naStop();
    public native void CreatContext(int mode);
    public native void naGetVideoFrameLoop();
    public native void naGetAudioFrameLoop();
    public native void StartAudio();
    public native void StopAudio();

}

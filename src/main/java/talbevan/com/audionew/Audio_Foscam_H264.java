/*
 * Plays audio from a camera reached through the FSApi SDK. start creates and plays an 8000 Hz mono
 * 16-bit AudioTrack, then launches a worker thread. The worker polls FSApi for audio on the stream
 * given by id and writes each non-empty chunk to the track. It keeps polling until stop clears
 * isThreadRun.
 */
package talbevan.com.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ipc.sdk.AVStreamData;
import com.ipc.sdk.FSApi;

import talbevan.com.util.Utils;

public class Audio_Foscam_H264 implements Runnable {

    private AudioTrack mAudioTrack;
    /**
     * A single AVStreamData is reused for every poll; FSApi fills its data and dataLen each time.
     */
    private AVStreamData audioStreamData = new AVStreamData();
    private boolean hasPlayStart = false;
    private boolean isThreadRun = true;
    /**
     * Passed to every FSApi call to select which connection the audio comes from.
     */
    private int id = 0;

    public Audio_Foscam_H264(int id) {
        this.id = id;
    }

    public void start() {
        int minBufSize = 0;
        minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 2 * minBufSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        hasPlayStart = true;

        new Thread(this).start();
    }

    public void stop() {
        // hasPlayStart makes the track stop only once, and only after start has created it.
        if (hasPlayStart) {
            hasPlayStart = false;
            mAudioTrack.stop();
        }
        isThreadRun = false;
    }

    @Override
    public void run() {
        while (isThreadRun) {
            try {
                FSApi.getAudioStreamData(audioStreamData,id);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed poll retries at once, without the 10 ms pause used for empty results.
                continue;
            }
            Utils.Log("audio", "" + audioStreamData.dataLen);
            // A zero or negative length means no audio was ready, so the thread sleeps 10 ms
            // instead of spinning.
            if (audioStreamData.dataLen > 0) {
                try {
                    mAudioTrack.write(audioStreamData.data, 0, audioStreamData.dataLen);
                    Utils.Log("mAudioTrack", "mAudioTrack");
                } catch (Exception e) {
                }

            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

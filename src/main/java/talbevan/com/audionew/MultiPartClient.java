/*
 * Plays encoded camera audio fetched over HTTP, decoding it with a native FFmpeg wrapper. The
 * constructor stores the stream URL, credentials and codec parameters. start makes a streaming
 * 8000 Hz mono 16-bit AudioTrack and a fresh FFmpegAudio bound to it, then launches a worker. The
 * worker calls naInit with the codec parameters, and only on success opens the AudioInputStream.
 * It passes each chunk from readdata to receivedData, which hands it to the decoder, and the
 * decoder writes PCM to the track. Messages with code 8 go to the handler on failure, and stop
 * ends the loop through the shared running flag.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegAudio;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

import org.apache.http.util.ByteArrayBuffer;

public class MultiPartClient extends AudioClient implements Runnable {

    protected static final int MAX_BUFFER = 512;

    String cont1;
    String content_type;
    private ByteArrayBuffer baf;
    int bufferSize;
    String myboundary;
    short[] streamBuffer;

    private AudioInputStream instream = null;
    private int mpContextPointer;
    /**
     * When true, receivedData drops one packet and clears the flag. start sets it to false before
     * the worker begins, so after start every packet, the first included, reaches the decoder.
     */
    private boolean passedFirstG726Packet = true;

    public MultiPartClient(CameraInfo cameraInfo, AudioInfor audioInforDTO, Handler handler, Context context) {
        this.url = cameraInfo.URL + ":" + cameraInfo.PORT + "/" + audioInforDTO.audio_url;
        Utils.Log("multipar client", url);
        // These four values come from the audio description and are given to naInit when the
        // worker starts.
        this.codec_id = audioInforDTO.audio_codec_id;
        sample_rate = audioInforDTO.audio_sample_rate;
        bit_per_coded_sample = audioInforDTO.audio_bit_per_sample;
        channels = audioInforDTO.audio_nb_channels;
        username = cameraInfo.USER;
        password = cameraInfo.PASS;
        this.handler = handler;
        this.context = context;
    }

    public void receivedResponse() {
        Log.e("receivedResponse", "receivedResponse");
    }

    public void didReceiveResponse(byte[] data, int length, boolean isPartial) {
        // isPartial is ignored; each callback chunk is decoded like a packet read from the stream.
        receivedData(data, length);
    }

    public void didReceiveHeaderString(byte[] key, int keyLen, byte[] value, int valueLen) {
        Log.d("TestAudio", "Header : " + new String(key) + " = " + new String(value));
    }

    public void start() {
        int minBufSize = 0;
        minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is four times the platform minimum, the largest used among these clients.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4 * minBufSize, AudioTrack.MODE_STREAM);
        track.play();
        // A new decoder is created on every start and given the track, so decoded PCM goes to the
        // track that is now playing.
        ffmpegAudio = new FFmpegAudio(context);
        ffmpegAudio.set_track(track);
        running = true;
        passedFirstG726Packet = false;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        // running is cleared before the decoder is finished, so the worker sends it no new packets
        // after this point.
        ffmpegAudio.finish();
        track.flush();
        track.stop();
    }

    public void get_inputstream(String url, String username, String password, int port) {
        this.instream = AudioInputStream.read(url, username, password);
    }

    private void get_and_pass_data() {
        // The worker opens its own stream here.
        this.instream = AudioInputStream.read(url, username, password);
        Utils.Log("get_and_pass_data", url);
        if (instream != null) {
            while (running) {
                try {
                    byte[] data;
                    // A null read is skipped and the loop polls again; only stop() or a read
                    // error ends it.
                    if ((data = instream.readdata()) != null)
                        receivedData(data, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read error, the handler is told and the loop ends; the stream is then
                    // closed just below.
                    HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
                    break;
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
            HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_play_audio), 8);
        }

    }

    private void receivedData(byte[] data, int length) {
        // The first packet after start is skipped
        if (passedFirstG726Packet) {
            passedFirstG726Packet = false;
            return;
        }
        // The decoder turns the packet into PCM and writes it to the track given to it in start.
        ffmpegAudio.decode_raw_data(data, length);
    }

    @Override
    public void run() {
        // naInit returns 1 on success; any other value sends can_not_play_audio, and no stream is
        // opened.
        int audio_init = ffmpegAudio.naInit(codec_id, bit_per_coded_sample, channels, sample_rate);
        if (audio_init == 1) {
            get_and_pass_data();
        } else {
            Log.e("Multipartclient", "cant't init audio");
            HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.can_not_play_audio), 8);
        }
    }
}

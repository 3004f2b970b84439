/*
 * Plays a camera's audio by reading frames over HTTP and passing them to a native FFmpegAudio
 * decoder, which writes into the AudioTrack it is given. Each frame has a 40-byte binary header.
 * start builds and plays the track, hands it to the decoder and launches run on a new thread. run
 * initializes the decoder with the codec values copied in the constructor, then reads frames until
 * running is cleared or a read fails. stop finishes the decoder and track from the caller's
 * thread, and the worker may still be mid-read when it does.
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

public class AudioACAS extends AudioClient implements Runnable {
	private AudioInputStream instream = null;

	public AudioACAS(CameraInfo cameraInfo, AudioInfor audioInfo, Handler handler, Context context) {
		// With URL "cam", port 80 and audio_url "a", the stream address is "cam:80/a".
		url = cameraInfo.URL + ":" + cameraInfo.PORT + "/" + audioInfo.audio_url;
		Utils.Log("AudioACAS", url);

		codec_id = audioInfo.audio_codec_id;
		sample_rate = audioInfo.audio_sample_rate;
		bit_per_coded_sample = audioInfo.audio_bit_per_sample;
		channels = audioInfo.audio_nb_channels;

		username = cameraInfo.USER;
		password = cameraInfo.PASS;
		this.handler = handler;
		this.context = context;

	}

	public void didReceiveHeaderString(byte[] key, int keyLen, byte[] value, int valueLen) {
		Log.d("TestAudio", "Header : " + (new String(key)) + " = " + (new String(value)));
	}

	@Override
	public void start() {
		// The track is fixed at 8000 Hz mono 16-bit PCM with four times the minimum buffer; the
		// codec's own sample_rate goes only to the decoder.
		int minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(
				AudioManager.STREAM_MUSIC, 8000,
				android.media.AudioFormat.CHANNEL_OUT_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT, minBufSize * 4,
				AudioTrack.MODE_STREAM);
		track.play();
		ffmpegAudio = new FFmpegAudio(context);
		ffmpegAudio.set_track(track);
		running = true;
		new Thread(this).start();

	}

	@Override
	public void stop() {
		running = false;
		ffmpegAudio.finish();
		track.flush();
		track.stop();
	}

	private void get_and_pass_data()
	{
		Utils.Log("get_and_pass_data url", url);
		instream = AudioInputStream.read(url, username, password);
		if (instream != null) {
			while (running) {
				try {
					// A frame whose header gives a non-positive length comes back null and is
					// skipped, so the loop simply reads the next header.
					byte[] data = instream.readdata_for_trendnet_2();
					if (data != null) {
						receivedData(data, data.length);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A broken stream sends this message once and leaves the loop.
					HandlerUtil.sendStringMessage(handler, "Stop audio", 8);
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
			HandlerUtil.sendStringMessage(handler, "Can't play audio", 8);

		}
	}
	private void receivedData(byte[] data, int len)
	{
		ffmpegAudio.decode_raw_data(data, len);
	}
	@Override
	public void run() {
		// Only a return of 1 counts as success; on any other result the stream is never opened.
		if (ffmpegAudio.naInit(codec_id, bit_per_coded_sample, channels, sample_rate) == 1)
		{
			get_and_pass_data();
		}
		else
		{
			Log.e("Multipartclient", "cant't init audio");
			HandlerUtil.sendStringMessage(handler, "Can't play audio", 8);

		}
	}
}

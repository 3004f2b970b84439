/*
 * Plays raw PCM audio from a camera's multipart HTTP stream, dropping 28 leading bytes of each
 * part before playback. start creates an 8000 Hz mono 16-bit track and starts the reader thread.
 * get_and_pass_data opens the stream and writes each frame from readdata_for_trendnet_1 to the
 * track. It stops on the first null frame or read error and posts a message string from the app
 * resources through the handler. stop clears running and halts the track from the caller's thread.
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

public class AudioPCM_TRENDnet_1 extends AudioClient implements Runnable {

	public AudioPCM_TRENDnet_1(CameraInfo cameraInfo, AudioInfor audioInfo, Handler handler, Context context) {
		url = cameraInfo.URL + ":" + cameraInfo.PORT + "/"
				+ audioInfo.audio_url;
		Utils.Log("multipar client", url);
		username = cameraInfo.USER;
		password = cameraInfo.PASS;
		this.handler = handler;
		this.context = context;

	}

	@Override
	public void start() {
		int minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Utils.Log("minBufSize", minBufSize + "");
		track = new AudioTrack(
				AudioManager.STREAM_MUSIC, 8000,
				android.media.AudioFormat.CHANNEL_OUT_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT, minBufSize * 2,
				AudioTrack.MODE_STREAM);
		track.play();
		running = true;
		new Thread(this).start();

	}

	@Override
	public void stop() {
		running = false;
		track.flush();
		track.stop();
	}

	private void get_and_pass_data() {
		AudioInputStream instream = AudioInputStream.read(url, username, password);
		Utils.Log("get_and_pass_data", url);
		if (instream != null) {
			while (running) {
				byte[] data = null;
				try {
					data = instream.readdata_for_trendnet_1();
					// A null frame ends playback. readdata_for_trendnet_1 also returns null when
					// no header end is found, and on the call that switches it to 512-byte blocks,
					// so this loop stops at either point.
					if (data != null) {
						track.write(data, 0, data.length);
					} else {
						HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
						running = false;

					}
				} catch (IOException e) {
					e.printStackTrace();
					HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
					running = false;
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
			running = false;
		}
	}

	@Override
	public void run() {
		get_and_pass_data();
	}
}

/*
 * Plays raw 16-bit mono PCM at 8000 Hz fetched over HTTP, with no decoding. start builds and plays
 * the track and runs the reader on a new thread. That thread opens the stream and copies each
 * 512-byte block straight to the track until running is cleared or a read fails, then closes the
 * stream. Failures post a string message to the handler and clear running.
 */
package talbevan.com.audionew;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

public class AudioPCM_1Part extends AudioClient implements Runnable {
	private int mpContextPointer;

	public AudioPCM_1Part(CameraInfo cameraInfo, AudioInfor audioInfo, Handler handler) 
	{

		url = cameraInfo.URL + ":" + cameraInfo.PORT + "/" + audioInfo.audio_url;
		Utils.Log("AudioPCM_1Part", url);
		username = cameraInfo.USER;
		password = cameraInfo.PASS;
		this.handler = handler;
				

	}

	@Override
	public void start() 
	{
		// The buffer is twice the platform minimum for this format.
		int minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Utils.Log("minBufSize", minBufSize+"");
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
	public void stop() 
	{
		// Flushes and stops the track from the caller's thread while the worker may still be
		// blocked in a read; the worker exits on its next check of running.
		running = false;
		track.flush();
		track.stop();
	}

	private void get_and_pass_data() 
	{
		AudioInputStream instream = AudioInputStream.read(url, username, password);
		Utils.Log("get_and_pass_data", url);

		if (instream != null) 
		{
			while (running) 
			{
				byte[] data = null;
				try 
				{
					data = instream.readdata_1part();
					if (data != null) 
					{
						// The bytes are 16-bit samples, so each 512-byte block is 256 samples, or
						// 32 ms at 8000 Hz.
						track.write(data, 0, data.length);
						
					}
					else
					{
					     HandlerUtil.sendStringMessage(handler, "Stop audio", 8);
                         running = false;                           
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
					 HandlerUtil.sendStringMessage(handler, "Stop audio", 8);
					 running = false;

				}
			}
			if (instream != null) 
			{
				try 
				{
					instream.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		} 
		else 
		{
			HandlerUtil.sendStringMessage(handler, "Can't play audio", 8);
			running = false;

		}
	}

	@Override
	public void run() 
	{
		get_and_pass_data();
	}
}

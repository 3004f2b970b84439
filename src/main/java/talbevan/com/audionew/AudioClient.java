/*
 * Base class the audio players here extend. It holds the track, handler, stream address,
 * credentials, codec values, decoder and the running flag their worker threads poll, and leaves
 * start, stop and run empty.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.nativelibs.FFmpegAudio;

public class AudioClient implements Runnable{
	AudioTrack track;
	protected Handler handler;
	protected String url;

	protected String username, password;
	protected int port;
	public boolean running = false;
	protected int codec_id, sample_rate, bit_per_coded_sample;
	protected int channels;

	protected FFmpegAudio ffmpegAudio;
	protected Context context;

	public void start() {
	}

	public void stop() {
	}

	@Override
	public void run() {
	}
}

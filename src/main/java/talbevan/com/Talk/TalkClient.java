package talbevan.com.Talk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Base for camera talk clients: start() opens the mic at 8000 Hz 16-bit PCM and starts a thread
 * that runs run(), and subclasses set buffer sizes and do the sending.
 */
public class TalkClient implements Runnable {
	protected Context context;
	public String url;
	public int port;
	public String username;
	public String password;
	public Handler handler;
	public AudioRecord mAudioRecord;
	public boolean hasRecordStart = false;
	public boolean isThreadRun = true;
	public byte[] buffer ;
	public byte[] data_talk;
	public int bytesRead = 0;
	public int sendTalk = 0;
	public int talk_len;
	public int buffer_len;
	public long time_connect = 0;
	public TalkClient(){}

	public TalkClient(String url, int port, String username, String password, Handler handler, Context context) {
		this.url = url;
		this.port = port;
		this.username = username;
		this.password = password;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Subclasses must allocate buffer before start(), because the thread reads buffer_len bytes
	 * into it.
	 */
	public void start() {
		int minBufferSize = AudioRecord
				.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_DEFAULT,
						AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize
		);
		// If startRecording fails, the error is swallowed and the flags below are still set, so
		// run() reads from a recorder that is not recording.
		try {
			mAudioRecord.startRecording();
		} catch (Exception e) {
		}
		hasRecordStart = true;
		sendTalk = 1;
		new Thread(TalkClient.this).start();
	}


	/**
	 * Recorder teardown runs only once, guarded by hasRecordStart, and clearing isThreadRun ends
	 * the run() loop on its next check.
	 */
	public void stop() {
		if (hasRecordStart) {
			hasRecordStart = false;
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
		isThreadRun = false;
		sendTalk = 0;
	}


	@Override
	public void run(){

	}


}

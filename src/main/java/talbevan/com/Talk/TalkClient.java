package talbevan.com.Talk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import talbevan.com.util.HandlerUtil;

import libs.ipcam.cameraapp.R;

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
		// If the microphone does not start recording, it is released and the failure reported
		// instead of starting the thread.
		try {
			mAudioRecord.startRecording();
		} catch (Exception e) {
		}
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.release();
			mAudioRecord = null;
			HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.something_wrong), 9);
			return;
		}
		hasRecordStart = true;
		sendTalk = 1;
		new Thread(TalkClient.this).start();
	}


	/**
	 * Recorder teardown runs only once, guarded by hasRecordStart, and clearing isThreadRun ends
	 * the run() loop on its next check; it is cleared first, so a read that fails on the released
	 * recorder is not taken for an error.
	 */
	public void stop() {
		isThreadRun = false;
		sendTalk = 0;
		if (hasRecordStart) {
			hasRecordStart = false;
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}


	@Override
	public void run(){

	}


}

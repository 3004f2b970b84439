/*
 * Runs a capture loop on the base class's thread. While isThreadRun holds and sendTalk is 1, it
 * reads up to 1024 bytes from the recorder and builds data_talk from the fixed 40-byte
 * AUDIO_RECORD_HEADER followed by all 1024 bytes of buffer. The constructor builds post_command
 * from url and port. When sendTalk is not 1 the loop sleeps 10 ms; a recorder error posts
 * something_wrong only if the thread should still run, and then ends run.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;

import talbevan.com.util.HandlerUtil;

import libs.ipcam.cameraapp.R;

public class TalkClientACAS extends TalkClient {

	static final byte[] AUDIO_RECORD_HEADER = { 0x0, 0x0, 0x1, (byte) 0xf6, 0x28, 0x0,
			0x0, 0x0, 0x0, 0x4, 0x0, 0x0, 0x1f, 0x0, 0x0, 0x0, 0x58, 0x0, 0x4b,
			0x4d, 0x78, 0x63, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x10, 0x0, 0x1, 0x0,
			0x40, 0x1f, 0x10, 0x0, 0x0, 0x0, 0x0, 0x0 };
	private AudioTrack track;
	private String post_command ;

	public TalkClientACAS(String url, int port, String username,
			String password, Handler handler, Context context) {
		super(url, port, username, password, handler, context);
		// 1064 bytes hold the 40-byte header plus the 1024-byte buffer, so both copies in run fit
		// exactly.
		talk_len = 40 + 1024;
		buffer_len = 1024;
		buffer = new byte[buffer_len];
		data_talk = new byte[talk_len];
		post_command = url + ":" + port + "/dev/speaker.cgi";
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void run() {
		while (isThreadRun) {
			if (sendTalk == 1) {
				try {
					bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
					if (bytesRead > 0) {
						System.arraycopy(AUDIO_RECORD_HEADER, 0, data_talk, 0,40);
						System.arraycopy(buffer, 0, data_talk, 40, buffer_len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// After stop clears isThreadRun, a read failing on the released recorder ends
					// run without a message.
					if (isThreadRun)
						HandlerUtil.sendStringMessage(handler, context
								.getResources().getString(R.string.something_wrong), 9);
					return;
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

/*
 * Runs a capture loop on the base class's thread. While isThreadRun holds and sendTalk is 1, it
 * reads from mAudioRecord into buffer and unpacks the bytes into a temporary array as
 * little-endian 16-bit samples. Otherwise it sleeps 10 ms. The constructor only passes its
 * arguments to TalkClient and sets no buffer sizes of its own.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import libs.ipcam.cameraapp.R;

public class TalkClientAmcrest extends TalkClient {

    private AudioTrack track;
    private FoscamTCPClient foscamTCPClientMOO = null;
    private FoscamTCPClient foscamTCPClientMOV = null;

    public TalkClientAmcrest(String url, int port, String username, String password, Handler handler, Context context) {
        super(url, port, username, password, handler, context);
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
				Log.i("time_connect", "" + (time_connect / 1000));
				// The keep-alive check reads the inherited time_connect in whole seconds, so it
				// fires only once that value reaches 13000 ms; a failed keep-alive is only logged.
				if ((time_connect / 1000) > 12) {
					try {
						foscamTCPClientMOO.Keep_Alive();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
                try {
                    bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
                    if (bytesRead > 0) {
                        Utils.Log("bytesRead", bytesRead + "");
                        short[] tmp = new short[buffer_len / 2];
                        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(tmp);
                    }
                } catch (Exception e) {
                    // An error ends run, and posts something_wrong only if stop has not already
                    // cleared isThreadRun.
                    if (isThreadRun) {
                        HandlerUtil.sendStringMessage(handler, context
                                .getResources().getString(R.string.something_wrong), 9);
                    }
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

/*
 * Sends microphone audio to the camera over two FoscamTCPClient connections to the same host and
 * port. The MO_O connection logs in, starts talk to get the data connection ID, sends keep-alives
 * and finally Talk_End. The MO_V connection logs in with that ID and carries every Talk_Data
 * packet. run, which the base class's start launches on its own thread, encodes each 640-byte
 * recorder read into a 160-byte data_talk block and sends it with a rising sequence number until
 * stop clears isThreadRun or an error breaks the loop.
 */
package talbevan.com.Talk.FoscamSD;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.TalkClient;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import libs.ipcam.cameraapp.R;

public class TalkClientFoscam extends TalkClient {

    private AudioTrack track;
    private FoscamTCPClient foscamTCPClientMOO = null;
    private FoscamTCPClient foscamTCPClientMOV = null;

    public TalkClientFoscam(String url, int port, String username, String password, Handler handler, Context context) {
        super(url, port, username, password, handler, context);
        talk_len = CommandInfor.TALK_DATA_LENGTH;
        // 640 bytes are 320 16-bit samples, which is 40 ms at the 8000 Hz rate the base class
        // records at. That matches the 40 ms step Talk_Data adds per packet.
        buffer_len = 640;
        buffer = new byte[buffer_len];
        data_talk = new byte[talk_len];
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
        byte[] data_id = null;
        try {
            foscamTCPClientMOO = new FoscamTCPClient(url, port);
            if (foscamTCPClientMOO.Login(username, password)) {
                // data_id is null if the request cannot be sent, and LoginReq_MO_V would then fail
                // on the null; a missing or refused response throws.
                data_id = foscamTCPClientMOO.Talk_Start_Resp();
            } else {
                // A failed login closes the connection and reports can_not_connect through the
                // handler without starting talk.
                close_all();
                HandlerUtil.sendStringMessage(handler, context
                        .getResources().getString(R.string.can_not_connect), 9);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, context
                    .getResources().getString(R.string.can_not_connect), 9);
            return;
        } catch (SocketException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, context
                    .getResources().getString(R.string.can_not_connect), 9);
            return;
        }catch (Exception e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, context
                    .getResources().getString(R.string.can_not_connect), 9);
            return;
        }
        try {
            // The second connection to the same address becomes the data connection and must be
            // logged in with the ID before any Talk_Data.
            foscamTCPClientMOV = new FoscamTCPClient(url, port);
            foscamTCPClientMOV.LoginReq_MO_V(data_id);
        } catch (IOException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, context
                    .getResources().getString(R.string.can_not_connect), 9);
            return;
        } catch (SocketException e) {
            e.printStackTrace();
            close_all();
            HandlerUtil.sendStringMessage(handler, context
                    .getResources().getString(R.string.can_not_connect), 9);
            return;
        }
        try {
            // An interrupt is only logged, so the pause can end early and the send loop still
            // starts.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // One encoder state is initialized once and passed to every code call for the whole
        // session.
        Adpcm adpcm = new Adpcm();
        Adpcm.AdpcmState state = adpcm.new AdpcmState();
        adpcm.initState(state);
        // Starting at 0 makes the first Talk_Data reset its timestamp.
        int sequence_number = 0;
        long time_end = System.currentTimeMillis();
        while (isThreadRun) {
            if (sendTalk == 1) {
                time_connect = System.currentTimeMillis() - time_end;
				Log.i("time_connect", "" + (time_connect / 1000));
				// The division gives whole seconds: 12999 ms gives 12 and waits, while 13000 ms
				// gives 13, sends a keep-alive and restarts the timer. A failed keep-alive is only
				// logged.
				if ((time_connect / 1000) > 12) {
					try {
						foscamTCPClientMOO.Keep_Alive();
					} catch (IOException e) {
						e.printStackTrace();
					}
					time_end = System.currentTimeMillis();
				}
                try {
                    bytesRead = mAudioRecord.read(buffer, 0, buffer_len);
                    if (bytesRead > 0) {
                        Utils.Log("bytesRead", bytesRead + "");
                        short[] tmp = new short[buffer_len / 2];
                        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(tmp);
                        adpcm.code(state, tmp, 0, buffer_len / 2, data_talk, 0);
                        // sequence_number 0 resets the timestamp clock inside Talk_Data.
                        foscamTCPClientMOV.Talk_Data(sequence_number, data_talk);
						Log.i("Talk_Data", sequence_number + "");
                        sequence_number++;
                    }
                } catch (Exception e) {
                    if (isThreadRun) {
                        HandlerUtil.sendStringMessage(handler, context
                                .getResources().getString(R.string.something_wrong), 9);
                    }
                    // Leaves the loop for the Talk_End and close steps below.
                    break;
                }
            } else {
                try {
                    // While sendTalk is not 1, the loop polls every 10 ms.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the loop ends after stop() or on an error: the talk is ended on MO_O, then
        // both connections are closed.
        if (foscamTCPClientMOO != null) {
            try {
                foscamTCPClientMOO.Talk_End();
                foscamTCPClientMOO.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if (foscamTCPClientMOV != null) {
            try {
                foscamTCPClientMOV.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes whichever connections are open, for a start that failed.
     */
    private void close_all() {
        if (foscamTCPClientMOO != null)
            foscamTCPClientMOO.stop();
        if (foscamTCPClientMOV != null)
            foscamTCPClientMOV.stop();
    }

}

/*
 * Chooses a talk client by the camera's TALK_ID: 4 gives TalkClientFoscam and 7 gives
 * TalkClientACAS, both built from the camera's URL, port, user and password. Any other value
 * returns null, which callers must check before calling start.
 */
package talbevan.com.Talk;

import android.content.Context;
import android.os.Handler;

import talbevan.com.Talk.FoscamSD.TalkClientFoscam;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

public class TalkFactory {
	
	public static TalkClient newTalkClient(CameraInfo cameraInfo, Handler handler, Context context){
		if (cameraInfo.TALK_ID == 4) {
			Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
			return new TalkClientFoscam(cameraInfo.URL, cameraInfo.PORT, cameraInfo.USER, cameraInfo.PASS, handler, context);
		} else if ((cameraInfo.TALK_ID == 7) ) {
			return new TalkClientACAS(cameraInfo.URL, cameraInfo.PORT, cameraInfo.USER, cameraInfo.PASS, handler, context);
		}
		return null;
	}
}

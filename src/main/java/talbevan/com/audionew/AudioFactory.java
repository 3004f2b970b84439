/*
 * Chooses the audio player class for a camera by its AUDIO_ID, and also by its brand id when
 * AUDIO_ID is 3. Every branch except brand 92 loads the AudioInfor record for that ID through
 * Utils.dbHelper and passes it to the chosen constructor. Any ID not matched falls through to
 * MultiPartClient.
 */
package talbevan.com.audionew;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

public class AudioFactory {

    public AudioFactory() {

    }

    public static AudioClient newAudio(CameraInfo cameraInfo, Handler handler, Context context) {
    	// ID 3 goes to AudioVideo with false as its fourth argument, except brand id 92, which
    	// gets AudioFoscamNew; that class talks through FoscamTCPClient and needs no AudioInfor.
    	if(cameraInfo.AUDIO_ID==3)
    	{
    		if(cameraInfo.BRAND.id!=92)
    		{
    			AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
    	        return new AudioVideo(cameraInfo, audioInfo, handler, false, context);
    		}
    		else
    		{
    			return new AudioFoscamNew(cameraInfo, handler);
    		}
    	}
    	else
    	if (cameraInfo.AUDIO_ID == 5) {
    		AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
    		return new AudioPCM_TRENDnet_1(cameraInfo, audioInfo, handler, context);
    	}
    	else
        	if (cameraInfo.AUDIO_ID == 6) {
        		AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
        		return new AudioPCM_TRENDnet_2(cameraInfo, audioInfo, handler, context);
        	}
        	else
            	if (cameraInfo.AUDIO_ID == 7) {
            		AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
            		return new AudioPCM_1Part(cameraInfo, audioInfo, handler);
            	}
            	else
            		if(cameraInfo.AUDIO_ID==8 || cameraInfo.AUDIO_ID==10)
                	{
            			AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
            			return new AudioACAS(cameraInfo, audioInfo, handler, context);
                	}
	        		else {
                	    AudioInfor audioInfo = Utils.dbHelper.get_audio_infor(cameraInfo.AUDIO_ID);
                	    return new MultiPartClient(cameraInfo, audioInfo, handler, context);
                    }

    }
}

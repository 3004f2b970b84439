/*
 * Holds a native muxer created in the constructor. Send_Record_Able tells the handler that
 * recording is possible by sending true with message code 7.
 */
package talbevan.com.nativelibs;

import android.os.Handler;

import talbevan.com.util.HandlerUtil;

import java.nio.ByteBuffer;

public class Record {

    private long cdata;
    int bytes=0;
    private Handler handler;

    public Record(Handler handler){
        
        NewMuxing();
        this.handler=handler;
    }

    public native void NewMuxing();
    public native int InitRecord(String outputpath, ByteBuffer frame_buffer, int width, int height, int fps_rate, int color_format);
    public native int WriteFrameToFile();
    public native void StopRecord();

    public void Send_Record_Able() {
        HandlerUtil.sendBooleanMessage(handler, true,  7);
    }
}

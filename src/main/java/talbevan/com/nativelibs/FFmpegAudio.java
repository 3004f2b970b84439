/*
 * Wraps a native audio decoder library that is loaded when the class loads. Raw bytes are copied
 * into a direct buffer for native decode, PCM is written to the AudioTrack given by set_track, and
 * a queue hands decoded chunks to callers of getDecodedData. stopRtsp posts through the handler
 * that only the two-argument set_track supplies.
 */
package talbevan.com.nativelibs;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.util.HandlerUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import libs.ipcam.cameraapp.R;

public class FFmpegAudio
{
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private long cdata;
    private Handler handler;
    private AudioTrack track;
    boolean play = false;
    byte []default_byte = {0};
    BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private Context context;
    
    /**
     * Polls one queued chunk, or returns the shared one-byte zero array instead of waiting when
     * the queue is empty.
     */
    public byte[] getDecodedData() {
    	byte []data;
    	if(queue.size() > 0) {
    		data = queue.poll();
        } else {
        	data = default_byte;
        }
    	return data;
    }
    public int get_queue_size() {
    	return queue.size();
    }

    public FFmpegAudio(Context context) {
        this.context = context;
    }
    public void set_track(AudioTrack track)
    {
        this.track = track;
    }
    public void set_track(AudioTrack track,Handler handler)
    {
        this.track = track;
        this.handler = handler;
    }

    /**
     * bytes must be no longer than size, or put overflows the buffer. The buffer capacity, equal
     * to size, is passed to native decode as the input length.
     */
    public  void decode_raw_data(byte bytes[], int size)
    {
        ByteBuffer inBuffer= ByteBuffer.allocateDirect(size);
        inBuffer.put(bytes);
        if(inBuffer == null)
        {
            Log.e("inbuffer null","");
        }
        decode(inBuffer,inBuffer.capacity());
    }

    /**
     * Writes pcmLength bytes to the track set earlier and skips zero-length data.
     */
    public void didReceivedPcmData(byte[] data, int pcmLength)
    {
        if (pcmLength == 0) return;
        Log.e("pcmLength", ""+pcmLength);
        track.write(data, 0, pcmLength);
    }
    /**
     * Each byte becomes two uppercase hex digits, high nibble first; for example, 0x3A gives "3A".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;

            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    public native int naInit(int codec_id, int bit_per_coded_sample, int channels, int sample_rate);
    public native void decode(ByteBuffer inBuffer,int inSize);
    public native void CreatContext();
    public native void finish();
    public native void getdata_from_native();
    public native int naInitRtsp(String input);
    public native void playRtsp();
    public native void finish_rtsp();

    /**
     * Sends the stop_audio string resource to the handler with message code 8.
     */
    public void stopRtsp(){
    	HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
    }

    static {
        System.loadLibrary("audioffmpeg");
    }

}

package talbevan.com.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends handler messages with one value in the bundle. A null handler is ignored, so senders need
 * not check whether a screen is listening.
 */
public class HandlerUtil {

	/** MyService's handler (18/19: a foreground view started/stopped camera "id"). */
	public static Handler handler_service;
	/** The background-mode page's handler (15: the background service ended). */
	public static Handler handler_PageBackGroundMode;

	/**
	 * A null handler drops the message here as well as in send.
	 */
	public static void sendMessage(Handler handler, int what) {
		if (handler == null) return;
		handler.sendEmptyMessage(what);
	}

	public static void sendStringMessage(Handler handler, String value, int what) {
		Bundle bundle = new Bundle();
		// The keys "string", "boolean", "id" and "position" are the names receivers must read
		// back.
		bundle.putString("string", value);
		send(handler, bundle, what);
	}

	public static void sendBooleanMessage(Handler handler, boolean value, int what) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("boolean", value);
		send(handler, bundle, what);
	}

	public static void sendIntMessage(Handler handler, int id, int what) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		send(handler, bundle, what);
	}

	/**
	 * Same as sendIntMessage, but the value goes under "position" rather than "id".
	 */
	public static void sendStopRecordMessage(Handler handler, int position, int what) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		send(handler, bundle, what);
	}

	private static void send(Handler handler, Bundle bundle, int what) {
		if (handler == null) return;
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message message = handler.obtainMessage();
		message.what = what;
		message.setData(bundle);
		// The message is delivered on the handler's looper thread, so worker threads may call
		// these methods.
		handler.sendMessage(message);
	}
}

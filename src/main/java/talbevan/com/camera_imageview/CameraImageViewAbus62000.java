/*
 * MJPEG view variant that changes only how a frame is read. It passes a mode-dependent number to
 * readJpegStream, stores the result under KEY_BITMAP in the shared memory cache and returns what
 * putBitmap returns.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

import java.io.IOException;

public class CameraImageViewAbus62000 extends CameraImageViewMjpeg {

	public CameraImageViewAbus62000(Context context, CameraInfo camerainfo, Handler mHandler, int position, int count_reconnect, int type) {
		super(context, camerainfo, mHandler, position, count_reconnect, type);
	}

	/**
	 * read jpeg images set to first image (KEY_BITMAP)
	 */
	@Override
	protected boolean readJpegBitmap() throws IOException {
		// TYPE_MODE2 and TYPE_MODE4 pass 3, and so does any mode other than full and list.
		// TYPE_MODE_FULL passes 2 and TYPE_MODE_IN_LIST passes 4.
		switch (mode_view) {
		case CameraFactory.TYPE_MODE2:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(3));
		case CameraFactory.TYPE_MODE4:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(3));
		case CameraFactory.TYPE_MODE_FULL:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(2));
		default:
			if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
				return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(4));
			}
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(3));
		}
	}

}

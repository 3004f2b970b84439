/*
 * Adapts the shared MJPEG view to the Toshiba IK-WP41A by overriding only how one frame is
 * decoded; connection handling and the frame loops come from CameraImageViewMjpeg. Both the MJPEG
 * and the single-JPEG read call the camera-specific reader on instream with a size chosen by
 * mode_view: 640×480 in full view, 160×120 in the list, 480×360 otherwise. The frame is stored in
 * the memory cache under KEY_BITMAP, and putBitmap's result is returned unchanged as the success
 * flag.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

import java.io.IOException;

public class CameraImaveViewToShibaIK_WP41A extends CameraImageViewMjpeg {

	public CameraImaveViewToShibaIK_WP41A(Context context, CameraInfo mCameraInfo,
									   Handler mUpdateImageHandler, int position, int count_reconnect, int mode_view) throws IOException, SocketException {
		super(context, mCameraInfo, mUpdateImageHandler, position, count_reconnect,mode_view);
	}


	
	@Override
	protected boolean readMjpegBitmap() throws IOException {
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame_toshiba_IK_WP41A(640, 480));
		case CameraFactory.TYPE_MODE_IN_LIST:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame_toshiba_IK_WP41A(160, 120));
		default:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame_toshiba_IK_WP41A(480, 360));
		}	
	}
	@Override
	protected boolean readJpegBitmap() throws IOException {
		switch (mode_view) {
		case CameraFactory.TYPE_MODE_FULL:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame_toshiba_IK_WP41A(640, 480));
		case CameraFactory.TYPE_MODE_IN_LIST:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame_toshiba_IK_WP41A(160, 120));
		default:
			return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame_toshiba_IK_WP41A(480, 360));
		}	
	}

}

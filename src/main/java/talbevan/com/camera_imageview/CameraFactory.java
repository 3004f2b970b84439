/*
 * Picks and builds the CameraImageView subclass for one camera from its CameraInfo and the
 * requested view mode. Both creat overloads forward to the private Create; the shorter one passes
 * a null Handler and a reconnect count of 0. Create tests MODEL_TYPE first. Only for MODEL_TYPE 0
 * does it go on to the model name and the brand id or name checks, in a fixed order. The first
 * test that matches decides the class, and an unmatched camera gets the MJPEG view.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.camera_control.CameraInfo;

import java.io.IOException;

public class CameraFactory {

	/**
	 * These are the view modes passed in as type. The views compare their mode_view against them.
	 */
	public static final int TYPE_MODE4 = 1;
	public static final int TYPE_MODE2 = 2;
	public static final int TYPE_MODE_FULL = 3;
	public static final int TYPE_MODE_IN_LIST = 4;
	public static final int TYPE_MODE_TEST = 5;
	public static final int TYPE_MODE_SERVICE = 6;

	public static final int CAMERA_MJPEG_JPEG = 0;
	public static final int CAMERA_H264_MPEG = 1;
	public static final int CAMERA_FOSCAM_H264 = 2;

	public static CameraImageView creat(Context context, CameraInfo camerainfo, Handler mHandler, int position, int count_reconnect, int type)
			throws IOException, SocketException {
		return Create(context, camerainfo, mHandler, position, count_reconnect, type);
	}

	public static CameraImageView creat(Context context, CameraInfo camerainfo, int position, int type) throws IOException, SocketException {
		return Create(context, camerainfo, null, position, 0, type);
	}

	// Factory Method

	private static CameraImageView Create(Context context, CameraInfo camerainfo, Handler mHandler, int position, int count_reconnect, int type)
			throws IOException, SocketException {
		// MODEL_TYPE 10 and 11 are tested before anything else, so brand and model name never
		// matter for them. Any other nonzero MODEL_TYPE gets the FFmpeg view.
		if (camerainfo.MODEL_TYPE == 10) {
			return new CameraImageViewDVR(context, camerainfo, mHandler, position, count_reconnect, type);
		}

		if (camerainfo.MODEL_TYPE == 11) {
			return new CameraImageViewDropcam(context, camerainfo, mHandler, position, count_reconnect, type);
		}

		if (camerainfo.MODEL_TYPE != 0) {
			return new CameraImageViewFFmpeg(context, camerainfo, mHandler, position, count_reconnect, type);
		}

		// MODEL_NAME must be non-null here, since equals and contains are called on it.
		if (camerainfo.MODEL_NAME.equals("IK-WP41A")) {
			return new CameraImageViewMjpeg(context, camerainfo, mHandler, position, count_reconnect, type);
		} else {
			// In full-screen mode, brand 92 excludes only names containing "jpeg" in any case,
			// while the next test excludes "FI9820" instead. Example: a brand 92 "FI9820W" gets
			// the HD view in TYPE_MODE_FULL. In TYPE_MODE4 it falls through to the later checks.
			if (camerainfo.BRAND.id == 92 && (camerainfo.MODEL_NAME.contains("FI98") || camerainfo.MODEL_NAME.contains("C"))
					&& !camerainfo.MODEL_NAME.toLowerCase().contains("jpeg")
					&& type == CameraFactory.TYPE_MODE_FULL) {
				return new CameraImageViewFoscamHD(context, camerainfo, mHandler, position, count_reconnect, type);
			}else 
			if (camerainfo.BRAND.id == 92 && (camerainfo.MODEL_NAME.contains("FI98") || camerainfo.MODEL_NAME.contains("C")) && !camerainfo.MODEL_NAME.contains("FI9820")) {
				return new CameraImageViewFoscamHD(context, camerainfo, mHandler, position, count_reconnect, type);
			} else {
				if (camerainfo.BRAND.id == 54 && camerainfo.BRAND.id == 145) {
					return new CameraImageViewAbus62000(context, camerainfo, mHandler, position, count_reconnect, type);
				} else {
					/*  TENVIS TH661 */
					if (camerainfo.BRAND.id == 39 && camerainfo.MODEL_NAME.equals("TH661")) {
						return new CameraImageViewTenvisTH661(context, camerainfo, mHandler, position, count_reconnect, type);
					} else {
						/*  AirCam  */
						if (camerainfo.BRAND.id == 269 && camerainfo.MODEL_NAME.equals("AirCam")) {
							return new CameraImageViewUbiquiti(context, camerainfo, mHandler, position, count_reconnect, type);
						} else {
							/*  GKB  */
							if (camerainfo.BRAND.name.equals("GKB")) {
								return new CameraImageViewGKB(context, camerainfo, mHandler, position, count_reconnect, type);
							} else {
								if (camerainfo.BRAND.id == 225 && camerainfo.MODEL_NAME.contains("FI98")) {
									return new CameraImageViewFoscamHD(context, camerainfo, mHandler, position, count_reconnect, type);
								}
							}
						}
					}
				}
			}
			return new CameraImageViewMjpeg(context, camerainfo, mHandler, position, count_reconnect, type);
		}
	}
}

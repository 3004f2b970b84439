package talbevan.com.util;

import android.net.Uri;

import talbevan.com.camera_control.CameraInfo;

/**
 * Settings sent to a Foscam HD camera through its CGIProxy.fcgi interface. Each call blocks on
 * the network, so callers run it on a worker thread; the reply is not checked.
 */
public class FoscamHdUtils {

    private static String get_command_url(CameraInfo camera, String command) {
        return camera.URL + ":" + camera.PORT + "/cgi-bin/CGIProxy.fcgi?" + command
                + "&usr=" + Uri.encode(camera.USER) + "&pwd=" + Uri.encode(camera.PASS);
    }

    /**
     * Snapshot quality (snapPicQuality) 0, low, so each polled JPEG is small.
     */
    public static void set_snap_quality_low(CameraInfo camera) {
        // The reply is discarded, so a camera that rejects the setting goes unnoticed.
        NetworkUtils.get_string_from_conection(
                get_command_url(camera, "cmd=setSnapConfig&snapPicQuality=0"), null, null);
    }

    /**
     * Sub stream format 1 (MJPEG), so the sub stream can be read as an MJPEG stream.
     */
    public static void set_sub_streamtype(CameraInfo camera) {
        NetworkUtils.get_string_from_conection(
                get_command_url(camera, "cmd=setSubStreamFormat&format=1"), null, null);
    }
}

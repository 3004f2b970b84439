/*
 * Picks the control class for a loaded CameraInfo by brand and model name, trying rules in a fixed
 * order and falling back to the base CameraControl when none returns. It returns null for model
 * type 999, so callers must handle having no control. Some brand names are compared after
 * upper-casing and trimming, others only trimmed and so case-sensitively; models are matched by
 * substring.
 */
package talbevan.com.camera_control;

import android.annotation.SuppressLint;
import android.os.Handler;

import talbevan.com.util.Utils;

@SuppressLint("DefaultLocale")
public class Control {

    public static CameraControl getControl(CameraInfo cam, Handler handler) {

        if (cam.MODEL_TYPE == 999) {
            return null;
        }
        if (cam.BRAND.name.toUpperCase().trim().equals("FOSCAM")) {

                // Within this brand, a model name holding FI98 or the letter C after upper-casing
                // gets FoscamH264HDControl unless it holds FI9820; a name with FI9820, or with
                // neither FI98 nor C, gets FoscamMjpegControl.
                if (cam.MODEL_NAME.trim().toUpperCase().contains("FI98") || cam.MODEL_NAME.trim().toUpperCase().contains("C") ) {
                    if(cam.MODEL_NAME.trim().toUpperCase().contains("FI9820")){
                        Utils.Log("HD", "foscam mjpeg");
                        return new FoscamMjpegControl(cam,handler);
                    }
                    Utils.Log("HD", "foscam hd");
                    return new FoscamH264HDControl(cam, handler);
                }
                Utils.Log("HD", "foscam mjpeg");
                return new FoscamMjpegControl(cam,handler);
        } else {
            // For every other brand, a model name holding FI98, checked case-sensitively, gets the
            // HD control before any brand id rule runs.
            if (cam.MODEL_NAME.trim().toUpperCase().contains("FI98")) {
                return new FoscamH264HDControl(cam, handler);
            } else {
                // Brand 354 gets the base control for two listed models and FoscamMjpegControl for
                // all its others.
                if (cam.BRAND.id == 354) {
                    if ((cam.MODEL_NAME.trim().contains("AJ-C0WA-C116")) || (cam.MODEL_NAME.trim().contains("AJ-C0WA-C126"))) {
                        return new CameraControl(cam,handler);
                    } else {
                        return new FoscamMjpegControl(cam,handler);
                    }
                } else {
                    if (cam.BRAND.name.toUpperCase().trim().equals("VIVOTEK")) {
                        // Models of this brand outside the list fall through to the base control
                        // at the end.
                        if ((cam.MODEL_NAME.trim().contains("7100 series")) ||
                                (cam.MODEL_NAME.trim().contains("Sd7151")) ||
                                (cam.MODEL_NAME.trim().contains("SD-7313")) ||
                                (cam.MODEL_NAME.trim().contains("PZ-7122")) ||
                                (cam.MODEL_NAME.trim().contains("PZ-71x1")) ||
                                (cam.MODEL_NAME.trim().contains("PZ-81xx")) ||
                                (cam.MODEL_NAME.trim().contains("PT8133"))) {
                            return new Like_camctrl_c0_preset_i(cam,handler);
                        }
                    } else if (cam.BRAND.id == 81 && cam.MODEL_NAME.contains("5300")) {
                        return new DLink_DCS5300_Control(cam,handler);
                    } else if (cam.BRAND.id == 81) {
                        return new DLinkControl(cam,handler);
                    }

                    else if(cam.BRAND.id==40&&cam.MODEL_NAME.contains("PX")){
                        // Brand 40 with PX in the model name gets _7LinkPX_3688_675Control.
                        Utils.Log("PX-3688-675","PX-3688-675");
                        return new _7LinkPX_3688_675Control(cam,handler);
                    }else if (cam.BRAND.name.toUpperCase().trim().equals("TRENDNET")) {

                        // Listed models of this brand share TrendnetLikeTV_IP100; matching is by
                        // substring of the upper-cased, trimmed name, so longer names holding a
                        // listed one also match.
                        if (cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP100W") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP200") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP200W") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP100") ||

                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP400") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP400W") ||

                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP501") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP600W") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP551") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP600W") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP551") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP551W") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP651") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP751") ||
                                cam.MODEL_NAME.trim().toUpperCase().contains("TV-IP751WC")) {
                            return new TrendnetLikeTV_IP100(cam,handler);
                        }
                    } else if (cam.BRAND.name.toUpperCase().trim().equals("D-LINK")) {

                        // These model strings must appear exactly, spacing and slashes included,
                        // since the name is only trimmed.
                        if (cam.MODEL_NAME.trim().contains("DCS- 930,930L") ||
                                cam.MODEL_NAME.trim().contains("DCS-932/DCS-930") ||
                                cam.MODEL_NAME.trim().contains("DCS-5020/DCS-5020L")) {
                            return new TrendnetLikeTV_IP100(cam,handler);
                        }
                    } else if (cam.BRAND.name.trim().equals("Marmitek")) {
                        // The next three brands are matched on the exact trimmed name, case
                        // included; each has one model using TrendnetLikeTV_IP100, and other
                        // models fall through.
                        if (cam.MODEL_NAME.trim().contains("IP RoboCam 8")) {
                            return new TrendnetLikeTV_IP100(cam,handler);
                        }
                    } else if (cam.BRAND.name.trim().equals("Repotec")) {
                        if (cam.MODEL_NAME.trim().contains("RP-VP370")) {
                            return new TrendnetLikeTV_IP100(cam,handler);
                        }
                    } else if (cam.BRAND.name.trim().equals("SparkLan")) {
                        if (cam.MODEL_NAME.trim().contains("CAS-370")) {
                            return new TrendnetLikeTV_IP100(cam,handler);
                        }
                    }else if(cam.BRAND.name.trim().equals("Amcrest")){
                        // Every model of this brand gets AmcrestControl, with the brand name
                        // compared case-sensitively.
                        return new AmcrestControl(cam,handler);
                    }
                }
            }
        }
        // Reached when no rule returned, including a matched brand whose model list did not match.
        return new CameraControl(cam, handler);
    }
}

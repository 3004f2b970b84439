/*
 * Turns one stored camera record into public fields that viewing and control code reads:
 * connection details, orientation flags, motion stream paths, and the full snapshot, MJPEG or RTSP
 * addresses built from them. A record comes from an id, looked up through
 * Utils.dbHelperCameraList, or from a Camera object. Camera type 999 takes the ONVIF path, and
 * every other type is resolved by MODEL_TYPE. For model type 0 the stream paths come from the
 * model database, and a mismatched model id is written back to the stored camera.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;

import talbevan.com.Object.Brand;
import talbevan.com.Object.Camera;
import talbevan.com.util.Utils;

import java.io.Serializable;

public class CameraInfo implements Serializable {
    private static final long serialVersionUID = -8319359316378523123L;
    /**
     * Codes stored in FLAG_MOTION: JPEG, MJPEG and MJPEG_JPEG say which URL_FULL_ addresses were
     * built for model type 0, JPEG is also used for type 11, and H264DVR for type 10.
     */
    public static final int JPEG = 1;
    public static final int MJPEG = 2;
    public static final int MJPEG_JPEG = 3;
    public static final int H264DVR = 4;
    public static final int FOSCAMH264 = 5;
    public int ID = 0;
    public String NAME = "";
    public String URL = "";
    public String URL_FULL_JPEG = "";
    public String URL_FULL_MJPEG = "";
    public String SECOND_URL_FULL_JPEG = "";
    public String SECOND_URL_FULL_MJPEG = "";
    public String USER = "";
    public String PASS = "";
    public int PORT = 80;
    public int CONTROL_PORT = 80;
    public int MODEL_ID = 1;
    public Brand BRAND;
    public int FLAG_MOTION = 0;
    public String MOTION = "";
    public String MOTION_MJPEG = "";
    public String MOTION_JPEG = "";
    /**
     * Static, so it is shared by all CameraInfo objects: get_camera_onvif sets it true and nothing
     * in this class sets it back to false.
     */
    public static boolean IS_ONVIF = false;

    public int AUDIO_ID = 0;
    public int TALK_ID = 0;

    public int MIRROR = 0;
    public int INVERT_IMAGE = 0;
    public int INVERT_PAN = 0;
    public int INVERT_TILT = 0;
    public int AUTO_START_AUDIO = 0;
    public int CHANNEL = 1;
    public int MODEL_TYPE = 0;
    public String MODEL_NAME = "";
    public int USE_HTTPS = 0;
    public int CAMERA_TYPE = 0;


    public boolean IS_FOSCAM_HD = false;

    public String RTSP_URL = "";
    public String SECOND_RTSP_URL = "";


    public String THUMB = "";
    /**
     * When this is 2, SECOND_URL and SECOND_PORT also build the SECOND_ addresses next to the main
     * ones; otherwise those keep their empty defaults.
     */
    public int NUMS_ADDRESS = 1;
    public String SECOND_URL = "";
    public int SECOND_PORT = 80;

    public int run_motion_detect = 1;

    private Camera  camera;

    /**
     * Loads the camera with this id from the camera list database and fills the fields from it.
     */
    public CameraInfo(int id) {
        get_one_camera(id);
    }

    public CameraInfo(Camera cam) {
        get_one_camera(cam);
    }

    /**
     * Sets nothing: every field keeps its default, so BRAND stays null and MODEL_TYPE is 0.
     */
    public CameraInfo(boolean isOnvif, Camera cam) {
    }

    public void get_one_camera(int id) {
        get_one_camera(Utils.dbHelperCameraList.get_one_camera(id));
    }

    /**
     * The brand is fixed as id 0 named ONVIF, MODEL_ID is 0, and the only stream address taken is
     * the stored rtsp_uri, trimmed; CONTROL_PORT, FLAG_MOTION and the URL_FULL_ fields are not
     * touched, so a new object keeps 80, 0 and empty.
     */
    public void get_camera_onvif(Camera cam) {
        this.camera = cam;
        IS_ONVIF = true;
        ID = cam.id;
        BRAND = new Brand(0, "ONVIF");
        MODEL_NAME = "Onvif";
        NAME = cam.name;
        URL = cam.url;
        PORT = cam.port;
        USER = cam.username;
        PASS = cam.password;
        MODEL_ID = 0;
        USE_HTTPS = cam.use_https;
        MIRROR = cam.Mirror;
        INVERT_IMAGE = cam.InvertImage;
        INVERT_PAN = cam.InvertPan;
        INVERT_TILT = cam.InvertTilt;
        CAMERA_TYPE = cam.camera_type;
        AUTO_START_AUDIO = cam.AutoStartAudio;
        CHANNEL = cam.Channel;
        MODEL_TYPE = cam.camera_type;
        THUMB = cam.thumb;
        NUMS_ADDRESS = cam.nums_address;
        SECOND_URL = cam.second_url;
        SECOND_PORT = cam.second_port;
        run_motion_detect = cam.run_motion_detect;
        RTSP_URL = cam.rtsp_uri.trim();
    }

    public void get_one_camera(Camera cam) {

        // Type 999 marks an ONVIF camera; any other type copies the stored fields and then builds
        // addresses by MODEL_TYPE, which equals camera_type.
        if (cam.camera_type == 999) {
            get_camera_onvif(cam);
        } else {
            ID = cam.id;
            BRAND = new Brand(cam.brand_id, cam.brand_name);
            MODEL_NAME = cam.model_name;
            NAME = cam.name;
            URL = cam.url;
            PORT = cam.port;
            USER = cam.username;
            PASS = cam.password;
            MODEL_ID = cam.model_id;
            USE_HTTPS = cam.use_https;
            MIRROR = cam.Mirror;
            INVERT_IMAGE = cam.InvertImage;
            INVERT_PAN = cam.InvertPan;
            INVERT_TILT = cam.InvertTilt;
            CAMERA_TYPE = cam.camera_type;
            AUTO_START_AUDIO = cam.AutoStartAudio;
            CHANNEL = cam.Channel;
            MODEL_TYPE = cam.camera_type;
            THUMB = cam.thumb;
            NUMS_ADDRESS = cam.nums_address;
            SECOND_URL = cam.second_url;
            SECOND_PORT = cam.second_port;
            run_motion_detect = cam.run_motion_detect;

            // Model type 0 takes its snapshot and MJPEG paths from the model database by brand id
            // and model name.
            if (MODEL_TYPE == 0) {
                CONTROL_PORT = cam.port;
                // Cursor columns: 0 is the MJPEG path, 1 the JPEG path, 2 the model id, 3 the
                // model name. When the id differs from the stored one, the camera record is
                // rewritten with the database id and name so later loads match, and MODEL_ID
                // follows; MODEL_NAME keeps the old name for this load.
                Cursor c = Utils.dbHelper.get_motion(cam.brand_id, cam.model_name);
                if (c.moveToFirst()) {
                    MOTION_MJPEG = c.getString(0);
                    MOTION_JPEG = c.getString(1);
                    if (cam.model_id != c.getInt(2)) {

                        cam.model_id = c.getInt(2);
                        cam.model_name = c.getString(3);
                        Utils.dbHelperCameraList.update_camera(cam);
                        MODEL_ID = cam.model_id;
                    }
                } else {
                    // No row for this exact model: the first cursor is closed before the variable
                    // is reused, and the first motion row for any model of the brand is taken
                    // instead, with the same id correction. If that also finds nothing, both paths
                    // stay empty.
                    c.close();
                    c = Utils.dbHelper.get_all_model_motion(cam.brand_id);
                    if (c.moveToFirst()) {
                        MOTION_MJPEG = c.getString(0);
                        MOTION_JPEG = c.getString(1);
                        if (cam.model_id != c.getInt(2)) {

                            cam.model_id = c.getInt(2);
                            cam.model_name = c.getString(3);
                            Utils.dbHelperCameraList.update_camera(cam);
                            MODEL_ID = cam.model_id;
                        }
                    }
                }
                // Closes whichever cursor is current, which on the fallback path is the second
                // one.
                c.close();
                // {password} is replaced only inside this step, so a path holding {password}
                // without {username} keeps it; both values are URI-encoded.
                if (MOTION_JPEG.contains("{username}")) {
                    if (USER == "" || USER == null) {

                    } else {
                        MOTION_JPEG = MOTION_JPEG.replace("{username}", Uri.encode(USER));
                        MOTION_JPEG = MOTION_JPEG.replace("{password}", Uri.encode(PASS));
                    }
                }
                if (MOTION_MJPEG.contains("{username}")) {
                    if (USER == "" || USER == null) {

                    } else {
                        MOTION_MJPEG = MOTION_MJPEG.replace("{username}", Uri.encode(USER));
                        MOTION_MJPEG = MOTION_MJPEG.replace("{password}", Uri.encode(PASS));
                    }
                }
                if (MOTION_MJPEG.equals("") || MOTION_JPEG.equals("")) {
                    if (!MOTION_MJPEG.equals("")) {
                        FLAG_MOTION = MJPEG;
                        URL_FULL_MJPEG = URL + ":" + PORT + "/" + MOTION_MJPEG;
                        URL_FULL_JPEG = "";

                        if (NUMS_ADDRESS == 2) {
                            SECOND_URL_FULL_MJPEG = SECOND_URL + ":" + SECOND_PORT + "/" + MOTION_MJPEG;
                            SECOND_URL_FULL_JPEG = "";
                        }
                    } else {
                        FLAG_MOTION = JPEG;
                        URL_FULL_MJPEG = "";
                        URL_FULL_JPEG = URL + ":" + PORT + "/" + MOTION_JPEG;

                        if (NUMS_ADDRESS == 2) {
                            SECOND_URL_FULL_MJPEG = "";
                            SECOND_URL_FULL_JPEG = SECOND_URL + ":" + SECOND_PORT + "/" + MOTION_JPEG;
                        }
                    }
                } else {
                    FLAG_MOTION = MJPEG_JPEG;
                    URL_FULL_MJPEG = URL + ":" + PORT + "/" + MOTION_MJPEG;
                    URL_FULL_JPEG = URL + ":" + PORT + "/" + MOTION_JPEG;

                    if (NUMS_ADDRESS == 2) {
                        SECOND_URL_FULL_MJPEG = SECOND_URL + ":" + SECOND_PORT + "/" + MOTION_MJPEG;
                        SECOND_URL_FULL_JPEG = SECOND_URL + ":" + SECOND_PORT + "/" + MOTION_JPEG;
                    }
                }

                // Brand 92 with H264 in the model name is flagged as HD and skips the audio and
                // talk lookups, so AUDIO_ID and TALK_ID stay 0.
                if (BRAND.id == 92 && MODEL_NAME.contains("H264")) {
                    IS_FOSCAM_HD = true;
                } else {

                    AUDIO_ID = Utils.dbHelper.id_audio(MODEL_ID);
                    TALK_ID = Utils.dbHelper.get_talk_id(MODEL_ID);
                }
            }else if(MODEL_TYPE == 11) {
                // Type 11 has a single JPEG address in which URL is the uuid query value, so no
                // port or motion path is used.
                URL_FULL_JPEG="https://nexusapi.dropcam.com/get_image?width=400&uuid="+URL;
                FLAG_MOTION = JPEG;
            }else if(MODEL_TYPE == 10) {
                // Type 10 only sets the flag; no address is built here.
                FLAG_MOTION = H264DVR;
            }else if(MODEL_TYPE==12){
                CONTROL_PORT = cam.port;
                Cursor c = Utils.dbHelper.get_streaming_url(cam.brand_id, cam.model_name);
                c.moveToFirst();
                if (cam.use_https == 0) {
                    RTSP_URL = "http" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + URL.substring(7, URL.length()) + ":" + PORT + "/" + c.getString(0);
                }else{
                    RTSP_URL = "https" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + URL.substring(8, URL.length()) + ":" + PORT + "/" + c.getString(0);
                }
                Utils.Log(RTSP_URL);
                c.close();
            }


            else if (MODEL_TYPE != 999) {
                {
                    // Every remaining type lands here, since type 999 went to the ONVIF path
                    // above. The control port has its own stored field, the scheme is always rtsp,
                    // and use_https only decides whether seven or eight leading characters are cut
                    // from URL and SECOND_URL.
                    CONTROL_PORT = cam.control_port;
                    Cursor c = Utils.dbHelper.get_streaming_url(cam.brand_id, cam.model_name);
                    c.moveToFirst();
                    if (cam.use_https == 0) {
                        RTSP_URL = "rtsp" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + URL.substring(7, URL.length()) + ":" + PORT + "/" + c.getString(0);
                        if (NUMS_ADDRESS == 2) {
                            SECOND_RTSP_URL = "rtsp" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + SECOND_URL.substring(7, SECOND_URL.length()) + ":" + SECOND_PORT + "/" + c.getString(0);
                        }
                    } else {
                        RTSP_URL = "rtsp" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + URL.substring(8, URL.length()) + ":" + PORT + "/" + c.getString(0);
                        if (NUMS_ADDRESS == 2) {
                            SECOND_RTSP_URL = "rtsp" + "://" + Uri.encode(USER) + ":" + Uri.encode(PASS) + "@" + SECOND_URL.substring(8, SECOND_URL.length()) + ":" + SECOND_PORT + "/" + c.getString(0);
                        }
                    }

                    // The streaming path may hold placeholders of its own; they are filled after
                    // the address is built, in the same way as the motion paths.
                    if (RTSP_URL.contains("{username}")) {
                        if (USER == "" || USER == null) {

                        } else {
                            RTSP_URL = RTSP_URL.replace("{username}", Uri.encode(USER));
                            RTSP_URL = RTSP_URL.replace("{password}", Uri.encode(PASS));
                        }
                    }

                    // The second address is only filled when it was built, that is when
                    // NUMS_ADDRESS is 2.
                    if (NUMS_ADDRESS == 2 && SECOND_RTSP_URL.contains("{username}")) {
                        if (USER == "" || USER == null) {

                        } else {
                            SECOND_RTSP_URL = SECOND_RTSP_URL.replace("{username}", Uri.encode(USER));
                            SECOND_RTSP_URL = SECOND_RTSP_URL.replace("{password}", Uri.encode(PASS));
                        }
                    }
                    c.close();
                }
            }
        }
    }
}

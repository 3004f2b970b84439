/*
 * Controls an MJPEG camera through its camera_control.cgi and decoder_control.cgi endpoints, with
 * the credentials URL-encoded into each query. The constructor starts a thread that reads the
 * current brightness and contrast through getState. Until that read succeeds, both values stay -1
 * and the brightness and contrast actions do nothing. Each action moves its cached value by a
 * fixed step, clamps it, and appends it as the value parameter. DO_MORE routes the two contrast
 * entries this class adds to the name list to those methods.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;

import talbevan.com.util.NetworkUtils;
import talbevan.com.util.StringUtils;
import talbevan.com.util.Utils;

public class FoscamMjpegControl extends CameraControl {
    private static final long serialVersionUID = 1L;
    /**
     * -1 means the camera's value has not been read yet; the brightness and contrast actions test
     * for it.
     */
    private int m_Brightness = -1;
    private int m_Contrast = -1;
    public String CONTRAST = "";

    public FoscamMjpegControl(final CameraInfo camera, Handler handler) {
        super(camera, handler);
        String encoded_user = Uri.encode(camera.USER);
        String encoded_pass = Uri.encode(camera.PASS);
        // Both brightness prefixes are the same param=1 command; the direction comes only from how
        // m_Brightness is changed before it is appended.
        BRIGHTMINUS = String.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=1&value=", encoded_user, encoded_pass);
        BRIGHTPLUS = String.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=1&value=", encoded_user, encoded_pass);
        CONTRAST = String.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=2&value=", encoded_user, encoded_pass);
        list_more_control_name.add("Contrast +");
        list_more_control_name.add("Contrast -");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the current settings from camera.PORT, not from CONTROL_PORT.
                String url = camera.URL + ":" + camera.PORT + String.format("/get_camera_params.cgi?user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
                getState(url, camera.USER, camera.PASS);
            }
        }).start();
        // The preset-set commands use the even codes 30 to 44, one for each of presets 1 to 8.
        SETPRESET1 = String.format("decoder_control.cgi?command=30&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET2 = String.format("decoder_control.cgi?command=32&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET3 = String.format("decoder_control.cgi?command=34&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET4 = String.format("decoder_control.cgi?command=36&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET5 = String.format("decoder_control.cgi?command=38&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET6 = String.format("decoder_control.cgi?command=40&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET7 = String.format("decoder_control.cgi?command=42&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
        SETPRESET8 = String.format("decoder_control.cgi?command=44&user=%1$s&pwd=%2$s", encoded_user, encoded_pass);
    }

    @Override
    public void DO_BRIGHT_MINUS() {
        if (m_Brightness != -1) {
            // Steps down by 16 with a floor of 16; for example, 96 gives 80 and 20 gives 16.
            m_Brightness = Math.max(16, m_Brightness - 16);
            do_control(BRIGHTMINUS + m_Brightness, "Bright Minus");
        }
    }

    @Override
    public void DO_BRIGHT_PLUS() {
        if (m_Brightness != -1) {
            // Steps up by 16 with a cap of 240; for example, 96 gives 112 and 230 gives 240.
            m_Brightness += 16;
            m_Brightness = Math.min(240, m_Brightness);
            do_control(BRIGHTPLUS + m_Brightness, "Bright Plus");
        }
    }

    public void DO_CONTRAST_MINUS() {
        if (m_Contrast != -1) {
            // Contrast moves one step within 0 to 6; from the default 3, minus gives 2 and plus
            // gives 4.
            m_Contrast = Math.max(0, m_Contrast - 1);
            do_control(CONTRAST + m_Contrast, "Contract Minus");
        }
    }

    public void DO_CONTRAST_PLUS() {
        if (m_Contrast != -1) {
            m_Contrast += 1;
            m_Contrast = Math.min(6, m_Contrast);
            do_control(CONTRAST + m_Contrast, "Contract Plus");
        }
    }

    @Override
    public void DO_MORE(int position_arr) {
        // Matched by name text rather than by position, because the constructor adds these two
        // names without adding any commands.
        if (list_more_control_name.get(position_arr).contains("Contrast +")) {
            DO_CONTRAST_PLUS();
        } else if (list_more_control_name.get(position_arr).contains("Contrast -")) {
            DO_CONTRAST_MINUS();
        } else
            do_control(list_more_control_command.get(position_arr), list_more_control_name.get(position_arr));
    }

    public void getState(String url, String user, String pass) {
        try {
            String result = NetworkUtils.get_string_from_conection(url, user, pass);
            // Values missing from the reply fall back to 96 for brightness and 3 for contrast. Any
            // exception here leaves the values as they were, which before the first success is -1.
            m_Brightness = StringUtils.parseInt(getConfigValue(result, "brightness"), 96);
            m_Contrast = StringUtils.parseInt(getConfigValue(result, "contrast"), 3);
            Utils.Log("contrast", m_Contrast + "");
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text after key= up to the next ';'; for example, "brightness=96;" inside the
     * reply gives "96". Returns null when the key is not found at a position above 0. A missing
     * ';' makes substring throw, which getState catches.
     */
    public static String getConfigValue(String str, String key) {
        String search = key + "=";
        String result = null;
        int pos = str.indexOf(search);
        if (pos > 0) {
            int startPos = pos + search.length();
            int endPos = str.indexOf(';', startPos);
            result = str.substring(startPos, endPos);
        }
        return result;
    }

}

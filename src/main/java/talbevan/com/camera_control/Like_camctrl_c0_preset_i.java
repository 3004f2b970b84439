/*
 * Controls a camera whose preset names appear as camctrl_c0_preset_iN_name entries in the reply of
 * cgi-bin/viewer/getparam.cgi?camctrl. The constructor empties PRESET1 to PRESET8 and starts a
 * thread that fetches that reply with Apache HttpClient, using the camera credentials and
 * 15-second timeouts. getListPreset reads eight name slots and URL-encodes each non-empty name
 * into a recall.cgi command. It signals load_preset_done when at least one command was built.
 * GO_PRESET_n sends PRESETn with the name in Preset as the label, so it relies on the fetch thread
 * having created Preset.
 */
package talbevan.com.camera_control;

import android.os.Handler;
import android.widget.Button;

import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import libs.ipcam.cameraapp.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Like_camctrl_c0_preset_i extends CameraControl {
    private static final long serialVersionUID = -1376670376679192304L;
    /**
     * %1$s appears twice and is filled with String.replace, which substitutes every occurrence, so
     * presetname and recall carry the same encoded name.
     */
    private String COMMAND_GOTO_PRESET = "cgi-bin/camctrl/recall.cgi?presetname=%1$s&recall=%1$s";
    private String[] Preset;

    public Like_camctrl_c0_preset_i(CameraInfo camera, Handler handler) {
        super(camera, handler);
        // Empty strings mark presets with no recall command yet; the check at the end of
        // getListPreset compares against these values.
        PRESET1 = "";
        PRESET2 = "";
        PRESET3 = "";
        PRESET4 = "";
        PRESET5 = "";
        PRESET6 = "";
        PRESET7 = "";
        PRESET8 = "";

        final String url = camera.URL + ":" + camera.PORT + "/"
                + "cgi-bin/viewer/getparam.cgi?camctrl";

        Utils.Log("url", url);

        // The request can block for up to the 15-second timeouts, so it runs off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getListPreset(url, camera.USER, camera.PASS);
            }
        }).start();

    }

    @Override
    public void GO_HOME(Button btn) {
        do_control(HOME, "Stop");
        btn.setBackgroundResource(R.drawable.img_home1);
    }

    @Override
    public void GO_PRESET_1() {
        do_control(PRESET1, Preset[0]);
    }

    @Override
    public void GO_PRESET_2() {
        do_control(PRESET2, Preset[1]);
    }

    @Override
    public void GO_PRESET_3() {
        do_control(PRESET3, Preset[2]);
    }

    @Override
    public void GO_PRESET_4() {
        do_control(PRESET4, Preset[3]);
    }

    @Override
    public void GO_PRESET_5() {
        do_control(PRESET5, Preset[4]);
    }

    @Override
    public void GO_PRESET_6() {
        do_control(PRESET6, Preset[5]);
    }

    @Override
    public void GO_PRESET_7() {
        do_control(PRESET7, Preset[6]);
    }

    @Override
    public void GO_PRESET_8() {
        do_control(PRESET8, Preset[7]);
    }

    public void getListPreset(String url, String user, String pass) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = null;
        HttpResponse response;
        // Created before the request, so Preset is non-null even when the fetch fails; in that
        // case its entries stay null.
        Preset = new String[8];
        try {
            HttpGet getRequest = new HttpGet(url);
            // The credentials apply to any host and port, and they are set only when both the user
            // and the password are non-null.
            if (user != null && pass != null) {
                httpClient.getCredentialsProvider().setCredentials(
                        new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                        new UsernamePasswordCredentials(user, pass));
            }
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
            httpClient.setParams(httpParameters);
            response = httpClient.execute(getRequest);
            HttpEntity getResponseEntity = response.getEntity();
            result = EntityUtils.toString(getResponseEntity);
            Utils.Log("result", result);
            // Exactly eight slots are scanned, and index i maps to PRESET(i+1).
            for (int i = 0; i < 8; i++) {
                if (result != null) {
                    // Example: a reply entry camctrl_c0_preset_i0_name='Gate' yields "Gate" for
                    // slot 0.
                    Preset[i] = getPresetName(result, "camctrl_c0_preset_i" + i + "_name='", "'");
                    String encoded_name = "";
                    if (!Preset[i].isEmpty()) {
                        // Uses the single-argument URLEncoder.encode, so a space becomes '+'; for
                        // example, "Gate 1" gives presetname=Gate+1&recall=Gate+1.
                        encoded_name = URLEncoder.encode(Preset[i].replace("+", "%20"));
                    }
                    // A slot with an empty name leaves its PRESETn at the empty string.
                    if (!encoded_name.isEmpty())
                        switch (i) {
                            case 0:
                                PRESET1 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET1", PRESET1);
                                break;
                            case 1:
                                PRESET2 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET2", PRESET2);
                                break;
                            case 2:
                                PRESET3 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET3", PRESET3);
                                break;
                            case 3:
                                PRESET4 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET4", PRESET4);
                                break;
                            case 4:
                                PRESET5 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET5", PRESET5);
                                break;
                            case 5:
                                PRESET6 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET6", PRESET6);
                                break;
                            case 6:
                                PRESET7 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET7", PRESET7);
                                break;
                            case 7:
                                PRESET8 = COMMAND_GOTO_PRESET.replace("%1$s", encoded_name);
                                Utils.Log("PRESET8", PRESET8);
                                break;
                        }
                }
            }
        } catch (ClientProtocolException e) {
            Utils.Log("result", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Utils.Log("result", "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Utils.Log("result", "Exception");
            e.printStackTrace();
        }
        // Failures above are only logged, so control always reaches this check. load_preset_done
        // is signalled only if at least one PRESETn was reassigned from the empty string set in
        // the constructor.
        if (PRESET1 != "" || PRESET2 != "" || PRESET3 != "" || PRESET4 != ""
                || PRESET5 != "" || PRESET6 != "" || PRESET7 != "" || PRESET8 != "") {
            load_preset_done();
        }
    }

    /**
     * Returns the text after the first startTag up to the next endTag. Searching for endTag from
     * startPos matters because startTag itself ends with the same quote character. An
     * IndexOutOfBoundsException from substring leaves the empty default.
     */
    public static String getPresetName(String str, String startTag, String endTag) {
        String xmlStr = "";
        try {
            int startPos = str.indexOf(startTag) + startTag.length();
            int endPos = str.indexOf(endTag, startPos);
            xmlStr = str.substring(startPos, endPos);
        } catch (IndexOutOfBoundsException e) {
        }
        return xmlStr;
    }


}

/*
 * Sends control commands such as pan, tilt, zoom, focus, light, presets and custom actions to one
 * network camera, and reports results through an Android Handler. The constructor starts a
 * background thread that may rewrite the camera's base URL and port from a redirect and fetch an
 * i-Catcher key. It then fills the public command fields from one database row and builds the
 * parallel "more" lists. Each action method picks a command string and passes it to do_control,
 * which joins base URL, control port and command and sends it on a new thread, retrying through
 * do_control2 on a 401 or an exception. Because the redirect thread runs alongside, a command sent
 * right after construction can still go to the old URL without the i-Catcher key.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Button;

import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;

import libs.ipcam.cameraapp.R;

/**
 * Holds the command templates for one camera and sends them; every network call runs on its own
 * short-lived thread, and outcomes reach the caller only as Handler messages.
 */
public class CameraControl implements Serializable {
	private static final long serialVersionUID = 3851126258153591876L;
	/**
	 * Shared with the background redirect thread, which may overwrite its URL and CONTROL_PORT
	 * after the constructor returns, so later commands pick up the new address.
	 */
	protected CameraInfo camera;
    /**
     * Receives what-code 1 messages carrying the command name (or the name plus " failed"),
     * what-code 4 once loading ends, and what-code 6 from load_preset_done.
     */
    protected Handler handler;
	/**
	 * Each command field holds the path and query that follow "base:port/" in the request, and an
	 * empty string means the camera has no such command. The constructor fills most of them from
	 * the cursor; ADDPRESET is built by ADD_PRESET, and the CUSTOM_nNAME fields hold labels, not
	 * requests.
	 */
	public String UP = "", DOWN = "", LEFT = "", RIGHT = "", ZOOMIN = "", ZOOMOUT = "",
            PRESET1 = "", PRESET2 = "", PRESET3 = "", PRESET4 = "", PRESET5 = "", PRESET6 = "", PRESET7 = "", PRESET8 = "",
            SETPRESET1 = "", SETPRESET2 = "", SETPRESET3 = "", SETPRESET4 = "", SETPRESET5 = "", SETPRESET6 = "", SETPRESET7 = "", SETPRESET8 = "",
            ADDPRESET = "", HOME = "", FOCUSAUTO = "", FOCUSMINUS = "", FOCUSPLUS = "",
            BRIGHTMINUS = "", BRIGHTPLUS = "", LIGHTON = "", LIGHTOFF = "", SCANHO = "", SCANVE = "",
            CUSTOM_1 = "", CUSTOM_2 = "", CUSTOM_3 = "", CUSTOM_4 = "", CUSTOM_5 = "",CUSTOM_6 = "", CUSTOM_7 = "", CUSTOM_8 = "",CUSTOM_9 = "",CUSTOM_10 = "",
            CUSTOM_1NAME = "", CUSTOM_2NAME = "", CUSTOM_3NAME = "", CUSTOM_4NAME = "", CUSTOM_5NAME = "",CUSTOM_6NAME = "", CUSTOM_7NAME = "", CUSTOM_8NAME = "",CUSTOM_9NAME = "",CUSTOM_10NAME = "",
            PRIVACY_ON = "", PRIVACY_OFF = "", ALARM_ON = "", REBOOT_CAM = "",STOP_ZOOM="",STOP_PAN = "";

    public boolean manual_stop_pan = false;
    /**
     * False by default, so requests go to camera.URL until set_url(true) switches them to
     * camera.SECOND_URL.
     */
    private boolean use_second_url;

    /**
     * Parallel lists: the name at index i labels the command at index i, so DO_MORE can send a
     * command by its position in the name list.
     */
    public ArrayList<String> list_more_control_name,list_more_control_command;
    /**
     * Stays empty until the redirect thread stores an i-Catcher key; while it is empty, any
     * {icatcher} placeholder in a command is sent unreplaced.
     */
    private String key_icatcher = "";

    /**
     * Reads the camera's command row and announces completion with load_done; the network work
     * started by process_redirect may still be running when this returns.
     */
    public CameraControl(CameraInfo camera, Handler handler) {
        super();
        this.camera = camera;
        this.handler = handler;
        // Started before the database read, so the redirect and key lookup overlap with loading
        // the commands instead of delaying it.
        process_redirect();

		// The row is looked up by model id first; if that gives no rows, the cursor is closed and
		// the lookup is repeated by brand id and model name. Every column below is read from the
		// first row, so one of the two queries must return a row.
		Cursor cc = Utils.dbHelper.get_camera_control(camera.MODEL_ID);
        if (cc.getCount() == 0) {
        	cc.close();
            cc = Utils.dbHelper.get_camera_control(camera.BRAND.id, camera.MODEL_NAME);
        }
        cc.moveToFirst();
        // Columns are read by position, so the order of columns in the query decides which field
        // each one fills: 0 left, 1 up, 2 right, 3 down, 4 zoom in, 5 zoom out. A null column
        // keeps the field at "".
        if (!cc.isNull(0)) {
        	LEFT = cc.getString(0);
            // Placeholders are filled only when the template contains {username}; a template
            // holding only {password} is sent as is. Both values are percent-encoded, so a user "a
            // b" becomes "a%20b" inside the URL.
            if (LEFT.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                LEFT = LEFT.replace("{username}", Uri.encode(camera.USER));
                LEFT = LEFT.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(1)) {
        	UP = cc.getString(1);
            if (UP.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                UP = UP.replace("{username}", Uri.encode(camera.USER));
                UP = UP.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(2)) {
        	RIGHT = cc.getString(2);
            if (RIGHT.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                RIGHT = RIGHT.replace("{username}", Uri.encode(camera.USER));
                RIGHT = RIGHT.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(3)) {
        	DOWN = cc.getString(3);
            if (DOWN.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                DOWN = DOWN.replace("{username}", Uri.encode(camera.USER));
                DOWN = DOWN.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(4)) {
        	ZOOMIN = cc.getString(4);
            if (ZOOMIN.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                ZOOMIN = ZOOMIN.replace("{username}", Uri.encode(camera.USER));
                ZOOMIN = ZOOMIN.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(5)) {
        	ZOOMOUT = cc.getString(5);
            if (ZOOMOUT.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                ZOOMOUT = ZOOMOUT.replace("{username}", Uri.encode(camera.USER));
                ZOOMOUT = ZOOMOUT.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // Columns 6 to 13 are the eight go-to-preset commands, in order, each given the same
        // credential substitution as the moves.
        if (!cc.isNull(6)) {
        	PRESET1 = cc.getString(6);
            if (PRESET1.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET1 = PRESET1.replace("{username}", Uri.encode(camera.USER));
                PRESET1 = PRESET1.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(7)) {
        	PRESET2 = cc.getString(7);
            if (PRESET2.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET2 = PRESET2.replace("{username}", Uri.encode(camera.USER));
                PRESET2 = PRESET2.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(8)) {
        	PRESET3 = cc.getString(8);
            if (PRESET3.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET3 = PRESET3.replace("{username}", Uri.encode(camera.USER));
                PRESET3 = PRESET3.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(9)) {
        	PRESET4 = cc.getString(9);
            if (PRESET4.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET4 = PRESET4.replace("{username}", Uri.encode(camera.USER));
                PRESET4 = PRESET4.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(10)) {
        	PRESET5 = cc.getString(10);
            if (PRESET5.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET5 = PRESET5.replace("{username}", Uri.encode(camera.USER));
                PRESET5 = PRESET5.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(11)) {
        	PRESET6 = cc.getString(11);
            if (PRESET6.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET6 = PRESET6.replace("{username}", Uri.encode(camera.USER));
                PRESET6 = PRESET6.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(12)) {
        	PRESET7 = cc.getString(12);
            if (PRESET7.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET7 = PRESET7.replace("{username}", Uri.encode(camera.USER));
                PRESET7 = PRESET7.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(13)) {
        	PRESET8 = cc.getString(13);
            if (PRESET8.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRESET8 = PRESET8.replace("{username}", Uri.encode(camera.USER));
                PRESET8 = PRESET8.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // Columns 14 to 16 are auto focus, focus minus and focus plus.
        if (!cc.isNull(14)) {
        	FOCUSAUTO = cc.getString(14);
            if (FOCUSAUTO.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                FOCUSAUTO = FOCUSAUTO.replace("{username}", Uri.encode(camera.USER));
                FOCUSAUTO = FOCUSAUTO.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(15)) {
        	FOCUSMINUS = cc.getString(15);
            if (FOCUSMINUS.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                FOCUSMINUS = FOCUSMINUS.replace("{username}", Uri.encode(camera.USER));
                FOCUSMINUS = FOCUSMINUS.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(16)) {
        	FOCUSPLUS = cc.getString(16);
            if (FOCUSPLUS.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                FOCUSPLUS = FOCUSPLUS.replace("{username}", Uri.encode(camera.USER));
                FOCUSPLUS = FOCUSPLUS.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // Brightness comes as column 17 for plus and column 18 for minus, the reverse of the focus
        // order above.
        if (!cc.isNull(17)) {
        	BRIGHTPLUS = cc.getString(17);
            if (BRIGHTPLUS.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                BRIGHTPLUS = BRIGHTPLUS.replace("{username}", Uri.encode(camera.USER));
                BRIGHTPLUS = BRIGHTPLUS.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(18)) {
        	BRIGHTMINUS = cc.getString(18);
            if (BRIGHTMINUS.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                BRIGHTMINUS = BRIGHTMINUS.replace("{username}", Uri.encode(camera.USER));
                BRIGHTMINUS = BRIGHTMINUS.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(19)) {
        	LIGHTON = cc.getString(19);
            if (LIGHTON.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                LIGHTON = LIGHTON.replace("{username}", Uri.encode(camera.USER));
                LIGHTON = LIGHTON.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(20)) {
        	LIGHTOFF = cc.getString(20);
            if (LIGHTOFF.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                LIGHTOFF = LIGHTOFF.replace("{username}", Uri.encode(camera.USER));
                LIGHTOFF = LIGHTOFF.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // Columns 21 and 22 are the horizontal and vertical scan commands; DO_SCAN_HORZ and
        // DO_SCAN_VERT may swap them when the image is inverted.
        if (!cc.isNull(21)) {
        	SCANHO = cc.getString(21);
            if (SCANHO.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                SCANHO = SCANHO.replace("{username}", Uri.encode(camera.USER));
                SCANHO = SCANHO.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(22)) {
        	SCANVE = cc.getString(22);
            if (SCANVE.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                SCANVE = SCANVE.replace("{username}", Uri.encode(camera.USER));
                SCANVE = SCANVE.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // Column 23 is the home command, which GO_HOME sends without a following stop.
        if (!cc.isNull(23)) {
        	HOME = cc.getString(23);
            if (HOME.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                HOME = HOME.replace("{username}", Uri.encode(camera.USER));
                HOME = HOME.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        // Columns 24 to 33 are the ten custom commands; a custom command is listed in the "more"
        // lists only if its label from columns 34 to 43 is also non-empty.
        if (!cc.isNull(24)) {
        	CUSTOM_1 = cc.getString(24);
            if (CUSTOM_1.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_1 = CUSTOM_1.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_1 = CUSTOM_1.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(25)) {
        	CUSTOM_2 = cc.getString(25);
            if (CUSTOM_2.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_2 = CUSTOM_2.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_2 = CUSTOM_2.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(26)) {
        	CUSTOM_3 = cc.getString(26);
            if (CUSTOM_3.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_3 = CUSTOM_3.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_3 = CUSTOM_3.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(27)) {
        	CUSTOM_4 = cc.getString(27);
            if (CUSTOM_4.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_4 = CUSTOM_4.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_4 = CUSTOM_4.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(28)) {
        	CUSTOM_5 = cc.getString(28);
            if (CUSTOM_5.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_5 = CUSTOM_5.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_5 = CUSTOM_5.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(29)) {
        	CUSTOM_6 = cc.getString(29);
            if (CUSTOM_6.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_6 = CUSTOM_6.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_6 = CUSTOM_6.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(30)) {
        	CUSTOM_7 = cc.getString(30);
            if (CUSTOM_7.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_7 = CUSTOM_7.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_7 = CUSTOM_7.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(31)) {
        	CUSTOM_8 = cc.getString(31);
            if (CUSTOM_8.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_8 = CUSTOM_8.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_8 = CUSTOM_8.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(32)) {
        	CUSTOM_9 = cc.getString(32);
            if (CUSTOM_9.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_9 = CUSTOM_9.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_9 = CUSTOM_9.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        if (!cc.isNull(33)) {
        	CUSTOM_10 = cc.getString(33);
            if (CUSTOM_10.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                CUSTOM_10 = CUSTOM_10.replace("{username}", Uri.encode(camera.USER));
                CUSTOM_10 = CUSTOM_10.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        // The custom labels in columns 34 to 43 are display text, so no credential placeholders
        // are filled in them.
        if (!cc.isNull(34)) {
        	CUSTOM_1NAME = cc.getString(34);
        }
        if (!cc.isNull(35)) {
        	CUSTOM_2NAME = cc.getString(35);
        }
        if (!cc.isNull(36)) {
        	CUSTOM_3NAME = cc.getString(36);
        }
        if (!cc.isNull(37)) {
        	CUSTOM_4NAME = cc.getString(37);
        }
        if (!cc.isNull(38)) {
        	CUSTOM_5NAME = cc.getString(38);
        }
        if (!cc.isNull(39)) {
        	CUSTOM_6NAME = cc.getString(39);
        }
        if (!cc.isNull(40)) {
        	CUSTOM_7NAME = cc.getString(40);
        }
        if (!cc.isNull(41)) {
        	CUSTOM_8NAME = cc.getString(41);
        }
        if (!cc.isNull(42)) {
        	CUSTOM_9NAME = cc.getString(42);
        }
        if (!cc.isNull(43)) {
        	CUSTOM_10NAME = cc.getString(43);
        }

        // Columns 44 to 47 are privacy on, privacy off, reboot and alarm on; note that reboot is
        // read before alarm here but listed after it below.
        if (!cc.isNull(44)) {
        	PRIVACY_ON = cc.getString(44);
            if (PRIVACY_ON.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRIVACY_ON = PRIVACY_ON.replace("{username}", Uri.encode(camera.USER));
                PRIVACY_ON = PRIVACY_ON.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(45)) {
        	PRIVACY_OFF = cc.getString(45);
            if (PRIVACY_OFF.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                PRIVACY_OFF = PRIVACY_OFF.replace("{username}", Uri.encode(camera.USER));
                PRIVACY_OFF = PRIVACY_OFF.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(46)) {
        	REBOOT_CAM = cc.getString(46);
            if (REBOOT_CAM.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                REBOOT_CAM = REBOOT_CAM.replace("{username}", Uri.encode(camera.USER));
                REBOOT_CAM = REBOOT_CAM.replace("{password}", Uri.encode(camera.PASS));
            }
        }

        if (!cc.isNull(47)) {
            ALARM_ON = cc.getString(47);
            if (ALARM_ON.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                ALARM_ON = ALARM_ON.replace("{username}", Uri.encode(camera.USER));
                ALARM_ON = ALARM_ON.replace("{password}", Uri.encode(camera.PASS));
            }
        }
        // Column 48 is the stop command that DO_STOP_PAN sends after each move and zoom.
        if (!cc.isNull(48)) {
            STOP_PAN = cc.getString(48);
            if (STOP_PAN.contains("{username}") && camera.USER != "" && camera.PASS != null) {
                STOP_PAN = STOP_PAN.replace("{username}", Uri.encode(camera.USER));
                STOP_PAN = STOP_PAN.replace("{password}", Uri.encode(camera.PASS));
            }
        }


		// Rebuilt from scratch on each construction, so the lists hold only what this camera's row
		// supplies.
		list_more_control_name = new ArrayList<String>();
        list_more_control_command = new ArrayList<String>();

		// The fixed entries come first, in this order: privacy on, privacy off, alarm on, reboot;
		// each is added only if its command is non-empty. Example: only ALARM_ON and CUSTOM_2
		// (labelled "Wiper") set gives names ["Alarm On", "Wiper"], and DO_MORE(1) sends CUSTOM_2.
		if (!PRIVACY_ON.equals("")) {
			list_more_control_name.add("Privacy On");
			list_more_control_command.add(PRIVACY_ON);
		}
		if (!PRIVACY_OFF.equals("")) {
			list_more_control_name.add("Privacy Off");
			list_more_control_command.add(PRIVACY_OFF);
		}
		if (!ALARM_ON.equals("")) {
			list_more_control_name.add("Alarm On");
			list_more_control_command.add(ALARM_ON);
		}
		if (!REBOOT_CAM.equals("")) {
			list_more_control_name.add("ReBoot Cam");
			list_more_control_command.add(REBOOT_CAM);
		}
		// Custom entries follow in number order; a custom command with no label, or a label with
		// no command, is skipped, so list positions don't match custom numbers.
		if (!CUSTOM_1.equals("") && !CUSTOM_1NAME.equals("")) {
			list_more_control_name.add(CUSTOM_1NAME);
			list_more_control_command.add(CUSTOM_1);
		}
		if (!CUSTOM_2.equals("") && !CUSTOM_2NAME.equals("")) {
			list_more_control_name.add(CUSTOM_2NAME);
			list_more_control_command.add(CUSTOM_2);
		}
		if (!CUSTOM_3.equals("") && !CUSTOM_3NAME.equals("")) {
			list_more_control_name.add(CUSTOM_3NAME);
			list_more_control_command.add(CUSTOM_3);
		}
		if (!CUSTOM_4.equals("") && !CUSTOM_4NAME.equals("")) {
			list_more_control_name.add(CUSTOM_4NAME);
			list_more_control_command.add(CUSTOM_4);
		}
		if (!CUSTOM_5.equals("") && !CUSTOM_5NAME.equals("")) {
			list_more_control_name.add(CUSTOM_5NAME);
			list_more_control_command.add(CUSTOM_5);
		}
		if (!CUSTOM_6.equals("") && !CUSTOM_6NAME.equals("")) {
			list_more_control_name.add(CUSTOM_6NAME);
			list_more_control_command.add(CUSTOM_6);
		}
		if (!CUSTOM_7.equals("") && !CUSTOM_7NAME.equals("")) {
			list_more_control_name.add(CUSTOM_7NAME);
			list_more_control_command.add(CUSTOM_7);
		}
		if (!CUSTOM_8.equals("") && !CUSTOM_8NAME.equals("")) {
			list_more_control_name.add(CUSTOM_8NAME);
			list_more_control_command.add(CUSTOM_8);
		}
		if (!CUSTOM_9.equals("") && !CUSTOM_9NAME.equals("")) {
			list_more_control_name.add(CUSTOM_9NAME);
			list_more_control_command.add(CUSTOM_9);
		}
		if (!CUSTOM_10.equals("") && !CUSTOM_10NAME.equals("")) {
			list_more_control_name.add(CUSTOM_10NAME);
			list_more_control_command.add(CUSTOM_10);
		}

		// Closed before load_done, so the handler is told the data is ready only after the cursor
		// is released.
		cc.close();
		load_done();
	}
    /**
     * Gives the base address that every send method prefixes with ":" and the control port.
     */
    private String get_url(){
        if (use_second_url)
            return camera.SECOND_URL;
        else return camera.URL;
    }
    /**
     * Switches every later request between the primary and the second address; requests already
     * started keep the URL they were built with.
     */
    public void set_url(boolean use_url){
        this.use_second_url = use_url;
    }
    /**
     * Does its work on a new thread, and the constructor does not wait for it to finish.
     */
    private void process_redirect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only brand id 46 with a URL containing that host fragment, or brand id 94 with a
                // ".com" URL, are sent to the redirect lookup. A failed lookup leaves the URL and
                // port unchanged.
                if (camera.BRAND.id == 46 && camera.URL.toLowerCase().contains("easyn.hk")) {
                    URL redirect = null;
                    try {
                        redirect = NetworkUtils.get_location_redirect(camera.URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (redirect != null) {
                        // Only the protocol and host of the redirect target are kept, and any path
                        // is dropped. A target that names no explicit port gives the protocol's
                        // default port.
                        camera.URL = redirect.getProtocol() + "://" + redirect.getHost();
                        camera.CONTROL_PORT = redirect.getPort() != -1 ? redirect.getPort() : redirect.getDefaultPort();
                    }
                }else if (camera.BRAND.id == 94 && camera.URL.toLowerCase().contains(".com")) {
                    URL redirect = null;
                    try {
                        redirect = NetworkUtils.get_location_redirect(camera.URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (redirect != null) {
                        camera.URL = redirect.getProtocol() + "://" + redirect.getHost();
                        Utils.Log("camera.URL",camera.URL);
                        camera.CONTROL_PORT = redirect.getPort() != -1 ? redirect.getPort() : redirect.getDefaultPort();
                        Utils.Log("camera.Port",""+camera.CONTROL_PORT);
                    }

                }
                // Runs after any redirect rewrite, so the key is requested from the final
                // camera.URL.
                if(camera.BRAND.name.equals("i-Catcher")){
                    // the model name ends with the 1-based i-Catcher camera number
                    int icatch = Integer.parseInt(camera.MODEL_NAME.substring(
                            camera.MODEL_NAME.indexOf(" ") + 1,camera.MODEL_NAME.length()));
                    // The parsed number is converted to 0-based before the lookup: a model name
                    // "Camera 3" gives 3 and passes index 2. With no space in the name, indexOf
                    // returns -1 and the whole name is parsed; a non-numeric tail throws inside
                    // this thread and leaves the key empty.
                    if (icatch > 0)
                        key_icatcher =  GetIdKeyUtil.GetKeyIcatcher(camera.URL,camera.USER,camera.PASS,icatch-1);
                }
            }
        }).start();
    }
    /**
     * Sends a command and reports it to the handler. Only a 401 reply or an exception falls
     * through to do_control2, which retries with the Apache client and reports its own result.
     */
    public void do_control(String control_url,final String command_name){
        String url = get_url();
        url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
        // The key is substituted only once the redirect thread has stored it; before that the
        // placeholder goes out literally.
        if (key_icatcher != "")
            url = url.replace("{icatcher}",key_icatcher);
        final String finalurl = url;
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    String res = command_name;
                    int code = 0;
                    // Over HTTPS the command goes out through the POST helper, while the plain
                    // branch below uses the GET helper with a 5000 timeout.
                    if (camera.USE_HTTPS == 1) {
                        HttpsURLConnection conn = NetworkUtils.send_postCommandHttpsURL(finalurl, camera.USER, camera.PASS);
                        code = conn.getResponseCode();
                        conn.disconnect();
                        Utils.Log("code send_postCommandHttpsURL", ""+code);
                        // An authentication rejection is handed to the Apache-client path with the
                        // same command, and this thread returns without reporting, leaving the
                        // report to do_control2.
                        if (code == 401) {
                            do_control2(control_url, command_name);
                            return;
                        } else if (code == 403 || code == 404 || code >= 500) {
                            res = res + " failed";
                        }
                        Utils.Log("res1", "" + code);
                    } else {
                        HttpURLConnection conn = NetworkUtils.send_getCommandHttpURL(finalurl, camera.USER, camera.PASS, 5000,false);
                        Utils.Log("url control",finalurl);
                        code = conn.getResponseCode();
                        conn.disconnect();
                        Utils.Log("code send_getCommandHttpURL", ""+code);
                        if (code == 401) {
                            do_control2(control_url, command_name);
                            return;
                        } else if (code == 403 || code == 404 || code >= 500) {
                            res = res + " failed";
                        }
                        Utils.Log("res2", "" + code);
                    }
                    // A message is skipped only when command_name is empty and the request failed,
                    // which leaves res as exactly " failed"; a named command is always reported,
                    // as "Zoom In" or "Zoom In failed".
                    if(!res.equals(" failed")) {
                        HandlerUtil.sendStringMessage(handler, res,  1);
                    }
                } catch (EOFException e) {
                    Utils.Log("EOFException", "EOFException");
                    HandlerUtil.sendStringMessage(handler, command_name,  1);
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log("ccc", "IOException");
                    do_control2(control_url,command_name);
                } catch (IllegalArgumentException e) {
                    Utils.Log("aaa", "IllegalArgumentException");
                    do_control2(control_url,command_name);
                } catch (Exception e) {
                    Utils.Log("bbbb", "Exception");
                    do_control2(control_url,command_name);
                }
            }
        };
        thr.start();
    }

    /**
     * POST counterpart of do_control: both the HTTPS and plain branches use the POST helpers, and
     * retries go to do_control2_post.
     */
    public void do_control_post(final String control_url,final String command_name){
        String url = get_url();
        url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
        if (key_icatcher != "")
            url = url.replace("{icatcher}",key_icatcher);
        final String finalurl = url;
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    String res = command_name;
                    int code = 0;
                    if (camera.USE_HTTPS == 1) {
                        HttpsURLConnection conn = NetworkUtils.send_postCommandHttpsURL(finalurl, camera.USER, camera.PASS);
                        code = conn.getResponseCode();
                        conn.disconnect();
                        Utils.Log("code", ""+code);
                        // As in do_control, a 401 passes the command to the Apache-client POST
                        // path and skips the report here.
                        if (code == 401) {
                            do_control2_post(control_url, command_name);
                            return;
                        } else if (code == 403 || code == 404 || code >= 500) {
                            res = res + " failed";
                        }
                        Utils.Log("res1 post", "" + code);
                    } else {
                        // Unlike do_control, the plain-HTTP branch also posts, for cameras whose
                        // commands must be sent as POST.
                        HttpURLConnection conn = NetworkUtils.send_postCommandHttpURL(finalurl, camera.USER, camera.PASS);
                        code = conn.getResponseCode();
                        conn.disconnect();
                        Utils.Log("code", ""+code);
                        if (code == 401) {
                            do_control2_post(control_url, command_name);
                            return;
                        } else if (code == 403 || code == 404 || code >= 500) {
                            res = res + " failed";
                        }
                        Utils.Log("res2 post", "" + code);
                    }
                    if(!res.equals(" failed")) {
                        HandlerUtil.sendStringMessage(handler, res,  1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log("ccc", "IOException");
                    do_control2_post(control_url, command_name);
                } catch (IllegalArgumentException e) {
                    Utils.Log("aaa", "IllegalArgumentException");
                    do_control2_post(control_url, command_name);
                } catch (Exception e) {
                    Utils.Log("bbbb", "Exception");
                    do_control2_post(control_url, command_name);
                }
            }
        };
        thr.start();
    }
	/**
	 * Sends a command without any handler message, for follow-up requests such as the stop after a
	 * move.
	 */
	public void do_control_no_toast(String control_url){
		String url = get_url();
		url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
		if (key_icatcher != "")
			url = url.replace("{icatcher}",key_icatcher);
		final String finalurl = url;
		Thread thr = new Thread() {
			@Override
			public void run() {
                // The half-second delay lets the move request, started on its own thread just
                // before, go out first. Without it the stop could reach the camera ahead of the
                // move.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				try {
					if (camera.USE_HTTPS == 1) {
						// Uses the GET helper for HTTPS too, unlike do_control, which posts over
						// HTTPS.
						HttpsURLConnection conn = NetworkUtils.send_getCommandHttpsURL(finalurl, camera.USER, camera.PASS, 5000,false);
						conn.getResponseCode();
						conn.disconnect();
					} else {
						HttpURLConnection conn = NetworkUtils.send_getCommandHttpURL(finalurl, camera.USER, camera.PASS, 5000,false);
						conn.getResponseCode();
						conn.disconnect();
					}
				} catch (IOException | IllegalArgumentException e) {
					do_control_no_toast_post(control_url);
				} catch (Exception e) {
					do_control_no_toast_post(control_url);
				}
			}
		};
		thr.start();
	}
	/**
	 * Last resort for silent commands: it posts once, and any exception is dropped without logging
	 * or retry.
	 */
	public void do_control_no_toast_post(String control_url){
		String url = get_url();
		url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
		if (key_icatcher != "")
			url = url.replace("{icatcher}",key_icatcher);
		final String finalurl = url;
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					if (camera.USE_HTTPS == 1) {
						HttpsURLConnection conn = NetworkUtils.send_postCommandHttpsURL(finalurl, camera.USER, camera.PASS);
						conn.getResponseCode();
						conn.disconnect();
					} else {
						HttpURLConnection conn = NetworkUtils.send_postCommandHttpURL(finalurl, camera.USER, camera.PASS);
						conn.getResponseCode();
						conn.disconnect();
					}
				} catch (Exception e) {
				}
			}
		};
		thr.start();
	}
    /**
     * Retry path using the Apache HTTP client. Unlike do_control, it treats 401 as failure and
     * reports every response it receives, success or not.
     */
    public void do_control2(final String control_url,final String command_name){
        String url = get_url();
        url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
        if(key_icatcher != "")
            url = url.replace("{icatcher}",key_icatcher);
        Utils.Log("url", url);
        final String finalurl = url;
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    String res = command_name;
                    int code = 0;
                    // The response is not closed here; only its status line is used.
                    HttpResponse response = NetworkUtils.send_gethttpclient(finalurl, camera.USER, camera.PASS);
                    code = response.getStatusLine().getStatusCode();
                    Utils.Log("code", ""+code);
                    // Example: a 401 with command "Tilt Up" sends "Tilt Up failed"; a 200 sends
                    // "Tilt Up".
                    if(code == 401 || code == 403 || code == 404 || code >= 500 ){
                        res = res + " failed";
                    }
                    HandlerUtil.sendStringMessage(handler, res,  1);
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log("111", "IOException");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Utils.Log("111", "IllegalArgumentException");
                } catch (Exception e) {
                    Utils.Log("111", "Exception");
                }
            }
        };
        thr.start();
    }

    /**
     * POST form of do_control2, with the same status rules and the same report on every response.
     */
    public void do_control2_post(final String control_url,final String command_name){
        String url = get_url();
        url = url + ":" + camera.CONTROL_PORT + "/" + control_url;
        if(key_icatcher != "")
            url = url.replace("{icatcher}",key_icatcher);
        Utils.Log("url", url);
        final String finalurl = url;
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    String res = command_name;
                    int code = 0;
                    // The fourth argument is passed as null, so no extra data goes with the post.
                    HttpResponse response = NetworkUtils.send_posthttpclient(finalurl, camera.USER, camera.PASS,null);
                    code = response.getStatusLine().getStatusCode();
                    Utils.Log("code", ""+code);

                    if(code == 401 || code == 403 || code == 404 || code >= 500 ){
                        res = res + " failed";
                    }
                    HandlerUtil.sendStringMessage(handler, res,  1);
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log("111", "IOException");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Utils.Log("111", "IllegalArgumentException");
                } catch (Exception e) {
                    Utils.Log("111", "Exception");
                }
            }
        };
        thr.start();
    }
    /**
     * With INVERT_TILT == 1 the down command is sent for an up press, so the image moves the way
     * the user pressed; the reported name stays "Tilt Up". The button gets the pressed drawable,
     * and a delayed stop follows.
     */
    public void PAN_UP(final Button btn_up) {
        if(camera.INVERT_TILT == 1)
            do_control(DOWN,"Tilt Up");
        else
            do_control(UP,"Tilt Up");
        btn_up.setBackgroundResource(R.drawable.img_up1);
        // Every move is followed by the stop command, so a press gives a short step rather than a
        // continuous move.
        DO_STOP_PAN();
    }
    /**
     * Same as the button version, for callers without a button to restyle.
     */
    public void PAN_UP() {
        if(camera.INVERT_TILT == 1)
            do_control(DOWN,"Tilt Up");
        else
            do_control(UP,"Tilt Up");
        DO_STOP_PAN();
    }
    /**
     * Mirror of PAN_UP: with INVERT_TILT == 1 the up command is sent, still reported as "Tilt
     * Down".
     */
    public void PAN_DOWN(final Button btn_down) {
        if(camera.INVERT_TILT == 1)
            do_control(UP, "Tilt Down");
        else
            do_control(DOWN, "Tilt Down");
        btn_down.setBackgroundResource(R.drawable.img_down1);
        DO_STOP_PAN();
    }
    public void PAN_DOWN() {
        if(camera.INVERT_TILT == 1)
            do_control(UP, "Tilt Down");
        else
            do_control(DOWN, "Tilt Down");
        DO_STOP_PAN();
    }
    /**
     * With INVERT_PAN == 1 the right command is sent for a left press; the name reported stays
     * "Pan Left".
     */
    public void PAN_LEFT(final Button btn_left) {
        if(camera.INVERT_PAN == 1){
            do_control(RIGHT,"Pan Left");
        }
        else {
            do_control(LEFT,"Pan Left");
        }
        btn_left.setBackgroundResource(R.drawable.img_left1);
        DO_STOP_PAN();
    }
    public void PAN_LEFT() {
        if(camera.INVERT_PAN == 1){
            do_control(RIGHT,"Pan Left");
        }
        else {
            do_control(LEFT,"Pan Left");
        }
        DO_STOP_PAN();
    }
    /**
     * With INVERT_PAN == 1 the left command is sent for a right press, reported as "Pan Right".
     */
    public void PAN_RIGHT(final Button btn_right) {
        if(camera.INVERT_PAN == 1){
            do_control(LEFT, "Pan Right");
        }
        else {
            do_control(RIGHT, "Pan Right");
        }
        btn_right.setBackgroundResource(R.drawable.img_right1);
        DO_STOP_PAN();
    }
    public void PAN_RIGHT() {
        if(camera.INVERT_PAN == 1){
            do_control(LEFT, "Pan Right");
        }
        else {
            do_control(RIGHT, "Pan Right");
        }
        DO_STOP_PAN();
    }
    /**
     * Home is sent without a following stop, so the camera finishes its own return.
     */
    public void GO_HOME(final Button btn_home) {
        do_control(HOME, "Home/Stop");
        btn_home.setBackgroundResource(R.drawable.img_home1);
    }
    public void GO_HOME() {
        do_control(HOME, "Home/Stop");
    }
    /**
     * Zoom moves also get the pan stop command sent after them, not STOP_ZOOM.
     */
    public void DO_ZOOM_IN() {
        do_control(ZOOMIN, "Zoom In");
        DO_STOP_PAN();
    }
    public void DO_ZOOM_OUT() {
        do_control(ZOOMOUT, "Zoom Out");
        DO_STOP_PAN();
    }
    /**
     * STOP_ZOOM is not read from the database in the constructor, so this sends whatever a caller
     * has assigned to the field.
     */
    public void DO_STOP_ZOOM() {
        do_control(STOP_ZOOM, "Stop Zoom");
    }
    public void DO_AUTO_FOCUS() {
        do_control(FOCUSAUTO, "Auto Focus");
    }
    public void DO_FOCUS_PLUS() {
        do_control(FOCUSPLUS, "Focus Plus");
    }
    public void DO_FOCUS_MINUS() {
        do_control(FOCUSMINUS, "Focus Minus");
    }
    public void DO_BRIGHT_MINUS() {
        do_control(BRIGHTMINUS, "Bright Minus");
    }
    public void DO_BRIGHT_PLUS() {
        do_control(BRIGHTPLUS, "Bright Plus");
    }
    public void TURN_LIGHT_ON() {
        do_control(LIGHTON, "Light On");
    }
    public void TURN_LIGHT_OFF() {
        do_control(LIGHTOFF, "Light Off");
    }
    /**
     * With INVERT_PAN == 1 the vertical scan command is sent for a horizontal request, matching
     * how the move methods swap directions.
     */
    public void DO_SCAN_HORZ() {
        if(camera.INVERT_PAN == 1)
            do_control(SCANVE, "Scan Horizontal");
        else
            do_control(SCANHO, "Scan Horizontal");
    }
    /**
     * With INVERT_TILT == 1 the horizontal scan command is sent instead.
     */
    public void DO_SCAN_VERT() {
        if(camera.INVERT_TILT == 1)
            do_control(SCANHO, "Scan Vertical");
        else
            do_control(SCANVE, "Scan Vertical");
    }
    /**
     * Logs the stop command only when there is one.
     */
    public void DO_STOP_PAN() {
        if (!STOP_PAN.equals("")){
            Utils.Log("Stop pan",STOP_PAN);
        }
        // Sent even when STOP_PAN is empty, so such cameras get a request for "base:port/" half a
        // second after each move.
        do_control_no_toast(STOP_PAN);
    }
    /**
     * The go-to-preset methods send the command read from columns 6 to 13 and report it by preset
     * number.
     */
    public void GO_PRESET_1() {
        do_control(PRESET1, "Go to Preset 1");
    }
    public void GO_PRESET_2() {
        do_control(PRESET2, "Go to Preset 2");
    }
    public void GO_PRESET_3() {
        do_control(PRESET3, "Go to Preset 3");
    }
    public void GO_PRESET_4() {
        do_control(PRESET4, "Go to Preset 4");
    }
    public void GO_PRESET_5() {
        do_control(PRESET5, "Go to Preset 5");
    }
    public void GO_PRESET_6() {
        do_control(PRESET6, "Go to Preset 6");
    }
    public void GO_PRESET_7() {
        do_control(PRESET7, "Go to Preset 7");
    }
    public void GO_PRESET_8() {
        do_control(PRESET8, "Go to Preset 8");
    }
    /**
     * The set-preset methods send the SETPRESET fields, which the constructor leaves at "", so
     * their request is whatever a caller assigned.
     */
    public void SET_PRESET_1() {
        do_control(SETPRESET1, "Set Preset 1");
    }
    public void SET_PRESET_2() {
        do_control(SETPRESET2, "Set Preset 2");
    }
    public void SET_PRESET_3() {
        do_control(SETPRESET3, "Set Preset 3");
    }
    public void SET_PRESET_4() {
        do_control(SETPRESET4, "Set Preset 4");
    }
    public void SET_PRESET_5() {
        do_control(SETPRESET5, "Set Preset 5");
    }
    public void SET_PRESET_6() {
        do_control(SETPRESET6, "Set Preset 6");
    }
    public void SET_PRESET_7() {
        do_control(SETPRESET7, "Set Preset 7");
    }
    public void SET_PRESET_8() {
        do_control(SETPRESET8, "Set Preset 8");
    }
    /**
     * Builds a fixed add-preset request from scratch on each call, ignoring the database row.
     */
    public void ADD_PRESET(String preset_name) {
        // Name, user and password are all percent-encoded, so a name "Front Door" goes out as
        // "Front%20Door".
        ADDPRESET = String.format("cgi-bin/CGIProxy.fcgi?cmd=ptzAddPresetPoint&name=%1$s&usr=%2$s&pwd=%3$s", Uri.encode(preset_name), Uri.encode(camera.USER), Uri.encode(camera.PASS));
        // The name is appended with no space, so a preset "Hall" is reported as "Add PresetHall".
        do_control(ADDPRESET, "Add Preset" + preset_name);
    }
    /**
     * of_index must be below list_more_control_name.size(); otherwise ArrayList.get throws on the
     * caller's thread before any request is made.
     */
    public void DO_MORE(int of_index) {
        do_control(list_more_control_command.get(of_index), list_more_control_name.get(of_index));
    }
    /**
     * True when at least one of the listed commands is non-empty. Zoom, presets 2 to 7, alarm,
     * reboot and the stop commands are not checked, so a camera with only those returns false.
     */
    public boolean isHasControl()
    {
        if (!UP.equals("") || !DOWN.equals("") || !LEFT.equals("") || !RIGHT.equals("") || !HOME.equals("") ||
                !PRESET1.equals("") || !FOCUSAUTO.equals("") || !FOCUSMINUS.equals("") || !FOCUSPLUS.equals("") ||
                !BRIGHTMINUS.equals("") || !BRIGHTPLUS.equals("") || !PRESET8.equals("") || !LIGHTON.equals("") ||
                !LIGHTOFF.equals("") || !SCANHO.equals("") || !SCANVE.equals("") ||  !BRIGHTMINUS.equals("") ||
                !BRIGHTPLUS.equals("") ||!PRIVACY_ON.equals("")|| !PRIVACY_OFF.equals("")||
                !CUSTOM_1.equals("")|| !CUSTOM_2.equals("")|| !CUSTOM_3.equals("")|| !CUSTOM_4.equals("")|| !CUSTOM_5.equals("")
                ||!CUSTOM_6.equals("")|| !CUSTOM_7.equals("")|| !CUSTOM_8.equals("")|| !CUSTOM_9.equals("")|| !CUSTOM_10.equals(""))
            return true;
        return false;
    }
    /**
     * Called at the end of the constructor so the UI knows the command fields and "more" lists are
     * ready; the redirect thread may still be running.
     */
    public void load_done() {
        HandlerUtil.sendMessage(handler, 4);
    }
	/**
	 * Sends what-code 6 to the same handler, separate from the what-code 4 sent when loading
	 * finishes.
	 */
	public void load_preset_done(){
		HandlerUtil.sendMessage(handler,6);
	}

}

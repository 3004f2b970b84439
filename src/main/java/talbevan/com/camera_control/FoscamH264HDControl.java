/*
 * Drives a camera through its cgi-bin/CGIProxy.fcgi interface. The constructor builds each command
 * URL with the URL-encoded user and password placed in the query string. It then starts a
 * background thread that fetches the PTZ preset list from CONTROL_PORT. getListPreset parses that
 * reply with getPresetName, storing names in Preset and goto commands in PRESET1 to PRESET8, and
 * load_done is then signalled. The light and zoom overrides wrap the base actions with extra
 * commands sent before or after them.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;
import android.widget.Button;

import talbevan.com.util.NetworkUtils;
import talbevan.com.util.StringUtils;

import java.util.Locale;

import libs.ipcam.cameraapp.R;

public class FoscamH264HDControl extends CameraControl {
	private static final long serialVersionUID = -1376670376679192304L;
	/**
	 * Holds a format pattern until the constructor fills in the credentials; after that it is the
	 * goto prefix to which a preset name is appended.
	 */
	private String COMMAND_GOTO_PRESET = "cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzGotoPresetPoint&name=";
	private String COMMAND_GET_PRESET_LIST = "cgi-bin/CGIProxy.fcgi?cmd=getPTZPresetPointList&usr=%1$s&pwd=%2$s";
	private String set_light_manual;
	private String[] Preset;

	public FoscamH264HDControl(CameraInfo camera, Handler handler) {
		super(camera, handler);
		String encoded_user = Uri.encode(camera.USER);
		String encoded_pass = Uri.encode(camera.PASS);
		// An empty PRESETn marks a preset whose command has not been built; GO_PRESET_n checks for
		// it before sending.
		PRESET1 = "";
		PRESET2 = "";
		PRESET3 = "";
		PRESET4 = "";
		PRESET5 = "";
		PRESET6 = "";
		PRESET7 = "";
		PRESET8 = "";

		list_more_control_name.add("Home");
		list_more_control_command.add(String.format(
				"cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzReset",
				encoded_user, encoded_pass));

		// Must be formatted before the thread below starts, because getListPreset appends preset
		// names to this already-filled prefix.
		COMMAND_GOTO_PRESET = String.format(COMMAND_GOTO_PRESET, encoded_user,
				encoded_pass);
		COMMAND_GET_PRESET_LIST = String.format(COMMAND_GET_PRESET_LIST,
				encoded_user, encoded_pass);

		final String url = camera.URL + ":" + camera.CONTROL_PORT + "/"
				+ COMMAND_GET_PRESET_LIST;

		// The fetch runs off the calling thread. getListPreset swallows its own exceptions, so
		// load_done is reached whether or not the list was read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getListPreset(url, camera.USER, camera.PASS);
				load_done();
			}
		}).start();

		// The zoom commands are replaced only when the base class left ZOOMIN non-empty, so a
		// camera configured without zoom keeps it empty.
		if (ZOOMIN != null && !ZOOMIN.equals("")) {
			ZOOMIN = String.format("cgi-bin/CGIProxy.fcgi?cmd=zoomIn&usr=%1$s&pwd=%2$s",encoded_user, encoded_pass);
			ZOOMOUT = String.format("cgi-bin/CGIProxy.fcgi?cmd=zoomOut&usr=%1$s&pwd=%2$s",encoded_user, encoded_pass);
		}

		SCANHO = String.format("cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzStartCruise&mapName=Horizontal",encoded_user, encoded_pass);
		SCANVE = String.format("cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzStartCruise&mapName=Vertical",encoded_user, encoded_pass);
		ADDPRESET = String.format("cgi-bin/CGIProxy.fcgi?cmd=ptzAddPresetPoint&usr=%1$s&pwd=%2$s", encoded_user, encoded_pass);

		STOP_ZOOM = String.format("cgi-bin/CGIProxy.fcgi?cmd=zoomStop&&usr=%1$s&pwd=%2$s", encoded_user, encoded_pass);

		LIGHTON = String.format(
				"cgi-bin/CGIProxy.fcgi?cmd=openInfraLed&usr=%1$s&pwd=%2$s",
				encoded_user, encoded_pass);
		LIGHTOFF = String.format(
				"cgi-bin/CGIProxy.fcgi?cmd=closeInfraLed&usr=%1$s&pwd=%2$s",
				encoded_user, encoded_pass);
		list_more_control_name.add("Light Auto");
		list_more_control_command.add(String.format(
				"cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=setInfraLedConfig&mode=0",
				encoded_user, encoded_pass));
		// Sent before each light on or off, so the infrared LED config is put in mode=1 first; the
		// "Light Auto" entry above sends mode=0 instead.
		set_light_manual = String
				.format("cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=setInfraLedConfig&mode=1",
						encoded_user, encoded_pass);
	}

	@Override
	public void TURN_LIGHT_ON() {
		do_control_no_toast(set_light_manual);
		super.TURN_LIGHT_ON();
	}

	@Override
	public void TURN_LIGHT_OFF() {
		do_control_no_toast(set_light_manual);
		super.TURN_LIGHT_OFF();
	}

	@Override
	public void DO_ZOOM_IN() {
		// zoomStop is sent right after the base zoom-in call; the zoom-out override below does the
		// same.
		super.DO_ZOOM_IN();
		do_control_no_toast(STOP_ZOOM);
	}

	@Override
	public void DO_ZOOM_OUT() {
		super.DO_ZOOM_OUT();
		do_control_no_toast(STOP_ZOOM);
	}

	@Override
	public void GO_HOME(Button btn) {
		// Uses the base HOME command, not the ptzReset URL added to the more-controls list, and
		// then swaps the button image.
		do_control(HOME, "Stop");
		btn.setBackgroundResource(R.drawable.img_home1);
	}

	/**
	 * Preset is null until a count has been parsed, and it may hold fewer than eight names.
	 * GO_PRESET_n does nothing while PRESETn is empty, which it is until its name has been read.
	 */
	@Override
	public void GO_PRESET_1() {
		if (!PRESET1.equals(""))
			do_control(PRESET1, Preset[0]);
	}

	@Override
	public void GO_PRESET_2() {
		if (!PRESET2.equals(""))
			do_control(PRESET2, Preset[1]);
	}

	@Override
	public void GO_PRESET_3() {
		if (!PRESET3.equals(""))
			do_control(PRESET3, Preset[2]);
	}

	@Override
	public void GO_PRESET_4() {
		if (!PRESET4.equals(""))
			do_control(PRESET4, Preset[3]);
	}

	@Override
	public void GO_PRESET_5() {
		if (!PRESET5.equals(""))
			do_control(PRESET5, Preset[4]);
	}

	@Override
	public void GO_PRESET_6() {
		if (!PRESET6.equals(""))
			do_control(PRESET6, Preset[5]);
	}

	@Override
	public void GO_PRESET_7() {
		if (!PRESET7.equals(""))
			do_control(PRESET7, Preset[6]);
	}

	@Override
	public void GO_PRESET_8() {
		if (!PRESET8.equals(""))
			do_control(PRESET8, Preset[7]);
	}

	public void getListPreset(String url, String user, String pass) {
		try {
			String result = NetworkUtils.get_string_from_conection(url, null,
					null);

			// Example: a reply containing <cnt>3</cnt> gives "3" and so iCnt 3. A count that
			// cannot be parsed falls back to -1, and then Preset and the PRESETn fields are left
			// unchanged.
			String sCnt = getPresetName(result, "<cnt>", "</cnt>");
			int iCnt = StringUtils.parseInt(sCnt, -1);
			if (iCnt != -1) {
				// Preset gets one slot per reported point, so it can be shorter or longer than
				// eight; only indices 0 to 7 get a PRESETn command in the switch.
				Preset = new String[iCnt];
				for (int i = 0; i < iCnt; i++) {
					// Point tags are numbered from zero, so <point0>Door</point0> gives Preset[0]
					// "Door" and PRESET1 becomes the goto prefix followed by Door.
					Preset[i] = getPresetName(
							result,
							String.format(Locale.US, "<point%1$d>", i),
							String.format(Locale.US, "</point%1$d>", i));
					switch (i) {
					case 0:
						PRESET1 = COMMAND_GOTO_PRESET + Preset[0];
						break;
					case 1:
						PRESET2 = COMMAND_GOTO_PRESET + Preset[1];
						break;
					case 2:
						PRESET3 = COMMAND_GOTO_PRESET + Preset[2];
						break;
					case 3:
						PRESET4 = COMMAND_GOTO_PRESET + Preset[3];
						break;
					case 4:
						PRESET5 = COMMAND_GOTO_PRESET + Preset[4];
						break;
					case 5:
						PRESET6 = COMMAND_GOTO_PRESET + Preset[5];
						break;
					case 6:
						PRESET7 = COMMAND_GOTO_PRESET + Preset[6];
						break;
					case 7:
						PRESET8 = COMMAND_GOTO_PRESET + Preset[7];
						break;
					}
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text between the first startTag and the first endTag. Example: in
	 * "<cnt>3</cnt>", startPos is 0+5 and endPos is 6, giving "3". A missing endTag makes endPos
	 * -1, so substring throws IndexOutOfBoundsException and the empty default is returned. A null
	 * str throws NullPointerException, which is not caught here but in getListPreset.
	 */
	public static String getPresetName(String str, String startTag,
			String endTag) {
		String xmlStr = "";
		try {
			int startPos = str.indexOf(startTag) + startTag.length();
			int endPos = str.indexOf(endTag);
			xmlStr = str.substring(startPos, endPos);
		} catch (IndexOutOfBoundsException e) {
		}
		return xmlStr;
	}

}

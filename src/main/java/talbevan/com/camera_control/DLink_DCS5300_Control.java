/*
 * Controls a camera whose preset positions are read at run time from its main.html page. The
 * constructor clears the eight preset commands, then a background thread fetches and parses the
 * page into Preset, turns the first eight names into recall commands, and calls load_done. Once
 * loaded, each GO_PRESET call sends its recall command with the preset name as label.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;

import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.util.ArrayList;

public class DLink_DCS5300_Control extends CameraControl {


    public DLink_DCS5300_Control(CameraInfo cam, Handler handler) {
        super(cam, handler);
        // Cleared so that no recall is sent until the camera's own list has been read.
        PRESET1 = "";
        PRESET2 = "";
        PRESET3 = "";
        PRESET4 = "";
        PRESET5 = "";
        PRESET6 = "";
        PRESET7 = "";
        PRESET8 = "";
        // The page holding the preset select list, at the camera's stream port.
        String url = cam.URL + ":" + cam.PORT + "/main.html";

        // The network read runs off the calling thread; load_done is called only after the PRESET
        // fields are set, even when the list comes back null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getListPreset(url, cam.USER, cam.PASS);
                load_done();
            }

        }).start();
    }

    /**
     * Preset is null until loading ends, or when the page cannot be parsed, and it may hold fewer
     * than eight names. GO_PRESET_n does nothing while PRESETn is empty, which it is until its
     * name has been read.
     */
    private ArrayList<String> Preset;

    @Override
    public void DO_MORE(int position) {
        // Extra commands go through do_control_post, as in DLinkControl.
        do_control_post(list_more_control_command.get(position), list_more_control_name.get(position));
    }

    @Override
    public void GO_PRESET_1() {
        // The label is the URI-encoded preset name; Preset.get(0) has an entry here, since PRESET1
        // is set only when the list has one.
        if (!PRESET1.equals(""))
            do_control(PRESET1, Preset.get(0));
    }

    @Override
    public void GO_PRESET_2() {
        if (!PRESET2.equals(""))
            do_control(PRESET2, Preset.get(1));
    }

    @Override
    public void GO_PRESET_3() {
        if (!PRESET3.equals(""))
            do_control(PRESET3, Preset.get(2));
    }

    @Override
    public void GO_PRESET_4() {
        if (!PRESET4.equals(""))
            do_control(PRESET4, Preset.get(3));
    }

    @Override
    public void GO_PRESET_5() {
        if (!PRESET5.equals(""))
            do_control(PRESET5, Preset.get(4));
    }

    @Override
    public void GO_PRESET_6() {
        if (!PRESET6.equals(""))
            do_control(PRESET6, Preset.get(5));
    }

    @Override
    public void GO_PRESET_7() {
        if (!PRESET7.equals(""))
            do_control(PRESET7, Preset.get(6));
    }

    @Override
    public void GO_PRESET_8() {
        if (!PRESET8.equals(""))
            do_control(PRESET8, Preset.get(7));
    }

    /**
     * Only the first eight names become commands; later ones stay in Preset with no button. With
     * names Door and Gate, PRESET1 becomes cgi-bin/recall.cgi?recall=Door, PRESET2 the Gate one,
     * and PRESET3 to PRESET8 stay empty. A null list leaves all eight empty.
     */
    public void getListPreset(String url, String user, String pass) {
        Preset = getlist(url, user, pass);
        if (Preset != null) {
            for (int i = 0; i < Preset.size(); i++) {
                switch (i) {
                    case 0:
                        PRESET1 = "cgi-bin/recall.cgi?recall=" + Preset.get(0);
                        break;
                    case 1:
                        PRESET2 = "cgi-bin/recall.cgi?recall=" + Preset.get(1);
                        break;
                    case 2:
                        PRESET3 = "cgi-bin/recall.cgi?recall=" + Preset.get(2);
                        break;
                    case 3:
                        PRESET4 = "cgi-bin/recall.cgi?recall=" + Preset.get(3);
                        break;
                    case 4:
                        PRESET5 = "cgi-bin/recall.cgi?recall=" + Preset.get(4);
                        break;
                    case 5:
                        PRESET6 = "cgi-bin/recall.cgi?recall=" + Preset.get(5);
                        break;
                    case 6:
                        PRESET7 = "cgi-bin/recall.cgi?recall=" + Preset.get(6);
                        break;
                    case 7:
                        PRESET8 = "cgi-bin/recall.cgi?recall=" + Preset.get(7);
                        break;
                }
            }
        }

    }


    /**
     * Keeps the page text from Select one up to the next </select>, then takes each option's text
     * after its closing > up to the line end, trimmed and URI-encoded: an option with value=2 and
     * text Front Door gives Front%20Door. Returns null when Select one is missing or at position
     * 0, and on any exception, such as a failed request, a missing </select> or an option with no
     * line end after it.
     */
    public ArrayList<String> getlist(String url, String user, String pass) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            String result = NetworkUtils.get_string_from_conection(url, user, pass);
            Utils.Log("result", result);
            int first_index = result.indexOf("Select one");
            if (first_index > 0) {
                result = result.substring(first_index, result.indexOf("</select>", first_index));
            } else {
                return null;
            }
            int first_option = 0;
            int end_option = 0;
            while (true) {
                first_option = result.indexOf("<option", first_option);
                if (first_option > 0) {
                    // Steps past the seven characters of <option so the search for > starts inside
                    // the tag.
                    first_option += 7;
                    end_option = result.indexOf('>', first_option);
                    end_option++;
                    // option text runs from after '>' to the end of the line
                    list.add(Uri.encode(result.substring(end_option, result.indexOf('\n', end_option)).trim()));
                    // The next search starts after this option's tag, so the same option is not
                    // read twice.
                    first_option = end_option;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

}

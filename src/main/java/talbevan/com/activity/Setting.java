/*
 * Fills the screen in onCreate from the Utils fields and, for the mail fields, straight from
 * DataSharePreference, then wires three buttons. The left button closes without saving, the right
 * button calls save and closes, and the camera-motion button saves, opens the list and closes.
 * save reads each widget back, stores it in Utils and persists it. The small helpers look a view
 * up by id and cast it, so each id must name a widget of the cast type.
 */
package talbevan.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import talbevan.com.database.DataSharePreference;
import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Encrypt_Decrypt;
import talbevan.com.util.Utils;

/**
 * Edits the saved settings. Save writes each one to DataSharePreference and to its Utils field,
 * since DataSharePreference.GET_ALL_SETTING reads them into Utils only at start. Choosing the
 * motion-detect cameras saves first and closes this screen, as that list starts Setting again.
 */
public class Setting extends AppCompatActivity {

    /** Cameras per page, in the order of R.array.setting_modes. */
    private static final int[] MODES = {Utils.MODE2, Utils.MODE4, Utils.MODE6, Utils.MODE9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the chosen theme. A theme picked
        // here and saved takes effect only on the next onCreate.
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.setting);
        TextView tille = (TextView) findViewById(R.id.tille);
        tille.setText(getString(R.string.setting_title));
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.save));
        check(R.id.cb_show_label, Utils.show_label);
        check(R.id.cb_keep_screen, Utils.keep_screen);
        check(R.id.cb_start_full_mode, Utils.auto_full_mode);
        check(R.id.cb_double_tap_to_zoom, Utils.Double_tab_to_zoom_mode);
        check(R.id.cb_save_sd_card, Utils.SAVE_SD_CARD);
        check(R.id.cb_record_motion, Utils.record_when_motion_detect);
        check(R.id.cb_alert_motion, Utils.alert_when_motion_detect);
        check(R.id.cb_snapshot_motion, Utils.take_snapshot_when_motion_detect);
        check(R.id.cb_email_motion, Utils.sent_email_when_motion_detect);
        spinner(R.id.s_theme).setSelection(Utils.Theme_index);
        // Maps the stored camera count to its spinner position, e.g. Utils.MODE == Utils.MODE6
        // selects position 2. If no entry matches, the spinner keeps its default item.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == Utils.MODE) {
                spinner(R.id.s_mode).setSelection(i);
            }
        }
        // GMAIL_ID and LIVE_MAIL_ID are the item positions of R.array.setting_mail_servers.
        spinner(R.id.s_mail_server).setSelection(Utils.MAIL_ID);
        // VIDEO_LENGTH and Utils.video_length are in ms; the screen shows whole seconds.
        show(R.id.edt_video_length, String.valueOf(Utils.video_length / 1000));
        show(R.id.edt_sensitivity, String.valueOf(Utils.Motion_Sensitivity_Level));
        show(R.id.edt_mail_from, DataSharePreference.GET_MAIL_FROM(this));
        show(R.id.edt_mail_to, DataSharePreference.GET_MAIL_TO(this));
        // decryptIt returns its input when it cannot decrypt, so a value stored unencrypted is
        // shown as it is.
        show(R.id.edt_mail_pass, Encrypt_Decrypt.decryptIt(DataSharePreference.GET_MAIL_PASS(this)));
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without calling save, so edits are dropped and Utils keeps its current
                // values.
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // save must come before finish; otherwise the widgets' values are lost.
                save();
                finish();
            }
        });
        findViewById(R.id.btn_select_camera_motion).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving first means edits made on this screen survive, because this instance
                // closes right after starting the list.
                save();
                startActivity(new Intent(Setting.this, Select_Camera_Motion_Detect.class));
                finish();
            }
        });
    }

    /**
     * Each setting goes first into its Utils field and then into DataSharePreference. This keeps
     * the running app and the stored copy equal without a reload.
     */
    private void save() {
        Utils.show_label = checked(R.id.cb_show_label);
        DataSharePreference.SET_SHOW_LABLE(this, Utils.show_label);
        Utils.keep_screen = checked(R.id.cb_keep_screen);
        DataSharePreference.SET_KEEP_SCREEN(this, Utils.keep_screen);
        Utils.auto_full_mode = checked(R.id.cb_start_full_mode);
        DataSharePreference.SET_START_FULL_MODE(this, Utils.auto_full_mode);
        Utils.Double_tab_to_zoom_mode = checked(R.id.cb_double_tap_to_zoom);
        DataSharePreference.SET_DOUBLE_TAP_TO_ZOOM_MODE(this, Utils.Double_tab_to_zoom_mode);
        Utils.SAVE_SD_CARD = checked(R.id.cb_save_sd_card);
        DataSharePreference.setSaveSdCard(this, Utils.SAVE_SD_CARD);
        Utils.record_when_motion_detect = checked(R.id.cb_record_motion);
        DataSharePreference.SET_RECORD_WHEN_MOTION_DETECT(this, Utils.record_when_motion_detect);
        Utils.alert_when_motion_detect = checked(R.id.cb_alert_motion);
        DataSharePreference.SET_ALERT_WHEN_MOTION_DETECT(this, Utils.alert_when_motion_detect);
        Utils.take_snapshot_when_motion_detect = checked(R.id.cb_snapshot_motion);
        DataSharePreference.SET_TAKE_SNAPSHOT_WHEN_MOTION_DETECT(this, Utils.take_snapshot_when_motion_detect);
        Utils.sent_email_when_motion_detect = checked(R.id.cb_email_motion);
        DataSharePreference.SET_SENT_EMAIL_WHEN_MOTION_DETECT(this, Utils.sent_email_when_motion_detect);
        Utils.Theme_index = spinner(R.id.s_theme).getSelectedItemPosition();
        DataSharePreference.SET_BACKGROUND_COLOR(this, Utils.Theme_index);
        // The spinner position indexes MODES, so R.array.setting_modes must list the same four
        // modes in the same order.
        Utils.MODE = MODES[spinner(R.id.s_mode).getSelectedItemPosition()];
        DataSharePreference.SET_MODE_VIEW(this, Utils.MODE);
        Utils.MAIL_ID = spinner(R.id.s_mail_server).getSelectedItemPosition();
        DataSharePreference.SET_MAIL_SERVER_ID(this, Utils.MAIL_ID);
        // Converts whole seconds to ms, e.g. "30" becomes 30000. An empty field gives 0.
        Utils.video_length = number(R.id.edt_video_length) * 1000;
        DataSharePreference.SET_VIDEO_LENGTH(this, Utils.video_length);
        Utils.Motion_Sensitivity_Level = number(R.id.edt_sensitivity);
        DataSharePreference.SET_MOTION_SENSITIVITY(this, Utils.Motion_Sensitivity_Level);
        // The mail fields are kept only in preferences, with no Utils copy.
        DataSharePreference.SET_MAIL_FROM(this, text(R.id.edt_mail_from));
        DataSharePreference.SET_MAIL_TO(this, text(R.id.edt_mail_to));
        // encryptIt uses a new random IV on every call, so the stored text changes on each save
        // even when the password does not.
        DataSharePreference.SET_MAIL_PASS(this, Encrypt_Decrypt.encryptIt(text(R.id.edt_mail_pass)));
    }

    private void check(int id, boolean value) {
        ((CheckBox) findViewById(id)).setChecked(value);
    }

    private boolean checked(int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    private Spinner spinner(int id) {
        return (Spinner) findViewById(id);
    }

    private void show(int id, String value) {
        ((EditText) findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** An empty field counts as 0. */
    private int number(int id) {
        String value = text(id);
        // An empty field gives 0, and "-5" gives -5. Text that is not a plain integer, such as "
        // 12" or "1.5", makes Integer.parseInt throw NumberFormatException, which stops save
        // partway through.
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }
}

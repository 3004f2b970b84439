package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.startNext;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talbevan.com.TestSupport;
import talbevan.com.database.DataSharePreference;
import talbevan.com.ipcam.R;
import talbevan.com.util.Encrypt_Decrypt;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void savingStoresTheSettingsAndSetsUtils() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.cb_show_label)).setChecked(false);
        ((CheckBox) setting.findViewById(R.id.cb_record_motion)).setChecked(true);
        ((CheckBox) setting.findViewById(R.id.cb_save_sd_card)).setChecked(true);
        ((Spinner) setting.findViewById(R.id.s_theme)).setSelection(0);
        ((Spinner) setting.findViewById(R.id.s_mode)).setSelection(3);
        ((Spinner) setting.findViewById(R.id.s_mail_server)).setSelection(Utils.LIVE_MAIL_ID);
        ((EditText) setting.findViewById(R.id.edt_video_length)).setText("30");
        ((EditText) setting.findViewById(R.id.edt_sensitivity)).setText("5");
        ((EditText) setting.findViewById(R.id.edt_mail_from)).setText("me@example.com");
        ((EditText) setting.findViewById(R.id.edt_mail_pass)).setText("secret");
        setting.findViewById(R.id.btn_right).performClick();
        assertTrue(setting.isFinishing());

        assertFalse(Utils.show_label);
        assertTrue(Utils.record_when_motion_detect);
        assertTrue(Utils.SAVE_SD_CARD);
        assertEquals(0, Utils.Theme_index);
        assertEquals(Utils.MODE9, Utils.MODE);
        assertEquals(Utils.LIVE_MAIL_ID, Utils.MAIL_ID);
        assertEquals(30000, Utils.video_length);
        assertEquals(5, Utils.Motion_Sensitivity_Level);
        assertNull(shadowOf(setting).getNextStartedActivity());

        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("me@example.com", DataSharePreference.GET_MAIL_FROM(ctx));
        String stored = DataSharePreference.GET_MAIL_PASS(ctx);
        assertNotEquals("secret", stored);
        assertEquals("secret", Encrypt_Decrypt.decryptIt(stored));
        // the start-up load reads back the same values
        Utils.show_label = true;
        Utils.MODE = Utils.MODE4;
        Utils.video_length = 0;
        DataSharePreference.GET_ALL_SETTING(ctx);
        assertFalse(Utils.show_label);
        assertEquals(Utils.MODE9, Utils.MODE);
        assertEquals(30000, Utils.video_length);
        assertEquals(0, Utils.Theme_index);
        assertTrue(Utils.SAVE_SD_CARD);
        assertTrue(Utils.record_when_motion_detect);
    }

    @Test
    public void opensTheMotionCameraPickerWhichReturnsToSetting() {
        int id = TestSupport.insertCamera("Gate", "FI8918W", 1, 1, "", 0);
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.btn_select_camera_motion).performClick();
        Select_Camera_Motion_Detect select = startNext(setting, Select_Camera_Motion_Detect.class);
        assertTrue(setting.isFinishing());
        // a ticked camera stays ticked when its row is shown again, and unticks on the next tap
        ListView list = (ListView) select.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_motion_detect).performClick();
        CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_motion_detect);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(0, Utils.dbHelperCameraList.get_one_camera(id).run_motion_detect);
        select.findViewById(R.id.btn_left).performClick();
        assertEquals(Setting.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }
}

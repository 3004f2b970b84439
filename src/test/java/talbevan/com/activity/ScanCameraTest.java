/*
 * Tests ScanCamera against a local camera server that answers on loopback; it is started before
 * each test and stopped after it. fill types the host, port and login into the screen; scanResults
 * clicks Scan, polls until the button reads "Scan" again, and returns the texts of the rows
 * listed. Fast mode stops at the first link that answers, and deep mode lists every model that
 * answers. insertModel adds models to the model database so that more links are tried, and
 * camera.setStreamDelay slows the stream answers so the scan can be timed or cancelled.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;
import talbevan.com.Object.Camera;
import talbevan.com.RSS.RSSItem;
import talbevan.com.TestSupport;
import talbevan.com.ipcam.R;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ScanCameraTest {

    /**
     * A new server for each test, which startCamera starts and stopCamera stops, so tests do not
     * share its settings such as the stream delay.
     */
    private StandInCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = TestSupport.startCamera();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void fastAndDeepScanListTheAnsweringModelsAndThePickedOneJoinsTheGroup() throws Exception {
        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "pass");
        // fast: the first link that answers ends the scan
        assertEquals(list("Foscam - FI8918W"), scanResults(scan));
        scan.findViewById(R.id.radio_deep_mode).performClick();
        List<String> deep = scanResults(scan);
        assertEquals(list("Foscam - FI8918W", "Foscam - FI9821W", "Foscam - FI9828P"), deep);

        // Row 1 of the deep results is FI9821W; confirming adds it as a camera and closes the
        // screen with RESULT_OK and "returnKey" set to true.
        rows(scan).get(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("returnKey", false));
        int id = Utils.dbHelperCameraList.get_last_id_camera_list();
        Camera added = Utils.dbHelperCameraList.get_one_camera(id);
        assertEquals(2, added.model_id);
        assertEquals("FI9821W", added.model_name);
        assertEquals("Foscam - FI9821W", added.name);
        assertEquals("http://127.0.0.1", added.url);
        assertEquals(camera.getPort(), added.port);
        assertEquals("admin", added.username);
        assertEquals("pass", added.password);
        // The new camera must be in the current group both in memory and in the database.
        assertTrue(Utils.CURRENT_GROUP.isAdded(id));
        assertTrue(Utils.dbHelperCameraList.get_current_group().isAdded(id));
    }

    @Test
    public void aCameraAnswering401WithTheWrongPasswordIsNotFound() throws Exception {
        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "wrong");
        scan.findViewById(R.id.radio_deep_mode).performClick();
        // The server answers 401 to the wrong password, so no model is found and the single row
        // reads not_found.
        assertEquals(list(scan.getString(R.string.not_found)), scanResults(scan));
    }

    @Test
    public void aPasswordWithASpaceIsSentEncodedAndTheCameraFound() throws Exception {
        StandInCamera spaced = new StandInCamera(0, "admin", "a b");
        spaced.start();
        try {
            ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
            fill(scan, "127.0.0.1", spaced.getPort(), "admin", "a b");
            // The camera is found only if the space in the password is encoded in the request and
            // the server accepts it.
            assertEquals(list("Foscam - FI8918W"), scanResults(scan));
        } finally {
            spaced.stop();
        }
    }

    @Test
    public void aModelWithOnlyAJpegPathIsFoundByItsSnapshot() throws Exception {
        // Model 5 has a snapshot path only, so deep scan can find it only by asking for a
        // snapshot.
        insertModel(5, "FI8904W", "snapshot.cgi?user={username}&pwd={password}", "0");

        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "pass");
        scan.findViewById(R.id.radio_deep_mode).performClick();
        assertTrue(scanResults(scan).contains("Foscam - FI8904W"));
    }

    @Test
    public void theResultsWaitForTheLinksThatAnswerLast() throws Exception {
        // four links, one for each task; the two streams answer after the two snapshots
        insertModel(5, "FI8904W", "snapshot.cgi?user={username}&pwd={password}", "0");
        insertModel(6, "FI8910W", "snapshot.cgi?user={username}&pwd={password}&next_url=1", "0");
        // Stream requests answer after 1200 ms while snapshot requests answer at once; a scan that
        // ended early would miss the three stream models.
        camera.setStreamDelay(1200);

        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "pass");
        scan.findViewById(R.id.radio_deep_mode).performClick();
        assertEquals(list("Foscam - FI8904W", "Foscam - FI8910W", "Foscam - FI8918W", "Foscam - FI9821W",
                "Foscam - FI9828P"), scanResults(scan));
    }

    @Test
    public void aScanLeftAndReturnedToCanStillBeCancelled() {
        // The stream delay keeps the scan running through pause, stop, restart and resume, so the
        // second click must still find it and cancel it.
        camera.setStreamDelay(1200);
        ActivityController<ScanCamera> controller = Robolectric.buildActivity(ScanCamera.class).setup();
        final ScanCamera scan = controller.get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "pass");
        final TextView button = (TextView) scan.findViewById(R.id.btn_startscan);
        button.performClick();
        controller.pause().stop().restart().resume();
        button.performClick();
        // While the cancel finishes, the button reads "stopping"; it goes back to "Scan" once the
        // scan has ended.
        assertEquals(scan.getString(R.string.stopping), button.getText().toString());
        TestSupport.waitFor("the scan button", () -> button.getText().toString().equals(scan.getString(R.string.scan)));
    }

    @Test
    public void aPortThatIsNoNumberIsScannedAs80() throws Exception {
        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class).setup().get();
        fill(scan, "127.0.0.1", camera.getPort(), "admin", "pass");
        ((EditText) scan.findViewById(R.id.edt_scan_port)).setText("80a");
        assertEquals(list(scan.getString(R.string.not_found)), scanResults(scan));
        assertEquals("80", ((EditText) scan.findViewById(R.id.edt_scan_port)).getText().toString());
    }

    // ---- helpers ----

    /** Stores a brand-92 model of this type that has only this jpeg path. */
    static void insertModel(int id, String name, String jpeg, String type) throws IllegalAccessException {
        RSSItem item = new RSSItem();
        // Every public String field is set to "" first, so that the fields not set below are empty
        // rather than null when the model is stored.
        for (Field f : RSSItem.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(item, "");
            }
        }
        item.Name = name;
        item.Jpeg = jpeg;
        item.AudioID = "0";
        item.MODEL_TYPE = type;
        Utils.dbHelper.insert_model(id, 92, item);
    }

    private static void fill(ScanCamera scan, String host, int port, String user, String pass) {
        ((EditText) scan.findViewById(R.id.edt_scan_url)).setText(host);
        ((EditText) scan.findViewById(R.id.edt_scan_port)).setText(String.valueOf(port));
        ((EditText) scan.findViewById(R.id.edt_scan_username)).setText(user);
        ((EditText) scan.findViewById(R.id.edt_scan_password)).setText(pass);
    }

    /** Clicks Scan, waits up to 20 s for the button to read "Scan" again, returns the texts listed. */
    private static List<String> scanResults(ScanCamera scan) throws InterruptedException {
        TextView button = (TextView) scan.findViewById(R.id.btn_startscan);
        button.performClick();
        // While the scan runs, the button reads cancel; this check shows that the click did start
        // a scan.
        assertEquals(scan.getString(R.string.cancel), button.getText().toString());
        long end = System.currentTimeMillis() + 20000;
        while (!button.getText().toString().equals(scan.getString(R.string.scan))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("scan did not end");
            }
            Thread.sleep(50);
            // Idles the main looper so that the scan's results and button text, posted to the UI
            // thread, get applied.
            idle();
        }
        List<String> texts = new ArrayList<>();
        ViewGroup results = (ViewGroup) scan.findViewById(R.id.layout_list_resultscan);
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // A row is either a plain TextView, such as the not_found message, or a group whose
            // child at index 1 holds the model name.
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
            } else if (row instanceof ViewGroup) {
                texts.add(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> rows(ScanCamera scan) {
        // Keeps only the group rows, so index i matches the i-th model in the list scanResults
        // returns.
        List<View> rows = new ArrayList<>();
        ViewGroup results = (ViewGroup) scan.findViewById(R.id.layout_list_resultscan);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof ViewGroup) {
                rows.add(results.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String s : items) {
            list.add(s);
        }
        return list;
    }
}

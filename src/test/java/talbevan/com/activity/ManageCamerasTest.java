/*
 * Tests for the camera list (ManageCameras) and the camera editor (EditCamera). They run against a
 * StandInCamera on a local port, started before each test and stopped after it. A test fills the
 * editor with fill, saves it with the right-hand button and then reads the stored row back through
 * dbHelperCameraList. Work that finishes on other threads, such as incoming frames, a failed
 * connection or ONVIF discovery, is waited for with poll, which keeps running the main looper
 * until a check gives a value or ten seconds have passed.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.idle;
import static talbevan.com.TestSupport.startNext;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import standin.StandInCamera;
import talbevan.com.Object.Camera;
import talbevan.com.Object.Item_Camera;
import talbevan.com.Onvif.DeviceDiscovery;
import talbevan.com.TestSupport;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ManageCamerasTest {

    /**
     * Each test gets a newly started camera, and its port is typed into the editor.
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
    public void addTestSaveThenEditCloneAndDeleteFromTheList() throws Exception {
        // clickAddCamera finds the add button by its text. startNext then opens the EditCamera
        // activity that the click started.
        ManageCameras manage = Robolectric.buildActivity(ManageCameras.class).setup().get();
        clickAddCamera(manage);
        EditCamera edit = startNext(manage, EditCamera.class);
        fill(edit, "Door", "FI8918W", "127.0.0.1", camera.getPort(), "admin", "pass");

        edit.findViewById(R.id.btn_testconnect).performClick();
        Dialog test = ShadowDialog.getLatestDialog();
        assertTrue(test.isShowing());
        final CameraImageView view = (CameraImageView) ((FrameLayout) test.findViewById(R.id.frame_img_result_test)).getChildAt(0);
        final Bitmap frame = poll(new Check<Bitmap>() {
            public Bitmap get() {
                return view.get_bitmap();
            }
        });
        assertEquals(320, frame.getWidth());
        // live: the next frame replaces it
        poll(new Check<Bitmap>() {
            public Bitmap get() {
                return view.get_bitmap() != frame ? view.get_bitmap() : null;
            }
        });
        // The stop button has to close the dialog, which happens once idle() runs the posted work.
        test.findViewById(R.id.btn_stoptest).performClick();
        idle();
        assertFalse(test.isShowing());

        edit.findViewById(R.id.btn_right).performClick();
        assertTrue(edit.isFinishing());
        int id = Utils.dbHelperCameraList.get_last_id_camera_list();
        Camera saved = Utils.dbHelperCameraList.get_one_camera(id);
        assertEquals("Door", saved.name);
        assertEquals("http://127.0.0.1", saved.url);
        assertEquals(camera.getPort(), saved.port);
        assertEquals(1, saved.model_id);
        assertEquals("FI8918W", saved.model_name);
        assertEquals("admin", saved.username);
        assertEquals("pass", saved.password);
        assertTrue(new File(FileUtils.get_thumb_folder(), saved.thumb + ".jpg").length() > 0);

        // back in the list: edit renames it
        manage = startNext(edit, ManageCameras.class);
        ListView list = (ListView) manage.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking a row opens a dialog with edit, clone and delete buttons.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        edit = startNext(manage, EditCamera.class);
        EditText name = (EditText) edit.findViewById(R.id.edt_name);
        assertEquals("Door", name.getText().toString());
        // The editor shows the host without a scheme, even though the stored url has one.
        assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.edt_host_name)).getText().toString());
        name.setText("Front door");
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals("Front door", Utils.dbHelperCameraList.get_one_camera(id).name);
        assertEquals("http://127.0.0.1", Utils.dbHelperCameraList.get_one_camera(id).url);

        // clone: a new row with the same settings and no thumbnail
        manage = startNext(edit, ManageCameras.class);
        list = (ListView) manage.findViewById(R.id.list);
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clone).performClick();
        edit = startNext(manage, EditCamera.class);
        ((EditText) edit.findViewById(R.id.edt_name)).setText("Back door");
        edit.findViewById(R.id.btn_right).performClick();
        int cloneId = Utils.dbHelperCameraList.get_last_id_camera_list();
        assertTrue(cloneId != id);
        Camera clone = Utils.dbHelperCameraList.get_one_camera(cloneId);
        assertEquals("Back door", clone.name);
        assertEquals("http://127.0.0.1", clone.url);
        assertEquals(camera.getPort(), clone.port);
        assertEquals(1, clone.model_id);
        assertEquals("", clone.thumb);

        // delete the first after the confirmation
        manage = startNext(edit, ManageCameras.class);
        list = (ListView) manage.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the original camera. Delete asks for confirmation first, and only the positive
        // button removes the row from the adapter. After that, looking up the old id gives an
        // empty name.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Back door", ((Item_Camera) list.getAdapter().getItem(0)).mName);
        assertEquals("", Utils.dbHelperCameraList.get_one_camera(id).name);
    }

    @Test
    public void aWrongPasswordEndsTheTestWithTheUnableToConnectMessage() throws Exception {
        // With a wrong password, poll waits for an AlertDialog that is showing. By then the test
        // dialog must be closed and the message must ask the user to check the address.
        final EditCamera edit = newCamera();
        fill(edit, "Door", "FI8918W", "127.0.0.1", camera.getPort(), "admin", "wrong");
        edit.findViewById(R.id.btn_testconnect).performClick();
        final Dialog test = ShadowDialog.getLatestDialog();
        AlertDialog alert = poll(new Check<AlertDialog>() {
            public AlertDialog get() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
            }
        });
        assertFalse(test.isShowing());
        assertEquals(edit.getString(R.string.please_verify_your_ip),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // no frame came, so saving keeps no thumbnail
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals("", Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list()).thumb);
    }

    @Test
    public void saveAsksForTheNameThenTheAddressAndStoresNothing() {
        // The name is checked before the address. Neither save stores a row, so the last id stays
        // 0.
        EditCamera edit = newCamera();
        fill(edit, "", "FI8918W", "127.0.0.1", camera.getPort(), "admin", "pass");
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals(edit.getString(R.string.please_enter_a_name), ShadowToast.getTextOfLatestToast());
        fill(edit, "Door", "FI8918W", "", camera.getPort(), "admin", "pass");
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals(edit.getString(R.string.please_enter_url), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, Utils.dbHelperCameraList.get_last_id_camera_list());
    }

    @Test
    public void editingAnHttpsCameraWithTwoAddressesKeepsHttps() {
        EditCamera edit = newCamera();
        fill(edit, "Gate", "FI8918W", "127.0.0.1", 443, "admin", "pass");
        ((CompoundButton) edit.findViewById(R.id.protocol)).setChecked(true);
        edit.findViewById(R.id.radio_type_two_address).performClick();
        ((EditText) edit.findViewById(R.id.edt_second_host_name)).setText("127.0.0.2");
        ((EditText) edit.findViewById(R.id.edt_2nd_port_number)).setText("8443");
        edit.findViewById(R.id.btn_right).performClick();
        int id = Utils.dbHelperCameraList.get_last_id_camera_list();
        assertEquals("https://127.0.0.1", Utils.dbHelperCameraList.get_one_camera(id).url);

        Intent i = new Intent().putExtra("Edit", true).putExtra("Clone", false).putExtra("CameraID", id);
        // The camera is reopened in edit mode through its CameraID. Saving it unchanged must keep
        // use_https at 1 and give the second address the same https scheme, with its port 8443.
        edit = Robolectric.buildActivity(EditCamera.class, i).setup().get();
        assertEquals("127.0.0.2", ((EditText) edit.findViewById(R.id.edt_second_host_name)).getText().toString());
        edit.findViewById(R.id.btn_right).performClick();
        Camera saved = Utils.dbHelperCameraList.get_one_camera(id);
        assertEquals(1, saved.use_https);
        assertEquals("https://127.0.0.1", saved.url);
        assertEquals("https://127.0.0.2", saved.second_url);
        assertEquals(8443, saved.second_port);
    }

    @Test
    public void anEmptySecondPortIsSavedAsTheDefaultPort() {
        // With no second port typed, the second address is saved with the http scheme and port 80.
        EditCamera edit = newCamera();
        fill(edit, "Gate", "FI8918W", "127.0.0.1", camera.getPort(), "admin", "pass");
        edit.findViewById(R.id.radio_type_two_address).performClick();
        ((EditText) edit.findViewById(R.id.edt_second_host_name)).setText("127.0.0.2");
        ((EditText) edit.findViewById(R.id.edt_2nd_port_number)).setText("");
        edit.findViewById(R.id.btn_right).performClick();
        assertTrue(edit.isFinishing());
        Camera saved = Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
        assertEquals("http://127.0.0.2", saved.second_url);
        assertEquals(80, saved.second_port);
    }

    @Test
    public void aNameAndPasswordWithAnApostropheAreSavedAsTyped() {
        // The apostrophes must be stored exactly as typed, in both the name and the password.
        EditCamera edit = newCamera();
        fill(edit, "Joe's door", "FI8918W", "127.0.0.1", camera.getPort(), "admin", "it's");
        edit.findViewById(R.id.btn_right).performClick();
        Camera saved = Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
        assertEquals("Joe's door", saved.name);
        assertEquals("it's", saved.password);
    }

    @Test
    public void anOnvifDeviceFoundWithoutAPortFillsTheSchemesDefaultPort() throws Exception {
        ScanCameraTest.insertModel(5, "ONVIF", "", "999");
        // a device on this machine that answers each probe with an address of no port
        final DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final byte[] match = ("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><s:Body><d:ProbeMatches>"
                + "<d:ProbeMatch><d:XAddrs>http://127.0.0.1/onvif/device_service</d:XAddrs></d:ProbeMatch>"
                + "</d:ProbeMatches></s:Body></s:Envelope>").getBytes("UTF-8");
        new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[65535];
                try {
                    while (true) {
                        DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                        device.receive(probe);
                        device.send(new DatagramPacket(match, match.length, probe.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        // The test relies on these properties pointing discovery at the local socket.
        System.setProperty("onvif.discovery.address", "127.0.0.1");
        System.setProperty("onvif.discovery.port", String.valueOf(device.getLocalPort()));
        int timeout = DeviceDiscovery.DISCOVERY_TIMEOUT;
        // The discovery timeout is static, so it is shortened to 300 ms and then restored in
        // finally, together with the properties and the socket, to keep the other tests
        // unaffected.
        DeviceDiscovery.DISCOVERY_TIMEOUT = 300;
        try {
            EditCamera edit = newCamera();
            fill(edit, "Hall", "ONVIF", "", 8080, "admin", "pass");
            TestSupport.click(edit.findViewById(R.id.btn_scan_onvif_camera));
            AlertDialog results = poll(new Check<AlertDialog>() {
                public AlertDialog get() {
                    Dialog latest = ShadowDialog.getLatestDialog();
                    return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
                }
            });
            // Choosing the only result fills in the host from the address. The port becomes 80
            // because the address has no port and its scheme is http.
            shadowOf(results.getListView()).performItemClick(0);
            idle();
            assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.edt_host_name)).getText().toString());
            assertEquals("80", ((EditText) edit.findViewById(R.id.edt_port_number)).getText().toString());
        } finally {
            DeviceDiscovery.DISCOVERY_TIMEOUT = timeout;
            System.clearProperty("onvif.discovery.address");
            System.clearProperty("onvif.discovery.port");
            device.close();
        }
    }

    // ---- helpers ----

    interface Check<T> {
        T get();
    }

    /** Runs posted work until check gives a value, for up to 10 s. */
    static <T> T poll(Check<T> check) throws InterruptedException {
        // Each round runs the main looper's posted work, asks the check and then sleeps 50 ms, so
        // the wait lasts about 200 rounds. If no value comes, an AssertionError ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static EditCamera newCamera() {
        // With Edit and Clone both false the editor opens empty, ready for a new camera.
        Intent i = new Intent().putExtra("Edit", false).putExtra("Clone", false);
        return Robolectric.buildActivity(EditCamera.class, i).setup().get();
    }

    private static void clickAddCamera(ManageCameras manage) {
        ArrayList<View> found = new ArrayList<>();
        // Several views can carry the add text. The first one that is visible and has a click
        // listener is clicked, and an AssertionError is thrown if there is none.
        manage.getWindow().getDecorView().findViewsWithText(found, manage.getString(R.string.addcamera),
                View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no add button");
    }

    static void fill(EditCamera edit, String name, String model, String host, int port, String user, String pass) {
        Spinner models = (Spinner) edit.findViewById(R.id.s_model);
        // Each spinner row is built to read its model_name text, and the last row that matches
        // becomes the selection. A model that matches no row leaves the selection as it was.
        for (int i = 0; i < models.getCount(); i++) {
            View row = models.getAdapter().getView(i, null, models);
            if (model.equals(((TextView) row.findViewById(R.id.model_name)).getText().toString())) {
                models.setSelection(i);
            }
        }
        // Runs the work posted by the selection before the fields are typed, so that work comes
        // first and the typed values are set after it.
        idle();
        ((EditText) edit.findViewById(R.id.edt_name)).setText(name);
        ((EditText) edit.findViewById(R.id.edt_host_name)).setText(host);
        ((EditText) edit.findViewById(R.id.edt_port_number)).setText(String.valueOf(port));
        ((EditText) edit.findViewById(R.id.edt_username)).setText(user);
        ((EditText) edit.findViewById(R.id.edt_password)).setText(pass);
    }
}

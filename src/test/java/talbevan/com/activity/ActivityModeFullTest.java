package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.bitmapOf;
import static talbevan.com.TestSupport.click;
import static talbevan.com.TestSupport.findEditText;
import static talbevan.com.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import standin.StandInCamera;
import talbevan.com.TestSupport;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.camera_imageview.CameraImageViewFoscamHD;
import talbevan.com.camera_imageview.CameraImageViewMjpeg;
import talbevan.com.ipcam.R;
import talbevan.com.util.FileUtils;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.PurchaseUtils;

/**
 * Full view (ActivityModeFull) against the stand-in camera: live frames, stepping through the
 * group, the side strip, zoom, reconnecting, the camera controls and snapshots.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityModeFullTest {

    /**
     * Query credentials in the form the FI8918W-style CGI commands use, "user=".
     */
    private static final String AUTH = "user=admin&pwd=pass";
    /**
     * The HD models' CGIProxy commands use "usr=" instead, as FoscamHdUtils builds them.
     */
    private static final String HD_AUTH = "usr=admin&pwd=pass";

    private StandInCamera camera;
    /**
     * Set by open(); stays null in tests that build no activity.
     */
    private ActivityController<ActivityModeFull> controller;

    /**
     * The Robolectric sandbox outlives a single test, so FileProvider roots cached under an
     * earlier test's data folder are cleared before each test.
     */
    @Before
    public void startCamera() throws ReflectiveOperationException, IOException {
        TestSupport.forgetFileProviderRoots();
        camera = TestSupport.startCamera();
    }

    /**
     * The activity is paused, stopped and destroyed first, so its streams end before the server
     * goes away.
     */
    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        camera.stop();
    }

    @Test
    public void fullViewShowsLiveFramesStepsThroughTheGroupShowsTheStripAndZooms() {
        // Both cameras point at the same server, Door (model id 1) first and Yard (HD model id 2)
        // second, so the group order is Door, Yard.
        int door = addCamera("Door", "FI8918W", 1);
        addCamera("Yard", "FI9821W", 2);
        ActivityModeFull activity = open(door);
        // The FI8918W model gets the plain MJPEG view.
        assertTrue(fullView(activity) instanceof CameraImageViewMjpeg);
        waitForNewFrames(activity);

        // swipe right: there is no camera before the first
        fling(activity, 150, 600);
        // A drag from x=150 to x=600 moves right and asks for the previous camera; Door has none.
        assertEquals(activity.getString(R.string.this_is_the_first_camera), ShadowToast.getTextOfLatestToast());
        // swipe left: the next camera of the group, the HD model, streams its MJPEG sub stream
        fling(activity, 600, 150);
        assertTrue(fullView(activity) instanceof CameraImageViewFoscamHD);
        assertEquals("Yard", ((TextView) activity.findViewById(R.id.label_full)).getText().toString());
        waitForNewFrames(activity);
        // The HD view switches the camera's sub stream to format 1 before reading it.
        assertTrue(camera.getCommands().toString().contains("cmd=setSubStreamFormat&format=1"));
        fling(activity, 600, 150);
        // With two cameras, Yard is also the last.
        assertEquals(activity.getString(R.string.this_is_the_last_camera), ShadowToast.getTextOfLatestToast());
        fling(activity, 150, 600);
        assertTrue(fullView(activity) instanceof CameraImageViewMjpeg);
        waitForNewFrames(activity);

        // the side strip previews both cameras, the current one framed; a tap on one views it
        tap(activity);
        // The tap above brings up the overlay buttons, btt_show among them.
        click(activity.findViewById(R.id.btt_show));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_list).getVisibility());
        LinearLayout strip = activity.findViewById(R.id.lay_listcamera);
        // The strip has one preview per camera in the group, in group order.
        assertEquals(2, strip.getChildCount());
        // A left padding of 2 frames the current camera's preview; the others have 0.
        assertEquals(2, strip.getChildAt(0).getPaddingLeft());
        assertEquals(0, strip.getChildAt(1).getPaddingLeft());
        // Each preview gets its own frames, so both must hold a bitmap.
        waitFor("frames in the strip", () -> bitmapOf((ImageView) strip.getChildAt(0)) != null
                && bitmapOf((ImageView) strip.getChildAt(1)) != null);
        // A click on Yard's preview switches the full view and moves the frame padding to it.
        click(strip.getChildAt(1));
        assertTrue(fullView(activity) instanceof CameraImageViewFoscamHD);
        assertEquals(2, strip.getChildAt(1).getPaddingLeft());
        click(activity.findViewById(R.id.btt_show));
        // The second click on btt_show hides the strip again.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_list).getVisibility());
        waitForNewFrames(activity);

        // double tap toggles zoom
        doubleTap(activity);
        // The first double tap sets MATRIX scaling, which lets the image be zoomed, and shows the
        // zoom_mode toast.
        assertEquals(ImageView.ScaleType.MATRIX, fullView(activity).getScaleType());
        assertEquals(activity.getString(R.string.zoom_mode), ShadowToast.getTextOfLatestToast());
        doubleTap(activity);
        // The second double tap goes back to FIT_XY.
        assertEquals(ImageView.ScaleType.FIT_XY, fullView(activity).getScaleType());
        assertEquals(activity.getString(R.string.normal_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStripShowsLiveFramesAgainWhenTheScreenComesBack() {
        int door = addCamera("Door", "FI8918W", 1);
        addCamera("Yard", "FI8918W", 1);
        ActivityModeFull activity = open(door);
        tap(activity);
        click(activity.findViewById(R.id.btt_show));
        ImageView yard = (ImageView) ((LinearLayout) activity.findViewById(R.id.lay_listcamera)).getChildAt(1);
        // Whatever Yard's preview shows before any frame has arrived; the wait compares by
        // identity.
        Bitmap loading = bitmapOf(yard);
        waitFor("a frame in the strip", () -> bitmapOf(yard) != loading);
        // home and back: onStop ends the strip's streams, opening it again starts them
        controller.pause().stop().restart().start().resume();
        tap(activity);
        click(activity.findViewById(R.id.btt_show));
        // The last frame from before the restart; a different bitmap object proves the streams
        // started again.
        Bitmap before = bitmapOf(yard);
        waitFor("a new frame in the strip", () -> bitmapOf(yard) != before);
    }

    @Test
    public void aStreamThatStopsIsRetriedAfterThreeSecondsAndShowsFramesAgain() throws IOException {
        ActivityModeFull activity = open(addCamera("Door", "FI8918W", 1));
        waitForNewFrames(activity);
        CameraImageView before = fullView(activity);
        TextView label = activity.findViewById(R.id.label_full);

        // Kept so the new server listens on the port the camera row stores.
        int port = camera.getPort();
        camera.stop();
        // the stream falls back to snapshots, they fail too: message 2 stops the view
        waitFor("the stopped view", () -> label.getCurrentTextColor() == Color.RED);
        assertTrue(before.is_stopped());
        // The stopped view falls back to the loading_640 drawable.
        assertEquals(R.drawable.loading_640, shadowOf(before.getDrawable()).getCreatedFromResId());

        // A fresh server on the same port, so the retry can reach it.
        camera = new StandInCamera(port, "admin", "pass");
        camera.start();
        // idleFor advances the looper's clock: after 2900 ms the old view is still in place, and
        // the next 100 ms reaches the 3000 ms retry, which puts a new view in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertSame(before, fullView(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(before, fullView(activity));
        waitForNewFrames(activity);
        // The label turns white again once frames flow.
        assertEquals(Color.WHITE, label.getCurrentTextColor());
    }

    @Test
    public void aModelWithOnlyASnapshotPathPollsSnapshots() throws Throwable {
        CameraInfo info = new CameraInfo(addCamera("Door", "FI8918W", 1));
        // With FLAG_MOTION set to JPEG and no MJPEG path, the view built below can only poll
        // snapshots.
        info.FLAG_MOTION = CameraInfo.JPEG;
        info.URL_FULL_MJPEG = "";
        List<Integer> messages = new ArrayList<>();
        // Collects the what of every message the view sends, on the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        CameraImageView view = CameraFactory.creat(RuntimeEnvironment.getApplication(), info, handler, 0, 1,
                CameraFactory.TYPE_MODE_FULL);
        try {
            waitFor("a snapshot", () -> view.get_bitmap() != null);
            Bitmap first = view.get_bitmap();
            // A new bitmap object shows that polling goes on after the first snapshot.
            waitFor("the next snapshot", () -> view.get_bitmap() != first);
            // At least one message with what 5 reached the handler.
            assertTrue(messages.contains(5));
            assertFalse(view.is_stopped());
        } finally {
            // Stopped in finally so polling ends even when an assertion fails.
            view.stop();
        }
    }

    @Test
    public void controlsOfTheMjpegModelSendItsCommandsToTheCamera() {
        ActivityModeFull activity = open(addCamera("Door", "FI8918W", 1));
        // The activity asks for the camera's parameters when it starts; the brightness steps below
        // build on the reported value.
        waitFor("the camera's parameters", () -> camera.getCommands().toString().contains("get_camera_params.cgi"));
        openControls(activity);
        List<String> groups = groups(activity);
        // This model's four groups, in this order; the panel opens on the first.
        assertEquals("[Go to Preset, Set Preset, Light controls, Scan controls]", groups.toString());
        assertEquals("Go to Preset", text(activity, R.id.txt_group_control));

        // One press sends both commands, and expect() accepts them in either order.
        expect(activity, R.id.btt_up, "decoder_control.cgi?command=0&" + AUTH, "decoder_control.cgi?command=1&" + AUTH);
        expect(activity, R.id.btt_down, "decoder_control.cgi?command=2&" + AUTH);
        expect(activity, R.id.btt_left, "decoder_control.cgi?command=4&" + AUTH);
        expect(activity, R.id.btt_right, "decoder_control.cgi?command=6&" + AUTH);
        expect(activity, R.id.btt_home, "decoder_control.cgi?command=25&" + AUTH);
        expect(activity, R.id.btt_preset_2, "decoder_control.cgi?command=33&" + AUTH);
        chooseGroup(activity, "Set Preset");
        expect(activity, R.id.btt_preset_1, "decoder_control.cgi?command=30&" + AUTH);
        chooseGroup(activity, "Light controls");
        expect(activity, R.id.btt_light_on, "decoder_control.cgi?command=95&" + AUTH);
        expect(activity, R.id.btt_light_off, "decoder_control.cgi?command=94&" + AUTH);
        // brightness steps by 16 from the value the camera reported (96)
        expect(activity, R.id.btt_bright_plus, "camera_control.cgi?" + AUTH + "&param=1&value=112");
        // The minus press gives 96, not 80, so the plus press updated the kept value to 112.
        expect(activity, R.id.btt_bright_minus, "camera_control.cgi?" + AUTH + "&param=1&value=96");
        chooseGroup(activity, "Scan controls");
        expect(activity, R.id.btt_scan_horz, "decoder_control.cgi?command=28&" + AUTH);
        expect(activity, R.id.btt_scan_vert, "decoder_control.cgi?command=26&" + AUTH);
        // no zoom or focus in this model's row: no buttons for them
        assertEquals(View.GONE, activity.findViewById(R.id.btt_zoom_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btt_focus_auto).getVisibility());

        // The parameters reply reports contrast=4, so "Contrast +" sends value 5, a step of one.
        assertEquals("[Alarm On, ReBoot Cam, Stop Horizontal Patrol, Stop Vertical Patrol, Contrast +, Contrast -]",
                more(activity, "ReBoot Cam", "reboot.cgi?" + AUTH).toString());
        more(activity, "Stop Horizontal Patrol", "decoder_control.cgi?command=29&" + AUTH);
        more(activity, "Contrast +", "camera_control.cgi?" + AUTH + "&param=2&value=5");
    }

    @Test
    public void aCameraReplyIsReadToItsLastLine() {
        // Calls the camera directly, with no activity involved.
        String reply = NetworkUtils.get_string_from_conection("http://127.0.0.1:" + camera.getPort()
                + "/get_camera_params.cgi?" + AUTH, null, null);
        // Every line keeps its newline, the last one included.
        assertEquals("var resolution=8;\nvar brightness=96;\nvar contrast=4;\nvar mode=0;\nvar flip=0;\n", reply);
    }

    @Test
    public void controlsOfTheHdModelUseItsPresetListAndCgiCommands() {
        ActivityModeFull activity = open(addCamera("Yard", "FI9821W", 2));
        // the preset names come from the camera
        waitFor("the preset list", () -> camera.getCommands().toString().contains("cmd=getPTZPresetPointList"));
        openControls(activity);
        assertEquals("[Go to Preset, Add Preset, Light controls, Scan controls]", groups(activity).toString());

        expect(activity, R.id.btt_up, "cmd=ptzMoveUp&" + HD_AUTH, "cmd=ptzStopRun&" + HD_AUTH);
        expect(activity, R.id.btt_left, "cmd=ptzMoveLeft&" + HD_AUTH);
        expect(activity, R.id.btt_home, "cmd=ptzStopRun&" + HD_AUTH);
        // Preset buttons carry names from the camera's list; button 1 goes to "TopMost".
        expect(activity, R.id.btt_preset_1, HD_AUTH + "&cmd=ptzGotoPresetPoint&name=TopMost");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btt_preset_4).getVisibility());
        // Buttons 1 to 4 show and button 5 is hidden, because only listed names get a button.
        assertEquals(View.GONE, activity.findViewById(R.id.btt_preset_5).getVisibility());

        // "Add Preset" opens a dialog for a name instead of switching the group.
        chooseGroup(activity, "Add Preset");
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(add.getWindow().getDecorView());
        name.setText("Gate");
        // Log size before the click, so only commands sent after it count.
        int before = camera.getCommands().size();
        click(add.getButton(DialogInterface.BUTTON_POSITIVE));
        // The name entered in the dialog goes into the add command.
        waitForCommand(before, "cmd=ptzAddPresetPoint&name=Gate&" + HD_AUTH);

        // The controls are opened again after the dialog before the next group is chosen.
        openControls(activity);
        chooseGroup(activity, "Light controls");
        // Light on first sets the infrared mode to 1, then opens the LED.
        expect(activity, R.id.btt_light_on, "cmd=setInfraLedConfig&mode=1", "cmd=openInfraLed&" + HD_AUTH);
        expect(activity, R.id.btt_light_off, "cmd=closeInfraLed&" + HD_AUTH);
        chooseGroup(activity, "Scan controls");
        expect(activity, R.id.btt_scan_horz, "cmd=ptzStartCruise&mapName=Horizontal");
        // The HD model's more list has three entries; "Home" sends ptzReset.
        assertEquals("[ReBoot Cam, Home, Light Auto]", more(activity, "Home", HD_AUTH + "&cmd=ptzReset").toString());
        // "Light Auto" sets the infrared mode back to 0.
        more(activity, "Light Auto", "cmd=setInfraLedConfig&mode=0");
    }

    @Test
    public void zoomAndFocusOfTheHdPtzModelSendItsCgiCommands() {
        ActivityModeFull activity = open(addCamera("Gate", "FI9828P", 4));
        openControls(activity);

        // each zoom press is followed by the stop-pan and the class's own zoomStop
        chooseGroup(activity, "Zoom controls");
        expect(activity, R.id.btt_zoom_in, "cmd=zoomIn&" + HD_AUTH, "cmd=ptzStopRun&" + HD_AUTH, "cmd=zoomStop&");
        expect(activity, R.id.btt_zoom_out, "cmd=zoomOut&" + HD_AUTH, "cmd=ptzStopRun&" + HD_AUTH, "cmd=zoomStop&");
        chooseGroup(activity, "Focus controls");
        expect(activity, R.id.btt_focus_plus, "cmd=focusFar&" + HD_AUTH);
        expect(activity, R.id.btt_focus_minus, "cmd=focusNear&" + HD_AUTH);
        // This model has focus near and far but no auto focus button.
        assertEquals(View.GONE, activity.findViewById(R.id.btt_focus_auto).getVisibility());
    }

    @Test
    public void focusAndRebootSendAPasswordWithAnAmpersandEncoded() throws IOException {
        camera.stop();
        // The new server accepts only the password "p&ss".
        camera = new StandInCamera(0, "admin", "p&ss");
        camera.start();
        // The camera row stores the same password and the new server's port.
        ActivityModeFull activity = open(TestSupport.addCamera("Gate", "FI9828P", 4, camera.getPort(), "p&ss", 1));
        openControls(activity);
        chooseGroup(activity, "Focus controls");
        // Uri.encode turns "&" into %26; sent raw, it would end the pwd value and start a new
        // parameter.
        expect(activity, R.id.btt_focus_minus, "cmd=focusNear&usr=admin&pwd=p%26ss");
        more(activity, "ReBoot Cam", "cmd=rebootSystem&usr=admin&pwd=p%26ss");
    }

    @Test
    public void aPresetButtonLeftOpenWhileSwipingToACameraWithoutPresetsDoesNothing() throws IOException {
        int yard = addCamera("Yard", "FI9821W", 2);
        // Nothing listens on Shed's port, so its preset list never loads.
        TestSupport.addCamera("Shed", "FI9821W", 2, TestSupport.freePort(), "pass", 1);
        ActivityModeFull activity = open(yard);
        waitFor("the preset list", () -> camera.getCommands().toString().contains("cmd=getPTZPresetPointList"));
        openControls(activity);
        // Yard's preset list has loaded, so preset button 1 is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btt_preset_1).getVisibility());
        // A drag from x=600 to x=150 moves left, to the next camera, Shed.
        fling(activity, 600, 150);
        assertEquals("Shed", text(activity, R.id.label_full));
        int before = camera.getCommands().size();
        click(activity.findViewById(R.id.btt_preset_1));
        // Yard's server gets nothing new, so the button left open does not send Yard's preset to
        // the server.
        assertEquals(before, camera.getCommands().size());
    }

    @Test
    public void aPaidSnapshotIsSavedAsPngAndSharedThroughTheFileProvider() throws IOException {
        // Marks the app as bought, so the snapshot button saves instead of offering the purchase.
        PurchaseUtils.set_is_purchase(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityModeFull activity = open(addCamera("Door", "FI8918W", 1));
        waitForNewFrames(activity);
        tap(activity);
        click(activity.findViewById(R.id.btt_take_photo));

        // The snapshot opens a preview dialog that holds the captured frame.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotNull(bitmapOf((ImageView) preview.findViewById(R.id.image_takephoto)));
        // This button saves the file and then starts sharing it.
        click(preview.findViewById(R.id.btt_takephotomail));
        File[] saved = FileUtils.getFolderSave().listFiles();
        assertEquals(1, saved.length);
        // The file name is all digits plus ".png".
        assertTrue(saved[0].getName().matches("\\d+\\.png"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the saved file's content URI under the app's provider authority,
        // not a file path.
        assertEquals(FileProvider.getUriForFile(activity, "talbevan.com.ipcam.provider", saved[0]),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The JVM's ImageIO reads the saved file's header to confirm it is a PNG.
        try (ImageInputStream in = ImageIO.createImageInputStream(saved[0])) {
            ImageReader png = ImageIO.getImageReaders(in).next();
            assertEquals("png", png.getFormatName());
            png.setInput(in);
            // The saved image is 320 pixels wide, as wide as the camera's frames.
            assertEquals(320, png.getWidth(0));
        }
    }

    @Test
    public void anUnpaidSnapshotButtonIsTheCartAndEndsTheViewForThePurchase() {
        ActivityModeFull activity = open(addCamera("Door", "FI8918W", 1));
        waitForNewFrames(activity);
        tap(activity);
        ImageView snap = activity.findViewById(R.id.btt_take_photo);
        // Without the purchase the snapshot button shows the cart icon.
        assertEquals(R.drawable.cart, shadowOf(snap.getDrawable()).getCreatedFromResId());
        click(snap);
        assertTrue(activity.isFinishing());
        // The view ends with RESULT_OK so the screen that started it can go on to the purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // No snapshot is written; getFolderSave creates the folder, so listFiles returns an empty
        // array rather than null.
        assertEquals(0, FileUtils.getFolderSave().listFiles().length);
    }

    // ---- helpers ----

    private int addCamera(String name, String model, int modelId) {
        // Every camera of these tests uses the current server's port and the password "pass".
        return TestSupport.addCamera(name, model, modelId, camera.getPort(), "pass", 1);
    }

    private ActivityModeFull open(int id) {
        // The "id" extra picks the camera the full view opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModeFull.class).putExtra("id", id);
        // The controller is kept so stopAll() can tear the activity down and the restart test can
        // drive its lifecycle.
        controller = Robolectric.buildActivity(ActivityModeFull.class, intent).setup();
        return controller.get();
    }

    private static CameraImageView fullView(ActivityModeFull activity) {
        // The full view is the frame's first child; it is replaced when the camera changes or
        // reconnects, so tests fetch it again each time.
        return (CameraImageView) ((FrameLayout) activity.findViewById(R.id.frame_image_full)).getChildAt(0);
    }

    private static Bitmap shown(ActivityModeFull activity) {
        return bitmapOf(fullView(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Two different camera frames (320x240) in turn reach the full view. */
    private static void waitForNewFrames(ActivityModeFull activity) {
        // A width of 320 tells a camera frame apart from any placeholder image.
        waitFor("a frame", () -> shown(activity) != null && shown(activity).getWidth() == 320);
        Bitmap first = shown(activity);
        // A different bitmap object means a second frame arrived, not the first one shown again.
        waitFor("a second frame", () -> shown(activity) != first && shown(activity).getWidth() == 320);
    }

    /** Shows the overlay buttons once controls are possible, then opens the control panel. */
    private static void openControls(ActivityModeFull activity) {
        waitForNewFrames(activity);
        // Taps again on each poll, because the control button shows only once controls are
        // possible and a tap before that brings up no button.
        waitFor("the control button", () -> {
            tap(activity);
            return activity.findViewById(R.id.btt_control).getVisibility() == View.VISIBLE;
        });
        click(activity.findViewById(R.id.btt_control));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btt_up).getVisibility());
    }

    /** The group picker's entries. */
    private static List<String> groups(ActivityModeFull activity) {
        // Reads the picker's entries and closes it without choosing one.
        click(activity.findViewById(R.id.txt_group_control));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        dialog.dismiss();
        return names;
    }

    private static void chooseGroup(ActivityModeFull activity, String group) {
        click(activity.findViewById(R.id.txt_group_control));
        pick((AlertDialog) ShadowDialog.getLatestDialog(), group);
        // The label shows the chosen group once the pick has gone through.
        assertEquals(group, text(activity, R.id.txt_group_control));
    }

    /** Picks entry from the "more" list and waits for its command; returns the list. */
    private List<String> more(ActivityModeFull activity, String entry, String command) {
        click(activity.findViewById(R.id.txt_more));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            names.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        // Log size before the pick, so only the entry's own command can match.
        int before = camera.getCommands().size();
        pick(dialog, entry);
        waitForCommand(before, command);
        return names;
    }

    private static void pick(AlertDialog dialog, String entry) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(entry)) {
                // performItemClick with the adapter's view for that row runs the dialog's item
                // listener, as a touch on the row would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry's text equals the one asked for.
        fail("no entry " + entry);
    }

    /** Clicks the button and waits until the camera has received each command, in any order. */
    private void expect(ActivityModeFull activity, int button, String... commands) {
        // Recorded before the click; each command is then looked for among the later entries.
        int before = camera.getCommands().size();
        click(activity.findViewById(button));
        for (String command : commands) {
            waitForCommand(before, command);
        }
    }

    private void waitForCommand(int before, String command) {
        waitFor(command, () -> {
            List<String> all = camera.getCommands();
            // Matching on the joined text means a command only needs to be a substring of one
            // entry, such as "cmd=zoomStop&".
            return all.subList(before, all.size()).toString().contains(command);
        });
    }

    private static void tap(ActivityModeFull activity) {
        TestSupport.tap(activity.findViewById(R.id.frame_image_full));
    }

    private static void doubleTap(ActivityModeFull activity) {
        // 400 ms of looper time first, so the taps cannot pair with an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View frame = activity.findViewById(R.id.frame_image_full);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 200, 0));
        // The second down comes 100 ms after the first, close enough to count as a double tap.
        frame.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 300, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fling(ActivityModeFull activity, float fromX, float toX) {
        // 400 ms of looper time first, so the earlier touches are over before this one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View frame = activity.findViewById(R.id.frame_image_full);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // Moves pass through the thirds of the path: 150 to 600 goes through 300 and 450, and the
        // up at 50 ms ends a 450 px drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

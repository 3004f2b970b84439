package talbevan.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import service.MyService;
import standin.StandInCamera;
import talbevan.com.TestSupport;
import talbevan.com.activity.ActivityModeFull;
import talbevan.com.activity.Hint_at_Start;
import talbevan.com.activity.Select_Camera_Motion_Detect;
import talbevan.com.adapter.Adapter_Item_Camera_Run_backgroud;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.database.DataSharePreference;
import talbevan.com.ipcam.R;
import talbevan.com.motion.RgbMotionDetection;
import talbevan.com.util.Encrypt_Decrypt;
import talbevan.com.util.FileUtils;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

/** Background mode (MyService) and motion alerts: notification, recording, snapshot and mail. */
@RunWith(RobolectricTestRunner.class)
public class MotionBackgroundTest {

    /**
     * Id of the running-service notification; the stop action is read from it, and after a stop it
     * must be gone.
     */
    private static final int SERVICE_NOTIFICATION_ID = 1111111111;
    /**
     * Id under which a motion alert is posted.
     */
    private static final int ALERT_NOTIFICATION_ID = 1;

    private final Application ctx = RuntimeEnvironment.getApplication();
    private StandInCamera camera;
    private GreenMail mailServer;
    /**
     * Held so tearDown can destroy it; tests that destroy it themselves set it to null so it is
     * not destroyed twice.
     */
    private ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        camera = TestSupport.startCamera();
        // Port 0 with dynamicPort lets GreenMail pick a free port, which is read back for the
        // smtp_port preference.
        mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mailServer.start();
        // Login and password match the mail-from address and the password stored below, so the
        // app's SMTP login succeeds.
        mailServer.setUser("me@127.0.0.1", "me@127.0.0.1", "secret");
        // Keys suffixed with Utils.GMAIL_ID hold the host and port; commit writes synchronously,
        // so they are stored before any service starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("smtp_host_" + Utils.GMAIL_ID, "127.0.0.1")
                .putString("smtp_port_" + Utils.GMAIL_ID, String.valueOf(mailServer.getSmtp().getPort()))
                .commit();
        DataSharePreference.SET_MAIL_FROM(ctx, "me@127.0.0.1");
        DataSharePreference.SET_MAIL_TO(ctx, "you@127.0.0.1");
        // The password is stored as the output of Encrypt_Decrypt.encryptIt, not as plain text.
        DataSharePreference.SET_MAIL_PASS(ctx, Encrypt_Decrypt.encryptIt("secret"));
        // Clears the static time of the last mail, so a mail sent by an earlier test cannot hold
        // back the first mail of this one.
        Utils.last_time_send_email = 0;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // These handlers are static and outlive a test, so they are cleared to keep a later test
        // from posting to this test's handler.
        HandlerUtil.handler_service = null;
        HandlerUtil.handler_PageBackGroundMode = null;
        camera.stop();
        mailServer.stop();
    }

    @Test
    public void backgroundModeRunsTheTickedCamerasUntilItsStopAction() throws Throwable {
        int id = addCamera("Porch");
        tickForBackground(0);
        final List<Integer> heard = new ArrayList<>();
        // Records each msg.what the service posts to the background-mode page; after the stop
        // action the first value heard must be 15.
        HandlerUtil.handler_PageBackGroundMode = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                heard.add(msg.what);
                return true;
            }
        });
        startService();
        // The service's own view of the ticked camera, read by reflection.
        final CameraImageView copy = serviceCameras().get(0);
        assertEquals(id, copy.getCameraInfoView().ID);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return copy.get_bitmap() != null;
            }
        });

        // a foreground view of the same camera pauses the service's copy, and resumes it on leaving
        CameraImageView full = CameraFactory.creat(ctx, new CameraInfo(id), null, 0, 1, CameraFactory.TYPE_MODE_FULL);
        // Runs the pause posted to the main looper before the view's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(copy.is_stopped());
        full.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(copy.is_stopped());
        // Once resumed, a new frame replaces the bitmap object, so a changed reference shows
        // frames flow again.
        final Bitmap paused = copy.get_bitmap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return copy.get_bitmap() != paused;
            }
        });

        Notification running = notifications().getNotification(SERVICE_NOTIFICATION_ID);
        assertEquals(ctx.getString(R.string.stop), running.actions[0].title.toString());
        // Replays the stop action's saved intent as a new start command with start id 2.
        service.withIntent(shadowOf(running.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(15, (int) heard.get(0));
        assertNull(notifications().getNotification(SERVICE_NOTIFICATION_ID));
        // Destroyed here so the view can be checked afterwards; null keeps tearDown from
        // destroying it again.
        service.destroy();
        service = null;
        assertTrue(copy.is_stopped());
        assertFalse(MyService.mRunning);
    }

    @Test
    public void aSecondStartStopsTheViewsOfTheFirst() throws Exception {
        addCamera("Porch");
        tickForBackground(0);
        startService();
        CameraImageView first = serviceCameras().get(0);
        // A second start command must stop the views made by the first and leave a new, running
        // view at the head of the list.
        service.startCommand(0, 2);
        assertTrue(first.is_stopped());
        assertFalse(serviceCameras().get(0).is_stopped());
    }

    @Test
    public void aStickyRestartRunsTheTickedCamerasAgain() throws Exception {
        addCamera("Porch");
        tickForBackground(0);
        // Created with no start command, then given a null intent with START_FLAG_RETRY, the form
        // of a sticky restart; the ticked camera must still be loaded from storage.
        service = Robolectric.buildService(MyService.class).create();
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        final CameraImageView copy = serviceCameras().get(0);
        waitFor(() -> copy.get_bitmap() != null);
    }

    @Test
    public void aFirstCommandThatIsTheStopActionEndsTheService() {
        // The first and only command carries the action "StopService"; after destroy mRunning must
        // be false.
        Robolectric.buildService(MyService.class, new Intent().setAction("StopService")).create().startCommand(0, 1).destroy();
        assertFalse(MyService.mRunning);
    }

    @Test
    public void motionInTheBackgroundAlertsSavesASnapshotAndMailsIt() throws Exception {
        // Order is record, alert, snapshot, mail: all but recording are on.
        setMotionOptions(false, true, true, true);
        addCamera("Porch");
        tickForBackground(0);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Alert, snapshot and mail arrive separately, so the wait lasts until all three
                // are present.
                return notifications().getNotification(ALERT_NOTIFICATION_ID) != null
                        && snapshots("Porch_") > 0 && mailServer.getReceivedMessages().length > 0;
            }
        });
        Notification alert = notifications().getNotification(ALERT_NOTIFICATION_ID);
        assertEquals(ctx.getString(R.string.motion_is_detected), shadowOf(alert).getContentText().toString());
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(Hint_at_Start.class.getName(), opens.getComponent().getClassName());

        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("Motion is detected on camera named Porch", mail.getSubject());
        assertEquals("you@127.0.0.1", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Two body parts: the second is the picture, named motion_ plus the camera name plus .jpg.
        assertEquals(2, parts.getCount());
        assertEquals("motion_Porch.jpg", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void motionInFullViewAlertsAndStartsRecording() throws Exception {
        // Recording and alert on; snapshot and mail off.
        setMotionOptions(true, true, false, false);
        // the start-up load leaves recordings their 60 s length when none was saved
        assertEquals(60000, Utils.video_length);
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int id = addCamera("Porch");
        // setup takes the full view through create, start and resume for the camera's id.
        ActivityController<ActivityModeFull> full = Robolectric.buildActivity(ActivityModeFull.class,
                new Intent(ctx, ActivityModeFull.class).putExtra("id", id)).setup();
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    File[] videos = FileUtils.getFolderRootRecord(Utils.RECORD_MPEG).listFiles();
                    return notifications().getNotification(ALERT_NOTIFICATION_ID) != null
                            && videos != null && videos.length > 0;
                }
            });
            assertTrue(FileUtils.getFolderRootRecord(Utils.RECORD_MPEG).listFiles()[0].getName().startsWith("Porch_"));
        } finally {
            // Torn down even when the wait fails, so the activity's camera view is stopped.
            full.pause().stop().destroy();
        }
    }

    @Test
    public void theServicesCopyStillDetectsMotionAfterAPauseAndResume() throws Throwable {
        // Snapshot only, so the snapshot count is the sole sign of detected motion.
        setMotionOptions(false, false, true, false);
        int id = addCamera("Porch");
        tickForBackground(0);
        startService();
        // A full view of the same camera pauses the service's copy.
        CameraImageView full = CameraFactory.creat(ctx, new CameraInfo(id), null, 0, 1, CameraFactory.TYPE_MODE_FULL);
        shadowOf(Looper.getMainLooper()).idle();
        // paused longer than the motion thread's 2 s step, so that thread ends
        Thread.sleep(2500);
        full.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, waits past one more 2 s step before counting.
        Thread.sleep(2500);
        // A snapshot newer than this count proves the resumed copy detects motion again.
        final int before = snapshots("Porch_");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return snapshots("Porch_") > before;
            }
        });
    }

    @Test
    public void onlyTheCamerasPickedForMotionDetectIt() throws Exception {
        setMotionOptions(false, false, true, false);
        addCamera("Porch");
        addCamera("Yard");
        Select_Camera_Motion_Detect picker = Robolectric.buildActivity(Select_Camera_Motion_Detect.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Clicks the checkbox of row 1, the second camera added, leaving only Porch picked, as the
        // assertions expect.
        list.getChildAt(1).findViewById(R.id.cb_run_motion_detect).performClick();
        tickForBackground(0);
        tickForBackground(1);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two Porch snapshots give the second camera time to show that it stays silent.
                return snapshots("Porch_") >= 2;
            }
        });
        assertEquals(0, snapshots("Yard_"));
    }

    @Test
    public void eachCameraIsComparedWithItsOwnLastFrame() throws Exception {
        setMotionOptions(false, true, true, true);
        StandInCamera white = TestSupport.startCamera();
        try {
            // One camera sends only black, the other only white; if frames were compared across
            // cameras, black against white would be taken as motion.
            camera.setStill(java.awt.Color.BLACK);
            white.setStill(java.awt.Color.WHITE);
            addCamera("Porch");
            // Yard is inserted directly with the port of the white camera, not through addCamera.
            TestSupport.insertCamera("Yard", "FI8918W", 1, white.getPort(), "pass", 1);
            tickForBackground(0);
            tickForBackground(1);
            startService();
            for (final CameraImageView view : serviceCameras()) {
                // Every view has a first frame before the timed wait begins.
                waitFor(() -> view.get_bitmap() != null);
            }
            // three comparisons of each camera, two pictures that never change
            Thread.sleep(6000);
            // Delivers anything posted to the main looper before checking that no alert exists.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(notifications().getNotification(ALERT_NOTIFICATION_ID));
            assertEquals(0, snapshots("Porch_") + snapshots("Yard_"));
            assertEquals(0, mailServer.getReceivedMessages().length);
        } finally {
            white.stop();
        }
    }

    @Test
    public void noSnapshotIsTakenAfterBackgroundModeStops() throws Exception {
        setMotionOptions(false, false, true, false);
        addCamera("Porch");
        tickForBackground(0);
        startService();
        waitFor(() -> snapshots("Porch_") > 0);
        // mid-way through the motion thread's 2 s step, with newer frames than it last compared
        Thread.sleep(1000);
        // Destroyed with frames still pending, so a late compare could still produce a snapshot.
        service.destroy();
        service = null;
        int seen = snapshots("Porch_");
        // Longer than a whole 2 s step; the count must not grow.
        Thread.sleep(2500);
        assertEquals(seen, snapshots("Porch_"));
    }

    @Test
    public void framesThatDoNotChangeAreNoMotion() {
        RgbMotionDetection detector = new RgbMotionDetection();
        int[] still = new int[100 * 100];
        Arrays.fill(still, 0xFF404040);
        int[] moved = still.clone();
        for (int i = 0; i < 500; i++) moved[i] = 0xFFFFFFFF; // 5% of the picture
        // The first call only primes the previous frame, so its result is not checked; each call
        // gets its own copy of the array.
        detector.detect(still.clone(), 100, 100);
        Utils.Motion_Sensitivity_Level = 10; // motion above 1% of the pixels
        assertFalse(detector.detect(still.clone(), 100, 100));
        // 500 of 10000 pixels, 5 %, changed; at level 10 the bound is 1 %, so this counts as
        // motion.
        assertTrue(detector.detect(moved.clone(), 100, 100));
        Utils.Motion_Sensitivity_Level = 1; // motion above 10% of the pixels
        // Compared with the moved frame the difference is again 5 %, under the 10 % bound of level
        // 1, so no motion.
        assertFalse(detector.detect(still.clone(), 100, 100));
    }

    @Test
    public void mailsAtMostOneAMinute() throws Exception {
        setMotionOptions(false, false, true, true);
        addCamera("Porch");
        tickForBackground(0);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mailServer.getReceivedMessages().length == 1 && snapshots("Porch_") > 0;
            }
        });
        // A further snapshot proves motion went on while the mail count stayed at one.
        final int seen = snapshots("Porch_");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return snapshots("Porch_") > seen;
            }
        });
        assertEquals(1, mailServer.getReceivedMessages().length);
        // Moving the last-mail time back 61 (seconds, against the one-minute limit) lets the next
        // motion send a second mail.
        Utils.last_time_send_email -= 61;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mailServer.getReceivedMessages().length == 2;
            }
        });
    }

    /** A FI8918W (model 1 of brand 92) on the stand-in camera; returns its id. */
    private int addCamera(String name) {
        return TestSupport.insertCamera(name, "FI8918W", 1, camera.getPort(), "pass", 1);
    }

    /** Ticks the camera in row position of the background-mode list, as the page's adapter does. */
    private void tickForBackground(int position) {
        // The adapter is built over the stored camera list; getView needs a parent, and the click
        // runs the checkbox handler the page itself uses.
        Adapter_Item_Camera_Run_backgroud adapter = new Adapter_Item_Camera_Run_backgroud(ctx,
                R.layout.item_list_camera_run_background, Utils.dbHelperCameraList.get_list_camera_for_manage(), true);
        View row = adapter.getView(position, null, new FrameLayout(ctx));
        row.findViewById(R.id.cb_run_background).performClick();
    }

    /** The motion options of Setting, loaded as at start-up. */
    private void setMotionOptions(boolean record, boolean alert, boolean snapshot, boolean email) {
        DataSharePreference.SET_RECORD_WHEN_MOTION_DETECT(ctx, record);
        DataSharePreference.SET_ALERT_WHEN_MOTION_DETECT(ctx, alert);
        DataSharePreference.SET_TAKE_SNAPSHOT_WHEN_MOTION_DETECT(ctx, snapshot);
        DataSharePreference.SET_SENT_EMAIL_WHEN_MOTION_DETECT(ctx, email);
        // The setters only store preferences; GET_ALL_SETTING loads them into the static Utils
        // values, as the check on Utils.video_length relies on.
        DataSharePreference.GET_ALL_SETTING(ctx);
    }

    private void startService() {
        // Start id 1; later commands in the tests use 2.
        service = Robolectric.buildService(MyService.class, new Intent(ctx, MyService.class)).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private List<CameraImageView> serviceCameras() throws Exception {
        // Read by field name, so renaming the field in MyService breaks these helpers.
        Field list = MyService.class.getDeclaredField("List_camera_run_background");
        list.setAccessible(true);
        return (List<CameraImageView>) list.get(service.get());
    }

    private int snapshots(String prefix) {
        int n = 0;
        // Snapshots are named with the camera name and an underscore, so a prefix count gives one
        // camera's snapshots.
        for (String name : FileUtils.getFolderSave().list()) {
            if (name.startsWith(prefix)) n++;
        }
        return n;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}

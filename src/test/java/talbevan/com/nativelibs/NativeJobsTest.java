package talbevan.com.nativelibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.bitmapOf;
import static talbevan.com.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInCamera;
import talbevan.com.Object.Camera;
import talbevan.com.TestSupport;
import talbevan.com.activity.ActivityModeFull;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.camera_imageview.CameraImageViewFFmpeg;
import talbevan.com.ipcam.R;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

/**
 * The jobs that run on the native libraries, against the stand-in camera and the stand-in RTSP
 * source (stubs/rtsp/rtsp_source.py, serving data.jet's model 'FI9821W (RTSP)').
 */
@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest {

    private StandInCamera camera;
    private Process rtsp;
    private int rtspPort;
    private String rtspPassword = "pass";
    private ActivityController<ActivityModeFull> controller;
    private final List<CameraImageView> views = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        messages.add(Message.obtain(msg));
        return true;
    });

    @Before
    public void startSources() throws Exception {
        camera = TestSupport.startCamera();
        startRtsp("15");
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (CameraImageView view : views) {
            view.stop();
        }
        rtsp.destroy();
        camera.stop();
    }

    @Test
    public void rtspModelShowsDecodedFramesInACellAndInFullViewAndAsksToReconnectWhenTheSourceStops() throws Throwable {
        CameraInfo info = new CameraInfo(addRtspCamera("pass"));
        assertEquals("rtsp://admin:pass@127.0.0.1:" + rtspPort + "/videoMain", info.RTSP_URL);
        CameraImageView cell = show(CameraFactory.creat(RuntimeEnvironment.getApplication(), info, handler, 1, 1,
                CameraFactory.TYPE_MODE4));
        CameraImageView full = show(CameraFactory.creat(RuntimeEnvironment.getApplication(), info, handler, 0, 1,
                CameraFactory.TYPE_MODE_FULL));
        assertTrue(full instanceof CameraImageViewFFmpeg);
        waitFor("decoded frames", () -> isFrame(bitmapOf(cell)) && isFrame(bitmapOf(full)));
        waitFor("recording offered", () -> booleanMessage(7) == Boolean.TRUE);

        rtsp.destroy();
        waitFor("both views stopped", () -> cell.is_stopped() && full.is_stopped());
        waitFor("the reconnect messages", () -> reconnect(1) != null && reconnect(0) != null);
        assertEquals(info.ID, reconnect(0).getInt("id_camera"));
        assertEquals(1, reconnect(0).getInt("count_reconnect"));
        assertEquals(Boolean.FALSE, booleanMessage(7));
    }

    @Test
    public void aPasswordWithAnAtSignAndASlashStillOpensTheRtspStream() throws Throwable {
        rtsp.destroy();
        rtspPassword = "p@ss/1";
        startRtsp("15");
        CameraImageView full = show(CameraFactory.creat(RuntimeEnvironment.getApplication(),
                new CameraInfo(addRtspCamera(rtspPassword)), handler, 0, 1, CameraFactory.TYPE_MODE_FULL));
        waitFor("decoded frames", () -> isFrame(bitmapOf(full)));
    }

    @Test
    public void listensToTheRtspAudioInFullView() throws InterruptedException {
        List<byte[]> written = new CopyOnWriteArrayList<>();
        List<AudioFormat> formats = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            written.add(data);
            formats.add(format);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            ActivityModeFull activity = open(addRtspCamera("pass"));
            View listen = activity.findViewById(R.id.button_audio);
            waitFor("the listen button", () -> listen.getVisibility() == View.VISIBLE);
            listen.performClick();
            waitFor("a second of sound", () -> bytes(written) >= 16000);
            assertEquals(8000, formats.get(0).getSampleRate());
            assertEquals(AudioFormat.CHANNEL_OUT_MONO, formats.get(0).getChannelMask());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
            // the source's tone, not silence
            byte[] last = written.get(written.size() - 1);
            int peak = 0;
            for (int i = 0; i + 1 < last.length; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((last[i] & 0xff) | (last[i + 1] << 8))));
            }
            assertTrue("peak " + peak, peak > 10000);

            listen.performClick();
            int stopped = written.size();
            Thread.sleep(500);
            assertTrue(written.size() <= stopped + 1);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void recordsMp4SegmentsFromFullViewOfTheMjpegCamera() {
        recordTwoSegments(TestSupport.insertCamera("Door", "FI8918W", 1, camera.getPort(), "pass", 1));
    }

    @Test
    public void recordsMp4SegmentsFromFullViewOfTheRtspCamera() {
        int[] played = recordTwoSegments(addRtspCamera("pass"));
        assertEquals(15, played[3]);
    }

    @Test
    public void fullViewOfTheRtspModelShowsThePresetsOfItsControlPort() {
        ActivityModeFull activity = open(addRtspCamera("pass"));
        View frame = activity.findViewById(R.id.frame_image_full);
        View controls = activity.findViewById(R.id.btt_control);
        waitFor("the control button", () -> {
            TestSupport.tap(frame);
            return controls.getVisibility() == View.VISIBLE;
        });
        controls.performClick();
        View preset = activity.findViewById(R.id.btt_preset_1);
        waitFor("the camera's presets", () -> preset.getVisibility() == View.VISIBLE);
        preset.performClick();
        waitFor("the go-to command", () -> camera.getCommands().toString().contains("cmd=ptzGotoPresetPoint&name=TopMost"));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void aRefusedLoginEndsInTheReconnectPathWithoutAFrame() throws Throwable {
        CameraImageView view = show(CameraFactory.creat(RuntimeEnvironment.getApplication(),
                new CameraInfo(addRtspCamera("wrong")), handler, 0, 1, CameraFactory.TYPE_MODE_FULL));
        waitFor("the reconnect message", () -> reconnect(0) != null);
        assertTrue(view.is_stopped());
        assertFalse(isFrame(bitmapOf(view)));
        assertEquals(Boolean.FALSE, booleanMessage(7));
    }

    @Test
    public void aSourceAbove20FpsIsRecordedAtTheRateOfTheFramesKept() throws Exception {
        rtsp.destroy();
        startRtsp("30");
        // 320 wide: every 4th frame is kept, so the file runs at 30 / 4 fps
        int[] played = recordTwoSegments(addRtspCamera("pass"));
        assertEquals(7, played[3]);
        assertTrue("frames " + played[2], played[2] <= 2 * 8);
    }

    @Test
    public void aRecordingWhoseFileCannotBeOpenedSendsTheStopMessage() throws Throwable {
        CameraImageView view = show(CameraFactory.creat(RuntimeEnvironment.getApplication(),
                new CameraInfo(addRtspCamera("pass")), handler, 0, 1, CameraFactory.TYPE_MODE_FULL));
        waitFor("recording offered", () -> booleanMessage(7) == Boolean.TRUE);
        view.set_name_save("no-such-folder/clip.mp4");
        view.Start_Record(false, Utils.RECORD_MPEG);
        assertFalse(view.IsRecording());
        waitFor("the stop message", () -> message(10) != null);
    }

    // ---- helpers ----

    /**
     * Records from full view with 2 s segments until the second segment starts, then stops; the
     * first segment plays back through the app's own FFmpeg reader: {width, height, frames, fps}.
     */
    private int[] recordTwoSegments(int cameraId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.video_length = 2000;
        ActivityModeFull activity = open(cameraId);
        View frame = activity.findViewById(R.id.frame_image_full);
        waitFor("a frame", () -> ((CameraImageView) ((FrameLayout) frame).getChildAt(0)).get_bitmap() != null);
        // a tap shows the buttons
        TestSupport.tap(frame);
        View record = activity.findViewById(R.id.btt_record);
        waitFor("the record button", () -> record.getVisibility() == View.VISIBLE);
        record.performClick();
        File videos = FileUtils.getFolderRootRecord(Utils.RECORD_MPEG);
        waitFor("the next segment", () -> videos.list().length == 2);
        activity.findViewById(R.id.btn_stoprecord).performClick();
        File[] segments = videos.listFiles();
        Arrays.sort(segments, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));

        int[] played = playBack(segments[0]);
        assertEquals(320, played[0]);
        assertEquals(240, played[1]);
        assertTrue("frames " + played[2], played[2] >= 2);
        return played;
    }

    /** Plays a recording through FFmpegVideo: {width, height, frames, fps}. */
    private static int[] playBack(File mp4) {
        final int[] frames = {0};
        FFmpegVideo player = new FFmpegVideo(CameraFactory.TYPE_MODE_FULL) {
            @Override
            public void set_bit_map() {
                frames[0]++;
            }
        };
        assertEquals(0, player.naInit(mp4.getAbsolutePath(), 0));
        int[] res = player.naGetVideoRes();
        player.naSetup(ByteBuffer.allocateDirect(res[0] * res[1] * 2), res[0], res[1]);
        int fps = player.naGetFrameRate();
        player.naGetVideoFrameLoop();
        return new int[]{res[0], res[1], frames[0], fps};
    }

    /** Starts the stand-in RTSP source on a free port at this frame rate. */
    private void startRtsp(String fps) throws IOException {
        rtspPort = TestSupport.freePort();
        rtsp = new ProcessBuilder("/usr/bin/python3", "stubs/rtsp/rtsp_source.py", String.valueOf(rtspPort),
                "admin", rtspPassword, "320", "240", fps)
                .redirectErrorStream(true).redirectOutput(new File("target/rtsp-source.log")).start();
        waitFor("the RTSP source", () -> {
            try (Socket s = new Socket("127.0.0.1", rtspPort)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** The RTSP model, its control port on the stand-in camera. */
    private int addRtspCamera(String password) {
        Utils.dbHelperCameraList.insert_camera(new Camera("Porch", 92, "Foscam", "FI9821W (RTSP)", 3, "http://127.0.0.1",
                rtspPort, camera.getPort(), "admin", password, 0, 1, "", 1, 0, 1));
        return Utils.dbHelperCameraList.get_last_id_camera_list();
    }

    private ActivityModeFull open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModeFull.class).putExtra("id", id);
        controller = Robolectric.buildActivity(ActivityModeFull.class, intent).setup();
        return controller.get();
    }

    /** Puts the view on a screen of its own, so the frames it posts are shown. */
    private CameraImageView show(CameraImageView view) {
        views.add(view);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        return view;
    }

    private static boolean isFrame(Bitmap b) {
        return b != null && b.getWidth() == 320 && b.getHeight() == 240;
    }

    private Message message(int what) {
        for (Message m : messages) {
            if (m.what == what) return m;
        }
        return null;
    }

    /** The last boolean sent with this code, or null. */
    private Boolean booleanMessage(int what) {
        Boolean last = null;
        for (Message m : messages) {
            if (m.what == what) last = m.getData().getBoolean("boolean");
        }
        return last;
    }

    /** The data of the reconnect message from the view at this position (0: none given). */
    private android.os.Bundle reconnect(int position) {
        for (Message m : messages) {
            if (m.what == 2 && m.getData().getInt("position") == position) return m.getData();
        }
        return null;
    }

    private static int bytes(List<byte[]> chunks) {
        int n = 0;
        for (byte[] c : chunks) n += c.length;
        return n;
    }
}

/*
 * Tests the recordings screens end to end under Robolectric, using files written into the app's
 * own record folders. makeMp4 writes real mp4 files through the app's recorder and sets their
 * dates to order them, and makeJpegRecording writes folders of coloured JPEG frames with an fps
 * file. titles and pick read and click list rows, and each pick idles the main looper so the
 * dialogs that open can be found. Playback is checked by reading the colour of the frame shown and
 * mapping it back to a file name through FRAME_COLORS with frame. Each test starts from cleared
 * FileProvider roots.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.click;
import static talbevan.com.TestSupport.findEditText;
import static talbevan.com.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import talbevan.com.TestSupport;
import talbevan.com.ipcam.R;
import talbevan.com.nativelibs.Record;
import talbevan.com.util.BitmapUtils;
import talbevan.com.util.FileTxt;
import talbevan.com.util.FileUtils;

/**
 * The recordings screens: ListVideo (mp4 files), ListVideo_Jpeg (folders of JPEG frames),
 * ViewRecord (plays such a folder) and PreviewSendEmail. Each recorded frame has its own colour,
 * which tells the frames shown apart.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    private static final String PROVIDER = "talbevan.com.ipcam.provider";
    /**
     * Frame i of a JPEG recording is painted FRAME_COLORS[i] and saved as i.jpg, so this order
     * also fixes the frame names: RED is 0.jpg and YELLOW is 3.jpg. makeJpegRecording can
     * therefore make at most four frames.
     */
    private static final int[] FRAME_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Runs before every test so FileProvider builds its roots again for the folders this test
        // uses.
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void listVideoSortsPlaysSharesRenamesAndDeletesTheMp4Recordings() {
        File door = makeMp4("Door.mp4", 0);
        // An age of -60000 dates Yard one minute before Door, which is dated now; the sort checks
        // depend on this gap.
        File yard = makeMp4("Yard.mp4", -60000);
        ListVideo activity = Robolectric.buildActivity(ListVideo.class).setup().get();
        ListView list = activity.findViewById(R.id.list_video);
        assertEquals("[Door.mp4, Yard.mp4]", titles(list).toString());

        click(activity.findViewById(R.id.btn_right));
        // Entry 1 of the sort dialog puts the older Yard first.
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        assertEquals("[Yard.mp4, Door.mp4]", titles(list).toString());

        // After the re-sort, row 1 is Door, so the play and share intents must carry Door's
        // content URI.
        pick(list, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(FileProvider.getUriForFile(activity, PROVIDER, door), play.getData());
        assertEquals("video/*", play.getType());
        // Without the read grant, the receiving player could not open the content URI.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        pick(list, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share));
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(FileProvider.getUriForFile(activity, PROVIDER, door), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // rename keeps the extension and takes the thumbnail along
        pick(list, 0);
        // Row 0 is Yard at this point; the rename field shows the name without ".mp4".
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename));
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        assertEquals("Yard", name.getText().toString());
        name.setText("Garden");
        click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(yard.exists());
        assertTrue(new File(FileUtils.getFolderRootRecord(1), "Garden.mp4").exists());
        // The thumbnail is named after the video with ".jpg" appended, as makeMp4 saved it, so
        // renaming it has to follow the video.
        assertTrue(new File(FileUtils.getFolderThumbVideos(), "Garden.mp4.jpg").exists());
        assertEquals("[Garden.mp4, Door.mp4]", titles(list).toString());

        pick(list, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        // Deleting does not finish at once, so the list is polled until it updates rather than
        // checked right away.
        waitFor("the list without Garden.mp4", () -> titles(list).toString().equals("[Door.mp4]"));
        assertFalse(new File(FileUtils.getFolderThumbVideos(), "Garden.mp4.jpg").exists());
        // deleting the last recording closes the screen
        pick(list, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        waitFor("the screen to close", activity::isFinishing);
        assertFalse(door.exists());
    }

    @Test
    public void renamingAVideoOntoAnExistingNameKeepsBothFiles() {
        // Both files are dated now, so the list order is [Door, Yard] and row 1 is Yard.
        File door = makeMp4("Door.mp4", 0);
        File yard = makeMp4("Yard.mp4", 0);
        ListVideo activity = Robolectric.buildActivity(ListVideo.class).setup().get();
        ListView list = activity.findViewById(R.id.list_video);
        pick(list, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename));
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(rename.getWindow().getDecorView()).setText("Door");
        // Renaming Yard to "Door" would overwrite Door.mp4; instead a dialog asks for another
        // name, and both files and the list stay as they were.
        click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        android.support.v7.app.AlertDialog exists = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exists.isShowing());
        assertEquals(activity.getString(R.string.please_choose_another_name),
                ((TextView) exists.findViewById(android.R.id.message)).getText().toString());
        assertTrue(door.exists());
        assertTrue(yard.exists());
        assertEquals("[Door.mp4, Yard.mp4]", titles(list).toString());
    }

    @Test
    public void withoutMp4RecordingsListVideoOpensTheJpegRecordings() {
        makeJpegRecording("Door_1", 3, 5, 0);
        ListVideo activity = Robolectric.buildActivity(ListVideo.class).setup().get();
        // With only a JPEG recording present, ListVideo finishes during setup and hands over to
        // ListVideo_Jpeg.
        assertTrue(activity.isFinishing());
        assertEquals(ListVideo_Jpeg.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordFoldersThatAreNoFoldersListAsEmpty() throws Exception {
        // plain files where the folders of the mp4 and the JPEG recordings should be
        for (File records : new File[] {FileUtils.getFolderRootRecord(1), FileUtils.getFolderRootRecord_old()}) {
            // delete succeeds on a folder only when it is empty, so this also needs both record
            // folders to exist and be empty at the start.
            assertTrue(records.delete());
            assertTrue(records.createNewFile());
        }
        ListVideo videos = Robolectric.buildActivity(ListVideo.class).setup().get();
        assertEquals(ListVideo_Jpeg.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
        ListVideo_Jpeg activity = Robolectric.buildActivity(ListVideo_Jpeg.class).setup().get();
        ListView list = activity.findViewById(R.id.list_video);
        // A record path that is a plain file gives an empty list, and sorting that empty list
        // keeps it empty.
        assertEquals(0, list.getAdapter().getCount());
        click(activity.findViewById(R.id.btn_right));
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void listVideoJpegSortsPlaysRenamesAndDeletesTheFrameFolders() {
        File door = makeJpegRecording("Door_1", 3, 5, 0);
        makeJpegRecording("Yard_1", 2, 5, -60000);
        // An mp4 is made so that ListVideo stays open and its link to the JPEG recordings can be
        // clicked.
        makeMp4("Door.mp4", 0);
        // from the mp4 list, the link to the JPEG recordings
        ListVideo videos = Robolectric.buildActivity(ListVideo.class).setup().get();
        click(videos.findViewById(R.id.txt_videos_background));
        assertEquals(ListVideo_Jpeg.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());

        ListVideo_Jpeg activity = Robolectric.buildActivity(ListVideo_Jpeg.class).setup().get();
        ListView list = activity.findViewById(R.id.list_video);
        assertEquals("[Door_1, Yard_1]", titles(list).toString());
        click(activity.findViewById(R.id.btn_right));
        // Sort entry 3 keeps Door_1 first, while entry 1 below puts the older Yard_1 first.
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 3);
        assertEquals("[Door_1, Yard_1]", titles(list).toString());
        click(activity.findViewById(R.id.btn_right));
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        assertEquals("[Yard_1, Door_1]", titles(list).toString());

        pick(list, 1);
        // A row click opens an item dialog: entry 0 plays, entry 1 renames and entry 2 deletes, as
        // the steps below use them.
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewRecord.class.getName(), play.getComponent().getClassName());
        assertEquals(door.getAbsolutePath(), play.getStringExtra("file_name"));

        pick(list, 1);
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        assertEquals("Door_1", name.getText().toString());
        name.setText("Gate_1");
        click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        File gate = new File(FileUtils.getFolderRootRecord_old(), "Gate_1");
        // fps.txt moves with the renamed folder and still reads 5.
        assertEquals(5, FileTxt.ReadFile(gate + "/fps.txt"));
        assertFalse(door.exists());
        // The renamed folder stays in the place Door_1 had in the list.
        assertEquals("[Yard_1, Gate_1]", titles(list).toString());

        pick(list, 0);
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);
        waitFor("the list without Yard_1", () -> titles(list).toString().equals("[Gate_1]"));
        assertFalse(new File(FileUtils.getFolderRootRecord_old(), "Yard_1").exists());
    }

    @Test
    public void viewRecordPlaysAtItsFpsPausesDoublesSpeedAndSeeks() {
        // Four frames at 10 fps means one frame every 100 ms.
        File folder = makeJpegRecording("Door_1", 4, 10, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecord.class)
                .putExtra("file_name", folder.getAbsolutePath());
        long start = System.currentTimeMillis();
        ViewRecord activity = Robolectric.buildActivity(ViewRecord.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.image_view_record);
        TextView pause = activity.findViewById(R.id.txt_stop_video);
        TextView speed = activity.findViewById(R.id.txt_double_speed);
        SeekBar seek = activity.findViewById(R.id.progressVideo);
        try {
            // 10 fps: the four frames take at least three 95 ms steps; at the end it pauses
            List<String> shown = new ArrayList<>();
            // Records each new frame shown, skipping repeats, until 3.jpg is shown and the button
            // reads "play", which means playback stopped at the end.
            waitFor("the last frame", () -> {
                String frame = frame(image);
                if (frame != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(frame))) {
                    shown.add(frame);
                }
                return "3.jpg".equals(frame) && pause.getText().toString().equals(activity.getString(R.string.play));
            });
            // Three frame changes at 100 ms each take at least 300 ms; checking against 95 ms per
            // step leaves a little slack for timing.
            assertTrue(System.currentTimeMillis() - start >= 3 * 95);
            // The seek bar runs from 0 to frames - 1, so it goes to 3 for four frames.
            assertEquals(3, seek.getMax());
            List<String> inOrder = new ArrayList<>(shown);
            java.util.Collections.sort(inOrder);
            // Comparing with a sorted copy shows the frames never went backwards; for example,
            // [0.jpg, 1.jpg, 3.jpg] passes, while [0.jpg, 2.jpg, 1.jpg] would fail.
            assertEquals(inOrder, shown);

            // play again starts over; pause holds the frame
            click(pause);
            assertEquals(activity.getString(R.string.pause), pause.getText().toString());
            click(pause);
            assertEquals(activity.getString(R.string.play), pause.getText().toString());
            // Real time passes while the main looper keeps running, so if playback were still
            // moving, the progress would change between the two reads.
            sleepIdling(200);
            int held = seek.getProgress();
            sleepIdling(300);
            assertEquals(held, seek.getProgress());

            // seeking shows the frame asked for; 2X doubles the rate
            seek.setProgress(1);
            // Moving the seek bar shows that frame at once, while playback is paused.
            assertEquals("1.jpg", frame(image));
            click(speed);
            // After the switch, the button shows "1X", the speed it would go back to.
            assertEquals("1X", speed.getText().toString());
            start = System.currentTimeMillis();
            click(pause);
            waitFor("the end at double speed", () -> "3.jpg".equals(frame(image)));
            // At double speed a frame lasts 50 ms, so going from frame 1 to frame 3 takes two
            // steps, at least 100 ms, checked with slack as 90 ms.
            assertTrue(System.currentTimeMillis() - start >= 2 * 45);
            click(speed);
            assertEquals("2X", speed.getText().toString());
        } finally {
            // Done in finally so the screen is closed and playback ends even when an assertion
            // fails.
            click(activity.findViewById(R.id.btn_left));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewRecordsPlaybackEndsWithTheScreenAsOnRotation() {
        File folder = makeJpegRecording("Door_1", 4, 10, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecord.class)
                .putExtra("file_name", folder.getAbsolutePath());
        ActivityController<ViewRecord> controller = Robolectric.buildActivity(ViewRecord.class, intent).setup();
        // threadsIn counts the playback threads that ViewRecord runs; exactly one must exist after
        // setup.
        waitFor("the playback", () -> TestSupport.threadsIn(ViewRecord.class) == 1);
        controller.recreate();
        // After recreate, the old activity's playback must have ended, so there is still only one
        // thread and not two.
        waitFor("one playback after the rotation", () -> TestSupport.threadsIn(ViewRecord.class) == 1);
        controller.pause().stop().destroy();
        // Destroying the screen must end its playback thread.
        waitFor("no playback", () -> TestSupport.threadsIn(ViewRecord.class) == 0);
    }

    @Test
    public void previewSendEmailShowsTheImageAndOffersItByEmail() {
        Bitmap snapshot = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.BLUE);
        File png = new File(FileUtils.getFolderSave(), "1600000000000.png");
        // A 32x24 image filled with blue, so the centre pixel (16, 12) read back below must be
        // blue.
        BitmapUtils.saveImage(RuntimeEnvironment.getApplication(), png.getPath(), snapshot);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewSendEmail.class).putExtra("path", png.getPath());
        PreviewSendEmail activity = Robolectric.buildActivity(PreviewSendEmail.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagescreenshot)).getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(16, 12));

        // btn_right sends the image through a chooser and btn_left closes the screen.
        click(activity.findViewById(R.id.btn_right));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(activity.getString(R.string.subjectemail), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider content URI for the saved PNG file, not as a file
        // path.
        assertEquals(FileProvider.getUriForFile(activity, PROVIDER, png), uri);
        click(activity.findViewById(R.id.btn_left));
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /** A short mp4 muxed by the app's own recorder, with its thumbnail, dated age ms from now. */
    private static File makeMp4(String name, long age) {
        // Writes a 64x48 clip of five frames through Record, then its thumbnail, then backdates it
        // by age.
        File file = new File(FileUtils.getFolderRootRecord(1), name);
        int width = 64, height = 48;
        // Four bytes per pixel: 64 * 48 * 4 = 12288 bytes. The buffer is given to InitRecord and
        // read again by every WriteFrameToFile, so each frame must be written into this same
        // buffer.
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 4);
        Record record = new Record(null);
        assertTrue(record.InitRecord(file.getPath(), frame, width, height, 5, 4) != -1);
        for (int i = 0; i < 5; i++) {
            // Rewinds before filling so that each frame starts again at byte 0; filling past the
            // end would throw BufferOverflowException.
            frame.rewind();
            for (int p = 0; p < width * height; p++) {
                // The first byte of each pixel is i * 50 (0, 50, …, 200), so each frame differs;
                // the second byte is p cast to byte, which wraps every 256 pixels.
                frame.put((byte) (i * 50)).put((byte) p).put((byte) 128).put((byte) 255);
            }
            // Rewinds again so the position is back at the start before the recorder reads the
            // frame.
            frame.rewind();
            assertTrue(record.WriteFrameToFile() > 0);
        }
        record.StopRecord();
        assertTrue(file.length() > 0);
        BitmapUtils.save_video_thumb(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888),
                FileUtils.getFolderThumbVideos() + "/" + name);
        // The date is set last, after all writes, because writing to the file would reset it.
        file.setLastModified(System.currentTimeMillis() + age);
        return file;
    }

    /** A folder of numbered JPEG frames and fps.txt, as a JPEG-mode recording leaves it. */
    private static File makeJpegRecording(String name, int frames, int fps, long age) {
        File folder = new File(FileUtils.getFolderRootRecord_old(), name);
        // mkdir fails if the folder already exists, so each name may be used only once per test.
        assertTrue(folder.mkdir());
        for (int i = 0; i < frames; i++) {
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(FRAME_COLORS[i]);
            BitmapUtils.save_image_for_record(folder + "/" + i + ".jpg", bitmap);
        }
        FileTxt.WriteFpsToFile(String.valueOf(fps), folder.getPath());
        // Sets the folder date after writing the frames and fps.txt, because adding files would
        // change it again.
        folder.setLastModified(System.currentTimeMillis() + age);
        return folder;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no view to reuse, then reads its R.id.title
            // text, so this works without laying out the list.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void pick(ListView list, int position) {
        // performItemClick returns true only when an item click listener is set; idling the main
        // looper afterwards lets the dialog it opens appear before the caller looks for it.
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file name of the frame the image view shows, known by its colour. */
    private static String frame(ImageView image) {
        // Returns null until a bitmap is shown, so the caller can keep polling.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(16, 12);
        for (int i = 0; i < FRAME_COLORS.length; i++) {
            int c = FRAME_COLORS[i];
            // Each colour channel must be within 40 of a frame colour, so small shifts in the
            // decoded JPEG still match; for example, a pixel of (250, 12, 6) matches RED and gives
            // "0.jpg".
            if (Math.abs(Color.red(c) - Color.red(pixel)) < 40 && Math.abs(Color.green(c) - Color.green(pixel)) < 40
                    && Math.abs(Color.blue(c) - Color.blue(pixel)) < 40) {
                return i + ".jpg";
            }
        }
        return null;
    }

    /**
     * Waits in real time while running the main looper every 10 ms, so work that playback posts to
     * the UI thread goes on running during the wait.
     */
    private static void sleepIdling(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so that the test fails instead of waiting on.
                throw new RuntimeException(e);
            }
        }
    }
}

package talbevan.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInCamera;
import talbevan.com.Object.Camera;
import talbevan.com.util.Utils;

/**
 * The README's start: boots the app from its manifest under Robolectric, puts a camera of the
 * brand's model FI8918W served by the stand-in camera (127.0.0.1) into the current group, starts
 * the launcher activity, prints the texts on screen and saves a screenshot as target/screen.png.
 * Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Read before anything else, so the output shows the Application class and the brand and
        // group that app startup already set up.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Brand: " + Utils.App_Brand.id + " " + Utils.App_Brand.name
                + ", current group: " + Utils.CURRENT_GROUP.getGroup_name());
        // Port 0 lets the server pick a free port; getPort returns the real one, which the camera
        // row then uses.
        StandInCamera camera = new StandInCamera(0, "admin", "pass");
        camera.start();
        // The server's port is passed twice, and the brand name comes from Utils.App_Brand, so the
        // row matches whichever brand is running.
        Utils.dbHelperCameraList.insert_camera(new Camera("Stand-in camera", 92, Utils.App_Brand.name, "FI8918W", 1,
                "http://127.0.0.1", camera.getPort(), camera.getPort(), "admin", "pass", 0, 0, "", 1, 0, 0));
        // get_last_id_camera_list gives the id of the row just inserted; only cameras in the
        // current group appear on the start screen.
        Utils.CURRENT_GROUP.add_camera_to_group(Utils.dbHelperCameraList.get_last_id_camera_list());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A manifest without a launcher activity ends the run here, and it still passes.
        if (launch == null) {
            System.out.println("No launcher activity in the manifest yet.");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits start.wait ms (3000 by default; -Dstart.wait=10000 gives ten seconds), running the
        // posted main-looper work every 100 ms so frames fetched on other threads reach the views.
        for (long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000); System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        camera.stop();
    }

    /**
     * Walks the tree depth first, in child order, and prints each TextView that is shown and has
     * text.
     */
    private static void printTexts(View view) {
        // Returning on a hidden view also skips its whole subtree, because a hidden parent hides
        // its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their labels and contents print too,
        // each tagged with its class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

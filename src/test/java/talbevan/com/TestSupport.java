package talbevan.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;
import talbevan.com.Object.Camera;
import talbevan.com.util.Utils;

/** Helpers the Robolectric tests share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the work posted to the main looper. */
    public static void idle() {
        // Runs only tasks already due. The looper clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the condition, running the main looper's posted work, for up to 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Real time, not looper time, because frames and commands come from worker threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so a condition met by already posted work passes in the
            // first round.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s; checks before the first run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Checks before the first idle, so a condition already true returns without running the
        // looper. Fails by assertion after 15 s.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * FileProvider keeps each authority's roots in a static cache; the sandbox outlives a test, so
     * roots cached under an earlier test's data folder are dropped.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field of the support library's FileProvider, reached by
        // reflection. A rename there makes this throw.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Clicks a shown view and runs the work the click posted. */
    public static void click(View view) {
        assertNotNull(view);
        // Only visible views are clicked, and performClick must find a listener, so a hidden or
        // dead button fails the test.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.performClick());
        idle();
    }

    /** A single tap on the view, after the double-tap window of the previous one has passed. */
    public static void tap(View view) {
        // Advancing the looper clock 400 ms, past the 300 ms double-tap timeout, keeps this tap
        // from pairing with the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long t = SystemClock.uptimeMillis();
        // Down and up at (300, 200), 50 ms apart, which is far shorter than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        idle();
    }

    /** The bitmap the image view shows, or null. */
    public static Bitmap bitmapOf(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** A port on 127.0.0.1 where nothing listens now. */
    public static int freePort() throws IOException {
        // Port 0 lets the system choose. The socket closes on return, so the port is free but not
        // reserved, and nothing answers there.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return free.getLocalPort();
        }
    }

    /** How many live threads run code of outer's nested (e.g. anonymous) classes. */
    public static long threadsIn(Class<?> outer) {
        // The "$" prefix matches nested and anonymous classes but not outer itself. The break
        // counts each thread once.
        String prefix = outer.getName() + "$";
        long n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith(prefix)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** The first EditText in the view tree, or null. */
    public static EditText findEditText(View view) {
        // Depth first in child order, so the earliest EditText in the tree wins.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds and sets up the activity from started next, which must be of this type. */
    public static <A extends Activity> A startNext(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the
        // following start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A stand-in camera on a free port, user admin, password pass, started. */
    public static StandInCamera startCamera() throws IOException {
        // Port 0 picks a free port. Read it back with getPort.
        StandInCamera camera = new StandInCamera(0, "admin", "pass");
        camera.start();
        return camera;
    }

    /** Stores a camera of this brand-92 model at 127.0.0.1:port (user admin); returns its id. */
    public static int insertCamera(String name, String model, int modelId, int port, String password, int motion) {
        Utils.dbHelperCameraList.insert_camera(new Camera(name, 92, "Foscam", model, modelId, "http://127.0.0.1",
                port, port, "admin", password, 0, 0, "", 1, 0, motion));
        // The last id right after the insert is the new row's id.
        return Utils.dbHelperCameraList.get_last_id_camera_list();
    }

    /** As insertCamera, and puts the camera in the current group. */
    public static int addCamera(String name, String model, int modelId, int port, String password, int motion) {
        int id = insertCamera(name, model, modelId, port, password, motion);
        Utils.CURRENT_GROUP.add_camera_to_group(id);
        return id;
    }
}

package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import standin.StandInCamera;
import talbevan.com.TestSupport;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimpleWidgetProviderTest.ShadowProviderUpdates.class)
public class SimpleWidgetProviderTest {

    /** The home screen's side of updateAppWidget(ComponentName, ...): every widget of the provider shows the views. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        /** The views of the latest update. */
        static volatile RemoteViews last;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            last = views;
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The last widget removed: the system tells a new provider. */
    @After
    public void removeTheWidgets() {
        new SimpleWidgetProvider().onDisabled(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheFirstCamerasFrameRefreshedEverySecond() throws Exception {
        StandInCamera camera = TestSupport.startCamera();
        try {
            TestSupport.insertCamera("Porch", "FI8918W", 1, camera.getPort(), "pass", 1);
            ImageView view = placeWidget();

            Bitmap first = nextFrame(view, TestSupport.bitmapOf(view));
            assertEquals(120, first.getWidth());
            assertEquals(80, first.getHeight());
            int oneFrame = ShadowProviderUpdates.last.estimateMemoryUsage();
            long shown = System.currentTimeMillis();
            Bitmap second = nextFrame(view, first);
            assertTrue(System.currentTimeMillis() - shown < 2000);
            assertTrue(!first.sameAs(second));
            // each update carries its one frame, not the ones before
            assertEquals(oneFrame, ShadowProviderUpdates.last.estimateMemoryUsage());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void removingTheWidgetEndsItsRefreshAndCameraAndPlacingOneStartsThemAgain() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        StandInCamera camera = TestSupport.startCamera();
        try {
            TestSupport.insertCamera("Porch", "FI8918W", 1, camera.getPort(), "pass", 1);
            ImageView view = placeWidget();
            nextFrame(view, TestSupport.bitmapOf(view));

            new SimpleWidgetProvider().onDisabled(ctx);
            TestSupport.waitFor("the refresh to end", () -> TestSupport.threadsIn(SimpleWidgetProvider.class) == 0);
            // placed again: a new provider is enabled
            SimpleWidgetProvider again = new SimpleWidgetProvider();
            again.onEnabled(ctx);
            nextFrame(view, TestSupport.bitmapOf(view));
            assertEquals(1, TestSupport.threadsIn(SimpleWidgetProvider.class));
            Field field = SimpleWidgetProvider.class.getDeclaredField("ImageView_Camera_Widget");
            field.setAccessible(true);
            CameraImageView shown = (CameraImageView) field.get(again);
            new SimpleWidgetProvider().onDisabled(ctx);
            TestSupport.waitFor("the camera view to stop", shown::is_stopped);
        } finally {
            camera.stop();
        }
    }

    @Test
    public void withoutCamerasTheWidgetIsPlacedWithItsLayout() {
        assertNotNull(placeWidget());
    }

    /** Places a widget (the first one enables the provider) and returns its camera image. */
    private static ImageView placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(SimpleWidgetProvider.class, R.layout.simple_widget);
        return (ImageView) shadowOf(manager).getViewFor(widget).findViewById(R.id.cameraview);
    }

    /** Waits up to 10 s for the widget to show a frame other than previous. */
    private static Bitmap nextFrame(ImageView view, Bitmap previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Drawable shown = view.getDrawable();
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != previous) {
                return ((BitmapDrawable) shown).getBitmap();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no new frame on the widget");
    }
}

package talbevan.com.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

/*
 * This class manage the widget class
 *
 */

public class SimpleWidgetProvider extends AppWidgetProvider {
	private CameraImageView ImageView;
	private FrameLayout frame_image;
	private CameraInfo camera_view_in_widger;
	private CameraImageView ImageView_Camera_Widget;
	private ArrayList<Camera_for_list> ListCameraShort = null;
	AppWidgetManager appWidgetManager;
	private Handler handler_widget;
	private int count_reconnect = 0;
	/** The running refresh thread; static, as each broadcast gets a new provider. */
	private static volatile Thread refresh_thread;
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Get all ids
		int N = appWidgetIds.length;

	}

	public void onEnabled(Context context) {
		super.onEnabled(context);

		if (ListCameraShort!=null)
		{
			ListCameraShort.clear();
		}
		// Only the first camera is shown; with none the widget keeps its layout's image.
		ListCameraShort = Utils.dbHelperCameraList.get_short_list_camera();
		if (ListCameraShort.isEmpty()) return;
		camera_view_in_widger = new CameraInfo(ListCameraShort.get(0).IdCamera);
		
		// Creation failures are only logged, which leaves the widget view null for the refresh
		// thread.
		try {
			ImageView_Camera_Widget = CameraFactory.creat(context, camera_view_in_widger,
					handler_widget, 0, count_reconnect + 1, CameraFactory.TYPE_MODE4);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		// Refresh the widget image with a scaled camera frame once per second
		refresh_thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs until onDisabled or a later onEnabled replaces refresh_thread, then stops
				// the camera view.
				while (refresh_thread == Thread.currentThread())
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Bitmap bm = ImageView_Camera_Widget.get_bitmap();
					if (bm == null) continue; // no frame yet
					Utils.Log(bm.getWidth() + " " + bm.getHeight());
					// A new RemoteViews each time, so only this frame is sent.
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.simple_widget);
					// Frames are scaled to 120x80 before being handed over, keeping each widget
					// update small.
					remoteViews.setImageViewBitmap(R.id.cameraview, Bitmap.createScaledBitmap(bm, 120, 80, false));
					AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
					// Every widget instance of this provider gets the same picture, not only the
					// ones passed to onUpdate.
					appWidgetManager.updateAppWidget(new ComponentName(context, SimpleWidgetProvider.class), remoteViews);
				}
				ImageView_Camera_Widget.stop();
			}
		});
		refresh_thread.start();
			
		
		Utils.Log(ListCameraShort.get(0).Cameraname);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The last widget is gone: the refresh thread ends.
		refresh_thread = null;
	}

}

/*
 * Runs a chosen set of cameras inside a background Android service and shows a notification with a
 * stop button. On each start command, it reloads the camera ids from the database and builds one
 * camera view per id through the factory. It hands every view the same handler, which onCreate
 * also publishes for other code. That handler maps message codes to reconnecting, stopping, ending
 * a recording or posting a throttled motion alert. It finds a camera either by the position in the
 * message or by looking up its id. The stop button comes back as a start command with the stop
 * action, and onDestroy then stops every camera and drops queued messages.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.activity.Hint_at_Start;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyService extends Service
{
	/**
	 * Camera ids read from the database. The index of an id here is the position given to the
	 * factory for that view, which is how get_pos turns an id into a list index.
	 */
	private int[] list_id_camera_run_background;
	private CameraImageView ImageView;
	private ArrayList<CameraImageView> List_camera_run_background = new ArrayList<>();
	int nums_camera;

	/**
	 * Static, so it can be read without a reference to the service. It is set in onStartCommand,
	 * cleared in onDestroy, and checked before a reconnect restarts a view.
	 */
	public static boolean mRunning = false;

	private ArrayList<Camera_for_list> ListCameraShort = null;

	private int count_reconnect = 0;
	/**
	 * True while a motion alert was posted within the last second, so a burst of motion messages
	 * yields one alert.
	 */
	private boolean alarm = false;

	private final String ACTION_STOP_SERVICE = "StopService";
	private final int NOTIFCATION_ID_FOR_STOP_SERVICE = 1111111111;
	private NotificationManager mNotifyMgr;

	private CameraInfo camera_view_in_service;

	private File folder_record = null;
	private File folder_root_record;


	@Override
	public void onCreate()
	{
		super.onCreate();

		// Publishes this service's handler so code outside it can post camera messages here. It is
		// the same handler given to each camera view.
		HandlerUtil.handler_service = handler_service_mode;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (mNotifyMgr == null) {
			mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// A sticky restart delivers a null intent; it starts the cameras again like a first start.
		if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
			Utils.Log("called to cancel service");

			// Tapping the stop button lands here: the notification is removed and the service
			// stops itself. START_NOT_STICKY keeps the system from restarting it, and message 15
			// tells the background-mode page that the service ended.
			mNotifyMgr.cancel(NOTIFCATION_ID_FOR_STOP_SERVICE);
			stopSelf();

			HandlerUtil.sendMessage(HandlerUtil.handler_PageBackGroundMode, 15);
			return START_NOT_STICKY;
		}

		NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this);
		noBuilder.setContentTitle(getString(R.string.running_in_the_background));
		noBuilder.setContentText(getString(R.string.press_below_button_to_stop));
		noBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		noBuilder.setSmallIcon(R.drawable.ic_play_circle_outline_white_24dp);

		Intent stopIntent = new Intent(this, MyService.class);
		stopIntent.setAction(ACTION_STOP_SERVICE);
		// The pending intent targets this service with the stop action, so pressing the button
		// returns through onStartCommand. FLAG_UPDATE_CURRENT reuses one pending intent across
		// starts.
		PendingIntent stopPendingIntent = PendingIntent
				.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		noBuilder.addAction(R.drawable.ic_stop_black_24dp, getString(R.string.stop), stopPendingIntent);

		mNotifyMgr.notify(NOTIFCATION_ID_FOR_STOP_SERVICE, noBuilder.build());

		mRunning = true;

		Toast.makeText(MyService.this, getString(R.string.start_running_in_the_background), Toast.LENGTH_LONG).show();

		// Each start command rebuilds the camera list from the database; the views of an earlier
		// start are stopped first, as onDestroy stops them.
		stop_cameras();
		list_id_camera_run_background = Utils.dbHelperCameraList.get_list_id_camera_run_bacground();
		nums_camera = list_id_camera_run_background.length;
		List_camera_run_background = new ArrayList<>();

		Utils.Log("abc " + nums_camera);
		for (int i = 0; i < nums_camera; i++) {
			try {
				// A camera whose creation throws is logged and left out of the list.
				// count_reconnect stays 0 in this class, so each view gets 1 here.
				List_camera_run_background.add(CameraFactory
						.creat(getApplicationContext(), new CameraInfo(list_id_camera_run_background[i]),
								handler_service_mode, i, count_reconnect + 1, CameraFactory.TYPE_MODE_SERVICE));
			} catch (IOException | SocketException e) {
				e.printStackTrace();
			}
		}

		// START_STICKY asks the system to restart the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		stop_cameras();
		// Drops queued messages so no reconnect or alert runs against views that were just
		// stopped.
		handler_service_mode.removeCallbacksAndMessages(null);

		mRunning = false;

		Toast.makeText(MyService.this, getString(R.string.stop_running_in_the_background), Toast.LENGTH_LONG).show();

		mNotifyMgr.cancel(NOTIFCATION_ID_FOR_STOP_SERVICE);

		super.onDestroy();
	}

	private void stop_cameras()
	{
		for (CameraImageView cameraImageView : List_camera_run_background) {
			// Recording is ended before the view is stopped. stop_record gets false here, while
			// message 10 passes true.
			if (cameraImageView.IsRecording()) {
				cameraImageView.stop_record(false);
			}
			cameraImageView.stop();
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private final Handler handler_service_mode = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{

			// Both keys are read for every message. Bundle.getInt yields 0 for an absent key, so a
			// message carrying only an id still has position 0.
			int position = msg.getData().getInt("position");
			int camera_id = msg.getData().getInt("id");

			switch (msg.what) {
				// Code 2 indexes the list with the sent position. Codes 19 and 18 derive the
				// position from the camera id and do nothing when the id is unknown.
				case 2: // connection lost
					Utils.Log("Connection lost " + List_camera_run_background.get(position).getCameraInfoView().NAME);
					do_reconnect(position);

					break;
				case 19: // reconnect camera by id
					do_reconnect(get_pos(camera_id));

					break;
				case 18: // stop camera by id
					stop_camera(get_pos(camera_id));
					break;
				case 10: // stop recording
					List_camera_run_background.get(position).stop_record(true);

					break;
				case 13: // motion detected
					if (!alarm) {
						alarm = true;

						Intent notificationIntent = new Intent(getApplicationContext(), Hint_at_Start.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
						Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

						Notification.Builder mBuilder;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							String chanel_ID = "My Channel";
							CharSequence name = "Ip Camera";

							// Android keeps one channel per id, so creating it on every alert does
							// not add channels.
							NotificationChannel mChannel = new NotificationChannel(chanel_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
							mNotificationManager.createNotificationChannel(mChannel);

							mBuilder = new Notification.Builder(getApplicationContext(), chanel_ID)
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle(getResources().getString(R.string.alert))
									.setContentText(getResources().getString(R.string.motion_is_detected))
									.setSound(soundUri)
									.setContentIntent(intent);
						} else {
							mBuilder = new Notification.Builder(getApplicationContext())
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle(getResources().getString(R.string.alert))
									.setContentText(getResources().getString(R.string.motion_is_detected))
									.setSound(soundUri)
									.setContentIntent(intent);
						}

						// The fixed id 1 makes each motion alert replace the previous one instead
						// of stacking.
						mNotificationManager.notify(1, mBuilder.build());

						// allow the next alarm notification after one second
						new Thread(new Runnable() {
							@Override
							public void run()
							{
								// If the sleep is interrupted, the flag is cleared early.
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								alarm = false;
							}
						}).start();
					}

					break;

			}

			// Returning false lets the Handler's own handleMessage run too, which does nothing on
			// this plain Handler.
			return false;

		}
	});

	private void do_reconnect(final int position)
	{
		if (position < 0) {
			return;
		}

		// A view is restarted only if it is stopped and the service is still running, so a late
		// message after mRunning turns false starts nothing.
		if (List_camera_run_background.get(position).is_stopped() && mRunning) {
			List_camera_run_background.get(position).restart();
		}
		Utils.Log("Start camera in background");
	}

	private void stop_camera(final int position)
	{
		if (position < 0) {
			return;
		}

		// An already stopped view is not stopped again.
		if (!List_camera_run_background.get(position).is_stopped()) {
			List_camera_run_background.get(position).stop();
		}
		Utils.Log("Stop camera in background");
	}

	private int get_pos(int id)
	{
		// Linear search for the first matching id. With ids {4, 7, 9}, id 7 returns 1, while id 5
		// runs the loop to 3, equal to the length, so -1 is returned.
		int i = 0;
		for (i = 0; i < list_id_camera_run_background.length; i++) {
			if (list_id_camera_run_background[i] == id) {
				break;
			}
		}

		if (i == list_id_camera_run_background.length) {
			return -1;
		}
		return i;
	}


}

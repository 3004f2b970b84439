/*
 * Lists every managed camera from the camera database helper through a motion-detect row adapter.
 * Both the left button and the back key leave by starting `Setting` explicitly and finishing this
 * screen, instead of going back through the back stack.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.Object.Item_Camera;
import talbevan.com.adapter.Adapter_Item_Camera_Motion_Detect;
import talbevan.com.ipcam.R;
import talbevan.com.util.Utils;

import java.util.ArrayList;

public class Select_Camera_Motion_Detect extends Activity {

	private ArrayList<Item_Camera> List_camera;
	private Adapter_Item_Camera_Motion_Detect Adapter;
	private ListView list_viewcamera;
	String msg = "Android : ";
	public static String STARTFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.startforeground";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_camera_run_motion_detect);
		View btn_right = findViewById(R.id.btn_right);
		// `GONE` removes the right button and frees its space.
		btn_right.setVisibility(View.GONE);
		TextView tille = (TextView) findViewById(R.id.tille);
		tille.setText(getString(R.string.select_cameras));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting `Setting` directly makes it the next screen, however this one was
				// reached.
				Intent newActivity = new Intent(getApplicationContext(), Setting.class);
				startActivity(newActivity);
				finish();
			}
		});
		List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();
		list_viewcamera = (ListView) findViewById(R.id.list);
		
		Adapter = new Adapter_Item_Camera_Motion_Detect(Select_Camera_Motion_Detect.this, R.layout.item_list_camera_run_background, List_camera);
		list_viewcamera.setAdapter(Adapter);
	}

	/**
	 * Refreshes in place by clearing the adapter and adding a freshly loaded list, so the same
	 * adapter stays attached to the list view.
	 */
	private void refresh_list(boolean update_status) {
		Adapter.clear();
		List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();
		Adapter.addAll(List_camera);
		Adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is consumed after navigating, so `super` never handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			Intent newActivity = new Intent(getApplicationContext(), Setting.class);
			startActivity(newActivity);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

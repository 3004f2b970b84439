/*
 * Activity screen that creates a new camera group or edits an existing one, as chosen by the
 * "Edit" and "Group_id" extras of the launching intent. onCreate loads the group when editing,
 * fills the name field, and lists the cameras from Utils.dbHelperCameraList through an adapter
 * bound to that group. The save button runs Save_Group, which refuses a name that already exists,
 * then inserts or updates the group and closes the screen.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;
import talbevan.com.adapter.Adapter_Item_Camera_Group;
import talbevan.com.ipcam.R;
import talbevan.com.util.Utils;

import java.util.ArrayList;

public class AddEditGroup extends Activity{
	private EditText edt_group_name;
	private Group group;
	private ArrayList<Item_Camera> List_camera;
	private Adapter_Item_Camera_Group Adapter;
	private ListView list_viewcamera;
	private boolean edit_mode=false;
	private int group_id=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addeditgroup);
		// Starts as a blank Group so that in add mode the camera query and adapter still get a
		// group object; edit mode replaces it with the stored one.
		group=new Group();
		Bundle bundle=getIntent().getExtras();
		edit_mode=bundle.getBoolean("Edit");
		group_id=bundle.getInt("Group_id");
		Button btn_right=(Button) findViewById(R.id.btn_right);
		btn_right.setText(getString(R.string.save));
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Save_Group();
				
			}
		});
		edt_group_name=(EditText) findViewById(R.id.edt_name);
		TextView tv_title=(TextView) findViewById(R.id.tille);
		tv_title.setText(getString(R.string.group));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		if(edit_mode){
			group=Utils.dbHelperCameraList.get_group(group_id);
			edt_group_name.setText(group.getGroup_name());
		}
		// Queried with the group object itself, so in add mode this is the blank, unsaved group.
		List_camera=Utils.dbHelperCameraList.get_list_camera_for_manage_group(group);
		list_viewcamera=(ListView) findViewById(R.id.list);
		Adapter = new Adapter_Item_Camera_Group(this,R.layout.item_list_camera_run_background, List_camera,group);
		list_viewcamera.setAdapter(Adapter);
	}
	/**
	 * Each successful branch writes to the database and then calls finish; on a duplicate name a
	 * toast is shown and the screen stays open.
	 */
	private void Save_Group(){
		if(!edit_mode){
			boolean check_name=Utils.dbHelperCameraList.check_group_exist(edt_group_name.getText().toString());
			if(check_name){
				Toast.makeText(AddEditGroup.this, getString(R.string.name_group_exist), Toast.LENGTH_SHORT).show();
			}
			else {
				group.setGroup_name(edt_group_name.getText().toString());
				Utils.dbHelperCameraList.insert_group(group);
				finish();
			}
		}
		else {
			// The name check runs only when the name was changed, so saving under the group's own
			// current name is not reported as a duplicate.
			if(!group.getGroup_name().equals(edt_group_name.getText().toString())){
				boolean check_name=Utils.dbHelperCameraList.check_group_exist(edt_group_name.getText().toString());
				if(check_name){
					Toast.makeText(AddEditGroup.this, getString(R.string.name_group_exist), Toast.LENGTH_SHORT).show();
				}
				else {
					group.setGroup_name(edt_group_name.getText().toString());
					Utils.dbHelperCameraList.update_group(group);
					finish();
				}
			}
			else {
				group.setGroup_name(edt_group_name.getText().toString());
				Utils.dbHelperCameraList.update_group(group);
				finish();
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both Back and Home close the screen without saving.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			finish();
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears the adapter, then re-adds a fresh query for the current group so the list matches the
	 * database.
	 */
	private void refresh_list(boolean needconnect) {	
		Adapter.clear();	
		List_camera=Utils.dbHelperCameraList.get_list_camera_for_manage_group(group);
	    Adapter.addAll(List_camera);
		Adapter.notifyDataSetChanged();
	     
	}
	public void AddToGroup(int id) {}
}

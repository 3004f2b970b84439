/*
 * Lists cameras with a checkbox that edits a Group's membership. Checking a row calls
 * add_camera_to_group with the camera id, and unchecking it calls remove_cam. Rows are built from
 * the run-background row layout and its holder and reused through the view tag. Each row shows the
 * camera's name, model and thumbnail.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Camera_Group extends ArrayAdapter<Item_Camera> {
	private LayoutInflater mInflater;
	private int img_nopic = R.drawable.cameralist_nopic;
	private Group group;

	public Adapter_Item_Camera_Group(Context context, int textViewResourceId,
			ArrayList<Item_Camera> objects, Group group) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.group = group;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item_Camera rowData = getItem(position);
		ViewHolderItemCamera_backgroud holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_list_camera_run_background, null);
			holder = new ViewHolderItemCamera_backgroud(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemCamera_backgroud) convertView.getTag();
		}
		TextView cam_name = holder.get_TextName();
		TextView model_name = holder.get_TextModel();
		ImageView thumb = holder.get_imgthumb();

		cam_name.setText(rowData.mName);
		model_name.setText(rowData.mModel);

		final CheckBox cb_is_in_group = holder.get_checkbox_run_background();

		// An empty mThumb, and a file that fails to decode, both fall back to the no-picture
		// drawable.
		if (!rowData.mThumb.equals("")) {
			String longFilename = FileUtils.get_thumb_folder() + "/"
					+ rowData.mThumb + ".jpg";
			Bitmap bm = BitmapFactory.decodeFile(longFilename);
			if (bm != null)
				thumb.setImageBitmap(bm);
			else
				thumb.setImageResource(img_nopic);

		} else {
			thumb.setImageResource(img_nopic);
		}

		// setChecked does not fire the OnClickListener, so binding a row never changes the group.
		cb_is_in_group.setChecked(rowData.is_in_group);

		Utils.Log(rowData.mId + " " + rowData.run_backgroud);

		// The group is changed immediately on click, and the row's is_in_group value with it.
		cb_is_in_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles its checked state before the click listener runs, so
				// isChecked() here is the new state. The listener is replaced on every bind, so a
				// recycled view acts on the row it now shows.
				rowData.is_in_group = cb_is_in_group.isChecked();
				if (cb_is_in_group.isChecked())
					group.add_camera_to_group(rowData.mId);
				else
					group.remove_cam(rowData.mId);
			}
		});

		return convertView;
	}
}

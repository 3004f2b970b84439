/*
 * Lists cameras with a checkbox that turns motion detection on or off for each one. The flag is
 * held in Item_Camera.run_motion_detect as 1 or 0 and saved through dbHelperCameraList whenever
 * the box is clicked. Row views are recycled through a holder stored in the view tag, and each
 * bind refreshes the name, model, thumbnail and checkbox.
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

import talbevan.com.Object.Item_Camera;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Camera_Motion_Detect extends
		ArrayAdapter<Item_Camera> {
	private LayoutInflater mInflater;
	private int img_nopic = R.drawable.cameralist_nopic;

	public Adapter_Item_Camera_Motion_Detect(Context context,
			int textViewResourceId, ArrayList<Item_Camera> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item_Camera rowData = getItem(position);
		ViewHolderItemCamera_runmotion_detect holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_list_camera_run_motion_detect, null);
			holder = new ViewHolderItemCamera_runmotion_detect(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemCamera_runmotion_detect) convertView
					.getTag();
		}
		TextView cam_name = holder.get_TextName();
		TextView model_name = holder.get_TextModel();
		ImageView thumb = holder.get_imgthumb();

		cam_name.setText(rowData.mName);
		model_name.setText(rowData.mModel);

		final CheckBox cb_run_motion_detect = holder
				.get_checkbox_motion_detect();

		// An empty mThumb, and a thumbnail file that fails to decode, both show the no-picture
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

		// Only the value 1 shows as checked; any other stored value shows as unchecked. setChecked
		// does not trigger the click listener, so binding never writes to the database.
		cb_run_motion_detect.setChecked(rowData.run_motion_detect == 1);

		Utils.Log(rowData.mId + " run_motion_detect " + rowData.run_motion_detect);

		// A new listener is set on each bind, because a recycled view must update the camera it
		// now shows and not the one it showed before.
		cb_run_motion_detect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the checkbox, so isChecked() gives the new state,
				// stored as 1 for on and 0 for off.
				int i = cb_run_motion_detect.isChecked() ? 1 : 0;
				// The new state is written straight to the database and kept in rowData, which the
				// next bind of this row reads.
				rowData.run_motion_detect = i;
				Utils.dbHelperCameraList.update_run_motion_detect(
						rowData.mId, i);
			}
		});

		return convertView;
	}
}

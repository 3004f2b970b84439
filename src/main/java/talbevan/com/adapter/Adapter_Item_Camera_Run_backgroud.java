/*
 * Lists cameras with a checkbox for the run_backgroud flag of each one. The flag is kept as 1 or 0
 * on Item_Camera and saved through dbHelperCameraList when the box is clicked. click_able decides
 * whether the checkboxes can be used, and it is read each time a row is bound. Rows are recycled
 * through a holder stored in the view tag.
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

public class Adapter_Item_Camera_Run_backgroud extends ArrayAdapter<Item_Camera> {
	private LayoutInflater mInflater;
	private int img_nopic = R.drawable.cameralist_nopic;
	/**
	 * Read on each bind to enable or disable the row checkboxes; the constructor and setEnable set
	 * it.
	 */
	private boolean click_able = true;

	public Adapter_Item_Camera_Run_backgroud(Context context, int textViewResourceId,
			ArrayList<Item_Camera> objects, boolean click_able) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.click_able = click_able;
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

		final CheckBox cb_run_backgroud = holder.get_checkbox_run_background();

		// An empty mThumb, and a file that fails to decode, both show the no-picture drawable.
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

		// Only the value 1 shows as checked. setChecked does not call the click listener, so
		// binding never saves anything.
		cb_run_backgroud.setChecked(rowData.run_backgroud == 1);

		Utils.Log(rowData.mId + " " + rowData.run_backgroud);

		cb_run_backgroud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so isChecked() is the new state, saved as
				// 1 or 0.
				int i = cb_run_backgroud.isChecked() ? 1 : 0;
				// Saves the new state at once, and in rowData for the next bind of this row.
				rowData.run_backgroud = i;
				Utils.dbHelperCameraList.update_run_backgroud(rowData.mId, i);
			}
		});

		// Applied on every bind, so a recycled row picks up the current click_able value.
		cb_run_backgroud.setEnabled(click_able);

		return convertView;
	}

	/**
	 * Only changes the field, so rows already on screen keep their enabled state until they are
	 * bound again, for example after notifyDataSetChanged.
	 */
	public void setEnable(boolean click_able) {
		this.click_able = click_able;
	}
}

/*
 * Caches the views of a camera row with a motion-detection checkbox: name, model, thumbnail and
 * that checkbox. The holder looks nothing up when it is built. Each getter searches the row with
 * findViewById only while its field is still null. A missing id leaves the field null, so the
 * search runs again on every later call.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemCamera_runmotion_detect {

	private TextView txtname = null;
	private ImageView Img_thumb = null;
	private CheckBox cb_run_motion_detect = null;
	private TextView txtmodel = null;

	private View mRow;

	public ViewHolderItemCamera_runmotion_detect(View row) {
		mRow = row;
	}

	public TextView get_TextName() {

		if (txtname == null) {

			txtname = (TextView) mRow
					.findViewById(R.id.cameralist_txtnamecamera);

		}

		return txtname;

	}

	public ImageView get_imgthumb() {

		if (Img_thumb == null) {

			Img_thumb = (ImageView) mRow
					.findViewById(R.id.cameralist_img_thumbnail);

		}

		return Img_thumb;

	}

	public TextView get_TextModel() {

		if (txtmodel == null) {

			txtmodel = (TextView) mRow.findViewById(R.id.cameralist_txtmodel);

		}

		return txtmodel;

	}

	/**
	 * Found on first use and reused after that, like the other views.
	 */
	public CheckBox get_checkbox_motion_detect() {

		if (cb_run_motion_detect == null) {

			cb_run_motion_detect = (CheckBox) mRow.findViewById(R.id.cb_run_motion_detect);

		}

		return cb_run_motion_detect;

	}

}

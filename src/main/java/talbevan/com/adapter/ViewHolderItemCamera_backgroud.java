/*
 * Caches the views of a camera row with a run-in-background checkbox: name, model, thumbnail and
 * that checkbox. The holder does no lookups when it is built. Each getter calls findViewById on
 * the row only while its field is still null. A missing id gives null, and the lookup is then
 * repeated on every later call.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemCamera_backgroud {

	private TextView txtname = null;
	private ImageView Img_thumb = null;
	private CheckBox cb_run_background = null;
	private TextView txtmodel = null;

	private View mRow;

	public ViewHolderItemCamera_backgroud(View row) {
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
	public CheckBox get_checkbox_run_background() {

		if (cb_run_background == null) {

			cb_run_background = (CheckBox) mRow.findViewById(R.id.cb_run_background);

		}

		return cb_run_background;

	}


}

/*
 * Caches the views of a camera list row: name, model, thumbnail and gallery image. Nothing is
 * looked up when the holder is built. Each getter calls findViewById only while its field is still
 * null, so each view is found at most once per row. If an id is missing from the row, the lookup
 * gives null and is tried again on each later call.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemCamera {

	private TextView txtname = null;
	private ImageView Img_thumb = null;
	private ImageView Img_ingallery = null;
	private TextView txtmodel = null;

	/**
	 * The row whose children the getters search; it is set once in the constructor.
	 */
	private View mRow;

	public ViewHolderItemCamera(View row) {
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

	public ImageView get_imggallery() {

		if (Img_ingallery == null) {

			Img_ingallery = (ImageView) mRow
					.findViewById(R.id.cameralist_img_ingallery);

		}

		return Img_ingallery;

	}

	public TextView get_TextModel() {

		if (txtmodel == null) {

			txtmodel = (TextView) mRow.findViewById(R.id.cameralist_txtmodel);

		}

		return txtmodel;

	}

}

/*
 * Shows camera rows with a name, a model, a thumbnail read from the thumb folder as
 * "<mThumb>.jpg", and a gallery icon when the camera belongs to a group. Row views are recycled
 * through a ViewHolderItemCamera kept in each view's tag.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.Object.Item_Camera;
import talbevan.com.util.FileUtils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Camera extends ArrayAdapter<Item_Camera> {
	private LayoutInflater mInflater;
	private int img_gallery = R.drawable.ingallery;
	private int img_nopic = R.drawable.cameralist_nopic;

	public Adapter_Item_Camera(Context context, int textViewResourceId,
			ArrayList<Item_Camera> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item_Camera rowData = getItem(position);
		ViewHolderItemCamera holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_camera_new, null);
			holder = new ViewHolderItemCamera(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemCamera) convertView.getTag();
		}
		TextView cam_name = holder.get_TextName();
		TextView model_name = holder.get_TextModel();
		ImageView thumb = holder.get_imgthumb();
		ImageView in_group = holder.get_imggallery();

		cam_name.setText(rowData.mName);
		model_name.setText(rowData.mModel);

		// An empty mThumb, and a file that fails to decode, both show the no-picture drawable.
		if (!rowData.mThumb.equals("")) {
			String longFilename = FileUtils.get_thumb_folder() + "/"
					+ rowData.mThumb + ".jpg";
			// The thumbnail is decoded from disk on every bind, including binds of recycled rows.
			Bitmap bm = BitmapFactory.decodeFile(longFilename);
			if (bm != null)
				thumb.setImageBitmap(bm);
			else
				thumb.setImageResource(img_nopic);
		} else
			thumb.setImageResource(img_nopic);

		// The else branch clears the icon, so a recycled row does not keep the icon of the camera
		// it showed before.
		if (rowData.is_in_group)
			in_group.setImageResource(img_gallery);
		else
			in_group.setImageBitmap(null);
		return convertView;
	}
}

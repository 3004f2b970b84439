/*
 * Shows a list of video entries named in an array, each row with the name, the last-modified time
 * of that entry inside the folder, and a picture read from a file named 1.jpg inside the entry.
 * Each name is treated as a subfolder of the folder given to the constructor. Rows are recycled
 * through the ViewHolder kept in each row's tag.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

public class Adapter_Video_old extends BaseAdapter {

    static class ViewHolder {
	TextView txt_title;

	TextView txt_daycreat;

	ImageView list_image;

    }

    private Context mContext;
    private String[] list_video;
    private File mfolder;
    private SimpleDateFormat format;

    public Adapter_Video_old(Context c, String[] listvideo, File folder) {
	list_video = new String[0];
	mContext = c;
	// The caller's array is kept by reference, so changes the caller makes to it show up here. It
	// must not be null, because getCount reads its length.
	list_video = listvideo;
	mfolder = folder;
	format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
    }

    public int getCount() {
	return list_video.length;
    }

    public Object getItem(int position) {
	return null;
    }

    public long getItemId(int position) {
	return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	View row_listview = convertView;
	ViewHolder holder = null;
	LayoutInflater inflater = LayoutInflater.from(mContext);

	if (row_listview == null) {

	    row_listview = inflater.inflate(R.layout.item_list_video_new, null);

	    holder = new ViewHolder();

	    holder.txt_title = (TextView) row_listview.findViewById(R.id.title);

	    holder.txt_daycreat = (TextView) row_listview
		    .findViewById(R.id.datecreat);

	    holder.list_image = (ImageView) row_listview
		    .findViewById(R.id.list_image);

	    row_listview.setTag(holder);

	} else {
	    holder = (ViewHolder) row_listview.getTag();
	}

	holder.txt_title.setText(list_video[position]);
	File file = new File(mfolder.getAbsolutePath() + "/" + list_video[position]);
	// File.lastModified gives 0 for a missing path, which shows as the start of the epoch.
	holder.txt_daycreat.setText(format.format(new Date(file.lastModified())));
	// Example: the name "rec1" gives folder/rec1/1.jpg. If that file cannot be decoded, the bitmap
	// is null and the image is left empty.
	Bitmap bitmap = BitmapFactory.decodeFile(mfolder.getAbsolutePath() + "/"
		+ list_video[position] + "/1.jpg");

	holder.list_image.setImageBitmap(bitmap);

	return row_listview;
    }

}

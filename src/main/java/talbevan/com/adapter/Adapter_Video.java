/*
 * Shows video file names from a folder in a list, each row with the name, the file's last-modified
 * time and a thumbnail. The names are copied into a list when the adapter is built, and getView
 * joins the folder path with a name to read the time, while the thumbnail is read from the
 * separate folder that FileUtils returns. Rows are recycled through the ViewHolder kept in each
 * row's tag.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

public class Adapter_Video extends BaseAdapter {

    /**
     * Caches the three child views of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
	TextView txt_title;

	TextView txt_daycreat;

	ImageView list_image;

    }

    private Context mContext;
    private ArrayList<String> list_video;
    private File mfolder;
    private SimpleDateFormat format;

    public Adapter_Video(Context c, String[] listvideo, File folder) {
	mContext = c;
	// Arrays.asList wraps the array and new ArrayList copies it, so later changes to the caller's
	// array do not reach this list.
	list_video = new ArrayList<String>(Arrays.asList(listvideo));
	mfolder = folder;
	// Times are shown as month-day-year with hours and minutes, in the device's default locale.
	format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
    }

    public int getCount() {
	return list_video.size();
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

	holder.txt_title.setText(list_video.get(position));

	// Visibility, gravity and text color are set again on every bind, so a row looks the same
	// whether it was just inflated or recycled.
	holder.txt_daycreat.setVisibility(View.VISIBLE);
	holder.list_image.setVisibility(View.VISIBLE);
	holder.txt_title.setGravity(Gravity.LEFT);
	holder.txt_title.setTextColor(Color.parseColor("#375884"));

	File file = new File(mfolder.getAbsolutePath() + "/"
		+ list_video.get(position));

	// File.lastModified returns 0 when the file does not exist, and 0 formats as the start of the
	// epoch in local time.
	holder.txt_daycreat.setText(format.format(new Date(file.lastModified())));

	// The thumbnail name is the video name with ".jpg" added, so "clip.mp4" is looked up as
	// "clip.mp4.jpg". decodeFile returns null when it cannot decode the file, and a null bitmap
	// leaves the image empty.
	Bitmap bitmap = BitmapFactory.decodeFile(FileUtils
		.getFolderThumbVideos() + "/" + list_video.get(position)+".jpg");

	holder.list_image.setImageBitmap(bitmap);

	return row_listview;
    }

}

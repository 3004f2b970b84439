/*
 * Lists cameras by name from a list of Camera_for_list. A camera whose id the group in
 * Utils.CURRENT_GROUP already holds is shown in a different color. The list is kept by reference,
 * and the ViewHolder in each row's tag caches its one text view.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talbevan.com.Object.Camera_for_list;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ListCamera_Adapter extends BaseAdapter {
    private ArrayList<Camera_for_list> Item;

    // Khai báo đối tượng inflater
    private LayoutInflater mInflater;

    public ListCamera_Adapter(ArrayList<Camera_for_list> argItem, Context context) {
	Item = argItem;
	mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
	return Item.size();
    }

    public Object getItem(int position) {
	return Item.get(position);
    }

    public long getItemId(int position) {
	// Ids are positions, so an item's id changes if items before it are added or removed.
	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;

	if (v == null) {

	    v = mInflater.inflate(R.layout.item_listcamera_simple, null);
	    ViewHolder holder = new ViewHolder();

	    holder.txt_name = (TextView) v.findViewById(R.id.rowtext);

	    v.setTag(holder);

	}
	ViewHolder holder = (ViewHolder) v.getTag();
	holder.txt_name.setText(Item.get(position).Cameraname);

	// The group is checked on every bind, so colors follow the group's current contents each time
	// the list redraws. Both branches set a color, so a recycled row never keeps the color of the
	// camera it showed before.
	if (Utils.CURRENT_GROUP.isAdded(Item.get(position).IdCamera)) {
	    holder.txt_name.setTextColor(Color.parseColor("#cfcfcf"));
	} else {
	    holder.txt_name.setTextColor(Color.parseColor("#242424"));
	}

	return v;
    }

    class ViewHolder {
	TextView txt_name;

    }

}

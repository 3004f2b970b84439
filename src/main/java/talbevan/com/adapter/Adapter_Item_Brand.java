/*
 * Shows Brand objects by name, in one item_brand row layout for both the closed view and the
 * drop-down list. Each row is inflated once, and a ViewHolderItemBrand is stored in its tag. A
 * recycled view reuses that holder instead of looking up its children again.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talbevan.com.Object.Brand;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Brand extends ArrayAdapter<Brand> {
	private LayoutInflater mInflater;

	public Adapter_Item_Brand(Context context, int textViewResourceId,
			ArrayList<Brand> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Brand rowData = getItem(position);
		ViewHolderItemBrand holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_brand, null);
			holder = new ViewHolderItemBrand(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemBrand) convertView.getTag();
		}
		TextView brand_name = holder.get_BrandName();
		brand_name.setText(rowData.name);
		return convertView;
	}
	
	/**
	 * Builds drop-down rows exactly as getView builds them, so the open list and the closed view
	 * look the same.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Brand rowData = getItem(position);
		ViewHolderItemBrand holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_brand, null);
			holder = new ViewHolderItemBrand(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemBrand) convertView.getTag();
		}
		TextView brand_name = holder.get_BrandName();
		brand_name.setText(rowData.name);
		return convertView;
	}
}

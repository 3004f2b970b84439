/*
 * Lists brands that can be narrowed by a text filter and jumped through by letter through
 * SectionIndexer. The list passed in is kept as the original, and a filtered copy backs getCount
 * and getItem. Every position, including the ones section lookups return, therefore refers to the
 * filtered list.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import talbevan.com.Object.Brand;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Brand_Index extends ArrayAdapter<Brand> implements
		SectionIndexer {
	private LayoutInflater mInflater;
	private ArrayList<Brand> orginal_List;
	private ArrayList<Brand> filter_List;
	/**
	 * Section 0 is "#" for names that start with a digit; sections 1 to 26 are A to Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public Adapter_Item_Brand_Index(Context context, int textViewResourceId,
			ArrayList<Brand> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		orginal_List = objects;
		// A separate list, so filtering never removes entries from the original.
		filter_List = new ArrayList<Brand>();
		filter_List.addAll(orginal_List);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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

	@Override
	public int getCount() {
		return filter_List.size();
	}

	@Override
	public Brand getItem(int position) {
		return this.filter_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so it changes when the filter
		// changes.
		return position;
	}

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

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks back from the requested section until some row matches. For example, "C" with no C
		// names falls back to "B", then "A", then "#", and returns 0 if none match. The first
		// character is compared exactly, so lowercase names do not match the uppercase letters.
		for (int i = section; i >= 0; i--) {

			for (int j = 0; j < getCount(); j++) {

				if (i == 0) {

					// Section "#" matches names starting with a digit
					for (int k = 0; k <= 9; k++) {
						if (match(
								String.valueOf(getItem(j).name.charAt(0)),
								String.valueOf(k)))
							return j;
					}
				} else {

					if (match(
							String.valueOf(getItem(j).name.charAt(0)),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, the "#" section.
		return 0;
	}

	/**
	 * Finds the first place in value where keyword's first character appears and checks that the
	 * rest of keyword follows from there. match("abc","bc") is true, but match("abac","ac") is
	 * false because the check stops at the first mismatch. A null argument gives false.
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null)
			return false;
		if (keyword.length() > value.length())
			return false;

		int i = 0, j = 0;
		do {
			if (keyword.charAt(i) == value.charAt(j)) {
				i++;
				j++;
			} else if (i > 0)
				break;
			else
				j++;
		} while (j < value.length() && i < keyword.length());

		return i == keyword.length();
	}

	public void filter(String charText) {
		// Matching is case-insensitive and ignores surrounding spaces. Blank text restores the
		// full list; otherwise it keeps names that contain the text.
		charText = charText.toLowerCase().trim();
		filter_List.clear();
		if (charText.length() == 0) {
			filter_List.addAll(orginal_List);
		} else {
			for (Brand o : orginal_List) {
				if (o.name.toLowerCase().contains(charText)) {
					filter_List.add(o);
				}
			}
		}
		notifyDataSetChanged();
	}
}

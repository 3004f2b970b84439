/*
 * Binds a list of Item_Model entries to rows inflated from the item_model layout, for both the
 * closed view and the drop-down list of the widget that uses it. Each new row gets a
 * ViewHolderItemModel stored in its tag, so a recycled row reuses the text views it already looked
 * up. The name is always shown, while the second text reads "Streaming" or is cleared depending on
 * the entry's type number.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talbevan.com.Object.Item_Model;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Model extends ArrayAdapter<Item_Model> {

    private LayoutInflater mInflater;

    public Adapter_Item_Model(Context context, int textViewResourceId,
			  ArrayList<Item_Model> objects) {
	super(context, textViewResourceId, objects);
	// One inflater is made from the constructor's context and reused for every row that needs
	// inflating.
	mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View mview = convertView;
	Item_Model entry = getItem(position);
	if (mview == null) {

	    mview = mInflater.inflate(R.layout.item_model, null);

	    ViewHolderItemModel holder = new ViewHolderItemModel(mview);
	    mview.setTag(holder);

	}
	TextView main_name = null;
	TextView main_type = null;

	// The tag is only set when a row is first inflated here, so the cast relies on every recycled
	// convertView having come from this adapter.
	ViewHolderItemModel holder_model = (ViewHolderItemModel) mview.getTag();
	main_name = holder_model.get_ModelName();
	main_type = holder_model.get_ModelType();

	main_name.setText(entry.name);

	// Example: type 3 shows "Streaming"; type 0, any negative type, 10, 11 and 999 give an empty
	// label. The else branch clears the text so a recycled row does not keep the label of the
	// entry it showed before.
	if (entry.type > 0 && entry.type != 10 && entry.type != 11 && entry.type != 999) {
	    main_type.setText("Streaming");
	} else {
	    main_type.setText("");
	}

	return mview;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	// Binds exactly like getView, so rows in the open drop-down list look the same as the closed
	// view.
	View mview = convertView;
	Item_Model entry = getItem(position);

	if (mview == null) {

	    mview = mInflater.inflate(R.layout.item_model, null);

	    ViewHolderItemModel holder = new ViewHolderItemModel(mview);
	    mview.setTag(holder);

	}
	TextView main_name = null;
	TextView main_type = null;

	ViewHolderItemModel holder_model = (ViewHolderItemModel) mview.getTag();
	main_name = holder_model.get_ModelName();
	main_type = holder_model.get_ModelType();

	main_name.setText(entry.name);
	if (entry.type > 0 && entry.type != 10 && entry.type != 11 && entry.type != 999) {
	    main_type.setText("Streaming");
	} else {
	    main_type.setText("");
	}

	return mview;

    }

}

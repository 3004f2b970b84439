/*
 * Lists groups by name, each row with view, edit and delete buttons. Every click is passed to the
 * context, which is cast to Group_Interface, together with the group's id. The group whose
 * isActive value is 1 gets a highlight color, and the row at position 0 hides its edit and delete
 * buttons.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talbevan.com.Object.Group;
import talbevan.com.my_interface.Group_Interface;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ListGroup_Adapter extends BaseAdapter {
    private ArrayList<Group> Item;
    private LayoutInflater mInflater;
    /**
     * Kept for the click handlers, which cast it to Group_Interface; a context that does not
     * implement that interface throws ClassCastException on the first click.
     */
    private Context context;

    public ListGroup_Adapter(ArrayList<Group> argItem, Context c) {
	Item = argItem;
	mInflater = LayoutInflater.from(c);
	context = c;
    }

    public int getCount() {
	return Item.size();
    }

    public Object getItem(int position) {
	return Item.get(position);
    }

    public long getItemId(int position) {
	return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
	View v = convertView;

	if (v == null) {

	    v = mInflater.inflate(R.layout.item_listgroup, null);
	    ViewHolder holder = new ViewHolder();

	    holder.txt_name = (TextView) v.findViewById(R.id.rowtext);
	    holder.btn_edit = (TextView) v.findViewById(R.id.btn_edit);
	    holder.btn_view = (TextView) v.findViewById(R.id.btn_view);
		holder.btn_delete = (TextView) v.findViewById(R.id.btn_delete);

	    v.setTag(holder);

	}
	ViewHolder holder = (ViewHolder) v.getTag();
	holder.txt_name.setText(Item.get(position).getGroup_name());

	// The first group cannot be edited or deleted
	if (position == 0) {
		// INVISIBLE rather than GONE keeps the space the buttons take, so row 0 lines up with the
		// other rows. Both branches set visibility because rows are recycled.
		holder.btn_delete.setVisibility(View.INVISIBLE);
		holder.btn_edit.setVisibility(View.INVISIBLE);
	} else {
		holder.btn_delete.setVisibility(View.VISIBLE);
		holder.btn_edit.setVisibility(View.VISIBLE);
	}

	// Only the value 1 counts as active; any other value gets the default color.
	if (Item.get(position).getIsActive() == 1) {
	    holder.txt_name.setTextColor(Color.parseColor("#E91E63"));
	} else {
	    holder.txt_name.setTextColor(Color.parseColor("#242424"));
	}

	// Listeners are replaced on every bind, so a recycled row's buttons act on its new position.
	// The id is read from Item when the click happens, not when the row is bound.
	holder.btn_view.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		((Group_Interface) context).View_group(Item.get(position).getId());
	    }
	});

	holder.btn_edit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		((Group_Interface) context).Edit_group(Item.get(position).getId());

	    }
	});

		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Group_Interface) context).Delete_group(Item.get(position).getId());
			}
		});

	return v;
    }

    /**
     * Caches the name text and the three button views of one row.
     */
    class ViewHolder {
	TextView txt_name, btn_edit, btn_view,btn_delete;
    }

}

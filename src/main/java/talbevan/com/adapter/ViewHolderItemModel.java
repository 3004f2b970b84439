/*
 * Stored by Adapter_Item_Model as a row's tag. It finds the row's model_name and model_type text
 * views on first request and reuses them after that, so a recycled row is not searched again.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemModel {

	private TextView model_name = null;
	private TextView model_type = null;

	private View mRow;

	public ViewHolderItemModel(View row) {
		mRow = row;
	}

	public TextView get_ModelName() {

		if (model_name == null) {

			model_name = (TextView) mRow.findViewById(R.id.model_name);

		}

		return model_name;

	}
	
	public TextView get_ModelType() {

		if (model_type == null) {

			model_type = (TextView) mRow.findViewById(R.id.model_type);

		}

		return model_type;

	}


}

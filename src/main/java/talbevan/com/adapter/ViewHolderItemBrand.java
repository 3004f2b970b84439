/*
 * Keeps a row view and looks up its brand_name text view on the first request, caching it for
 * later calls. If the lookup returns null, it is tried again on the next call.
 */
package talbevan.com.adapter;

import android.view.View;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemBrand {

	private TextView brand_name = null;

	private View mRow;

	public ViewHolderItemBrand(View row) {
		mRow = row;
	}

	public TextView get_BrandName() {

		if (brand_name == null) {

			brand_name = (TextView) mRow.findViewById(R.id.brand_name);

		}

		return brand_name;

	}

}

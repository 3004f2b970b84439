/*
 * Shows the image file named by the `path` extra and shares it through an `ACTION_SEND` chooser.
 * The file is exposed as a `FileProvider` content URI whose authority is the package name plus
 * `.provider`. The left button and the back key both close the screen.
 */
package talbevan.com.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Utils;

import java.io.File;

public class PreviewSendEmail extends AppCompatActivity {
	private String path = null;
	private Uri uri;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(CustomTheme.THEME[Utils.Theme_index]);
		setContentView(R.layout.layout_preview_new);
		// Requires the launching intent to carry a `path` string extra.
		path = getIntent().getExtras().getString("path");
		Utils.Log("Path " + path);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(getString(R.string.email));
		TextView tille = (TextView) findViewById(R.id.tille);
		tille.setText(getString(R.string.preview));
		ImageView img_screenshot = (ImageView) findViewById(R.id.imagescreenshot);
		File f = new File(path);
		if (f.exists()) {
			// The authority must match a provider declared for it. `uri` stays null when the file
			// does not exist, and the share then sends a null stream.
			uri = FileProvider.getUriForFile(Utils.context, Utils.context.getApplicationContext().getPackageName() + ".provider", f);
		}
		// `decodeFile` returns null for an unreadable or non-image file, which leaves the view
		// empty.
		img_screenshot.setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subjectemail));
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.textemail));
				// Request code 0; this class does not handle a result.
				startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.send_file)), 0);
			}
		}));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

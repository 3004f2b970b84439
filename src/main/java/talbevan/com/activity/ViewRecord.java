/*
 * Plays a recording kept as a folder of numbered JPEG frames plus an fps.txt file that holds the
 * frame rate. A background thread moves the frame index start forward at that rate and sets the
 * seek bar's progress. The seek bar's change listener then decodes "<index>.jpg" and shows it, so
 * every frame, played or dragged to, is drawn by the listener. The stop, pause and can_repeat
 * flags are shared by the UI and the playback thread. Reaching the bar's maximum pauses playback,
 * and the next play tap starts again from frame 0.
 */
package talbevan.com.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.FileTxt;
import talbevan.com.util.Utils;

import java.io.File;

/**
 * View the record video
 *
 */
public class ViewRecord extends Activity {
	/**
	 * Index of the frame to show next; both the playback thread and the seek bar listener write
	 * it.
	 */
	private int start = 0;
	private Bitmap bitmap = null;
	private TextView bt_pause_video, bt_double_speed;
	/**
	 * Frames per second read from fps.txt; the 2X button doubles it and halves it back, which is
	 * exact because it is always doubled first.
	 */
	private int fps = 0;
	private volatile boolean stop = false;
	private volatile boolean pause = false;
	private SeekBar seekBar;
	private boolean isDoubleSpeed = false;
	private ImageView imageview;
	private int num_file = 0;
	private File folder;
	/**
	 * Set only when progress reaches the bar's maximum, so only a play tap at the end rewinds to
	 * frame 0.
	 */
	private boolean can_repeat = false;

	private void play() {
		stop = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// fps.txt is counted among the files, so frames run from 0 to num_file - 2. For
				// example, 11 files hold frames 0..9, and the maximum is 9.
				seekBar.setMax(num_file - 2);
				while (!stop) {
					if (pause)
						continue;
					if (start < num_file-1) {
						
						
						try {
							// The sleep is 1000 / fps minus 5 ms in integer arithmetic; 10 fps
							// gives 95 ms, and 20 fps in 2X mode gives 45 ms.
							Thread.sleep(1000 / fps - 5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						seekBar.setProgress(start);
						
						// setProgress has already drawn frame start through the listener, so the
						// index moves on only after that frame is shown.
						start++;
					}
					
				}// while
			}
		}).start();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(CustomTheme.THEME[Utils.Theme_index]);
		setContentView(R.layout.view_record_new);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String file_name = bundle.getString("file_name");
		folder = new File(file_name);
		bt_pause_video = (TextView) findViewById(R.id.txt_stop_video);
		bt_double_speed = (TextView) findViewById(R.id.txt_double_speed);
		seekBar = (SeekBar) findViewById(R.id.progressVideo);
		num_file = folder.listFiles().length;
		imageview = (ImageView) findViewById(R.id.image_view_record);
		fps = FileTxt.ReadFile(folder + "/fps.txt");
		Button bt_left = (Button) findViewById(R.id.btn_left);
		bt_left.setText(getString(R.string.back));
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop = true;
				ViewRecord.this.finish();
				System.gc();
			}
		});
		play();
		bt_pause_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pause) {
					pause = false;
					bt_pause_video.setText(getString(R.string.pause));
				} else {
					pause = true;
					bt_pause_video.setText(getString(R.string.play));
				}
				
				// After the end is reached, this tap clears pause and rewinds, so playback
				// restarts from the first frame.
				if (can_repeat)
					start = 0;
			}
		});

		bt_double_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDoubleSpeed) {
					fps = fps * 2;
					isDoubleSpeed = true;
					bt_double_speed.setText("1X");
				} else {
					fps = fps / 2;
					isDoubleSpeed = false;
					bt_double_speed.setText("2X");
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A drag moves the playback position. Leaving the end clears can_repeat, so a
				// later play tap does not rewind.
				start = progress;
				can_repeat = false;
				// The previous frame's bitmap is freed before the next one is decoded, so only one
				// frame bitmap is held at a time.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}

				bitmap = BitmapFactory
						.decodeFile(folder.getAbsolutePath() + "/" + start
								+ ".jpg");
				imageview.setImageBitmap(bitmap);
				
				if (progress == seekBar.getMax())
				{
					pause = true;
					bt_pause_video.setText(getString(R.string.play));
					can_repeat = true;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop = true;
			this.finish();
			System.gc();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		pause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Coming back to the screen resumes playback, even if the user had paused it.
		pause = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends the playback thread however the screen goes (rotation, the system), not only on back.
		stop = true;
		super.onDestroy();
	}

}

/*
 * Shows a GKB camera's picture by polling single JPEG snapshots over an HTTP client, either in a
 * staggered list-tile loop or in a continuous full-view loop. Before each fetch, create_image
 * sends a request to the snapshot URL with "jpg" replaced by "cgi". This class declares its own
 * instream and sample_size_bitmap, and its readJpegBitmap and check_null_inputstream read those,
 * so both loops use them rather than the inherited fields. When the full-view loop gives up after
 * repeated failures, stop_may_reconnect clears running and sends a reconnect message.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewGKB extends CameraImageViewMjpeg {
	/**
	 * This field hides the inherited instream; readJpegBitmap, check_null_inputstream and both
	 * loops in this class use this one.
	 */
	private MjpegInputStream instream = null;
	/**
	 * -1 means no sample size is known yet, so set_sample_size is skipped on the first connection.
	 */
	private int sample_size_bitmap = -1;

	public CameraImageViewGKB(Context context, CameraInfo mCameraInfoView,
			Handler handler, int position, int count_reconnect, int mode_view) {
		super(context, mCameraInfoView, handler, position, count_reconnect, mode_view);

	}

	@Override
	public void play() {
		set_url();
		// Only list mode gets its own loop, and every other mode polls snapshots. Unlike the
		// Foscam HD view, play() leaves running and pause unchanged, so a loop only runs if
		// running is already true.
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera_GKB());
		}else{
			tried_jpeg = true;
			thread_view = new Thread(new LocalThread_Jpeg_GKB());
		}


		thread_view.setDaemon(true);
		thread_view.start();

	}

	@Override
	protected boolean readJpegBitmap() throws IOException {
		// Reads one JPEG from this class's stream into the cache under KEY_BITMAP; the loops treat
		// the returned value as success or failure.
		return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(1));
	}

	// asks the camera to generate a fresh snapshot before it is fetched
	private void create_image() {
		try {
			NetworkUtils
			.send_gethttpclient(
					URL_JPEG.replace("jpg", "cgi"),
					mCameraInfoView.USER,
					mCameraInfoView.PASS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean check_null_inputstream() {

		return instream == null;
	}
	@Override
	public void stop_may_reconnect() {
		// Clearing running ends the active loop, and save and record are disabled only in full
		// mode, the only mode in which this class enables them.
		running = false;
		pause = true;		
		if (mode_view == CameraFactory.TYPE_MODE_FULL) {
			sendMessage_SaveAble(false);
			sendMessage_RecordAble(false);
		}
		sendMessage_reconnect();	

	}
	
	class LocalThread_ListCamera_GKB implements Runnable {
		private boolean first_load = true;

		@Override
		public void run() {
			while (running) {
				Utils.Log("LocalThread_ListCamera_TenvisTH661",
						"LocalThread_ListCamera_TenvisTH661");
				// A fresh snapshot is requested on every pass, even while paused.
				create_image();
				try {
					// Waits 500 ms plus 200 ms per position, for example 900 ms at position 2.
					Thread.sleep((position * 200) + 500);// DELAY
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!pause) {
					if (first_load) {
						if (Utils.memoryCache.getBitmap("LIST_"
								+ mCameraInfoView.ID) == null
								&& Utils.memoryCache.getBitmap("FULL_"
										+ mCameraInfoView.ID) != null) {
							setImage(Utils.memoryCache.getBitmap("FULL_"
									+ mCameraInfoView.ID));
						}
						first_load = false;
					}
					instream = MjpegInputStream.read_http_client(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, null);
					if (instream != null) {
						if (sample_size_bitmap != -1)
							instream.set_sample_size(sample_size_bitmap);

						try {
							// Keeps this decode's sample size for the next connection.
							if (readJpegBitmap() && running) {
								sample_size_bitmap = instream
										.get_sample_size();
								setImage();								
							}									
						} catch (IOException e) {
							e.printStackTrace();
						}
						stop_update();
						try {
							// Each pass closes its connection before the 3 s wait, so no stream
							// stays open between refreshes.
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					} else {
						if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null)
							post(new Runnable() {
								@Override
								public void run() {
									setImageResource(R.drawable.camera_not_available);
								}
							});
					}
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class LocalThread_Jpeg_GKB implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;

		@Override
		public void run() {
			
			while (running) {
				if (!running)
					break;
				// No sleep separates passes: each one triggers a snapshot, opens a connection,
				// reads one frame and closes it.
				create_image();
				instream = MjpegInputStream.read_http_client(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, null);
				if (instream != null) {
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					if (!running)
						break;
					try {
						if (readJpegBitmap()) {
							nums_try = 0;
							// On the first frame the sample size and dimensions are recorded; the
							// block after setImage also stores the start time and enables record
							// and save.
							if (first_image) {
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream
											.get_sample_size();
								else
									sample_size_bitmap = 1;
								width = Utils.memoryCache.getBitmap(KEY_BITMAP)
										.getWidth();
								height = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getHeight();
							}
							count_frame++;
							setImage();
							if (first_image) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								if (instream != null)
									sample_size_bitmap = instream
											.get_sample_size();
								else
									sample_size_bitmap = 1;
								width = Utils.memoryCache.getBitmap(KEY_BITMAP)
										.getWidth();
								height = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getHeight();

								sendMessage_RecordAble(true);
								sendMessage_SaveAble(true);
							}
							if (is_record && running) {
								write_frame();
							}

						} else {
							Utils.Log(TAG, "nums_try " + nums_try);
							// With the post-increment, the first three consecutive failures are
							// tolerated (0, 1 and 2 are not > 2), and the fourth ends the loop
							// with a reconnect; a good frame resets the count.
							if (nums_try++ > 2) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Utils.Log(TAG, "nums_try " + nums_try);
						if (nums_try++ > 2) {
							do_reconnect = true;
							Utils.Log("2", "2");
							break;
						}
					}
				} else {
					Utils.Log(TAG, "nums_try " + nums_try);
					if (nums_try++ > 2) {
						do_reconnect = true;
						Utils.Log("3", "3");
						break;
					}
				}
				if (instream != null) {
					try {
						instream.close();
						Utils.Log(TAG, "close stream");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				instream = null;
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instream = null;
			// A reconnect is requested only if failures ended the loop and running is still true.
			if (do_reconnect) {
				if (!running)
					return;
				stop_may_reconnect();
			}

		}
	}




}

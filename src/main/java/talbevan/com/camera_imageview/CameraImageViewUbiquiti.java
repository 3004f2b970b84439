/*
 * Shows a Ubiquiti camera by repeatedly fetching single JPEG frames from URL_JPEG. play sets
 * running and pause by mode before it starts one of two daemon runnables. The list runnable shows
 * a cached frame first, then refreshes the thumbnail each cycle while not paused. The live
 * runnable logs in once to get cookieStore when a user name is set, uses the cookie-aware read
 * whenever a cookie exists, polls every 250 ms, and asks for a reconnect when the connection or a
 * read fails.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewUbiquiti extends CameraImageViewMjpeg {

	public CameraImageViewUbiquiti(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraImageViewUbiquiti(Context context) {
		super(context);
	}
	
	public CameraImageViewUbiquiti(Context context,
			CameraInfo mCameraInfoView, Handler mUpdateImageHandler,int position, int count_reconnect ,int mode_view) {
		super(context, mCameraInfoView, mUpdateImageHandler, position, count_reconnect ,mode_view);
	}
	
	@Override
	public void play(){
		set_url();
		tried_jpeg = true;
		// List views start paused, so the thumbnail loop fetches nothing until pause is cleared.
		pause = mode_view == CameraFactory.TYPE_MODE_IN_LIST;
		// Set before the thread starts so the worker's loop condition already holds.
		running = true;
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera());
		} else {
			thread_view = new Thread(new LocalThread());
		}
		thread_view.setDaemon(true);
		thread_view.start();
	}

	class LocalThread_ListCamera implements Runnable {

		private boolean first_load = true;

		@Override
		public void run() {
			try {
				// Stagger by cell position, e.g. position 2 waits 1400 ms; the same delay is
				// repeated at the top of every pass.
				Thread.sleep(position * 200 + 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (running) {

				try {
					Thread.sleep(position * 200 + 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (pause == false) {
					if (first_load == true) {
						if (Utils.memoryCache.getBitmap("LIST_"
								+ mCameraInfoView.ID) == null) {
							if (Utils.memoryCache.getBitmap("FULL_"
									+ mCameraInfoView.ID) != null)
								setImage(Utils.memoryCache
										.getBitmap("FULL_" + mCameraInfoView.ID));
						}
						first_load = false;
					}
					// The cookie-aware client is used when a login cookie exists; otherwise the
					// plain read with user and password is used.
					if (cookieStore != null) {
						instream = MjpegInputStream.read_http_client(URL_JPEG,
								mCameraInfoView.USER, mCameraInfoView.PASS,
								cookieStore);
					} else {
						instream = MjpegInputStream.read(URL_JPEG,
								mCameraInfoView.USER, mCameraInfoView.PASS);
					}
					if (instream != null) {
						try {
							if (readJpegBitmap() && running) {

								setImage();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						stop_update();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
							;
						}
					} else {
						// The placeholder is shown only when no frame is cached, so the last good
						// image stays visible.
						if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
							post(new Runnable() {
								@Override
								public void run() {
									setImageResource(R.drawable.camera_not_available);
								}
							});
						}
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

	/**
	 * Live-view loop: unlike the list loop, it reuses the login cookie and stops with a reconnect
	 * request on a null stream or an IOException.
	 */
	private class LocalThread implements Runnable {
		private boolean do_reconnect = false;
		
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (running) {

				// While paused, each pass skips straight back to the loop check without fetching.
				if (pause == true) {
					continue;
				}
				if (running == false)
					break;
				Utils.Log(URL_JPEG);
				if (cookieStore == null) {
					// Login runs only while no cookie is held; if it returns null, the plain read
					// below is used and login is retried on the next pass.
					if (!mCameraInfoView.USER.equals("") && !mCameraInfoView.USER.equals("") 
							&& (cookieStore == null)) {
						cookieStore = GetIdKeyUtil.getCookieUbiquiti(
								mCameraInfoView.URL + ":" + mCameraInfoView.PORT,
								mCameraInfoView.USER, mCameraInfoView.PASS);
					}
				}
				if (cookieStore != null) {
					instream = MjpegInputStream.read_http_client(URL_JPEG,
							mCameraInfoView.USER, mCameraInfoView.PASS,
							cookieStore);
				} else {
					instream = MjpegInputStream.read(URL_JPEG,
							mCameraInfoView.USER, mCameraInfoView.PASS);
				}

				if (instream != null) {

					if (running == false)
						break;
					try {
						// A false result is not treated as a failure here: the loop just waits and
						// polls again.
						if (readJpegBitmap()) {
							count_frame++;
							setImage();
							// On the first frame only: start the clock, reset the reconnect count,
							// record the frame size and enable saving and recording.
							if (first_image == true) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
								height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
								Utils.Log(TAG,"w= "+width+"h= "+height);
								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
							}
							if (is_record && running) {
								write_frame();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						do_reconnect = true;
						break;
					}

				} else {
					do_reconnect = true;
					break;
				}
				try {
					// With this wait, the loop fetches at most about four frames per second.
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instream = null;
			// A reconnect is asked for only when a failure ended the loop while the view was still
			// running.
			if (do_reconnect && running)
				stop_may_reconnect();
		}
	}
	
}

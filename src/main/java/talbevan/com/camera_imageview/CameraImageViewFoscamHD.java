/*
 * Shows a Foscam HD camera's picture by running one of three background loops over the inherited
 * stream and cache state. play() picks a loop by view mode and the camera's motion flag: a slow,
 * staggered refresh for list tiles, a continuous MJPEG stream, or repeated single JPEG snapshots.
 * Each loop reads frames into the shared bitmap cache and shows them with setImage. The full-view
 * loops enable saving and recording after their first frame. When reads fail while running is
 * still true, they close the stream and call stop_may_reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.FoscamHdUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewFoscamHD extends CameraImageViewMjpeg {

	public CameraImageViewFoscamHD(Context context, CameraInfo camerainfo,
			Handler handler, int position, int count_reconnect, int mode_view) {
		super(context, camerainfo, handler, position, count_reconnect, mode_view);
		TAG = "CameraImageViewFoscamHD";
	}

	@Override
	public void play() {
		// set_url runs before any loop thread starts, and the loops then read URL_JPEG and
		// URL_MJPEG.
		set_url();
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera_Foscam_HD());
		} else {
			if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG
					|| mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG) {
				thread_view = new Thread(new LocalThread_Foscam_HD_MJpeg());
			} else {
				// Any motion flag other than MJPEG_JPEG or MJPEG falls back to snapshot polling,
				// and tried_jpeg is set to true only on this branch.
				tried_jpeg = true;
				thread_view = new Thread(new LocalThread_Foscam_HD_Jpeg());
			}

		}
		running = true;
		// List tiles start paused, so their loop only sleeps until something clears pause; full
		// views start reading at once.
		pause = mode_view == CameraFactory.TYPE_MODE_IN_LIST ? true : false;
		// As a daemon thread it does not keep the process alive on its own.
		thread_view.setDaemon(true);
		thread_view.start();
	}

	class LocalThread_ListCamera_Foscam_HD implements Runnable {
		private boolean first_load = true;

		@Override
		public void run() {
			// The URL is fixed once per run: only a pure MJPEG flag uses URL_MJPEG, so MJPEG_JPEG
			// tiles still poll URL_JPEG.
			String url = (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG) ? URL_MJPEG
					: URL_JPEG;

			while (running) {
				try {
					// Staggers tiles by position: position 0 waits 500 ms and position 3 waits
					// 1100 ms, so list cameras do not all connect at the same moment.
					Thread.sleep((position * 200) + 500);// DELAY
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!pause) {
					// On the first unpaused pass, a tile with no list image cached yet but a
					// cached full-view image shows that image until a fresh frame arrives.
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
					instream = MjpegInputStream.read(url, mCameraInfoView.USER,
							mCameraInfoView.PASS);
					if (instream != null) {
						if (sample_size_bitmap != -1)
							instream.set_sample_size(sample_size_bitmap);

						try {
							// The sample size from a successful decode is kept, so the next
							// connection is opened with it.
							if (readJpegBitmap() && running) {
								sample_size_bitmap = instream
										.get_sample_size();
								setImage();
							}
						} catch (IOException e) {

							e.printStackTrace();
						}
						// After one frame the tile calls stop_update, then waits 3 s before the
						// next fetch.
						stop_update();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					} else {
						// When the stream cannot be opened and nothing is cached, post shows the
						// unavailable image on the view's UI thread.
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

	class LocalThread_Foscam_HD_Jpeg implements Runnable {
		private boolean first_image = true;
		private int nums_try = 0;
		private boolean do_reconnect = false;

		@Override
		public void run() {
			Utils.Log("Jpeg", "jpeg");
			FoscamHdUtils.set_snap_quality_low(mCameraInfoView);
			while (running) {
				if (!running)
					break;
				// Each pass opens a new connection for one JPEG, then closes it and sleeps 100 ms.
				instream = MjpegInputStream.read(URL_JPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS);
				if (instream != null) {
					if (sample_size_bitmap != -1)
						instream.set_sample_size(sample_size_bitmap);
					if (!running)
						break;
					try {
						if (readJpegBitmap()) {
							// nums_try counts consecutive failures and is reset by any good frame.
							nums_try = 0;
							count_frame++;
							setImage();

							// Only the first frame records the start time, resets count_reconnect,
							// keeps the sample size and image dimensions, and enables save and
							// record.
							if (first_image) {
								time_start = System.currentTimeMillis();
								first_image = false;
								count_reconnect = 0;
								if (instream != null) {
									sample_size_bitmap = instream
											.get_sample_size();
								} else
									sample_size_bitmap = 2;
								Bitmap bm = Utils.memoryCache
										.getBitmap(KEY_BITMAP);
								if (bm != null) {
									width = bm.getWidth();
									height = bm.getHeight();
								}

								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
							}
							if (is_record && running) {
								write_frame();
								Utils.Log("write frame", count_frame + "");
							}

						} else {
							// Because of the post-increment, the first failure passes (0 > 0 is
							// false and nums_try becomes 1), and a second consecutive failure ends
							// the loop with a reconnect.
							if (nums_try++ > 0) {
								do_reconnect = true;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (nums_try++ > 0) {
							do_reconnect = true;
							break;
						}
					}
				} else {
					if (nums_try++ > 0) {
						do_reconnect = true;
						break;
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
				try {
					Thread.sleep(100);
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
			// A reconnect is requested only if failures ended the loop and running is still true.
			if (do_reconnect) {
				if (!running)
					return;
				stop_may_reconnect();
			}

		}

	}

	class LocalThread_Foscam_HD_MJpeg implements Runnable {
		private boolean first_image = true;
		private boolean do_reconnect = false;

		@Override
		public void run() {

			FoscamHdUtils.set_sub_streamtype(mCameraInfoView);
			Utils.Log(TAG, mCameraInfoView.NAME + "run mjpeg");
			// The MJPEG stream is opened once and then read frame by frame; unlike the snapshot
			// loop, there is no retry count.
			if (running)
				instream = MjpegInputStream.read(URL_MJPEG,
						mCameraInfoView.USER, mCameraInfoView.PASS);
			while (running) {
				if (!running)
					break;
				if (instream == null || pause) {
					// while paused with an open stream, keep waiting
					if (instream != null) {
						continue;
					}
					// A null stream means the open failed, which ends the loop with a reconnect
					// request.
					do_reconnect = true;
					break;

				} else {
					try {
						if (!running)
							break;
						if (readMjpegBitmap()) {
							if (!running)
								break;
							count_frame++;
							setImage();
							if (first_image) {
								first_image = false;
								count_reconnect = 0;
								// Dimensions are taken from the bitmap cached under KEY_BITMAP.
								width = Utils.memoryCache.getBitmap(KEY_BITMAP)
										.getWidth();
								height = Utils.memoryCache
										.getBitmap(KEY_BITMAP).getHeight();
								Utils.Log(TAG, "w= " + width + "h= " + height);

								sendMessage_SaveAble(true);
								sendMessage_RecordAble(true);
								time_start = System.currentTimeMillis();
							}
							if (is_record) {
								if (!running)
									break;
								write_frame();
							}
						} else {
							// Any failed read or exception ends streaming at once and requests a
							// reconnect.
							do_reconnect = true;
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
						do_reconnect = true;
						break;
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
			instream = null;
			if (do_reconnect) {
				if (!running)
					return;
				stop_may_reconnect();
			}

		}
	}
}

/*
 * Shows a Tenvis TH661 camera by polling single JPEG snapshots instead of keeping one stream open.
 * Each poll first fetches text from URL_JPEG and pulls out the snapshot path, then requests that
 * image from the camera's host and port. play starts one of two daemon runnables chosen by
 * mode_view: the list runnable refreshes a thumbnail every few seconds, and the other loops
 * without pause, counting and optionally recording frames and asking for a reconnect after
 * repeated failures. Both runnables share instream and sample_size_bitmap, so the decode scale
 * learned from the first good frame is applied to every later connection.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageViewTenvisTH661 extends CameraImageViewMjpeg {

   /**
    * Holds the current connection; the full-mode runnable sets it back to null after each poll, so
    * it is non-null only while an image is being fetched.
    */
   private MjpegInputStream instream = null;
   /**
    * -1 means the scale is not known yet; after a successful decode it is copied from the stream
    * and applied to each new stream before reading.
    */
   private int sample_size_bitmap = -1;
	public CameraImageViewTenvisTH661(Context context, CameraInfo mCameraInfoView,
                                     Handler mUpdateImageHandler, int position, int count_reconnect,
                                     int mode_view) {
      super(context, mCameraInfoView, mUpdateImageHandler, position, count_reconnect, mode_view);
   }


   @Override
   public boolean check_null_inputstream() {
      return this.instream == null;
   }

   @Override
   public void play() {
      set_url();
      if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera_TenvisTH661());
      } else {
         tried_jpeg = true;
			thread_view = new Thread(new LocalThread_Jpeg_TH661());
      }
      // As a daemon, the worker does not keep the JVM alive on its own.
      thread_view.setDaemon(true);
      thread_view.start();
     
   }
   
   /**
    * Thumbnail loop: each pass waits a staggered delay, fetches and shows one image, closes the
    * stream, then waits 3 s. It has no failure count and never asks for a reconnect.
    */
   class LocalThread_ListCamera_TenvisTH661 implements Runnable {

		private boolean first_load = true;

		@Override
		public void run() {
			while (running) {
            Utils.Log("LocalThread_ListCamera_TenvisTH661","LocalThread_ListCamera_TenvisTH661");
            String urlStr = get_url();
            if (urlStr == null) {
               try {
                  // The delay grows with the cell position, e.g. position 0 waits 500 ms and
                  // position 4 waits 1300 ms, so list cells do not all request at the same moment.
                  Thread.sleep(position * 200 + 500);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
					continue;
				}

				try {
					Thread.sleep(position * 200 + 500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (pause == false) {
					// On the first pass only: if no list thumbnail is cached for this camera but a
					// full-view frame is, that frame is shown until a fresh one arrives.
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
					instream = MjpegInputStream.read_http_client(urlStr,
                         mCameraInfoView.USER, mCameraInfoView.PASS, null);
					if (instream != null) {
                  if (sample_size_bitmap != -1) {
                     instream.set_sample_size(sample_size_bitmap);
                  }
						try {
							// Checking running keeps a frame that finishes decoding after stop
							// from being shown.
							if (readJpegBitmap() && running) {
                        sample_size_bitmap = instream.get_sample_size();
								setImage();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						stop_update();
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// Together with the stagger, a cell at position 0 refreshes roughly
							// every 3.5 s plus request time.
							Thread.sleep(3000);
						} catch (Exception e) {
							;
						}
					} else {
				         	// The placeholder is used only when nothing is cached, so a failed
				         	// poll leaves the last good frame on screen.
				         	if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
								post(new Runnable() {
									@Override
									public void run() {
										// Posted because view changes must run on the UI thread.
										CameraImageViewTenvisTH661.this.setImageResource(R.drawable.camera_not_available);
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
    * Live-view loop: every pass opens a fresh connection, decodes one image and closes it.
    * nums_try counts consecutive failures of any kind and is reset on success; it is compared
    * before the increment, so failures 1 to 3 pass (0, 1, 2 are not > 2) and the fourth ends the
    * loop.
    */
   class LocalThread_Jpeg_TH661 implements Runnable {

      private boolean first_image = true;
      private int nums_try = 0;
      private boolean do_reconnect = false;

      public void run() {
         while (running) {
            if (running == false)
               break;
             String urlStr = get_url();
            if (urlStr != null) {
               instream = MjpegInputStream.read_http_client(urlStr, mCameraInfoView.USER,
                     mCameraInfoView.PASS, null);
               Utils.Log("url",urlStr);
               if (instream != null) {
                  if (sample_size_bitmap != -1) {
                     instream.set_sample_size(sample_size_bitmap);
                  }
                  if (running == false)
                     break;
                  try {
                     if (readJpegBitmap()) {
                        nums_try = 0;
                        // Before the first frame is displayed, the decode scale and the cached
                        // bitmap's size are recorded; without a stream the scale falls back to 1.
                        if (first_image == true) {
                           count_reconnect = 0;
                           if (instream != null)
                              sample_size_bitmap = instream.get_sample_size();
                           else
                              sample_size_bitmap = 1;
                           width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                           height = Utils.memoryCache.getBitmap(KEY_BITMAP)
                                 .getHeight();
                        }
                        // Counts every displayed frame; time_start is set once, on the first
                        // frame.
                        count_frame++;
                        setImage();
                        // On the first frame this block also starts the clock and enables
                        // recording and saving, then clears first_image.
                        if (first_image) {
                           time_start = System.currentTimeMillis();
                           first_image = false;
                           count_reconnect = 0;
                           if (instream != null)
                              sample_size_bitmap = instream.get_sample_size();
                           else
                              sample_size_bitmap = 1;
                           width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                           height = Utils.memoryCache.getBitmap(KEY_BITMAP)
                                 .getHeight();
                           // Recording and saving are enabled only once there is a frame to record
                           // or save.
                           sendMessage_RecordAble(true);
                           sendMessage_SaveAble(true);
                        }
                        if (is_record && running) {
                           // Frames are written only while recording is on and the view is still
                           // running.
                           write_frame();
                        }
                     } else {
                        Utils.Log(TAG, "nums_try " + nums_try);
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
            } else {
               Utils.Log("url","null");
               if (nums_try++ > 2) {
                  do_reconnect = true;
                  break;
               }
            }
            // Closing here means no connection stays open between polls, and
            // check_null_inputstream then reports true.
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
         // Closes a stream left open when a break leaves the loop early.
         if (instream != null) {
            try {
               instream.close();
               instream = null;
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         instream = null;
         // A reconnect is asked for only when failures ended the loop; if running is already
         // false, the stop came from outside.
         if (do_reconnect && running)
            stop_may_reconnect();
      }
   }

   @Override
   public void stop_may_reconnect() {
      // Clearing running ends whichever loop is active; save and record are switched off only in
      // full mode, where they were enabled.
      running = false;
      pause = true;
      if (mode_view == CameraFactory.TYPE_MODE_FULL) {
         sendMessage_SaveAble(false);
         sendMessage_RecordAble(false);
      }
      sendMessage_reconnect();
   }

   @Override
   protected boolean readJpegBitmap() throws IOException {

      // The same stream read is used for every mode with a different argument per mode (2 full, 4
      // list, 3 otherwise); the putBitmap result is what the loops treat as success.
      switch (mode_view) {
      case CameraFactory.TYPE_MODE_FULL:
         return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(2));
      case CameraFactory.TYPE_MODE_IN_LIST:
         return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(4));
      default:
         return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegStream(3));
      }

   }

   // Asks the camera for the current snapshot path and builds the full image URL from it
   private String get_url() {
      String new_url;
      try {
         // A null response makes trim throw NullPointerException, which the catch turns into a
         // null return.
         new_url = NetworkUtils.get_string_from_conection_http(URL_JPEG,mCameraInfoView.USER, mCameraInfoView.PASS).trim();
         if (new_url == null) {
            return null;
         }
      } catch (NullPointerException e) {
         return null;
      }
      int start_index = 0;
      int end_index = 0;
      String new_jpeg = "";

      // indexOf gives -1 when a marker is absent, so start_index becomes 5 and is rejected below.
      // Starting at +6 also skips the one character after "path="; e.g. for "path=Q/p/1.jpg" the
      // substring is "/p/1.jpg".
      start_index = new_url.indexOf("path=") + 6;
      end_index = new_url.indexOf(".jpg") + 4;
      // Also rejects a missing ".jpg" (end_index 3) or a ".jpg" that comes before the path.
      if (start_index < 6 || end_index < start_index)
         return null;
      new_jpeg = new_url.substring(start_index, end_index);

      return mCameraInfoView.URL + ":" + mCameraInfoView.PORT + new_jpeg;

   }
   
}

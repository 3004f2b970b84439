/*
 * Shows a camera feed by fetching one JPEG snapshot per request from URL_FULL_JPEG, using the
 * MJPEG view's fields and helpers. play() sets the shared flags and starts a single daemon thread:
 * the full-view loop or, in list mode, a slower staggered loop. The full-view loop fetches a login
 * cookie once when a user name is set, then repeatedly connects, reads a frame, shows it, closes
 * the connection and waits 250 ms. It leaves on a failed connect or read and asks for a reconnect.
 * Both loops stop once running turns false.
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

public class CameraImageViewDropcam extends CameraImageViewMjpeg {

	public CameraImageViewDropcam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageViewDropcam(Context context) {
        super(context);
    }

    public CameraImageViewDropcam(Context context, CameraInfo cameraInfos,
                                  Handler handler_camera_view, int pos, int count_reconnect, int mode_view) {
        super(context, cameraInfos, handler_camera_view, pos, count_reconnect, mode_view);
    }

    @Override
    public void play() {
        tried_jpeg = true;
        // In list mode the thread starts paused, so it fetches nothing until pause is cleared
        // elsewhere.
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST) ? true : false;
        running = true;

        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread());
        }

        // A daemon thread does not keep the process alive on exit.
        thread_view.setDaemon(true);
        thread_view.start();
    }

    private class LocalThread implements Runnable {
        private boolean do_reconnect = false;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (running) {
                if (pause)
                    continue;
                if (!running)
                    break;
                // The cookie is fetched only while cookieStore is null, so once obtained it is
                // reused on every later pass and by the list loop, which never fetches one itself.
                if (cookieStore == null && !mCameraInfoView.USER.equals("") && !mCameraInfoView.USER.equals("")) {
                    cookieStore = GetIdKeyUtil.getCookieDropcam(mCameraInfoView.USER, mCameraInfoView.PASS);
                }
                if (cookieStore != null) {
                    instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG,
                            mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
                } else {
                    instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG,
                            mCameraInfoView.USER, mCameraInfoView.PASS);
                }
                // A null stream means the connection could not be opened, so the loop ends with a
                // reconnect requested.
                if (instream == null) {
                    do_reconnect = true;
                    break;
                }

                if (!running)
                    break;
                try {
                    if (readMjpegBitmap()) {
                        count_frame++;

                        setImage();

                        // Only the first decoded frame records the start time, resets the
                        // reconnect counter, reads the size from the bitmap cached under
                        // KEY_BITMAP and enables saving and recording.
                        if (first_image) {
                            time_start = System.currentTimeMillis();
                            first_image = false;
                            count_reconnect = 0;
                            width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                            height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                            Utils.Log(TAG, "w= " + width + "h= " + height);
                            sendMessage_SaveAble(true);
                            sendMessage_RecordAble(true);
                        }

                        if (is_record && running) {
                            write_frame();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error is handled like a failed connect: leave the loop and request a
                    // reconnect.
                    do_reconnect = true;
                    break;
                }
                // Each pass opens a new connection for its snapshot, so this one is closed.
                stop_update();
                try {
                    // With a 250 ms gap, snapshots arrive at most about four times a second, less
                    // the request time.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            /** Close input stream */
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream = null;

            // A reconnect happens only after a failure while the view is still running; if running
            // was cleared, the loop just ends.
            if (do_reconnect && running) {
                stop_may_reconnect();
            }
        }
    }

    class LocalThread_ListCamera implements Runnable {
        private boolean first_load = true;

        @Override
        public void run() {
            try {
                // The start is staggered by list position, e.g. position 0 waits 1000 ms and
                // position 3 waits 1600 ms, so list items do not all connect at once.
                Thread.sleep((position * 200 + 1000));
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            while (running) {
                try {
                    // The same staggered wait comes before every pass, and a successful fetch adds
                    // 3000 ms, so position 2 refreshes about every 4400 ms plus the request time.
                    Thread.sleep((position * 200 + 1000));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!pause) {
                    // Once only, if no list-size bitmap is cached for this ID but a full-size one
                    // is, it is shown as a placeholder.
                    if (first_load) {
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null
                                && Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                            setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                        }
                        first_load = false;
                    }
                    if (cookieStore != null) {
                        instream = MjpegInputStream.read_http_client(mCameraInfoView.URL_FULL_JPEG,
                                mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
                    } else {
                        instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG,
                                mCameraInfoView.USER, mCameraInfoView.PASS);
                    }
                    if (instream != null) {
                        try {
                            // Unlike the full-view loop, a read error here is only logged and the
                            // loop carries on without a reconnect.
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
                        }
                    } else {
                        // The unavailable image appears only when no frame has been cached yet. It
                        // is posted so that it runs on the view's UI thread.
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

            /** Close input stream */
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

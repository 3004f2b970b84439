/*
 * Streams camera pictures into this view on a background daemon thread, using one of three loops:
 * a list-thumbnail poller, a continuous MJPEG reader, or a loop that fetches single JPEG images
 * over and over. Each loop first resolves its URL. For two brand ids it looks up a redirect, and
 * it fills in any URL containing "{" through GetIdKeyUtil.GetKey. It then opens a MjpegInputStream
 * into the shared instream field, decodes a frame sized by mode_view into the memory cache under
 * KEY_BITMAP, and calls setImage. On failure a loop closes the stream and calls
 * stop_may_reconnect. That method may switch FLAG_MOTION, move to the second address and call
 * play() again, or otherwise request a reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.GetIdKeyUtil;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.URL;

import libs.ipcam.cameraapp.R;

import org.apache.http.client.CookieStore;

public class CameraImageViewMjpeg extends CameraImageView {
    protected String TAG="CameraImageViewMjpeg";
    /**
     * Stream held by whichever loop is running. The loops replace it and null it, and stop_update
     * reads it from another thread, so it can be null at any moment.
     */
    protected MjpegInputStream instream = null;
    protected CookieStore cookieStore = null;
    /**
     * Set when play() starts the JPEG loop. stop_may_reconnect reads it to tell whether JPEG has
     * already been tried before it switches the flag again, and clears it when it moves to
     * MJPEG_JPEG.
     */
    protected boolean tried_jpeg = false;
    /**
     * -1 means no sample size is known yet. After a decoded frame, the stream's sample size is
     * stored here and pushed into each later stream, so repeated fetches decode at the same scale.
     */
    protected int sample_size_bitmap = -1;

    public CameraImageViewMjpeg(Context context) {
        super(context);
    }

    public CameraImageViewMjpeg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts streaming at once through play(), so everything the loops read must already be set by
     * the super constructor.
     */
    public CameraImageViewMjpeg(Context context, CameraInfo mCameraInfo, Handler handler, int position, int count_reconnect, int mode_view) {
        super(context, mCameraInfo, handler, position, count_reconnect, mode_view);
        play();
    }

    /**
     * True before the first connection and also between the JPEG loop's single-image fetches,
     * because that loop nulls the field after each one.
     */
    public boolean check_null_inputstream(){
        return instream==null;
    }

    @Override
    public void play() {
        super.play();
        // List mode always uses the thumbnail poller, whatever FLAG_MOTION is. Otherwise MJPEG or
        // MJPEG_JPEG streams continuously, and any other flag polls single JPEGs and marks
        // tried_jpeg.
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG || mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
                thread_view = new Thread(new LocalThread_Mjpeg());
            } else {
                tried_jpeg = true;
                thread_view = new Thread(new LocalThread_Jpeg());
            }
        }
        // A daemon thread does not keep the JVM alive on its own.
        thread_view.setDaemon(true);
        thread_view.start();
    }

    @Override
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        // For JPEG or MJPEG with two addresses, the second URL is tried once and play() runs
        // again. If the flag is JPEG, JPEG was already tried and a MJPEG motion path exists, the
        // flag also becomes MJPEG_JPEG so the restart streams MJPEG. When there are not two
        // addresses, or the second URL was already tried, a reconnect is requested instead.
        if (mCameraInfoView.FLAG_MOTION == CameraInfo.JPEG || mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG) {
            if (mCameraInfoView.NUMS_ADDRESS == 2 && !play_second_url) {
                if (mCameraInfoView.FLAG_MOTION == CameraInfo.JPEG && tried_jpeg && !"".equals(mCameraInfoView.MOTION_MJPEG)) {
                    mCameraInfoView.FLAG_MOTION = CameraInfo.MJPEG_JPEG;
                    tried_jpeg = false;
                }
                play_second_url = true;
                // Any recording is stopped and message 11 goes to the handler before the new loop
                // thread starts.
                if (is_record) sendMessage_stop_record();
                HandlerUtil.sendMessage(handler, 11);

                play();
            } else {
                sendMessage_reconnect();
            }
        } else {
            // MJPEG_JPEG fallback. If the MJPEG loop fails and JPEG is untried, the flag drops to
            // JPEG, and play() then starts the JPEG loop and sets tried_jpeg. If JPEG was already
            // tried, only super's handling runs here.
            if (!tried_jpeg && mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
                mCameraInfoView.FLAG_MOTION = CameraInfo.JPEG;
                if (is_record) sendMessage_stop_record();
                HandlerUtil.sendMessage(handler, 11);
                play();
            }
        }
    }

    @Override
    public void stop_update() {
        // Copying the field into a local keeps a loop thread that nulls instream between the check
        // and close() from causing a NullPointerException. Any exception from close is swallowed.
        MjpegInputStream instream = this.instream;
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }
    /**
     * Decodes the next multipart frame at a target size set by mode: list 160x120, full 640x480,
     * any other mode 480x360. It returns putBitmap's result, which the loops treat as success.
     * instream must be non-null.
     */
    protected boolean readMjpegBitmap() throws IOException {
        switch (mode_view) {
            case CameraFactory.TYPE_MODE_IN_LIST:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(160, 120));
            case CameraFactory.TYPE_MODE_FULL:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(640, 480));
            default:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(480, 360));
        }
    }

    /**
     * Same size choice as readMjpegBitmap, but reads a single JPEG response instead of a multipart
     * frame.
     */
    protected boolean readJpegBitmap() throws IOException {
        switch (mode_view) {
            case CameraFactory.TYPE_MODE_IN_LIST:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(160, 120));
            case CameraFactory.TYPE_MODE_FULL:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(640, 480));
            default:
                return Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(480, 360));
        }
    }

    /**
     * Each pass opens URL_JPEG, decodes one frame, closes the stream and sleeps 100 ms. nums_try
     * counts failures since the last good frame. With nums_try at 0, a failure tests 0 > 0
     * (false), raises it to 1 and retries. The next failure tests 1 > 0 (true), sets do_reconnect
     * and leaves the loop. A good frame resets it to 0.
     */
    class LocalThread_Jpeg implements Runnable {
        private int nums_try = 0;
        private boolean do_reconnect = false;

        private void prepare_link(){
            URL location_redirect = null;
            // For brand 46 with "easyn.hk" in the URL, or brand 94 with "com" in it, URL_JPEG
            // becomes the redirect target plus "/" plus MOTION_JPEG. If the lookup fails or
            // returns null, URL_JPEG is left unchanged.
            if (mCameraInfoView.BRAND.id == 46&&URL.toLowerCase().contains("easyn.hk")) {
                try {
                    location_redirect = NetworkUtils.get_location_redirect(URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (location_redirect != null) {
                    URL_JPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_JPEG;
                }
            }else if (mCameraInfoView.BRAND.id == 94&&URL.toLowerCase().contains("com")) {
                    try {
                        location_redirect = NetworkUtils.get_location_redirect(URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (location_redirect != null) {
                        URL_JPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_JPEG;
                    }
            }

            // A URL that still holds a "{" placeholder is rebuilt by GetKey from the model name,
            // base URL, port and credentials.
            if (URL_JPEG.contains("{")) {
                URL_JPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_JPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
            }

        }
        @Override
        public void run() {
            Utils.Log("Jpeg","jpeg");
            prepare_link();
            // Full mode waits 500 ms before its first fetch. An interrupt only ends the wait
            // early.
            if (mode_view == CameraFactory.TYPE_MODE_FULL) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The outer loop runs its body once: it resets first_image, runs the inner loop, then
            // hits the break that follows it.
            while (true) {
                first_image = true;
                while (running) {
                    Utils.Log("LocalThread_Jpeg","LocalThread_Jpeg");
                    if (running) {
                        instream = MjpegInputStream.read(URL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                        Utils.Log(TAG,mCameraInfoView.SECOND_URL);
                        if (instream != null) {
                            // Applying the sample size learned earlier makes each new connection
                            // decode at the scale of the first frame.
                            if(sample_size_bitmap!=-1){
                                instream.set_sample_size(sample_size_bitmap);
                            }
                            // Checking running again after the connect lets a stop that arrived
                            // during the connection skip decoding.
                            if (!running) break;
                            try {
                                if (readJpegBitmap()) {
                                    nums_try = 0;
                                    count_frame++;
                                    setImage();
                                    Utils.Log("first_image",""+first_image);
                                    // On the first frame of this run it starts the time base,
                                    // resets count_reconnect and stores the sample size, using 1
                                    // if the stream is already gone. It also takes width and
                                    // height from the cached bitmap and enables recording and
                                    // saving.
                                    if (first_image) {
                                        time_start = System.currentTimeMillis();
                                        first_image = false;
                                        count_reconnect = 0;
                                        if(instream!=null){
                                            sample_size_bitmap=instream.get_sample_size();
                                        }else{
                                            sample_size_bitmap=1;
                                        }
                                        width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                                        height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                                        sendMessage_RecordAble(true);
                                        sendMessage_SaveAble(true);
                                    }
                                    // Each good frame is written to the recording only while still
                                    // running.
                                    if (is_record && running) {
                                        write_frame();
                                    }
                                } else {
                                    Utils.Log(TAG, "nums_try " + nums_try);
                                    if (nums_try++ > 0) {
                                        do_reconnect = true;
                                        break;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Utils.Log(TAG, "nums_try " + nums_try);
                                if (nums_try++ > 0) {
                                    do_reconnect = true;
                                    Utils.Log("2","2");
                                    break;
                                }
                            }
                        } else {
                            Utils.Log(TAG, "nums_try " + nums_try);
                            if (nums_try++ > 0) {
                                do_reconnect = true;
                                Utils.Log("3","3");
                                break;
                            }
                        }
                        // Every single-image connection is closed after its one frame, and the
                        // field is nulled before the 100 ms pause.
                        if (instream != null) {
                            try {
                                instream.close();
                                Utils.Log(TAG, "close stream");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        instream=null;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                    Utils.Log(TAG, do_reconnect + " " + running);
                }
                break;
            }
            // Closes a stream left open when a break jumped past the per-pass close. Reconnect
            // logic runs only if the loop ended on failure while still running, so clearing
            // running ends it quietly.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream=null;
            if (do_reconnect && running) stop_may_reconnect();
        }
    }

    /**
     * Keeps one connection for the whole session and reads frames until stopped. Unlike the JPEG
     * loop, one failed frame or any exception ends it with do_reconnect set.
     */
    class LocalThread_Mjpeg implements Runnable {
        private boolean do_reconnect = false;

        /**
         * Same redirect and placeholder rules as the JPEG loop's prepare_link, but it rewrites
         * URL_MJPEG from MOTION_MJPEG.
         */
        private void prepare_link(){
            URL location_redirect = null;
            if (mCameraInfoView.BRAND.id == 46&&URL.toLowerCase().contains("easyn.hk")) {
                try {
                    location_redirect = NetworkUtils.get_location_redirect(URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (location_redirect != null) {
                    URL_MJPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_MJPEG;
                }
            }else if (mCameraInfoView.BRAND.id == 94&&URL.toLowerCase().contains("com")) {
                try {
                    location_redirect = NetworkUtils.get_location_redirect(URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (location_redirect != null) {
                    URL_MJPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_MJPEG;
                }
            }
            if (URL_MJPEG.contains("{")) {
                URL_MJPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_MJPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
            }
        }
        @Override
        public void run() {
            prepare_link();
            // The connection is opened only once. If it yields null, the first pass of the loop
            // below takes the else branch, marks do_reconnect and exits.
            if (running) instream = MjpegInputStream.read(URL_MJPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
            // time_start is set here so it has a value before any frame arrives, and it is set
            // again on the first frame.
            time_start = System.currentTimeMillis();
            while (running) {
                if (instream == null)
                    Utils.Log("instream null");
                if (!running) break;
                // While paused, the stream stays open and no frames are read.
                if (instream != null && !pause) {
                    if (running) {
                        try {
                            if (readMjpegBitmap()) {
                                count_frame++;
                                setImage();
                                // The first frame resets count_reconnect, caches the picture's
                                // dimensions, restarts the time base and enables recording and
                                // saving.
                                if (first_image) {
                                    first_image = false;
                                    count_reconnect = 0;
                                    width = Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth();
                                    height = Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight();
                                    time_start = System.currentTimeMillis();
                                    sendMessage_RecordAble(true);
                                    sendMessage_SaveAble(true);
                                }
                                if (is_record && running) {
                                    write_frame();
                                }
                            } else {
                                do_reconnect = true;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            do_reconnect = true;
                            break;
                        }
                    }
                } else {
                    if (instream == null) {
                        do_reconnect = true;
                        break;
                    }
                }
            }
            // Runs after every exit path, so the stream is closed whether the loop ended on
            // failure or on stop, and every exception from close is only logged.
            if (instream != null) {
                Utils.Log(TAG, "close stream");
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.Log(TAG, "IOException");
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Log(TAG, "Exception");
                }
            }
            instream=null;
            // do_reconnect is set only by failures, so a normal stop does not trigger fallback.
            if (do_reconnect && running) {
                stop_may_reconnect();
                Utils.Log(TAG, "do_reconnect");
            }
        }
    }

    /**
     * Thumbnail poller for list mode. Each cycle waits, fetches one image, shows it, closes the
     * stream and waits 3 s.
     */
    class LocalThread_ListCamera implements Runnable {
        /**
         * Only the first non-paused cycle may borrow the full-view bitmap.
         */
        private boolean first_load = true;
        private void prepare_link(){
            URL location_redirect = null;
            // Rewrites both URLs from the redirect target, but only those whose motion path is
            // non-empty. Placeholder filling for either URL happens only when URL_JPEG contains
            // "{".
            if (mCameraInfoView.BRAND.id == 46&&URL.toLowerCase().contains("easyn.hk")) {
                try {
                    location_redirect = NetworkUtils.get_location_redirect(URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (location_redirect != null) {
                    if(!mCameraInfoView.MOTION_JPEG.equals("")){
                        URL_JPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_JPEG;
                    }
                    if(!mCameraInfoView.MOTION_MJPEG.equals("")){
                        URL_MJPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_MJPEG;
                    }
                }
            }else if (mCameraInfoView.BRAND.id == 94&&URL.toLowerCase().contains("com")) {
                try {
                    location_redirect = NetworkUtils.get_location_redirect(URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (location_redirect != null) {
                    if(!mCameraInfoView.MOTION_JPEG.equals("")){
                        URL_JPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_JPEG;
                    }
                    if(!mCameraInfoView.MOTION_MJPEG.equals("")){
                        URL_MJPEG = location_redirect.toString() + "/" + mCameraInfoView.MOTION_MJPEG;
                    }
                }
            }
            if (URL_JPEG.contains("{")) {
                if (!mCameraInfoView.MOTION_JPEG.equals("")) {
                    URL_JPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_JPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
                }
                if(!mCameraInfoView.MOTION_MJPEG.equals("")){
                    URL_MJPEG = GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME, URL_MJPEG, URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
                }
            }
        }
        @Override
        public void run() {
            prepare_link();
            // The MJPEG URL is used only for flag MJPEG. Every other flag, including MJPEG_JPEG,
            // starts on URL_JPEG. Both are decoded with readJpegBitmap.
            String cur_url_use = mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG ? URL_MJPEG : URL_JPEG;
            while (running) {
                try {
                    // The delay grows with list position: position 0 waits 500 ms and position 3
                    // waits 200*3+500 = 1100 ms, so each row fetches on its own schedule.
                    Thread.sleep(200 * position + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!pause) {
                    if (first_load) {
                        // If no list bitmap is cached for this camera ID but a full-view one is,
                        // that bitmap is shown at once as a placeholder.
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null
                                && Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                            setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                        }
                        first_load = false;
                    }
                    instream = MjpegInputStream.read_http_client(cur_url_use, mCameraInfoView.USER, mCameraInfoView.PASS, null);
                    if (instream != null) {
                        if(sample_size_bitmap!=-1){
                            instream.set_sample_size(sample_size_bitmap);
                        }
                        try {
                            // On success the sample size is kept for later fetches. On failure
                            // with MJPEG_JPEG, the next cycles switch to URL_FULL_MJPEG, resolved
                            // through GetKey.
                            if (readJpegBitmap() && running) {
                                sample_size_bitmap=instream.get_sample_size();
                                setImage();
                            } else if(mCameraInfoView.FLAG_MOTION==CameraInfo.MJPEG_JPEG){
                                cur_url_use=GetIdKeyUtil.GetKey(mCameraInfoView.MODEL_NAME,mCameraInfoView.URL_FULL_MJPEG,mCameraInfoView.URL,mCameraInfoView.PORT,mCameraInfoView.USER,mCameraInfoView.PASS);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Closes the stream through the field. instream still refers to the closed
                        // stream until the next fetch replaces it.
                        stop_update();
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                    } else {
                        // When the connection fails and nothing is cached under KEY_BITMAP, the
                        // not-available image is posted to the UI thread. Service mode skips this.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null && mode_view != CameraFactory.TYPE_MODE_SERVICE) {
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
            // Closes whatever stream the field holds when running turns false.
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

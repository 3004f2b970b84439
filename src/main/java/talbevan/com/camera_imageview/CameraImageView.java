/*
 * Shows the frames of one network camera in an image view and keeps the latest frame in a shared
 * memory cache under a key built from the display mode and the camera ID. The same cached frame is
 * sent to the screen by setImage, checked for motion, and written out while recording. Recording
 * runs either as a video, where frames pass through a blocking queue to a worker thread that feeds
 * a Record encoder, or as numbered JPEG files in a timestamped folder. Background threads for
 * motion checks and the record-length limit loop while running is true. Events go out as Handler
 * messages whose integer codes the receiving handler must match.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.database.DataSharePreference;
import talbevan.com.motion.IMotionDetection;
import talbevan.com.motion.RgbMotionDetection;
import talbevan.com.nativelibs.Record;
import talbevan.com.util.BitmapUtils;
import talbevan.com.util.Encrypt_Decrypt;
import talbevan.com.util.FileTxt;
import talbevan.com.util.FileUtils;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Mail;
import talbevan.com.util.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import libs.ipcam.cameraapp.R;

public class CameraImageView extends AppCompatImageView {

    private final String TAG = "CameraImageView";
    protected String RTSP_URL;
    protected Thread thread_view;
    protected Context _context;
    protected String URL;
    protected String URL_MJPEG;
    protected String URL_JPEG;
    /**
     * Compared against CameraFactory mode constants; it picks the cache key prefix, the
     * placeholder image, and which messages and motion actions apply.
     */
    protected int mode_view;
    /**
     * Sent back unchanged in the reconnect message bundle.
     */
    protected int count_reconnect;
    protected Handler handler;
    /**
     * Frame picked up by write_frame and read later by the worker thread it starts; stop clears
     * it.
     */
    protected Bitmap bitmaptemp;
    /**
     * Makes setImage write the last-image file and the list thumbnail once per view, on the first
     * frame only.
     */
    private boolean saved = false;
    protected CameraInfo mCameraInfoView;
    /**
     * Frames counted since time_start; get_frame_rate divides this count by the elapsed seconds.
     */
    protected int count_frame = 0;
    /**
     * Rate fixed at the start of recording, after any reduction for high rates; JPEG-folder
     * recordings store it in a text file when they stop.
     */
    private int fps = 0;
    protected boolean first_image = true;
    protected boolean is_record = false;
    /**
     * "LIST_" or "FULL_" plus the camera ID, or "TEST"; it is both the memory cache key and the
     * name of the saved JPEG.
     */
    protected String KEY_BITMAP = "";
    /**
     * Frame size in pixels; buffers are sized width * height * color_format bytes, so recording
     * and motion checks need it set first.
     */
    protected int width = 0;
    protected int height = 0;
    protected long time_start = 0;
    private Record recorder;
    /**
     * Direct buffer handed to the encoder at init; the record thread copies each queued frame into
     * it before every WriteFrameToFile call.
     */
    private ByteBuffer byteBuffer;
    /**
     * Index of the next JPEG in the record folder, giving files 0.jpg, 1.jpg and so on.
     */
    private int num_file = 0;
    private File folder_name = null;
    public String video_file_path = null;
    public String thumb_video_file_name = null;
    /**
     * Set when the measured rate is above 20; then only every (num_frame_skip + 1)-th frame is
     * written.
     */
    private boolean hight_frame_rate = false;
    private long num_frames = 0;
    /**
     * Holds the mirror and/or 180-degree rotation built in the constructor and applied to each
     * frame in setImage.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Frames waiting for the encoder; created on the first video start and reused, cleared,
     * afterwards.
     */
    private BlockingQueue<ByteBuffer> queue = null;
    protected boolean pause = false;
    protected boolean running = true;
    protected int position = 0;
    /**
     * Bytes per pixel used to size every frame buffer.
     */
    protected int color_format = 4;
    protected int num_frame_skip = 2;
    protected int Type_camera = 0;
    private IMotionDetection detector;
    private Thread motion_thread, record_timer_thread;
    /**
     * True for 5 seconds after a manual stop of an auto-started recording, so motion cannot ask at
     * once for a new recording.
     */
    private boolean delayRecord = false;
    private boolean auto_start_record = false;
    private boolean auto_stop_record = true;
    /**
     * Milliseconds recorded so far, counted in 1000 ms steps by the record-length thread.
     */
    private int time_record = 0;
    /**
     * 1 records a video file through the encoder; 0 saves JPEG frames into a folder.
     */
    public int MODE_RECORD = 1;
    protected boolean play_second_url = false;
    protected File file_image;
    private Mail mail;

    public CameraImageView(Context context) {
        super(context);
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInfo getCameraInfoView() {
        return mCameraInfoView;
    }

    /**
     * Builds the view for one camera, derives the cache key and image file, shows the best image
     * already available, prepares the mirror/rotate matrix, and starts the motion and
     * record-length threads when their settings call for them.
     */
    public CameraImageView(Context context, CameraInfo cameraInfo, Handler handler, int position, int count_reconnect, int mode_view) {
        super(context);
        this._context = context;
        this.mode_view = mode_view;
        this.count_reconnect = count_reconnect;
        this.position = position;
        this.handler = handler;
        this.mCameraInfoView = cameraInfo;
        String PREFIX = "";
        // Any mode but the list uses the FULL_ prefix and also sends message 3 with the position.
        if (mode_view != CameraFactory.TYPE_MODE_IN_LIST) {
            PREFIX = "FULL_";
            sendMessage_change_lable_white();
        } else {
            PREFIX = "LIST_";
        }
        if (mode_view == CameraFactory.TYPE_MODE_TEST) {
            KEY_BITMAP = "TEST";
        } else {
            KEY_BITMAP = PREFIX + mCameraInfoView.ID;
        }


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.setScaleType(ScaleType.FIT_XY);
        file_image = new File(context.getFilesDir() + "/" + KEY_BITMAP + ".jpg");
        // The list view shows the cached frame if there is one, else decodes the saved last image
        // into the cache, else shows the loading placeholder.
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null) {
                setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
                Utils.Log("KEY_BITMAP" + KEY_BITMAP);
            } else {
                if (file_image.exists()) {
                    try {
                        Utils.memoryCache.putBitmap(KEY_BITMAP, BitmapFactory.decodeFile(file_image.getAbsolutePath()));
                        Utils.Log("file_image" + file_image.getAbsolutePath());
                    } catch (OutOfMemoryError ignored) {
                        Utils.Log(TAG, "localOutOfMemoryError");
                    }
                    setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
                } else {
                    setImageResource(R.drawable.loading);
                }
            }
        } else if (mode_view != CameraFactory.TYPE_MODE_TEST) {
            Utils.Log("mode_view", "" + mode_view);
            setImageResource(R.drawable.loading_640);
        }

        // preScale mirrors first, then postRotate turns by 180 degrees, so with both flags set the
        // net effect is a vertical flip.
        if (mCameraInfoView.MIRROR == 1) {
            matrix.preScale(-1.0F, 1.0F);
        }
        if (mCameraInfoView.INVERT_IMAGE == 1) {
            matrix.postRotate(180.0F);
        }

        // The motion thread starts only when sensitivity is above 0, at least one motion action is
        // enabled and this camera has detection switched on. Each view has its own detector.
        if (Utils.Motion_Sensitivity_Level > 0) {
            if (Utils.alert_when_motion_detect || Utils.record_when_motion_detect || Utils.take_snapshot_when_motion_detect || Utils.sent_email_when_motion_detect) {
                if (mCameraInfoView.run_motion_detect == 1) {
                    detector = new RgbMotionDetection();
                    motion_thread = new Thread(new Local_Motion_detect());
                    motion_thread.start();
                }
            }
        }
        // The length limit only runs when a video length is set; video_length 0 means recordings
        // end only by other stops.
        if (Utils.video_length > 0) {
            record_timer_thread = new Thread(new Local_Thread_Control_Record());
            record_timer_thread.start();
        }


        mail = new Mail(Utils.MAIL_ID);
    }

    /**
     * Tells the service handler (message 18) that the camera is playing in full or grid modes,
     * marks the view running, starts list views paused, and picks the primary or second set of
     * URLs.
     */
    public void play() {
        if ((mode_view == CameraFactory.TYPE_MODE4 || mode_view == CameraFactory.TYPE_MODE2 || mode_view == CameraFactory.TYPE_MODE_FULL) && HandlerUtil.handler_service != null) {
            HandlerUtil.sendIntMessage(HandlerUtil.handler_service, mCameraInfoView.ID, 18);
        }
        running = true;
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST);

        set_url();
    }

    public boolean IsRecording() {
        return is_record;
    }

    public Bitmap get_bitmap() {
        return Utils.memoryCache.getBitmap(KEY_BITMAP);
    }

    public Bitmap get_bitmap(int desiredWidth, int desiredHeight) {
        return Utils.memoryCache.getBitmap(KEY_BITMAP);
    }

    /**
     * Halts the loops like stop but leaves any recording and the service as they are; in full mode
     * it sends messages 5 and 7 with false.
     */
    public void stop_may_reconnect() {
        running = false;
        pause = true;

        if (mode_view == CameraFactory.TYPE_MODE_FULL) {
            sendMessage_SaveAble(false);
            sendMessage_RecordAble(false);
        }
    }

    /**
     * Full stop: ends the loops, drops the frame held for writing, ends a recording as a manual
     * stop, and tells the service (message 19) in full or grid modes.
     */
    public void stop() {
        running = false;
        pause = true;
        bitmaptemp = null;

        if (is_record) {
            stop_record(false);
        }
        if ((mode_view == CameraFactory.TYPE_MODE4 || mode_view == CameraFactory.TYPE_MODE2 || mode_view == CameraFactory.TYPE_MODE_FULL) && HandlerUtil.handler_service != null) {
            HandlerUtil.sendIntMessage(HandlerUtil.handler_service, mCameraInfoView.ID, 19);
        }
    }

    /**
     * Writes the cached frame to the view's JPEG file so the next constructor can show it; returns
     * when there is no frame or it was recycled.
     */
    public void save_last_image() {
        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) return;
        if (Utils.memoryCache.getBitmap(KEY_BITMAP).isRecycled()) return;
        synchronized (ALPHA) {
            BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
        }
    }

    public boolean is_stopped() {
        return !running;
    }

    public void restart() {
        play();
        // The motion and record-length threads end once the view stops, so a restarted view
        // starts again those that the constructor started and that have ended.
        if (motion_thread != null && !motion_thread.isAlive()) {
            motion_thread = new Thread(new Local_Motion_detect());
            motion_thread.start();
        }
        if (record_timer_thread != null && !record_timer_thread.isAlive()) {
            record_timer_thread = new Thread(new Local_Thread_Control_Record());
            record_timer_thread.start();
        }
    }

    /**
     * Average rate since time_start; for example 300 frames over 15000 ms gives 300 / 15 = 20.
     */
    public int get_frame_rate() {
        return (int) (count_frame / ((float) (System.currentTimeMillis() - time_start) / 1000.0F));
    }

    private void reset_num_file() {
        num_file = 0;
    }

    public void set_folder_save(File folder_save) {
        this.folder_name = folder_save;
    }

    /**
     * In video mode the name goes into record root folder 1 and the thumbnail folder under the
     * same name; otherwise the name is used as the whole path.
     */
    public void set_name_save(String name) {
        if (MODE_RECORD == 1) {
            this.video_file_path = FileUtils.getFolderRootRecord(1) + "/" + name;
            thumb_video_file_name = FileUtils.getFolderThumbVideos() + "/" + name;
        } else {
            this.video_file_path = name;
        }
    }

    /**
     * Clears the recording flag, which lets the record thread drain out and close the file;
     * auto_stop records whether a timer or error ended it, and it decides later whether message 17
     * is sent.
     */
    public void stop_record(final boolean auto_stop) {
        this.auto_stop_record = auto_stop;
        this.time_record = 0;
        // A manual stop of an auto-started recording blocks motion-triggered record requests for 5
        // seconds.
        if (!auto_stop && auto_start_record) {
            delayRecord = true;
            handler.postDelayed(new Runnable() {
                public void run() {
                    delayRecord = false;
                }
            }, 5000);
        }
        this.is_record = false;
        Utils.Log("CameraImageView", "stop record fps=" + this.fps);
        // JPEG mode needs folder_name set: an empty folder is deleted, otherwise the rate is
        // written beside the frames for later playback.
        if (MODE_RECORD == 0) {
            File[] files = folder_name.listFiles();
            if (files.length == 0) {
                folder_name.delete();
            } else {
                FileTxt.WriteFpsToFile(this.fps + "", folder_name.getAbsolutePath());
            }
        }
        // Dropping queued frames means the record thread finds nothing more to write.
        if (queue != null)
            queue.clear();
    }

    /**
     * Starts a JPEG-folder recording marked as auto-started, in a new folder named after the
     * camera plus month_day_year_HHhMMmSSs; the month gets +1 because Calendar.MONTH starts at 0.
     */
    public void Seft_Record() {
        if (is_record) return;
        File folder_save = FileUtils.getFolderRootRecord(0);

        auto_start_record = true;
        MODE_RECORD = 0;
        Calendar cal = Calendar.getInstance();
        String foldername_save = mCameraInfoView.NAME + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "h" + cal.get(Calendar.MINUTE) + "m" + cal.get(Calendar.SECOND) + "s";
        String VIDEO_FOLDER = folder_save.getAbsolutePath() + "/" + foldername_save;
        File out_dir = new File(VIDEO_FOLDER);
        out_dir.mkdir();
        set_folder_save(out_dir);
        start_record();
    }

    /**
     * Starts a recording in the given mode unless one is already running; the caller must have set
     * the path or folder for that mode.
     */
    public void Start_Record(boolean auto_start_record, int MODE_Record) {
        if (is_record) return;
        this.auto_start_record = auto_start_record;
        MODE_RECORD = MODE_Record;
        start_record();
    }

    /**
     * Checks free space (message 12 if low), then fixes the output rate and starts either the
     * encoder or the JPEG flag.
     */
    public void start_record() {
        Utils.Log("start_record", width + " " + height);
        int nums = 0;
        if (FileUtils.getAvailableSpace() < Utils.RECORD_ABLE_THRESHOLDS) {
            HandlerUtil.sendStringMessage(handler, _context.getResources().getString(R.string.phone_storage_space_is_low), 12);
        } else {
            reset_num_file();
            num_frames = 0;
            num_file = 0;
            // The measured rate becomes the output rate; 0 becomes 1, and above 20 it is divided
            // by num_frame_skip + 1, so 30 with the skip at 2 gives 10 fps with every third frame
            // kept.
            fps = get_frame_rate();
            int endFps = nums;
            if (fps != 0) {
                endFps = fps;
            } else {
                endFps = 1;
            }
            Utils.Log(TAG, "fps= " + fps);
            if (endFps > 20) {
                hight_frame_rate = true;
                endFps = endFps / (num_frame_skip + 1);
                Utils.Log("_fps", endFps + "");
            } else {
                hight_frame_rate = false;
            }
            fps = endFps;
            if (MODE_RECORD == 1) {
                recorder = new Record(handler);
                Utils.Log("width height 2", " " + width + " " + height);
                byteBuffer = ByteBuffer.allocateDirect(width * height * color_format);
                // InitRecord returning -1 means the encoder did not start, so no thread is started
                // and message 10 asks for a stop.
                nums = recorder.InitRecord(video_file_path, byteBuffer, width, height, endFps, color_format);
                if (nums != -1) {
                    if (queue != null)
                        queue.clear();
                    else queue = new LinkedBlockingQueue<>();
                    is_record = true;
                    new Thread(new LocalThread_Record()).start();
                } else {
                    Utils.Log(TAG, "stop from start");
                    sendMessage_stop_record();
                }
            } else {
                is_record = true;
            }
        }
    }

    /**
     * Shows the cached frame and, on the first frame only, saves it as the last image and as the
     * list thumbnail when the database has none; service mode shows nothing.
     */
    protected synchronized void setImage() {
        if (mode_view == CameraFactory.TYPE_MODE_SERVICE) return;
        // The cached frame is replaced by its transformed copy, so each call transforms whatever
        // is cached and should be made once per new frame.
        if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
            Utils.memoryCache.put(KEY_BITMAP, Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), this.matrix, false));
        }
        setImage(Utils.memoryCache.getBitmap(KEY_BITMAP));

        if (!saved && (mode_view != CameraFactory.TYPE_MODE_TEST)) {
            BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
            if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
                if (Utils.dbHelperCameraList.get_thumb(mCameraInfoView.ID).equals("")) {
                    String thumb = BitmapUtils.save_camera_thumb(Utils.memoryCache.getBitmap(KEY_BITMAP));
                    Utils.dbHelperCameraList.update_thumb(mCameraInfoView.ID, thumb);
                }
            }
            saved = true;
        }
    }

    /**
     * Posting moves setImageBitmap onto the UI thread, so this may be called from frame or worker
     * threads.
     */
    protected synchronized void setImage(final Bitmap bm) {
        post(new Runnable() {
            @Override
            public void run() {
                CameraImageView.this.setImageBitmap(bm);
            }
        });
    }

    public void pause_list() {
        pause = true;
    }

    public void play_list() {
        pause = false;
    }

    public void finish_list() {
        running = false;
        pause_list();
    }

    /**
     * Asks the handler to reconnect (message 2); position is only in the bundle when it is not 0,
     * so the receiver must default a missing position.
     */
    public void sendMessage_reconnect() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 2;
            Bundle bundle = new Bundle();
            if (position != 0) {
                bundle.putInt("position", this.position);
            }
            bundle.putInt("id_camera", mCameraInfoView.ID);
            bundle.putInt("count_reconnect", this.count_reconnect);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void sendMessage_change_lable_white() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 3;
            Bundle bundle = new Bundle();
            if (position != 0) {
                bundle.putInt("position", this.position);
            }
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Recording paths ask the handler to stop (message 10 with position) rather than calling
     * stop_record themselves.
     */
    public void sendMessage_stop_record() {
        if (handler != null) {
            HandlerUtil.sendStopRecordMessage(handler, position, 10);
        }
    }


    public void sendMessage_SaveAble(boolean enabled) {
        if (handler != null && mode_view == CameraFactory.TYPE_MODE_FULL) {
            HandlerUtil.sendBooleanMessage(handler, enabled, 5);
        }
    }

    public void sendMessage_RecordAble(boolean enabled) {
        if (handler != null && mode_view == CameraFactory.TYPE_MODE_FULL) {
            HandlerUtil.sendBooleanMessage(handler, enabled, 7);
        }
    }

    /**
     * Runs the detector on the cached frame and, on motion in full, grid or service modes, carries
     * out the enabled actions; it returns early when the width is unset, there is no frame, or any
     * exception is thrown.
     */
    public void Compare_Images() {
        if (width == 0) return;
        Bitmap mCurrentImage = Utils.memoryCache.getBitmap(KEY_BITMAP);
        if (mCurrentImage == null) return;
        Bitmap mImageCopy = mCurrentImage.copy(mCurrentImage.getConfig(), true);
        if (mImageCopy == null) return;
        try {
            // getPixels reads width * height pixels, so the cached frame must be at least that
            // size or the catch ends the check.
            int[] img = new int[width * height];
            mCurrentImage.getPixels(img, 0, width, 0, 0, width, height);

            if (detector.detect(img, width, height)) {
                Utils.Log("detector.detect true");
                if (mode_view == CameraFactory.TYPE_MODE_FULL || mode_view == CameraFactory.TYPE_MODE4 || mode_view == CameraFactory.TYPE_MODE2 || mode_view == CameraFactory.TYPE_MODE_SERVICE) {
                    Utils.Log("alert_when_motion_detect");
                    if (Utils.alert_when_motion_detect) {
                        HandlerUtil.sendMessage(handler, 13);
                    }

                    if (Utils.sent_email_when_motion_detect) {
                        // The last send time is shared through Utils, so across all views at most
                        // one mail goes out per 60 seconds.
                        long s = System.currentTimeMillis() / 1000;
                        if ((s - Utils.last_time_send_email) > 60) {
                            Utils.last_time_send_email = s;
                            String path = BitmapUtils.saveImage_by_motion_detect_for_email(_context, mCameraInfoView.NAME, get_bitmap());
                            mail.Send("Motion is detected on camera named " + mCameraInfoView.NAME,
                                    DataSharePreference.GET_MAIL_FROM(_context),
                                    Utils.APP_OF_PAGE == 1 ? "Northwind Apps" : "northwind.example",
                                    DataSharePreference.GET_MAIL_TO(_context),
                                    Encrypt_Decrypt.decryptIt(DataSharePreference.GET_MAIL_PASS(_context)),
                                    path);
                        }
                    }
                    // Full mode asks the handler to record (message 14) unless already recording
                    // or within the delay after a manual stop; other modes save a snapshot when
                    // storage allows.
                    if (mode_view == CameraFactory.TYPE_MODE_FULL) {
                        if (!is_record && Utils.record_when_motion_detect && !delayRecord) {
                            HandlerUtil.sendMessage(handler, 14);
                        }
                    } else {
                        if (Utils.take_snapshot_when_motion_detect) {
                            if (FileUtils.getAvailableSpace() < Utils.RECORD_ABLE_THRESHOLDS) {
                                HandlerUtil.sendStringMessage(handler, _context.getResources().getString(R.string.phone_storage_space_is_low), 12);
                            } else {
                                BitmapUtils.saveImage_by_motion_detect(_context, mCameraInfoView.NAME, get_bitmap());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            return;
        }
        mImageCopy.recycle();
    }

    /**
     * Queues or saves one frame; with the high rate flag and skip 2, only frames 3, 6, 9 and so on
     * get past the modulo check.
     */
    public void write_frame() {
        num_frames++;
        if (hight_frame_rate) {
            if (num_frames % (num_frame_skip + 1) != 0) {
                Utils.Log("hight_frame_rate", "" + num_frames);
                return;
            }
        }
        bitmaptemp = Utils.memoryCache.getBitmap(KEY_BITMAP);
        // Without a cached frame there is nothing to write; in video mode there is no folder.
        if (MODE_RECORD == 1 && bitmaptemp == null) {
            return;
        }
        // Video mode copies pixels into a heap buffer on a new thread and queues it for the record
        // thread; an error asks for a stop.
        if (MODE_RECORD == 1) {
            new Thread() {
                public void run() {
                    try {
                        ByteBuffer frame = ByteBuffer.allocate(width * height * color_format);
                        bitmaptemp.copyPixelsToBuffer(frame);
                        queue.add(frame);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.Log(TAG, "stop from write frame");
                        sendMessage_stop_record();
                    }
                }
            }.start();
            return;
        }
        // JPEG mode writes the frame as the next numbered file in the record folder.
        new Thread() {
            public void run() {
                BitmapUtils.save_image_for_record(folder_name.getAbsolutePath() + "/" + (num_file++) + ".jpg", bitmaptemp);
            }
        }.start();
    }

    public int get_Type_camera() {
        return Type_camera;
    }

    /**
     * Drains the queue into the encoder while is_record is true, then closes the file, makes its
     * thumbnail, and reports the end if the view is still running.
     */
    private class LocalThread_Record implements Runnable {

        private int nums;

        public void run() {
            while (is_record) {
                Utils.Log("Thread Record", queue.size() + "");
                // A backlog of 20 frames means the encoder is not keeping up, so it asks to stop
                // and leaves the loop.
                if (queue.size() >= 20) {
                    sendMessage_stop_record();
                    break;
                }
                // Empty queue: wait 50 ms and check again rather than spin.
                if (queue.isEmpty()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    // The queued frame's array is copied into the shared direct buffer, which is
                    // rewound before and after so the encoder reads from the start.
                    byteBuffer.rewind();
                    ByteBuffer frame = queue.poll();
                    if (frame == null) continue;
                    frame.rewind();
                    byteBuffer.put(frame.array());

                    byteBuffer.rewind();

                    Utils.Log("byteBuffer", byteBuffer.position() + "");
                    // WriteFrameToFile gives -1 on failure, otherwise a count; every 100 frames
                    // free space is checked again.
                    nums = recorder.WriteFrameToFile();

                    if (nums == -1) {
                        CameraImageView.this.is_record = false;
                        sendMessage_stop_record();
                    } else if (nums % 100 == 0) {
                        if (FileUtils.getAvailableSpace() < Utils.RECORD_ABLE_THRESHOLDS) {
                            sendMessage_stop_record();
                            HandlerUtil.sendStringMessage(handler, _context.getResources().getString(R.string.phone_storage_space_is_low), 12);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Log(TAG, "stop from LocalThread_Record");
                    sendMessage_stop_record();
                    break;
                }
            }
            recorder.StopRecord();
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(video_file_path, MediaStore.Images.Thumbnails.MICRO_KIND);
            BitmapUtils.save_video_thumb(bMap, thumb_video_file_name);

            Utils.Log("stop record", "stop");
            // Record is made available again (message 7 with true), and message 17 is sent only
            // when a recording started by hand was ended by the timer.
            if (running) {
                sendMessage_RecordAble(true);
                Utils.Log("auto_start_record " + auto_start_record + "- auto_stop_record " + auto_stop_record);
                if (!auto_start_record && auto_stop_record) {
                    HandlerUtil.sendMessage(handler, 17);
                }
            }
        }
    }

    /**
     * Queues a raw frame for the encoder with the same skip rule; bf needs an accessible array no
     * larger than width * height * color_format bytes, otherwise the copy throws and a stop is
     * asked for.
     */
    public void write_frame(final ByteBuffer bf) {
        num_frames++;
        if (hight_frame_rate) {
            if (num_frames % (num_frame_skip + 1) != 0) {
                Utils.Log("hight_frame_rate", "hight_frame_rate");
                return;
            }
        }
        new Thread() {
            public void run() {
                try {
                    ByteBuffer frame = ByteBuffer.allocate(width * height * color_format);
                    Utils.Log("capacity", bf.capacity() + "");
                    Utils.Log("capacity", frame.capacity() + "");
                    frame.put(bf.array());
                    queue.add(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Log(TAG, "stop from write frame");
                    sendMessage_stop_record();
                }
            }
        }.start();
    }

    public boolean is_foscam_hd() {
        return false;
    }

    public void start_audio() {
    }

    public void stop_audio() {
    }

    public void start_talk() {
    }

    public void stop_talk() {
    }

    public void stop_update() {
    }

    public boolean is_play_second_url() {
        return play_second_url;
    }

    /**
     * Copies either the second set of URLs or the primary set from the camera info, chosen by
     * play_second_url.
     */
    protected void set_url() {
        if (play_second_url) {
            URL_MJPEG = mCameraInfoView.SECOND_URL_FULL_MJPEG;
            URL_JPEG = mCameraInfoView.SECOND_URL_FULL_JPEG;
            URL = mCameraInfoView.SECOND_URL;
            RTSP_URL = mCameraInfoView.SECOND_RTSP_URL;
        } else {
            URL_MJPEG = mCameraInfoView.URL_FULL_MJPEG;
            URL_JPEG = mCameraInfoView.URL_FULL_JPEG;
            URL = mCameraInfoView.URL;
            RTSP_URL = mCameraInfoView.RTSP_URL;
        }
    }

    public int get_width_bitmap() {
        return width;
    }

    public int get_height_bitmap() {
        return height;
    }

    private class Local_Motion_detect implements Runnable {
        public void run() {
            while (running) {
                try {
                    // Motion is checked every 2 seconds, and never while recording, so the check
                    // does not compete with the encoder, nor once the view has stopped.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (running && !is_record) {
                    if (Utils.Motion_Sensitivity_Level > 0) {
                        CameraImageView.this.Compare_Images();
                    }
                }
            }
        }
    }

    /**
     * Adds 1000 ms for each second spent recording and asks to stop when the total equals
     * video_length; as the check is for equality, a length of 60000 stops after 60 ticks.
     */
    private class Local_Thread_Control_Record implements Runnable {
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (is_record)
                    time_record += 1000;
                if (time_record == Utils.video_length) {
                    time_record = 0;
                    if (is_record)
                        sendMessage_stop_record();
                }
            }
        }
    }
}

/*
 * Shows one network camera full screen in landscape and lets the user take snapshots, record,
 * listen, talk, send pan/zoom/preset commands, and move to other cameras in the list by swiping or
 * through a side strip of live thumbnails. onCreate wires the views and listeners through
 * init_modefull, onStart builds the live stream view with View_camera, and onStop ends recording,
 * audio, talk and the thumbnail streams. The stream view, the camera control and the audio and
 * talk clients report back as Message codes on handler_Mode_Full. That handler sets flags such as
 * save_able, record_able and show_control_able, and the show and hide helpers read those flags to
 * decide which buttons appear. When the stream stops, a posted Runnable builds the view again,
 * after 3 s for the first two tries and after 15 s once they have failed.
 */
package talbevan.com.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Talk.TalkClient;
import talbevan.com.Talk.TalkFactory;
import talbevan.com.audionew.AudioClient;
import talbevan.com.audionew.AudioFactory;
import talbevan.com.camera_control.CameraControl;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.Control;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;
import talbevan.com.util.BitmapUtils;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.DoubleTapGestureDetector;
import talbevan.com.util.FileUtils;
import talbevan.com.util.FoscamHdStatusListener;
import talbevan.com.util.PurchaseUtils;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The state lives in plain fields that are read and written on the UI thread, except for the
 * thumbnail loops in pause_list and continue_list, which walk List_ImgView on short-lived worker
 * threads.
 */
public class ActivityModeFull extends Activity {
    private View adContainer;
    /**
     * Static, so the last client outlives this activity instance. start_play replaces it, and
     * stop_play stops whatever client it holds when the camera type does not do audio inside the
     * view.
     */
    private static AudioClient audioClient;

    private TextView label;

    private ImageView btn_audio, btn_talk;
    private ImageButton btnstoprecord, btn_mode_normal, btn_view_video, btn_show, btn_take_photo, btn_control, btn_record;
    private Button btn_up, btn_down, btn_left, btn_right, btn_zoom_in, btn_zoom_out, btn_preset_1,
            btn_preset_2, btn_preset_3, btn_preset_4, btn_preset_5, btn_preset_6,
            btn_preset_7, btn_preset_8, btn_focus_auto, btn_focus_plus, btn_focus_minus,
            btn_bright_plus, btn_bright_minus, btn_light_on, btn_light_off, btn_scan_horz, btn_scan_vert, btn_home;
    /**
     * Both storage permissions are requested together for snapshots and recordings. The single
     * audio permission is requested only by the talk button.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, PERMISSION_AUDIO = {Manifest.permission.RECORD_AUDIO};

    /**
     * list_group_control and list_group_control_id are parallel lists: the name at index i labels
     * the group id at index i, and current_group_control_id indexes both.
     */
    private ArrayList<String> list_group_control;
    private ArrayList<Integer> list_group_control_id;
    private TextView txt_group_control, txt_more;
    private RelativeLayout layout_full;
    private CameraControl Camera_control;
    private FrameLayout frame_image_full;
    private LinearLayout lay_background;
    private CameraImageView ImageView_Camera_Full;

    /**
     * The camera currently streamed full screen. switch_camera replaces it, and set_label,
     * start_Record and the reconnect handler read its NAME and ID.
     */
    private CameraInfo camera_view_in_full;
    private FoscamHdStatusListener statusListener;

    /**
     * Only codes 1 and 2 are matched in onRequestPermissionsResult. Code 3 falls to the default
     * branch, so granting audio starts nothing by itself and the next tap on talk goes ahead.
     */
    private final static int REQUEST_AUDIO_RECORD = 3;
    private final static int REQUEST_EXTERNAL_STORAGE_CODE_FOR_SNAP = 1, REQUEST_EXTERNAL_STORAGE_CODE_FOR_RECORD = 2;

    private AnimationDrawable banner_Animation;
    /**
     * folder_record is only set in JPEG recording mode and holds the folder created for that one
     * session.
     */
    private File folder_root_record, folder_record = null, folder_root_record_jpeg;

    private AdView mAdView;
    /**
     * is_record means a recording is running, and is_showbutton means the main buttons are shown.
     * save_able and record_able are set by messages 5 and 7. ModeSetPreset makes the preset
     * buttons store instead of recall. flag_show_list means the thumbnail strip is open, and
     * have_list means the strip was built and must be finished in onStop. _muted and _stoptalk are
     * true while listening and talking are off.
     */
    private boolean is_record = false, is_showbutton = false, save_able = false, record_able = false,
            ModeSetPreset = false, show_control = false, first_show_list_camera_right = true,
            flag_show_list = false, have_list = false, _muted = true, _stoptalk = true;
    /**
     * count_reconnect comes from message 2 and is passed, plus one, to CameraFactory.creat.
     * current_index_item_in_list points into listCameraInfoView and decides which thumbnail is
     * highlighted and where a swipe moves.
     */
    private int count_reconnect = 0, current_index_item_in_list = 0, current_group_control_id;

    /**
     * A single toast is reused for result messages: the previous one is cancelled before a new one
     * is shown, so quick results replace each other instead of queuing.
     */
    private Toast toast_show_result_control = null;

    /**
     * Group ids stored in list_group_control_id and switched on in show_btn_control_child; the
     * numbers only need to be distinct.
     */
    private final static int LIGHT_CLICK = 1, ZOOM_CLICK = 2, FOCUS_CLICK = 3, SCAN_CLICK = 4,
            PRESETS_CLICK = 5, SET_PRESETS_CLICK = 6, ADD_PRESETS_CLICK = 7;
    /**
     * Set by message 4 once the control reports whether it has commands, and reset by
     * switch_camera until the new camera reports.
     */
    private boolean show_control_able = false;

    private final Handler handler_reconnect = new Handler();
    private TalkClient talkClient;
    /**
     * True only between onResume and onPause, so a stopped stream is rebuilt only while the screen
     * is in the foreground.
     */
    private boolean isRunning = true;
    private LinearLayout layout_listcamera;
    private ScrollView layout_list;
    private ArrayList<CameraImageView> List_ImgView;
    private ArrayList<CameraInfo> listCameraInfoView;
    private int current_id_camera = 0;

    /**
     * Posted with a delay by the message 2 case. It builds the stream again only if a view is
     * still attached, that view has stopped and the activity is running. It does not repost
     * itself, so a later message 2 has to schedule the next try.
     */
    private final Runnable runnable_reconnect_camera = new Runnable() {

        @Override
        public void run() {
            if (frame_image_full.getChildCount() != 0 && ImageView_Camera_Full.is_stopped() && isRunning) {
                // The runnable already runs on the main thread through handler_reconnect, so
                // runOnUiThread calls View_camera at once.
                runOnUiThread(new Runnable() {

                    public void run() {
                        View_camera();
                    }
                });
            }
        }
    };
    /**
     * Reused so that toggling zoom mode quickly cancels the old mode toast instead of stacking
     * them.
     */
    private Toast toast_switch_mode = null;
    /**
     * Read once in onCreate. When false, the snapshot button shows a cart and calls
     * purchase_click, and the ad banner may be loaded.
     */
    private boolean mIs_Purchase = false;
    private boolean foscam_hasConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(CustomTheme.THEME[Utils.Theme_index]);

        setContentView(R.layout.layout1camera_new);
        if (Utils.keep_screen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // From SDK 9 on, the sensor landscape setting lets either landscape side be used; older
        // versions fix one landscape orientation.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        layout_full = (RelativeLayout) findViewById(R.id.layout_full);
        mIs_Purchase = PurchaseUtils.get_purchase_status(getApplicationContext());
        // The camera ID comes from the starting intent, and 0 is used when it has no "id" extra.
        current_id_camera = this.getIntent().getIntExtra("id", 0);
        camera_view_in_full = new CameraInfo(current_id_camera);
        // This must run after camera_view_in_full is built, because set_label and
        // Control.getControl read it.
        init_modefull();
        listCameraInfoView = new ArrayList<>();
        // Replaces the full camera list that init_modefull loaded with the cameras of the current
        // group only. The index is then found again in this list, which the strip and swipes use
        // from here on.
        listCameraInfoView = Utils.dbHelperCameraList.getFullListCameraInfo_Group(Utils.CURRENT_GROUP);
        // If the ID is not in this group's list, the index equals the list size, one past the last
        // entry.
        current_index_item_in_list = find_current_camera_index();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so after onStop has stopped the stream a fresh stream view is
        // created when the screen returns.
        View_camera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recording, audio, talk and the main stream are stopped first. stop_list then runs only
        // when the strip was built, since List_ImgView exists only after the first strip open.
        onStop_ModeFull();
        if (have_list) {
            stop_list();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_CODE_FOR_SNAP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    take_photo();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.WRITE_EXTERNAL_STORAGE_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_CODE_FOR_RECORD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start_Record(false);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.WRITE_EXTERNAL_STORAGE_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void init_modefull() {
        txt_group_control = (TextView) findViewById(R.id.txt_group_control);
        list_group_control = new ArrayList<String>();
        list_group_control_id = new ArrayList<Integer>();
        // Opens a single-choice dialog of the control groups that show_btn_control built. Picking
        // the group already shown only closes it; another pick updates the label and shows that
        // group's buttons.
        txt_group_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(ActivityModeFull.this);
                // The item at current_group_control_id starts checked, so the dialog opens on the
                // group shown now.
                builderSingle.setSingleChoiceItems(list_group_control.toArray(new String[list_group_control.size()]), current_group_control_id, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        if (current_group_control_id == which) {
                            dialog.dismiss();
                        } else {
                            current_group_control_id = which;
                            txt_group_control.setText(list_group_control.get(current_group_control_id));
                            show_btn_control_child(list_group_control_id.get(current_group_control_id));
                            dialog.dismiss();
                        }
                    }
                });
                builderSingle.setTitle(getResources().getString(R.string.controls));
                builderSingle.create().show();
            }
        });
        // New recordings of both formats go under the root from argument 1. The root from argument
        // 0 is only checked in show_all_btn for files already there.
        folder_root_record = FileUtils.getFolderRootRecord(1);
        folder_root_record_jpeg = FileUtils.getFolderRootRecord(0);
        Utils.Log("folder_root_record", "" + folder_root_record.getName());
        frame_image_full = (FrameLayout) findViewById(R.id.frame_image_full);
        layout_list = (ScrollView) findViewById(R.id.layout_list);
        lay_background = (LinearLayout) findViewById(R.id.lay_background);
        layout_listcamera = (LinearLayout) findViewById(R.id.lay_listcamera);
        btn_audio = (ImageView) findViewById(R.id.button_audio);
        btn_talk = (ImageView) findViewById(R.id.button_talk);
        label = (TextView) findViewById(R.id.label_full);
        btn_control = (ImageButton) findViewById(R.id.btt_control);
        btn_record = (ImageButton) findViewById(R.id.btt_record);
        btn_view_video = (ImageButton) findViewById(R.id.btt_view_video);
        btn_take_photo = (ImageButton) findViewById(R.id.btt_take_photo);
        btn_show = (ImageButton) findViewById(R.id.btt_show);
        btn_mode_normal = (ImageButton) findViewById(R.id.btt_view_fours);

        // group zoom, preset, focus, bright, light, scan;
        btn_up = (Button) findViewById(R.id.btt_up);
        btn_down = (Button) findViewById(R.id.btt_down);
        btn_left = (Button) findViewById(R.id.btt_left);
        btn_right = (Button) findViewById(R.id.btt_right);
        btn_zoom_in = (Button) findViewById(R.id.btt_zoom_in);
        btn_zoom_out = (Button) findViewById(R.id.btt_zoom_out);
        btn_preset_1 = (Button) findViewById(R.id.btt_preset_1);
        btn_preset_2 = (Button) findViewById(R.id.btt_preset_2);
        btn_preset_3 = (Button) findViewById(R.id.btt_preset_3);
        btn_preset_4 = (Button) findViewById(R.id.btt_preset_4);
        btn_preset_5 = (Button) findViewById(R.id.btt_preset_5);
        btn_preset_6 = (Button) findViewById(R.id.btt_preset_6);
        btn_preset_7 = (Button) findViewById(R.id.btt_preset_7);
        btn_preset_8 = (Button) findViewById(R.id.btt_preset_8);
        btn_focus_auto = (Button) findViewById(R.id.btt_focus_auto);
        btn_focus_plus = (Button) findViewById(R.id.btt_focus_plus);
        btn_focus_minus = (Button) findViewById(R.id.btt_focus_minus);
        btn_bright_minus = (Button) findViewById(R.id.btt_bright_minus);
        btn_bright_plus = (Button) findViewById(R.id.btt_bright_plus);
        btn_light_on = (Button) findViewById(R.id.btt_light_on);
        btn_light_off = (Button) findViewById(R.id.btt_light_off);
        btn_scan_horz = (Button) findViewById(R.id.btt_scan_horz);
        btn_scan_vert = (Button) findViewById(R.id.btt_scan_vert);
        btn_home = (Button) findViewById(R.id.btt_home);
        txt_more = (TextView) findViewById(R.id.txt_more);

        btnstoprecord = (ImageButton) findViewById(R.id.btn_stoprecord);

        // Starting state: the strip button shows its "show" icon, and the stop-record button is
        // INVISIBLE, which keeps its layout space, until a recording starts.
        btn_show.setImageResource(R.drawable.show);
        btnstoprecord.setVisibility(View.INVISIBLE);

        if (Utils.Theme_index == 1) {
            frame_image_full.setBackgroundResource(R.color.Blue_Grey_900);
        }
        set_label();
        // Loads every camera and finds the index in that list; onCreate replaces both right after
        // this method returns.
        listCameraInfoView = new ArrayList<CameraInfo>();
        listCameraInfoView = Utils.dbHelperCameraList.get_full_list_camera();
        current_index_item_in_list = find_current_camera_index();
        statusListener = new FoscamHdStatusListener();

        // All main buttons start hidden, and a tap on the frame shows them.
        hide_all_btn();
        // camera_view_in_full is set in onCreate before this runs. The control gets
        // handler_Mode_Full so its results come back as messages 1 and 4.
        if (camera_view_in_full != null) {
            Camera_control = Control.getControl(camera_view_in_full, handler_Mode_Full);
            init_camera_control();
            hide_btn_control();
        }

        // A manual stop passes false, the same flag used for a manual start.
        btnstoprecord.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                stop_record(false);

            }
        });

        // Shows the command panel for the current control and hides the main buttons. If the strip
        // is open, hide_btn also closes it; otherwise hide_all_btn does the hiding.
        btn_control.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (camera_view_in_full != null) {
                    show_btn_control(Camera_control);
                    if (flag_show_list) {
                        hide_btn();
                    } else {
                        hide_all_btn();
                    }
                    show_control = true;
                }

            }
        });

        // false marks a manual start. Motion-triggered starts come through message 14 with true.
        btn_record.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_Record(false);

            }
        });

        // Opens the list screen that matches the format set in Utils.MODE_RECORD, so older
        // recordings in the other format are not listed.
        btn_view_video.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (Utils.MODE_RECORD == Utils.RECORD_JPEG) {
                    Intent intent = new Intent(ActivityModeFull.this, ListVideo_Jpeg.class);
                    startActivity(intent);
                    Utils.Log("old", "" + Utils.MODE_RECORD);
                } else {
                    Intent intent = new Intent(ActivityModeFull.this, ListVideo.class);
                    startActivity(intent);
                    Utils.Log("new", "new");
                }
            }
        });

        // Opens or closes the thumbnail strip. The first open creates one live thumbnail per
        // camera and attaches it with a click listener; later opens only resume the streams. An
        // open control panel is closed first.
        btn_show.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (first_show_list_camera_right) {
                    show_list_camera();
                }
                if (show_control) {
                    hide_btn_control();
                }
                if (!flag_show_list) {
                    flag_show_list = true;
                    show_list();
                    // Every thumbnail gets the plain translucent grey with no padding. Then the
                    // current one gets the accent colour and 2 px of padding, so the colour shows
                    // as a frame around the image.
                    for (int j = 0; j < listCameraInfoView.size(); j++) {
                        List_ImgView.get(j).setBackgroundColor(Color.parseColor("#44cecece"));
                        List_ImgView.get(j).setPadding(0, 0, 0, 0);
                    }
                    // This needs current_index_item_in_list to be a real position, which holds
                    // only when the starting camera was found in the list.
                    List_ImgView.get(current_index_item_in_list).setBackgroundResource(CustomTheme.colorAccent[Utils.Theme_index]);
                    List_ImgView.get(current_index_item_in_list).setPadding(2, 2, 2, 2);
                    if (first_show_list_camera_right) {
                        have_list = true;
                        for (int j = 0; j < listCameraInfoView.size(); j++) {
                            layout_listcamera.addView(List_ImgView.get(j));
                            // A final copy of j, so each listener keeps its own position.
                            final int position = j;
                            List_ImgView.get(j).setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v1) {
                                    // Tapping the highlighted thumbnail does nothing. Any other
                                    // tap moves the highlight, then switch_camera streams that
                                    // camera full screen and updates the index.
                                    if (position != current_index_item_in_list) {
                                        List_ImgView.get(current_index_item_in_list).setPadding(0, 0, 0, 0);
                                        List_ImgView.get(current_index_item_in_list).setBackgroundColor(Color.parseColor("#44cecece"));
                                        List_ImgView.get(position).setBackgroundResource(CustomTheme.colorAccent[Utils.Theme_index]);
                                        List_ImgView.get(position).setPadding(2, 2, 2, 2);
                                        if (listCameraInfoView.get(position) != null) {
                                            switch_camera(position);
                                        }
                                    }
                                }
                            });
                        }
                        // Later opens take the else branch and do not add the views or listeners a
                        // second time.
                        first_show_list_camera_right = false;
                    } else {
                        continue_list();
                    }
                } else {
                    // The strip is open, so this tap closes it and pauses the thumbnail streams.
                    hide_btn();
                }
            }
        });

        btn_mode_normal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closes this screen and goes back to whichever activity started it.
                finish();

            }
        });

        btn_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unpaid users go through purchase_click, which closes this screen. Paid users
                // need mounted external storage. On Android M and later the write permission is
                // checked, and when it is missing the request uses the snapshot code, so
                // onRequestPermissionsResult calls take_photo once it is granted.
                if (mIs_Purchase) {
                    if (FileUtils.isSDMounted()) {
                        if (flag_show_list) {
                            hide_btn();
                        } else {
                            hide_all_btn();
                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            // Check if we have write permission
                            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                // We don't have permission so prompt the user
                                ActivityCompat.requestPermissions(
                                        ActivityModeFull.this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_EXTERNAL_STORAGE_CODE_FOR_SNAP
                                );
                            } else {
                                take_photo();
                            }
                        } else {
                            take_photo();

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    purchase_click();
                }
            }
        });

        // Routes each touch on the video area. A double tap either closes the screen or toggles
        // zoom mode. Otherwise a fling switches cameras, drags and pinches move the picture in
        // zoom mode, and lifting the finger toggles the buttons.
        frame_image_full.setOnTouchListener(new View.OnTouchListener() {
            final GestureDetector mGesDetectfull = new GestureDetector(getApplicationContext(), new DoubleTapGestureDetector());
            final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new Fling());

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGesDetectfull.onTouchEvent(event)) {
                    // With the double-tap-to-zoom setting off, a double tap leaves the full view.
                    if (!Utils.Double_tab_to_zoom_mode) {
                        finish();
                        return true;
                    } else {
                        if (Touch_to_Zoom) {
                            // Leaving zoom mode: FIT_XY stretches the frame to the view again and
                            // ignores the matrix.
                            Touch_to_Zoom = false;
                            ImageView_Camera_Full.setScaleType(ImageView.ScaleType.FIT_XY);
                            if (toast_switch_mode != null) {
                                toast_switch_mode.cancel();
                            }
                            toast_switch_mode = Toast.makeText(ActivityModeFull.this, getResources().getString(R.string.normal_mode), Toast.LENGTH_SHORT);
                            toast_switch_mode.show();
                        } else {
                            // Zoom mode starts only once a frame has been decoded, because a
                            // bitmap height of 0 would make the scale a division by zero.
                            if (ImageView_Camera_Full.get_height_bitmap() > 0) {
                                Mode_Touch = MODE_NONE;
                                Touch_to_Zoom = true;
                                ImageView_Camera_Full.setScaleType(ImageView.ScaleType.MATRIX);
                                matrix.reset();
                                // On a double tap only one finger is down, so mid becomes that
                                // finger's position; it is replaced when a pinch starts.
                                midPoint(mid, event);
                                // The matrix scales the frame to fill the view height, keeps the
                                // aspect ratio and centres it horizontally. For a 1280x720 view
                                // and a 640x480 frame, the scale is 720/480 = 1.5 and the scaled
                                // width is 960, so the image moves right by (1280 - 960) / 2 =
                                // 160.
                                float scale = ((float) ImageView_Camera_Full.getHeight()) / (float) ImageView_Camera_Full.get_height_bitmap();

                                float scaled_width = ImageView_Camera_Full.get_width_bitmap() * scale;

                                Utils.Log("scale", "" + scale);
                                Utils.Log("ImageView_Camera_Full.getHeight()", "" + ImageView_Camera_Full.getHeight());
                                Utils.Log("ImageView_Camera_Full.get_height_bitmap()", "" + ImageView_Camera_Full.get_height_bitmap());
                                Utils.Log("ImageView_Camera_Full.getWidth()", "" + ImageView_Camera_Full.getWidth());
                                Utils.Log("ImageView_Camera_Full.get_width_bitmap()", "" + ImageView_Camera_Full.get_width_bitmap());
                                Utils.Log("ImageView_Camera_Full.getWidth()-ImageView_Camera_Full.get_width_bitmap()", "" + (ImageView_Camera_Full.getWidth() - ImageView_Camera_Full.get_width_bitmap()));
                                matrix.postScale(scale, scale, 0, 0);
                                // center the scaled image horizontally
                                matrix.postTranslate((ImageView_Camera_Full.getWidth() - scaled_width) / 2, 0);
                                ImageView_Camera_Full.setImageMatrix(matrix);
                                if (toast_switch_mode != null) {
                                    toast_switch_mode.cancel();
                                }
                                toast_switch_mode = Toast.makeText(ActivityModeFull.this, getResources().getString(R.string.zoom_mode), Toast.LENGTH_SHORT);
                                toast_switch_mode.show();
                            }
                        }
                    }
                } else {
                    // A recognised fling ends handling here, and the result of passing the event
                    // to the fling detector again is returned, so a swipe does not also toggle the
                    // buttons.
                    if (gestureDetector.onTouchEvent(event)) {
                        return gestureDetector.onTouchEvent(event);
                    }
                    if (Touch_to_Zoom) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {

                            case MotionEvent.ACTION_DOWN:
                                // The matrix and the touch point are saved at finger-down, so each
                                // move is measured from where the drag began.
                                savedMatrix.set(matrix);
                                start.set(event.getX(), event.getY());
                                Mode_Touch = MODE_DRAG;
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                // A second finger starts a pinch only when the fingers are more
                                // than 10 px apart. This also keeps oldDist, the divisor used on
                                // every move, away from zero.
                                oldDist = spacing(event);
                                if (oldDist > 10f) {
                                    savedMatrix.set(matrix);
                                    midPoint(mid, event);
                                    Mode_Touch = MODE_ZOOM;
                                }
                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                // Lifting one of two fingers ends both drag and pinch until the
                                // next first-finger-down.
                                Mode_Touch = MODE_NONE;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (Mode_Touch == MODE_DRAG) {
                                    // Each move starts again from savedMatrix, so the offsets do
                                    // not add up frame after frame. With a start at (100,100) and
                                    // a finger now at (130,90), the picture is shifted by (30,-10)
                                    // from where it was at finger-down.
                                    matrix.set(savedMatrix);
                                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                                    ImageView_Camera_Full.setImageMatrix(matrix);
                                } else if (Mode_Touch == MODE_ZOOM) {
                                    float newDist = spacing(event);
                                    matrix.set(savedMatrix);
                                    // The scale is the ratio to the starting finger distance,
                                    // applied around the pinch mid point. Fingers that began 100
                                    // px apart and are now 200 px apart show the saved picture at
                                    // 2x.
                                    float scale = newDist / oldDist;
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                    ImageView_Camera_Full.setImageMatrix(matrix);
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                // Lifting the finger, with or without zoom, toggles buttons.
                                // During a recording it toggles only the command panel when the
                                // camera has controls; otherwise it hides or shows the main button
                                // set. The end of a drag counts as well.
                                if (is_record) {
                                    if (show_control_able && !show_control) {
                                        show_btn_control(Camera_control);
                                        show_control = true;
                                    } else {
                                        hide_btn_control();
                                        show_control = false;
                                    }
                                } else {
                                    if (is_showbutton) {
                                        if (flag_show_list) {
                                            hide_btn();
                                        } else {
                                            hide_all_btn();
                                        }
                                    } else {
                                        show_all_btn();
                                    }
                                }
                        }
                    } else {
                        // Outside zoom mode only the finger-up event does anything, with the same
                        // toggling as in zoom mode.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (is_record) {
                                if (show_control_able && !show_control) {
                                    show_btn_control(Camera_control);
                                    show_control = true;

                                } else {
                                    hide_btn_control();
                                    show_control = false;
                                }
                            } else {
                                if (is_showbutton) {
                                    if (flag_show_list) {
                                        hide_btn();
                                    } else {
                                        hide_all_btn();
                                    }
                                } else {
                                    show_all_btn();
                                }
                            }
                        }
                    }

                }
                // Returning true keeps the rest of the gesture coming to this listener after the
                // first down event.
                return true;
            }
        });

        btn_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices that report the TV system feature only get a notice. Elsewhere the
                // button turns listening on or off depending on _muted.
                if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_TV_not_support_native_code), Toast.LENGTH_LONG).show();
                } else {
                    if (_muted) {
                        start_play();
                    } else {
                        stop_play();
                    }
                }
            }
        });

        btn_talk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From Android M on, talk needs the record-audio permission. When it is missing
                // the tap only requests it, and talk does not start until the user taps again.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Check if we have record audio permission
                    int permission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);

                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions(
                                ActivityModeFull.this,
                                PERMISSION_AUDIO,
                                REQUEST_AUDIO_RECORD
                        );

                    } else {
                        if (_stoptalk) {
                            start_talk();
                        } else {
                            stop_talk();
                        }
                    }
                } else {
                    if (_stoptalk) {
                        start_talk();
                    } else {
                        stop_talk();
                    }

                }

            }
        });

        // The snapshot button's icon shows the purchase state: a cart when unpaid, a camera icon
        // when paid.
        if (!mIs_Purchase) {
            btn_take_photo.setImageResource(R.drawable.cart);
        } else {
            remove_ads();
            btn_take_photo.setImageResource(R.drawable.takepicture);
        }
        // The banner is built only when ads are enabled in Utils and the app is unpaid. It is
        // added into the adMobView container, and closing the ad removes that whole container from
        // the layout. The request registers two test devices.
        if (Utils.isHaveAdmob && !mIs_Purchase) {
            adContainer = findViewById(R.id.adMobView);
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(AdsUtils.myAds.getAdsUnitID_Full());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    remove_ads();
                }
            });
            ((RelativeLayout) adContainer).addView(mAdView);
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("475F0A70C1639879E46EAC08B26A6E5B").addTestDevice("B58F14B3A821B32ADEF82F300BC2FF7D").build();
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Sets only the camera name label and its visibility. The view theme is applied in onCreate.
     */
    private void set_label() {
        label.setText(camera_view_in_full.NAME);
        // With labels turned off the label stays INVISIBLE, until start_Record makes it visible to
        // show the red recording text.
        if (!Utils.show_label) {
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the buttons of one control group, after hiding every group's buttons so only the
     * chosen group appears. A command whose string in the control is empty leaves its button
     * hidden. The preset buttons recall or store positions depending on ModeSetPreset, which the
     * two preset groups set here.
     */
    private void show_btn_control_child(int group) {
        hide_btn_control_child();
        switch (group) {
            case LIGHT_CLICK:
                // The light group also holds the brightness pair, matching show_btn_control, which
                // lists "Light controls" when either command exists.
                if (!Camera_control.LIGHTON.equals("")) {
                    btn_light_off.setVisibility(View.VISIBLE);
                    btn_light_on.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.BRIGHTPLUS.equals("")) {
                    btn_bright_minus.setVisibility(View.VISIBLE);
                    btn_bright_plus.setVisibility(View.VISIBLE);
                }
                break;

            case ZOOM_CLICK:
                if (!Camera_control.ZOOMIN.equals("")) {
                    btn_zoom_in.setVisibility(View.VISIBLE);
                    btn_zoom_out.setVisibility(View.VISIBLE);
                }
                break;
            case FOCUS_CLICK:
                if (!Camera_control.FOCUSAUTO.equals("")) {
                    btn_focus_auto.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.FOCUSMINUS.equals("")) {
                    btn_focus_minus.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.FOCUSPLUS.equals("")) {
                    btn_focus_plus.setVisibility(View.VISIBLE);
                }
                break;
            case SCAN_CLICK:
                if (!Camera_control.SCANHO.equals("")) {
                    btn_scan_horz.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.SCANVE.equals("")) {
                    btn_scan_vert.setVisibility(View.VISIBLE);
                }
                break;
            case PRESETS_CLICK:
                // In recall mode only the presets with a non-empty command string are shown, and
                // ModeSetPreset is cleared so the clicks call GO_PRESET_n.
                if (!Camera_control.PRESET1.equals("")) {
                    btn_preset_1.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET2.equals("")) {
                    btn_preset_2.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET3.equals("")) {
                    btn_preset_3.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET4.equals("")) {
                    btn_preset_4.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET5.equals("")) {
                    btn_preset_5.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET6.equals("")) {
                    btn_preset_6.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET7.equals("")) {
                    btn_preset_7.setVisibility(View.VISIBLE);
                }
                if (!Camera_control.PRESET8.equals("")) {
                    btn_preset_8.setVisibility(View.VISIBLE);
                }
                ModeSetPreset = false;
                break;
            case SET_PRESETS_CLICK:
                // In store mode all eight buttons are shown whatever their strings hold, and
                // ModeSetPreset makes the same buttons call SET_PRESET_n.
                btn_preset_1.setVisibility(View.VISIBLE);
                btn_preset_2.setVisibility(View.VISIBLE);
                btn_preset_3.setVisibility(View.VISIBLE);
                btn_preset_4.setVisibility(View.VISIBLE);
                btn_preset_5.setVisibility(View.VISIBLE);
                btn_preset_6.setVisibility(View.VISIBLE);
                btn_preset_7.setVisibility(View.VISIBLE);
                btn_preset_8.setVisibility(View.VISIBLE);
                ModeSetPreset = true;
                break;
            case ADD_PRESETS_CLICK:
                // Adding a preset shows no buttons. It opens a name dialog, sends the typed text
                // to ADD_PRESET on OK, and closes the control panel while the dialog is open.
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityModeFull.this);
                final EditText editText = new EditText(ActivityModeFull.this);
                editText.setHint(getResources().getString(R.string.preset_name));
                alert.setTitle(getResources().getString(R.string.add_preset));
                alert.setView(editText);
                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Camera_control.ADD_PRESET(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                hide_btn_control();
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the listen and talk buttons appear. Both start hidden, and on TV-feature
     * devices they stay hidden. For a camera with AUDIO_ID 0, both show only when the stream is of
     * the first H264 type and message 5 reported save_able. Otherwise listen shows when save_able
     * is true, and talk also needs a non-zero TALK_ID.
     */
    private void check_camera_audio() {
        hide_btn_audio();
        if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
            return;
        }
        if (camera_view_in_full.AUDIO_ID == 0) {
            if (ImageView_Camera_Full.get_Type_camera() == CameraFactory.CAMERA_FOSCAM_H264 && save_able) {
                btn_audio.setVisibility(View.VISIBLE);
                btn_talk.setVisibility(View.VISIBLE);
            } else {
                btn_audio.setVisibility(View.GONE);
                btn_talk.setVisibility(View.GONE);
            }
        } else {
            if (save_able) {
                btn_audio.setVisibility(View.VISIBLE);
                if (camera_view_in_full.TALK_ID != 0) {
                    btn_talk.setVisibility(View.VISIBLE);
                } else {
                    btn_talk.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the main buttons and closes the command panel first, because the two sets share the
     * screen. Snapshot, record and control visibility is left to show_takephoto_control.
     */
    private void show_all_btn() {
        if (show_control) {
            hide_btn_control();
        }
        btn_show.setVisibility(View.VISIBLE);
        btn_mode_normal.setVisibility(View.VISIBLE);
        check_camera_audio();
        show_takephoto_control();

        // The video list button appears only when one of the two record roots exists and has
        // entries. File.list returns null for a missing folder, which these checks cover.
        if (FileUtils.isSDMounted()) {
            if (folder_root_record != null && folder_root_record.list() != null && folder_root_record.list().length != 0) {
                btn_view_video.setVisibility(View.VISIBLE);
            }
            if (folder_root_record_jpeg != null && folder_root_record_jpeg.list() != null && folder_root_record_jpeg.list().length != 0) {
                btn_view_video.setVisibility(View.VISIBLE);
            }
        }
        Utils.Log("camera_view_in_full.AUDIO_ID", "" + camera_view_in_full.AUDIO_ID);
        // These lines show listen or talk from the camera's IDs alone, so they can show a button
        // that check_camera_audio hid a few lines earlier.
        if (camera_view_in_full.AUDIO_ID != 0) {
            btn_audio.setVisibility(View.VISIBLE);
        }
        if (camera_view_in_full.TALK_ID != 0) {
            btn_talk.setVisibility(View.VISIBLE);
        }
        // The tap handler reads is_showbutton to decide whether the next tap hides or shows.
        is_showbutton = true;
    }

    /**
     * Snapshot and record need a decoded frame; record also needs record_able from message 7, and
     * the control button needs show_control_able from message 4. A stopped stream hides all three.
     */
    private void show_takephoto_control() {
        if (!ImageView_Camera_Full.is_stopped()) {
            if (ImageView_Camera_Full.get_bitmap() != null) {
                btn_record.setVisibility(View.VISIBLE);
                btn_take_photo.setVisibility(View.VISIBLE);
            } else {
                btn_record.setVisibility(View.GONE);
                btn_take_photo.setVisibility(View.GONE);
            }
            if (record_able) {
                btn_record.setVisibility(View.VISIBLE);
            } else {
                btn_record.setVisibility(View.GONE);
            }
            if (show_control_able) {
                if (!ImageView_Camera_Full.is_stopped()) {
                    btn_control.setVisibility(View.VISIBLE);
                } else {
                    btn_control.setVisibility(View.GONE);
                }
            } else {
                btn_control.setVisibility(View.GONE);
            }
        } else {
            hide_takephoto_control();
        }
    }

    private void hide_btn_control_child() {
        btn_zoom_in.setVisibility(View.GONE);
        btn_zoom_out.setVisibility(View.GONE);
        btn_focus_auto.setVisibility(View.GONE);
        btn_focus_minus.setVisibility(View.GONE);
        btn_focus_plus.setVisibility(View.GONE);
        btn_bright_minus.setVisibility(View.GONE);
        btn_bright_plus.setVisibility(View.GONE);
        btn_light_off.setVisibility(View.GONE);
        btn_light_on.setVisibility(View.GONE);
        btn_scan_horz.setVisibility(View.GONE);
        btn_scan_vert.setVisibility(View.GONE);
        btn_preset_1.setVisibility(View.GONE);
        btn_preset_2.setVisibility(View.GONE);
        btn_preset_3.setVisibility(View.GONE);
        btn_preset_4.setVisibility(View.GONE);
        btn_preset_5.setVisibility(View.GONE);
        btn_preset_6.setVisibility(View.GONE);
        btn_preset_7.setVisibility(View.GONE);
        btn_preset_8.setVisibility(View.GONE);
    }

    /**
     * flag_show_list is cleared before hide_all_btn because hide_all_btn hides nothing while the
     * strip is marked open. The thumbnail streams are paused rather than finished, so reopening
     * can resume them.
     */
    private void hide_btn() {
        btn_show.setImageResource(R.drawable.show);
        layout_list.setVisibility(View.GONE);
        flag_show_list = false;
        hide_all_btn();
        pause_list();
    }

    /**
     * While the strip is open this hides nothing. The listen and talk buttons stay visible while
     * they are active, so the user can still turn them off.
     */
    private void hide_all_btn() {
        if (!flag_show_list) {
            btn_show.setVisibility(View.GONE);
            btn_mode_normal.setVisibility(View.GONE);
            btn_take_photo.setVisibility(View.GONE);
            btn_control.setVisibility(View.GONE);
            btn_record.setVisibility(View.GONE);
            btn_view_video.setVisibility(View.GONE);
            if (_muted) btn_audio.setVisibility(View.GONE);
            if (_stoptalk) btn_talk.setVisibility(View.GONE);
            is_showbutton = false;
        }
    }

    /**
     * Hides the whole command panel, including the arrows, home, the group selector and the
     * more-commands text, and clears show_control so the next tap shows buttons instead.
     */
    private void hide_btn_control() {

        hide_btn_control_child();
        txt_group_control.setVisibility(View.GONE);
        btn_up.setVisibility(View.GONE);
        btn_down.setVisibility(View.GONE);
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        lay_background.setVisibility(View.GONE);
        txt_more.setVisibility(View.GONE);
        show_control = false;
    }

    /**
     * Hides only the three buttons that depend on a running stream and the camera's reported
     * abilities.
     */
    private void hide_takephoto_control() {
        btn_take_photo.setVisibility(View.GONE);
        btn_control.setVisibility(View.GONE);
        btn_record.setVisibility(View.GONE);
    }

    //Camera Control;
    private void init_camera_control() {
        btn_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_UP();

            }
        });

        btn_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_DOWN();

            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_LEFT();

            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_RIGHT();

            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_ZOOM_IN();

            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_ZOOM_OUT();

            }
        });

        btn_preset_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button serves two actions: it stores the current position in store mode and
                // recalls the saved one otherwise.
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_1();
                } else {
                    Camera_control.GO_PRESET_1();
                }

            }
        });

        btn_preset_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_2();
                } else {
                    Camera_control.GO_PRESET_2();
                }

            }
        });

        btn_preset_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_3();
                } else {
                    Camera_control.GO_PRESET_3();
                }

            }
        });

        btn_preset_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_4();
                } else {
                    Camera_control.GO_PRESET_4();
                }

            }
        });

        btn_preset_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_5();
                } else {
                    Camera_control.GO_PRESET_5();
                }

            }
        });

        btn_preset_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_6();
                } else {
                    Camera_control.GO_PRESET_6();
                }

            }
        });

        btn_preset_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_7();
                } else {
                    Camera_control.GO_PRESET_7();
                }

            }
        });

        btn_preset_8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeSetPreset) {
                    Camera_control.SET_PRESET_8();
                } else {
                    Camera_control.GO_PRESET_8();
                }

            }
        });

        btn_focus_auto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_AUTO_FOCUS();

            }
        });

        btn_focus_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_FOCUS_PLUS();

            }
        });

        btn_focus_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_FOCUS_MINUS();

            }
        });

        btn_bright_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_BRIGHT_MINUS();

            }
        });

        btn_bright_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Camera_control.DO_BRIGHT_PLUS();

            }
        });

        btn_light_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.TURN_LIGHT_ON();

            }
        });

        btn_light_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.TURN_LIGHT_OFF();

            }
        });

        btn_scan_horz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_SCAN_HORZ();

            }
        });

        btn_scan_vert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_SCAN_VERT();

            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_HOME();

            }
        });

        // Lists the control's extra command names in a dialog and passes the chosen position to
        // DO_MORE, so the list and the commands stay index-aligned.
        txt_more.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityModeFull.this);
                alert.setTitle(getResources().getString(R.string.more_control));
                alert.setItems(Camera_control.list_more_control_name.toArray(new CharSequence[Camera_control.list_more_control_name.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Camera_control.DO_MORE(which);
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });
    }

    private void start_Record(boolean from_motion) {
        // Without the write permission on Android M and later, this only requests it and returns.
        // The grant calls start_Record(false), so a motion-triggered start that had to ask resumes
        // as a manual one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    ActivityModeFull.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE_CODE_FOR_RECORD
            );
            return;
        }
        if (FileUtils.isSDMounted()) {
            Calendar ci = Calendar.getInstance();
            // The name is the camera name plus month, day, year and time. Calendar.MONTH counts
            // from zero, hence the +1. For a camera named Cam, month index 2, day 7, 9:05:03 gives
            // Cam_3_7_<year>_9h5m3s.
            String nameFolder = camera_view_in_full.NAME
                    + "_" + (ci.get(Calendar.MONTH) + 1) + "_" + ci.get(Calendar.DATE) + "_" + ci.get(Calendar.YEAR) + "_" + ci.get(Calendar.HOUR_OF_DAY) + "h" + ci.get(Calendar.MINUTE) + "m" + ci.get(Calendar.SECOND) + "s";
            String path = folder_root_record.getAbsolutePath() + "/" + nameFolder;
            // In JPEG mode a new folder under the record root receives the frames, and the view is
            // told to write there. In the other mode the view only gets the file name
            // nameFolder.mp4.
            if (Utils.MODE_RECORD == Utils.RECORD_JPEG) {
                folder_record = new File(path);
                folder_record.mkdir();
                ImageView_Camera_Full.set_folder_save(folder_record);
                ImageView_Camera_Full.Start_Record(from_motion, Utils.RECORD_JPEG);
            } else {
                ImageView_Camera_Full.set_name_save(nameFolder + ".mp4");
                ImageView_Camera_Full.Start_Record(from_motion, Utils.RECORD_MPEG);
            }
            // The buttons are hidden while recording, and the label turns into the red recording
            // text with the stop button beside it. set_statucs_stop_record undoes all of this.
            is_record = true;
            if (flag_show_list) {
                hide_btn();
            } else {
                hide_all_btn();
            }
            label.setVisibility(View.VISIBLE);
            label.setText(getString(R.string.rec));
            label.setTextColor(Color.RED);
            btnstoprecord.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
        }
    }

    private void stop_record(boolean from_motion) {
        // Clearing record_able keeps messages 17 and 14 from starting a new recording until
        // message 7 reports the ability again.
        record_able = false;
        ImageView_Camera_Full.stop_record(from_motion);
        set_statucs_stop_record();

    }

    /**
     * Also run from message 12 when the view ends a recording itself. It puts back the buttons and
     * the label's name and colour, or hides the label when labels are off.
     */
    private void set_statucs_stop_record() {
        is_record = false;
        btn_record.setVisibility(View.GONE);
        show_all_btn();
        btnstoprecord.setVisibility(View.INVISIBLE);
        if (Utils.show_label) {
            label.setText(camera_view_in_full.NAME);
            label.setTextColor(Color.WHITE);
        } else {
            label.setVisibility(View.INVISIBLE);
        }
    }

    private void show_btn_control(CameraControl camera_control) {
        // The control is told whether the view plays its second URL before the panel is built, so
        // the commands that follow use that choice.
        camera_control.set_url(ImageView_Camera_Full.is_play_second_url());
        list_group_control.clear();
        list_group_control_id.clear();
        // The four arrows and their background appear only when the LEFT command string is
        // non-empty.
        if (!camera_control.LEFT.equals("")) {
            btn_up.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.VISIBLE);
            btn_left.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            lay_background.setVisibility(View.VISIBLE);
        }
        // Groups are added in a fixed order, each only when its key command is non-empty. If only
        // PRESET1 and FOCUSAUTO are set, the lists are ["Go to Preset", "Focus controls"] and [5,
        // 3], and index 0 shows the preset buttons.
        if (!camera_control.PRESET1.equals("")) {
            list_group_control.add("Go to Preset");
            list_group_control_id.add(PRESETS_CLICK);
        }
        if (!camera_control.ZOOMIN.equals("")) {
            list_group_control.add("Zoom controls");
            list_group_control_id.add(ZOOM_CLICK);
        }
        if (!camera_control.SETPRESET1.equals("")) {
            list_group_control.add("Set Preset");
            list_group_control_id.add(SET_PRESETS_CLICK);
        }
        if (!camera_control.ADDPRESET.equals("")) {
            list_group_control.add("Add Preset");
            list_group_control_id.add(ADD_PRESETS_CLICK);
        }
        if (!camera_control.FOCUSAUTO.equals("") || !camera_control.FOCUSMINUS.equals("") || !camera_control.FOCUSPLUS.equals("")) {
            list_group_control.add("Focus controls");
            list_group_control_id.add(FOCUS_CLICK);
        }
        if (!camera_control.BRIGHTPLUS.equals("") || !camera_control.LIGHTON.equals("")) {
            list_group_control.add("Light controls");
            list_group_control_id.add(LIGHT_CLICK);
        }
        if (!camera_control.SCANHO.equals("")) {
            list_group_control.add("Scan controls");
            list_group_control_id.add(SCAN_CLICK);
        }
        if (!camera_control.HOME.equals("")) {
            btn_home.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the home button's space, so the arrows around it do not move when a
            // camera lacks it.
            btn_home.setVisibility(View.INVISIBLE);
        }
        if (Camera_control.list_more_control_name.size() > 0) txt_more.setVisibility(View.VISIBLE);
        // The first group is selected and shown each time the panel opens, whatever the user
        // picked before. With no groups the selector stays hidden.
        if (list_group_control.size() > 0) {
            txt_group_control.setVisibility(View.VISIBLE);
            current_group_control_id = 0;
            txt_group_control.setText(list_group_control.get(current_group_control_id));
            show_btn_control_child(list_group_control_id.get(current_group_control_id));
        }
    }

    private void pause_list() {
        // Pausing runs off the UI thread so the thumbnail views' pause calls do not block it. The
        // loop uses listCameraInfoView's size, which matches List_ImgView because show_list_camera
        // adds one view per entry.
        Thread pause_list = new Thread() {
            public void run() {
                for (int j = 0; j < listCameraInfoView.size(); j++) {
                    List_ImgView.get(j).pause_list();
                }
            }
        };
        pause_list.start();
    }

    /**
     * Switches the strip button to its "hide" icon, makes the strip visible and resumes the
     * thumbnail streams.
     */
    private void show_list() {
        btn_show.setImageResource(R.drawable.hidecamera);
        layout_list.setVisibility(View.VISIBLE);
        continue_list();
    }

    /**
     * Same threading as pause_list, but it resumes every thumbnail stream, and starts again those
     * that onStop ended.
     */
    private void continue_list() {
        Thread play_list = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int j = 0; j < listCameraInfoView.size(); j++) {
                    if (List_ImgView.get(j).is_stopped()) {
                        List_ImgView.get(j).restart();
                    }
                    List_ImgView.get(j).play_list();
                }

            }
        });
        play_list.start();
    }

    private void show_list_camera() {
        // The strip's width comes from a dimension resource, and it fills the height.
        LinearLayout.LayoutParams layoutParams_list_full = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.width_layout_list_camera), ViewGroup.LayoutParams.MATCH_PARENT);
        layout_list.setLayoutParams(layoutParams_list_full);
        List_ImgView = new ArrayList<CameraImageView>();
        if (!listCameraInfoView.isEmpty()) {
            CameraImageView temp_view = null;
            for (int j = 0; j < listCameraInfoView.size(); j++) {
                try {
                    // Each thumbnail is created in list mode with number j + 1, while the full
                    // view is created with 0.
                    temp_view = CameraFactory.creat(getApplicationContext(), listCameraInfoView.get(j), j + 1, CameraFactory.TYPE_MODE_IN_LIST);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                LinearLayout.LayoutParams layoutParams_Image = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.width_image_in_list_camera),
                        (int) getResources().getDimension(R.dimen.height_image_in_list_camera));
                // The 2 px side margins and the translucent grey background set thumbnails apart
                // until btn_show adds the accent highlight.
                layoutParams_Image.setMargins(2, 1, 2, 1);
                temp_view.setLayoutParams(layoutParams_Image);
                temp_view.setScaleType(ImageView.ScaleType.FIT_XY);
                temp_view.setBackgroundColor(Color.parseColor("#44cecece"));
                List_ImgView.add(temp_view);
            }
        }
    }

    /**
     * Handler messages and the reconnect runnable are cleared first, so status from the old stream
     * is not applied to the new one. The old stream then stops with its audio, talk and recording
     * before the new CameraInfo and view are created. Control availability is reset until message
     * 4 arrives for the new camera.
     */
    private void switch_camera(int position) {
        stop_handler_mode_full();
        Stop_camera();
        hide_btn_audio();
        camera_view_in_full = new CameraInfo(listCameraInfoView.get(position).ID);
        View_camera();
        label.setText(camera_view_in_full.NAME);
        btn_control.setVisibility(View.GONE);
        hide_takephoto_control();
        show_control_able = false;
        Camera_control = Control.getControl(camera_view_in_full, handler_Mode_Full);
        init_camera_control();
        current_index_item_in_list = position;
    }

    private void stop_handler_mode_full() {
        // Only codes 0 to 4 and the reconnect runnable are removed; queued messages with other
        // codes, such as 5, 7 or 12, are still delivered.
        handler_Mode_Full.removeMessages(0);
        handler_Mode_Full.removeMessages(2);
        handler_Mode_Full.removeMessages(3);
        handler_Mode_Full.removeMessages(1);
        handler_Mode_Full.removeMessages(4);
        handler_reconnect.removeCallbacks(runnable_reconnect_camera);
    }

    private void Stop_camera() {
        // Listening, talk and recording are stopped before the stream, since each depends on the
        // running view.
        if (!_muted) {
            stop_play();
        }
        if (!_stoptalk) {
            stop_talk();
        }
        if (is_record) {
            stop_record(false);
        }
        ImageView_Camera_Full.stop();
    }

    private void View_camera() {
        btn_record.setVisibility(View.GONE);
        // Only one stream view is kept in the frame: the old one is removed before the new one is
        // added.
        if (frame_image_full.getChildCount() > 0) {
            frame_image_full.removeAllViews();
        }
        try {
            // Index 0 and count_reconnect + 1 are passed to the factory together with
            // handler_Mode_Full, which receives the view's status messages.
            ImageView_Camera_Full = CameraFactory.creat(getApplicationContext(), camera_view_in_full, handler_Mode_Full, 0, count_reconnect + 1, CameraFactory.TYPE_MODE_FULL);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        frame_image_full.addView(ImageView_Camera_Full);
        // A new view starts with its default scale type, so zoom mode is cleared to match and
        // gestures start from normal mode.
        Touch_to_Zoom = false;
    }

    private void stop_play() {
        _muted = true;
        // Cameras of either H264 type checked here play audio inside the view. All others use the
        // static audioClient that start_play created.
        if (ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_FOSCAM_H264 && ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_H264_MPEG) {
            audioClient.stop();
        } else {
            ImageView_Camera_Full.stop_audio();
        }
        btn_audio.setImageResource(R.drawable.spkmuted);
    }

    private void stop_talk() {
        btn_talk.setImageResource(R.drawable.talkmuted);
        _stoptalk = true;
        // Only the first H264 type handles talk in the view. Other cameras use talkClient, which
        // can be null when the factory gave none.
        if (ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_FOSCAM_H264) {
            if (talkClient != null) {
                talkClient.stop();
            }
        } else {
            ImageView_Camera_Full.stop_talk();
        }
    }

    private void start_talk() {
        btn_talk.setImageResource(R.drawable.anim_talk);
        final AnimationDrawable talkAnimation = (AnimationDrawable) btn_talk.getDrawable();
        // The talk animation is started in a posted runnable, so it begins on a later pass of the
        // UI loop rather than inside the click.
        btn_audio.post(new Runnable() {
            @Override
            public void run() {
                if (talkAnimation != null) {
                    talkAnimation.start();
                }
            }
        });

        _stoptalk = false;
        if (ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_FOSCAM_H264) {
            // A new talk client is made on every start. _stoptalk is already false, so the button
            // shows talk as on even when the factory returns null.
            talkClient = TalkFactory.newTalkClient(camera_view_in_full, handler_Mode_Full, ActivityModeFull.this);
            if (talkClient != null) {
                talkClient.start();
            }
        } else {
            ImageView_Camera_Full.start_talk();
        }
    }

    private void start_play() {
        _muted = false;
        if (ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_FOSCAM_H264 && ImageView_Camera_Full.get_Type_camera() != CameraFactory.CAMERA_H264_MPEG) {
            // A new audio client is made on every start, and stop_play stops it through the same
            // static field.
            audioClient = AudioFactory.newAudio(camera_view_in_full, handler_Mode_Full, ActivityModeFull.this);
            audioClient.start();
        } else {
            ImageView_Camera_Full.start_audio();
        }
        btn_audio.setImageResource(R.drawable.anim_android);

        final AnimationDrawable speakerAnimation = (AnimationDrawable) btn_audio.getDrawable();
        btn_audio.post(new Runnable() {
            @Override
            public void run() {
                if (speakerAnimation != null) {
                    speakerAnimation.start();
                }
            }
        });
    }

    private void take_photo() {
        // Shows the current frame in a dialog with send and save actions. The bitmap and file path
        // are taken when the dialog opens, so both actions use the frame shown, not a later one.
        final Dialog dialog = new Dialog(ActivityModeFull.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.take_photo_new);
        dialog.show();

        final Bitmap bitmap = ImageView_Camera_Full.get_bitmap();
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_takephoto);
        imageView.setImageBitmap(bitmap);
        Button btn_Send = (Button) dialog.findViewById(R.id.btt_takephotomail);
        // The file is named by the current time in milliseconds plus .png, for example
        // <millis>.png, in the folder from FileUtils.getFolderSave.
        final String pathname = FileUtils.getFolderSave() + "/" + String.valueOf(System.currentTimeMillis() + ".png");

        btn_Send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                BitmapUtils.saveImage(getApplicationContext(), pathname, bitmap);
                File file = new File(pathname);
                // Sharing needs a content URI. The authority is the package name plus ".provider",
                // which has to match the FileProvider declared in the app manifest.
                Uri bmpUri = FileProvider.getUriForFile(Utils.context, Utils.context.getApplicationContext().getPackageName() + ".provider", file);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subjectemail));
                share.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.textemail));
                startActivity(Intent.createChooser(share, "Send file"));
            }
        });

        Button btn_Save = (Button) dialog.findViewById(R.id.btt_takephotosave);
        btn_Save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BitmapUtils.saveImage(getApplicationContext(), pathname, bitmap);
            }
        });
    }

    private void purchase_click() {
        // Hands RESULT_OK back to the activity that started this one and closes the screen.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Maps a fling to a swipe direction. It needs at least 150 px along one axis and at most 100
     * px along the other, so diagonal flings do nothing. A fling of diffX 200 and diffY 50 calls
     * slide(1).
     */
    private class Fling extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) >= 150 && Math.abs(diffY) <= 100) {
                    if (diffX > 0) {
                        slide(1);
                    } else if (diffX < 0) {
                        slide(2);
                    }

                } else if (Math.abs(diffX) <= 100 && Math.abs(diffY) >= 150) {
                    if (diffY > 0) {
                        slide(3);
                    } else if (diffY < 0) {
                        slide(4);
                    }
                }

                return true;
            } catch (Exception e) {
                return false;
            }

        }
    }


    // 1: swipe right, 2: swipe left, 3: swipe down, 4: swipe up
    private void slide(int typeSlide) {
        int new_index = -1;
        // Swipes are ignored while recording, while the strip is open and in zoom mode, where a
        // drag would be read as a swipe.
        if (!is_record && !flag_show_list && !Touch_to_Zoom) {
            Animation anim_Slide = null;

            Utils.Log("Slide", "slide");
            switch (typeSlide) {
                case 3:
                    // Swipes right and down go to the previous camera, and swipes left and up to
                    // the next; only the animation direction differs.
                    new_index = current_index_item_in_list - 1;
                    anim_Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_top_to_down);
                    break;
                case 4:
                    new_index = current_index_item_in_list + 1;
                    anim_Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_down_to_top);
                    break;
                case 2:
                    new_index = current_index_item_in_list + 1;
                    anim_Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_right);
                    break;
                case 1:
                    new_index = current_index_item_in_list - 1;
                    anim_Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_left);
                    break;
            }
            // Outside the list no switch is made and a toast names the end reached. A right swipe
            // on index 0 gives -1 and shows the first-camera notice.
            if (new_index >= 0 && new_index < listCameraInfoView.size()) {
                // The animation runs on the frame while switch_camera replaces the view inside it.
                anim_Slide.setStartOffset(0);
                frame_image_full.startAnimation(anim_Slide);
                switch_camera(new_index);
            } else {
                if (new_index < 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.this_is_the_first_camera), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.this_is_the_last_camera), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Linear search by camera ID. When nothing matches it returns the list size, one past the last
     * index.
     */
    private int find_current_camera_index() {
        for (int i = 0; i < listCameraInfoView.size(); i++) {
            if (listCameraInfoView.get(i).ID == current_id_camera) {
                return i;
            }
        }
        return listCameraInfoView.size();
    }

    private void hide_btn_audio() {
        btn_talk.setVisibility(View.GONE);
        btn_audio.setVisibility(View.GONE);
    }

    /**
     * Recording is stopped before the stream so the file is closed while the view still runs.
     * Pending messages and the reconnect runnable are removed first, so nothing rebuilds the
     * stream after this returns.
     */
    private void onStop_ModeFull() {
        stop_handler_mode_full();
        if (is_record) {
            stop_record(false);
        }
        if (flag_show_list) {
            pause_list();
            hide_btn();
        } else {
            hide_all_btn();
        }
        if (!_muted) {
            stop_play();
        }
        if (!_stoptalk) {
            stop_talk();
        }
        ImageView_Camera_Full.stop();
    }

    private void stop_list() {
        // finish_list ends the thumbnail streams for good. continue_list later starts those again
        // by calling restart when they report stopped.
        for (int j = 0; j < listCameraInfoView.size(); j++) {
            List_ImgView.get(j).finish_list();
        }
    }

    /**
     * Created as a field on the main thread, so every status message from the stream view,
     * control, audio and talk clients is handled on the UI thread.
     */
    private final Handler handler_Mode_Full = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 17: //handler for record
                    Utils.Log("record_able " + record_able);
                    // A record request acts only when no recording is running and the view has
                    // reported it can record. Code 14 is the motion-triggered form and passes
                    // true.
                    if (!is_record && record_able) {
                        start_Record(false);
                    }
                    break;

                case 14: //handler for record by motion
                    if (!is_record && record_able) {
                        start_Record(true);
                    }
                    break;

                case 2: // video stopped, reconnect
                    // The red label marks a lost stream until message 3 reports it running again.
                    // Stop_camera ends audio, talk and recording along with the view.
                    if (frame_image_full.getChildCount() != 0 && ImageView_Camera_Full.is_stopped() && isRunning) {
                        label.setTextColor(Color.RED);
                        Stop_camera();
                    }
                    count_reconnect = msg.getData().getInt("count_reconnect");
                    Utils.Log("reconect", "" + count_reconnect);
                    // With count_reconnect 1 or 2 the view shows the loading image and retries
                    // after 3 s. From 3 on it shows the unavailable image, retries after 15 s and
                    // resets the count to 0, so the next failure starts the short tries again.
                    if (count_reconnect <= 2) {
                        // The cached bitmap and the stored FULL_<ID>.jpg file for this camera are
                        // dropped before the retry.
                        Utils.memoryCache.removeBitmap("FULL_" + camera_view_in_full.ID);
                        File temp_file = new File(getApplicationContext().getFilesDir() + "/" + "FULL_" + camera_view_in_full.ID + ".jpg");
                        if (temp_file.exists()) {
                            temp_file.delete();
                        }
                        ImageView_Camera_Full.setImageResource(R.drawable.loading_640);
                        handler_reconnect.postDelayed(runnable_reconnect_camera, 3000);
                    } else {
                        ImageView_Camera_Full.setImageResource(R.drawable.camera_not_available_640);
                        handler_reconnect.postDelayed(runnable_reconnect_camera, 15000);
                        count_reconnect = 0;
                    }
                    break;

                case 8: // audio closed
                    // Shows the audio client's message, then turns listening off and resets the
                    // speaker icon.
                    String result = msg.getData().getString("string");
                    if (toast_show_result_control != null) {
                        toast_show_result_control.cancel();
                    }
                    toast_show_result_control = Toast.makeText(ActivityModeFull.this, result, Toast.LENGTH_SHORT);
                    toast_show_result_control.show();
                    stop_play();
                    break;

                case 9: // talk result
                    // Shows the talk client's message, then turns talk off and resets the talk
                    // icon.
                    String result_talk = msg.getData().getString("string");
                    if (toast_show_result_control != null) {
                        toast_show_result_control.cancel();
                    }
                    toast_show_result_control = Toast.makeText(ActivityModeFull.this, result_talk, Toast.LENGTH_SHORT);
                    toast_show_result_control.show();
                    stop_talk();
                    break;

                case 4: // camera has control
                    // The control button appears now only if the main buttons are shown; otherwise
                    // show_takephoto_control reads show_control_able the next time they are shown.
                    if (Camera_control.isHasControl()) {
                        if (is_showbutton) {
                            btn_control.setVisibility(View.VISIBLE);
                        }
                        show_control_able = true;
                    } else {
                        btn_control.setVisibility(View.GONE);
                        show_control_able = false;
                    }
                    break;

                case 5: //dung de tinh chat kha nang record
                    // save_able gates the snapshot buttons and, through check_camera_audio, the
                    // listen and talk buttons.
                    save_able = msg.getData().getBoolean("boolean");
                    if (save_able) {
                        if (is_showbutton) show_takephoto_control();
                        check_camera_audio();
                    } else {
                        hide_takephoto_control();
                    }
                    break;

                case 7: //dung de tinh chat kha nang record
                    // record_able gates the record button and the 17 and 14 start requests;
                    // stop_record clears it.
                    record_able = msg.getData().getBoolean("boolean");
                    if (record_able) {
                        if (is_showbutton) btn_record.setVisibility(View.VISIBLE);
                    } else {
                        btn_record.setVisibility(View.GONE);
                    }
                    break;

                case 10: // stop recording
                    // true tells the view that this stop was triggered by motion.
                    stop_record(true);
                    break;

                case 11:
                    btn_record.setVisibility(View.GONE);
                    break;

                case 12: // recording stopped
                    // The view ended the recording itself, so only the UI is restored here and its
                    // message is shown.
                    set_statucs_stop_record();
                    String result_record = msg.getData().getString("string");
                    if (toast_show_result_control != null) {
                        toast_show_result_control.cancel();
                    }
                    toast_show_result_control = Toast.makeText(ActivityModeFull.this, result_record, Toast.LENGTH_SHORT);
                    toast_show_result_control.show();
                    break;

                case 1: //show result control
                    String result_ctrl = msg.getData().getString("string");
                    if (toast_show_result_control != null) {
                        toast_show_result_control.cancel();
                    }
                    toast_show_result_control = Toast.makeText(ActivityModeFull.this, result_ctrl, Toast.LENGTH_SHORT);
                    // Command results are shown at the top-right, away from the command buttons.
                    toast_show_result_control.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    toast_show_result_control.show();
                    break;

                case 3:
                    // Turns the label white again once the view is no longer stopped, undoing the
                    // red set by message 2.
                    if (ImageView_Camera_Full.is_stopped() == false) {
                        label.setTextColor(Color.WHITE);
                    }
                    break;

                case 13: // motion notification
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationManager notificationManager;
                    Notification notification;
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Android O and later need a channel. Creating one with an ID that already
                        // exists changes nothing, so it is safe to do on every alert.
                        NotificationChannel mChannel = new NotificationChannel("My Channel", "Ip Camera", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(mChannel);
                        notification = new Notification.Builder(getApplicationContext(), "My Channel")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(getResources().getString(R.string.alert))
                                .setContentText(getResources().getString(R.string.motion_is_detected))
                                .setSound(sound)
                                .build();
                    } else {
                        notification = new Notification.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(getResources().getString(R.string.alert))
                                .setContentText(getResources().getString(R.string.motion_is_detected))
                                .setSound(sound)
                                .build();
                    }
                    // Every alert uses notification ID 1, so a new motion alert replaces the
                    // previous one instead of adding another.
                    notificationManager.notify(1, notification);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void remove_ads() {
        if (adContainer != null) {
            // Removes the whole ad container from the root layout, not just the banner.
            layout_full.removeView(adContainer);
        }
    }

    private void hide_ads() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void show_ads() {
        // This needs mAdView, which exists only when the banner was built in init_modefull.
        mAdView.setVisibility(View.VISIBLE);
    }

    //for zoom
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2;
    /**
     * Touch_to_Zoom is true while the frame uses the MATRIX scale type. Mode_Touch records whether
     * the current gesture drags, pinches or does neither.
     */
    private boolean Touch_to_Zoom = false;
    private int Mode_Touch = MODE_NONE;

    /**
     * matrix is what the view shows; savedMatrix is its copy at the start of the current drag or
     * pinch.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private PointF mid = new PointF();
    private PointF start = new PointF();
    private PointF margin = new PointF();
    /**
     * Set when a second finger lands and used as the divisor for the pinch scale.
     */
    private float oldDist = 1f;

    /**
     * Distance between the first two pointers; fingers at (0,0) and (30,40) give 50. With one
     * pointer it returns 0, which is never above the 10 px pinch threshold.
     */
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Fingers at (100,200) and (300,400) give a mid point of (200,300). With one pointer it
        // uses that pointer's position.
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } else {
            point.set(event.getX(0), event.getY(0));
        }
    }
}

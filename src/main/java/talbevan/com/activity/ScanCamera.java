/*
 * Scans a camera address typed by the user for known stream links and lets the user save a
 * matching camera model. A scan first loads the link list for the chosen brand from the database.
 * When all brands are chosen, filter_mjpeg and filter_jpeg narrow that list. The list is then
 * split by index among four tasks, and each task probes its links through get_camera_id and adds
 * any matching model ids to the shared list_model. The scanning and FOUND flags end every task
 * loop early. Scan_TaskMain waits for the other three tasks, then removes duplicates, sorts the
 * names and builds one clickable row per model; add_camera saves the model the user confirms.
 */
package talbevan.com.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.Object.Brand;
import talbevan.com.Object.Camera;
import talbevan.com.adapter.Adapter_Item_Brand_Index;
import talbevan.com.camera_imageview.MjpegInputStream;
import talbevan.com.ipcam.R;
import talbevan.com.util.AsyncTask;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One Camera object gathers the form values at each scan start and the chosen model on confirm,
 * and it is reused across scans on the same screen.
 */
public class ScanCamera extends AppCompatActivity {

    private final String TAG = "Scan Camera";
    private LinearLayout llayout;
    private float row_height;
    private float width_height_image;
    private float line;
    /**
     * Result rows, kept index-aligned with array_name_camera and listmodel_final so that a row
     * position picks both the name and the model id.
     */
    private List<RelativeLayout> List_Layout;
    private Camera camera;
    private AppCompatEditText edt_url, edt_port, edt_username, edt_password;
    /**
     * Row id of the camera just inserted, read back from the camera list database so it can be
     * added to the current group.
     */
    private int Camera_Id;
    private ProgressBar progressbar_rotation, progressbar_horiz;
    /**
     * Scheme used to rebuild the typed URL, set from the spinner: position 0 gives "http" and any
     * other position gives "https".
     */
    private String protocol = "http";
    private final String[] porttype = {"HTTP", "HTTPS"};
    /**
     * Set when a scan starts and cleared by TaskMain's onPostExecute, the cancel button or leaving
     * the screen; every task checks it before each probe.
     */
    private boolean scanning = false;
    private AppCompatSpinner spinner_porttype;
    private AppCompatButton btn_scan;
    /**
     * Model ids found by all four tasks, in the order they were found and possibly with
     * duplicates; it is recreated as a synchronized list for each scan because the tasks add to it
     * concurrently.
     */
    private List<Integer> list_model;
    /**
     * Link templates to probe, MJPEG links first and JPEG links after them; the tasks split this
     * list by index.
     */
    private List<String> array_mjpeg;
    /**
     * Deduplicated model ids, which are later overwritten so that each entry matches the sorted
     * name at the same index.
     */
    private List<Integer> listmodel_final;
    /**
     * Index of the row the user tapped, or -1 while none is chosen; it is reset at each scan
     * start.
     */
    private int add_camera = -1;
    /**
     * Display names, each expected in the form "brand - model", sorted case-insensitively before
     * the rows are built.
     */
    private ArrayList<String> array_name_camera;
    /**
     * Kept so a new scan can cancel the previous main task; only this task shows results, so Task1
     * to Task3 are not kept.
     */
    private Scan_TaskMain scan_TaskMain = null;
    private Adapter_Item_Brand_Index adapter_item_brand_index;
    private ListView listview_brand;
    private final int FAST = 1;
    private final int DEEP = 2;
    /**
     * Starts as FAST to match the fast radio button checked in onCreate.
     */
    private int MODE_SCAN = 1;
    /**
     * Set by get_camera_id in fast mode once any link answers; every task checks it before each
     * probe, so the first hit ends the whole scan.
     */
    private boolean FOUND = false;
    /**
     * Brand id whose links are currently in array_mjpeg; -1 means none have been loaded yet.
     */
    private int current_id = -1;
    private ArrayList<Brand> Brands = new ArrayList<Brand>();
    private TextView txt_brand;
    /**
     * Size of one quarter of the link list, computed as total_link / 4 with integer division.
     */
    private int part = 0;
    /**
     * Completion flags for the four tasks; TaskMain polls the first three in a loop until all are
     * true, and they are volatile so that writes made elsewhere become visible to that loop.
     */
    private volatile boolean task1success = false, task2success = false, task3success = false, taskmainsuccess = false;
    /**
     * current counts probes across all tasks and drives the horizontal progress bar; total_link is
     * the size of the link list at scan start.
     */
    private int current = 0, total_link = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated views use it.
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.layout_scancamera_new);

        findViewById(R.id.btn_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tille)).setText(getString(R.string.scan_camera));
        LinearLayout layout_brand = (LinearLayout) findViewById(R.id.layout_brand);
        camera = new Camera();

        RadioButton radioButton_deep_mode = (RadioButton) findViewById(R.id.radio_deep_mode);
        RadioButton radioButton_fast_mode = (RadioButton) findViewById(R.id.radio_fast_mode);
        radioButton_fast_mode.setChecked(true);
        // In the all-brands app type the user picks a brand from a dialog; otherwise the camera is
        // tied to the app's fixed brand and the brand picker is hidden.
        if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {

            layout_brand.setVisibility(View.VISIBLE);
            txt_brand = (TextView) findViewById(R.id.txt_brand);
            get_brand();
            txt_brand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_select_brand();
                }
            });
            findViewById(R.id.btn_select_brand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_select_brand();
                }
            });
        } else {

            layout_brand.setVisibility(View.GONE);
            camera.brand_id = Utils.App_Brand.id;
            camera.brand_name = Utils.App_Brand.name;
        }
        array_mjpeg = new ArrayList<String>();
        final Window window = this.getWindow();
        // Keeps the screen on during a scan, which can take many probes at 500 ms apart.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Resources r = this.getResources();
        // Converts dp to pixels for the generated result rows. For example, at a density of 2.0
        // the row is 92 px, the icon 76 px and the divider 2 px.
        row_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, r.getDisplayMetrics());
        width_height_image = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics());
        line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        progressbar_rotation = (ProgressBar) findViewById(R.id.progressbar_rotation);
        progressbar_horiz = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        edt_url = (AppCompatEditText) findViewById(R.id.edt_scan_url);
        edt_port = (AppCompatEditText) findViewById(R.id.edt_scan_port);
        edt_username = (AppCompatEditText) findViewById(R.id.edt_scan_username);
        edt_password = (AppCompatEditText) findViewById(R.id.edt_scan_password);

        llayout = (LinearLayout) findViewById(R.id.layout_list_resultscan);
        spinner_porttype = (AppCompatSpinner) findViewById(R.id.spinner_scan_porttype);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, porttype);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_porttype.setAdapter(adapter);

        spinner_porttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index follows the porttype array, so 0 is "HTTP"; add_camera later stores
                // this same spinner position as use_https.
                if (position == 0) protocol = "http";
                else protocol = "https";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets any running tasks stop at their next loop check after the
                // screen closes.
                if (scanning == true)
                    scanning = false;

                finish();
            }
        });
        btn_scan = (AppCompatButton) findViewById(R.id.btn_startscan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //...............................................Start Scan
                if (!scanning) {
                    FOUND = false;
                    // The link list is rebuilt only when the brand differs from the previous
                    // scan's brand. Because current_id starts at -1, a first scan with any other
                    // brand id loads it. current_id is updated even when the URL check below then
                    // rejects the scan.
                    if (current_id != camera.brand_id) {
                        get_link_mjpeg_jpeg();
                        Utils.Log(TAG, "get_link_mjpeg_jpeg");
                    }
                    current_id = camera.brand_id;


                    current = 0;
                    total_link = array_mjpeg.size();
                    Utils.Log("total_link", total_link + "");
                    // The split gives Task1 to Task3 one quarter each and gives TaskMain the rest.
                    // For example, 10 links give part = 2, so the tasks get 0–1, 2–3, 4–5 and 6–9.
                    // With fewer than 4 links, part is 0 and TaskMain probes them all.
                    part = total_link / 4;
                    String url = edt_url.getText().toString().trim();

                    if (!url.equals("")) {

                        scanning = true;
                        btn_scan.setText(getString(R.string.cancel));
                        String url_lock_case = url.toLowerCase(Locale.getDefault());
                        if (url_lock_case.contains("https://") || url_lock_case.contains("http://")) {
                            if (url_lock_case.contains("https://"))
                                url = protocol + url.substring(5);
                            else if (url_lock_case.contains("http://"))
                                url = protocol + url.substring(4);
                        } else url = protocol + "://" + url;
                        String port = edt_port.getText().toString().trim();
                        String username = edt_username.getText().toString().trim();
                        // The password is not trimmed, unlike the other fields, so leading and
                        // trailing spaces stay part of it.
                        String password = edt_password.getText().toString();

                        // An empty or non-numeric port defaults to 80 and is written back to the
                        // field.
                        if (port.equals("")) {
                            port = "80";
                            edt_port.setText("80");
                        }

                        camera.url = url;
                        try {
                            camera.port = Integer.parseInt(port);
                        } catch (NumberFormatException e) {
                            camera.port = 80;
                            edt_port.setText("80");
                        }
                        camera.username = username;
                        camera.password = password;
                        // The result lists are recreated for each scan, so rows and ids from an
                        // earlier scan cannot mix with the new ones.
                        listmodel_final = new ArrayList<Integer>();
                        list_model = Collections.synchronizedList(new ArrayList<Integer>());
                        array_name_camera = new ArrayList<>();
                        add_camera = -1;
                        // The progress maximum is the full link count, and all four tasks report
                        // the shared counter against it.
                        progressbar_horiz.setMax(total_link);
                        progressbar_horiz.setProgress(0);
                        progressbar_rotation.setVisibility(View.VISIBLE);
                        progressbar_horiz.setVisibility(View.VISIBLE);
                        llayout.removeAllViews();

                        // On newer platforms the four tasks are handed to the thread pool
                        // executor. TaskMain's wait loop needs the other three tasks to finish
                        // while it is running.
                        if (Utils.hasHoneycomb()) {
                            new Scan_Task1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new Scan_Task2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new Scan_Task3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Any earlier main task is cancelled before its reference is replaced,
                            // so a stale one cannot rebuild the result list.
                            if (scan_TaskMain != null)
                                scan_TaskMain.cancel(false);
                            scan_TaskMain = new Scan_TaskMain();
                            scan_TaskMain.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new Scan_Task1().execute();
                            new Scan_Task2().execute();
                            new Scan_Task3().execute();
                            if (scan_TaskMain != null)
                                scan_TaskMain.cancel(false);
                            scan_TaskMain = new Scan_TaskMain();
                            scan_TaskMain.execute();
                        }
                    } else
                        Toast.makeText(ScanCamera.this, getString(R.string.please_enter_url),
                                Toast.LENGTH_LONG).show();
                } else {
                    // A second press stops the scan. The tasks break at their next check, and the
                    // button stays disabled until TaskMain's onPostExecute restores its text and
                    // clickability.
                    scanning = false;
                    btn_scan.setText(getString(R.string.stopping));
                    btn_scan.setClickable(false);
                }
            }
        });
    }

    /**
     * Attaches the tap handler for one result row. On confirm, the camera is completed from the
     * row's model id, saved, added to the current group, and the screen finishes with RESULT_OK
     * and "returnKey" set to true.
     */
    private void add_camera(final int position) {
        List_Layout.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_camera = position;
                if (add_camera != -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanCamera.this);
                    builder.setTitle(getString(R.string.select));
                    builder.setMessage(getString(R.string.are_you_sure_you_want_to_exit)
                            + array_name_camera.get(add_camera) + "?");
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The stored value is the spinner position, 0 for HTTP and 1
                                    // for HTTPS, not the scheme text.
                                    camera.use_https = spinner_porttype.getSelectedItemPosition();
                                    // This index lookup is correct only because onPostExecute
                                    // reset listmodel_final to follow the sorted name order.
                                    camera.model_id = listmodel_final.get(add_camera);
                                    camera.name = array_name_camera.get(add_camera);
                                    camera.model_name = Utils.dbHelper.get_model_name(camera.model_id);
                                    // The brand comes from the model, so in the all-brands mode
                                    // the saved camera gets the model's real brand instead of
                                    // brand 0.
                                    Brand brand = Utils.dbHelper.get_brand(camera.model_id);
                                    camera.brand_id = brand.id;
                                    camera.brand_name = brand.name;
                                    camera.Channel = 0;
                                    Utils.dbHelperCameraList.insert_camera(camera);
                                    // Reads back the id of the row just inserted; it must run
                                    // after insert_camera and before the camera is added to the
                                    // group.
                                    Camera_Id = Utils.dbHelperCameraList.get_last_id_camera_list();
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.added) + camera.name,
                                            Toast.LENGTH_SHORT).show();

                                    Utils.CURRENT_GROUP.add_camera_to_group(Camera_Id);
                                    Utils.group = Utils.dbHelperCameraList.view_camera_frommanage_group(Camera_Id);
                                    Intent Returnintent = new Intent();
                                    Returnintent.putExtra("returnKey", true);
                                    setResult(RESULT_OK, Returnintent);
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * The probe URL is built as url:port/link. Credential placeholders are substituted,
     * URL-encoded, only when the link contains {username}. The untouched link_mjpeg, not the
     * substituted one, is what the database is queried with.
     */
    private void get_camera_id(String url, int port, String user, String pass, String link_mjpeg) {
        String url_full = url + ":" + port + "/";
        if (link_mjpeg.contains("{username}"))
            url_full += link_mjpeg.replace("{username}", Uri.encode(user)).replace("{password}", Uri.encode(pass));
        else
            url_full += link_mjpeg;
        // A null stream means no connection was made, and the link is skipped. is_get decides
        // whether the link answered as a camera stream.
        MjpegInputStream is = MjpegInputStream.read_for_scan(url_full, user, pass);
        if (is != null) {
            try {
                if (is.is_get()) {
                    // Both the MJPEG and the JPEG tables are queried with the same link, because
                    // array_mjpeg mixes both kinds. Every matching model id is added, and
                    // duplicates are removed later in TaskMain's onPostExecute.
                    Cursor cur = Utils.dbHelper.get_id_camera2("mjpeg", link_mjpeg, camera.brand_id);
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        for (int i = 0; i < cur.getCount(); i++) {
                            list_model.add(cur.getInt(0));
                            cur.moveToNext();
                        }
                    }
                    cur.close();
                    Cursor cur_jpeg = Utils.dbHelper.get_id_camera2("jpeg", link_mjpeg, camera.brand_id);
                    Utils.Log("mjpeg_jpeg", link_mjpeg + "");
                    Utils.Log("cur_jpeg", cur_jpeg.getCount() + "");
                    if (cur_jpeg.getCount() > 0) {
                        cur_jpeg.moveToFirst();
                        for (int i = 0; i < cur_jpeg.getCount(); i++) {
                            list_model.add(cur_jpeg.getInt(0));
                            cur_jpeg.moveToNext();
                        }
                    }
                    cur_jpeg.close();
                    // In deep mode FOUND stays false, so every remaining link is still probed and
                    // all matches are collected.
                    if (MODE_SCAN == FAST) FOUND = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is closed after an IOException from is_get as well, because this close
            // sits outside the first try block.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the screen cancels TaskMain, so it shows no results on a closed screen. A scan
        // that the user leaves and returns to still ends with its results. Task1 to Task3 hold no
        // reference here and end through the scanning and FOUND flags.
        super.onDestroy();
        if (scan_TaskMain != null)
            scan_TaskMain.cancel(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the scan and finishes the screen, and the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scanning == true)
                scanning = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void get_brand() {
        // Index 0 of the brand list is chosen by default and its id is set to 0. Brand id 0 is the
        // case where get_link_mjpeg_jpeg loads links of all brands and the two filters apply. The
        // list must hold at least one entry.
        Brands = Utils.dbHelper.get_array_list_all_brand_for_scan();
        new Adapter_Item_Brand_Index(ScanCamera.this,
                R.layout.item_brand, Brands)
                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        camera.brand_id = 0;
        camera.brand_name = Brands.get(0).name;
        txt_brand.setText(camera.brand_name);
    }

    /**
     * Refills array_mjpeg with MJPEG links first and JPEG links second. With a specific brand,
     * only that brand's links are loaded and every link is kept; with brand id 0, all links are
     * loaded and passed through the filters.
     */
    private void get_link_mjpeg_jpeg() { //lay link
        array_mjpeg.clear();
        Cursor cursor;

        //mjpeg
        if (camera.brand_id != 0) cursor = Utils.dbHelper.get_mjpegs(camera.brand_id);
        else cursor = Utils.dbHelper.get_mjpegs();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // The cursor's first column holds the link template, which is passed unchanged to
                // get_camera_id.
                if (filter_mjpeg(cursor.getString(0)) == true)
                    array_mjpeg.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        //jpeg
        if (camera.brand_id != 0) cursor = Utils.dbHelper.get_jpegs(camera.brand_id);
        else cursor = Utils.dbHelper.get_jpegs();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                if (filter_jpeg(cursor.getString(0)) == true)
                    array_mjpeg.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Utils.Log("array_mjpeg.size()", array_mjpeg.size() + "");
    }

    /**
     * Sets MODE_SCAN from the checked mode radio button. It takes effect in get_camera_id at the
     * next matching link, even while a scan is running.
     */
    public void onRadioModeScanClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_deep_mode:
                if (checked) {
                    MODE_SCAN = DEEP;
                }
                break;
            case R.id.radio_fast_mode:
                if (checked) {
                    MODE_SCAN = FAST;
                }
                break;
        }
    }

    /**
     * With brand id 0, the rules are checked in order and the first key found in the link decides,
     * so the order of the checks matters. Links for numbered channels or cameras are narrowed to
     * index 0 or 1. Links whose numbering key is not in the list pass, unless they carry one of
     * the three vendor key placeholders.
     */
    private boolean filter_mjpeg(String url) {
        if (camera.brand_id != 0)
            return true;
        if (url.contains("/viqcam.mjpg")) {
            if (url.contains("1/viqcam.mjpg")) return true;
            else return false;
        }

        if (url.contains("cam=")) {
            // The exclusions keep two-digit numbers out. For example, "cam=1" is kept, while
            // "cam=12" and "cam=2" are dropped.
            if (url.contains("cam=1") && !url.contains("cam=10") && !url.contains("cam=11")
                    && !url.contains("cam=12") && !url.contains("cam=13") && !url.contains("cam=14")
                    && !url.contains("cam=15") && !url.contains("cam=16"))
                return true;
            else return false;
        }

        // These checks are case-sensitive, so "camera=" and "Camera=" need separate rules. "cam="
        // is not contained in "camera=", so the earlier rule does not catch these links.
        if (url.contains("camera=")) {
            if (url.contains("camera=1") && !url.contains("camera=10") && !url.contains("camera=11")
                    && !url.contains("camera=12") && !url.contains("camera=13") && !url.contains("camera=14")
                    && !url.contains("camera=15") && !url.contains("camera=16"))
                return true;
            else return false;
        }

        if (url.contains("Camera=")) {
            if (url.contains("Camera=1") && !url.contains("Camera=10") && !url.contains("Camera=11")
                    && !url.contains("Camera=12") && !url.contains("Camera=13") && !url.contains("Camera=14")
                    && !url.contains("Camera=15") && !url.contains("Camera=16"))
                return true;
            else return false;
        }

        if (url.contains("cameraNum=")) {
            if (url.contains("cameraNum=1") && !url.contains("cameraNum=10") && !url.contains("cameraNum=11")
                    && !url.contains("cameraNum=12") && !url.contains("cameraNum=13") && !url.contains("cameraNum=14")
                    && !url.contains("cameraNum=15") && !url.contains("cameraNum=16"))
                return true;
            else return false;
        }

        if (url.contains("ch=")) {
            // This keeps a link only if it contains "ch=0" or "ch=1", and none of the listed
            // higher values.
            if (!(url.contains("ch=0") || url.contains("ch=1")) || url.contains("ch=10")
                    || url.contains("ch=11") || url.contains("ch=12") || url.contains("ch=13")
                    || url.contains("ch=14") || url.contains("ch=15") || url.contains("ch=16")
                    || url.contains("ch=1024") || url.contains("ch=128") || url.contains("ch=16384"))
                return false;
            else return true;
        }

        if (url.contains("CH=")) {
            if (!(url.contains("CH=0") || url.contains("CH=1")) || url.contains("CH=10")
                    || url.contains("CH=11") || url.contains("CH=12") || url.contains("CH=13")
                    || url.contains("CH=14") || url.contains("CH=15") || url.contains("CH=16")
                    || url.contains("CH=17") || url.contains("CH=18") || url.contains("CH=19"))
                return false;
            else return true;
        }

        if (url.contains("channel=")) {
            if (!(url.contains("channel=0") || url.contains("channel=1")) || url.contains("channel=10")
                    || url.contains("channel=11") || url.contains("channel=12") || url.contains("channel=13")
                    || url.contains("channel=14") || url.contains("channel=15") || url.contains("channel=16")
                    || url.contains("channel=17") || url.contains("channel=18") || url.contains("channel=19"))
                return false;
            else return true;
        }

        if (url.contains("channelno=")) {
            if (url.contains("channelno=1"))
                return true;
            else
                return false;
        }

        // A link with "current=" is dropped unless "current0" also appears, and it is not checked
        // by any later rule.
        if (url.contains("current=")
                && !url.contains("current0")) return false;

        if (url.contains("ID=")) {
            if (!(url.contains("ID=0") || url.contains("ID=1")) || url.contains("ID=10") || url.contains("ID=11")
                    || url.contains("ID=12") || url.contains("ID=13")
                    || url.contains("ID=14") || url.contains("ID=15") || url.contains("ID=16")
                    || url.contains("ID=17") || url.contains("ID=18") || url.contains("ID=19"))
                return false;
            else return true;
        }

        if (url.contains("id=")) {
            if (!(url.contains("id=0") || url.contains("id=1")) || url.contains("id=10") || url.contains("id=11")
                    || url.contains("id=12") || url.contains("id=13")
                    || url.contains("id=14") || url.contains("id=15") || url.contains("id=16")
                    || url.contains("id=17") || url.contains("id=18") || url.contains("id=19"))
                return false;
            else return true;
        }

        if (url.contains("InputNumber=")) {
            if (url.contains("InputNumber=1"))
                return true;
            else
                return false;
        }

        if (url.contains("mjpg/")) {
            if (url.contains("mjpg/1"))
                return true;
            else
                return false;
        }

        // Tested in order after the "mjpg/" rule, so a link containing both keys is decided by
        // "mjpg/1".
        if (url.contains("nowprofileid="))
            return url.contains("nowprofileid=1");

        // A link is kept only when "nph-mjpeg.cgi?0" or "nph-mjpeg.cgi?1" appears in it.
        if (url.contains("nph-mjpeg.cgi?")) {
            if (url.contains("nph-mjpeg.cgi?0") || url.contains("nph-mjpeg.cgi?1"))
                return true;
            else return false;
        }

        if (url.contains("shm_key=video_")) {
            if (url.contains("shm_key=video_1"))
                return true;
            else
                return false;
        }

        if (url.contains("WANTIMAGE=")) {
            if (url.contains("WANTIMAGE=1") && !url.contains("WANTIMAGE=10") && !url.contains("WANTIMAGE=11")
                    && !url.contains("WANTIMAGE=12") && !url.contains("WANTIMAGE=13") && !url.contains("WANTIMAGE=14")
                    && !url.contains("WANTIMAGE=15") && !url.contains("WANTIMAGE=16")
                    && !url.contains("WANTIMAGE=17") && !url.contains("WANTIMAGE=18") && !url.contains("WANTIMAGE=19"))
                return true;
            else return false;
        }

        // Links that need one of these vendor key placeholders are never probed in the all-brands
        // scan, because get_camera_id only substitutes username and password.
        if (url.contains("{GeovisionKey}")
                || url.contains("{NuvicoKey}")
                || url.contains("{PanasonicKey1}")
                ) return false;
        else return true;
    }

    /**
     * Narrows JPEG snapshot links in the same first-match way as filter_mjpeg, with its own keys
     * and indexes. Some indexes differ from the MJPEG rules: "channel=" keeps only 1 here, while
     * filter_mjpeg accepts 0 or 1.
     */
    private boolean filter_jpeg(String url) {
        if (camera.brand_id != 0)
            return true;
        if (url.contains("Video=")) {
            if (url.contains("Video=0"))
                return true;
            else
                return false;
        }
        // This rule is the reverse of most others: "cam=1" is dropped and any other "cam=" value,
        // such as "cam=0", is kept. It runs before the broad "cam" rule.
        if (url.contains("cam=")) {
            if (url.contains("cam=1"))
                return false;
            else return true;
        }
        // The broad "cam" rule leaves the "camera_no=", "camera=" and "m/camera" links to their
        // own rules further down.
        if (url.contains("cam") && !url.contains("camera_no=") && !url.contains("camera=")
                && !url.contains("m/camera")) {
            if (url.contains("cam0"))
                return true;
            else
                return false;
        }
        // A link containing "cam" is decided by the broad rule above and never reaches the later
        // checks.
        if (url.contains("cgi-bin/animate.cgi?"))
            return url.contains("cgi-bin/animate.cgi?0");

        if (url.contains("channel=")) {
            if (url.contains("channel=1") && !url.contains("channel=10") && !url.contains("channel=11")
                    && !url.contains("channel=12") && !url.contains("channel=13") && !url.contains("channel=14")
                    && !url.contains("channel=15") && !url.contains("channel=16"))
                return true;
            else return false;
        }

        if (url.contains("camera_no=")) {
            if (url.contains("camera_no=1") && !url.contains("camera_no=10") && !url.contains("camera_no=11")
                    && !url.contains("camera_no=12") && !url.contains("camera_no=13") && !url.contains("camera_no=14")
                    && !url.contains("camera_no=15"))
                return true;
            else return false;
        }

        if (url.contains("chno="))
            return url.contains("chno=0");

        if (url.contains("getdata&channel."))
            return url.contains("getdata&channel.0");

        if (url.contains("image/")) {
            if (url.contains("image/1"))
                return true;
            else
                return false;
        }

        // This broad "image" rule comes after the "image/" rule, so links with "image/" never
        // reach it; it leaves "images/stream" links to their own rule below.
        if (url.contains("image") && !url.contains("images/stream"))
            return url.contains("image0");

        if (url.contains("nbOwlEnc_"))
            return url.contains("nbOwlEnc_0");
        if (url.contains("images/stream"))
            return url.contains("images/stream0");
        if (url.contains("jstream.cgi?chid="))
            return url.contains("jstream.cgi?chid=1");
        if (url.contains("jview/img/ch"))
            return url.contains("jview/img/ch0");

        // These links skipped the broad "cam" rule because of its exclusions, and they are decided
        // here.
        if (url.contains("camera=")) {
            if (url.contains("camera=1") && !url.contains("camera=10") && !url.contains("camera=11")
                    && !url.contains("camera=12") && !url.contains("camera=13") && !url.contains("camera=14")
                    && !url.contains("camera=15") && !url.contains("camera=16"))
                return true;
            else return false;
        }
        if (url.contains("m/camera")) {
            if (url.contains("m/camera1") && !url.contains("m/camera10") && !url.contains("m/camera11")
                    && !url.contains("m/camera12") && !url.contains("m/camera13") && !url.contains("m/camera14")
                    && !url.contains("m/camera15") && !url.contains("m/camera16"))
                return true;
            else return false;
        }
        if (url.contains("mobile/channel"))
            return url.contains("mobile/channel01");
        if (url.contains("snapshot/view"))
            return url.contains("snapshot/view0");
        if (url.contains("snapshot_ch"))
            return url.contains("snapshot_ch01");
        if (url.contains("snapshot_hq"))
            return url.contains("snapshot_hq0");
        // "Cam" with a capital C is not matched by the earlier lowercase "cam" checks.
        if (url.contains("special/Cam")) {
            if (url.contains("special/Cam1") && !url.contains("special/Cam10") && !url.contains("special/Cam11")
                    && !url.contains("special/Cam12") && !url.contains("special/Cam13") && !url.contains("special/Cam14")
                    && !url.contains("special/Cam15") && !url.contains("special/Cam16"))
                return true;
            else return false;
        }
        if (url.contains("stillimg"))
            return url.contains("stillimg1");
        if (url.contains("usr/yoics"))
            return url.contains("usr/yoics0");
        // This rule comes last among the numbering keys, so it only decides links that matched
        // none of the rules above.
        if (url.contains("ch=")) {
            if ((url.contains("ch=1") && !url.contains("ch=10") && !url.contains("ch=11")
                    && !url.contains("ch=12") && !url.contains("ch=13") && !url.contains("ch=14")
                    && !url.contains("ch=15") && !url.contains("ch=16")
                    && !url.contains("ch=17") && !url.contains("ch=18") && !url.contains("ch=19")))
                return true;
            else return false;
        }

        if (url.contains("{GeovisionKey}")
                || url.contains("{NuvicoKey}")
                || url.contains("{PanasonicKey1}")
                ) return false;
        else return true;
    }

    /**
     * Builds a new dialog and adapter on each call. filter("") shows the full list, and each edit
     * of the search box filters it again. A pick changes camera.brand_id, so the next scan reloads
     * the links because current_id no longer matches.
     */
    private void show_select_brand() {
        Dialog dialog_brand;
        Utils.Log("Brands", Brands.size() + "");
        dialog_brand = new Dialog(ScanCamera.this);
        adapter_item_brand_index = new Adapter_Item_Brand_Index(ScanCamera.this,
                R.layout.item_brand, Brands);
        adapter_item_brand_index.filter("");
        dialog_brand.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_brand.setContentView(R.layout.listbrand);
        EditText edtSearch = (EditText) dialog_brand.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter_item_brand_index.filter(s.toString());
            }
        });
        listview_brand = (ListView) dialog_brand.findViewById(R.id.listview);
        listview_brand.setAdapter(adapter_item_brand_index);
        listview_brand.setFastScrollEnabled(true);
        listview_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Brand obj = (Brand) parent.getItemAtPosition(position);
                camera.brand_id = obj.id;
                camera.brand_name = obj.name;
                txt_brand.setText(camera.brand_name);
                dialog_brand.dismiss();
            }
        });
        dialog_brand.show();
    }

    /**
     * Probes the first quarter of the links, indices 0 to part - 1. The other tasks follow the
     * same pattern on their ranges. The shared list_model is returned, but only the completion
     * flag set in onPostExecute is used.
     */
    private class Scan_Task1 extends AsyncTask<String, Integer, List<Integer>> {

        @Override
        protected void onPreExecute() {
            task1success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... strings) {
            for (int i = 0; i < part; i++) {
                if (FOUND || !scanning)
                    break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password,
                        array_mjpeg.get(i));

                Utils.Log("task1", array_mjpeg.get(i));
                // current is shared by all four tasks, so the bar shows the total number of probes
                // done.
                current++;
                publishProgress(current);
                try {
                    // Each task waits 500 ms between probes, so the four tasks probe at about
                    // eight links per second in total.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressbar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            // TaskMain waits for this flag, so the results appear only after this task has
            // finished.
            task1success = true;
        }
    }

    private class Scan_Task2 extends AsyncTask<String, Integer, List<Integer>> {

        @Override
        protected void onPreExecute() {
            task2success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... strings) {
            // Second quarter: indices part to 2 * part - 1.
            for (int i = part; i < 2 * part; i++) {
                if (FOUND || !scanning)
                    break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password,
                        array_mjpeg.get(i));

                Utils.Log("task2", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressbar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            task2success = true;
        }
    }

    private class Scan_Task3 extends AsyncTask<String, Integer, List<Integer>> {

        @Override
        protected void onPreExecute() {
            task3success = false;
        }

        @Override
        protected List<Integer> doInBackground(String... strings) {
            // Third quarter: indices 2 * part to 3 * part - 1.
            for (int i = 2 * part; i < 3 * part; i++) {
                if (FOUND || !scanning)
                    break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password,
                        array_mjpeg.get(i));

                Utils.Log("task3", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressbar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            task3success = true;
        }
    }

    private class Scan_TaskMain extends AsyncTask<String, Integer, List<Integer>> {

        @Override
        protected void onPreExecute() {
            taskmainsuccess = false;
        }

        @Override
        protected List<Integer> doInBackground(String... strings) {
            // TaskMain takes the tail from 3*part to the end, including the remainder that is not
            // divisible by 4. It is the only task that resets the UI and shows results, so it
            // waits for Task1 to Task3 to end before it does.
            for (int i = 3 * part; i < array_mjpeg.size(); i++) {
                if (FOUND || !scanning)
                    break;
                get_camera_id(camera.url, camera.port, camera.username, camera.password,
                        array_mjpeg.get(i));

                Utils.Log("task main", array_mjpeg.get(i));
                current++;
                publishProgress(current);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Polls every 100 ms. After FOUND is set or scanning is cleared, each task ends at its
            // next check, so this wait lasts at most about one probe and one sleep.
            while (!task1success || !task2success || !task3success) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            taskmainsuccess = true;
            return list_model;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressbar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            // Runs after the wait loop ends, so all four tasks have stopped adding to list_model
            // by now. It restores the idle button state and then rebuilds the list.
            progressbar_rotation.setVisibility(View.INVISIBLE);
            progressbar_horiz.setVisibility(View.INVISIBLE);
            scanning = false;
            btn_scan.setText(getString(R.string.scan));
            btn_scan.setClickable(true);
            llayout.removeAllViews();
            // Removes duplicates while keeping the first-seen order. For example, [5, 7, 5, 9]
            // becomes [5, 7, 9].
            for (int i = 0; i < list_model.size(); i++) // loc trung
            {
                int value = list_model.get(i);
                int check = 0;
                for (int j = 0; j < listmodel_final.size(); j++) {
                    if (value == listmodel_final.get(j)) check = 1;
                }
                if (check == 0)
                    listmodel_final.add(value);
            }
            if (listmodel_final.size() > 0) {
                for (int i = 0; i < listmodel_final.size(); i++) {
                    // brand_model_result gives the "brand - model" name that the split below
                    // expects.
                    array_name_camera.add(Utils.dbHelper.brand_model_result(listmodel_final.get(i)));
                }
                // The names are sorted after they were built, so their order no longer matches
                // listmodel_final. The loop below puts them back in step by looking each model id up
                // again from its sorted name.
                Collections.sort(array_name_camera, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
                // Rows are built in sorted name order. Each row gets its model id again from its
                // name, so row i, name i and id i stay aligned for add_camera.
                List_Layout = new ArrayList<RelativeLayout>();
                List<ImageView> listimage = new ArrayList<ImageView>();
                for (int i = 0; i < listmodel_final.size(); i++) {
                    RelativeLayout layout = new RelativeLayout(ScanCamera.this);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) row_height);
                    linearParams.setMargins(20, 0, 20, 0);
                    layout.setLayoutParams(linearParams);
                    ImageView img = new ImageView(ScanCamera.this);
                    RelativeLayout.LayoutParams imagePam = new RelativeLayout.LayoutParams((int) width_height_image, (int) width_height_image);
                    imagePam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    imagePam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    img.setLayoutParams(imagePam);
                    TextView tx = new TextView(ScanCamera.this);
                    RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pam.addRule(RelativeLayout.LEFT_OF, img.getId());
                    pam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    tx.setLayoutParams(pam);

                    //doan split
                    int pos = array_name_camera.get(i).indexOf(" - ");
                    // Splits at the first " - " and skips its 3 characters. For example, "B - M1"
                    // gives brand "B" and model "M1". A name without " - " would make pos -1 and
                    // make substring fail.
                    String brand = array_name_camera.get(i).substring(0, pos);
                    String model = array_name_camera.get(i).substring(pos + 3, array_name_camera.get(i).length());
                    int modelid = Utils.dbHelper.find_model_id(model, brand);
                    listmodel_final.set(i, modelid);

                    tx.setText(array_name_camera.get(i));
                    tx.setTypeface(null, Typeface.BOLD);
                    tx.setEllipsize(TruncateAt.END);
                    tx.setTextColor(Color.parseColor("#242424"));

                    listimage.add(img);
                    layout.addView(img);
                    layout.addView(tx);

                    List_Layout.add(layout);
                    llayout.addView(List_Layout.get(i));

                    // A 1 dp black divider is added between rows but not after the last row.
                    if (i < listmodel_final.size() - 1) {
                        ImageView v = new ImageView(ScanCamera.this);
                        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) line));
                        v.setBackgroundColor(Color.BLACK);
                        llayout.addView(v);
                    }
                    // The tap handler is attached only after List_Layout holds this row, because
                    // add_camera looks the row up by index.
                    add_camera(i);
                }
            } else {
                // An empty result shows a single "not found" label instead of rows.
                TextView tx = new TextView(ScanCamera.this);
                RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(pam);
                tx.setText(getString(R.string.not_found));
                tx.setTypeface(null, Typeface.BOLD);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tx.setEllipsize(TruncateAt.END);
                tx.setTextColor(Color.parseColor("#242424"));

                llayout.addView(tx);
            }
        }
    }
}

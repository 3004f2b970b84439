/*
 * Lets the user create, edit or clone one camera record. onCreate reads the Edit, Clone and Manage
 * flags from the launching intent and fills the form either from the stored camera or from a fresh
 * one. It then wires listeners that keep the shared camera field in step with the widgets. Test
 * and save both first copy the form into camera through get_infor_camera_from_user and then
 * validate it; the last frame of a test preview becomes the thumbnail that save writes before it
 * inserts or updates the database row. An ONVIF scan runs three WS-Discovery rounds on a
 * background task and lets the user pick a found device to fill in host and port.
 */
package talbevan.com.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Brand;
import talbevan.com.Object.Camera;
import talbevan.com.Object.Item_Model;
import talbevan.com.Onvif.DeviceDiscovery;
import talbevan.com.Onvif.OnvifDevice;
import talbevan.com.Onvif.OnvifDeviceCapabilities;
import talbevan.com.Onvif.OnvifDeviceNetworkInterfaces;
import talbevan.com.Onvif.OnvifDeviceScopes;
import talbevan.com.Onvif.OnvifHeaderBody;
import talbevan.com.Onvif.OnvifMediaProfiles;
import talbevan.com.Onvif.OnvifMediaStreamUri;
import talbevan.com.adapter.Adapter_Item_Brand_Index;
import talbevan.com.adapter.Adapter_Item_Model;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.R;
import talbevan.com.util.BitmapUtils;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One instance edits a single Camera held in camera. Every listener, test and save all change that
 * same object, and nothing reaches the database until save passes its checks.
 */
@SuppressLint("NewApi")
public class EditCamera extends AppCompatActivity {

    private final static String TAG = "EditCamera";
    /**
     * Loaded from the database when editing or cloning; otherwise built in onCreate. It must be
     * assigned before the listeners in onCreate fire, because they all write into it.
     */
    private Camera camera;
    private AppCompatEditText edt_name, edt_port, edt_control_port, edt_channel, edt_hostname, edt_username, edt_password;
    private EditText edt_second_hostname, edt_second_port;
    private AppCompatSpinner spinner_model;
    private SwitchCompat switch_https;
    private RadioButton radio_one_url, radio_two_url;
    private Bundle bundle;
    /**
     * Scheme put in front of the address by get_infor_camera_from_user. The switch_https listener
     * keeps it in step with the switch, and put_infor_camera_to_view sets it from use_https when a
     * stored camera is loaded.
     */
    private String protocol = "http";
    /**
     * Read from the intent only for new cameras. When it is not -1, save adds the id of the newly
     * inserted camera to Utils.CURRENT_GROUP.
     */
    private int position = -1;
    /**
     * The model list of the current brand, in the same order as the spinner adapter, so a spinner
     * position is an index into this list.
     */
    private ArrayList<Item_Model> Models = new ArrayList<>();
    /**
     * All brands, loaded once by get_brand in the all-brand app type. onCreate takes entry 0 as
     * the default brand for a new camera, and the brand picker dialog lists them.
     */
    private ArrayList<Brand> Brands = new ArrayList<>();
    /**
     * Flags copied from the intent extras "Edit", "Clone" and "Manage". Edit updates the existing
     * row, clone inserts a copy, and Manage makes back_intent reopen ManageCameras.
     */
    private boolean edit = false, clone = false, Manage = false;
    private TextView txt_brand;
    private ListView listview_brand;
    private Adapter_Item_Brand_Index adapter_item_brand_index;

    // Test Camera
    private Dialog dialog;
    /**
     * True while the test dialog is up. Every setting listener checks it and stops the test, so a
     * preview never runs with settings that differ from the form.
     */
    private boolean is_testing = false;
    private CameraImageView img_test_connect;
    /**
     * The last frame taken from the test view when its dialog closes. save writes it as the
     * camera's thumbnail; it stays null if no test ran.
     */
    private Bitmap bitmap_thumb = null;

    // ONVIF config
    private static final int GET_SCOPES_ID = 0;
    /**
     * Selector values for getDeviceInfo that choose which parser reads the SOAP response; with
     * GET_SCOPES_ID they cover the five cases of its switch.
     */
    private static final int GET_CAPABILITY_ID = 1;
    private static final int GET_PROFILES_ID = 2;
    private static final int GET_NETINTERF_ID = 3;
    private static final int GET_MEDIASTREAM_ID = 4;
    /**
     * Rebuilt as an empty list on each scan click before the search task starts. doInBackground
     * appends to it, and the selection dialog indexes it directly.
     */
    private List<OnvifDevice> onvifDevices;
    /**
     * The device the user tapped in the scan results; its host and port have already been copied
     * into the form.
     */
    private OnvifDevice userSelectedDevice;

    /**
     * Passed to CameraFactory for the test preview. Message code 2 ends the test quietly and shows
     * an "unable to connect" alert with an empty OK action.
     */
    private final Handler handler_Mode_Edit = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                stopTest_noToast();
                AlertDialog.Builder builder = new AlertDialog.Builder(EditCamera.this);
                builder.setTitle(getString(R.string.unable_to_connect));
                builder.setMessage(getString(R.string.please_verify_your_ip));
                builder.setPositiveButton(
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
                builder.show();
            }
            // Returning false lets the Handler's own handleMessage run as well, as the
            // Handler.Callback contract specifies.
            return false;
        }
    });

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views use it; the
        // index comes from the shared Utils.Theme_index.
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.insert_camera);
        edt_name = (AppCompatEditText) findViewById(R.id.edt_name);
        edt_hostname = (AppCompatEditText) findViewById(R.id.edt_host_name);
        edt_port = (AppCompatEditText) findViewById(R.id.edt_port_number);
        edt_control_port = (AppCompatEditText) findViewById(R.id.edt_control_port_number);
        edt_username = (AppCompatEditText) findViewById(R.id.edt_username);
        edt_password = (AppCompatEditText) findViewById(R.id.edt_password);
        edt_channel = (AppCompatEditText) findViewById(R.id.edt_channel);
        spinner_model = (AppCompatSpinner) findViewById(R.id.s_model);
        switch_https = (SwitchCompat) findViewById(R.id.protocol);
        radio_one_url = (RadioButton) findViewById(R.id.radio_type_one_address);
        radio_two_url = (RadioButton) findViewById(R.id.radio_type_two_address);
        edt_second_hostname = (EditText) findViewById(R.id.edt_second_host_name);
        edt_second_port = (EditText) findViewById(R.id.edt_2nd_port_number);


        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.save));

        TextView txt_title = (TextView) findViewById(R.id.tille);

        // The launching intent must carry extras, because the flags below are read from it without
        // a null check.
        bundle = getIntent().getExtras();
        Manage = bundle.getBoolean("Manage");
        edit = bundle.getBoolean("Edit");
        clone = bundle.getBoolean("Clone");

        // Keeps the display awake for as long as this window is shown, including during a test
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout lay_brand = (LinearLayout) findViewById(R.id.layout_brand);
        // In the single-brand app type the brand row is hidden and the spinner gets only
        // Utils.App_Brand's models. txt_brand is then never looked up, so all later code touching
        // it is guarded by APP_TYPE_ALL_BRAND.
        if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND) {
            lay_brand.setVisibility(View.GONE);
            get_model_by_brand(spinner_model, Utils.App_Brand.id);
        } else {
            txt_brand = (TextView) findViewById(R.id.txt_brand);
            get_brand();
            txt_brand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_select_brand();
                }
            });

            findViewById(R.id.btn_select_brand).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_select_brand();
                }
            });
        }

        if (edit) {
            txt_title.setText(getString(R.string.editcamera));
        } else {
            txt_title.setText(getString(R.string.addcamera));
        }

        // Editing and cloning both load the stored camera by the "CameraID" extra. Only the title
        // and the insert-versus-update choice in save tell them apart.
        if (edit || clone) {
            put_infor_camera_to_view();
        } else {
            // A new camera in the all-brand type defaults to the first brand, which requires
            // get_brand to have returned at least one brand.
            if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
                camera = new Camera();
                camera.brand_id = Brands.get(0).id;
                camera.brand_name = Brands.get(0).name;
                txt_brand.setText(camera.brand_name);
            } else {
                camera = new Camera(Utils.App_Brand);
            }
            position = bundle.getInt("position", -1);
            // Runs after camera is created so that, under AMAZON_VERSION, get_model_by_brand can
            // give the new camera the brand's first model straight away.
            get_model_by_brand(spinner_model, camera.brand_id);
            spinner_model.setSelection(0);
        }

        // Flipping HTTPS updates the shared camera and protocol. It swaps the port only when the
        // field still holds the other scheme's default or is empty, so a custom port such as 8080
        // is kept.
        switch_https.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (edt_port.getText().toString().equals("80") || edt_port.getText().toString().equals("")) {
                        edt_port.setText("443");
                    }
                    camera.use_https = 1;
                    protocol = "https";
                } else {
                    if (edt_port.getText().toString().equals("443") || edt_port.getText().toString().equals("")) {
                        edt_port.setText("80");
                    }
                    camera.use_https = 0;
                    protocol = "http";
                }
                // The running preview was built from the old settings, so any change ends it with
                // a toast.
                if (is_testing) {
                    stopTest();
                }
            }
        });

        // Keeps camera.port in step with every edit. An empty field means the scheme default: 80,
        // or 443 when use_https is 1.
        edt_port.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
                if (edt_port.getText().toString().trim().equals("")) {
                    camera.port = camera.use_https == 0 ? 80 : 443;
                } else {
                    try {
                        camera.port = Integer.parseInt(edt_port.getText().toString().trim());
                    } catch (Exception e) {
                        camera.port = camera.use_https == 0 ? 80 : 443;
                        edt_port.setText(String.valueOf(camera.port));
                    }
                }
                if (is_testing) {
                    stopTest();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        spinner_model.setOnItemSelectedListener(new OnItemSelectedListener() {

            // position indexes Models, so Models must be the same list the spinner's adapter was built
            // from. get_model_by_brand keeps the two together.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is set before check_type_to_display, which reads camera.camera_type to
                // choose the labels, port fields and HTTPS default for the new model.
                camera.camera_type = Models.get(position).type;
                check_type_to_display();
                camera.model_id = Models.get(position).id;
                camera.model_name = Models.get(position).name;
                if (is_testing) {
                    stopTest();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The boxes are checked from the camera before their listeners are attached, so this
        // initial state does not write back into camera. After that, each box stores 1 or 0 in its
        // flag.
        CheckBox cb_InvertTilt = (CheckBox) findViewById(R.id.cb_InvertTilt);
        CheckBox cb_InvertPan = (CheckBox) findViewById(R.id.cb_InvertPan);
        CheckBox cb_InvertImage = (CheckBox) findViewById(R.id.cb_InvertImage);
        CheckBox cb_Mirror = (CheckBox) findViewById(R.id.cb_Mirror);
        cb_InvertTilt.setChecked(camera.InvertTilt == 1);
        cb_InvertPan.setChecked(camera.InvertPan == 1);
        cb_InvertImage.setChecked(camera.InvertImage == 1);
        cb_Mirror.setChecked(camera.Mirror == 1);
        cb_InvertTilt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    camera.InvertTilt = 1;
                } else {
                    camera.InvertTilt = 0;
                }
            }
        });
        cb_InvertPan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    camera.InvertPan = 1;
                } else {
                    camera.InvertPan = 0;
                }
            }
        });
        cb_InvertImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    camera.InvertImage = 1;
                } else {
                    camera.InvertImage = 0;
                }
            }
        });
        cb_Mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    camera.Mirror = 1;
                } else {
                    camera.Mirror = 0;
                }
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back_intent();
            }
        });

        // The second address and second port rows are shown only for cameras that already have two
        // addresses; the radio buttons change this later through onRadioButtonClicked.
        if (camera.nums_address == 2) {
            findViewById(R.id.lay_second_address).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_2nd_port).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_second_address).setVisibility(View.GONE);
            findViewById(R.id.lay_2nd_port).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_testconnect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
            }
        });
        // Clears earlier results so the list holds only the devices found by this scan.
        findViewById(R.id.btn_scan_onvif_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onvifDevices = new ArrayList<>();
                new ONVIFsearchDevices(EditCamera.this).execute();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the test dialog without a toast when the activity leaves the foreground, so the
        // preview stops with it.
        if (is_testing) {
            stopTest_noToast();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back_intent so that the Manage flow returns to the camera
        // list; the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back_intent();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back_intent() {
        // Opens the camera management screen first when this editor was launched from it, and then
        // closes this one.
        if (Manage) {
            startActivity(new Intent(EditCamera.this, ManageCameras.class));
        }
        finish();
    }

    /**
     * Replaces Models and the spinner adapter together, so spinner positions always index the
     * current Models list. Under AMAZON_VERSION a new camera, once created, also takes the brand's
     * first model at once. This assumes the brand has at least one model.
     */
    private void get_model_by_brand(Spinner mSpinner, int brand_id) {
        Models = Utils.dbHelper.get_model_list_by_brand(brand_id);
        Adapter_Item_Model adapter = new Adapter_Item_Model(EditCamera.this, R.layout.item_model, Models);
        adapter.setDropDownViewResource(R.layout.item_model);
        mSpinner.setAdapter(adapter);
        if (Utils.AMAZON_VERSION && !edit && !clone && camera != null) {
            camera.model_id = Models.get(0).id;
            camera.model_name = Models.get(0).name;
            // The type is looked up in the database by model id rather than copied from the Models
            // entry.
            camera.camera_type = Utils.dbHelper.get_model_type(camera.model_id);
            check_type_to_display();
        }
    }

    /**
     * Copies every form field into camera and turns bad numbers into defaults that are written
     * back to the form. It also adds the protocol prefix to the addresses. test and save both call
     * it before they validate.
     */
    private void get_infor_camera_from_user() {
        camera.name = edt_name.getText().toString().trim();
        camera.url = edt_hostname.getText().toString().trim();
        // The second address and port are read only when two addresses are selected; otherwise the
        // stored values stay as they are and nums_address becomes 1 below.
        if (radio_two_url.isChecked()) {
            camera.second_url = edt_second_hostname.getText().toString().trim();
            // An empty or unparsable field is left to the guarded parse further down, which sets
            // the fallback port.
            try {
                camera.second_port = Integer.parseInt(edt_second_port.getText().toString().trim());
            } catch (Exception e) {
            }
        }
        // use_https is taken from the switch here, before the port fallbacks below, which depend
        // on it.
        camera.use_https = switch_https.isChecked() ? 1 : 0;
        try {
            camera.port = Integer.parseInt(edt_port.getText().toString().trim());
        } catch (Exception e) {
            camera.port = camera.use_https == 0 ? 80 : 443;
            edt_port.setText(String.valueOf(camera.port));
        }
        // The control port falls back to the same scheme default as the main port when the field
        // is empty or not a number.
        try {
            camera.control_port = Integer.parseInt(edt_control_port.getText().toString().trim());
        } catch (Exception e) {
            camera.control_port = camera.use_https == 0 ? 80 : 443;
            edt_control_port.setText(String.valueOf(camera.control_port));
        }
        // A missing or non-numeric channel becomes 0 and is written back to the field.
        try {
            camera.Channel = Integer.parseInt(edt_channel.getText().toString().trim());
        } catch (Exception e) {
            camera.Channel = 0;
            edt_channel.setText(String.valueOf(camera.Channel));
        }
        camera.username = edt_username.getText().toString().trim();
        camera.password = edt_password.getText().toString().trim();
        camera.camera_type = Utils.dbHelper.get_model_type(camera.model_id);
        if (camera.camera_type != 11 && !camera.url.equals("") && !camera.url.equals(null)) {
            String url = camera.url.toLowerCase(Locale.getDefault());
            if (!url.toUpperCase().contains("HTTPS://") && (!url.toUpperCase().contains("HTTP://"))) {
                camera.url = protocol + "://" + camera.url;
            } else if (url.toUpperCase().contains("HTTPS://")) {
                camera.url = protocol + camera.url.substring(5);
            } else if (url.toUpperCase().contains("HTTP://")) {
                camera.url = protocol + camera.url.substring(4);
            }
        }
        // The second address gets the same scheme treatment, and its port gets the same fallback.
        // nums_address records which mode was chosen, and test and save use it to decide whether
        // to check second_url.
        if (radio_two_url.isChecked()) {
            if (camera.camera_type != 11 && (!camera.second_url.equals("")) && (!camera.second_url.equals(null))) {
                String second_url = camera.second_url.toLowerCase(Locale.getDefault());
                if (!second_url.toUpperCase().contains("HTTPS://") && (!second_url.toUpperCase().contains("HTTP://"))) {
                    camera.second_url = protocol + "://" + camera.second_url;
                } else if (second_url.toUpperCase().contains("HTTPS://")) {
                    camera.second_url = protocol + camera.second_url.substring(5);
                } else if (second_url.toUpperCase().contains("HTTP://")) {
                    camera.second_url = protocol + camera.second_url.substring(4);
                }
            }
            try {
                camera.second_port = Integer.parseInt(edt_second_port.getText().toString().trim());
            } catch (Exception e) {
                camera.second_port = camera.use_https == 0 ? 80 : 443;
                edt_second_port.setText(String.valueOf(camera.second_port));
            }
            camera.nums_address = 2;
        } else {
            camera.nums_address = 1;
        }
    }

    /**
     * Loads the stored camera into the form and reverses the scheme prefix added on save. It also
     * picks the saved model in the spinner and applies its type's layout.
     */
    private void put_infor_camera_to_view() {
        this.camera = Utils.dbHelperCameraList.get_one_camera(bundle.getInt("CameraID"));
        // A clone starts with no thumbnail and a ptz_id of 0, so save will neither delete nor
        // reuse the source camera's thumbnail file.
        if (clone) {
            camera.thumb = "";
            camera.ptz_id = 0;
        }

        camera.url = camera.url.toLowerCase(Locale.getDefault());
        if (camera.use_https == 1) {
            if (camera.camera_type != 11) {
                camera.url = camera.url.substring(8);
            }
            protocol = "https";
        } else {
            if (camera.camera_type != 11) {
                camera.url = camera.url.substring(7);
            }
            protocol = "http";
        }

        // The second address is stripped by the same rule, because both addresses share use_https.
        if (camera.nums_address == 2) {
            if (camera.use_https == 1) {
                if (camera.camera_type != 11) {
                    camera.second_url = camera.second_url.substring(8);
                }
                protocol = "https";
            } else if (camera.camera_type != 11) {
                camera.second_url = camera.second_url.substring(7);
            }
            radio_two_url.setChecked(true);
            radio_one_url.setChecked(false);
            findViewById(R.id.lay_second_address).setVisibility(View.VISIBLE);
            edt_second_hostname.setText(camera.second_url);
            edt_second_port.setText(String.valueOf(camera.second_port));
        } else {
            findViewById(R.id.lay_second_address).setVisibility(View.GONE);
            radio_two_url.setChecked(false);
            radio_one_url.setChecked(true);
        }
        if (Utils.APP_TYPE == Utils.APP_TYPE_ALL_BRAND) {
            txt_brand.setText(camera.brand_name);
        }

        edt_name.setText(camera.name);
        edt_hostname.setText(camera.url);
        edt_port.setText(String.valueOf(camera.port));
        // A second port stored as 0 is shown as the main port.
        if (camera.second_port == 0) {
            camera.second_port = camera.port;
        }
        edt_second_port.setText(String.valueOf(camera.second_port));
        edt_control_port.setText(String.valueOf(camera.control_port));
        edt_username.setText(camera.username);
        edt_password.setText(camera.password);
        edt_channel.setText(String.valueOf(camera.Channel));
        // The models are reloaded for the camera's brand before setSelection, because
        // findIndexModel searches the new Models list.
        get_model_by_brand(spinner_model, camera.brand_id);
        spinner_model.setSelection(findIndexModel());
        check_type_to_display();
    }

    /**
     * Linear search for camera.model_id in Models that returns its spinner position. The id must
     * be present in the list.
     */
    private int findIndexModel() {
        int i = 0;
        while (Models.get(i).id != camera.model_id) {
            i++;
        }
        return i;
    }

    /**
     * The same linear search over Brands by camera.brand_id; the id must be present.
     */
    private int findBrand() {
        int i = 0;
        while (Brands.get(i).id != camera.brand_id) {
            i++;
        }
        return i;
    }

    /**
     * Changes the form to fit camera.camera_type. Type 10 shows the channel field. Type 11
     * relabels the address as a UUID. Other types show a hostname, and a control port unless the
     * type is 0, 12 or 999.
     */
    private void check_type_to_display() {
        if (camera.camera_type == 10) {
            findViewById(R.id.txt_channel).setVisibility(View.VISIBLE);
            edt_channel.setVisibility(View.VISIBLE);
            // New cameras get the type's default HTTPS setting, while edits and clones keep the
            // stored one. Once the switch listener is attached, a change here also adjusts the
            // port and protocol.
            if (!edit && !clone) {
                switch_https.setChecked(false);
            } else {
                switch_https.setChecked(camera.use_https == 1);
            }
            ((TextView) findViewById(R.id.txt_port)).setText(getString(R.string.str_port));
            findViewById(R.id.layout_control_port).setVisibility(View.GONE);
        } else if (camera.camera_type == 11) {
            ((TextView) findViewById(R.id.txt_url)).setText("UUID");
            edt_hostname.setHint("camera's UUID");
            findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
            edt_channel.setVisibility(View.INVISIBLE);
            if (!edit && !clone) {
                switch_https.setChecked(true);
            } else {
                switch_https.setChecked(camera.use_https == 1);
            }
            ((TextView) findViewById(R.id.txt_port)).setText(getString(R.string.str_port));
            findViewById(R.id.layout_control_port).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txt_url)).setText(getString(R.string.hostname));
            edt_hostname.setHint(getString(R.string.cameraaddress));
            findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
            edt_channel.setVisibility(View.INVISIBLE);
            if (!edit && !clone) {
                switch_https.setChecked(false);
            } else {
                switch_https.setChecked(camera.use_https == 1);
            }
            // Types 0, 12 and 999 use a single port. Every other type in this branch labels the
            // main port as RTSP and shows a separate control port field.
            if (camera.camera_type == 0 || camera.camera_type == 12 || camera.camera_type == 999) {
                ((TextView) findViewById(R.id.txt_port)).setText(getString(R.string.str_port));
                findViewById(R.id.layout_control_port).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txt_port)).setText(getString(R.string.rtsp_port));
                findViewById(R.id.layout_control_port).setVisibility(View.VISIBLE);
            }
        }
        // The radio buttons are set from nums_address each time the type changes, so the selected
        // mode follows the camera rather than the last click.
        if (camera.nums_address == 2) {
            ((RadioButton) findViewById(R.id.radio_type_one_address)).setChecked(false);
            ((RadioButton) findViewById(R.id.radio_type_two_address)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radio_type_one_address)).setChecked(true);
            ((RadioButton) findViewById(R.id.radio_type_two_address)).setChecked(false);
        }

        // The ONVIF scan button is shown only for type 999 and hidden for all others.
        findViewById(R.id.btn_scan_onvif_camera).setVisibility(View.GONE);
        if (camera.camera_type == 999) {
            findViewById(R.id.btn_scan_onvif_camera).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills Brands from the database; show_select_brand and onCreate's default brand both read it.
     */
    private void get_brand() {
        Brands = Utils.dbHelper.get_array_list_all_brand();
        Adapter_Item_Brand_Index adapteritembrand = new Adapter_Item_Brand_Index(EditCamera.this, R.layout.item_brand, Brands);
        adapteritembrand.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Stops the test with a visible toast; used when a setting changes during a test.
     */
    private void stopTest() {
        stopTest_noToast();
        Toast.makeText(EditCamera.this, getString(R.string.stop_test), Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismissing the dialog also runs the dismiss listener set in test, which saves the last frame
     * and stops the camera view.
     */
    private void stopTest_noToast() {
        is_testing = false;
        dialog.dismiss();
    }

    /**
     * Validates the form, then opens a dialog that cannot be cancelled and shows a live view built
     * from a CameraInfo snapshot of camera. The close button dismisses it, and the dismiss
     * listener keeps the last frame for save.
     */
    private void test() {
        get_infor_camera_from_user();
        if (this.camera.model_id == -1) {
            Toast.makeText(EditCamera.this, R.string.please_select_model, Toast.LENGTH_SHORT).show();
        } else if (this.camera.url.equals("") || this.camera.url.equals(null)) {
            Toast.makeText(EditCamera.this, R.string.please_enter_url, Toast.LENGTH_SHORT).show();
        } else if (this.camera.nums_address == 2 && (this.camera.second_url.equals("") || this.camera.second_url.equals(null))) {
            Toast.makeText(EditCamera.this, R.string.please_enter_second_url, Toast.LENGTH_SHORT).show();
        } else {
            dialog = new Dialog(EditCamera.this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog_test_camera);
            dialog.setCancelable(false);
            final FrameLayout frame_img_result_test = (FrameLayout) dialog.findViewById(R.id.frame_img_result_test);
            final ProgressBar pro = (ProgressBar) dialog.findViewById(R.id.progressBar);
            final AppCompatButton btn_close = (AppCompatButton) dialog.findViewById(R.id.btn_stoptest);
            pro.setVisibility(View.VISIBLE);
            // Clears any cached "TEST" frame and frees the previous test bitmap before a new
            // preview starts, so an old image cannot become the thumbnail.
            Utils.memoryCache.remove("TEST");
            if (bitmap_thumb != null) {
                bitmap_thumb.recycle();
            }
            bitmap_thumb = null;
            CameraInfo mCameraInfo = new CameraInfo(camera);
            try {
                // Test mode with zero size arguments; handler_Mode_Edit receives code 2 when the
                // connection fails.
                this.img_test_connect = CameraFactory.creat(getApplicationContext(), mCameraInfo, handler_Mode_Edit, 0, 0, CameraFactory.TYPE_MODE_TEST);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            frame_img_result_test.addView(img_test_connect);
            is_testing = true;
            btn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Every way of closing the dialog ends here. The frame is taken before stop() and
            // becomes bitmap_thumb, which save later writes as the thumbnail.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    bitmap_thumb = img_test_connect.get_bitmap();
                    img_test_connect.stop();
                    is_testing = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the form, checks model, name and address in that order with a toast for the first
     * problem, and only then writes the thumbnail and the row and leaves the screen.
     */
    private void save() {
        get_infor_camera_from_user();
        if (this.camera.model_id == -1) {
            Toast.makeText(EditCamera.this, getString(R.string.please_select_model), Toast.LENGTH_SHORT).show();
        } else if (this.camera.name.equals("") || this.camera.name.equals(null)) {
            Toast.makeText(EditCamera.this, getString(R.string.please_enter_a_name), Toast.LENGTH_SHORT).show();
        } else if (this.camera.url.equals("") || this.camera.url.equals(null)) {
            Toast.makeText(EditCamera.this, getString(R.string.please_enter_url), Toast.LENGTH_SHORT).show();
        } else if (this.camera.nums_address == 2 && (this.camera.second_url.equals("") || this.camera.second_url.equals(null))) {
            Toast.makeText(EditCamera.this, R.string.please_enter_second_url, Toast.LENGTH_SHORT).show();
        } else {
            Utils.Log(TAG, camera.model_id + "");
            // A fresh test frame replaces the thumbnail file. The old file is deleted first unless
            // this is a clone, and a clone's thumb was already emptied on load.
            if (bitmap_thumb != null) {
                if (!camera.thumb.equals("") && !clone) {
                    final String filename = FileUtils.get_thumb_folder() + "/" + camera.thumb + ".jpg";
                    File f = new File(filename);
                    f.delete();
                }
                camera.thumb = BitmapUtils.save_camera_thumb(bitmap_thumb);
                Utils.Log("bitmap_thumb", camera.thumb);
            } else {
                Utils.Log("bitmap_thumb", "null");
            }
            // Edit updates the existing row; new and cloned cameras are inserted as new rows.
            if (edit) {
                Utils.dbHelperCameraList.update_camera(camera);
            } else {
                Utils.Log("camera.run_motion_detect" + camera.run_motion_detect);
                Utils.dbHelperCameraList.insert_camera(camera);
                // The new id is taken as the last id in the camera table, just after the insert,
                // and added to the current group.
                if (position != -1) {
                    int camera_id = Utils.dbHelperCameraList.get_last_id_camera_list();
                    Utils.Log(TAG, camera_id + "");
                    Utils.CURRENT_GROUP.add_camera_to_group(camera_id);
                }
            }
            back_intent();
        }
    }

    /**
     * Public with a View parameter so it can be bound as a layout click handler; it does the same
     * as the Save button.
     */
    public void SaveCamera(View v) {
        save();
    }

    /**
     * Opens a searchable brand list. A new adapter over Brands is built each time, and every
     * change to the search box filters it.
     */
    private void show_select_brand() {
        Utils.Log("Brands", Brands.size() + "");
        final Dialog dialog_select_brand = new Dialog(EditCamera.this);
        adapter_item_brand_index = new Adapter_Item_Brand_Index(EditCamera.this, R.layout.item_brand, Brands);
        adapter_item_brand_index.filter("");
        dialog_select_brand.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_select_brand.setContentView(R.layout.listbrand);
        EditText editText = (EditText) dialog_select_brand.findViewById(R.id.edtSearch);
        editText.addTextChangedListener(new TextWatcher() {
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
        listview_brand = (ListView) dialog_select_brand.findViewById(R.id.listview);
        listview_brand.setAdapter(adapter_item_brand_index);
        listview_brand.setFastScrollEnabled(true);
        listview_brand.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a brand replaces the model list and spinner through get_model_by_brand,
                // so the model chosen for the old brand is not kept.
                Brand brand = (Brand) parent.getItemAtPosition(position);
                camera.brand_id = brand.id;
                camera.brand_name = brand.name;
                txt_brand.setText(camera.brand_name);
                get_model_by_brand(spinner_model, camera.brand_id);
                dialog_select_brand.dismiss();
            }
        });

        dialog_select_brand.show();
    }

    /**
     * Shows or hides the second address and port rows. This only changes the view; nums_address is
     * set from the radio state at the next test or save.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.radio_type_one_address:
                findViewById(R.id.lay_second_address).setVisibility(View.GONE);
                findViewById(R.id.lay_2nd_port).setVisibility(View.GONE);
                break;
            case R.id.radio_type_two_address:
                findViewById(R.id.lay_second_address).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_2nd_port).setVisibility(View.VISIBLE);
                // Switching back to two addresses restores the camera's stored second address and
                // port when it has a second address.
                if (!"".equals(camera.second_url)) {
                    edt_second_hostname.setText(camera.second_url);
                    edt_second_port.setText(String.valueOf(camera.second_port));
                }
                break;
        }
    }

    /**
     * Explains the two-address option in a cancelable dialog whose OK action does nothing.
     */
    public void onInforClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditCamera.this);
        builder.setMessage(getString(R.string.want_to_use_2_addresses));
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Posts one SOAP request to the device's discovered URL. It fills the device field chosen by
     * selector from the reply and leaves the device unchanged on a bad URL, a non-200 status or an
     * I/O error. execute() blocks, so it must run off the UI thread.
     */
    private void getDeviceInfo(OnvifDevice device, String soapEnvelope, int selector) {
        String deviceWebServiceUrl = device.discoveredURL.toString();
        // Connect and read allow up to 300 seconds each, and the write allows 10.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        String responseContent = "";
        // The body is the authorization header followed by the given envelope and the closing
        // envelope text.
        RequestBody body = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8;"),
                OnvifHeaderBody.getAuthorizationHeader(device) + soapEnvelope
                        + OnvifHeaderBody.getEnvelopeEnd());
        Request request = null;
        try {
            request = new Request.Builder().url(deviceWebServiceUrl).post(body).build();
        } catch (IllegalArgumentException e) {
            Utils.Log("CCTVview", "IllegalArgumentException: " + e.toString());
            return;
        }
        if (request != null) {
            try {
                Response response = client.newCall(request).execute();
                if (response.code() != 200) {
                    Utils.Log("CCTVview", "Failed command: " + soapEnvelope + " Response: " + response.code() + " " + response.message());
                    return;
                } else {
                    responseContent = response.body().string();
                }
            } catch (IOException e) {
                Utils.Log("CCTVview", "IllegalArgumentException: " + e.toString());
                return;
            }
        }
        // Each selector creates a new holder on the device before parsing, so a repeated call
        // replaces earlier results.
        switch (selector) {
            case GET_SCOPES_ID:
                // Extracting data from scopes response
                device.scopes = new OnvifDeviceScopes();
                OnvifDeviceScopes.parseScopesResponse(responseContent, device.scopes);
                break;
            case GET_CAPABILITY_ID:
                // Extracting data from device capabilities response
                device.devCapabilities = new OnvifDeviceCapabilities();
                OnvifDeviceCapabilities.parseCapabilitiesResponse(responseContent, device.devCapabilities);
                break;
            case GET_PROFILES_ID:
                // Extracting data from device media profiles response
                device.mediaProfiles[0] = new OnvifMediaProfiles();
                device.mediaProfiles[1] = new OnvifMediaProfiles();
                // Only the first and last Profiles elements are parsed; 15 is the length of
                // "</trt:Profiles>", so each slice ends with its closing tag. With a single
                // profile, both slots parse the same element.
                OnvifMediaProfiles.parseProfilesResponse(
                        responseContent.substring(
                                responseContent.indexOf("<trt:Profiles token"),
                                responseContent.indexOf("</trt:Profiles>") + 15),
                        device.mediaProfiles[0]);
                OnvifMediaProfiles.parseProfilesResponse(
                        responseContent.substring(
                                responseContent.lastIndexOf("<trt:Profiles token"),
                                responseContent.lastIndexOf("</trt:Profiles>") + 15),
                        device.mediaProfiles[1]);
                break;
            case GET_NETINTERF_ID:
                // Extracting data from network interfaces response
                device.devNetInterface = new OnvifDeviceNetworkInterfaces();
                OnvifDeviceNetworkInterfaces.parseNetworkInterfacesResponse(responseContent, device.devNetInterface);
                break;
            case GET_MEDIASTREAM_ID:
                device.mediaStreamUri = new OnvifMediaStreamUri();
                OnvifMediaStreamUri.parseStreamUriResponse(responseContent, device.mediaStreamUri);
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, runs discovery off the UI thread, then either lists the
     * devices found or shows a toast saying none were found.
     */
    private class ONVIFsearchDevices extends AsyncTask<String, String, Boolean> {
        final private Context context;
        ProgressDialog searchDialog;

        /**
         * The Activity is kept as a Context for the progress dialog.
         */
        ONVIFsearchDevices(Activity mContext) {
            context = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchDialog = new ProgressDialog(context);
            searchDialog.setMessage(getString(R.string.please_wait));
            searchDialog.setCancelable(false);
            searchDialog.show();
        }

        /**
         * Runs three discovery rounds and changes DeviceDiscovery's shared probe message between
         * them. Results go into onvifDevices, and the task reports true if any round found a URL.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            boolean tmp_result = false;
            OnvifDevice tmp_onvifDevice;
            String lastHost = "";
            Collection<URL> wsDevices = DeviceDiscovery.discoverWsDevicesAsUrls();
            DeviceDiscovery.WS_DISCOVERY_PROBE_MESSAGE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action><a:MessageID>uuid:84c80cc6-34b7-4e48-bb52-c484522e641d</a:MessageID><a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To></s:Header><s:Body><Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/network/wsdl\">dp0:NetworkVideoDisplay</d:Types></Probe></s:Body></s:Envelope>";

            if (wsDevices.size() != 0) {
                tmp_result = true;
                for (URL deviceUrl : wsDevices) {
                    tmp_onvifDevice = new OnvifDevice();
                    tmp_onvifDevice.discoveredURL = deviceUrl;
                    // Only a device whose host differs from the previous URL's host is added, and
                    // lastHost carries over between rounds. For hosts A, A, B, A this adds A, B,
                    // A.
                    if (!lastHost.equals(tmp_onvifDevice.discoveredURL.getHost())) {
                        onvifDevices.add(tmp_onvifDevice);
                    }
                    lastHost = deviceUrl.getHost();
                }
            }

            DeviceDiscovery.WS_DISCOVERY_PROBE_MESSAGE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action><a:MessageID>uuid:33c74915-f359-4ae8-950f-992b24965c2c</a:MessageID><a:ReplyTo>\n" +
                    "<a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To></s:Header><s:Body><Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/device/wsdl\">dp0:Device</d:Types></Probe></s:Body></s:Envelope";
            wsDevices = DeviceDiscovery.discoverWsDevicesAsUrls();
            if (wsDevices.size() != 0) {
                tmp_result = true;
                for (URL deviceUrl : wsDevices) {
                    tmp_onvifDevice = new OnvifDevice();
                    tmp_onvifDevice.discoveredURL = deviceUrl;
                    if (!lastHost.equals(tmp_onvifDevice.discoveredURL.getHost())) {
                        onvifDevices.add(tmp_onvifDevice);
                    }
                    lastHost = deviceUrl.getHost();
                }
            }

            DeviceDiscovery.WS_DISCOVERY_PROBE_MESSAGE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action><a:MessageID>uuid:02d6aa57-8cb4-4ab7-af24-3e9f814b8bd1</a:MessageID><a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To></s:Header><s:Body><Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/network/wsdl\">dp0:NetworkVideoTransmitter</d:Types></Probe></s:Body></s:Envelope>";
            wsDevices = DeviceDiscovery.discoverWsDevicesAsUrls();
            if (wsDevices.size() != 0) {
                tmp_result = true;
                for (URL deviceUrl : wsDevices) {
                    tmp_onvifDevice = new OnvifDevice();
                    tmp_onvifDevice.discoveredURL = deviceUrl;
                    if (!lastHost.equals(tmp_onvifDevice.discoveredURL.getHost())) {
                        onvifDevices.add(tmp_onvifDevice);
                    }
                    lastHost = deviceUrl.getHost();
                }
            }

            // Splits each discovered URL into host, path and port for the selection list and the
            // form. getPort() gives -1 when the URL has no explicit port.
            if (tmp_result) {
                result = true;
                // Prepare to get XAddr from discoveredURL & location
                for (int i = 0; i < onvifDevices.size(); i++) {
                    tmp_onvifDevice = onvifDevices.get(i);
                    tmp_onvifDevice.baseUrl = tmp_onvifDevice.discoveredURL.getHost();
                    tmp_onvifDevice.webPath = tmp_onvifDevice.discoveredURL.getPath();
                    tmp_onvifDevice.webPort = tmp_onvifDevice.discoveredURL.getPort();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; the progress dialog is closed before any results or toast
            // appear.
            if (searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
            if (result) {
                showDiscoverySelection();
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists each found device as "host Port: n", where n may be -1, in the same order as
     * onvifDevices, so the tapped index selects the device directly.
     */
    private void showDiscoverySelection() {
        OnvifDevice tmpDevice;
        String[] deviceArray = new String[onvifDevices.size()];
        for (int i = 0; i < onvifDevices.size(); i++) {
            tmpDevice = onvifDevices.get(i);
            deviceArray[i] = tmpDevice.baseUrl + " Port: " + tmpDevice.webPort;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                EditCamera.this);

        alertDialog.setTitle(getString(R.string.scan_results));

        alertDialog.setItems(deviceArray,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userSelectedDevice = onvifDevices.get(which);
                        edt_hostname.setText(userSelectedDevice.baseUrl);
                        // A URL without an explicit port (webPort -1) uses its scheme's default port.
                        edt_port.setText(String.valueOf(userSelectedDevice.webPort != -1 ? userSelectedDevice.webPort
                                : userSelectedDevice.discoveredURL.getDefaultPort()));
                    }
                });

        alertDialog.setCancelable(true)
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        alertDialog.create().show();
    }
}

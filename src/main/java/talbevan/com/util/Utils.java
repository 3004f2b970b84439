/*
 * Holds the app's settings and shared objects as public static fields that other code reads and
 * writes directly, with no locking, and sets most of them up in Init_App for one of thirteen app
 * variants. Init_App needs context assigned first. It creates and opens the main database, then
 * chooses the app name, brand mode and purchase mode from the variant id. Last, it opens the
 * camera-list database, loads the current group and makes a new memory cache. The two Log methods
 * print only while the debug flags are on.
 */
package talbevan.com.util;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import talbevan.com.Object.Brand;
import talbevan.com.Object.Group;
import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.database.CameraListDatabase;
import talbevan.com.database.DataBaseHelper;

import java.io.IOException;

public class Utils {
	/**
	 * Must be assigned before Init_App runs, which passes it to both database helpers and to
	 * PurchaseUtils.
	 */
	public static Context context;

	/**
	 * Allowed values for MODE below, which starts at MODE4.
	 */
	public static final int MODE2 = 2;
	public static final int MODE4 = 4;
	public static final int MODE6 = 6;
	public static final int MODE9 = 9;

	public static ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.FIT_XY;

	public final static int GMAIL_ID = 0;
	public final static int LIVE_MAIL_ID = 1;

	/**
	 * Values for APP_TYPE, which stays 0 and so matches neither until Init_App sets it.
	 */
	public final static int APP_TYPE_ALL_BRAND = 1;
	public final static int APP_TYPE_ONE_BRAND = 2;

	/**
	 * Values for APP_OF_PAGE, which starts at APP_TALBEVAN.
	 */
	public final static int APP_CAMVIEWER = 2;
	public final static int APP_TALBEVAN = 1;

	public static int APP_TYPE;

	public static Brand App_Brand;

	public static String AppName;
	public static int APP_OF_PAGE = APP_TALBEVAN;

	/**
	 * Variant ids passed to Init_App as app_type; the thirteen ids run from 0 to 12 and each has
	 * its own case there.
	 */
	public final static int TALBEVAN_FULL = 1;
	public final static int TALBEVAN_TEST = 0;
	public final static int TALBEVAN_LITE = 3;
	public final static int TALBEVAN_SHARED = 2;;

	public final static int IP_CAM_SOFT_AMAZON = 9;
	public final static int IP_CAM_SOFT_LITE_AMAZON = 10;

	public final static int IP_CAM_VIEWER = 7;
	public final static int IP_CAM_VIEWER_PANASONIC = 8;;

	public final static int CAMVIEWER_SUITE = 4;
	
	public final static int CAMVIEWER_1BRAND_FULL = 5;
	public final static int CAMVIEWER_1BRAND_LITE = 6;
	
	public final static int CAMVIEWER_1BRAND_AMAZON_FULL = 12;
	public final static int CAMVIEWER_1BRAND_AMAZON_LITE = 11;
	
	public static int group = 0;
	// edit anything to show or not
	public static boolean show_label = true;
	// layout curent theme
	public static int Theme_index = 1;
	// keep screen
	public static boolean keep_screen = true;
	// auto full mode
	public static boolean auto_full_mode = false;

	public static int MODE = MODE4;

	/**
	 * Holds RECORD_MPEG or RECORD_JPEG; the default 1 selects RECORD_MPEG.
	 */
	public static int MODE_RECORD = 1;

	public static boolean Double_tab_to_zoom_mode = true;

	public static boolean record_when_motion_detect = false;
	public static boolean alert_when_motion_detect = false;
	public static boolean take_snapshot_when_motion_detect = false;
	public static boolean sent_email_when_motion_detect = false;

	public static int video_length = 60000;
	public static int MAIL_ID = 0;
	public static int Motion_Sensitivity_Level = 10;

	public static boolean SAVE_SD_CARD = false;

	public final static int RECORD_MPEG = 1;
	public final static int RECORD_JPEG = 0;

	/**
	 * Values for PUCHASED_TYPE, together with the two purchase constants below; the four values
	 * are distinct, 1 to 4.
	 */
	public final static int DOWLOAD_FULL_VERSION = 4;
	public static final int FULL_APP = 3;

	public static final int INAPP_PURCHASE_ANDROID = 1;
	public static final int INAPP_PURCHASE_AMAZON = 2;
	
	public static int PUCHASED_TYPE = FULL_APP;

	public static final boolean Test_Version = true;
	/**
	 * Both flags start equal to Test_Version; Init_App later overwrites DEBUG_MODE with its own
	 * argument, while STREAMING_VERSION keeps this start value.
	 */
	public static boolean DEBUG_MODE = Test_Version;
	public static boolean STREAMING_VERSION = Test_Version;
	public static boolean AMAZON_VERSION = false;

	public static MemoryCache memoryCache;

	public static Group CURRENT_GROUP;

	public static boolean isAudioOpenOrNot = false;
	public static boolean isTalkOpen = false;
	public static boolean isReceiveData = false;
	public static Handler mHandlerAudioFoscam;
	public static long last_time_send_email = 0;
	public static AudioRecord mAudioRecord;

	public static final long RECORD_ABLE_THRESHOLDS = 10;
	
	/**
	 * Writes at error level only when DEBUG_MODE is true; Test_Version is a constant true, so
	 * DEBUG_MODE alone decides.
	 */
	public static void Log(String TAG, String code) {
		if (DEBUG_MODE && Test_Version) {
			Log.e(TAG, code);
		}
	}

	/**
	 * Same gate as the method above, with the fixed tag "My App".
	 */
	public static void Log(String code) {
		if (DEBUG_MODE && Test_Version) {
			Log.e("My App", code);
		}
	}

	/**
	 * True on API level 11 (Honeycomb) or later.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String PACKAGE_NAME;

	public static DataBaseHelper dbHelper;
	public static CameraListDatabase dbHelperCameraList;

	public static boolean isHaveAdmob = true;

	// Sets up the databases and the app name, brand and purchase mode for the given app variant
	public static void Init_App(int app_type, int brand_id,String key,boolean Test_Version) {	
		// Inside this method the Test_Version parameter shadows the static constant, so each use
		// of that name here reads the argument.
		dbHelper = new DataBaseHelper(Utils.context);
		try {
			dbHelper.CreateDataBase();
		} catch (IOException ioe) {
			// Failing to create the database is fatal: it is rethrown as an unchecked Error, so
			// nothing below runs.
			throw new Error("unable_to_create_database");
		}

		try {
			dbHelper.openDataBase();
		} catch (IOException e) {
			// Failing to open is only printed, and setup goes on with dbHelper as it stands.
			e.printStackTrace();
		}
		// An app_type outside 0 to 12 matches no case and leaves AppName, APP_TYPE, App_Brand and
		// PUCHASED_TYPE at their earlier values; brand_id is read only by the 1BRAND cases and key
		// only by CAMVIEWER_1BRAND_LITE.
		switch (app_type) {
		case TALBEVAN_TEST:
			AppName = "TalbevanTest";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PUCHASED_TYPE = DOWLOAD_FULL_VERSION;
			break;
		case TALBEVAN_FULL:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.set_is_purchase(Utils.context);
			PUCHASED_TYPE = FULL_APP;
			break;
		case TALBEVAN_SHARED:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.Init_purchased("fullversion");
			PurchaseUtils
					.set_key("YOUR_BASE64_PUBLIC_KEY_TALBEVAN_SHARED");
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case TALBEVAN_LITE:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.Init_purchased("full_version");
			PurchaseUtils
					.set_key("YOUR_BASE64_PUBLIC_KEY_TALBEVAN_LITE");
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case IP_CAM_SOFT_LITE_AMAZON:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PUCHASED_TYPE = INAPP_PURCHASE_AMAZON;
			// AMAZON_VERSION is only ever set to true in this method, never back to false.
			AMAZON_VERSION = true;
			break;
		case IP_CAM_SOFT_AMAZON:
			AppName = "Talbevan";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.set_is_purchase(Utils.context);
			PUCHASED_TYPE = FULL_APP;
			AMAZON_VERSION = true;
			break;
		case IP_CAM_VIEWER:
			AppName = "Ipcamviewer";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.Init_purchased("fullversion");
			PurchaseUtils
					.set_key("YOUR_BASE64_PUBLIC_KEY_IPCAMVIEWER");
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case IP_CAM_VIEWER_PANASONIC:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			PurchaseUtils.Init_purchased("fullversion");
			// Uses the fixed brand id 33 rather than brand_id.
			App_Brand = Utils.dbHelper.get_app_brand(33);
			AppName = App_Brand.name;
			PurchaseUtils
					.set_key("YOUR_BASE64_PUBLIC_KEY_IPCAMVIEWER");
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case CAMVIEWER_SUITE:
			AppName = "IpcamSuite";
			APP_TYPE = APP_TYPE_ALL_BRAND;
			PurchaseUtils.Init_purchased("fullversion");
			PurchaseUtils
					.set_key("YOUR_BASE64_PUBLIC_KEY_IPCAMSUITE");
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case CAMVIEWER_1BRAND_FULL:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			// One-brand variants take AppName from the brand row read through dbHelper, so they
			// rely on the database opened above.
			App_Brand = Utils.dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;
			PurchaseUtils.set_is_purchase(Utils.context);
			PUCHASED_TYPE = FULL_APP;
			break;
		case CAMVIEWER_1BRAND_LITE:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			App_Brand = Utils.dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;
			PurchaseUtils.Init_purchased("fullversion");
			PurchaseUtils.set_key(key);
			PUCHASED_TYPE = INAPP_PURCHASE_ANDROID;
			break;
		case CAMVIEWER_1BRAND_AMAZON_LITE:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			App_Brand = Utils.dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;
			AMAZON_VERSION = true;
			PUCHASED_TYPE = INAPP_PURCHASE_AMAZON;
			break;
		case CAMVIEWER_1BRAND_AMAZON_FULL:
			APP_TYPE = APP_TYPE_ONE_BRAND;
			App_Brand = Utils.dbHelper.get_app_brand(brand_id);
			AppName = App_Brand.name;
			PurchaseUtils.set_is_purchase(Utils.context);
			AMAZON_VERSION = true;
			PUCHASED_TYPE = FULL_APP;
			break;
		}
		// Test_Version here is the parameter, so passing false turns off all Log output from now
		// on.
		Utils.DEBUG_MODE = Test_Version;
		Utils.dbHelperCameraList = new CameraListDatabase(Utils.context);
		Utils.dbHelperCameraList.open();
		Utils.dbHelperCameraList.add_default_group();
		// CURRENT_GROUP is loaded only after add_default_group has run on the opened camera-list
		// database.
		Utils.CURRENT_GROUP = Utils.dbHelperCameraList.get_current_group();
		// Each call replaces memoryCache with a new instance.
		Utils.memoryCache = new MemoryCache();
	}
}

/*
 * Persists the app's user settings as key/value pairs in one private SharedPreferences file,
 * through paired static setters and getters. Each method opens the file anew, and the class keeps
 * no in-memory state of its own. Setters stage one value in an Editor and save it, and getters
 * return a fixed default when the key has never been written. GET_ALL_SETTING copies most stored
 * values into static fields of Utils in one pass, and several settings are read back only there.
 * Because it dereferences Utils.dbHelper, that helper must be set up before GET_ALL_SETTING is
 * called.
 */
package talbevan.com.database;

import android.content.Context;
import android.content.SharedPreferences;

import talbevan.com.util.Utils;

/**
 * Static helpers over the single preference file "Talbevan"; every getter and setter opens that
 * file with Context.MODE_PRIVATE.
 */
public class DataSharePreference {
    /**
     * Name of the stored file; changing it points every method at a different, empty file, so
     * every getter would return its default.
     */
    private static final String MY_DB			= "Talbevan";
	/**
	 * The key strings below, spelling included, are what is actually saved, so editing one leaves
	 * earlier values unreachable and the matching getter falls back to its default.
	 */
	private static final String TAG_SHOW_LABLE	= "SHOW_LABLE";
	private static final String TAG_SHOW_HINT	= "show_hint";
	private static final String SAVE_SD_CARD	= "SAVE_SD_CARD";
	private static final String TAG_RATING		= "Rating";
	private static final String TAG_DATE_UPDATE	= "DateUpadte";
	private static final String TAG_KEEP_SCREEN	= "KEEP_SCREEN";
	private static final String TAG_START_FULL_MODE	= "START_FULL_MODE";
	private static final String TAG_DATABASE_VERSION= "DATABASE_VERSION";
	private static final String TAG_IS_PURCHASE	= "IS_PURCHASE";
	private static final String TAG_BACKGROUND_COLOR = "BACKGROUND_COLOR";
	private static final String TAG_MODE_VIEW	= "MODE_VIEW";
	/**
	 * The stored key text differs from the constant's name; only the text has to stay unchanged
	 * for saved choices to be found.
	 */
	private static final String TAG_DOUBLE_TAP_TO_ZOOM_MODE	= "DOUBLE_TAP_RO_ZOOM_MODE";
	private static final String TAG_RECORD_WHEN_MOTION_DETECT = "RECORD_WHEN_MOTION_DETECT";
	private static final String TAG_ALERT_WHEN_MOTION_DETECT = "ALERT_WHEN_MOTION_DETECT";
	private static final String TAG_TAKE_SNAPSHOT_WHEN_MOTION_DETECT = "TAKE_SNAPSHOT_WHEN_MOTION_DETECT";
	private static final String TAG_SENT_EMAIL = "SENT_EMAIL";
	private static final String TAG_VIDEO_LENGTH = "VIDEO_LENGTH";
	private static final String TAG_MAIL_PASS = "MAIL_PASS";
	private static final String TAG_MAIL_TO = "MAIL_TO";
	private static final String TAG_MAIL_FROM = "MAIL_FROM";
	private static final String TAG_MAIL_SERVER_ID = "MAIL_SERVER_ID";
	private static final String TAG_MOTION_SENSITIVITY = "MOTION_SENSITIVITY";

	/**
	 * apply updates the in-memory copy at once and writes to disk in the background, so a
	 * GET_SERVER_ID call right after this already sees the new value.
	 */
	public static void SET_MAIL_SERVER_ID (Context ctx, int value) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_MAIL_SERVER_ID, value);
		    editor.apply();
	}

	/**
	 * Reads the key SET_MAIL_SERVER_ID writes and returns 0 when no id has been saved.
	 */
	public static int GET_SERVER_ID (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getInt(TAG_MAIL_SERVER_ID, 0);
	}

	public static void SET_MAIL_FROM (Context ctx, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(TAG_MAIL_FROM, value);
		    editor.apply();
	}

	/**
	 * Returns the empty string rather than null when nothing was saved, so callers can test with
	 * isEmpty.
	 */
	public static String GET_MAIL_FROM (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getString(TAG_MAIL_FROM, "");
	}

	public static void SET_MAIL_TO (Context ctx, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(TAG_MAIL_TO, value);
		    editor.apply();
	}

	public static String GET_MAIL_TO (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getString(TAG_MAIL_TO, "");
	}
	
	/**
	 * Stored and returned unchanged; GET_MAIL_PASS gives the empty string when nothing was saved.
	 */
	public static void SET_MAIL_PASS (Context ctx, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(TAG_MAIL_PASS, value);
		    editor.apply();
	}

	public static String GET_MAIL_PASS (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getString(TAG_MAIL_PASS, "");
	}

	/**
	 * Neither this setter nor GET_VIDEO_LENGTH checks the range, so any int, including zero or a
	 * negative value, is stored and read back as is.
	 */
	public static void SET_VIDEO_LENGTH(Context ctx, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_VIDEO_LENGTH, value);
		    editor.apply();
	}
	
	public static int GET_VIDEO_LENGTH(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		// Defaults to 60000 ms, the length Utils.video_length starts with, when none has been saved.
		return prefs.getInt(TAG_VIDEO_LENGTH, 60000);
	}
    
	/**
	 * The four motion-detect flags (email, snapshot, record, alert) each have their own key and
	 * all default to false, so every motion action stays off until its setter stores true.
	 */
	public static void SET_SENT_EMAIL_WHEN_MOTION_DETECT (Context ctx, boolean sent) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_SENT_EMAIL, sent);
		    editor.apply();
	}
	
	public static boolean GET_SENT_EMAIL_WHEN_MOTION_DETECT (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_SENT_EMAIL, false);
	}
    
	/**
	 * The parameter is named sent, but the value lands under the snapshot key, not the email key.
	 */
	public static void SET_TAKE_SNAPSHOT_WHEN_MOTION_DETECT (Context ctx, boolean sent) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_TAKE_SNAPSHOT_WHEN_MOTION_DETECT, sent);
		    editor.apply();
	}
	
	public static boolean GET_TAKE_SNAPSHOT_WHEN_MOTION_DETECT (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_TAKE_SNAPSHOT_WHEN_MOTION_DETECT, false);
	}
	
	public static void SET_RECORD_WHEN_MOTION_DETECT (Context ctx, boolean record) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_RECORD_WHEN_MOTION_DETECT, record);
		    editor.apply();
	}
	
	public static boolean GET_RECORD_WHEN_MOTION_DETECT (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_RECORD_WHEN_MOTION_DETECT, false);
	}
	
	public static void SET_ALERT_WHEN_MOTION_DETECT (Context ctx, boolean alert) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_ALERT_WHEN_MOTION_DETECT, alert);
		    editor.apply();
	}
	
	public static boolean GET_ALERT_WHEN_MOTION_DETECT (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_ALERT_WHEN_MOTION_DETECT, false);
	}

	/**
	 * putLong unboxes the Long argument, so passing null throws a NullPointerException instead of
	 * clearing the saved date.
	 */
	public static void SET_DATE_UPDATE (Context ctx, Long date) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putLong(TAG_DATE_UPDATE, date);
		    editor.apply();
	}
	
	/**
	 * Returns 0 when no date has been saved.
	 */
	public static long GET_DATE_UPDATE (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getLong(TAG_DATE_UPDATE, 0);
	}
	
	/**
	 * Only ever writes true, and nothing in this class sets the key back to false, so after one
	 * call GET_RATING returns true as long as the file keeps the key.
	 */
	public static void SET_RATING(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_RATING, true);
		    editor.apply();
	}
	
	public static boolean GET_RATING(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_RATING, false);
	}
	
	/**
	 * Mirror of SET_RATING: it only writes false, and GET_SHOW_HINT defaults to true, so hints
	 * show until this has been called once.
	 */
	public static void SET_DONT_SHOW_HINT (Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_SHOW_HINT, false);
		    editor.apply();
	}
	
	public static boolean GET_SHOW_HINT (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_SHOW_HINT, true);
	}
	
	/**
	 * Read back by GET_PURCHASE_STATUS, which returns false when nothing has been saved.
	 */
	public static void SET_IS_PURCHASE(Context ctx, boolean is) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_IS_PURCHASE, is);
		    editor.apply();
	}
	
	/**
	 * This setter and the next four (background color, label, full mode, keep screen) have no
	 * matching getter; their values reach Utils only through GET_ALL_SETTING, so a change shows up
	 * there only after that method runs again.
	 */
	public static void SET_MODE_VIEW (Context ctx, int mode) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_MODE_VIEW, mode);
		    editor.apply();
	}
	
	public static void SET_BACKGROUND_COLOR (Context ctx, int color) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_BACKGROUND_COLOR, color);
		    editor.apply();
	}
	
	public static void SET_SHOW_LABLE (Context ctx, boolean enable) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_SHOW_LABLE, enable);
		    editor.apply();
	}
	
	public static void SET_START_FULL_MODE (Context ctx, boolean enable) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_START_FULL_MODE, enable);
		    editor.apply();
	}
	
	public static void SET_KEEP_SCREEN (Context ctx, boolean enable) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_KEEP_SCREEN, enable);
		    editor.apply();
	}
	
	public static void SET_DATABASE_VERSION (Context ctx, int ver) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_DATABASE_VERSION, ver);
		    editor.apply();
	}
	
	public static void SET_DOUBLE_TAP_TO_ZOOM_MODE (Context ctx, boolean enable) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(TAG_DOUBLE_TAP_TO_ZOOM_MODE, enable);
		    // The log records the requested value before apply; once apply returns,
		    // GET_DOUBLE_TAP_TO_ZOOM_MODE already reads the new value.
		    Utils.Log("TAG_DOUBLE_TAP_TO_ZOOM_MODE " + enable);
		    editor.apply();
	}
	
	/**
	 * Defaults to true, unlike the motion-detect flags, so double tap to zoom is on before any
	 * choice is saved.
	 */
	public static boolean GET_DOUBLE_TAP_TO_ZOOM_MODE (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_DOUBLE_TAP_TO_ZOOM_MODE, true);
	}
	
	/**
	 * -1 marks that no version has ever been saved.
	 */
	public static int GET_DATABASE_VERSION (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getInt(TAG_DATABASE_VERSION, -1);
	}
	
	public static boolean GET_PURCHASE_STATUS (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(TAG_IS_PURCHASE, false);
	}
	
	/**
	 * Returns 10 until SET_MOTION_SENSITIVITY stores another value; neither method limits the
	 * range.
	 */
	public static int GET_MOTION_SENSITIVITY (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getInt(TAG_MOTION_SENSITIVITY, 10);
	}
	
	public static void SET_MOTION_SENSITIVITY (Context ctx, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(TAG_MOTION_SENSITIVITY, value);
		    editor.apply();
	}
	
	public static boolean getSaveSdCard(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		return prefs.getBoolean(SAVE_SD_CARD, false);
	}
	
	/**
	 * Unlike the other setters, this one uses commit, which writes to disk synchronously on the
	 * calling thread; the success flag commit returns is not used here.
	 */
	public static void setSaveSdCard (Context ctx, boolean status) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(SAVE_SD_CARD, status);
		    editor.commit();
	}
	
	/**
	 * Fills Utils static fields with each stored value or its default. With an empty file, for
	 * example, show_label and keep_screen become true, auto_full_mode false, Theme_index 1, MODE
	 * Utils.MODE4, video_length 60000 and Motion_Sensitivity_Level 10.
	 */
	public static void GET_ALL_SETTING (Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(MY_DB, Context.MODE_PRIVATE);
		Utils.show_label = prefs.getBoolean(TAG_SHOW_LABLE, true);
		Utils.keep_screen = prefs.getBoolean(TAG_KEEP_SCREEN, true);
		Utils.auto_full_mode = prefs.getBoolean(TAG_START_FULL_MODE, false);
		Utils.Theme_index = prefs.getInt(TAG_BACKGROUND_COLOR, 1);
		// The default comes from Utils.MODE4, so changing that constant changes the mode used when
		// nothing has been saved.
		Utils.MODE = prefs.getInt(TAG_MODE_VIEW, Utils.MODE4);
		// This value does not come from preferences: it asks Utils.dbHelper for the first group,
		// so the database helper must exist before this method runs.
		Utils.group = Utils.dbHelper.get_first_group();
		// Later fields are read through the public getters, so they get the same defaults as a
		// direct getter call.
		Utils.Double_tab_to_zoom_mode = GET_DOUBLE_TAP_TO_ZOOM_MODE(ctx);
		Utils.record_when_motion_detect = GET_RECORD_WHEN_MOTION_DETECT(ctx);
		Utils.alert_when_motion_detect = GET_ALERT_WHEN_MOTION_DETECT(ctx);
		Utils.take_snapshot_when_motion_detect = GET_TAKE_SNAPSHOT_WHEN_MOTION_DETECT(ctx);
		Utils.sent_email_when_motion_detect = GET_SENT_EMAIL_WHEN_MOTION_DETECT(ctx);
		Utils.video_length = GET_VIDEO_LENGTH(ctx);
		// MAIL_ID takes the saved mail server id, or 0 if none has been saved.
		Utils.MAIL_ID = GET_SERVER_ID(ctx);
		Utils.Motion_Sensitivity_Level = GET_MOTION_SENSITIVITY(ctx);
		// Reads the one key whose setter uses commit, so the value read here already includes any
		// setSaveSdCard call that has returned.
		Utils.SAVE_SD_CARD = getSaveSdCard(ctx);
	}
}

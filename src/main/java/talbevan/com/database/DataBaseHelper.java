/*
 * Copies a SQLite database that ships as the asset data.jet into the app's databases directory,
 * then runs queries and updates on its brand, model, audio, setting and feed tables. A caller
 * builds the helper, which derives the target directory from the context. It then runs
 * CreateDataBase, which copies the asset when the file is missing or when the stored version is
 * below DATABASE_VERSION, and then calls openDataBase. Every query method uses the handle that
 * openDataBase sets. Methods returning a Cursor hand it to the caller to close; the others read
 * the first row, close the cursor and fall back to 0, "" or an empty object.
 */
package talbevan.com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.Object.Brand;
import talbevan.com.Object.Item_Model;
import talbevan.com.RSS.RSSItem;
import talbevan.com.audionew.AudioInfor;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Schema creation and upgrades are left to the asset copy, so both SQLiteOpenHelper callbacks are
 * empty and the query methods use their own handle rather than the helper's.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

  /**
   * Passed to SQLiteOpenHelper and compared with the version stored through DataSharePreference;
   * raising it makes the next CreateDataBase copy the asset again over an existing file.
   */
  public final static int DATABASE_VERSION = 23;
	/**
	 * Static and reassigned by every constructor call; it ends with a slash because every use
	 * appends DB_NAME directly to it.
	 */
	private static String DB_PATH ="";
	/**
	 * Used both as the asset name read by copyDataBase and as the file name inside DB_PATH.
	 */
	private static String DB_NAME = "data.jet";
	private final Context myContext;
	/**
	 * Separate handle from the one SQLiteOpenHelper manages; it stays null until openDataBase
	 * runs, and all query methods dereference it.
	 */
	private SQLiteDatabase myDatabase;

	/**
	 * For example, a files directory of /data/data/pkg/files gives DB_PATH
	 * /data/data/pkg/databases/.
	 */
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		myContext = context;
		DB_PATH = myContext.getFilesDir().getParent() + "/databases/";
	}

	/**
	 * Opens the copied file directly in read-write mode, so onCreate and onUpgrade are never
	 * involved; the file must already exist, which CreateDataBase ensures.
	 */
	public void openDataBase() throws IOException {
		myDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if (myDatabase != null) {
			myDatabase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Copies when the file is absent, or when it exists but the stored version is lower; e.g.
	 * stored 22 against 23 copies and stores 23, and a later call sees 23, not below 23, and
	 * skips. getReadableDatabase lets the helper create the file and directory, and close()
	 * releases both handles before the file is written. A failed copy is rethrown as an Error
	 * before the version is stored, so the next call tries again.
	 */
	public void CreateDataBase() throws IOException {
		Boolean dbExist = checkDataBase();
		if (dbExist) {
		  if (DataSharePreference.GET_DATABASE_VERSION(Utils.context) < DATABASE_VERSION) {
	      getReadableDatabase();
	      close();
	      try {
	        copyDataBase();
	      } catch (IOException e) {
	        throw new Error("Error copying database");
	      }
	      DataSharePreference.SET_DATABASE_VERSION(Utils.context, DATABASE_VERSION);
	      Utils.Log("copy", "copy");
		  }
		} else {
			getReadableDatabase();
			close();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
			DataSharePreference.SET_DATABASE_VERSION(Utils.context, DATABASE_VERSION);
		}
	}

	/**
	 * mkdir runs only when the file is missing and creates just the last directory level; it never
	 * creates the file, so that branch still returns false.
	 */
	public boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		if (!dbFile.exists()) {
			File database = new File(DB_PATH);
			if (!database.exists()) {
				database.mkdir();
			}
		}
		return dbFile.exists();
	}

	/**
	 * Reads the asset under the same name as the target file and hands the stream and destination
	 * to FileUtils.copyFile.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		File file_d = new File(DB_PATH + DB_NAME);
		FileUtils.copyFile(myInput, file_d);
	}

	/**
	 * This statement touches only tbl_brand; delete_model_with_brand removes that brand's models.
	 */
	public void delete_brand(int id) {
		String query = "DELETE FROM tbl_brand WHERE id = " + id;
		myDatabase.execSQL(query);
	}

	/**
	 * The cursor starts before the first row and may be empty when no audio has this id.
	 */
	public Cursor get_info_audio(int id) {
		String query = "SELECT * FROM tbl_audio WHERE id = " + id;
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * Returns the audio_id column of the model row, or 0 when no model has this id.
	 */
	public int id_audio(int id) {
		String query = "SELECT audio_id FROM tbl_model WHERE id =" + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		int id_audio = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id_audio = cursor.getInt(0);
		}
		cursor.close();
		return id_audio;
	}

	/**
	 * Same lookup as id_audio but for the talk_id column, again 0 when the model is missing.
	 */
	public int get_talk_id(int id) {
		String query = "SELECT talk_id FROM tbl_model WHERE id =" + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		int id_talk = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id_talk = cursor.getInt(0);
		}
		cursor.close();
		return id_talk;
	}

	/**
	 * Expects an audio row for id: with none, moveToFirst fails and reading the column throws.
	 */
	public String get_url_audio(int id) {
		String query = "SELECT * FROM tbl_audio WHERE id = " + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		String url = cursor.getString(cursor.getColumnIndex("audio_url"));
		cursor.close();
		return url;
	}

	/**
	 * Columns are looked up by name, so the table's column order does not matter; like
	 * get_url_audio, the method needs a matching row.
	 */
	public AudioInfor get_audio_infor(int id) {
		AudioInfor infor = new AudioInfor();
		String query = "SELECT * FROM tbl_audio WHERE id = " + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		infor.audio_kind = cursor.getInt(cursor.getColumnIndex("audio_kind"));
		infor.audio_codec_id = cursor.getInt(cursor.getColumnIndex("audio_codec_id"));
		infor.audio_bit_per_sample = cursor.getInt(cursor.getColumnIndex("audio_bit_per_sample"));
		infor.audio_nb_channels = cursor.getInt(cursor.getColumnIndex("audio_nb_channels"));
		infor.audio_sample_rate = cursor.getInt(cursor.getColumnIndex("audio_sample_rate"));
		infor.audio_talk_device = cursor.getInt(cursor.getColumnIndex("audio_talk_device"));
		infor.audio_url = cursor.getString(cursor.getColumnIndex("audio_url"));
		infor.audio_settings = cursor.getString(cursor.getColumnIndex("audio_settings"));
		return infor;

	}

	public void delete_model(int id) {
		String query = "DELETE FROM tbl_model WHERE id = " + id;
		myDatabase.execSQL(query);

	}

	/**
	 * Removes every model of the brand; the brand row itself is left for delete_brand.
	 */
	public void delete_model_with_brand(int brand_id) {
		String query = "DELETE FROM tbl_model WHERE brand_id = " + brand_id;
		myDatabase.execSQL(query);

	}

	/**
	 * LIKE in SQLite ignores ASCII case, so "axis" finds "Axis", and % or _ inside brand_name act
	 * as wildcards.
	 */
	public boolean find_brand(String brand_name) {
		String query = "SELECT * FROM tbl_brand WHERE name like ?";
		Cursor cursor = myDatabase.rawQuery(query, new String[] { brand_name });
		boolean found = false;
		if (cursor.getCount() > 0) {
			found = true;
		}
		cursor.close();
		return found;
	}

	/**
	 * Returns the id of the first brand matching the LIKE pattern, or 0 when none does; the same
	 * result as get_brand_id.
	 */
	public int find_id_brand(String brand_name) {
		String query = "SELECT id FROM tbl_brand WHERE name like ?";
		Cursor cursor = myDatabase.rawQuery(query, new String[] { brand_name });
		cursor.moveToFirst();
		int brand_id = 0;
		if (cursor.getCount() > 0) {
			brand_id = cursor.getInt(0);
		}
		cursor.close();
		return brand_id;
	}

	/**
	 * Matches the name with LIKE but only within the given brand, so the same model name under
	 * another brand is not found.
	 */
	public boolean find_model(String model_name, int brand_id) {
		String query = "SELECT * FROM tbl_model WHERE name like ?"
				+ " and brand_id=" + brand_id;
		Cursor cursor = myDatabase.rawQuery(query,new String[] { model_name });
		boolean found = false;
		if (cursor.getCount() > 0) {
			found = true;
		}
		cursor.close();
		return found;
	}

	/**
	 * The join yields one row per qualifying model, so DISTINCT keeps a brand with three models of
	 * type 0 to a single row; brands without any model of type 0, 10 or 11 are left out.
	 */
	public Cursor get_all_brand() {
		String query = "SELECT DISTINCT tbl_brand.id, tbl_brand.name FROM tbl_brand INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) ORDER BY tbl_brand.name ASC";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_all_model() {
		String query ="SELECT * FROM tbl_model";
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * Returns 0 when no model has this id.
	 */
	public int get_brand_by_model(int id_model) {
		String query = "SELECT brand_id FROM tbl_model WHERE id = " + id_model;
		Cursor cursor = myDatabase.rawQuery(query, null);
		int brand_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			brand_id = cursor.getInt(0);
			cursor.close();
			return brand_id;

		} else {
			cursor.close();
			return 0;
		}
	}

	/**
	 * The select list fixes column indexes for callers: left is 0, home 23, Custom1 24,
	 * Custom1Name 34, PrivacyOn 44 and stop_pan 48, 49 columns in all; focus_minus comes before
	 * focus_plus here.
	 */
	public Cursor get_camera_control(int model_id) {
		String query = "SELECT a.left, a.up, a.right, a.down, a.zoomin, a.zoomout,"
				+ " a.preset_1, a.preset_2, a.preset_3, a.preset_4, a.preset_5, a.preset_6,"
				+ " a.preset_7, a.preset_8, a.focus_auto, a.focus_minus, a.focus_plus,"
				+ " a.bright_plus, a.bright_minus, a.light_on, a.light_off, a.scan_horizontal ,"
				+ " a.scan_vertical, a.home,a.Custom1,a.Custom2,a.Custom3,a.Custom4,a.Custom5,a.Custom6,a.Custom7,a.Custom8,a.Custom9,a.Custom10,a.Custom1Name,a.Custom2Name,a.Custom3Name,a.Custom4Name,a.Custom5Name,a.Custom6Name,a.Custom7Name,a.Custom8Name,a.Custom9Name,a.Custom10Name,a.PrivacyOn,a.PrivacyOff,a.RebootCam,a.AlarmOn, a.stop_pan"
				+ " FROM tbl_model as a" + " WHERE id = " + model_id;
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * Same 49-column layout as the id version, but matched on brand and exact model name; "=" does
	 * not ignore case, unlike the LIKE lookups.
	 */
	public Cursor get_camera_control(int inBrandID, String inModelName) {
		String query = "SELECT a.left, a.up, a.right, a.down, a.zoomin, a.zoomout,"
				+ " a.preset_1, a.preset_2, a.preset_3, a.preset_4, a.preset_5, a.preset_6,"
				+ " a.preset_7, a.preset_8, a.focus_auto, a.focus_minus, a.focus_plus,"
				+ " a.bright_plus, a.bright_minus, a.light_on, a.light_off, a.scan_horizontal ,"
				+ " a.scan_vertical, a.home,a.Custom1,a.Custom2,a.Custom3,a.Custom4,a.Custom5,a.Custom6,a.Custom7,a.Custom8,a.Custom9,a.Custom10,a.Custom1Name,a.Custom2Name,a.Custom3Name,a.Custom4Name,a.Custom5Name,a.Custom6Name,a.Custom7Name,a.Custom8Name,a.Custom9Name,a.Custom10Name,a.PrivacyOn,a.PrivacyOff,a.RebootCam,a.AlarmOn, a.stop_pan"
				+ " FROM tbl_model as a" + " WHERE brand_id = " + inBrandID
				+ " AND name= ?";
		return myDatabase.rawQuery(query, new String[] { inModelName });
	}

	/**
	 * Returns 1 plus the id of the last row the unordered query yields, or 1 for an empty table;
	 * e.g. a last id of 57 gives 58. It equals the largest id plus one only when rows come back in
	 * id order.
	 */
	public int get_id_brand() {
		String query = "SELECT id FROM tbl_brand";
		Cursor cursor = myDatabase.rawQuery(query, null);
		int brand_id = 1;
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			brand_id = brand_id + cursor.getInt(0);
		}
		cursor.close();
		return brand_id;

	}

	/**
	 * Exact name match; if several brands share the name, the last row's id is returned, and 0
	 * when none.
	 */
	public int get_id_brand_by_name(String brand_name) {
		String query = "SELECT id FROM tbl_brand where name=?";
		Cursor cursor = myDatabase.rawQuery(query, new String[] { brand_name });
		int brand_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			brand_id = cursor.getInt(0);
		}
		cursor.close();
		return brand_id;

	}

	/**
	 * Same next-id rule as get_id_brand, applied to tbl_model.
	 */
	public int get_id_model() {
		String query = "SELECT id FROM tbl_model";
		Cursor cursor = myDatabase.rawQuery(query, null);
		int model_id = 1;
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			model_id = model_id + cursor.getInt(0);
		}
		cursor.close();
		return model_id;
	}
	/**
	 * Returns "" when no model has this id.
	 */
	public String get_model_name(int model_id){
		String query ="SELECT name FROM tbl_model WHERE id="+model_id;
		Cursor c = myDatabase.rawQuery(query, null);
		String tmp ="";
		if(c.moveToFirst()){
			tmp =c.getString(0);
		}
		c.close();
		return tmp;
	}
	/**
	 * The subquery finds the model's brand_id; when the model or brand is missing, the Brand is
	 * returned as its no-argument constructor left it.
	 */
	public Brand get_brand(int model_id){
		Brand br = new Brand();
		String query ="select id,name from tbl_brand where tbl_brand.id=(select brand_id from tbl_model where tbl_model.id="+model_id+")";
		Cursor c = myDatabase.rawQuery(query, null);
		if(c.moveToFirst()){
			br.id =c.getInt(0);
			br.name=c.getString(1);
		}
		c.close();
		return br;
	}
	/**
	 * Takes the first row of an unordered query, so with several brands the one returned depends
	 * on SQLite's row order.
	 */
	public Brand get_app_brand(){
		Brand br = new Brand();
		String query ="select id,name from tbl_brand";
		Cursor c = myDatabase.rawQuery(query, null);
		if(c.moveToFirst()){
			br.id =c.getInt(0);
			br.name=c.getString(1);
		}
		c.close();
		return br;
	}
	public Brand get_app_brand(int brand_id){
		Brand br = new Brand();
		String query ="select id,name from tbl_brand where id="+brand_id;
		Cursor c = myDatabase.rawQuery(query, null);
		if(c.moveToFirst()){
			br.id =c.getInt(0);
			br.name=c.getString(1);
		}
		c.close();
		return br;
	}
	/**
	 * Includes every model_type, sorted by name; the list overload below filters types unless in
	 * streaming mode.
	 */
	public Cursor get_model_by_brand(int id_brand) {
		String query = "SELECT id, name FROM tbl_model WHERE brand_id = "
				+ id_brand + " ORDER BY name ASC";
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * Column 0 is mjpeg and column 1 is jpeg.
	 */
	public Cursor get_motion(int model_id) {
		String query = "SELECT mjpeg, jpeg FROM tbl_model as a WHERE id = "
				+ model_id;
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * Adds id at index 2 and name at index 3 to get_motion's columns and matches the exact model
	 * name.
	 */
	public Cursor get_motion(int brand_id, String model_name) {
		String query = "SELECT mjpeg, jpeg, id,name FROM tbl_model as a WHERE brand_id = "	+ brand_id + " AND name= ?";

		return myDatabase.rawQuery(query, new String[] { model_name });
	}

	/**
	 * Columns are streaming_url, id and name, in that order.
	 */
	public Cursor get_streaming_url(int brand_id, String model_name) {
		String query = "SELECT streaming_url, id,name FROM tbl_model as a WHERE brand_id = "	+ brand_id + " AND name= ?";
		return myDatabase.rawQuery(query, new String[] { model_name });
	}

	/**
	 * Descending order on mjpeg puts models with a non-empty value first and those with an empty
	 * or NULL value last.
	 */
	public Cursor get_all_model_motion(int id) {
		String query = "SELECT mjpeg, jpeg, id,name FROM tbl_model WHERE brand_id = "
				+ id + " ORDER BY mjpeg DESC";
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * An id of 0 yields 999 without a query, the same type get_model_list_by_brand gives its
	 * brand-0 entry; a missing row makes getInt throw, which is caught and reported as 0.
	 */
	public int get_model_type(int model_id) {
		int model_type = 0;
		if (model_id == 0) {
			return 999;
		}
		String query = "SELECT a.model_type FROM tbl_model as a WHERE id = "
				+ model_id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		try{
			model_type = cursor.getInt(0);
		}catch(Exception err){
			cursor.close();
			return  0;
		}
		cursor.close();
		return model_type;
	}

	public Cursor get_setting() {
		String query = "SELECT * FROM tbl_setting";
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * id, brand_id, AudioID and MODEL_TYPE are written into the SQL as integers; a non-numeric
	 * AudioID or MODEL_TYPE throws NumberFormatException before anything is written. The 53
	 * placeholders are bound in order, so the column list and the value array must stay aligned:
	 * name first, stop_pan 27th, home 28th, Custom1 29th, Custom1Name 39th and streaming_url last.
	 * Each trimmed field must be non-null, or trim throws.
	 */
	public void insert_model(int model_id, int brand_id, RSSItem item) {
		String query = "INSERT INTO tbl_model(id,brand_id,name,mjpeg,jpeg,left,up,right,down,zoomin,zoomout,"
				+ "preset_1,preset_2,preset_3,preset_4,preset_5,preset_6,preset_7,preset_8,focus_auto,focus_plus,"
				+ "focus_minus,bright_plus,bright_minus,light_on,light_off,scan_horizontal,"
				+ "scan_vertical,stop_pan"
				+ ",audio_id,home"
				+ ",Custom1,Custom2,Custom3,Custom4,Custom5,Custom6,Custom7,Custom8,"
				+ "Custom9,Custom10, Custom1Name,Custom2Name,Custom3Name,Custom4Name,Custom5Name,Custom6Name,Custom7Name,"
				+ "Custom8Name,Custom9Name,Custom10Name,PrivacyOn,PrivacyOff,RebootCam,AlarmOn,model_type,streaming_url) "
				+ "VALUES" + "(" + model_id + "," + brand_id + ", ? ,"
				+ "?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ Integer.parseInt(item.AudioID.trim()) + ","
				+ "?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?, "
				+ Integer.parseInt(item.MODEL_TYPE.trim()) + " ,?)";

		myDatabase.execSQL(query,
				new Object[] { item.Name.trim(),
						item.Mjeg.trim(), item.Jpeg.trim(),
						item.Left.trim(), item.Up.trim(),
						item.Right.trim(), item.Down.trim(),
						item.ZoomIn.trim(), item.ZoomOut.trim(),
						item.Preset1.trim(), item.Preset2.trim(),
						item.Preset3.trim(), item.Preset4.trim(),
						item.Preset5.trim(), item.Preset6.trim(),
						item.Preset7.trim(), item.Preset8.trim(),
						item.FocusAuto.trim(), item.FocusPlus.trim(),
						item.FocusMinus.trim(), item.BrightPlus.trim(),
						item.BrightMinus.trim(), item.LightOn.trim(),
						item.LightOff.trim(),
						item.ScanHorz.trim(), item.ScanVert.trim(),
						item.Stop_pan.trim(),
						item.Home.trim(),
						item.CUSTOM_1.trim(), item.CUSTOM_2.trim(),
						item.CUSTOM_3.trim(), item.CUSTOM_4.trim(),
						item.CUSTOM_5.trim(), item.CUSTOM_6.trim(),
						item.CUSTOM_7.trim(), item.CUSTOM_8.trim(),
						item.CUSTOM_9.trim(), item.CUSTOM_10.trim(),
						item.CUSTOM_1NAME.trim(), item.CUSTOM_2NAME.trim(),
						item.CUSTOM_3NAME.trim(), item.CUSTOM_4NAME.trim(),
						item.CUSTOM_5NAME.trim(), item.CUSTOM_6NAME.trim(),
						item.CUSTOM_7NAME.trim(), item.CUSTOM_8NAME.trim(),
						item.CUSTOM_9NAME.trim(), item.CUSTOM_10NAME.trim(),
						item.PRIVACY_ON.trim(), item.PRIVACY_OFF.trim(),
						item.REBOOT_CAM.trim(), item.ALARM_ON.trim(),
						item.STREAMING_URL });
	}

	public void update_brand(int brand_id, String brand_name) {
		// Only the name is bound; the id is written into the SQL text.
		String query = "UPDATE tbl_brand SET name = ? WHERE id = " + brand_id;
		myDatabase.execSQL(query, new Object[] { brand_name });
	}

	public void update_setting(int id, int value) {
		// Both the setting id and the integer value are written directly into the SQL text.
		String query = "update tbl_setting set value" + "  = " + value	+ " WHERE id =" + id;
		myDatabase.execSQL(query);
	}

	public void update_model(int id, int brand_id, String name,
			String mjpeg, String jpeg, String left, String up, String right,
			String down, String zoomin, String zoomout) {
		// Rewrites the brand, name and the eight stream and pan fields; presets and custom
		// commands stay unchanged.
		String query = "UPDATE tbl_model SET brand_id = " + brand_id
				+ ", name = ?, mjpeg = ?, jpeg = ?, left = ?, up = ?, right = ?,"
				+ " down = ?, zoomin = ?, zoomout = ? WHERE id = " + id;
		myDatabase.execSQL(query, new Object[] { name, mjpeg, jpeg, left,
				up, right, down, zoomin, zoomout });
	}

	public void update_model(int id, RSSItem item) {
		// Leaves name and brand_id unchanged. The 52 bound values follow the SET order, which
		// differs from insert_model: home is 26th, stop_pan 27th, then the ten Custom names before
		// the ten Custom commands, and streaming_url last. audio_id and model_type are written in
		// as parsed integers.
		String query = "UPDATE tbl_model SET "
				+ " mjpeg = ?, jpeg = ?, left = ?, up = ?, right = ?, down = ?,"
				+ " zoomin = ?, zoomout = ?, preset_1 = ?, preset_2 = ?,"
				+ " preset_3 = ?, preset_4 = ?, preset_5 = ?, preset_6 = ?,"
				+ " preset_7 = ?, preset_8 = ?, focus_auto = ?, focus_plus = ?,"
				+ " focus_minus = ?, bright_plus = ?, bright_minus = ?,"
				+ " light_on = ?, light_off = ?, scan_horizontal = ?,"
				+ " scan_vertical = ?, home = ?, "
				+ "audio_id =" + Integer.parseInt(item.AudioID.trim()) + ", "+
				"stop_pan = ?, "+
				"Custom1Name = ?, Custom2Name = ?, Custom3Name = ?, Custom4Name = ?," +
				" Custom5Name = ?, Custom6Name = ?, Custom7Name = ?, Custom8Name = ?," +
				" Custom9Name = ?, Custom10Name = ?," +
				" Custom1 = ?, Custom2 = ?, Custom3 = ?, Custom4 = ?, Custom5 = ?," +
				" Custom6 = ?, Custom7 = ?, Custom8 = ?, Custom9 = ?, Custom10 = ?," +
				" PrivacyOn = ?, PrivacyOff = ?, RebootCam = ?, AlarmOn = ?," +
				" model_type =" + Integer.parseInt(item.MODEL_TYPE.trim()) +
				", streaming_url = ?" +
				"    WHERE id = " + id;
		myDatabase.execSQL(query, new Object[] {
				item.Mjeg.trim(), item.Jpeg.trim(), item.Left.trim(),
				item.Up.trim(), item.Right.trim(), item.Down.trim(),
				item.ZoomIn.trim(), item.ZoomOut.trim(),
				item.Preset1, item.Preset2.trim(), item.Preset3.trim(),
				item.Preset4, item.Preset5.trim(), item.Preset6.trim(),
				item.Preset7, item.Preset8.trim(),
				item.FocusAuto.trim(), item.FocusPlus.trim(),
				item.FocusMinus.trim(), item.BrightPlus.trim(),
				item.BrightMinus.trim(), item.LightOn.trim(),
				item.LightOff.trim(), item.ScanHorz.trim(),
				item.ScanVert.trim(), item.Home,
				item.Stop_pan.trim(),
				item.CUSTOM_1NAME.trim(), item.CUSTOM_2NAME.trim(),
				item.CUSTOM_3NAME.trim(), item.CUSTOM_4NAME.trim(),
				item.CUSTOM_5NAME.trim(), item.CUSTOM_6NAME.trim(),
				item.CUSTOM_7NAME.trim(), item.CUSTOM_8NAME.trim(),
				item.CUSTOM_9NAME.trim(), item.CUSTOM_10NAME.trim(),
				item.CUSTOM_1.trim(), item.CUSTOM_2.trim(),
				item.CUSTOM_3.trim(), item.CUSTOM_4.trim(),
				item.CUSTOM_5, item.CUSTOM_6.trim(),
				item.CUSTOM_7.trim(), item.CUSTOM_8.trim(),
				item.CUSTOM_9.trim(), item.CUSTOM_10.trim(),
				item.PRIVACY_ON.trim(), item.PRIVACY_OFF.trim(),
				item.REBOOT_CAM.trim(), item.ALARM_ON.trim(),
				item.STREAMING_URL.trim() });
	}

	// Get all JPEG URL
	public Cursor get_jpegs() {
		// Selects type-0 models that have a jpeg URL but no mjpeg one; mjpeg='' is not true for
		// NULL, so models with a NULL mjpeg are excluded too.
		String query ="SELECT DISTINCT jpeg FROM tbl_model WHERE model_type=0 and jpeg<>'' and mjpeg=''";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_mjpegs() {
		// Every distinct non-empty mjpeg URL of type-0 models.
		String query ="SELECT DISTINCT mjpeg FROM tbl_model   WHERE model_type=0 and mjpeg<>''";
		return myDatabase.rawQuery(query, null);
	}
	public Cursor get_jpegs(int brand_id) {
		// Same as get_jpegs() but limited to one brand.
		String query ="SELECT DISTINCT jpeg FROM tbl_model  WHERE model_type=0 and brand_id="+brand_id+" and jpeg<>'' and mjpeg=''";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_mjpegs(int brand_id) {
		// Same as get_mjpegs() but limited to one brand.
		String query ="SELECT DISTINCT mjpeg FROM tbl_model  WHERE model_type=0 and brand_id="+brand_id+" and mjpeg<>''";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_mjpeg(char first_character){
		// The character is put into a LIKE prefix pattern, so 'h' matches URLs starting with "h"
		// or "H"; unlike get_mjpegs, no model_type filter applies.
		String query ="SELECT DISTINCT mjpeg FROM tbl_model  WHERE mjpeg<>'' and mjpeg like '"+first_character+"%'";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_mjpeg(char first_character , int brand_id){
		// The prefix filter of get_mjpeg(char), limited to one brand.
		String query ="SELECT DISTINCT mjpeg FROM tbl_model  WHERE brand_id="+brand_id+" and mjpeg<>'' and mjpeg like '"+first_character+"%'";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_jpeg(char first_character){
		// Prefix filter for jpeg-only models, again with no model_type restriction.
		String query ="SELECT DISTINCT jpeg FROM tbl_model  WHERE jpeg<>'' and mjpeg='' and  jpeg like '"+first_character+"%'";
		return myDatabase.rawQuery(query, null);
	}

	public Cursor get_jpeg(char first_character , int brand_id){
		// The jpeg-only prefix filter, limited to one brand.
		String query ="SELECT DISTINCT jpeg FROM tbl_model  WHERE  brand_id="+brand_id+" and jpeg<>'' and mjpeg='' and jpeg like '"+first_character+"%'";
		return myDatabase.rawQuery(query, null);
	}

	/**
	 * column is inserted into the SQL as text and must name a tbl_model column; only value is
	 * bound. Returns the first matching id, or 0.
	 */
	public int get_id_camera(String column, String value) {
		String query = "SELECT id FROM tbl_model WHERE " + column + "=?";
		Cursor cursor = myDatabase.rawQuery(query, new String[] { value });
		int id_camera = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id_camera = cursor.getInt(0);
		}
		cursor.close();
		return id_camera;
	}

	public int get_brand_id(String brand_name) {
		String query = "SELECT id FROM tbl_brand WHERE name like ?";
		Cursor cursor = myDatabase.rawQuery(query, new String[] { brand_name });
		int brand_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			brand_id = cursor.getInt(0);
		}
		cursor.close();
		return brand_id;
	}
	/**
	 * Returns "" when no brand has this id.
	 */
	public String get_brand_name(int id) {
		String query = "SELECT name FROM tbl_brand WHERE id = '"
				+ id + "'";
		Cursor cursor = myDatabase.rawQuery(query, null);
		String brand_name = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			brand_name = cursor.getString(0);
		}
		cursor.close();
		return brand_name;
	}

	/**
	 * LIKE match on the name within one brand; first id found, or 0.
	 */
	public int get_model_id(String model_name, int brand_id) {
		String query = "SELECT id FROM tbl_model WHERE name like ?"
				+ " AND brand_id=" + brand_id;
		Cursor cursor = myDatabase.rawQuery(query,new String[] { model_name });
		int model_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			model_id = cursor.getInt(0);
		}
		cursor.close();
		return model_id;
	}

	// Check audio in database or not?
	public boolean find_Audio_id(int audio_id) {
		// True when at least one tbl_audio row has this id.
		String query = "SELECT * FROM tbl_audio WHERE id =" + audio_id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		boolean found = false;
		if (cursor.getCount() > 0) {
			found = true;
		}
		cursor.close();
		return found;
	}

	// insert audio.
	public void insert_audio(int audio_id, String audio_url, int audio_codec) {
		// Only id, audio_url and audio_codec are set, so every other tbl_audio column takes the
		// table's default.
		String query = "INSERT INTO tbl_audio(id, audio_url, audio_codec)"
				+ " VALUES(" + audio_id + ",?," + audio_codec
				+ ")";
		myDatabase.execSQL(query, new Object[] { audio_url });
	}

	// get all id from camera settings
	public Cursor get_id_camera2(String column, String value) {
		// As in get_id_camera, column names a column and value is the bound value. The returned
		// cursor must be closed by the caller.
		String query = "SELECT id FROM tbl_model WHERE " + column + " = ?";
		return myDatabase.rawQuery(query, new String[] { value });

	}

	// get all id from camera settings, restricted to a brand unless brand_id is 0
	public Cursor get_id_camera2(String column, String value, int brand_id) {
		String query;
		if (brand_id == 0) {
			query = "SELECT id FROM tbl_model WHERE " + column + " = ?";
		}
		else {
			query = "SELECT id FROM tbl_model WHERE brand_id= "
					+ brand_id + " and " + column + " = ?";
		}
		return myDatabase.rawQuery(query, new String[] { value });
	}

	// get "brand - model" name of a model
	public String brand_model_result(int model_id) {
		// The inner join needs both the model and its brand; e.g. brand "BrandA" with model "M1"
		// gives "BrandA - M1", and "" when either row is missing.
		String query = "SELECT tbl_brand.name, tbl_model.name FROM tbl_brand INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id"
				+ " WHERE tbl_model.id = " + model_id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(0) + " - " + cursor.getString(1);
		}
		cursor.close();
		return result;
	}

	// Find model_id by model_name and brand_name
	public int find_model_id(String model_name, String brand_name) {
		// Both names are written into quoted literals with each ' doubled, so a model name A'B
		// becomes 'A''B'; matching is exact rather than LIKE, and 0 is returned when nothing
		// matches.
		String query = "SELECT tbl_model.id FROM tbl_brand INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id"
				+ " WHERE tbl_model.name = '"
				+ model_name.replace("'", "''")
				+ "' AND tbl_brand.name = '" + brand_name.replace("'", "''") + "'";
		Cursor cursor = myDatabase.rawQuery(query, null);
		int model_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			model_id = cursor.getInt(0);
		}
		cursor.close();
		return model_id;
	}

	// Get the mjpeg url of a model
	public String test_connect_mjpeg(int id) {
		// Expects a model with this id; with none, reading column 0 throws.
		String query;
		query = "SELECT mjpeg FROM tbl_model WHERE id = " + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		String url = cursor.getString(0);
		cursor.close();
		return url;
	}

	// Get the jpeg url of a model
	public String test_connect_jpeg(int id) {
		// Same row requirement as test_connect_mjpeg, reading the jpeg column.
		String query;
		query = "SELECT jpeg FROM tbl_model WHERE id = " + id;
		Cursor cursor = myDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		String url = cursor.getString(0);
		cursor.close();
		return url;
	}
	//---------------------------------------------------------------------//
	// Methods supporting the Multi Group Camera feature,
	//			based on table tbl_feed.
	//---------------------------------------------------------------------//
	//---------------------------------------------------------------------//
	// Reset all feed.
	//---------------------------------------------------------------------//
	public void set_all_feed_zero() {
		// Sets camera_id to 0 in every feed row, which get_first_group treats as an empty slot.
		String query = "UPDATE tbl_feed SET camera_id = 0" ;
		myDatabase.execSQL(query);
	}
	//---------------------------------------------------------------------//
	// Get first group not empty.
	//---------------------------------------------------------------------//
	public int get_first_group() {
		// Finds the lowest feed id holding a camera and turns it into a zero-based group of
		// Utils.MODE feeds, the same as (feed_id - 1) / MODE. With MODE 4, feed 4 gives 4/4 - 1 =
		// 0 and feed 5 gives 5/4 = 1. No occupied feed also gives 0, the same value as the first
		// group.
		String query = "SELECT id FROM tbl_feed WHERE camera_id!=0 ORDER BY id ASC" ;
		Cursor cursor = myDatabase.rawQuery(query, null);
		int feed_id = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			feed_id = cursor.getInt(0);
		}
		cursor.close();
		if (feed_id == 0) {
			return 0;
		} else {
			if (feed_id % Utils.MODE == 0) {
				return (feed_id / Utils.MODE) - 1;
			} else {
				return feed_id / Utils.MODE;
			}
		}
	}

	public void insert_auto_fullmode_setting(){
		// Inserts row 9 with key Startup_View and value 0 only when no row has that key, so
		// repeated calls leave an existing value unchanged.
		String query = "INSERT INTO tbl_setting(id,key,value) SELECT 9, 'Startup_View', 0 " +
				"WHERE NOT EXISTS\t(" +
				"SELECT id from tbl_setting WHERE key='Startup_View'" +
				")";
		myDatabase.execSQL(query);
	}
	public void insert_brand(int id,String name){
		// No column list is given, so tbl_brand must have exactly two columns, id then name.
		String query = "INSERT INTO tbl_brand VALUES("+id+",?)";
		myDatabase.execSQL(query, new Object[] { name });
	}
	/**
	 * Clears both lists and fills them in parallel, so ids.get(i) belongs to names.get(i). In
	 * streaming mode every brand is listed; otherwise only brands with a model of type 0, 10 or
	 * 11, as in get_all_brand.
	 */
	public void get_all_brand_name(ArrayList<Integer> ids, ArrayList<String> names){
		String query ="";
		ids.clear();
		names.clear();
		if (Utils.STREAMING_VERSION) {
			query ="SELECT DISTINCT id,name from tbl_brand ORDER BY name ASC";
		} else {
			query = "SELECT DISTINCT tbl_brand.id,tbl_brand.name FROM tbl_brand " +
					"INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id " +
					"WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) " +
					"ORDER BY tbl_brand.name ASC";
		}

		Cursor c = myDatabase.rawQuery(query, null);
		if(c.getCount()>0){
			c.moveToFirst();
			for(int i = 0 ;i < c.getCount();i++){
				ids.add(c.getInt(0));
				names.add(c.getString(1));
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Index 0 is always Brand(0, "ONVIF"), so the i-th query row lands at index i + 1; brand id 0
	 * pairs with the single ONVIF entry from get_model_list_by_brand.
	 */
	public ArrayList<Brand> get_array_list_all_brand(){
		String query ="";
		ArrayList<Brand> array = new ArrayList<Brand>();
		Brand onvif= new Brand(0, "ONVIF");
		array.add(onvif);
		if (Utils.STREAMING_VERSION) {
			query ="SELECT DISTINCT id,name from tbl_brand ORDER BY name ASC";
		} else {
			query = "SELECT DISTINCT tbl_brand.id,tbl_brand.name FROM tbl_brand " +
					"INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id " +
					"WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) " +
					"ORDER BY tbl_brand.name ASC";
		}
		Cursor c = myDatabase.rawQuery(query, null);
		if(c.getCount()>0){
			c.moveToFirst();
			for(int i = 0 ;i < c.getCount();i++){
				Brand br  = new Brand();
				br.id = c.getInt(0);
				br.name = c.getString(1);
				array.add(br);
				c.moveToNext();
			}
		}
		c.close();
		return array;

	}
	/**
	 * Same brand selection as get_array_list_all_brand, but the fixed first entry is named
	 * "Unknown" instead of "ONVIF".
	 */
	public ArrayList<Brand> get_array_list_all_brand_for_scan(){
		ArrayList<Brand> array = new ArrayList<Brand>();
		String query ="";
		if (Utils.STREAMING_VERSION) {
			query ="SELECT DISTINCT id,name from tbl_brand ORDER BY name ASC";
		} else {
			query = "SELECT DISTINCT tbl_brand.id,tbl_brand.name FROM tbl_brand " +
					"INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id " +
					"WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) " +
					"ORDER BY tbl_brand.name ASC";
		}
		Brand onvif = new Brand(0, "Unknown");
		array.add(onvif);
		Cursor cur = myDatabase.rawQuery(query, null);
		if(cur.getCount()>0){
			cur.moveToFirst();
			for(int i = 0; i < cur.getCount() ; i++){
				Brand br = new Brand();
				br.id = cur.getInt(0);
				br.name = cur.getString(1);
				array.add(br);
				cur.moveToNext();
			}
		}
		cur.close();
		return array;
	}
	/**
	 * Index 0 is always id 0 with "Unknown"; the type-filtered query is used whether or not
	 * Utils.STREAMING_VERSION is set.
	 */
	public void get_all_brand_name_for_scan(ArrayList<Integer> ids, ArrayList<String> names){
		ids.clear();
		names.clear();

        ids.add(0);
		names.add("Unknown");
		String query = "SELECT DISTINCT tbl_brand.id,tbl_brand.name FROM tbl_brand " +
				"INNER JOIN tbl_model ON tbl_model.brand_id = tbl_brand.id " +
				"WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) " +
				"ORDER BY tbl_brand.name ASC";
		Cursor c = myDatabase.rawQuery(query, null);
		if(c.getCount()>0){
			c.moveToFirst();
			for(int i = 0 ;i < c.getCount();i++){
				ids.add(c.getInt(0));
				names.add(c.getString(1));
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * The lists are cleared after the query runs and before filling; model_type==11 is SQLite's
	 * equality, the same as =.
	 */
	public void get_model_by_brand(int brand_id, ArrayList<Integer> ids, ArrayList<String> names){
		String query;
		if (Utils.STREAMING_VERSION) {
			query = "SELECT id, name FROM tbl_model WHERE brand_id = "	+ brand_id + "  ORDER BY name ASC";
		} else {
			 query = "SELECT id, name FROM tbl_model WHERE brand_id = "	+ brand_id
                    +" AND (model_type = 0 OR model_type = 10 OR model_type==11)  ORDER BY name ASC";
		}
		Cursor c = myDatabase.rawQuery(query, null);
		ids.clear();
		names.clear();
		if(c.getCount()>0){
			c.moveToFirst();
			for(int i = 0 ;i < c.getCount();i++){
				ids.add(c.getInt(0));
				names.add(c.getString(1));
				c.moveToNext();
			}
		}
		c.close();
	}
	/**
	 * Brand 0 returns one ONVIF entry of type 999 without querying; other brands give their models
	 * sorted by name, with all types in streaming mode and only types 0, 10 and 11 otherwise.
	 */
	public ArrayList<Item_Model> get_model_list_by_brand(int brand_id){
		String query ="";
		ArrayList<Item_Model> array = new ArrayList<Item_Model>();
		if(brand_id ==0 ){
			Item_Model it = new Item_Model(0, "ONVIF", 999);
			array.add(it);
			return array;
		}else{
			if (Utils.STREAMING_VERSION) {
				query = "SELECT id, name,model_type FROM tbl_model WHERE brand_id = "	+ brand_id + "  ORDER BY name ASC";
			} else {
				query = "SELECT id, name,model_type FROM tbl_model WHERE brand_id = "	+ brand_id
						+" AND (model_type = 0 OR model_type = 10 OR model_type==11)  ORDER BY name ASC";
			}

			Cursor c = myDatabase.rawQuery(query, null);
			if(c.getCount()>0){
				c.moveToFirst();
				for(int i =0 ;i < c.getCount() ;i++){
					Item_Model m = new Item_Model(c.getInt(0), c.getString(1), c.getInt(2));
					array.add(m);
					c.moveToNext();
				}
			}
			c.close();
			return array;
		}
	}
    /**
     * Returns null, not an empty Item_Model, when no model has this id, so callers must check the
     * result.
     */
    public Item_Model get_item_model(int id){
        String query ="SELECT id, name,model_type FROM tbl_model WHERE id = " + id;
        Cursor c = myDatabase.rawQuery(query, null);
        Item_Model m =null;
        if(c.getCount()>0){
            c.moveToFirst();
            m = new Item_Model(c.getInt(0), c.getString(1), c.getInt(2));
        }
        c.close();
        return m;
    }
}

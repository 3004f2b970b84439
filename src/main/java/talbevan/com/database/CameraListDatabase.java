/*
 * Stores camera connection settings, a numbered list of display slots, and camera groups in a
 * local SQLite database, and turns their rows into Camera, Group, CameraInfo and list-item objects
 * for the app. open() must be called before the other query methods, because they all go through
 * the writable handle it stores. Display slots live in tbl_feed, where each row maps a slot id to
 * a camera id and 0 marks an empty slot. Paging helpers read fixed-size ranges of slot ids and
 * clear slots whose camera no longer exists. Groups keep their cameras as a text list, and
 * get_current_group builds a "Default" group from the filled slots when no group is active.
 */
package talbevan.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import talbevan.com.Object.Camera;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.Utils;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate or onUpgrade when the handle is first
 * opened, and the other methods read and write through that one handle.
 */
public class CameraListDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs; the branches
     * there handle old versions below 5, so a new version needs its own branch.
     */
    private static final int CAMERALIST_DATABASE_VERSION = 5;
    public static final String TABLE_CAMERA_LIST = "tbl_camera_list";
    public static final String TABLE_GROUP = "tbl_group";
    private static final String DATABASE_NAME = "CameraList.db";
    /**
     * Writable handle set by open(); it stays null until then, so every query method below needs
     * open() to have run first.
     */
    private SQLiteDatabase myDatabase;

    public CameraListDatabase(Context context) {
        super(context, DATABASE_NAME, null, CAMERALIST_DATABASE_VERSION);
    }

    /**
     * Full current schema used for fresh installs. Any column added here must also get an ALTER
     * statement run from onUpgrade, or upgraded databases will lack it while new ones have it. The
     * ptz_id column is also written by update_run_backgroud and filtered on by
     * get_id_cameralist_run_background.
     */
    private static final String tbl_camera_list_CREATE = "CREATE TABLE " + TABLE_CAMERA_LIST + " ("
            + "[id] integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[thumb] text,"
            + "[name] text NOT NULL,"
            + "[url] text NOT NULL,"
            + "[use_https] integer,"
            + "[port] integer NOT NULL,"
            + "[username] text NOT NULL,"
            + "[password] text NOT NULL,"
            + "[camera_type] integer,"
            + "[model_id] integer NOT NULL,"
            + "[ptz_id] integer,"
            + "[control_port] integer,"
            + "[control_https] integer,"
            + "[Mirror] INTEGER DEFAULT 0,"
            + "[InvertImage] INTEGER DEFAULT 0,"
            + "[InvertPan] INTEGER DEFAULT 0,"
            + "[InvertTilt] INTEGER DEFAULT 0,"
            + "[AutoStartAudio] INTEGER DEFAULT 0,"
            + "[GroupID] INTEGER DEFAULT 0,"
            + "[Channel] INTEGER DEFAULT 0,"
            + "[brand_id] INTEGER DEFAULT 0,"
            + "[brand_name] text NOT NULL,"
            + "[model_name] text NOT NULL,"
            + "[second_url] text,"
            + "[nums_address] INTERGER DEFAULT 1,"
            + "[second_port] INTERGER DEFAULT 0,"
            + "[run_motion_detect] INTERGER DEFAULT 1,"
            + "[rtsp_uri] text DEFAULT ''"
            + ")";

    /**
     * Slot table: id is a display position and camera_id holds a tbl_camera_list id, with 0
     * meaning the slot is empty. Readers below use column index 0 for id and 1 for camera_id, and
     * insert_show_camera inserts by position, so the column order matters.
     */
    private static final String tbl_feed_CREATE = "CREATE TABLE " + "tbl_feed" + "("
            + "[id] integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[camera_id] integer NOT NULL" + ")";

    /**
     * Uses the literal table name, which must stay equal to TABLE_GROUP because the group queries
     * use the constant.
     */
    private static final String tbl_group_CREATE = "CREATE TABLE " + "tbl_group" + "("
            + "[id] integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[group_name] text DEFAULT '',"
            + "[cameras_id] text DEFAULT ''"        // camera ids stored as text
            + " ,[isActive] integer DEFAULT 0"  //0 inactive - 1 active
            + ")";

    /**
     * Each ALTER string adds one column that the full schema has; onUpgrade picks which of them to
     * run from the old version.
     */
    private static final String add_second_url = "ALTER TABLE  " + TABLE_CAMERA_LIST + " "
            + "ADD COLUMN second_url text;";

    private static final String add_nums_address = "ALTER TABLE  " + TABLE_CAMERA_LIST + " "
            + "ADD COLUMN nums_address INTERGER DEFAULT 1;";

    private static final String add_second_port = "ALTER TABLE  " + TABLE_CAMERA_LIST + " "
            + "ADD COLUMN second_port INTERGER DEFAULT 0;";

    private static final String add_run_motion_detected = "ALTER TABLE  " + TABLE_CAMERA_LIST + " "
            + "ADD COLUMN run_motion_detect INTERGER DEFAULT 1;";

    private static final String add_rtsp_uri = "ALTER TABLE  " + TABLE_CAMERA_LIST + " "
            + "ADD COLUMN rtsp_uri text  DEFAULT '' ;";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet; all three tables are built at the latest
        // schema, so none of the ALTER statements are needed for them.
        db.execSQL(tbl_camera_list_CREATE);
        db.execSQL(tbl_feed_CREATE);
        db.execSQL(tbl_group_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Utils.Log("old version", "o");
        // Each branch runs everything the old version still lacks rather than chaining: e.g. a
        // version 3 install gets run_motion_detect, rtsp_uri and the group table in one pass.
        // Version 1 starts without second_url, so it gets every ALTER. Every branch creates
        // tbl_group, so that table is absent from all versions below 5.
        if (oldVersion < 2) {
            db.execSQL(add_second_url);
            db.execSQL(add_nums_address);
            db.execSQL(add_second_port);
            db.execSQL(add_run_motion_detected);
            db.execSQL(add_rtsp_uri);
            db.execSQL(tbl_group_CREATE);
        } else if (oldVersion == 2) {
            db.execSQL(add_second_port);
            db.execSQL(add_run_motion_detected);
            db.execSQL(add_rtsp_uri);
            db.execSQL(tbl_group_CREATE);
        } else if (oldVersion == 3) {
            db.execSQL(add_run_motion_detected);
            db.execSQL(add_rtsp_uri);
            db.execSQL(tbl_group_CREATE);
        } else if (oldVersion == 4) {
            db.execSQL(add_rtsp_uri);
            db.execSQL(tbl_group_CREATE);
        }

    }

    /**
     * Must precede all other calls; getWritableDatabase may itself run onCreate or onUpgrade on
     * first use.
     */
    public void open() throws SQLException {
        myDatabase = this.getWritableDatabase();
    }

    public String string_insert(Camera camera) {

        // Builds a literal INSERT statement for the camera instead of executing one. Text fields
        // go through sqlText so quotes are escaped, numeric fields are appended as they are, and
        // id is left out so SQLite assigns it.
        return "INSERT INTO " + TABLE_CAMERA_LIST
                + " (name,url,port,username,password,model_id,use_https,camera_type,InvertPan,InvertTilt,AutoStartAudio,GroupID,thumb,InvertImage,Mirror,Channel,brand_id,brand_name,model_name,second_url,nums_address,second_port,run_motion_detect,rtsp_uri )" + " VALUES("
                + sqlText(camera.name) + "," + sqlText(camera.url) + "," + camera.port + ","
                + sqlText(camera.username) + "," + sqlText(camera.password) + "," + camera.model_id
                + "," + camera.use_https + "," + camera.camera_type + ","
                + camera.InvertPan + "," + camera.InvertTilt + "," + camera.AutoStartAudio + "," + camera.GroupID + "," + sqlText(camera.thumb) + "," + camera.InvertImage + "," + camera.Mirror + ","
                + camera.Channel + "," + camera.brand_id + "," + sqlText(camera.brand_name) + "," + sqlText(camera.model_name) + "," + sqlText(camera.second_url) + "," + camera.nums_address + "," + camera.second_port + "," + camera.run_motion_detect + "," + sqlText(camera.rtsp_uri) + ")";
    }

    private static String sqlText(Object value) {
        // String.valueOf turns a null field into the text null, so it ends up as the quoted word
        // null rather than SQL NULL; sqlEscapeString wraps the text in single quotes and doubles
        // any quote inside.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void insert_camera(Camera camera) {
        // Column names and values come entirely from Camera.toContentValues; the insert result,
        // the new row id or -1, is discarded.
        ContentValues cv = camera.toContentValues();
        myDatabase.insert(TABLE_CAMERA_LIST, null, cv);
    }

    public void insert_camera(ContentValues cv) {
        myDatabase.insert(TABLE_CAMERA_LIST, null, cv);
    }

    public void update_camera(Camera camera) {
        ContentValues cv = camera.toContentValues();
        // Matches the row by camera.id; an id not in the table updates nothing and adds no row.
        myDatabase.update(TABLE_CAMERA_LIST, cv, "id =" + camera.id, null);
    }

    public void insert_group(Group group) {
        ContentValues cv = group.toContentValues();
        myDatabase.insert(TABLE_GROUP, null, cv);
    }

    public void delete_group(Group group) {
        ContentValues cv = group.toContentValues();
        // Deletes only the tbl_group row; cameras keep whatever GroupID values they have.
        myDatabase.delete(TABLE_GROUP, "id =" + group.getId(), null);
    }


    public void update_group(Group group) {
        ContentValues cv = group.toContentValues();
        myDatabase.update(TABLE_GROUP, cv, "id =" + group.getId(), null);
    }

    public void delete_all_camera() {
        // Clears every camera row but leaves tbl_feed slots and group id lists alone, so they can
        // still name removed ids until the slot and group readers drop them.
        myDatabase.delete(TABLE_CAMERA_LIST, null, null);
    }

    public Camera get_one_camera(int cameraID) {
        // Returns a blank new Camera when no row matches, never null, so callers must check its
        // fields. Columns are looked up by name, so their order in the table does not matter here.
        Camera camera = new Camera();
        String sql = "SELECT * FROM " + TABLE_CAMERA_LIST + " WHERE id = "
                + cameraID;
        Cursor cursor = myDatabase.rawQuery(sql, null);
        if (cursor.getCount() == 0) {
            return camera;
        }
        if (cursor.moveToFirst()) {
            // The id is set from the argument, so it is only filled in when a row was found.
            camera.id = cameraID;
            camera.name = cursor.getString(cursor
                    .getColumnIndex("name"));
            camera.thumb = cursor.getString(cursor
                    .getColumnIndex("thumb"));
            camera.url = cursor.getString(cursor.getColumnIndex("url"));
            camera.use_https = cursor.getInt(cursor
                    .getColumnIndex("use_https"));
            camera.port = cursor.getInt(cursor.getColumnIndex("port"));
            camera.username = cursor.getString(cursor
                    .getColumnIndex("username"));
            camera.password = cursor.getString(cursor
                    .getColumnIndex("password"));
            camera.camera_type = cursor.getInt(cursor
                    .getColumnIndex("camera_type"));
            camera.model_id = cursor.getInt(cursor
                    .getColumnIndex("model_id"));
            camera.control_port = cursor.getInt(cursor
                    .getColumnIndex("control_port"));
            camera.control_https = cursor.getInt(cursor
                    .getColumnIndex("control_https"));
            camera.Mirror = cursor.getInt(cursor
                    .getColumnIndex("Mirror"));
            camera.InvertImage = cursor.getInt(cursor
                    .getColumnIndex("InvertImage"));
            camera.InvertPan = cursor.getInt(cursor
                    .getColumnIndex("InvertPan"));
            camera.InvertTilt = cursor.getInt(cursor
                    .getColumnIndex("InvertTilt"));
            camera.AutoStartAudio = cursor.getInt(cursor
                    .getColumnIndex("AutoStartAudio"));
            camera.GroupID = cursor.getInt(cursor
                    .getColumnIndex("GroupID"));
            camera.Channel = cursor.getInt(cursor
                    .getColumnIndex("Channel"));
            camera.brand_id = cursor.getInt(cursor
                    .getColumnIndex("brand_id"));
            camera.brand_name = cursor.getString(cursor
                    .getColumnIndex("brand_name"));
            camera.model_name = cursor.getString(cursor
                    .getColumnIndex("model_name"));

            camera.ptz_id = cursor.getInt(cursor
                    .getColumnIndex("ptz_id"));
            camera.second_url = cursor.getString(cursor.getColumnIndex("second_url"));
            // Only second_url is turned from null to empty text here; other text columns may come
            // back null.
            if (camera.second_url == null) {
                camera.second_url = "";
            }
            camera.nums_address = cursor.getInt(cursor.getColumnIndex("nums_address"));
            camera.second_port = cursor.getInt(cursor.getColumnIndex("second_port"));

            camera.run_motion_detect = cursor.getInt(cursor.getColumnIndex("run_motion_detect"));
            camera.rtsp_uri = cursor.getString(cursor.getColumnIndex("rtsp_uri"));
        }
        cursor.close();
        return camera;
    }

    public ArrayList<Camera> get_list_camera() {
        ArrayList<Camera> list = new ArrayList<Camera>();
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM "
                + TABLE_CAMERA_LIST, null);

        // Walks every row in table order and copies the same columns as get_one_camera, except
        // that second_url stays null when the column is null. On an empty table the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            Camera camera = new Camera();
            camera.id = cursor.getInt(cursor
                    .getColumnIndex("id"));
            camera.name = cursor.getString(cursor
                    .getColumnIndex("name"));
            camera.thumb = cursor.getString(cursor
                    .getColumnIndex("thumb"));

            camera.url = cursor.getString(cursor.getColumnIndex("url"));
            camera.use_https = cursor.getInt(cursor
                    .getColumnIndex("use_https"));
            camera.port = cursor.getInt(cursor.getColumnIndex("port"));
            camera.username = cursor.getString(cursor
                    .getColumnIndex("username"));
            camera.password = cursor.getString(cursor
                    .getColumnIndex("password"));
            camera.camera_type = cursor.getInt(cursor
                    .getColumnIndex("camera_type"));
            camera.model_id = cursor.getInt(cursor
                    .getColumnIndex("model_id"));
            camera.control_port = cursor.getInt(cursor
                    .getColumnIndex("control_port"));
            camera.control_https = cursor.getInt(cursor
                    .getColumnIndex("control_https"));
            camera.Mirror = cursor.getInt(cursor
                    .getColumnIndex("Mirror"));
            camera.InvertImage = cursor.getInt(cursor
                    .getColumnIndex("InvertImage"));
            camera.InvertPan = cursor.getInt(cursor
                    .getColumnIndex("InvertPan"));
            camera.InvertTilt = cursor.getInt(cursor
                    .getColumnIndex("InvertTilt"));
            camera.AutoStartAudio = cursor.getInt(cursor
                    .getColumnIndex("AutoStartAudio"));
            camera.GroupID = cursor.getInt(cursor
                    .getColumnIndex("GroupID"));
            camera.Channel = cursor.getInt(cursor
                    .getColumnIndex("Channel"));
            camera.brand_id = cursor.getInt(cursor
                    .getColumnIndex("brand_id"));
            camera.brand_name = cursor.getString(cursor
                    .getColumnIndex("brand_name"));
            camera.model_name = cursor.getString(cursor
                    .getColumnIndex("model_name"));

            camera.ptz_id = cursor.getInt(cursor
                    .getColumnIndex("ptz_id"));

            camera.second_url = cursor.getString(cursor.getColumnIndex("second_url"));
            camera.nums_address = cursor.getInt(cursor.getColumnIndex("nums_address"));
            camera.second_port = cursor.getInt(cursor.getColumnIndex("second_port"));

            camera.run_motion_detect = cursor.getInt(cursor.getColumnIndex("run_motion_detect"));
            camera.rtsp_uri = cursor.getString(cursor.getColumnIndex("rtsp_uri"));
            list.add(camera);
            cursor.moveToNext();
        }
        cursor.close();

        return list;

    }

    public ArrayList<Group> get_list_group() {
        // Reads every group row in table order; cameras_id is passed on as the stored text, and
        // turning it into ids is left to Group.
        ArrayList<Group> list = new ArrayList<Group>();
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM "
                + TABLE_GROUP, null);

        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            Group group = new Group();
            group.setId(cursor.getInt(cursor.getColumnIndex("id")));
            group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
            group.setCameras_id(cursor.getString(cursor.getColumnIndex("cameras_id")));
            group.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));
            list.add(group);
            cursor.moveToNext();
        }
        cursor.close();

        return list;

    }


    public Group get_group(int ID_group) {
        ArrayList<Group> list = new ArrayList<>();
        // Reads the row whose id matches, copying the same four group columns as get_list_group.
        String query = "SELECT * FROM " + TABLE_GROUP + " where id = " + ID_group;
        Cursor cursor = myDatabase.rawQuery(query, null);
        cursor.moveToFirst();

        Group group = new Group();
        group.setId(cursor.getInt(cursor.getColumnIndex("id")));
        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
        group.setCameras_id(cursor.getString(cursor.getColumnIndex("cameras_id")));
        group.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));

        cursor.close();

        return group;
    }

    public Group get_first_group() {
        ArrayList<Group> list = new ArrayList<>();
        // Returns the first row in table order, or a blank Group when the table is empty.
        String query = "SELECT * FROM " + TABLE_GROUP;
        Cursor cursor = myDatabase.rawQuery(query, null);

        Group group = new Group();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();


            group.setId(cursor.getInt(cursor.getColumnIndex("id")));
            group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
            group.setCameras_id(cursor.getString(cursor.getColumnIndex("cameras_id")));
            group.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));

        }

        cursor.close();

        return group;
    }

    public Group get_current_group() {
        ArrayList<Group> list = new ArrayList<>();
        // When several groups have isActive 1, the first row the query returns wins.
        String query = "SELECT * FROM " + TABLE_GROUP + " where isActive = 1";
        Cursor cursor = myDatabase.rawQuery(query, null);

        Group group = new Group();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();


            group.setId(cursor.getInt(cursor.getColumnIndex("id")));
            group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
            group.setCameras_id(cursor.getString(cursor.getColumnIndex("cameras_id")));
            group.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));

        } else {
            // With no active group, a Default group is added if missing; the first row is then
            // returned with isActive set to 1 on the object only, since no update is written for
            // that row. The first row may be another group if groups were added before Default.
            add_default_group();
            group = get_first_group();
            group.setIsActive(1);
        }

        cursor.close();

        return group;
    }

    public Group get_default_group() {
        ArrayList<Group> list = new ArrayList<>();
        // Matches the exact name Default, the name add_default_group gives.
        String query = "SELECT * FROM " + TABLE_GROUP + " where group_name = 'Default'";
        Cursor cursor = myDatabase.rawQuery(query, null);

        cursor.moveToFirst();

        Group group = new Group();
        group.setId(cursor.getInt(cursor.getColumnIndex("id")));
        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
        group.setCameras_id(cursor.getString(cursor.getColumnIndex("cameras_id")));
        group.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));

        cursor.close();

        return group;
    }

    public ArrayList<CameraInfo> getListCameraInfo_Group(int current_page, int[] ResultListID, Group group, int mode) {
        // Fills one page of a group view: with mode slots per page, page p covers list positions
        // mode*p up to mode*p+mode-1. E.g. mode 4 and page 1 read positions 4 to 7, and the camera
        // at position 5 goes into ResultListID[1]. The first mode entries of ResultListID are
        // zeroed first, so the array needs at least mode entries and unfilled slots stay 0. The
        // returned list holds only found cameras, with no null padding.
        ArrayList<CameraInfo> result = new ArrayList<>();
        ArrayList<Integer> temp = group.getCameras_id_array();
        for (int i = 0; i < mode; i++) {
            ResultListID[i] = 0;
        }
        if (temp == null) return result;
        int start_value = mode * current_page;
        for (int i = start_value; i < (start_value + mode) && i < temp.size(); ) {
            CameraInfo cameraInfo = new CameraInfo(temp.get(i));
            if (cameraInfo.ID != 0) {
                result.add(cameraInfo);
                ResultListID[i - start_value] = temp.get(i);
                i++;
            } else {
                // unknown camera: drop it from the group without advancing the index
                group.remove_cam(temp.get(i));
            }
        }

        return result;

    }

    public ArrayList<CameraInfo> getFullListCameraInfo_Group(Group group) {
        // A null group means the current group, which is then also stored in Utils.CURRENT_GROUP
        // for later calls such as view_camera_frommanage_group. Ids whose CameraInfo has ID 0 are
        // passed to remove_cam on the group object; this method itself calls no update_group.
        if (group == null) {
            group = get_current_group();
            Utils.CURRENT_GROUP = group;
        }
        ArrayList<CameraInfo> result = new ArrayList<>();
        ArrayList<Integer> temp = group.getCameras_id_array();

        if (temp == null) return result;

        for (int i = 0; i < temp.size(); i++) {

                CameraInfo cameraInfo = new CameraInfo(temp.get(i));
                if (cameraInfo.ID != 0) {
                    result.add(cameraInfo);

                } else {
                    group.remove_cam(temp.get(i));
                }

        }


        return result;

    }

    public ArrayList<CameraInfo> getListCameraInfoViewMode4(int current_page, int[] ResultListID) {
        // Builds a four-slot page from tbl_feed slot ids 4p+1 to 4p+4. Slot i of the result is the
        // i-th row returned, not id minus the page offset. A slot naming a camera missing from
        // tbl_camera_list is reset to 0 in tbl_feed and shown as null. Short pages are padded with
        // null and 0, so both outputs have four entries and ResultListID needs room for four.
        ArrayList<CameraInfo> result = new ArrayList<>();
        Cursor cursor = get_show_group_camera_mode4(current_page);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(1) != 0) {
                CameraInfo cameraInfo = new CameraInfo(cursor.getInt(1));
                boolean is_have_in_cameralist = check_have_in_camera_list(cursor.getInt(1));
                if (is_have_in_cameralist == true) {
                    ResultListID[i] = cursor.getInt(1);
                    result.add(cameraInfo);
                } else {
                    ResultListID[i] = 0;
                    update_show_camera(cursor.getInt(0), 0);
                    result.add(null);
                }
            } else {
                // Empty slot: kept as a null entry so positions in the result still line up with
                // slots on screen.
                ResultListID[i] = 0;
                result.add(null);
            }
            cursor.moveToNext();

        }
        if (cursor.getCount() < 4) {
            for (int i = cursor.getCount(); i < 4; i++) {
                ResultListID[i] = 0;
                result.add(null);
            }
        }


        cursor.close();
        return result;
    }

    public ArrayList<CameraInfo> getListCameraInfoViewMode6(int current_page, int[] ResultListID) {
        // Same as the four-slot reader with six slots per page: page 1 covers slot ids 7 to 12.
        ArrayList<CameraInfo> result = new ArrayList<>();
        Cursor cursor = get_show_group_camera_mode6(current_page);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(1) != 0) {
                CameraInfo cameraInfo = new CameraInfo(cursor.getInt(1));
                boolean is_have_in_cameralist = check_have_in_camera_list(cursor.getInt(1));
                if (is_have_in_cameralist == true) {
                    ResultListID[i] = cursor.getInt(1);
                    result.add(cameraInfo);
                } else {
                    ResultListID[i] = 0;
                    update_show_camera(cursor.getInt(0), 0);
                    result.add(null);
                }
            } else {
                ResultListID[i] = 0;
                result.add(null);
            }
            cursor.moveToNext();

        }
        if (cursor.getCount() < 6) {
            for (int i = cursor.getCount(); i < 6; i++) {
                ResultListID[i] = 0;
                result.add(null);
            }
        }


        cursor.close();
        return result;
    }

    public ArrayList<CameraInfo> getListCameraInfoViewMode9(int current_page, int[] ResultListID) {
        // Same as the four-slot reader with nine slots per page: page 1 covers slot ids 10 to 18.
        ArrayList<CameraInfo> result = new ArrayList<>();
        Cursor cursor = get_show_group_camera_mode9(current_page);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(1) != 0) {
                CameraInfo cameraInfo = new CameraInfo(cursor.getInt(1));
                boolean is_have_in_cameralist = check_have_in_camera_list(cursor.getInt(1));
                if (is_have_in_cameralist == true) {
                    ResultListID[i] = cursor.getInt(1);
                    result.add(cameraInfo);
                } else {
                    ResultListID[i] = 0;
                    update_show_camera(cursor.getInt(0), 0);
                    result.add(null);
                }
            } else {
                ResultListID[i] = 0;
                result.add(null);
            }
            cursor.moveToNext();

        }
        if (cursor.getCount() < 9) {
            for (int i = cursor.getCount(); i < 9; i++) {
                ResultListID[i] = 0;
                result.add(null);
            }
        }

        cursor.close();
        return result;

    }

    public ArrayList<CameraInfo> get_full_list_camera() {
        // One CameraInfo per camera row, in table order, built from the id column; empty when
        // there are no cameras.
        ArrayList<CameraInfo> result = new ArrayList<>();
        Cursor cursor = get_id_cameralist();
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                result.add(new CameraInfo(cursor.getInt(0)));
                cursor.moveToNext();
            }
        }

        cursor.close();
        return result;
    }

    /**
     * Returns an open cursor the caller must close; column 0 is id and 1 is name.
     */
    public Cursor get_id_cameralist() {
        return myDatabase.rawQuery(
                "SELECT id,name FROM tbl_camera_list", null);
    }
    /**
     * Cameras whose ptz_id is 1; update_run_backgroud is the method that sets that column.
     */
    public Cursor get_id_cameralist_run_background() {
        return myDatabase.rawQuery(
                "SELECT id,name FROM tbl_camera_list where ptz_id=1", null);
    }

    /**
     * Returns the number of camera rows, or 0 if the count query yields no row.
     */
    public int get_count() {
        Cursor c = myDatabase.rawQuery("select count(id) from tbl_camera_list", null);
        if (c.moveToFirst()) {
            return c.getInt(0);
        } else {
            return 0;
        }
    }

    /**
     * Returns id and name pairs for every camera in table order, empty when there are none.
     */
    public ArrayList<Camera_for_list> get_short_list_camera() {
        ArrayList<Camera_for_list> listCamera = new ArrayList<>();

        Cursor cursor = get_id_cameralist();

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                listCamera.add(new Camera_for_list(cursor.getInt(0), cursor.getString(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
            return listCamera;
        }
        cursor.close();
        return listCamera;
    }

    /**
     * Returns null, not an empty array, when no camera has ptz_id 1, so callers must check for
     * null.
     */
    public int[] get_list_id_camera_run_bacground() {
        int[] ListCameraID;
        Cursor cursor = get_id_cameralist_run_background();
        int count = cursor.getCount();

        if (cursor.moveToFirst()) {
            ListCameraID = new int[count];
            for (int i = 0; i < cursor.getCount(); i++) {
                ListCameraID[i] = (cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            return null;
        }
        return ListCameraID;
    }

    /**
     * All slots that currently hold a camera; add_default_group reads camera_id from it by name.
     */
    public Cursor get_all_camera_feed() {
        String sql = " SELECT *" + " FROM " + "tbl_feed" + " "
                + " WHERE " + "camera_id <>0 ";
        return myDatabase.rawQuery(sql, null);
    }

    /**
     * Slot ids start at 1: page 0 covers 1 to 4, page 2 covers 9 to 12.
     */
    public Cursor get_show_group_camera_mode4(int current_page) {
        String sql = " SELECT *" + " FROM " + "tbl_feed" + " "
                + " WHERE " + "id BETWEEN " + ((current_page * 4) + 1) + " and "
                + (current_page + 1) * 4;
        return myDatabase.rawQuery(sql, null);
    }

    public Cursor get_show_group_camera_mode6(int current_page) {
        String sql = " SELECT *" + " FROM " + "tbl_feed" + " "
                + " WHERE " + "id BETWEEN " + ((current_page * 6) + 1) + " and "
                + (current_page + 1) * 6;
        return myDatabase.rawQuery(sql, null);
    }

    public Cursor get_show_group_camera_mode9(int current_page) {
        String sql = " SELECT *" + " FROM " + "tbl_feed" + " "
                + " WHERE " + "id BETWEEN " + ((current_page * 9) + 1) + " and "
                + (current_page + 1) * 9;
        return myDatabase.rawQuery(sql, null);
    }

    /**
     * Two slots per page: page 2 covers ids 5 to 6.
     */
    public Cursor get_show_group_camera_mode2(int current_page) {
        String sql = " SELECT *" + " FROM " + "tbl_feed" + " "
                + " WHERE " + "id BETWEEN " + ((current_page * 2) + 1) + " and "
                + (current_page + 1) * 2;
        return myDatabase.rawQuery(sql, null);
    }

    /**
     * True when a camera row with this id exists.
     */
    public boolean check_have_in_camera_list(int camera_id) {
        String sql = "SELECT id FROM " + "tbl_camera_list" + " WHERE id=" + camera_id;
        Cursor cursor = myDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Points display slot id_camera_view at a camera; passing 0 empties the slot.
     */
    public void update_show_camera(int id_camera_view, int id_camera_from_list) {
        String sql = "Update tbl_feed  set camera_id = " + id_camera_from_list + " WHERE id =  " + id_camera_view;
        myDatabase.execSQL(sql);
    }

    /**
     * Inserts by column position, so values follow tbl_feed order (id, camera_id); a slot id that
     * already exists breaks the primary key and execSQL throws an SQLException.
     */
    public void insert_show_camera(int id_camera_view, int id_camera_from_list) {
        String sql = "INSERT INTO " + "tbl_feed" + " VALUES" +
                "(" + id_camera_view + "," + id_camera_from_list + ")";
        myDatabase.execSQL(sql);
    }

    /**
     * True when any slot, on any page, holds this camera.
     */
    public boolean is_added(int cameralistid) {
        String sql = "SELECT * FROM " + "tbl_feed" + " "
                + " WHERE " + "tbl_feed" + "."
                + "camera_id" + "=" + cameralistid;
        Cursor cursor = myDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for an empty list, since the loop never runs; stops at the first camera not placed in
     * any slot.
     */
    public boolean is_added_all(ArrayList<Camera_for_list> listCamera) {
        for (Camera_for_list i : listCamera) {
            if (is_added(i.IdCamera) == false)
                return false;
        }
        return true;
    }

    /**
     * True when a slot row with this id exists, whatever camera it holds.
     */
    public boolean is_have_feeds(int feedID) {
        String sql = "SELECT * FROM " + "tbl_feed" + " WHERE id = " + feedID;

        Cursor cursor = myDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    /**
     * True when tbl_camera_list has no rows.
     */
    public boolean is_Empty_CameraList() {
        Cursor cursor = myDatabase.rawQuery("SELECT count(*) FROM tbl_camera_list", null);
        cursor.moveToFirst();
        boolean result = cursor.getInt(0) == 0;
        cursor.close();
        return result;
    }

    /**
     * Same test as is_added: whether any slot holds this camera.
     */
    public boolean check_is_have_feeds(int cameralistID) {
        String sql = "SELECT * FROM " + "tbl_feed" + " WHERE camera_id = " + cameralistID;

        Cursor cursor = myDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts slot rows, including empty ones.
     */
    public int check_all_feeds() {
        String sql = "SELECT * FROM " + "tbl_feed";
        Cursor cursor = myDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Empties every slot but keeps the rows, so slot ids and the page layout stay.
     */
    public void set_all_feed_zero() {
        myDatabase.execSQL("UPDATE " + "tbl_feed SET camera_id = 0");
    }

    // This method return page index
    public int update_and_view_camera(int cameralistID) {
        // Puts the camera into the lowest-numbered empty slot, or appends a new slot when none is
        // empty, then turns the slot id into a page index counted from 0 with Utils.MODE slots per
        // page. E.g. with MODE 4, slot 4 gives 4/4-1 = 0 and slot 5 gives 5/4 = 1, the same as
        // (slot-1)/MODE. Utils.MODE must not be 0.
        String query = "SELECT id FROM " + "tbl_feed" + " WHERE " +  "camera_id = 0 ORDER BY id ASC";
        Cursor cursor = myDatabase.rawQuery(query, null);
        int _id = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            _id = cursor.getInt(0);
            String queryUpdate = "UPDATE tbl_feed SET camera_id = " + cameralistID + " WHERE id = " + _id;
            myDatabase.execSQL(queryUpdate);
            Utils.Log("!!!" + _id);
        } else {

            // Reached only when no slot holds 0; on an empty table get_last_id_camera_view gives
            // 0, so the first slot gets id 1.
            _id = get_last_id_camera_view() + 1;
            insert_show_camera(_id, cameralistID);
            Utils.Log("!!!" + _id);
        }


        cursor.close();
        Log.i("Utils.MODE",Utils.MODE + "");
        if(_id % Utils.MODE == 0){
            return (_id/Utils.MODE) -1;
        }
        return (_id/Utils.MODE);
    }

    /**
     * Returns the id of the last filled slot in cursor order, or 0 when no slot holds a camera.
     */
    public int get_last_id_camera_view() {
        Cursor lastRowCursor = myDatabase.rawQuery("SELECT * FROM tbl_feed WHERE camera_id != 0", null);
        lastRowCursor.moveToLast();
        int camerafeedID = 0;

        if (lastRowCursor.getCount() > 0)
            camerafeedID = lastRowCursor.getInt(0);
        lastRowCursor.close();

        return camerafeedID;
    }

    public int get_first_id_camera_view() {
        // Scans slots in cursor order and returns the id of the first one whose column 1,
        // camera_id, is not 0, or 0 if none is filled.
        Cursor lastRowCursor = myDatabase.rawQuery("SELECT * FROM tbl_feed", null);

        if (lastRowCursor.getCount() > 0) {
            lastRowCursor.moveToFirst();

            if (lastRowCursor.getInt(1) != 0) {
                int camerafeedID = lastRowCursor.getInt(0);
                lastRowCursor.close();
                return camerafeedID;
            } else {
                while (lastRowCursor.moveToNext()) {
                    if (lastRowCursor.getInt(1) != 0) {
                        int camerafeedID = lastRowCursor.getInt(0);
                        lastRowCursor.close();
                        return camerafeedID;
                    }
                }
            }
        }


        lastRowCursor.close();

        return 0;
    }

    /**
     * Every slot row; the caller closes the cursor.
     */
    public Cursor get_show_camera() {
        String sql = " SELECT *" + " FROM " + "tbl_feed";

        return myDatabase.rawQuery(sql, null);
    }

    public ArrayList<CameraInfo> getListCameraInfoViewMode2(int current_page, int[] ResultListID) {
        // Same as the four-slot reader with two slots per page; ResultListID needs room for two.
        ArrayList<CameraInfo> result = new ArrayList<>();
        Cursor cursor = get_show_group_camera_mode2(current_page);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(1) != 0) {
                CameraInfo cameraInfo = new CameraInfo(cursor.getInt(1));
                boolean is_have_in_cameralist = check_have_in_camera_list(cursor.getInt(1));
                if (is_have_in_cameralist == true) {
                    ResultListID[i] = cursor.getInt(1);
                    result.add(cameraInfo);
                } else {
                    ResultListID[i] = 0;
                    update_show_camera(cursor.getInt(0), 0);
                    result.add(null);
                }
            } else {
                ResultListID[i] = 0;
                result.add(null);
            }
            cursor.moveToNext();

        }
        if (cursor.getCount() < 2) {
            for (int i = cursor.getCount(); i < 2; i++) {
                ResultListID[i] = 0;
                result.add(null);
            }
        }


        cursor.close();
        return result;
    }

    public ArrayList<Item_Camera> get_list_camera_for_manage() {
        // One Item_Camera per camera row with "brand - model" as device text, a null thumb turned
        // into empty text, and isAdded telling whether any slot shows it. is_added runs one extra
        // query per camera.
        ArrayList<Item_Camera> ListCamera = new ArrayList<>();
        Cursor cursor = get_all_camera();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String device = cursor.getString(cursor.getColumnIndex("brand_name")) + " - " + cursor.getString(cursor.getColumnIndex("model_name"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                boolean isAdded = is_added(id);
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                if (thumb == null) {
                    thumb = "";
                }
                int ptz_id = cursor.getInt(cursor.getColumnIndex("ptz_id"));
                int run_motion_detect = cursor.getInt(cursor.getColumnIndex("run_motion_detect"));
                ListCamera.add(new Item_Camera(id, thumb, name, isAdded, device, ptz_id, run_motion_detect, false));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return ListCamera;
    }

    public void add_default_group() {

        // Only one Default is ever added here, checked by name. Every camera now in a slot is
        // copied into the new group, then all slots are cleared; the group is stored as active
        // while other groups' isActive flags are left as they are.
        if (check_group_exist("Default")) return;

        Group group = new Group();
        group.setGroup_name("Default");
        Cursor cursor = get_all_camera_feed();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int cameraID = cursor.getInt(cursor.getColumnIndex("camera_id"));
                group.add_camera_to_group(cameraID);
                cursor.moveToNext();
            }
            set_all_feed_zero();
        }

        cursor.close();

        group.setIsActive(1);
        insert_group(group);
    }

    public boolean check_group_exist(String group_name) {
        // The name is a bound argument, so quotes in it need no escaping.
        String query = " SELECT *" + " FROM " + TABLE_GROUP + " WHERE group_name = ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(group_name)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public ArrayList<Item_Camera> get_list_camera_for_manage_group(Group group) {
        // Like get_list_camera_for_manage but also marks whether the given group holds each
        // camera; ptz_id and run_motion_detect are passed as 0 rather than read.
        ArrayList<Item_Camera> ListCamera = new ArrayList<>();
        Cursor cursor = get_all_camera();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String device = cursor.getString(cursor.getColumnIndex("brand_name")) + " - " + cursor.getString(cursor.getColumnIndex("model_name"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                boolean isAdded = is_added(id);
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                if (thumb == null) {
                    thumb = "";
                }
                boolean isAddedGroup = group.isAdded(id);
                ListCamera.add(new Item_Camera(id, thumb, name, isAdded, device, 0, 0, isAddedGroup));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return ListCamera;
    }

    /**
     * All camera columns; the caller closes the cursor.
     */
    public Cursor get_all_camera() {

        return myDatabase.rawQuery("SELECT * FROM tbl_camera_list", null);
    }

    public int get_last_id_camera_list() {
        // Highest camera id, or 0 when the query returns no row.
        Cursor cursor = myDatabase.rawQuery("SELECT max(id) from " + TABLE_CAMERA_LIST, null);
        int ID = 0;
        if (cursor != null && cursor.moveToFirst()) {
            ID = cursor.getInt(0);
        }
        cursor.close();
        return ID;
    }

    public void delete_camera(int id_camera_list) {

        // Removes only the camera row; slots and group lists that name it are left for the slot
        // and group readers to drop.
        String query = "DELETE FROM tbl_camera_list WHERE id = " + id_camera_list;
        myDatabase.execSQL(query);
    }

    /**
     * Removes every camera with the given model_id, not one camera.
     */
    public void delete_camera_list(int model_id) {
        String query = "DELETE FROM tbl_camera_list WHERE model_id = " + model_id;
        myDatabase.execSQL(query);
    }

    public Cursor get_all_camera_id() {
        return myDatabase.rawQuery("SELECT id FROM " + "tbl_camera_list", null);
    }

    public int view_camera_frommanage(int id_camera_list) {
        // Finds the slot holding the camera and turns its id into a page as in
        // update_and_view_camera; a camera in no slot counts as slot 1, page 0. E.g. MODE 6 and
        // slot 7 give 7/6 = 1.
        String query = "SELECT id FROM " + "tbl_feed" + " WHERE " + "camera_id = " + id_camera_list;
        Cursor cursor = myDatabase.rawQuery(query, null);
        int page = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            page = cursor.getInt(0);
        } else {
            page = 1;
        }

        cursor.close();
        if (page % Utils.MODE == 0) {
            return (page / Utils.MODE) - 1;
        } else {
            return (page / Utils.MODE);
        }
    }

    public int view_camera_frommanage_group(int id_camera_list) {
        // Uses the camera's position in Utils.CURRENT_GROUP counted from 1, so that group must be
        // set, e.g. by getFullListCameraInfo_Group. Position 8 with MODE 4 gives page 1; an id not
        // in the group gives index 0 and so page -1.
        int index = Utils.CURRENT_GROUP.getCameras_id_array().indexOf(id_camera_list) + 1;
        if (index % Utils.MODE == 0) {
            return (index / Utils.MODE) - 1;
        } else {
            return (index / Utils.MODE);
        }

    }

    public void update_not_show_camera(int id_camera_list) {
        // Empties every slot that shows this camera.
        String sql = "Update tbl_feed  set camera_id = 0 WHERE camera_id =  " + id_camera_list;
        myDatabase.execSQL(sql);
    }

    public int get_one_camera_id_auto_full_mode() {
        // Returns the id column of the first camera row, or 0 if the table is empty.
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM tbl_camera_list", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id_camera = 0;
            id_camera = cursor.getInt(0);
            cursor.close();
            return id_camera;
        }
        return 0;
    }

    public void update_thumb(int id_camera_list, String thumb) {

        // The thumb text is bound as an argument; only the numeric id is joined into the SQL.
        String sql = " UPDATE " + "tbl_camera_list" + " SET thumb = ?" + " WHERE " + "id = " + id_camera_list;

        myDatabase.execSQL(sql, new String[]{thumb});
    }

    public void update_rtsp_uri(int id_camera_list, String rtsp_uri) {

        // The URI is bound as an argument; only the numeric id is joined into the SQL.
        String sql = " UPDATE " + "tbl_camera_list" + " SET rtsp_uri = ?" + " WHERE " + "id = " + id_camera_list;

        myDatabase.execSQL(sql, new String[]{rtsp_uri});
    }

    public String get_thumb(int id_camera_list) {
        // Returns empty text when no row matches or the stored thumb is null.
        String path = "";
        String sql = "SELECT thumb FROM " + "tbl_camera_list" + " WHERE id = " + id_camera_list;
        Cursor cursor = myDatabase.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            path = cursor.getString(0);
            if (path == null) {
                path = "";
            }
        } else {
            path = "";
        }
        cursor.close();
        return path;
    }

    public void update_run_backgroud(int id_camera_list, int value) {
        // Writes the value into ptz_id, the column get_id_cameralist_run_background filters on
        // with 1.
        String sql = "Update tbl_camera_list  set ptz_id = " + value + " WHERE id =  " + id_camera_list;
        myDatabase.execSQL(sql);
    }

    public void update_run_motion_detect(int id_camera_list, int value) {
        // Sets run_motion_detect for one camera; rows inserted without it default to 1.
        String sql = "Update tbl_camera_list  set run_motion_detect = " + value + " WHERE id =  " + id_camera_list;
        myDatabase.execSQL(sql);
    }
}

/*
 * Serializes the camera list stored in Utils.dbHelperCameraList to a JSON backup file and restores
 * it from that file. export_data reads every camera and builds one object, {"ListCamera":[...]},
 * with one entry per camera, then writes it to the path from FileUtils.get_file_data_backup.
 * import_data reads that same path and passes the text to Parse_Json_Array_From_String, which
 * converts each entry with toContentValues before inserting. The key names written here must match
 * the ones read in toContentValues and Read_1Camera, so a key added on one side needs adding on
 * the other. thumb is always written and restored as an empty string.
 */
package talbevan.com.JSON;

import android.content.ContentValues;

import talbevan.com.Object.Camera;
import talbevan.com.util.FileTxt;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Builds the same per-camera object used in the backup and only sends it to the log; nothing
     * is returned or stored. If a put throws, the keys set before it are still logged.
     */
    public static void Write_1camera(Camera camera)
    {
        JSONObject object = new JSONObject();

        try {
            object.put("id", camera.id);
            object.put("name",camera.name);
            object.put("thumb","");
            object.put("url",camera.url);
            object.put("use_https",camera.use_https);
            object.put("port",camera.port);
            object.put("username",camera.username);
            object.put("password",camera.password);
            object.put("camera_type",camera.camera_type);
            object.put("model_id",camera.model_id);
            object.put("control_port",camera.control_port);
            object.put("control_https",camera.control_https);
            object.put("Mirror",camera.Mirror);
            object.put("InvertImage",camera.InvertImage);
            object.put("InvertPan",camera.InvertPan);
            object.put("InvertTilt",camera.InvertTilt);
            object.put("AutoStartAudio",camera.AutoStartAudio);
            object.put("GroupID",camera.GroupID);
            object.put("Channel",camera.Channel);
            object.put("brand_id",camera.brand_id);
            object.put("brand_name",camera.brand_name);
            object.put("model_name",camera.model_name);
            object.put("ptz_id",camera.ptz_id);
        } catch (JSONException e) {

        }

        Utils.Log("Json",object.toString());


    }


    /**
     * Returns an empty string rather than an empty array when the database holds no cameras, and
     * export_data uses that to skip writing. Otherwise each camera becomes one array element, so
     * two cameras give {"ListCamera":[{...},{...}]}.
     */
    public static String CreateJsonArray_List_Camera()
    {
        ArrayList<Camera> ls = Utils.dbHelperCameraList.get_list_camera();
        JSONArray jsonArray = new JSONArray();
        if(ls.size() == 0)
            return "";

        for(Camera camera : ls)
        {
            // A put failure is only printed, so the element is still appended with whatever keys
            // were set before the failure.
            JSONObject object = new JSONObject();
            try {
                object.put("id", camera.id);
                object.put("name",camera.name);
                object.put("thumb","");
                object.put("url",camera.url);
                object.put("use_https",camera.use_https);
                object.put("port",camera.port);
                object.put("username",camera.username);
                object.put("password",camera.password);
                object.put("camera_type",camera.camera_type);
                object.put("model_id",camera.model_id);
                object.put("control_port",camera.control_port);
                object.put("control_https",camera.control_https);
                object.put("Mirror",camera.Mirror);
                object.put("InvertImage",camera.InvertImage);
                object.put("InvertPan",camera.InvertPan);
                object.put("InvertTilt",camera.InvertTilt);
                object.put("AutoStartAudio",camera.AutoStartAudio);
                object.put("GroupID",camera.GroupID);
                object.put("Channel",camera.Channel);
                object.put("brand_id",camera.brand_id);
                object.put("brand_name",camera.brand_name);
                object.put("model_name",camera.model_name);
                object.put("ptz_id",camera.ptz_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }

        JSONObject my_json = new JSONObject();
        try {
            my_json.put("ListCamera",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return my_json.toString();
    }

    /**
     * Returns true only when the text parses, holds a non-empty ListCamera array and every element
     * converts. write_new decides whether the current cameras are replaced or the backup is added
     * to them. Malformed JSON or a missing ListCamera key goes to the catch and returns false
     * before the database is touched.
     */
    public static boolean Parse_Json_Array_From_String(String json_string, boolean write_new){
        try {
            JSONObject jsonObject = new JSONObject(json_string);
            JSONArray array = jsonObject.getJSONArray("ListCamera");

            if(array.length() > 0)
            {
                // The existing cameras are deleted only after the array is known to be non-empty
                // and every element maps to a full row, so an empty or broken backup never wipes
                // the list.
                ArrayList<ContentValues> rows = new ArrayList<>();
                for(int i= 0;i< array.length();i++)
                {
                    // Returning here comes before the loop that inserts, so no row from this
                    // backup is inserted if any element fails to convert.
                    ContentValues values = toContentValues(array.getJSONObject(i));
                    if(values == null)
                        return false;
                    rows.add(values);
                }
                if(write_new)
                {
                    Utils.dbHelperCameraList.delete_all_camera();
                }
                // Rows are inserted in array order. The exported id is not part of these rows, so
                // it is not restored from the backup.
                for(ContentValues values : rows)
                {
                    Utils.dbHelperCameraList.insert_camera(values);
                }
                return true;
            }
            else
                return false;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps a backup JSON object to database columns. A missing or mistyped key returns null.
     */
    public static ContentValues toContentValues(JSONObject object)
    {
        // getString and getInt throw on an absent key, so a backup entry missing even one of these
        // fields gives null, and Parse_Json_Array_From_String then rejects the whole import. The
        // id key is not read here.
        ContentValues values = new ContentValues();
        try {

            values.put("name", object.getString("name"));
            values.put("thumb","" );
            values.put("url", object.getString("url"));
            values.put("use_https", object.getInt("use_https"));
            values.put("port", object.getInt("port"));
            values.put("username", object.getString("username"));
            values.put("password", object.getString("password"));
            values.put("camera_type", object.getInt("camera_type"));
            values.put("model_id", object.getInt("model_id"));
            values.put("control_port", object.getInt("control_port"));
            values.put("control_https", object.getInt("control_https"));
            values.put("Mirror", object.getInt("Mirror"));
            values.put("InvertImage", object.getInt("InvertImage"));
            values.put("InvertPan", object.getInt("InvertPan"));
            values.put("InvertTilt", object.getInt("InvertTilt"));
            values.put("AutoStartAudio",object.getInt("AutoStartAudio"));
            values.put("GroupID", object.getInt("GroupID"));
            values.put("Channel", object.getInt("Channel"));
            values.put("brand_id", object.getInt("brand_id"));
            values.put("brand_name", object.getString("brand_name"));
            values.put("model_name", object.getString("model_name"));
            values.put("ptz_id", object.getInt("ptz_id"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return values;
    }

    /**
     * Unlike toContentValues, it reads the id and never returns null. When a key is missing, that
     * field and every field after it keep the Camera defaults: with no port key, port stays 80 and
     * the later fields keep their initial values. It is an instance method, so a JsonUtil object
     * is needed to call it.
     */
    public Camera Read_1Camera(JSONObject object)
    {
        Camera camera = new Camera();
        try {
            camera.id =object.getInt("id");
            camera.name = object.getString("name");
            camera.thumb = "";
            camera.url = object.getString("url");
            camera.use_https = object.getInt("use_https");
            camera.port = object.getInt("port");
            camera.username = object.getString("username");
            camera.password = object.getString("password");
            camera.camera_type = object.getInt("camera_type");
            camera.model_id = object.getInt("model_id");
            camera.control_port = object.getInt("control_port");
            camera.control_https = object.getInt("control_https");
            camera.Mirror = object.getInt("Mirror");
            camera.InvertImage = object.getInt("InvertImage");
            camera.InvertPan = object.getInt("InvertPan");
            camera.InvertTilt = object.getInt("InvertTilt");
            camera.AutoStartAudio = object.getInt("AutoStartAudio");
            camera.GroupID = object.getInt("GroupID");
            camera.Channel = object.getInt("Channel");
            camera.brand_id = object.getInt("brand_id");
            camera.brand_name = object.getString("brand_name");
            camera.model_name = object.getString("model_name");
            camera.ptz_id = object.getInt("ptz_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return camera;
    }

    /**
     * Returns the parser's result unchanged, so the caller cannot tell an unreadable backup from
     * one with an empty camera list.
     */
    public static boolean import_data(boolean write_new)
    {
        String file = FileUtils.get_file_data_backup();
        String data = FileTxt.ReadFileString(file);
        return Parse_Json_Array_From_String(data, write_new);
    }

    /**
     * When there are no cameras it returns false without touching the backup path. Otherwise it
     * writes to that path and returns whatever WriteToFile reports.
     */
    public static boolean export_data()
    {
        String data = CreateJsonArray_List_Camera();
        if(data.equals(""))
        {
            return false;
        }else
        {
            String file = FileUtils.get_file_data_backup();
           return FileTxt.WriteToFile(data, file);
        }

    }



}

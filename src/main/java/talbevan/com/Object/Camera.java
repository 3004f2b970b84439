/*
 * Holds one camera's connection, control and display settings as public fields with defaults set
 * at declaration, and converts them to ContentValues for a database row. The Brand constructor
 * resets every field to those same defaults except brand_id and brand_name. The long constructor
 * sets only the fields it takes; the rest, such as Mirror, ptz_id and control_https, keep their
 * declared defaults.
 */
package talbevan.com.Object;

import android.content.ContentValues;

public class Camera 
 {
	 public int brand_id = 0;
	 public String brand_name = "";
	 public String name ="";
	 public int id = 0 ;
	 public String thumb = "";
	 public String url = "";
	 public int use_https = 0;
	 public int port = 80;
	 public String username = "";
	 public String password = "";
	 public int camera_type = 0;
	 public int model_id = -1;
	 public int control_port = 80;
	 public int control_https = 443;
	 public int Mirror = 0;
	 public int InvertImage = 0;
	 public int InvertPan = 0;
	 public int InvertTilt = 0;
	 public int AutoStartAudio = 0;
	 public int GroupID = 0;
	 public int Channel = 0;
	 public String model_name = "";
	 public int ptz_id = 0;


	/**
	 * JsonUtil neither exports nor imports these fields, from here through rtsp_uri, so a camera
	 * restored from a backup does not get them from the file.
	 */
	public int nums_address = 1;
	public String second_url = "";
	public int second_port = 0;
	 public int run_motion_detect = 1;
	 public String rtsp_uri = "";
	 public Camera()
	 {
		 
	 }
	 
	 public Camera(Brand brand)
	 {
		 this.brand_id = brand.id;
		this.brand_name = brand.name;
		this.name ="";
		this.id = 0 ;
		this.thumb = "";
		this.url = "";
		this.use_https = 0;
		this.port = 80;
		this.username = "";
		this.password = "";
		this.camera_type = 0;
		this.model_id = -1;
		this.control_port = 80;
		this.control_https = 443;
		this.Mirror = 0;
		this.InvertImage = 0;
		this.InvertPan = 0;
		this.InvertTilt = 0;
		this.AutoStartAudio = 0;
		this.GroupID = 0;
		this.Channel = 0;
		this.model_name = "";
		this.ptz_id = 0;
		 this.second_url = "";
		 this.nums_address = 1;
		 this.second_port = 0;
		 this.run_motion_detect = 1;
		 this.rtsp_uri = "";
	 }
	 /**
	  * The String arguments are stored as given, with no null checks, so passing a null name
	  * replaces the empty-string default with null.
	  */
	 public Camera(String name, int brand_id, String brand_name, String model_name,int model_id,
				   String url, int port,int control_port, String username, String password,
				   int use_https, int camera_type, String second_url, int nums_address, int second_port,int run_motion_detect)
	 {
		 this.name = name;
		 this.brand_id = brand_id;
		 this.brand_name = brand_name;
		 this.model_name = model_name;
		 this.model_id = model_id;
		 this.url = url;
		 this.port = port;
		 this.control_port = control_port;
		 this.username = username;
		 this.password = password;
		 this.use_https = use_https;
		 this.camera_type = camera_type;
		 this.second_url = second_url;
		 this.nums_address = nums_address;
		 this.second_port = second_port;
		 this.run_motion_detect = run_motion_detect;
	 }
	 /**
	  * Builds a row keyed by column name from every field except id and rtsp_uri, so this row
	  * never sets the id column itself. Unlike JsonUtil.toContentValues, it also writes
	  * second_url, nums_address, second_port and run_motion_detect, and it copies thumb instead of
	  * blanking it.
	  */
	 public ContentValues toContentValues(){

		 ContentValues values = new ContentValues();
		 values.put("name", name);
		 values.put("thumb", thumb);
		 values.put("url", url);
		 values.put("use_https", use_https);
		 values.put("port", port);
		 values.put("Mirror", Mirror);
		 values.put("InvertImage", InvertImage);
		 values.put("InvertPan", InvertPan);
		 values.put("InvertTilt", InvertTilt);
		 values.put("GroupID", GroupID);
		 values.put("Channel", Channel);
		 values.put("brand_id", brand_id);
		 values.put("brand_name", brand_name);
		 values.put("model_name", model_name);
		 values.put("ptz_id", ptz_id);


		 values.put("username",username);
		 values.put("password",password);
		 values.put("model_id",model_id);
		 values.put("camera_type",camera_type);
		 values.put("control_port",control_port);
		 values.put("second_url",second_url);
		 values.put("nums_address",nums_address);
		 values.put("AutoStartAudio",AutoStartAudio);
		 values.put("control_https",control_https);
		 values.put("second_port",second_port);
		 values.put("run_motion_detect",run_motion_detect);
		 // rtsp_uri is not included
		 return  values;
	 }
}

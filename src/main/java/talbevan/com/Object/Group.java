/*
 * Represents a camera group whose member ids are held in two forms: the comma-separated cameras_id
 * string and the parsed cameras_id_array list. setCameras_id parses the string into the list.
 * update rebuilds the string from the list, parses it again to drop duplicates, and writes the
 * group through Utils.dbHelperCameraList. setIsActive, add_camera_to_group and remove_cam save at
 * once, while setGroup_name and setId change only memory. toContentValues serializes from the
 * list, so the list is what gets stored.
 */
package talbevan.com.Object;

import android.content.ContentValues;

import talbevan.com.util.Utils;

import java.util.ArrayList;

public class Group {
    private int id;
    private String group_name = "";
    private int isActive;

    private String cameras_id = "";

    private ArrayList<Integer> cameras_id_array;

    /**
     * An empty string gives an empty list. Any non-numeric piece throws NumberFormatException.
     */
    public void setCameras_id_array()
    {
        cameras_id_array = new ArrayList<>();
        if(cameras_id.length() > 0)
        {
            String[] ids = cameras_id.split(",");

            // skip duplicate ids
            for(int i=0;i<ids.length;i++)
            {
                // indexOf keeps the first occurrence and the original order, so "3,5,3" gives
                // [3,5].
                if(cameras_id_array.indexOf(Integer.parseInt(ids[i])) < 0)
                {
                    cameras_id_array.add(Integer.parseInt(ids[i]));
                }

            }
        }
    }

    public void update()
    {
        // Rebuilding the string and then parsing it again is what removes a duplicate appended by
        // add_camera_to_group: [3,5] plus 5 becomes "3,5,5" and then [3,5].
        cameras_id = cameras_id_toString();
        setCameras_id_array();
        Utils.dbHelperCameraList.update_group(this);
    }

    public void insert()
    {
        Utils.dbHelperCameraList.insert_group(this);
    }

    public void delete()
    {
        Utils.dbHelperCameraList.delete_group(this);
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
        update();
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCameras_id() {
        return cameras_id;
    }

    public void setCameras_id(String cameras_id) {
        this.cameras_id = cameras_id;
        setCameras_id_array();
    }

    public ArrayList<Integer> getCameras_id_array()
    {
        if(this.cameras_id_array == null)
        {
            cameras_id_array = new ArrayList<Integer>();
        }
        return this.cameras_id_array;
    }

    public void add_camera_to_group(int id_camera){
        if(this.cameras_id_array == null)
        {
            cameras_id_array = new ArrayList<Integer>();
        }
        this.cameras_id_array.add(id_camera);
        update();
    }


   public  void remove_cam(int camera_id)
    {
        // Integer.valueOf makes this a remove by value; passing the int would call remove by index
        // instead.
        this.cameras_id_array.remove(Integer.valueOf(camera_id));
        update();
    }

    /**
     * Joins the ids with commas and no trailing comma, so [3,5] gives "3,5"; a null or empty list
     * gives an empty string.
     */
    public String cameras_id_toString()
    {
        String rs = "";
        if(cameras_id_array != null && !cameras_id_array.isEmpty())
        {
            for(int i=0;i<cameras_id_array.size();i++)
            {
                rs = rs + String.valueOf(cameras_id_array.get(i));
                if(i<cameras_id_array.size()-1)
                {
                    rs = rs+",";
                }
            }
        }

        return rs;
    }

    /**
     * Returns null rather than an empty array when the string is empty.
     */
    public String[] string_to_scamera_id(){
        if(cameras_id.equals(""))
        {
            return  null;
        }

        if(cameras_id != null)
        {
            return  cameras_id.split(",");
        }
        return null;
    }

    /**
     * Each id goes through add_camera_to_group, so each one triggers a separate database update.
     */
    public void cameras_id_to_list_id(){
        String[] scamera_id = string_to_scamera_id();

        if(scamera_id== null ) return;
        for( int i= 0;i<scamera_id.length;i++)
        {
            this.add_camera_to_group(Integer.parseInt(scamera_id[i]));
        }
    }

    public boolean isAdded(int camera_id)
    {
        if(cameras_id_array == null) return false;
       return cameras_id_array.contains(camera_id);
    }


    /**
     * The group's id is not written into this row.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("group_name", group_name);
        values.put("cameras_id", cameras_id_toString());
        values.put("isActive", this.getIsActive());
        return values;
    }
}

/*
 * Plain holder for one camera list entry: id, thumbnail, name, model, gallery and group-membership
 * flags, and two int settings copied as given.
 */
package talbevan.com.Object;

public class Item_Camera {

    public int mId;
    public String mThumb;
    public String mName;
    public boolean mInGallery;
    public String mModel;
    public int run_backgroud;

    public int run_motion_detect;
    public boolean is_in_group = false;


    public Item_Camera(int id, String thumb, String name, boolean inGallery, String model, int _run_backgroud, int _run_motion_detect, boolean in_group){
        mId = id;
        mThumb = thumb;
        mName = name;
        mInGallery = inGallery;
        mModel = model;
        run_backgroud = _run_backgroud;
        run_motion_detect = _run_motion_detect;
        is_in_group = in_group;
    }

}

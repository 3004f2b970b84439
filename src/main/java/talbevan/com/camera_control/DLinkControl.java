/*
 * Base camera control, except each extra command, picked by list position, goes through
 * do_control_post with the name at that position.
 */
package talbevan.com.camera_control;

import android.os.Handler;

public class DLinkControl extends CameraControl {



    public DLinkControl(CameraInfo cam, Handler handler) {
        super(cam,handler);
    }

    @Override
    public void DO_MORE(int position) {
        do_control_post(list_more_control_command.get(position), list_more_control_name.get(position));
    }
}

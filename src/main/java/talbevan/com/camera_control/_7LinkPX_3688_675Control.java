/*
 * Extends FoscamMjpegControl and follows each base pan and zoom call with an extra
 * decoder_control.cgi command that carries no credentials. It sends code 1 after up, 3 after down,
 * 5 after left and 7 after right, 17 after zoom in and 19 after stop zoom.
 */
package talbevan.com.camera_control;

import android.os.Handler;

public class _7LinkPX_3688_675Control  extends FoscamMjpegControl {

    public _7LinkPX_3688_675Control(CameraInfo camera, Handler handler) {
        super(camera, handler);
    }

    @Override
    public void PAN_LEFT() {
        super.PAN_LEFT();
        do_control_no_toast("decoder_control.cgi?command=5");
    }

    @Override
    public void PAN_RIGHT() {
        super.PAN_RIGHT();
        do_control_no_toast("decoder_control.cgi?command=7");
    }

    @Override
    public void PAN_UP() {
        super.PAN_UP();
        do_control_no_toast("decoder_control.cgi?command=1");
    }

    @Override
    public void PAN_DOWN() {
        super.PAN_DOWN();
        do_control_no_toast("decoder_control.cgi?command=3");
    }

    @Override
    public void DO_ZOOM_IN() {
        super.DO_ZOOM_IN();
        do_control_no_toast("decoder_control.cgi?command=17");
    }

    @Override
    public void DO_STOP_ZOOM() {
        // The base stop runs first, then command 19.
        super.DO_STOP_ZOOM();
        do_control_no_toast("decoder_control.cgi?command=19");
    }
}

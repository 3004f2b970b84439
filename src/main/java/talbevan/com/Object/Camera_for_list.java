/*
 * Pairs a camera id with its name for use as a list entry.
 */
package talbevan.com.Object;

public class Camera_for_list {

    public int IdCamera;
    public String Cameraname;

    public Camera_for_list(int cameraid, String cameraname){
        this.IdCamera = cameraid;
        this.Cameraname = cameraname;
    }

}

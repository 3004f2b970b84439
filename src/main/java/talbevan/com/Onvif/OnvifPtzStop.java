package talbevan.com.Onvif;

/**
 * PTZ service Stop request ending both pan/tilt and zoom movement.
 */
public class OnvifPtzStop {

    /**
     * token goes into the request's ProfileToken element.
     */
    public static String getStopCommand(String token) {
        // Both flags are true so every movement stops.
        return "<Stop xmlns=\"http://www.onvif.org/ver20/ptz/wsdl\">"
                + "<ProfileToken>" + OnvifHeaderBody.escape(token) + "</ProfileToken>"
                + "<PanTilt>true</PanTilt>"
                + "<Zoom>true</Zoom>"
                + "</Stop>";
    }
}

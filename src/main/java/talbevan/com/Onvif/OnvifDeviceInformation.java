package talbevan.com.Onvif;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * What the device service's GetDeviceInformation reply tells about the device.
 */
public class OnvifDeviceInformation {
    public String manufacturer = "";
    public String model = "";
    public String firmwareVersion = "";
    public String serialNumber = "";
    public String hardwareId = "";

    public static String getDeviceInformationCommand() {
        return "<GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/>";
    }

    /**
     * Fills devInfo from a GetDeviceInformationResponse. Returns false when the reply is no such
     * response (a SOAP fault, for example) or does not parse.
     */
    public static boolean parseDeviceInformationResponse(String response, OnvifDeviceInformation devInfo) {
        boolean found = false;
        try {
            XmlPullParser parser = OnvifHeaderBody.newParser(response);
            String element = "";
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    element = OnvifHeaderBody.localName(parser);
                    if (element.equals("GetDeviceInformationResponse")) {
                        found = true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    element = "";
                } else if (event == XmlPullParser.TEXT && found) {
                    String text = parser.getText().trim();
                    if (element.equals("Manufacturer")) {
                        devInfo.manufacturer = text;
                    } else if (element.equals("Model")) {
                        devInfo.model = text;
                    } else if (element.equals("FirmwareVersion")) {
                        devInfo.firmwareVersion = text;
                    } else if (element.equals("SerialNumber")) {
                        devInfo.serialNumber = text;
                    } else if (element.equals("HardwareId")) {
                        devInfo.hardwareId = text;
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            return false;
        }
        return found;
    }

    public static String deviceInformationToString(OnvifDeviceInformation devInfo) {
        return "Manufacturer: " + devInfo.manufacturer + "\n"
                + "Model: " + devInfo.model + "\n"
                + "Firmware version: " + devInfo.firmwareVersion + "\n"
                + "Serial number: " + devInfo.serialNumber + "\n"
                + "Hardware ID: " + devInfo.hardwareId + "\n";
    }
}

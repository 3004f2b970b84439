/*
 * Builds the GetDeviceInformation request body, copies the five identity fields of the reply into
 * an OnvifDeviceInformation and renders them as text lines. A field the reply omits keeps its
 * earlier value, which is "" on a new object.
 */
package talbevan.com.Onvif;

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
        // The request is one empty element with no arguments.
        return "<GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/>";
    }

    /**
     * Fills devInfo from a GetDeviceInformationResponse. Returns false when the reply is no such
     * response (a SOAP fault, for example) or does not parse.
     */
    public static boolean parseDeviceInformationResponse(String response, final OnvifDeviceInformation devInfo) {
        return new SoapReplyReader("GetDeviceInformationResponse") {
            @Override
            void text(String text) {
                // Text seen before found is set is skipped, so nothing is written into devInfo
                // until then.
                if (!found) {
                    return;
                }
                // Each field is chosen by justOpened, the element whose text this is. If an
                // element appears twice, the later text replaces the earlier one.
                if (justOpened.equals("Manufacturer")) {
                    devInfo.manufacturer = text;
                } else if (justOpened.equals("Model")) {
                    devInfo.model = text;
                } else if (justOpened.equals("FirmwareVersion")) {
                    devInfo.firmwareVersion = text;
                } else if (justOpened.equals("SerialNumber")) {
                    devInfo.serialNumber = text;
                } else if (justOpened.equals("HardwareId")) {
                    devInfo.hardwareId = text;
                }
            }
        }.parse(response);
    }

    /**
     * Gives five lines, each ended by a newline, in the same order as the fields.
     */
    public static String deviceInformationToString(OnvifDeviceInformation devInfo) {
        return "Manufacturer: " + devInfo.manufacturer + "\n"
                + "Model: " + devInfo.model + "\n"
                + "Firmware version: " + devInfo.firmwareVersion + "\n"
                + "Serial number: " + devInfo.serialNumber + "\n"
                + "Hardware ID: " + devInfo.hardwareId + "\n";
    }
}

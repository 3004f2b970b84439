package talbevan.com.Onvif;

import java.net.URL;

/**
 * One ONVIF device: where its device service is, the credentials for it and the replies read
 * from it so far. webPort is -1 when the discovered URL has no explicit port.
 */
public class OnvifDevice {
    public String baseUrl;
    public String webPath;
    public int webPort;
    public String userName;
    /**
     * Kept in plain text because each request's PasswordDigest is computed from it.
     */
    public String passWord;
    public String webURL;
    public String rtspURL;
    public URL discoveredURL;

    /**
     * These are null until assigned; nothing in this class creates them.
     */
    public OnvifDeviceInformation devInfo;
    public OnvifDeviceScopes scopes;
    public OnvifDeviceCapabilities devCapabilities;
    public OnvifDeviceNetworkInterfaces devNetInterface;
    public OnvifMediaStreamUri mediaStreamUri;

    /**
     * Slot 0 holds the first profile of the GetProfiles reply and slot 1 the last one.
     */
    public OnvifMediaProfiles[] mediaProfiles = new OnvifMediaProfiles[2];
}

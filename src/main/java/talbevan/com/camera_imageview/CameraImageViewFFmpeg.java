/*
 * A camera view that shows live video from a network camera through a native FFmpeg decoder, or
 * only cached still images when placed in a list. The constructor chooses the mode, and play()
 * starts a worker thread that runs run(). For ONVIF cameras with no stored RTSP address, run()
 * first sends SOAP requests to the device to get its media profiles and stream URI. It then opens
 * the stream natively and passes in a direct pixel buffer, and setImage_ffmpeg turns that buffer
 * into a Bitmap for display and recording. Failures go through stop_may_reconnect, which restarts
 * playback once and then leaves reconnecting to the handler.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.Onvif.OnvifDevice;
import talbevan.com.Onvif.OnvifDeviceCapabilities;
import talbevan.com.Onvif.OnvifDeviceInformation;
import talbevan.com.Onvif.OnvifDeviceNetworkInterfaces;
import talbevan.com.Onvif.OnvifDeviceScopes;
import talbevan.com.Onvif.OnvifHeaderBody;
import talbevan.com.Onvif.OnvifMediaProfiles;
import talbevan.com.Onvif.OnvifMediaStreamUri;
import talbevan.com.Onvif.OnvifPtzStop;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegVideo;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import libs.ipcam.cameraapp.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * run() is the body of the worker thread that each play() call starts, so ONVIF lookup and native
 * stream setup never run on the caller's thread.
 */
public class CameraImageViewFFmpeg extends CameraImageView implements Runnable {

    /**
     * Created only when the view is not in list mode; stop() and stop_may_reconnect() check the
     * mode before using it.
     */
    private FFmpegVideo fFmpegVideo;
    /**
     * Reset to 0 at the start of each parseOnvifResponses call, then raised once if the reply
     * array carries the "init" marker.
     */
    private int initComCnt;
    private OnvifDevice onvifDevice;
    /**
     * Width at [0] and height at [1], from naGetVideoRes; set in run() before the buffer is
     * allocated.
     */
    private int[] res;
    /**
     * Direct buffer shared with the native decoder through naSetup, sized at 3 bytes per pixel;
     * the RGB_565 copy reads 2 bytes per pixel, so 640x480 allocates 921600 bytes and copies
     * 614400.
     */
    private ByteBuffer byteBufferFFMpeg;
    private Bitmap mbitmap;

    public CameraImageViewFFmpeg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * play() starts the worker thread before color_format, num_frame_skip and Type_camera are set
     * below, and run() may later change num_frame_skip based on the stream width.
     */
    public CameraImageViewFFmpeg(Context context, CameraInfo cameraInfo, Handler mHandlerCamListFragment, int position, int count_reconnect, int mode_view) {
        super(context, cameraInfo, mHandlerCamListFragment, position, count_reconnect, mode_view);
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            // List mode shows the newest full-size frame cached under "FULL_" plus the camera ID,
            // then the saved image file, then the thumbnail, then the loading drawable.
            if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
            } else if (file_image.exists()) {
                try {

                    // A failed decode from lack of memory is swallowed, so setImageBitmap below
                    // shows whatever the cache already holds under KEY_BITMAP.
                    Utils.memoryCache.putBitmap(KEY_BITMAP, BitmapFactory.decodeFile(file_image.getAbsolutePath()));
                } catch (OutOfMemoryError e) {

                }
                setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
            } else {
                // decodeFile returns null when the thumbnail is missing or can't be decoded, which
                // selects the loading drawable.
                Bitmap b = BitmapFactory.decodeFile(FileUtils.get_thumb_folder() + "/" + cameraInfo.THUMB + ".jpg");
                if (b != null) {
                    setImageBitmap(b);
                } else setImageResource(R.drawable.loading);
            }

        } else if (mode_view != CameraFactory.TYPE_MODE_IN_LIST) {
            fFmpegVideo = new FFmpegVideo(mode_view);
            // Gives the decoder a reference back to this view; stop() clears it again.
            fFmpegVideo.set_ImageViewCam(this);
            Utils.Log("Mode", mode_view + "");
        }
        play();
        color_format = 3;
        num_frame_skip = 3;
        Type_camera = 1;
    }

    @Override
    public void play() {
        // super.play() runs before the thread starts; every call starts a new thread, including
        // the restart from stop_may_reconnect.
        super.play();
        thread_view = new Thread(this);
        thread_view.start();

    }


    @Override
    public void stop() {
        super.stop();
        if (mode_view != CameraFactory.TYPE_MODE_IN_LIST) {
            fFmpegVideo.naStop();
            // Drops the decoder's reference to this view after the native stop.
            fFmpegVideo.set_ImageViewCam(null);
        }

    }

    @Override
    public int get_frame_rate() {
        return fFmpegVideo.naGetFrameRate();
    }

    /**
     * Runs once per decoded frame and builds a new RGB_565 bitmap of res[0] by res[1] from the
     * shared buffer.
     */
    public void setImage_ffmpeg() {

        if (running) {
            Bitmap bm = Bitmap.createBitmap(res[0], res[1], Bitmap.Config.RGB_565);
            // copyPixelsFromBuffer reads from the buffer's current position and moves it forward,
            // so without this rewind the next frame would start at the end.
            byteBufferFFMpeg.rewind();
            bm.copyPixelsFromBuffer(byteBufferFFMpeg);

            Utils.memoryCache.putBitmap(KEY_BITMAP, bm);
            setImage();

            // Recording writes the frame only after it has been cached and shown.
            if (is_record) {

                write_frame();
            }

            count_frame += 1;
            // running is checked again because stop can happen on another thread while the frame
            // is copied; the buffer is then dropped.
            if (!running) {
                byteBufferFFMpeg = null;
                return;
            }
            // Only the first frame stamps the start time and tells the handler that saving and
            // recording are allowed.
            if (first_image) {
                time_start = System.currentTimeMillis();
                sendMessage_SaveAble(true);
                sendMessage_RecordAble(true);
                first_image = false;
            }
        } else Utils.Log("Stop", "stop");
    }

    public void Enable_Audio() {
        mCameraInfoView.AUDIO_ID = 999;
    }

    @Override
    public void start_audio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The native audio start runs on its own thread; stop_audio calls the native stop
                // on the caller's thread.
                fFmpegVideo._StartAudio();
            }
        }).start();


    }

    @Override
    public void stop_audio() {
        fFmpegVideo._StopAudio();
    }

    @Override
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        // Mode 4 has no decoder, as in stop(); only a failed ONVIF discovery gets here in it.
        if (mode_view != CameraFactory.TYPE_MODE_IN_LIST)
            fFmpegVideo.naStop();
        // Only the first failure restarts playback; later failures only send the reconnect
        // message, which is sent in both cases.
        if (!play_second_url) {
            play_second_url = true;
            play();
        }
        sendMessage_reconnect();
    }

    @Override
    public void run() {
        // ONVIF discovery runs only for ONVIF cameras with no stored RTSP URL while the view is
        // running.
        if (mCameraInfoView.IS_ONVIF && mCameraInfoView.RTSP_URL.equals("") && running) {


            onvifDevice = new OnvifDevice();

            // With no device URL the thread ends here, showing no video and asking for no
            // reconnect.
            if (mCameraInfoView.URL.equals(null) || mCameraInfoView.URL.equals(""))
                return;
            try {
                if (mCameraInfoView.USE_HTTPS == 1)
                    onvifDevice.baseUrl = mCameraInfoView.URL.substring(8, URL.length());
                else
                    onvifDevice.baseUrl = mCameraInfoView.URL.substring(7, URL.length());
            } catch (Exception e) {
                Utils.Log(e.toString());
                return;
            }


            onvifDevice.webPath = "/onvif/device_service";
            onvifDevice.webPort = mCameraInfoView.PORT;
            onvifDevice.userName = mCameraInfoView.USER;
            onvifDevice.passWord = mCameraInfoView.PASS;
            try {
                // Builds the device service address from scheme, host, port and the fixed path
                // above; all SOAP requests post to this URL.
                onvifDevice.discoveredURL = new URL(mCameraInfoView.USE_HTTPS == 1 ? "https" : "http", onvifDevice.baseUrl, onvifDevice.webPort, onvifDevice.webPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            onvifDevice.webURL = onvifDevice.discoveredURL.toString();
            onvifDevice.devInfo = new OnvifDeviceInformation();
            onvifDevice.scopes = new OnvifDeviceScopes();
            onvifDevice.devCapabilities = new OnvifDeviceCapabilities();
            // Two profile slots, filled by get_Profile from the first and the last profile in the
            // reply.
            onvifDevice.mediaProfiles[0] = new OnvifMediaProfiles();
            onvifDevice.mediaProfiles[1] = new OnvifMediaProfiles();
            onvifDevice.devNetInterface = new OnvifDeviceNetworkInterfaces();
            onvifDevice.mediaStreamUri = new OnvifMediaStreamUri();
            get_RTSP_URI();
            set_url();
            // An empty RTSP_URL after set_url() means discovery gave no stream, so the reconnect
            // path takes over.
            if (RTSP_URL.equals("")) {

                stop_may_reconnect();
                return;
            }
        }
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {

            // Only refresh the cached full-size frame every few seconds
            while (running) {
                // Every 3 seconds, unless paused, copies the full-size frame cached by another
                // view into this list cell; running is checked only once per sleep.
                if (!pause) {
                    if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                        setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                        Utils.Log("TYPE_MODE_IN_LIST", "set image list");
                    }

                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            boolean mTcp = false;
            // Brand IDs 92 and 404 always use 1; other non-ONVIF cameras use 0 unless MODEL_TYPE
            // is 99; everything else uses 1.
            if (mCameraInfoView.BRAND.id == 92 || mCameraInfoView.BRAND.id == 404)
                mTcp = true;
            else if (!mCameraInfoView.IS_ONVIF && mCameraInfoView.MODEL_TYPE != 99)
                mTcp = false;
            else
                mTcp = true;
            int init = fFmpegVideo.naInit(RTSP_URL, mTcp ? 1 : 0);
            Utils.Log("ffmpeg", RTSP_URL == null ? null : RTSP_URL.replaceAll("://[^/@]*@", "://"));
            // A failed first open is retried with 0 as the second argument before giving up.
            if (init < 0) {
                init = fFmpegVideo.naInit(RTSP_URL, 0);
            }
            if (init < 0) {

                stop_may_reconnect();
            } else {
                res = fFmpegVideo.naGetVideoRes();

                width = res[0];
                height = res[1];

                // A zero or negative size means the stream has no usable video, so it goes to
                // reconnect.
                if (res[0] <= 0 || res[1] <= 0) {
                    stop_may_reconnect();
                } else {

                    // Streams narrower than 640 pixels use a skip count of 3, others 4.
                    if (width < 640)
                        num_frame_skip = 3;
                    else num_frame_skip = 4;

                    byteBufferFFMpeg = ByteBuffer.allocateDirect(res[0] * res[1] * 3);
                    // The buffer must be handed to the decoder before naPlay so frames have
                    // somewhere to land.
                    fFmpegVideo.naSetup(byteBufferFFMpeg, res[0], res[1]);
                    fFmpegVideo.naPlay();

                }
                // Only full mode runs the native frame loop, on this worker thread.
                if (mode_view == CameraFactory.TYPE_MODE_FULL) {
                    fFmpegVideo.naGetVideoFrameLoop();
                }
            }
        }


    }

    /**
     * Result layout: [0] the SOAP command, [1] the command tag, [2] the init marker (always empty
     * here), [3] "ok" or "failed", and [4] the reply body or an error text. The connect and read
     * timeouts are 10 seconds.
     */
    private String[] ONVIFcommunication(String commandType, String cmd) {
        String mess[] = new String[5];
        mess[0] = commandType;
        mess[1] = cmd;
        mess[2] = "";
        mess[3] = "ok";
        mess[4] = "";
        String message;
        // A new client is built for each request.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        MediaType mediaType;
        mediaType = MediaType.parse("application/soap+xml; charset=utf-8;");

        // The SOAP envelope is the authorization header built from the device's user and password,
        // then the command body, then the closing tags.
        message = OnvifHeaderBody.getAuthorizationHeader(onvifDevice) + mess[0] + OnvifHeaderBody.getEnvelopeEnd();
        RequestBody body = RequestBody.create(mediaType, message);
        Request request = null;
        try {
            // A URL the builder rejects leaves mess[3] at "ok" with the error text in mess[4] and
            // sends nothing.
            request = new Request.Builder()
                    .url(onvifDevice.webURL)
                    .post(body)
                    .build();
        } catch (IllegalArgumentException e) {
            mess[4] = e.getMessage();
        }
        if (request != null) {
            try {

                Response response = client.newCall(request).execute();
                int code = response.code();
                // Any status other than 200 is reported as code and reason, for example "401 -
                // Unauthorized"; the body is read only on 200.
                if (code != 200) {
                    mess[4] = code + " - " + response.message();
                    mess[3] = "failed";
                } else {
                    mess[4] = response.body().string();
                }

            } catch (IOException e) {
                mess[4] = e.getMessage();
                mess[3] = "failed";
            }
        }
        return mess;
    }

    /**
     * Asks for device information first, but its reply is not used.
     */
    private String get_RTSP_URI() {

        ONVIFcommunication(OnvifDeviceInformation.getDeviceInformationCommand(), "devinfo");

        if (get_Profile()) {
            // Stream URIs are asked for the first and then the second profile; when both parse,
            // the second overwrites the first, so the last profile's URI is the one kept and
            // stored.
            String message = OnvifMediaStreamUri.getStreamUriCommand(onvifDevice.mediaProfiles[0].profileToken);
            String mess[] = ONVIFcommunication(message, "streamuri");

            if (OnvifMediaStreamUri.parseStreamUriResponse(mess[4], onvifDevice.mediaStreamUri)) {

                // The stream URL embeds the user name and password plus the host from baseUrl. The
                // port and path come from the GetStreamUri reply. "&amp;" is unescaped because the
                // path comes from XML.
                onvifDevice.rtspURL = "rtsp://" + Uri.encode(onvifDevice.userName) + ":" + Uri.encode(onvifDevice.passWord) + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
                onvifDevice.rtspURL = onvifDevice.rtspURL.replace("&amp;", "&");

                mCameraInfoView.RTSP_URL = onvifDevice.rtspURL;
                // Test mode keeps the found URL in memory only and skips saving it to the camera
                // list database.
                if(mode_view != CameraFactory.TYPE_MODE_TEST)
                Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, mCameraInfoView.RTSP_URL);
            }


            message = OnvifMediaStreamUri.getStreamUriCommand(onvifDevice.mediaProfiles[1].profileToken);
            mess = ONVIFcommunication(message, "streamuri");

            if (OnvifMediaStreamUri.parseStreamUriResponse(mess[4], onvifDevice.mediaStreamUri)) {

                onvifDevice.rtspURL = "rtsp://" + Uri.encode(onvifDevice.userName) + ":" + Uri.encode(onvifDevice.passWord) + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
                onvifDevice.rtspURL = onvifDevice.rtspURL.replace("&amp;", "&");

                mCameraInfoView.RTSP_URL = onvifDevice.rtspURL;
                if(mode_view != CameraFactory.TYPE_MODE_TEST)
                Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, mCameraInfoView.RTSP_URL);
            }

            return mCameraInfoView.RTSP_URL;
        } else return "";

    }

    /**
     * Any exception, such as a reply with no Profiles element making substring get index -1,
     * returns false.
     */
    private boolean get_Profile() {
        try {
            String mess[] = ONVIFcommunication(OnvifMediaProfiles.getProfilesCommand(), "profiles");

            if (mess[3].equalsIgnoreCase("failed")) {

                return false;
            }

            if (mess[1].equalsIgnoreCase("profiles")) {
                // The added 15 is the length of "</trt:Profiles>", so each slice includes its
                // closing tag; with only one profile in the reply both slots get the same one.
                OnvifMediaProfiles.parseProfilesResponse(mess[4].substring(mess[4].indexOf("<trt:Profiles token"), mess[4].indexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[0]);
                OnvifMediaProfiles.parseProfilesResponse(mess[4].substring(mess[4].lastIndexOf("<trt:Profiles token"), mess[4].lastIndexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[1]);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Picks a parser by the command tag in mess[1] and builds a text summary of the reply; a
     * failed exchange only produces an error text.
     */
    private void parseOnvifResponses(String[] mess) {

        initComCnt = 0;
        String message;
        // Build a text result for the response of each command
        if (mess[3].equalsIgnoreCase("failed")) {
            message = "";
            message = "Communication error trying to get " + mess[0] + ":\n\n" + mess[4];
        } else {

            if (mess[1].equalsIgnoreCase("devinfo")) { // Device information
                if (OnvifDeviceInformation.parseDeviceInformationResponse(mess[4], onvifDevice.devInfo)) {
                    message = OnvifDeviceInformation.deviceInformationToString(onvifDevice.devInfo);
                }
            } else if (mess[1].equalsIgnoreCase("scopes")) {    // Device scopes
                if (OnvifDeviceScopes.parseScopesResponse(mess[4], onvifDevice.scopes)) {
                    message = OnvifDeviceScopes.scopesToString(onvifDevice.scopes);
                }
            } else if (mess[1].equalsIgnoreCase("capabilities")) { // Device capabilities
                if (OnvifDeviceCapabilities.parseCapabilitiesResponse(mess[4], onvifDevice.devCapabilities)) {
                    message = OnvifDeviceCapabilities.capabilitiesToString(onvifDevice.devCapabilities);
                }
            } else if (mess[1].equalsIgnoreCase("profiles")) {                                         // Device profiles
                String temp_mess = "";
                message = "";

                temp_mess = OnvifMediaProfiles.parseProfilesResponse(mess[4].substring(mess[4].indexOf("<trt:Profiles token"), mess[4].indexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[0]) ? OnvifMediaProfiles.profilesToString(onvifDevice.mediaProfiles[0]) : "Parsing failed";
                message = (temp_mess.equals("")) ? "n/a" : temp_mess;
                message += (OnvifMediaProfiles.parseProfilesResponse(mess[4].substring(mess[4].lastIndexOf("<trt:Profiles token"), mess[4].lastIndexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[1])) ? OnvifMediaProfiles.profilesToString(onvifDevice.mediaProfiles[1]) : "error parsing";

            } else if (mess[1].equalsIgnoreCase("netgate")) {                                          // Network gateway
                // The added 15 skips the "<SOAP-ENV:Body>" tag, so only the body's content is
                // formatted.
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("dns")) {                                              // Device DNS
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("ifaces")) {                                           // Network interfaces
                if (OnvifDeviceNetworkInterfaces.parseNetworkInterfacesResponse(mess[4], onvifDevice.devNetInterface)) {
                    message = OnvifDeviceNetworkInterfaces.interfacesToString(onvifDevice.devNetInterface);
                }
            } else if (mess[1].equalsIgnoreCase("netproto")) {                                         // Network protocols
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("streamuri")) {
                if (OnvifMediaStreamUri.parseStreamUriResponse(mess[4], onvifDevice.mediaStreamUri)) {
                    message = OnvifMediaStreamUri.streamUriToString(onvifDevice.mediaStreamUri);
                    // Unlike get_RTSP_URI, this branch writes the found URL into the view's
                    // RTSP_URL and saves it with no test-mode check.
                    onvifDevice.rtspURL = "rtsp://" + Uri.encode(onvifDevice.userName) + ":" + Uri.encode(onvifDevice.passWord) + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
                    Utils.Log("Onvif " + message);
                    RTSP_URL = onvifDevice.rtspURL.replace("&amp;", "&");
                    Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, RTSP_URL);
                }


            } else if (mess[1].equalsIgnoreCase("osds")) {                                             // OSDs
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("getNode")) {
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("getNodes")) {
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));
            } else if (mess[1].equalsIgnoreCase("getConfigs")) {
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));

            } else if (mess[1].equalsIgnoreCase("getConfig")) {
                message = OnvifHeaderBody.simpleSoapFormatter(mess[4].substring(mess[4].indexOf("<SOAP-ENV:Body>") + 15, mess[4].indexOf("</SOAP-ENV:Body>")));

            } else if (mess[1].equalsIgnoreCase("move")) {
                message = "PTZ Move done";
                // A finished PTZ move or zoom is followed by a stop request for the first
                // profile's PTZ node.
                ONVIFcommunication(OnvifPtzStop.getStopCommand(onvifDevice.mediaProfiles[0].ptzNodeToken), "stopPTZ");
            } else if (mess[1].equalsIgnoreCase("zoom")) {
                ONVIFcommunication(OnvifPtzStop.getStopCommand(onvifDevice.mediaProfiles[0].ptzNodeToken), "stopZ");
            }

            // For the start-up commands increment the init counter after successful communication
            if (mess[2].equalsIgnoreCase("init")) { // If yes then we are running initialisation commands
                // Counts a start-up command only when its reply array carries the "init" marker in
                // mess[2].
                initComCnt++;
                Utils.Log("Onvif", "Initialization success for " + mess[0]);
            }

        }

    }
}

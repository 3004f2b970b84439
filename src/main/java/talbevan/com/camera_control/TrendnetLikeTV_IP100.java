/*
 * Sends each camera command on a new thread to camera.URL:PORT/request. The first attempt uses
 * NetworkUtils' HttpURLConnection or HttpsURLConnection helper, chosen by USE_HTTPS. On a 401 or
 * any exception, do_control2 retries the command through the helper that returns an HttpResponse.
 * Each completed attempt posts the command name to the handler, with " failed" appended when the
 * status marks an error.
 */
package talbevan.com.camera_control;

import android.os.Handler;

import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;

public class TrendnetLikeTV_IP100 extends CameraControl {

	private static final long serialVersionUID = 7048541981607225710L;

		public TrendnetLikeTV_IP100(CameraInfo camera, Handler handler) {
			super(camera, handler);
		}
	    
	    @Override
		public void do_control(final String url_request, final String command_name) {
			// The URL is built on the calling thread; the request itself runs on the new thread.
			String _url = camera.URL + ":" + camera.PORT + "/" + url_request;
			new Thread() {
	            public void run() {
	                try {
	                    String result = command_name;
	                    HttpURLConnection con;
	                    HttpsURLConnection https_con;
	                    // A USE_HTTPS value of 1 selects the HTTPS helper; any other value uses
	                    // plain HTTP.
	                    if (camera.USE_HTTPS == 1) {
	                        https_con = NetworkUtils.send_postCommandHttpsURL(_url, camera.USER, camera.PASS);
	                        // The connection is closed right after the status is read, since only
	                        // the status code is used.
	                        int res = https_con.getResponseCode();
	                        https_con.disconnect();
	                        // A 401 is retried once through do_control2, and this attempt returns
	                        // without posting a message.
	                        if (res == 401) {
	                            do_control2(url_request, command_name);
	                            return;
	                        }
	                        // 403, 404 and any 5xx status mark the command as failed; any other
	                        // code is reported under the plain name.
	                        if (res == 403 || res == 404 || res >= 500) {
	                            result += " failed";
	                        }
	                        Utils.Log("res1", "" + res);
	                    } else {
	                        con = NetworkUtils.send_postCommandHttpURL(_url, camera.USER, camera.PASS);
	                        int res = con.getResponseCode();
	                        con.disconnect();
	                        if (res == 401) {
	                            do_control2(url_request, command_name);
	                            return;
	                        }
	                        if (res == 403 || res == 404 || res >= 500) {
	                            result += " failed";
	                        }
	                        Utils.Log("res2 ", "" + res);
	                    }
	                    // Posts the name, with " failed" appended for an error status, through
	                    // HandlerUtil with 1 as the last argument.
	                    if (!result.equals(" failed")) {
	                        HandlerUtil.sendStringMessage(handler, result, 1);
	                    }
	                } catch (IOException e) {
	                    // Any exception, for example from connecting or from a malformed URL,
	                    // falls back to do_control2.
	                    e.printStackTrace();
	                    Utils.Log("ccc", "IOException");
	                    do_control2(url_request, command_name);
	                } catch (IllegalArgumentException e) {
	                    Utils.Log("aaa", "IllegalArgumentException");
	                    do_control2(url_request, command_name);
	                } catch (Exception e) {
	                    Utils.Log("bbbb", "Exception");
	                    do_control2(url_request, command_name);
	                }
	            }
	        }.start();
	    }

	    @Override
	    public void do_control2(final String url_request, final String command_name) {
	        String _url = camera.URL + ":" + camera.PORT + "/" + url_request;
	        Utils.Log("url", _url);

	        new Thread() {
	            public void run() {
	                try {
	                    String result = command_name;
	                    // Unlike do_control, this attempt counts a 401 as a failure, and there is
	                    // no further retry.
	                    HttpResponse response = NetworkUtils.send_posthttpclient(_url, camera.USER, camera.PASS, null);
	                    int code = response.getStatusLine().getStatusCode();
	                    Utils.Log("code", "" + code);
	                    if (code == 401 || code == 403 || code == 404 || code >= 500) {
	                        result += " failed";
	                    }
	                    if (!result.equals(" failed")) {
	                        HandlerUtil.sendStringMessage(handler, result, 1);
	                    }
	                } catch (IOException e) {
	                    // Exceptions on this attempt are only logged, and no message reaches the
	                    // handler.
	                    e.printStackTrace();
	                    Utils.Log("111", "IOException");
	                } catch (IllegalArgumentException e) {
	                    e.printStackTrace();
	                    Utils.Log("111", "IllegalArgumentException");
	                } catch (Exception e) {
	                    Utils.Log("111", "Exception");
	                }
	            }
	        }.start();
	    }
}

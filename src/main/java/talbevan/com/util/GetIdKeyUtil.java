/*
 * Obtains session keys, ids or cookies from network cameras and web services so that stream URLs
 * can be completed. GetKey picks one key fetcher by the placeholder token in a destination URL
 * template and substitutes the fetched value, while the cookie methods are called on their own and
 * return a CookieStore. Each fetcher makes one or two blocking HTTP requests with Apache
 * HttpClient, cuts the wanted value out of the response text between fixed markers, and turns any
 * failure into null. No state is shared between calls, because each call builds its own clients.
 */
package talbevan.com.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class GetIdKeyUtil {

    /**
     * Fills one placeholder in dest_url with a freshly fetched key and returns the result; aHost
     * and aPort are joined as "host:port" and used as the base of the request URLs. The branches
     * form an else-if chain, so only the first matching token is handled. When a fetcher returns
     * null, or the icatcher feed number is missing, dest_url comes back unchanged.
     */
    public static String GetKey(String url,String dest_url, String aHost, int aPort,
                                String aUsername, String aPwd ) {


        if (dest_url.contains("GeovisionKey")) {
            String idkey = GetIdKeyGeoVision(aHost + ":" + aPort,
                    aUsername, aPwd);
            if (idkey != null)
                dest_url = dest_url.replace("{GeovisionKey}", idkey);
        } else if(dest_url.contains("NuvicoKey")){

            String idkey = GetgetSessionIdNuvico(aHost + ":" + aPort,
                    aUsername, aPwd);
            if (idkey != null)
                dest_url = dest_url.replace("{NuvicoKey}", idkey);

        }else if(dest_url.contains("PanasonicKey1")){

            String idkey = GetgetUIDPanasonic1(aHost + ":" + aPort,
                    aUsername, aPwd);
            if (idkey != null)
                dest_url = dest_url.replace("{PanasonicKey1}", idkey);

        }

        else if(dest_url.contains("{CantonkKey}")){

            String idkey = GetgetCantonkKey(aHost + ":" + aPort,
                    aUsername, aPwd);
            if (idkey != null)
                dest_url = dest_url.replace("{CantonkKey}", idkey);
        }
        else if(dest_url.contains("{icatcher}")){

            // The feed number follows the first space of the url, counting from 1
            int i = 0;
                try {
                    // With url "cam 3" the text after the first space is "3", so i is 3 and feed
                    // index 2 is requested. If there is no space, indexOf gives -1 and the whole
                    // url is parsed. A parse failure leaves i at 0, which skips the fetch.
                    i = Integer.parseInt(url.substring( url.indexOf(" ")+1, url.length() ));
                } catch (Exception ex) {
                }

            if (i > 0) {
                String idkey = GetKeyIcatcher(aHost + ":" + aPort,
                        aUsername, aPwd, i-1);
                if (idkey != null)
                    dest_url = dest_url.replace("{icatcher}", idkey);
            }

        }



        return  dest_url;


    }

    /**
     * Posts the id and pwd form fields to webcam_login and returns the value of the IDKey field
     * found in the HTML reply, or null if the marker or its closing quote is missing or any
     * exception occurs.
     */
    public static String GetIdKeyGeoVision(String aHost, String aUsername, String aPwd) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(aHost + "/" + "webcam_login");

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("id", aUsername));
            nameValuePairs.add(new BasicNameValuePair("pwd", aPwd));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            BasicHttpParams httpParams = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 2000 ms, so an unreachable host
            // fails within seconds and yields null rather than blocking for long.
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            httpClient.setParams(httpParams);


            HttpResponse response = httpClient.execute(httppost);
            String str = EntityUtils.toString(response.getEntity());
            Utils.Log("String", str);

            String idxKey = "\"IDKey\" name=\"IDKey\" value=\"";
            int idx1 = str.indexOf(idxKey);
            if (idx1 < 0) {
                return null;
            }
            // The search for the closing quote starts just past the marker, so the result is the
            // text between the opening quote of value and the next quote, for example value="A1B2"
            // gives A1B2; -1 from indexOf means no closing quote.
            int idx2 = str.indexOf("\"", idx1 + idxKey.length());
            if (idx2 <= 0) {
                return null;
            }
            try {
                return str.substring(idx1 + idxKey.length(), idx2);
            } catch (Exception ex) {
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends the Base64-encoded username and password as query parameters of a GET to login.cgi,
     * then extracts the session id from the reply text.
     */
    public static String GetgetSessionIdNuvico(String aHost, String aUsername, String aPwd) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            String logstr = "username=" + base64Encoder.base64Encode(aUsername) + "&password==" + base64Encoder.base64Encode(aPwd);
            String url = aHost + "/" + "login.cgi" + "?" + logstr;

            HttpGet httppost = new HttpGet(url);

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            httpClient.setParams(httpParams);


            HttpResponse response = httpClient.execute(httppost);
            String str = EntityUtils.toString(response.getEntity());

            // The session id sits between "GRANT&" and the next '&'
            String idxKey = "GRANT&";
            int idx1 = str.indexOf(idxKey);
            if (idx1 < 0) {
                return null;
            }
            // A reply with no '&' after the marker gives -1 here and the method returns null
            // instead of taking the rest of the text.
            int idx2 = str.indexOf("&", idx1 + idxKey.length());
            if (idx2 <= 0) {
                return null;
            }
            try {
                return str.substring(idx1 + idxKey.length(), idx2);
            } catch (Exception ex) {
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the whole body of the cgi/GetCameraTime reply with its newlines removed, so a
     * multi-line reply becomes one string that fits into a URL template. The request itself is
     * made by NetworkUtils.send_gethttpclient_mjpeg_stream with the given credentials, and any
     * exception becomes null.
     */
    public static String GetgetCantonkKey(String aHost, String aUsername, String aPwd) {
        try {
            HttpResponse response = NetworkUtils.send_gethttpclient_mjpeg_stream(aHost + "/" + "cgi/GetCameraTime", aUsername, aPwd, null);
            String str = EntityUtils.toString(response.getEntity()).replace("\n", "");

            return str;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs in through two requests on the same client and returns the UID from the second reply.
     * Because DefaultHttpClient keeps its cookies across execute calls, any cookie set by the
     * first reply is sent with the second.
     */
    public static String GetgetUIDPanasonic1(String aHost, String aUsername, String aPwd) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            httpClient.setParams(httpParams);

            Random rand = new Random();
            // TEMP is a random number from 0 to 9999.
            int randnum = rand.nextInt(10000);
            String url = aHost + "/" + "cgi-bin/start.cgi?UID=-1&TEMP=" + randnum;

            HttpGet httppost = new HttpGet(url);
            HttpResponse response = httpClient.execute(httppost);
            String str = EntityUtils.toString(response.getEntity());

            // First request yields the login key, the second one the UID
            String idxKey = "strKey = \"";
            int idx1 = str.indexOf(idxKey);
            if (idx1 == -1) {
                return null;
            }
            int idx2 = str.indexOf("\"", idx1 + idxKey.length());
            if (idx2 <= 0) {
                return null;
            }
            String key = "";
            try {
                key = str.substring(idx1 + idxKey.length(), idx2);
            } catch (Exception ex) {

                return null;
            }

            // Each credential is encoded against the key just read to exactly 32 bytes, which
            // gives 64 hex characters, and the key itself is sent along in the KEY parameter.
            String encodedUsername = encodePanasonicWjNd(aUsername, key, 32);
            String encodedPassword = encodePanasonicWjNd(aPwd, key, 32);
            String urlString = String.format(
                    "/cgi-bin/ulogin.cgi?USER=%1$s&PASS=%2$s&KEY=%3$s",
                    encodedUsername,
                    encodedPassword,
                    key);
            Utils.Log("panasonic", ""+urlString);


            url = aHost  + urlString;
            HttpGet httppost1 = new HttpGet(url);
            HttpResponse response1 = httpClient.execute(httppost1);
            String str1 = EntityUtils.toString(response1.getEntity());


            Utils.Log("pana1", ""+str1);
            String idxKey1 = "?UID=";
            int idx11 = str1.indexOf(idxKey1);
            if (idx11 == -1) {
                return null;
            }
            // If no '&' follows the UID, idx21 is -1, substring throws, and the catch below
            // returns null.
            int idx21 = str1.indexOf("&", idx11 + idxKey1.length());

            try {
                return str1.substring(idx11 + idxKey1.length(), idx21);
            } catch (Exception ex) {

                return null;
            }

        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Fetches the feed list as JSON from feedlist.json and returns the id of the feed at
     * zero-based index idx. Basic credentials are registered only when both the user name and the
     * password are non-null.
     */
    public static String GetKeyIcatcher(String aHost, String aUsername, String aPwd, int idx) {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            httpClient.setParams(httpParams);

            final HttpGet getRequest = new HttpGet(aHost + "/" + "feedlist.json?assignto=feeds");
            if (aUsername != null && aPwd != null) {
                CredentialsProvider cp = httpClient.getCredentialsProvider();
                // AuthScope(null, ANY_PORT) matches any host and port, so the credentials are
                // offered to whichever server challenges.
                cp.setCredentials(new AuthScope(null, AuthScope.ANY_PORT),
                        new UsernamePasswordCredentials(aUsername, aPwd));
            }

            HttpResponse response = httpClient.execute(getRequest);

            String feedList = EntityUtils.toString(response.getEntity());
            // One entry per feed; the key is the id of the requested feed
            String[] result_array = feedList.split("\\}\\,");
            Utils.Log("result_array" + result_array.length);
            Utils.Log("result_array" + result_array[idx]);

            // An entry starting {"id":"{ABC}", yields ABC: the text after the marker up to the
            // next "}\",".
            String idxKey = "{\"id\":\"{";
            int idx1 = result_array[idx].indexOf(idxKey);
            if (idx1 == -1) {
                return null;
            }
            int idx2 = result_array[idx].indexOf("}\",", idx1 + idxKey.length());
            if (idx2 > 0) {
                try {
                    return result_array[idx].substring(idx1 + idxKey.length(), idx2);
                } catch (Exception ex) {

                }
            }
            return null;
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Posts the login form to the fixed HTTPS address and returns the client's cookie store,
     * holding whatever cookies the reply set. The store is returned whatever the status code, so a
     * failed login can still give a non-null but useless store; only an exception gives null.
     */
    public static CookieStore getCookieDropcam(final String email, final String pass) {
        CookieStore cs = null;
        DefaultHttpClient client = new DefaultHttpClient();

        HttpPost post = new HttpPost("https://www.dropcam.com/login/submit");
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("username", email));
            params.add(new BasicNameValuePair("password", pass));
            params.add(new BasicNameValuePair("submit", ""));
            post.setEntity(new UrlEncodedFormEntity(params));


            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            client.setParams(httpParams);


            HttpResponse response = client.execute(post);
            cs = client.getCookieStore();

            String str = EntityUtils.toString(response.getEntity());
            Log.i("result", str);

            List<Cookie> cookies = cs.getCookies();
            Log.i("cookies size", "" + cookies.size());
            for (int i = 0; i < cookies.size(); i++) {
                Log.i("cookies", cookies.get(i).getName());
            }

            return cs;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes two posts with two clients that share one cookie store. The first post, to
     * /cookiechecker, obtains the cookies. The second client is given the same store, so cookies
     * set by the login reply are added to the cs that is returned. The login reply body is never
     * read.
     */
    public static CookieStore getCookieUbiquiti(String aHost, String aUsername, String aPwd) {
        CookieStore cs = null;
        DefaultHttpClient client = new DefaultHttpClient();
        DefaultHttpClient client1 = new DefaultHttpClient();
        HttpPost post = new HttpPost(aHost + "/cookiechecker");
        HttpPost post1 = new HttpPost(aHost + "/login.cgi");

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("uri", "/"));

            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = client.execute(post);
            cs = client.getCookieStore();

            String str = EntityUtils.toString(response.getEntity());
            Log.i("result", str);

            List<Cookie> cookies = cs.getCookies();
            Log.i("cookies size", "" + cookies.size());
            for (int i = 0; i < cookies.size(); i++) {
                Log.i("cookies", cookies.get(i).getName());
            }

            // Log in with the session cookie obtained above
            params = new ArrayList<NameValuePair>(4);
            params.add(new BasicNameValuePair("uri", "/snapshot.cgi"));
            params.add(new BasicNameValuePair("username", aUsername));
            params.add(new BasicNameValuePair("password", aPwd));
            params.add(new BasicNameValuePair("Submit", "Login"));

            post1.setEntity(new UrlEncodedFormEntity(params));
            // These timeouts are applied only to client1, so the first request runs with the
            // library defaults.
            BasicHttpParams httpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);


            // Setting the store before execute makes the login request carry the cookies from the
            // first reply.
            client1.setCookieStore(cs);
            client1.setParams(httpParams);

            client1.execute(post1);
            return cs;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same two-step flow as getCookieUbiquiti, except that the first post goes to
     * /login.cgi instead of /cookiechecker.
     */
    public static CookieStore getCookieUbiquiti2(String aHost, String aUsername, String aPwd) {
        CookieStore cs = null;
        DefaultHttpClient client = new DefaultHttpClient();
        DefaultHttpClient client1 = new DefaultHttpClient();
        HttpPost post = new HttpPost(aHost + "/login.cgi");
        HttpPost post1 = new HttpPost(aHost + "/login.cgi");

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("uri", "/"));

            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = client.execute(post);
            cs = client.getCookieStore();

            String str = EntityUtils.toString(response.getEntity());
            Log.i("result", str);

            List<Cookie> cookies = cs.getCookies();
            Log.i("cookies size", "" + cookies.size());
            for (int i = 0; i < cookies.size(); i++) {
                Log.i("cookies", cookies.get(i).getName());
            }


            // Log in with the session cookie obtained above
            params = new ArrayList<NameValuePair>(4);
            params.add(new BasicNameValuePair("uri", "/snapshot.cgi"));
            params.add(new BasicNameValuePair("username", aUsername));
            params.add(new BasicNameValuePair("password", aPwd));
            params.add(new BasicNameValuePair("Submit", "Login"));

            post1.setEntity(new UrlEncodedFormEntity(params));
            BasicHttpParams httpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);


            client1.setCookieStore(cs);
            client1.setParams(httpParams);

            client1.execute(post1);
            return cs;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the same id and pwd fields to phoneinfo and returns the value between "?IDKey=" and
     * the next '&' in the reply. No timeouts are set on this client, so a silent host can block
     * the caller for longer than in the other fetchers.
     */
    public static String GetIdKeyGeoVision2(String aHost, String aUsername, String aPwd) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(aHost + "/" + "phoneinfo");

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("id", aUsername));
            nameValuePairs.add(new BasicNameValuePair("pwd", aPwd));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httppost);
            String str = EntityUtils.toString(response.getEntity());

            String idxKey = "?IDKey=";
            int idx1 = str.indexOf(idxKey);
            if (idx1 == -1) {
                return null;
            }
            int idx2 = str.indexOf("&", idx1 + idxKey.length());
            if (idx2 <= 0) {
                return null;
            }
            try {
                return str.substring(idx1 + idxKey.length(), idx2);
            } catch (Exception ex) {
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return null;
    }

    // Pads the value to len characters, chains each one with the previous output byte,
    // mixes it with every key character and writes the result as two hex digits
    private static String encodePanasonicWjNd(String string, String key, int len) {
        // Positions past the end of string are encoded as 0 before chaining, so the output is
        // always 2*len hex characters whatever the input length.
        String ret = "";
        int xor = 0;
        for (int i = 0; i < len; i++) {
            int ch = 0;
            if (i < string.length())
                ch = string.charAt(i);
            // The first character is not chained. Every later one is XORed with the previous
            // output byte, so a change in an early character alters all the bytes after it.
            if (i != 0)
                ch ^= xor;
            for (int x = 0; x < key.length(); x++) {
                char c = key.charAt(x);
                // ch can go negative here. Only its low byte is kept below, via & 0xFF. Example
                // with string "B" (66), key "A" (65) and position 0: 66^65 = 3, and 3-65 = -62,
                // whose low byte is 194, giving "c2". At position 1, ch is 0^194 = 194, 194^65 =
                // 131, and 131-65 = 66, giving "42".
                ch = (ch ^ c) - c;
            }
            xor = ch & 0xFF;
            String h = Integer.toHexString(xor);
            // Integer.toHexString drops leading zeros, so values below 16 get a "0" prefix and
            // each byte always takes exactly two digits.
            if (xor < 16)
                ret += "0";
            ret += h;
        }
        return ret;
    }

}

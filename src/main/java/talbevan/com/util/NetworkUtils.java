/*
 * Builds and sends HTTP and HTTPS requests in two styles: HttpURLConnection helpers that return a
 * configured connection, and Apache DefaultHttpClient helpers that run a request and return its
 * response. The get_string_from_conection methods sit on top of the GET helpers, reading the whole
 * body as text and disconnecting afterwards. The post helpers reuse the URL's query string as the
 * request body, either as raw text through get_urlParameters or parsed into form pairs.
 * trust_https changes process-wide HttpsURLConnection defaults, so it has to run before the
 * connections it should affect are created.
 */
package talbevan.com.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkUtils
{
	public static final String USER_AGENT = "Mozilla/5.0";

	
	/**
	 * Returns a configured but unopened connection; the caller starts the exchange, for example
	 * through getContent. The timeout is in milliseconds and applies to both connecting and
	 * reading.
	 */
	public static HttpURLConnection send_getCommandHttpURL(String sendurl, String username, String password, int timeout, boolean do_input) throws IOException{
	
			URL obj = new URL(sendurl);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("GET");
			con.setDoInput(do_input);
			 // add request header
			 con.setRequestProperty("User-Agent", USER_AGENT);
			 // Only on API levels above HONEYCOMB_MR2. The request asks the server to close the
			 // connection after the reply, and the empty Accept-Encoding replaces the gzip request
			 // the platform would otherwise add.
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
			 	con.setRequestProperty("Connection", "close");
			 	con.setRequestProperty("Accept-Encoding", "");
			 }
			 
			 
			 // Basic auth is skipped when either value is null or when both are empty. A user
			 // "admin" with an empty password still sends credentials, encoded from "admin:".
			 if (!(username == null || password == null  || (username.equals("") && password.equals(""))))
			 {
				 String userpass = username + ":" + password;
				 // trim removes the line terminator that the DEFAULT flag appends, which would
				 // otherwise end up inside the header value.
				 userpass = android.util.Base64.encodeToString(userpass.getBytes(), android.util.Base64.DEFAULT);
				
				String basicAuth = "Basic " + userpass.trim();
				con.addRequestProperty("Authorization", basicAuth);
			 }
		
			return con;

			
	}
	
	/**
	 * Same steps as send_getCommandHttpURL, but the result is cast to HttpsURLConnection, so
	 * sendurl must use the https scheme.
	 */
	public static HttpsURLConnection send_getCommandHttpsURL(String sendurl, String username, String password, int timeout, boolean do_input) throws IOException{
		
		URL obj = new URL(sendurl);
		HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setRequestMethod("GET");
		con.setDoInput(do_input);
		 // add request header
		 con.setRequestProperty("User-Agent", USER_AGENT);
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
		 	con.setRequestProperty("Connection", "close");
		 	con.setRequestProperty("Accept-Encoding", "");
		 }

		 if (!(username == null || password == null  || (username.equals("") && password.equals(""))))
		 {
			 	String userpass = username + ":" + password;
				userpass = android.util.Base64.encodeToString(userpass.getBytes(), android.util.Base64.DEFAULT);
				
				String basicAuth = "Basic " + userpass.trim();
				con.addRequestProperty("Authorization", basicAuth);
		 }
	
		return con;

		
}
	/**
	 * Unlike the GET helpers, this one connects before returning and sets only a 1000 ms connect
	 * timeout with no read timeout.
	 */
	public static HttpURLConnection send_postCommandHttpURL(String sendurl, String username, String password) throws IOException{		
			
			URL obj = new URL(sendurl);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	 		con.setConnectTimeout(1000);
	 		
	 		//add reuqest header
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", USER_AGENT);
			
			// Added without any null check, so null credentials are encoded as the text
			// "null:null".
			con.addRequestProperty("Authorization", "Basic " +  android.util.Base64.encodeToString(( username + ":" + password).getBytes(), android.util.Base64.DEFAULT).trim());
			String urlParameters = get_urlParameters(sendurl);
			if (urlParameters != ""){
				con.setRequestMethod("POST");
				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
			}
			// getOutputStream has already opened the connection on the POST path, so this call
			// matters for the GET path.
			con.connect();
		
			return con;					
	}
	

	
	/**
	 * Always sends a POST with a fixed Authorization header built around sendurl and a declared
	 * length of 1064 bytes.
	 */
	public static HttpURLConnection send_postAudio(String sendurl, String username, String password, byte[] audiodata) throws IOException{	
		
		URL obj = new URL(sendurl);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 		
 		//add reuqest header
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.addRequestProperty("Authorization", "Digest username=\"camuser\", realm=\"TV-IP743SIC\", nonce=\"5d6a4e4f1e07e9c851de7332d45bddb6f1e6a271\", uri=\""+sendurl+"\", response=\"DIGEST_RESPONSE_PLACEHOLDER\", qop=\"auth\", nc=\"00000098\", cnonce=\"c82b4017a8d734b0\"");
		con.addRequestProperty("Content-Type", "audio/ACAS");
		con.addRequestProperty("Content-Length", "1064");
		con.addRequestProperty("Connection", "Keep-Alive");
		
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		// Writes exactly 1064 bytes, so audiodata must hold at least that many or the write throws
		// IndexOutOfBoundsException.
		wr.write(audiodata,0,1064);
		wr.flush();
		wr.close();
		con.connect();
	
		return con;					
}
	
	
	public static HttpsURLConnection send_postCommandHttpsURL(String sendurl, String username, String password) throws IOException{		
		
		URL obj = new URL(sendurl);
		HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
 		con.setConnectTimeout(1000);
 		
 		//add reuqest header
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", USER_AGENT);
		
		con.addRequestProperty("Authorization", "Basic " +  android.util.Base64.encodeToString(( username + ":" + password).getBytes(), android.util.Base64.DEFAULT).trim());
		String urlParameters = get_urlParameters(sendurl);
		if (urlParameters != ""){
			con.setRequestMethod("POST");
			// Send post request
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
		}
		con.connect();
		
		
	
		return con;					
}
	

	/**
	 * Each call builds a new DefaultHttpClient. Passing a shared CookieStore is how cookies carry
	 * over between calls.
	 */
	public static HttpResponse send_posthttpclient(String sendurl, String username, String password, CookieStore cookiesid) throws IOException{
		// Without a query, this falls back to a GET that uses 2000 ms timeouts and ignores
		// cookiesid.
		if (sendurl.indexOf("?") == -1){
			return send_gethttpclient(sendurl.trim(),username,password);
		}
		else{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			if (cookiesid != null)
				httpclient.setCookieStore(cookiesid);
			
			BasicHttpParams httpParams = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			httpclient.setParams(httpParams);
			// Credentials are registered for any host and port. The client presents them only when
			// the server sends an auth challenge, using the scheme the challenge names.
			if (username != null && password != null)
	           httpclient.getCredentialsProvider().setCredentials(
		                new AuthScope(AuthScope.ANY_HOST,  AuthScope.ANY_PORT), 
		                new UsernamePasswordCredentials(username, password));
			
			
		    HttpPost post = new HttpPost(sendurl.trim());
		    post.setHeader("User-Agent", USER_AGENT);
			
		    // the query string of the url becomes the form body
		    List <NameValuePair> nvps = null;
		    
		    try {
		    	 nvps = URLEncodedUtils.parse(new URI(sendurl), (String) null);		   
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
					    
		    // The pairs become a form-encoded body, and the query also stays in the posted URL.
		    if (nvps != null && nvps.size() > 0){
		    	post.setEntity(new UrlEncodedFormEntity(nvps));
		    }
		    
		    return httpclient.execute(post);
		}
}
/**
 * Plain GET with 2000 ms connect and socket timeouts and no cookie store; the caller must consume
 * or release the returned entity.
 */
public static HttpResponse send_gethttpclient(String sendurl, String username, String password) throws IOException{

			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
			HttpConnectionParams.setSoTimeout(httpParams, 2000);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			httpclient.setParams(httpParams);
			if (username != null && password != null)
           httpclient.getCredentialsProvider().setCredentials(
	                new AuthScope(AuthScope.ANY_HOST,  AuthScope.ANY_PORT), 
	                new UsernamePasswordCredentials(username, password));
			 HttpGet httpget = new HttpGet(sendurl.trim());
			 httpget.setHeader("User-Agent", USER_AGENT);
			
		    return httpclient.execute(httpget);
			}


	/**
	 * Same as send_gethttpclient, but with 5000 ms timeouts and an optional shared CookieStore,
	 * for long-running stream responses.
	 */
	public static HttpResponse send_gethttpclient_mjpeg_stream(String sendurl, String username, String password, CookieStore cookiesid) throws IOException{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		if (cookiesid != null)
			httpclient.setCookieStore(cookiesid);
		
		BasicHttpParams httpParams = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		httpclient.setParams(httpParams);
		if (username != null && password != null)
           httpclient.getCredentialsProvider().setCredentials(
	                new AuthScope(AuthScope.ANY_HOST,  AuthScope.ANY_PORT), 
	                new UsernamePasswordCredentials(username, password));
		 HttpGet httpget = new HttpGet(sendurl.trim());
		    //add header
			httpget.setHeader("User-Agent", USER_AGENT);

		    return httpclient.execute(httpget);
		
	}
	    

	public static HttpResponse send_gethttpclient_mjpeg_stream_digest(String sendurl, String username, String password, CookieStore cookiesid) throws IOException{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		if (cookiesid != null)
			httpclient.setCookieStore(cookiesid);
		
		BasicHttpParams httpParams = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		httpclient.setParams(httpParams);
		// A null host in AuthScope matches any host, just as AuthScope.ANY_HOST does, so this
		// scope behaves the same as in send_gethttpclient_mjpeg_stream.
		if (username != null && password != null)
           httpclient.getCredentialsProvider().setCredentials(
	                new AuthScope(null,  AuthScope.ANY_PORT), 
	                new UsernamePasswordCredentials(username, password));
		 HttpGet httpget = new HttpGet(sendurl.trim());
		    //add header
			httpget.setHeader("User-Agent", USER_AGENT);

		    return httpclient.execute(httpget);
		
	}
	  	

		
	/**
	 * Picks the stack by a case-insensitive search for "HTTPS" anywhere in the URL, not only in
	 * the scheme.
	 */
	public static String get_string_from_conection(String sendcmd, String user, String pwd){
		if (sendcmd.toUpperCase().contains("HTTPS"))
			return get_string_from_conection_https(sendcmd,user,pwd);
		else
			return get_string_from_conection_http(sendcmd,user,pwd);
	}
	
	/**
	 * Returns the body, or null on IOException. Other exceptions still propagate, after the
	 * finally block has disconnected.
	 */
	public static String get_string_from_conection_https(String sendcmd, String user, String pwd){
		String input = null;
		HttpsURLConnection con = null;
		StringBuffer temp = new StringBuffer();
		try {
			try  {
				con  = send_getCommandHttpsURL(sendcmd,user, pwd, 2000, true);
		        // Get the response
		        InputStreamReader inr = new InputStreamReader((InputStream) con.getContent());
		        BufferedReader reader = new BufferedReader(inr);
		       
		        // Each line gets "\n" appended, including the last one, so "a\r\nb" becomes
		        // "a\nb\n". An empty body gives "".
		        while (true){
		        	input = reader.readLine();
		        	if (input ==null) break;
		        	temp  = temp.append(input).append("\n");
		        	
		        }
		        inr.close();
		        reader.close();
		        return temp.toString();
			}catch (IOException ex){
				ex.printStackTrace();
				return null;
			}
		} finally{
				if (con != null)
					con.disconnect();
		}
	}
	/**
	 * Same reading loop as the HTTPS variant, but here any exception leads to null; non-IO
	 * failures fall through to the final return.
	 */
	public static String get_string_from_conection_http(String sendcmd, String user, String pwd){
		String input = null;
		HttpURLConnection con = null;
		StringBuffer temp = new StringBuffer();
		try {
			try  {
				con  = send_getCommandHttpURL(sendcmd,user, pwd, 2000, true);
		        // Get the response
		        InputStreamReader inr = new InputStreamReader((InputStream) con.getContent());
		        BufferedReader reader = new BufferedReader(inr);
		       
		        while (true){
		        	input = reader.readLine();
		        	if (input ==null) break;
		        	temp  = temp.append(input).append("\n");
		        	
		        }
		        inr.close();
		        reader.close();
		        return temp.toString();
			}catch (IOException ex){
				ex.printStackTrace();
				return null;
			}catch (Exception ex_all){
				// any other failure yields null
			}
		} finally{
				if (con != null)
					con.disconnect();
		}
		return null;
	}
	/**
	 * Returns the text after the first '?', so "h/x?a=1?b" gives "a=1?b". Without a '?' it returns
	 * the "" literal that the post helpers compare against.
	 */
	private static String get_urlParameters(String url){
		int pos = url.indexOf("?");
		if (pos == -1) return "";
		else return url.substring(pos+1, url.length());
	}
	
	/**
	 * Replaces the process-wide default SSL socket factory and hostname verifier. Only
	 * HttpsURLConnection objects created after the call pick them up.
	 */
	public static void trust_https(){

		// Trust manager that checks the server certificate against the platform's trusted roots
		TrustManager[] trustCerts = new TrustManager[] {new X509TrustManager() {
		        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		                return null;
		        }
		        public void checkClientTrusted(X509Certificate[] certs, String authType) {
		        }
		        // Any failure, including an empty chain where certs[0] throws, is rethrown as a
		        // single CertificateException.
		        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		        	 // Throws an exception if not valid.
		           try{  	
		        	   // Checks the leaf certificate's validity dates first, then hands the full
		        	   // chain to the platform's default trust manager built from the system key
		        	   // store.
		        	   certs[0].checkValidity();
		        	   TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		        	   platform.init((KeyStore) null);
		        	   ((X509TrustManager) platform.getTrustManagers()[0]).checkServerTrusted(certs, authType);
		           }
		           catch(Exception e){
		              throw new CertificateException("Certificate not valid or trusted.");
		           }
		        }
       }
		};
		    // Install the trust manager
		 
		
		try {
		        // If the context cannot be created or initialised, the error is only printed and
		        // the previous default socket factory stays in place.
		        SSLContext sc = SSLContext.getInstance("SSL");
		        sc.init(null, trustCerts, new java.security.SecureRandom());
		        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		} catch (KeyManagementException e) {
		        e.printStackTrace();
		}

		// Create host name verifier that keeps the platform's host check
		final HostnameVerifier platformHosts = HttpsURLConnection.getDefaultHostnameVerifier();
		// Delegates to the verifier that was default before this call. Running trust_https twice
		// wraps the previous wrapper.
		HostnameVerifier hostsChecked = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
			        return platformHosts.verify(hostname, session);
			}
		};
		// Install the host verifier
		HttpsURLConnection.setDefaultHostnameVerifier(hostsChecked);

	}
	
	/**
	 * Reads the Location header without following it. getHeaderField opens the connection and
	 * sends the request, and it returns null when there is no redirect.
	 */
	public static URL get_location_redirect(String sendcmd) throws IOException{
		URL obj = new URL(sendcmd);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 		con.setConnectTimeout(2000);

 		// Must be set before getHeaderField connects, otherwise the 3xx would be followed and its
 		// Location lost.
 		con.setInstanceFollowRedirects( false );
 		
		String redirectUrl = con.getHeaderField( "Location" );
		Utils.Log("Location", redirectUrl);
		if (redirectUrl  == null){
			Utils.Log("Location", "null");
			return null;
		}
			
		return new URL (redirectUrl);
		
	}
	
	public static String getDigestCacheKeyMethod(String url, String username, String password, String method){
		if (username == null)
			username = "";
		if (password == null)
			password = "";
		int pos;
		pos = url.indexOf("?");
		// The test is pos > 0, so a '?' at index 0 leaves the URL as it is.
		if (pos > 0)
			url = url.substring(0, pos);
		return method + "," + url + "," + username + "," + password;
	}
	

	/**
	 * Returns an unconnected socket with a 15000 ms read timeout and 16 KB buffers; the caller
	 * connects it. If a setup step fails, the socket is closed and the exception rethrown.
	 */
	public static Socket creat_socket() throws IOException {
        Socket socket = null;
        try {
                socket = new Socket();
                socket.setReuseAddress(true);
                socket.setSoTimeout(15000); // read / write timeout
                socket.setTcpNoDelay(true);
                socket.setReceiveBufferSize(16384);
                socket.setSendBufferSize(16384);
        } catch (IOException e) {
            if (socket != null) {
                    socket.close();
            }
            throw e;
        }
        return socket;
    }
}

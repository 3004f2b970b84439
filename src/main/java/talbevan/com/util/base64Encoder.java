package talbevan.com.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class base64Encoder {

    /**
     * Base64 of the string's UTF-8 bytes, on one line.
     */
    public static String base64Encode(String s) {
        // NO_WRAP leaves out the newlines DEFAULT inserts every 76 characters and at the end.
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

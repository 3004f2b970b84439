package talbevan.com.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a secret (the mail password) unreadable in the preference file: AES/CBC with a key
 * derived from a fixed app passphrase; the stored text is Base64 of the random IV followed by the
 * cipher text.
 */
public class Encrypt_Decrypt {
    private static final String CRYPTO_PASS = "talbevan.com.ipcam.prefs";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec getKey() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest, which is an AES-128 key. Every
        // install derives the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CRYPTO_PASS.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * Returns the encrypted form of value, or value itself if encryption fails.
     */
    public static String encryptIt(String value) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV on every call, so the same password encrypts to different text each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // NO_WRAP keeps the output on one line, and decryptIt uses the same flag. Example: an
            // 8-byte password pads to 16 cipher bytes, plus the 16-byte IV makes 32 bytes, or 44
            // Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // decryptIt gives such a value back unchanged, so it reads back the same.
        return value;
    }

    /**
     * Returns the plain text of a value made by encryptIt, or value itself if it cannot be
     * decrypted.
     */
    public static String decryptIt(String value) {
        try {
            // Text not made by encryptIt fails at Base64, at an IV shorter than 16 bytes, or at
            // padding, and comes back unchanged.
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, 16));
            byte[] plain = cipher.doFinal(data, 16, data.length - 16);
            return new String(plain, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}

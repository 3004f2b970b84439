/*
 * Declares an empty utility class with no fields or methods.
 */
package talbevan.com.util;

public class WebCamUtils {
}

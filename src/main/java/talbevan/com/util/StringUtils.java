/*
 * Small string helpers for tolerant integer parsing and for pulling out the text between two
 * markers.
 */
package talbevan.com.util;

public class StringUtils {

    /**
     * Returns defaultValue for null, empty or non-numeric input; " 5" and "12a" both give the
     * default.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str != null && str.length() > 0) {
            try {
                return Integer.valueOf(str);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Uses the first occurrence of first and the next last after it, so ("a[b]c", "[", "]") gives
     * "b". If either marker is missing, the result is null.
     */
    public static String getValueBetween(String value, String first, String last) {
        String tempString = null;

        int location = value.indexOf(first);

        if (location != -1) {
            int startIndex = location + first.length();
            int endIndex = value.indexOf(last, startIndex);

            try {
                tempString = value.substring(startIndex, endIndex);
            } catch (Exception e) {
                // end marker not found
            }
        }

        return tempString;

    }
}

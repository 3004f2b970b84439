/*
 * Maps a multipart media subtype name to a numeric code from the MP_SUBTYPE enum. Trailing text
 * after "multipart/" is matched against ten known names, ignoring case and surrounding spaces. Any
 * name it does not know maps to -1.
 */
package talbevan.com.audionew;

import java.util.Locale;

public class MultiPartSubType {

    public int MP_SubType(String input) {
        // Trimming removes padding, and case is ignored both here and by equalsIgnoreCase, so "
        // X-Mixed-Replace " gives 8. The names differ, so at most one check matches; "" or "plain"
        // leaves -1.
        input = input.toLowerCase(Locale.getDefault()).trim();
        int result = -1;
        if (input.equalsIgnoreCase("mixed")) {
            result = MP_SUBTYPE.MP_SUBTYPE_MIXED.getValue();
        }
        if (input.equalsIgnoreCase("digest")) {
            result = MP_SUBTYPE.MP_SUBTYPE_DIGEST.getValue();
        }
        if (input.equalsIgnoreCase("alternative")) {
            result = MP_SUBTYPE.MP_SUBTYPE_ALTERNATIVE.getValue();
        }
        if (input.equalsIgnoreCase("related")) {
            result = MP_SUBTYPE.MP_SUBTYPE_RELATED.getValue();
        }
        if (input.equalsIgnoreCase("report")) {
            result = MP_SUBTYPE.MP_SUBTYPE_REPORT.getValue();
        }
        if (input.equalsIgnoreCase("signed")) {
            result = MP_SUBTYPE.MP_SUBTYPE_SIGNED.getValue();
        }
        if (input.equalsIgnoreCase("encrypted")) {
            result = MP_SUBTYPE.MP_SUBTYPE_ENCRYPTED.getValue();
        }
        if (input.equalsIgnoreCase("form-data")) {
            result = MP_SUBTYPE.MP_SUBTYPE_FORM_DATA.getValue();
        }
        if (input.equalsIgnoreCase("x-mixed-replace")) {
            result = MP_SUBTYPE.MP_SUBTYPE_X_MIXED_REPLACE.getValue();
        }
        if (input.equalsIgnoreCase("byteranges")) {
            result = MP_SUBTYPE.MP_SUBTYPE_BYTERANGES.getValue();
        }
        return result;
    }

    /**
     * Codes run from 0 to 9 in declaration order, so each value's id equals its ordinal.
     */
    public enum MP_SUBTYPE {

        MP_SUBTYPE_MIXED(0),
        MP_SUBTYPE_DIGEST(1),
        MP_SUBTYPE_ALTERNATIVE(2),
        MP_SUBTYPE_RELATED(3),
        MP_SUBTYPE_REPORT(4),
        MP_SUBTYPE_SIGNED(5),
        MP_SUBTYPE_ENCRYPTED(6),
        MP_SUBTYPE_FORM_DATA(7),
        MP_SUBTYPE_X_MIXED_REPLACE(8),
        MP_SUBTYPE_BYTERANGES(9);
        private final int id;

        MP_SUBTYPE(int value) {
            this.id = value;
        }

        public int getValue() {
            return id;
        }
    }
}

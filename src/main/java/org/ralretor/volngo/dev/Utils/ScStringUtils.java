package org.ralretor.volngo.dev.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers. A null argument never throws: it counts as empty and, where a string
 * is returned, gives null back unless the method says otherwise.
 */
public class ScStringUtils {

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Two nulls are equal; null never equals a non-null value.
     */
    public static boolean equalsIgnoreCase(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 == null || cs2 == null) {
            return cs1 == cs2;
        }
        return cs1.toString().equalsIgnoreCase(cs2.toString());
    }

    /**
     * Splits on the whole separator string, not on its single characters, and drops empty pieces:
     * "a||b|" split by "|" gives ["a", "b"], and "/ngo/x" split by "ngo/" gives ["/", "x"]. A null
     * or empty separator splits on whitespace. Null gives null.
     */
    public static String[] splitByWholeSeparator(final String str, final String separator) {
        if (str == null) {
            return null;
        }
        if (isEmpty(separator)) {
            String trimmed = str.trim();
            return trimmed.isEmpty() ? ScArrayUtils.EMPTY_STRING_ARRAY : trimmed.split("\\s+");
        }
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        int end;
        while ((end = str.indexOf(separator, start)) >= 0) {
            if (end > start) {
                parts.add(str.substring(start, end));
            }
            start = end + separator.length();
        }
        if (start < str.length()) {
            parts.add(str.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    /**
     * True only for one or more digits and nothing else, so "", "-1" and "1.5" are not numeric.
     */
    public static boolean isNumeric(final CharSequence cs) {
        if (isEmpty(cs)) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A decimal number with an optional sign and exponent, such as "-3", "2.5", ".5" or "1e3".
     */
    public static boolean isNumber(final String str) {
        return str != null && NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * "Not applicable" answers: "NA" or "N/A" in any case, ignoring surrounding spaces.
     */
    public static boolean isNA(final CharSequence cs) {
        if (cs == null) {
            return false;
        }
        String s = cs.toString().trim();
        return s.equalsIgnoreCase("NA") || s.equalsIgnoreCase("N/A");
    }

    /**
     * Joins the elements' texts; a null element adds an empty string. Null gives null.
     */
    public static String join(final Iterable<?> iterable, final String separator) {
        if (iterable == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object element : iterable) {
            if (!first && separator != null) {
                builder.append(separator);
            }
            first = false;
            if (element != null) {
                builder.append(element);
            }
        }
        return builder.toString();
    }

    /**
     * Plain decimal text without a trailing ".0" or exponent: 5.0 gives "5", 2.50 gives "2.5" and
     * 91234567.0 gives "91234567".
     */
    public static String createString(final double number) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return String.valueOf(number);
        }
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }

    public static String trim(final String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Trims, and gives null for a text that is then empty.
     */
    public static String trimToNull(final String str) {
        String trimmed = trim(str);
        return isEmpty(trimmed) ? null : trimmed;
    }

    /**
     * The text before the first separator, or the whole text when the separator is absent:
     * "mail#/x" before "#" gives "mail".
     */
    public static String substringBefore(final String str, final String separator) {
        if (isEmpty(str) || separator == null) {
            return str;
        }
        int pos = str.indexOf(separator);
        return pos < 0 ? str : str.substring(0, pos);
    }
}

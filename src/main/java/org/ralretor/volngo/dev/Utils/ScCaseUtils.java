package org.ralretor.volngo.dev.Utils;

import java.util.Locale;

public class ScCaseUtils {

    /**
     * Lower-case words joined by "-": every run of characters that are not letters or digits
     * separates words, and so does a change from a lower-case letter or digit to an upper-case
     * one. "Beach Clean-up Day!" gives "beach-clean-up-day" and "fooBar" gives "foo-bar". Null
     * gives "".
     */
    public static String kebabCase(final String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean pendingDash = false;
        char previous = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                pendingDash = builder.length() > 0;
                previous = 0;
                continue;
            }
            if (Character.isUpperCase(c) && (Character.isLowerCase(previous) || Character.isDigit(previous))) {
                pendingDash = true;
            }
            if (pendingDash) {
                builder.append('-');
                pendingDash = false;
            }
            builder.append(String.valueOf(c).toLowerCase(Locale.ROOT));
            previous = c;
        }
        return builder.toString();
    }
}

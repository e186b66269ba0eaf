package org.ralretor.volngo.dev.Utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ScObjectUtils {

    /**
     * False for null, and for an empty text, array, collection or map; true for anything else,
     * including false and 0.
     */
    public static boolean isNotEmpty(final Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() > 0;
        }
        if (object.getClass().isArray()) {
            return Array.getLength(object) > 0;
        }
        if (object instanceof Collection<?>) {
            return !((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map<?, ?>) {
            return !((Map<?, ?>) object).isEmpty();
        }
        return true;
    }
}

/*
 * Array helpers: a search that returns an index or -1, and null-tolerant emptiness checks and
 * defaults for ArrayList.
 */
package org.ralretor.volngo.dev.Utils;

import java.util.ArrayList;

public class ScArrayUtils {
    public static final int INDEX_NOT_FOUND = -1;


    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static int indexOf(Object[] array, Object objectToFind) {
        return indexOf(array, objectToFind, 0);
    }


    /**
     * A negative start is clamped to 0 and a start past the end returns -1. Null is matched with
     * ==, other values with equals; for example, searching "b" in {"a","b","b"} from 2 returns 2.
     */
    public static int indexOf(Object[] array, Object objectToFind, int startIndex) {
        if (array == null) {
            return INDEX_NOT_FOUND;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (objectToFind == null) {
            for (int i = startIndex; i < array.length; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = startIndex; i < array.length; i++) {
                if (objectToFind.equals(array[i])) {
                    return i;
                }
            }
        }
        return INDEX_NOT_FOUND;
    }

    // Empty checks

    public static boolean isEmpty(ArrayList array) {
        // A null list counts as empty.
        return array == null || array.isEmpty();
    }

    public static boolean isNotEmpty(ArrayList array) {
        return !isEmpty(array);
    }

    /**
     * Gives a new empty list for null, otherwise the same list, not a copy.
     */
    public static <T> ArrayList<T> emptyIfNull(ArrayList<T> array) {
        return array == null ? new ArrayList<T>() : array;
    }
}

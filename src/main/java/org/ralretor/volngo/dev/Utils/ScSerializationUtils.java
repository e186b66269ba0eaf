/*
 * Converts objects to and from JSON with a new Gson on each call. clone is a JSON round trip typed
 * by the source object's runtime class, so Gson never sees that object's own generic type
 * arguments.
 */
package org.ralretor.volngo.dev.Utils;

import com.google.gson.Gson;

public class ScSerializationUtils {

    public static String serialize(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> T unserialize(String obj, T classForClone) {
        Gson gson = new Gson();
        return (T) gson.fromJson(obj, classForClone.getClass());
    }

    public static <T> T unserialize(String obj, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(obj, type);
    }

    public static <T> T clone(T obj) {
        return unserialize(serialize(obj), obj);
    }
}

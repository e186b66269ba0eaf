/*
 * Stores any value as a JSON string in the private preferences file named by preference_file_key,
 * and reads it back by parsing with either a Class or a full Type. Every write uses commit, which
 * writes synchronously and returns whether it succeeded.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.ralretor.volngo.dev.R;

public class ScSharedPreferencesManager {

    public static SharedPreferences getRalreTorSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static boolean saveToSharedPreferences(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getRalreTorSharedPreferences(context).edit();
        editor.putString(key, new GsonBuilder()
                .create()
                .toJson(value));

        return editor.commit();
    }

    /**
     * A missing key reads as the empty string, which Gson parses to null, so an absent value comes
     * back as null instead of throwing.
     */
    public static Object getFromSharedPreferences(Context context, String key, Class clazz) {
        String object = getRalreTorSharedPreferences(context).getString(key, "");
        return new GsonBuilder()
                .create()
                .fromJson(object, clazz);
    }

    /**
     * Use the Type overload for generic values such as lists, where a Class cannot carry the
     * element type.
     */
    public static <T> T getFromSharedPreferences(Context context, String key, Type type) {
        String object = getRalreTorSharedPreferences(context).getString(key, "");
        return new GsonBuilder()
                .create()
                .fromJson(object, type);
    }

    public static boolean clearFromSharedPreferences(Context context, String key) {
        SharedPreferences.Editor editor = getRalreTorSharedPreferences(context).edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean clearAllSharedPreferences(Context context) {
        SharedPreferences.Editor editor = getRalreTorSharedPreferences(context).edit();
        editor.clear();
        return editor.commit();
    }
}

/*
 * Keeps a map from Android package names to display labels in the Paper book SC_COMMON_DATA. It
 * seeds that map from the bundled androidPackages.json asset when nothing is stored, and lookups
 * fall back to the package name itself. It also offers a copy helper for untyped lists, a dot-path
 * reader over maps and public fields, and a logger for the app's signing-certificate hashes.
 * Instances come from the lazily created, synchronized getInstance.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ralretor.volngo.dev.ScApplication;

/**
 * SC helper class.
 */
public class ScDataUtils {
    /**
     * Paper book name and key under which the package map is stored.
     */
    private static final String SC_COMMON_DATA = "SC_COMMON_DATA";
    private static final String ANDROID_PACKAGES = "ANDROID_PACKAGES";

    private static ScDataUtils instance;

    public static synchronized ScDataUtils getInstance() {
        // The synchronized method ensures only one instance is created even when several threads
        // call it first.
        if (instance == null) {
            instance = new ScDataUtils();
        }

        return instance;
    }

    public void setAndroidPackages(HashMap<String, String> packagesMap) {
        Paper.book(SC_COMMON_DATA).write(ANDROID_PACKAGES,packagesMap);
    }

    private HashMap<String, String> getAndroidPackages() {
        return (HashMap<String, String>) Paper.book(SC_COMMON_DATA).read(ANDROID_PACKAGES);
    }

    private static String loadJSONFromAsset() {
        String json = "";
        try {
            InputStream is = ScApplication.getInstance().getAssets().open("androidPackages.json");
            // The whole asset is read in one call sized by available(). On IOException the empty
            // string is returned, and Gson.fromJson gives null for it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return json;
    }

    private HashMap<String, String> getPackageNamesFromLocal() {
        Gson gson = new GsonBuilder().create();
        Type collectionType = new TypeToken<HashMap<String, String>>(){}.getType();
        return gson.fromJson(loadJSONFromAsset(), collectionType);
    }

    public void setAndroidPackagesFromLocal() {
        HashMap<String, String> localPackageList = getAndroidPackages();
        // Seeds storage only when nothing is stored, so a map saved earlier through
        // setAndroidPackages is kept.
        if (localPackageList == null) {
            setAndroidPackages(getPackageNamesFromLocal());
        }
    }

    public String getPropLabelFromPackageName(String packageName) {
        HashMap<String, String> androidPackages = getAndroidPackages();

        if (androidPackages == null) {
            // With nothing stored, the asset is parsed on every call and not saved.
            androidPackages = getPackageNamesFromLocal();
        }

        // An unknown package or an empty label falls back to the package name itself.
        String packageLabel = androidPackages.get(packageName);
        if (!TextUtils.isEmpty(packageLabel)) {
            return packageLabel;
        }

        return packageName;
    }

    public static <T> ArrayList<T> getArrayListFromObject(Object arrayListObject) {
        ArrayList<T> objectList = new ArrayList<>();
        // Makes a shallow copy with unchecked casts; the argument must be an ArrayList or a
        // ClassCastException is thrown.
        for (Object object : ((ArrayList<T>) arrayListObject)){
            objectList.add((T)object);
        }
        return objectList;
    }

    public static Object getValueForDotSeparatedSyntax(Object object, String dotSeparatedKey) {
        try {
            // Each segment reads a Map entry or, for other objects, a public field by reflection,
            // so "user.id" reads map key "user" and then its public field id. Any failure, such as
            // a null step or a missing field, prints the trace and returns null.
            String[] parts = ScStringUtils.splitByWholeSeparator(dotSeparatedKey, ".");
            for (String key: parts) {
                if (object instanceof Map<?,?>) {
                    object = ((Map<?, ?>) object).get(key);
                } else {
                    Class<?> objectClass = object.getClass();
                    Field field = objectClass.getField(key);
                    object = field.get(object);
                }
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Logs the key hash of each signing certificate of the app.
     */

    public static void generateHashkey(ScApplication context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1 in the Java security providers. Each certificate's digest is
                // logged Base64-encoded without line wraps, and lookup failures are ignored.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                ScLogUtils.d(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (NoSuchAlgorithmException ignored) {

        }
    }
}

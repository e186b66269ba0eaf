package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Models.ScUserPerformancesModel;
import org.ralretor.volngo.dev.ScApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds display texts: string resources looked up by key name, joined lists, names and numbers.
 */
public class ScStringManager {

    private static final String BULLET = "\u2022";

    /**
     * The string resource whose name is the key, e.g. "STATUS_OPEN" gives R.string.STATUS_OPEN in
     * the current language. A key without such a resource is returned as it is, so server texts
     * that are not keys still show; a null key gives "".
     */
    public static String getStringResourceByKey(Context context, String key) {
        if (ScStringUtils.isEmpty(key)) {
            return "";
        }
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : key;
    }

    /**
     * As getStringResourceByKey(Context, String), through the application instance.
     */
    public static String getStringResourceByKey(String key) {
        return getStringResourceByKey(ScApplication.getInstance(), key);
    }

    /**
     * ["a", "b"] gives "a, b"; null gives "".
     */
    public static String getCommaSeparatedString(List<?> list) {
        return join(list, ", ", null);
    }

    /**
     * Each element is taken as a string resource key, so district or role codes show their names.
     */
    public static String getCommaSeparatedStringFromArrayList(Context context, List<String> list) {
        return join(resolve(context, list), ", ", null);
    }

    /**
     * ["a", "b"] gives "1. a, 2. b", the order of a ranking.
     */
    public static String getNumberedCommaSeparatedString(List<String> list) {
        if (list == null) {
            return "";
        }
        ArrayList<String> numbered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            numbered.add((i + 1) + ". " + list.get(i));
        }
        return join(numbered, ", ", null);
    }

    /**
     * One element a line, each resolved as a string resource key when it is one.
     */
    public static String getNewLineSeparatedString(Context context, List<String> list) {
        return join(resolve(context, list), "\n", null);
    }

    /**
     * One element a line, each after a bullet: "• a\n• b". Null gives "".
     */
    public static String getBulletNewLineSeparatedStringFromArrayList(Context context, List<String> list) {
        return join(resolve(context, list), "\n", BULLET + " ");
    }

    /**
     * The elements on one line, between bullets: "a • b".
     */
    public static String getBulletSeparatedStringFromArrayList(Context context, List<String> list) {
        return join(resolve(context, list), " " + BULLET + " ", null);
    }

    /**
     * Rounded to one decimal with a point, e.g. 4.25 gives "4.3" and 3 gives "3.0"; null gives "".
     */
    public static String getDoubleAsSingleDecimalString(Double number) {
        if (number == null) {
            return "";
        }
        return String.format(Locale.US, "%.1f", number);
    }

    /**
     * First and last name with a space between; a missing part is left out.
     */
    public static String getUserFullName(String firstName, String lastName) {
        StringBuilder builder = new StringBuilder();
        if (ScStringUtils.isNotEmpty(firstName)) {
            builder.append(firstName.trim());
        }
        if (ScStringUtils.isNotEmpty(lastName)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(lastName.trim());
        }
        return builder.toString();
    }

    /**
     * The full name followed by the age in whole years from the birth date (yyyy-MM-dd), e.g.
     * "Chan Tai Man (25)". Without a birth date only the name is given.
     */
    public static String getUserFullNameAndAge(String firstName, String lastName, String dob) {
        String name = getUserFullName(firstName, lastName);
        if (ScStringUtils.isEmpty(dob)) {
            return name;
        }
        DateTime birthDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(dob, ScDateTimeManager.DATE_PATTERN);
        return name + " (" + ScDateTimeManager.getYearsDifferenceAsString(birthDate, new DateTime()) + ")";
    }

    /**
     * The full name followed by the gender and age that are known, e.g. "Chan Tai Man (M, 25)". An
     * age of 0 counts as unknown.
     */
    public static String getUserFullNameGenderAndAge(String firstName, String lastName, String gender, int age) {
        ArrayList<String> details = new ArrayList<>();
        if (ScStringUtils.isNotEmpty(gender)) {
            details.add(gender);
        }
        if (age > 0) {
            details.add(Integer.toString(age));
        }
        String name = getUserFullName(firstName, lastName);
        return details.isEmpty() ? name : name + " (" + join(details, ", ", null) + ")";
    }

    /**
     * The id as text; null gives "".
     */
    public static String getUserId(Integer id) {
        return id == null ? "" : Integer.toString(id);
    }

    /**
     * The volunteer's total hours to one decimal; no performances or no total gives "0.0".
     */
    public static String getUserTotalHoursFromPerformancesObject(ScUserPerformancesModel performances) {
        Double hours = performances != null ? performances.total_hours : null;
        return getDoubleAsSingleDecimalString(hours != null ? hours : 0d);
    }

    /**
     * The average rating to one decimal; none gives "0.0".
     */
    public static String getUserRatingFromPerformancesObject(ScUserPerformancesModel performances) {
        Double rating = performances != null ? performances.total_ratings : null;
        return getDoubleAsSingleDecimalString(rating != null ? rating : 0d);
    }

    /**
     * The style resource of an organisation's colour theme, named "ScAppTheme." plus the theme in
     * lower case (e.g. "ScAppTheme.green"). 0 when there is no such style, and callers then keep
     * the default theme.
     */
    public static int getThemeResourceByNgoTheme(Context context, String theme) {
        if (ScStringUtils.isEmpty(theme)) {
            return 0;
        }
        return context.getResources().getIdentifier("ScAppTheme." + theme.toLowerCase(Locale.ROOT), "style",
                context.getPackageName());
    }

    /**
     * Marks a required field's label: "Name" gives "Name *". A null text counts as "".
     */
    public static String appendRequiredAsterisk(Boolean isRequired, String text) {
        String label = text == null ? "" : text;
        return ScBooleanUtils.isTrue(isRequired) ? label + " *" : label;
    }

    /**
     * The text followed by the coloured text.
     */
    public static Spannable getColoredText(String text, String coloredText, int color) {
        String start = text == null ? "" : text;
        String end = coloredText == null ? "" : coloredText;
        SpannableString spannable = new SpannableString(start + end);
        spannable.setSpan(new ForegroundColorSpan(color), start.length(), start.length() + end.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The content behind the uri in Base64 (Base64.DEFAULT, as ScMediaManager encodes files), or
     * null when it can't be read.
     */
    public static String getBase64StringFromUri(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            return Base64.encodeToString(IOUtils.toByteArray(inputStream), Base64.DEFAULT);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<String> resolve(Context context, List<String> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> resolved = new ArrayList<>();
        for (String item : list) {
            resolved.add(getStringResourceByKey(context, item));
        }
        return resolved;
    }

    private static String join(List<?> list, String separator, String prefix) {
        if (list == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            if (prefix != null) {
                builder.append(prefix);
            }
            Object item = list.get(i);
            builder.append(item == null ? "" : item);
        }
        return builder.toString();
    }
}

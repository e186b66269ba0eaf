/*
 * Turns raw server models into display-ready data, and also handles small formatting, comparison
 * and sharing tasks. processJobData is the core step. It rewrites a ScJobModel in place, prefixing
 * its status and filling the derived *Text fields from string resources and date helpers.
 * processJobListData and both processJobItems overloads feed lists through it, and processJobItems
 * wraps each result in a ScJobItem. The share methods build a web link, fill mail templates, log
 * the share through the shares API in the background and open a chooser. The application-detail
 * formatters recurse through nested answer maps, resolving titles and option labels from a form
 * schema keyed by the user language.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;

import com.github.davidmoten.rx2.RetryWhen;
import com.google.gson.internal.LinkedTreeMap;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.AdapterItems.ScJobItem;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSharesAPI;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScMediaModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScSharesRequestModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Receivers.ScShareReceiver;
import org.ralretor.volngo.dev.ScApplication;

/**
 * Holds only static methods and no fields, so each result depends on the arguments plus global
 * state read through ScConstants, resources and the application instance.
 */
public class ScDataManager {
    // ----------------------------------------
    // SC Job List data handlers
    // ----------------------------------------

    public static ArrayList<ScJobModel> processJobListData(Context context, ArrayList<ScJobModel> jobList) {
        // For non-empty input this returns a new list holding the same models, since
        // processJobData mutates and returns its argument. An empty list is returned as the very
        // same instance, and a null list throws.
        ArrayList<ScJobModel> newJobList = new ArrayList<>();

        if (jobList.size() > 0) {
            for (int i = 0; i < jobList.size(); i++) {
                newJobList.add(processJobData(context, jobList.get(i)));
            }
            return newJobList;
        }

        return jobList;
    }

    public static ScJobModel processJobData(Context context, ScJobModel job) {
        // Parsed up front but used only for the "apply by" status text below; the string must
        // follow the full date-time pattern.
        DateTime applicationEndDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(job.application_end_date, "yyyy-MM-dd HH:mm:ss");

        // The model is changed in place, so it is meant to be processed once. A raw status of
        // "open" becomes "STATUS_JOB_OPEN", which the quota and status branches below compare
        // against and which also serves as a string resource key. A second pass would prefix it
        // again.
        job.status = "STATUS_JOB_" + job.status.toUpperCase(Locale.ROOT);

        // Setup locations text
        if (job.locations != null) {
            // Only the first location is shown. A null list means the location is still to be
            // decided; an empty list means any location.
            if (job.locations.size() >= 1) {
                job.locationsText = ScStringManager.getStringResourceByKey(context, job.locations.get(0));
            } else {
                job.locationsText = context.getString(R.string.LOCATION_ANY);
            }
        } else {
            job.locationsText = context.getString(R.string.TBD);
        }

        // A range text needs both bounds non-zero. For example, min 2 and max 4 give "2 - 4"
        // followed by the unit's resource text, and min 3 with max 3 gives just "3". If either
        // bound is 0 the hours show as to be confirmed. A null service_hours leaves
        // serviceHoursText unchanged.
        if (job.service_hours != null) {
            if (job.service_hours.max != 0 && job.service_hours.min != 0) {
                String finalStr;

                if (job.service_hours.max == job.service_hours.min) {
                    finalStr = Integer.toString(job.service_hours.max);
                } else {
                    finalStr = Integer.toString(job.service_hours.min) + " - " + Integer.toString(job.service_hours.max);
                }

                if (job.service_hours.unit != null) {
                    finalStr += " " + ScStringManager.getStringResourceByKey(context, job.service_hours.unit);
                }

                job.serviceHoursText = finalStr;
            } else {
                job.serviceHoursText = context.getString(R.string.COMMIT_HOURS_TBC);
            }
        }

        // Setup service period
        job.periodText = ScDateTimeManager.getJobPeriod(context, job.overall_start_date, job.overall_end_date);
        // The application window is formatted by the same period helper as the overall service
        // dates.
        job.appPeriodText = ScDateTimeManager.getJobPeriod(context, job.application_start_date, job.application_end_date);

        // Setup quota text
        if (job.is_quota_unlimited) {
            // Unlimited quota shows a short no-limit text and an empty total rather than a count.
            job.remainingQuotaText = context.getString(R.string.QUOTA_NO_LIMIT_SHORT_DESC);
            job.totalQuotaText = "";
        } else {
            // With a limit, a count shows only while the job is open: 5 gives "5 " plus the
            // QUOTA_LEFT text. A non-open status shows "-", and zero on an open job shows the
            // almost-full text. A negative quota leaves remainingQuotaText as it was, while the
            // total is still wrapped as "(<TOTAL> n)".
            if (job.available_quota > 0) {
                if (job.status.equalsIgnoreCase("STATUS_JOB_OPEN")) {
                    job.remainingQuotaText = Integer.toString(job.available_quota) + " " + context.getString(R.string.QUOTA_LEFT);
                } else {
                    job.remainingQuotaText = "-";
                }
            } else {
                if (job.available_quota == 0) {
                    if (job.status.equalsIgnoreCase("STATUS_JOB_OPEN")) {
                        job.remainingQuotaText = context.getString(R.string.STATUS_JOB_ALMOST_FULL);
                    } else {
                        job.remainingQuotaText = "-";
                    }
                }
            }
            String totalQuotaStr = context.getString(R.string.TOTAL)+ " " + Integer.toString(job.total_quota);
            job.totalQuotaText = "(" + totalQuotaStr + ")";
        }

        // Setup status text
        String pattern = "d MMM yyyy";

        // English locales get day, short month name and year; every other language gets the
        // year-month-day form with 年, 月 and 日 markers.
        if (ScConstants.getUserLanguage().startsWith("en")) {
            pattern = "d MMM yyyy";
        } else {
            pattern = "yyyy年M月d日";
        }
        // An open job shows "APPLY_BY <application end date>" while places remain or quota is
        // unlimited, and shows the almost-full text once available_quota is 0 or less. Any other
        // status shows the resource named by the prefixed status key.
        if (job.status.equalsIgnoreCase("STATUS_JOB_OPEN")) {
            if (job.is_quota_unlimited) {
                job.statusText = context.getString(R.string.APPLY_BY) + " " + ScDateTimeManager.parseDateTimeToStringUsingPattern(applicationEndDate, pattern);
            } else {
                if (job.available_quota > 0) {
                    job.statusText = context.getString(R.string.APPLY_BY) + " " + ScDateTimeManager.parseDateTimeToStringUsingPattern(applicationEndDate, pattern);
                } else {
                    job.statusText = context.getString(R.string.STATUS_JOB_ALMOST_FULL);
                }
            }
        } else {
            job.statusText = ScStringManager.getStringResourceByKey(context, job.status);
        }

        // Missing ngo and media are replaced with empty models, so later readers never receive
        // null. One such reader is the second processJobItems overload, which passes job.ngo to
        // ScJobItem.
        if (job.ngo == null) {
            job.ngo = new ScNgoModel();
        }

        if (job.media == null) {
            job.media = new ScMediaModel();
        }

        // Min 18 with max 30 gives "18 - 30", min 18 alone gives "18+" and max 30 alone gives "<
        // 30". With neither bound positive, or a null preferred_age, preferredAgeText is left
        // unchanged.
        if (job.preferred_age != null) {
            if (job.preferred_age.min > 0 && job.preferred_age.max > 0) {
                job.preferredAgeText = Integer.toString(job.preferred_age.min) + " - "  + Integer.toString(job.preferred_age.max);
            } else {
                if (job.preferred_age.min > 0) {
                    job.preferredAgeText = Integer.toString(job.preferred_age.min) + "+";
                } else {
                    if (job.preferred_age.max > 0) {
                        job.preferredAgeText = "< " + Integer.toString(job.preferred_age.max);
                    }
                }
            }
        }

        return job;
    }

    // ----------------------------------------
    // Sc Colors helper
    // ----------------------------------------

    private static HashMap<String, Integer> setUpThemeToColorMap() {
        // The map is rebuilt on every call, and several theme names share one colour, for example
        // "green" and "fresh_green".
        HashMap<String, Integer> themeMap = new HashMap<>();
        themeMap.put("fresh_green", R.color.light_green_700);
        themeMap.put("green", R.color.light_green_700);
        themeMap.put("orange", R.color.orange_700);
        themeMap.put("amber", R.color.amber_700);
        themeMap.put("purple", R.color.purple_700);
        themeMap.put("red", R.color.red_700);
        themeMap.put("air_blue", R.color.blue_grey_700);
        themeMap.put("blue", R.color.blue_grey_700);
        themeMap.put("teal", R.color.teal_700);
        themeMap.put("default", R.color.sc_theme_color_light);

        return themeMap;
    }

    /**
     * Resolution order is a known theme name (matched after toLowerCase), then the logged-in
     * user's custom primary colour string, then the light theme colour. Color.parseColor throws
     * IllegalArgumentException on an unparsable colour string. An unknown or null theme therefore
     * falls through to the user's colour rather than to the "default" entry.
     */
    public static int getColorFromTheme(String theme) {
        if (theme != null) {
            String key = theme.toLowerCase();
            HashMap<String, Integer> themeToColorMap = setUpThemeToColorMap();
            if (themeToColorMap.containsKey(key)) {
                return ScResourceUtils.getColor(themeToColorMap.get(key));
            }
        }

        ScUserModel scUserModel = ScConstants.getLoggedInUser();

        if (scUserModel != null && scUserModel.theme_custom != null) {
            if (ScStringUtils.isNotEmpty(scUserModel.theme_custom.primary)) {
                return Color.parseColor(scUserModel.theme_custom.primary);
            }
        }

        return ScResourceUtils.getColor(R.color.sc_theme_color_light);
    }

    // ----------------------------------------
    // Sc Common Array helpers
    // ----------------------------------------

    public static String[] getStringArrayFromStringArrayList(ArrayList<String> arrayList) {
        // Passing an array already sized to the list lets toArray fill it directly instead of
        // allocating another.
        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Keeps the elements whose flag at the same index is true, so [a, b, c] with [true, false,
     * true] gives [a, c]. The boolean array must be at least as long as the list or an
     * ArrayIndexOutOfBoundsException is thrown; extra flags are ignored.
     */
    public static ArrayList<String> getStringArrayFromBooleanArray(ArrayList<String> arrayList, boolean[] booleanArray) {
        ArrayList<String> stringArray = new ArrayList<String>();
        for (int i = 0; i < arrayList.size(); ++i) {
            if (booleanArray[i]) {
                stringArray.add(arrayList.get(i));
            }
        }

        return stringArray;
    }

    /**
     * Each element is lower-cased before a substring test but the needle is used as given, so
     * callers should pass it in lower case. Null elements are skipped and a null list returns
     * false.
     */
    public static boolean isInStringArray(ArrayList<String> arrayList, String needle) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); ++i) {
                String s = arrayList.get(i);
                if (s != null && s.toLowerCase().contains(needle)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ----------------------------------------
    // Sc String formatting helpers
    // ----------------------------------------

    public static Spanned getSpannedFromHtmlString(String text) {
        // Android N and later take an explicit compact mode flag; earlier versions only offer the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(text);
        }
    }

    // ----------------------------------------
    // SC Sharing
    // ----------------------------------------

    public static void doEventShare(Context context, ScEventModel event, ScNgoModel ngo) {
        // The event route sits after a hash-bang, so Uri parses it as a fragment and the lang and
        // source parameters go into the query ahead of it. For example, id 42 yields
        // "...?lang=en#!/event/detail/42".
        Uri.Builder shareUriBuilder = Uri.parse(ScConstants.getScWebUrl() + "/#!/event/detail/" + event.id).buildUpon()
                .appendQueryParameter("lang", ScConstants.getUserLanguage());

        // source is optional and is only added when non-empty.
        if (ScStringUtils.isNotEmpty(event.source)) {
            shareUriBuilder.appendQueryParameter("source", event.source);
        }

        Uri shareUri = shareUriBuilder.build();

        // Templates carry {{...}} placeholders; a null ngo.name or event.name makes String.replace
        // throw NullPointerException.
        String subject = context.getString(R.string.SHARE_EVENT_MAIL_SUBJECT)
                .replace("{{ngo_name}}", ngo.name);

        String bodyRaw = context.getString(R.string.SHARE_EVENT_MAIL_BODY);
        // Line breaks in the template are written as the percent-encoded CR LF sequence and are
        // turned into real newlines for the plain-text body.
        String bodyReplace = bodyRaw
                .replace("{{event_name}}", event.name)
                .replace("{{share_url}}", shareUri.toString())
                .replace("{{ngo_name}}", ngo.name)
                .replace("%0D%0A", "\n");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyReplace);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");

        // Logged-out shares are attributed to "guest"; otherwise the logged-in user's numeric id
        // is sent as a string.
        String userId = "guest";

        if (ScConstants.isLoggedIn()) {
            userId = Integer.toString(ScConstants.getLoggedInUser().id);
        }

        ScSharesRequestModel scShareRequestModel = new ScSharesRequestModel(
                userId,
                "unknown-native",
                "event",
                shareUri.toString()
        );

        ScSharesAPI sharesAPI = ScRetrofitClient.getClient().create(ScSharesAPI.class);
        // The log call runs on the io scheduler and retries with exponential backoff, starting
        // from BACKOFF_FIRST_DELAY milliseconds, for at most BACKOFF_MAX_TRIES retries. Both the
        // response and any final error are discarded, so a failed log does not stop the share.
        sharesAPI.scSharesLogit(scShareRequestModel).subscribeOn(Schedulers.io())
                .retryWhen(
                        RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build()
                ).subscribe(response -> { }, throwable -> { });

        // The chooser opens straight away without waiting for the log request.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.COMMON_SHARE)));
    }

    public static void doJobShare(Context context, ScJobModel job, ScNgoModel ngo) {
        // Job links use a plain path route. The kebab-cased job name is appended as an
        // already-encoded segment after the id, giving ".../amphtml/job/detail/7/<kebab-cased
        // name>?lang=..." for id 7.
        Uri.Builder shareUriBuilder = Uri.parse(ScConstants.getScWebUrl() + "/amphtml/job/detail/" + job.id).buildUpon()
                .appendEncodedPath(ScCaseUtils.kebabCase(job.name))
                .appendQueryParameter("lang", ScConstants.getUserLanguage());

        if (ScStringUtils.isNotEmpty(job.source)) {
            shareUriBuilder.appendQueryParameter("source", job.source);
        }

        Uri shareUri = shareUriBuilder.build();

        String subject = context.getString(R.string.SHARE_JOB_MAIL_SUBJECT)
                .replace("{{ngo_name}}", ngo.name);

        String bodyRaw = context.getString(R.string.SHARE_JOB_MAIL_BODY);
        String bodyReplace = bodyRaw
                .replace("{{job_name}}", job.name)
                .replace("{{share_url}}", shareUri.toString())
                .replace("{{ngo_name}}", ngo.name)
                .replace("%0D%0A", "\n");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyReplace);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");

        String userId = "guest";

        if (ScConstants.isLoggedIn()) {
            userId = Integer.toString(ScConstants.getLoggedInUser().id);
        }

        ScSharesRequestModel scShareRequestModel = new ScSharesRequestModel(
                userId,
                "unknown-native",
                "job",
                shareUri.toString()
        );

        ScSharesAPI sharesAPI = ScRetrofitClient.getClient().create(ScSharesAPI.class);
        // The same background logging as in doEventShare, tagged "job" instead of "event".
        sharesAPI.scSharesLogit(scShareRequestModel).subscribeOn(Schedulers.io())
                .retryWhen(
                        RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build()
                ).subscribe(response -> { }, throwable -> { });

        // When ScShareReceiver.isSupported() is true, the receiver's sendChooserIntent launches
        // the chooser with the job. Otherwise the plain chooser is shown and the shareJob
        // analytics event is tracked here with the job's id and tag lists.
        if (ScShareReceiver.isSupported()) {
            ScShareReceiver.sendChooserIntent(context, sendIntent, job);
        } else {
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.COMMON_SHARE)));
            ScAnalyticsUtils.track("shareJob", "job", "na", job.id, job.tags_causes, job.tags_roles, job.tags_recipients);
        }
    }

    // ----------------------------------------
    // Signupdata helpers
    // ----------------------------------------

    public static boolean isValidPassword(final CharSequence target) {
        Pattern pattern;
        Matcher matcher;

        // Accepts only spaces, ASCII letters, digits and the characters _ @ . / # & + -, so "abc!"
        // fails. Because of the * quantifier an empty string passes, and no length rule applies
        // here. The pattern is compiled on every call.
        String PASSWORD_PATTERN = "^[ A-Za-z0-9_@./#&+-]*$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(target);
        return matcher.matches();
    }

    // ----------------------------------------
    // Sc Version Compare Utils
    // ----------------------------------------

    /**
     * Compares two version strings.
     * <p>
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     * <p>
     * Note: It does not work if "1.10" is supposed to be equal to "1.10.0".
     *
     * @param str1 a string of ordinal numbers separated by decimal points.
     * @param str2 a string of ordinal numbers separated by decimal points.
     * @return The result is a positive integer if str1 is _numerically_ greater
     * than str2. The result is zero if the strings are _numerically_
     * equal. The result is a negative integer if str1 is _numerically_
     * less than str2.
     */
    public static int compareVersionNames(String str1, String str2) {
        // split takes a regex, hence the escaped dot. "2.3.1" against "2.3" ties on 2 and 3, so
        // the longer array wins and the result is 1. "2.4" against "2.10" gives -1 because 4 < 10.
        // A non-numeric part throws NumberFormatException from Integer.valueOf.
        String[] arr1 = str1.split("\\.");
        String[] arr2 = str2.split("\\.");

        int len = Math.min(arr1.length, arr2.length);
        int ret = 0;

        for (int i = 0; i < len; i++) {
            int arr1i = Integer.valueOf(arr1[i]);
            int arr2i = Integer.valueOf(arr2[i]);
            if (arr1i < arr2i) {
                ret = -1;
                break;
            } else if (arr1i > arr2i) {
                ret = 1;
                break;
            }
        }

        if (ret == 0) {
            if (arr1.length != arr2.length) {
                ret = arr1.length > arr2.length ? 1 : -1;
            }
        }

        return ret;
    }

    // ----------------------------------------
    // Applications detail formatter
    // ----------------------------------------

    public static String getApplicationExtraDetailAsString(HashMap<String, Object> applicationDetailMap, HashMap<String, ScFormFieldModel> extraInfoSchemaMap) {
        // Returns null, not an empty string, for a null or empty map. Otherwise it joins "Title:
        // value" pairs with ", ", as in "Size: M, Colour: Red". It gives "" when no key matched
        // the schema or every value was empty.
        String finalStr = null;

        if (applicationDetailMap != null && applicationDetailMap.size() > 0) {
            finalStr = "";
            LinkedHashMap<String, String> fieldTitleAndValue = getFieldTitleAndValue(applicationDetailMap, extraInfoSchemaMap);

            ArrayList<String> titleArrayList = new ArrayList<String>(fieldTitleAndValue.keySet());
            for (int i = 0; i < titleArrayList.size(); i++) {
                if (i != 0) {
                    finalStr += ", ";
                }
                finalStr += titleArrayList.get(i) + ": " + fieldTitleAndValue.get(titleArrayList.get(i));
            }
        }

        return finalStr;
    }

    public static LinkedHashMap<String, String> getFieldTitleAndValue(HashMap<String, Object> applicationDetailMap, HashMap<String, ScFormFieldModel> extraInfoSchemaMap) {
        LinkedHashMap<String, String> fieldTitleAndValue = new LinkedHashMap<String, String>();

        // Pairs follow the detail map's iteration order, which a HashMap does not define. Keys
        // absent from the schema, and values that format to an empty string, are dropped. If two
        // fields share a title, the later value replaces the earlier one but keeps the earlier
        // position.
        ArrayList<String> keySet = new ArrayList<String>(applicationDetailMap.keySet());

        for (int i = 0; i < keySet.size(); i++) {
            String key = keySet.get(i);

            ScFormFieldModel field = extraInfoSchemaMap.get(key);
            if (field != null) {
                // The title is the field's description in the current user language.
                String title = field.desc.get(ScConstants.getUserLanguage());

                String fieldValueStr = getFieldValueForAllTypes(applicationDetailMap.get(key), field, extraInfoSchemaMap);

                if (ScStringUtils.isNotEmpty(fieldValueStr)) {
                    fieldTitleAndValue.put(title, fieldValueStr);
                }
            }
        }
        return fieldTitleAndValue;
    }

    public static String getFieldValueForAllTypes(Object fieldValue, ScFormFieldModel field, HashMap<String, ScFormFieldModel> extraInfoSchemaMap) {
        String fieldValueStr = "";

        // field.type must be non-null. Dispatch is on the runtime class of the value, matching the
        // classes Gson uses for JSON booleans, strings, arrays and numbers; any other class yields
        // "".
        String fieldType = field.type.toLowerCase();

        if (fieldValue instanceof Boolean) {
            fieldValueStr = ((Boolean) fieldValue) == true ? ScResourceUtils.getString(R.string.COMMON_YES) : ScResourceUtils.getString(R.string.COMMON_NO);
        } else if (fieldValue instanceof String) {
            // For string values, mc and msel map a single option key to its label. datetime and
            // date go through ScDateTimeManager with the application context, and other types show
            // the text unchanged.
            switch (fieldType) {
                case "msel":
                case "mc":
                    fieldValueStr = getFieldValueForMselOrMc(fieldValue, field);
                    break;
                case "datetime":
                    fieldValueStr = ScDateTimeManager.localDateTime(ScApplication.getInstance().getApplicationContext(), (String) fieldValue);
                    break;
                case "date":
                    fieldValueStr = ScDateTimeManager.localDate(ScApplication.getInstance().getApplicationContext(), (String) fieldValue);
                    break;
                default:
                    fieldValueStr = (String) fieldValue;
                    break;
            }
        } else if (fieldValue instanceof ArrayList) {
            if (fieldType.equalsIgnoreCase("mc") || fieldType.equalsIgnoreCase("msel")) {
                fieldValueStr = getFieldValueForMselOrMc(fieldValue, field);
            } else {
                ArrayList<Object> fieldValueArrayList = (ArrayList<Object>) fieldValue;

                // Other lists are judged by their first element only. Strings are joined with ",
                // ", while nested answer maps are formatted recursively, numbered and placed one
                // per line, e.g. "1. Name: X" then "2. Name: Y". Empty lists and other element
                // types give "".
                if (fieldValueArrayList.size() > 0) {
                    if (fieldValueArrayList.get(0) instanceof String) {
                        fieldValueStr = ScStringUtils.join(fieldValueArrayList, ", ");
                    } else if (fieldValueArrayList.get(0) instanceof LinkedTreeMap) {
                        ArrayList<String> fieldValueStrArray = new ArrayList<>();
                        for (int i = 0; i < fieldValueArrayList.size(); i++) {
                            LinkedTreeMap element = (LinkedTreeMap) fieldValueArrayList.get(i);
                            // Gson's LinkedTreeMap is copied into a HashMap to fit the recursive
                            // call's parameter type.
                            fieldValueStrArray.add((i + 1) + ". " + getApplicationExtraDetailAsString(new HashMap<String, Object>(element), extraInfoSchemaMap));
                        }
                        fieldValueStr = ScStringUtils.join(fieldValueStrArray, "\n");
                    } else if (fieldValueArrayList.get(0) instanceof HashMap) {
                        ArrayList<String> fieldValueStrArray = new ArrayList<>();
                        for (int i = 0; i < fieldValueArrayList.size(); i++) {
                            HashMap<String, Object> element = (HashMap<String, Object>) fieldValueArrayList.get(i);
                            fieldValueStrArray.add((i + 1) + ". " + getApplicationExtraDetailAsString(element, extraInfoSchemaMap));
                        }
                        fieldValueStr = ScStringUtils.join(fieldValueStrArray, "\n");
                    }
                }
            }
        } else if (fieldValue instanceof Double) {
            // Gson reads JSON numbers held as Object as Double, so whole numbers also arrive here.
            fieldValueStr = ScStringManager.getDoubleAsSingleDecimalString((Double) fieldValue);
        }

        return fieldValueStr;
    }

    public static String getFieldValueForMselOrMc(Object fieldValue, ScFormFieldModel field) {
        String fieldValueStr = "";

        // field.values must be a LinkedTreeMap from language code to a list of {"k": key, "v":
        // label} maps. A missing entry for the user language makes the loops below throw
        // NullPointerException.
        if (fieldValue instanceof ArrayList) {
            ArrayList<String> newFieldValues = (ArrayList<String>) fieldValue;
            ArrayList<String> labels = new ArrayList<String>();

            ArrayList<Object> fieldValues = (ArrayList<Object>) ((LinkedTreeMap) field.values).get(ScConstants.getUserLanguage());

            // Map each selected key to its label, falling back to the key itself
            for (String fieldValue1 : newFieldValues) {
                // Options [{k: "a", v: "Apple"}] with selection ["a", "z"] give labels ["Apple",
                // "z"]; the break means the first matching option wins.
                boolean isRecognised = false;
                for (int j = 0; j < fieldValues.size(); j++) {
                    LinkedTreeMap<String, String> kv = (LinkedTreeMap<String, String>) fieldValues.get(j);
                    if (kv != null) {
                        if (fieldValue1.equals(kv.get("k"))) {
                            labels.add(kv.get("v"));
                            isRecognised = true;
                            break;
                        }
                    }
                }
                if (!isRecognised) {
                    labels.add(fieldValue1);
                }
            }

            // labels is empty only when nothing was selected, because unrecognised keys are kept.
            if (!labels.isEmpty()) {
                newFieldValues = labels;
            }

            ArrayList<String> styles = new ArrayList<String>();
            // field.style is a "|"-separated list; a "ranking" entry switches to the numbered
            // comma-separated form.
            if (ScStringUtils.isNotEmpty(field.style)) {
                styles = new ArrayList<String>(Arrays.asList(ScStringUtils.splitByWholeSeparator(field.style, "|")));
            }
            if (styles.contains("ranking")) {
                fieldValueStr = ScStringManager.getNumberedCommaSeparatedString(newFieldValues);
            } else {
                fieldValueStr = ScStringManager.getCommaSeparatedString(newFieldValues);
            }
        } else if (fieldValue instanceof String) {
            fieldValueStr = (String) fieldValue;

            ArrayList<Object> fieldValues = (ArrayList<Object>) ((LinkedTreeMap) field.values).get(ScConstants.getUserLanguage());

            // A single string value starts as the raw key and is replaced by a matching option's
            // label; without a break, the last match wins if keys repeat.
            for (int j = 0; j < fieldValues.size(); j++) {
                LinkedTreeMap<String, String> kv = (LinkedTreeMap<String, String>) fieldValues.get(j);
                if (kv != null) {
                    if (((String) fieldValue).equals(kv.get("k"))) {
                        fieldValueStr = kv.get("v");
                    }
                }
            }
        }

        return fieldValueStr;
    }

    // ----------------------------------------
    // Job data manager
    // ----------------------------------------

    public static ArrayList<AbstractFlexibleItem> processJobItems(Context context, ArrayList<ScJobModel> dataJobs, ScNgoModel ngoData) {
        // Null jobs are skipped, and every item shares the given ngoData rather than the job's own
        // ngo.
        ArrayList<AbstractFlexibleItem> newItems = new ArrayList<>();

        for (ScJobModel job : dataJobs) {
            if (job == null) {
                continue;
            }

            ScJobModel scJobModel = ScDataManager.processJobData(context, job);
            newItems.add(new ScJobItem(scJobModel, ngoData));
        }

        return newItems;
    }

    public static ArrayList<AbstractFlexibleItem> processJobItems(Context context, ArrayList<ScJobModel> dataJobs) {
        ArrayList<AbstractFlexibleItem> newItems = new ArrayList<>();

        for (ScJobModel job : dataJobs) {
            if (job == null) {
                continue;
            }
            // Each item uses its job's own ngo, which processJobData has just replaced with an
            // empty model if it was missing.
            ScJobModel scJobModel = ScDataManager.processJobData(context, job);
            newItems.add(new ScJobItem(scJobModel, scJobModel.ngo));
        }

        return newItems;
    }

    public static Spannable getJobNameWithReservedText(Context context, String jobName, ArrayList<ScNgoModel> ngoList) {
        // Builds the suffix " (<RESERVED_FOR> A, B)" from the NGO names in list order, then hands
        // it with the job name and Color.RED to getColoredText.
        StringBuilder reservedTextByNGOStrBuilder = new StringBuilder(" (").append(context.getString(R.string.RESERVED_FOR));
        ArrayList<String> reservedTextByNGOArrayList = new ArrayList<>();
        for (ScNgoModel ngo : ngoList) {
            reservedTextByNGOArrayList.add(ngo.name);
        }
        reservedTextByNGOStrBuilder.append(" ").append(ScStringManager.getCommaSeparatedString(reservedTextByNGOArrayList)).append(")");
        String reservedText = reservedTextByNGOStrBuilder.toString();

        return ScStringManager.getColoredText(jobName, reservedText, Color.RED);
    }

}

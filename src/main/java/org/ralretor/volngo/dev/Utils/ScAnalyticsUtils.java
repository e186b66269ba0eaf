/*
 * Sends analytics events to Mixpanel. Callers use a static track overload or Builder directly.
 * Builder collects the event name and optional fields, create copies them into a private instance,
 * and that instance's track builds a JSON property object and sends it. Each event first gets
 * language, environment, user id and new-user flag, then optional fields only when they pass their
 * empty check. Static helpers identify, reset, flush and time events on the Mixpanel instance,
 * looked up by token each time.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public class ScAnalyticsUtils {
    /**
     * Event names, passed as eventName to track and timeEvent.
     */
    public static final String MIX_PANEL_EVENT_APP_RUN = "AppRun";
    public static final String MIX_PANEL_EVENT_USER_SIGNUP = "userSignup";
    public static final String MIX_PANEL_EVENT_USER_LOGIN = "userLogin";
    public static final String MIX_PANEL_EVENT_APPLY_JOB = "applyJob";
    public static final String MIX_PANEL_EVENT_BOOKMARK = "bookmark";
    public static final String MIX_PANEL_EVENT_SHARE_JOB = "shareJob";
    public static final String MIX_PANEL_EVENT_VIEW_JOB_DETAIL = "viewJobDetail";
    public static final String MIX_PANEL_EVENT_SEARCH = "search";


    /**
     * Values for the "category" property.
     */
    public static final String MIX_PANEL_CATEGORY_COMMON = "common";
    public static final String MIX_PANEL_CATEGORY_FACEBOOK = "facebook";
    public static final String MIX_PANEL_CATEGORY_GOOGLE = "google";
    public static final String MIX_PANEL_CATEGORY_LINKEDIN = "linkedin";
    public static final String MIX_PANEL_CATEGORY_EMAIL = "email";
    public static final String MIX_PANEL_CATEGORY_JOB = "job";
    public static final String MIX_PANEL_CATEGORY_CLICK = "click";
    public static final String MIX_PANEL_CATEGORY_SWITCHACCOUNT = "switchaccount";


    /**
     * Values for the "label" property.
     */
    public static final String MIX_PANEL_LABEL_SUCCESS = "success";
    public static final String MIX_PANEL_LABEL_FAIL = "fail";
    public static final String MIX_PANEL_LABEL_OPEN = "open";
    public static final String MIX_PANEL_LABEL_ADD = "add";
    public static final String MIX_PANEL_LABEL_DELETE = "delete";
    public static final String MIX_PANEL_LABEL_ADVANCE_SEARCH = "advanceSearch";
    public static final String MIX_PANEL_LABEL_SUBMIT = "submit";
    public static final String MIX_PANEL_LABEL_VIEW = "view";
    public static final String MIX_PANEL_LABEL_AUTHORIZED = "authorized";
    public static final String MIX_PANEL_LABEL_NOT_AUTHORIZED = "notAuthorized";

    /**
     * Values for the "status" property.
     */
    public static final String MIX_PANEL_STATUS_SYSTEM_ERROR = "SYSTEM_ERROR";
    public static final String MIX_PANEL_STATUS_UNKNOWN = "UNKNOWN";

    /**
     * JSON keys of the sent properties; they are private, so callers set fields only through
     * Builder or the track overloads.
     */
    private static final String MIX_PANEL_PROP_LANG = "lang";
    private static final String MIX_PANEL_PROP_ENV = "env";
    private static final String MIX_PANEL_PROP_USER_ID = "user_id";
    private static final String MIX_PANEL_PROP_NEW_USER = "new_user";
    private static final String MIX_PANEL_PROP_CATEGORY = "category";
    private static final String MIX_PANEL_PROP_LABEL = "label";
    private static final String MIX_PANEL_PROP_VALUE = "value";
    private static final String MIX_PANEL_PROP_STATUS = "status";
    private static final String MIX_PANEL_PROP_CAUSES = "causes";
    private static final String MIX_PANEL_PROP_ROLES = "roles";
    private static final String MIX_PANEL_PROP_RECIPIENTS = "recipients";
    private static final String MIX_PANEL_PROP_LOCATIONS = "locations";
    private static final String MIX_PANEL_PROP_TERMS = "terms";
    private static final String MIX_PANEL_PROP_DATE = "date";
    private static final String MIX_PANEL_PROP_TAB = "tab";
    private static final String MIX_PANEL_PROP_VIEW_BOOKMARK = "view_bookmark";

    /**
     * Copied from Builder when the event is created; each event object is used for one send.
     */
    private final String eventName;
    private final String category;
    private final String label;
    private final Object value;
    private final Boolean viewBookmark;
    private final ArrayList<String> causes;
    private final ArrayList<String> roles;
    private final ArrayList<String> recipients;
    private final ArrayList<String> locations;
    private String tab;
    private ArrayList<String> terms;
    private ArrayList<String> date;
    private String status;

    /**
     * Reached only through Builder.create. Lists are stored by reference, not copied, so the event
     * sees the caller's list objects.
     */
    private ScAnalyticsUtils(Builder builder) {
        eventName = builder.eventName;
        category = builder.category;
        label = builder.label;
        value = builder.value;
        viewBookmark = builder.viewBookmark;
        causes = builder.causes;
        roles = builder.roles;
        recipients = builder.recipients;
        locations = builder.locations;
        tab = builder.tab;
        terms = builder.terms;
        date = builder.date;
        status = builder.status;
    }

    /**
     * Looks up the Mixpanel instance on each call, using the application context and the token
     * string resource; nothing is cached in this class.
     */
    private static MixpanelAPI getMixpanelAPI(){
        final Context context = ScApplication.getInstance();
        return MixpanelAPI.getInstance(context, context.getString(R.string.mix_panel_token));
    }

    /**
     * The four base properties are put first, then each optional one only when its empty check
     * passes. For example, a null or empty causes list adds no "causes" key, while a list of "a"
     * and "b" adds a two-item JSON array. All puts share one try, so a JSONException prints its
     * trace and the event is not sent.
     */
    private void track(){
        final MixpanelAPI mixpanelAPI = getMixpanelAPI();

        try {
            final JSONObject jsonObject = new JSONObject();

            // Base properties come from current app state at send time, not from the Builder.
            jsonObject.put(MIX_PANEL_PROP_LANG, ScConstants.getUserLanguage());
            jsonObject.put(MIX_PANEL_PROP_ENV, ScResourceUtils.getString(R.string.sc_environment));
            jsonObject.put(MIX_PANEL_PROP_USER_ID, ScConstants.getLoggedInUserId());
            jsonObject.put(MIX_PANEL_PROP_NEW_USER, ScConstants.getNewDownload());

            if (ScStringUtils.isNotEmpty(category))
                jsonObject.put(MIX_PANEL_PROP_CATEGORY, category);
            if (ScStringUtils.isNotEmpty(label))
                jsonObject.put(MIX_PANEL_PROP_LABEL, label);
            if (ScObjectUtils.isNotEmpty(value))
                jsonObject.put(MIX_PANEL_PROP_VALUE, value);
            if (ScBooleanUtils.isNotEmpty(viewBookmark))
                jsonObject.put(MIX_PANEL_PROP_VIEW_BOOKMARK, viewBookmark);
            if (ScArrayUtils.isNotEmpty(causes))
                jsonObject.put(MIX_PANEL_PROP_CAUSES, new JSONArray(causes));
            if (ScArrayUtils.isNotEmpty(roles))
                jsonObject.put(MIX_PANEL_PROP_ROLES, new JSONArray(roles));
            if (ScArrayUtils.isNotEmpty(recipients))
                jsonObject.put(MIX_PANEL_PROP_RECIPIENTS, new JSONArray(recipients));
            if (ScArrayUtils.isNotEmpty(locations))
                jsonObject.put(MIX_PANEL_PROP_LOCATIONS, new JSONArray(locations));
            if (ScStringUtils.isNotEmpty(tab))
                jsonObject.put(MIX_PANEL_PROP_TAB, tab);
            if (ScArrayUtils.isNotEmpty(terms))
                jsonObject.put(MIX_PANEL_PROP_TERMS, new JSONArray(terms));
            if (ScArrayUtils.isNotEmpty(date))
                jsonObject.put(MIX_PANEL_PROP_DATE, new JSONArray(date));
            if (ScStringUtils.isNotEmpty(status))
                jsonObject.put(MIX_PANEL_PROP_STATUS, status);

            // Reached only when every put above succeeded.
            mixpanelAPI.track(eventName, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same string, for example 42 becomes "42", is set as both the event identity and the
     * people-profile identity, so both point at one user.
     */
    public static void setUserIdentifier(int id) {
        final MixpanelAPI mixpanelAPI = getMixpanelAPI();

        mixpanelAPI.identify(Integer.toString(id));
        mixpanelAPI.getPeople().identify(Integer.toString(id));
    }

    /**
     * Delegates to Mixpanel's reset, which clears the identity stored on this device.
     */
    public static void reset() {
        getMixpanelAPI().reset();
    }

    /**
     * Asks Mixpanel to send queued events now rather than at its own batch time.
     */
    public static void flush() {
        getMixpanelAPI().flush();
    }

    /**
     * Starts Mixpanel's timer for eventName; a later track with the same name records the elapsed
     * time.
     */
    public static void timeEvent(String eventName) {
        getMixpanelAPI().timeEvent(eventName);
    }

    /**
     * Each overload builds a Builder with its arguments and sends at once. No overload sets
     * locations, tab, terms or date; only Builder exposes those.
     */
    public static void track(String eventName) {
        new Builder(eventName).track();
    }

    public static void track(String eventName, String category, String label) {
        new Builder(eventName).category(category).label(label).track();
    }

    /**
     * Adds value and viewBookmark to the category and label form.
     */
    public static void track(String eventName, String category, String label, Object value, Boolean viewBookmark) {
        new Builder(eventName).category(category).label(label).value(value).viewBookmark(viewBookmark).track();
    }

    /**
     * Adds the causes, roles and recipients lists, without viewBookmark.
     */
    public static void track(String eventName, String category, String label, Object value, ArrayList<String> causes, ArrayList<String> roles, ArrayList<String> recipients) {
        new Builder(eventName).category(category).label(label).value(value).causes(causes).roles(roles).recipients(recipients).track();
    }

    public static void track(String eventName, String category, String label, Object value, ArrayList<String> causes, ArrayList<String> roles, ArrayList<String> recipients, Boolean viewBookmark) {
        new Builder(eventName).category(category).label(label).value(value).causes(causes).roles(roles).recipients(recipients).viewBookmark(viewBookmark).track();
    }

    /**
     * The fullest overload; it adds status to the previous one.
     */
    public static void track(String eventName, String category, String label, Object value, ArrayList<String> causes, ArrayList<String> roles, ArrayList<String> recipients, Boolean viewBookmark, String status) {
        new Builder(eventName).category(category).label(label).value(value).causes(causes).roles(roles).recipients(recipients).viewBookmark(viewBookmark).status(status).track();
    }

    /**
     * Mutable collector for one event. Each setter returns this for chaining and overwrites any
     * earlier value of its field. track creates and sends in one step, so calling it twice sends
     * two events.
     */
    public static class Builder{
        private final String eventName;
        private String category;
        private String label;
        private Object value;
        private Boolean viewBookmark;
        private ArrayList<String> causes;
        private ArrayList<String> roles;
        private ArrayList<String> recipients;
        private ArrayList<String> locations;
        private String tab;
        private ArrayList<String> terms;
        private ArrayList<String> date;
        private String status;

        /**
         * eventName is the only field given up front and the only final one; every other field may
         * stay null.
         */
        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder category(String category){this.category = category;return this;}

        public Builder label(String label){this.label = label;return this;}

        public Builder value(Object value){this.value = value;return this;}

        public Builder viewBookmark(Boolean viewBookmark){this.viewBookmark = viewBookmark;return this;}

        public Builder causes(ArrayList<String> causes){this.causes = causes;return this;}

        public Builder roles(ArrayList<String> roles){this.roles = roles;return this;}

        public Builder recipients(ArrayList<String> recipients){this.recipients = recipients;return this;}

        public Builder locations(ArrayList<String> locations){this.locations = locations;return this;}

        public Builder tab(String tab){this.tab = tab;return this;}

        public Builder terms(ArrayList<String> terms){this.terms = terms;return this;}

        public Builder date(ArrayList<String> date){this.date = date;return this;}

        public Builder status(String status){this.status = status;return this;}

        /**
         * Private, so an event object exists only to be tracked at once.
         */
        private ScAnalyticsUtils create(){return new ScAnalyticsUtils(this);}

        public void track(){create().track();}
    }
}

/*
 * Passes values between parts of the app as one-shot slots. Each setter stores the value in a
 * field and also writes it to a Paper book on disk. Each getter returns the field, or the stored
 * copy if the field is null, and then clears both, so every get consumes the value and a repeat
 * get yields null (false for the Boolean slot). The addData/getData pair applies the same pattern
 * to arbitrary names and uses the same Paper book as the typed slots.
 */
package org.ralretor.volngo.dev.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.Models.ScApplicationFormSettingsModel;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNameTypeModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScProjectSettingsModel;
import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.Models.ScSearchLinkedModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;

/**
 * Separate instances made through the public constructor have their own fields, but they read and
 * write the same Paper book keys, so one instance can consume a value another instance set.
 */
public class ScDataHolder {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ScDataHolder instance = new ScDataHolder();
    /**
     * Name of the single Paper book that every typed slot and every addData name is written to; a
     * name passed to addData that equals one of the HOLDER_ keys shares that slot's stored entry.
     */
    private static final String DATA_HOLDER_DATABASE = "DATA_HOLDER_DATABASE";

    /**
     * In-memory side of each slot; null means nothing is held in memory, which makes the matching
     * getter fall back to the Paper copy.
     */
    private String holderString;
    private Boolean holderBoolean;
    private HashMap<String, String> holderHashmap;
    private ScJobModel holderJob;
    private ScUserModel holderUser;
    private ScEventModel holderEvent;
    private ScHireModel holderHire;
    private ScSessionModel holderSession;
    private ArrayList<ScCheckinModel> holderCheckins;
    private ArrayList<ScNameTypeModel> holderChecklist;
    private ArrayList<ScRedemptionHistoriesModel> holderRedemptionHistories;
    private ScApplicationModel holderApplication;
    private ArrayList<ScUserRatingTemplateModel> holderRatingTemplates;
    /**
     * Nested map stored and returned as given; the holder never inspects or copies its contents.
     */
    private HashMap<String, HashMap<String, ArrayList<Integer>>> holderLocationSessions;
    private HashMap<String, ScUserModel> holderUsersHashmap;
    private ScExtraFieldsModel holderFields;
    private HashMap<String, Object> holderFormData;
    private ScUserProfileModel holderUserProfile;
    private HashMap<String, ArrayList<Integer>> holderScheduleIds;
    private ScSearchLinkedModel holderSearchLinked;
    private ScNgoModel holderNgo;
    private ScProjectSettingsModel holderProjectSetting;
    private ScProjectModel holderProject;
    private ScApplicationFormSettingsModel holderApplicationFormSettings;
    private String holderStatus;
    /**
     * Backing map for addData/getData, keyed by caller-chosen names rather than fixed keys.
     */
    private HashMap<String, Object> data;

    /**
     * Storage keys for the typed slots; they must stay distinct, and renaming one leaves values
     * already written under the old key unreadable by the getter.
     */
    private final String HOLDER_STATUS = "HOLDER_STATUS";
    private final String HOLDER_STRING = "HOLDER_STRING";
    private final String HOLDER_BOOLEAN = "HOLDER_BOOLEAN";
    private final String HOLDER_HASHMAP = "HOLDER_HASHMAP";
    private final String HOLDER_JOB = "HOLDER_JOB";
    private final String HOLDER_EVENT = "HOLDER_EVENT";
    private final String HOLDER_CHECKLIST = "HOLDER_CHECKLIST";
    private final String HOLDER_USER = "HOLDER_USER";
    private final String HOLDER_CHECKINS = "HOLDER_CHECKINS";
    private final String HOLDER_HIRE = "HOLDER_HIRE";
    private final String HOLDER_SESSION = "HOLDER_SESSION";
    private final String HOLDER_RATING_TEMPLATES = "HOLDER_RATING_TEMPLATES";
    private final String HOLDER_APPLICATION = "HOLDER_APPLICATION";
    private final String HOLDER_LOCATION_SESSIONS = "HOLDER_LOCATION_SESSIONS";
    private final String HOLDER_REDEMPTION_HISTORIES = "HOLDER_REDEMPTION_HISTORIES";
    private final String HOLDER_USERS_HASHMAP = "HOLDER_USERS_HASHMAP";
    private final String HOLDER_FIELDS = "HOLDER_FIELDS";
    private final String HOLDER_FORM_DATA = "HOLDER_FORM_DATA";
    private final String HOLDER_USER_PROFILE = "HOLDER_USER_PROFILE";
    private final String HOLDER_SCHEDULE_IDS = "HOLDER_SCHEDULE_IDS";
    private final String HOLDER_SEARCH_LINKED = "HOLDER_SEARCH_LINKED";
    private final String HOLDER_NGO = "HOLDER_NGO";
    private final String HOLDER_PROJECT_SETTING = "HOLDER_PROJECT_SETTING";
    private final String HOLDER_PROJECT = "HOLDER_PROJECT";
    private final String HOLDER_APPLICATION_FORM_SETTINGS = "HOLDER_APPLICATION_FORM_SETTINGS";

    public static ScDataHolder getInstance() {
        return instance;
    }

    /**
     * Only the generic map is created here; typed fields start null, so the first get after a
     * fresh start reads whatever the last setter left in Paper.
     */
    public ScDataHolder() {
        data = new HashMap<>();
    }

    /**
     * Passing null deletes the key instead of writing it, so a later getFromDatabase on that key
     * returns null and the slot reads as empty.
     */
    private void setToDatabase(String key, Object obj) {
        if(obj == null) Paper.book(DATA_HOLDER_DATABASE).delete(key);
        else Paper.book(DATA_HOLDER_DATABASE).write(key, obj);
    }

    /**
     * Unchecked generic read: the type comes from the caller's cast, so a stored value of another
     * class fails at that cast in the getter, not here.
     */
    private <T> T getFromDatabase(String key) {
        return Paper.book(DATA_HOLDER_DATABASE).read(key);
    }

    /**
     * Setting null empties the slot in memory and on disk; each getter relies on this to clear
     * itself.
     */
    public void setHolderStatus(String status) {
        this.holderStatus = status;
        setToDatabase(HOLDER_STATUS, status);
    }

    /**
     * Example: after setHolderStatus("x") the field is "x", so the disk is not read; "x" is
     * returned and both copies are cleared, and a second call finds the field null, reads the
     * deleted key and returns null.
     */
    public String getHolderStatus() {
        String status = this.holderStatus != null ? this.holderStatus :
                (String) getFromDatabase(HOLDER_STATUS);
        // Clearing comes after the value is captured into a local, otherwise the getter would
        // always return null.
        setHolderStatus(null);
        return status;
    }

    public void setHolderString(String string) {
        this.holderString = string;
        setToDatabase(HOLDER_STRING, string);
    }

    /**
     * Same consume-once rule as the status slot; a non-null field hides any differing disk copy,
     * which is then deleted unread.
     */
    public String getHolderString() {
        String string = this.holderString != null ? this.holderString :
                (String) getFromDatabase(HOLDER_STRING);
        setHolderString(null);
        return string;
    }

    public void setHolderBoolean(Boolean bool) {
        this.holderBoolean = bool;
        setToDatabase(HOLDER_BOOLEAN, bool);
    }

    /**
     * Unlike the other slots, this one never returns null: if both copies are missing the result
     * is false.
     */
    public Boolean getHolderBoolean() {
        Boolean bool = this.holderBoolean;
        if (bool == null) {
            bool = (Boolean) getFromDatabase(HOLDER_BOOLEAN);
            // Example: with nothing set, the field is null and the read returns null, so false is
            // returned; a caller cannot tell "set to false" from "never set".
            if (bool == null) bool = false;
        }
        // Clears the slot even when the value came from the false default, which leaves nothing
        // extra to delete.
        setHolderBoolean(null);
        return bool;
    }

    public void setHolderHashmap(HashMap<String, String> map) {
        this.holderHashmap = map;
        setToDatabase(HOLDER_HASHMAP, map);
    }

    public HashMap<String, String> getHolderHashmap() {
        // The cast is unchecked because generic types are erased; a map with other key or value
        // types passes here and fails only where its entries are used.
        HashMap<String, String> map = this.holderHashmap != null ? this.holderHashmap :
                (HashMap<String, String>) getFromDatabase(HOLDER_HASHMAP);
        setHolderHashmap(null);
        return map;
    }

    public void setHolderJob(ScJobModel job) {
        this.holderJob = job;
        setToDatabase(HOLDER_JOB, job);
    }

    /**
     * Returns the same object reference that was set while the field is populated; once read back
     * from disk it is whatever Paper rebuilt from storage.
     */
    public ScJobModel getHolderJob() {
        ScJobModel job = this.holderJob != null ? this.holderJob :
                (ScJobModel) getFromDatabase(HOLDER_JOB);
        setHolderJob(null);
        return job;
    }

    public void setHolderEvent(ScEventModel event) {
        this.holderEvent = event;
        setToDatabase(HOLDER_EVENT, event);
    }

    public ScEventModel getHolderEvent() {
        ScEventModel event = this.holderEvent != null ? this.holderEvent :
                (ScEventModel) getFromDatabase(HOLDER_EVENT);
        setHolderEvent(null);
        return event;
    }

    public void setHolderChecklist(ArrayList<ScNameTypeModel> checklist) {
        this.holderChecklist = checklist;
        setToDatabase(HOLDER_CHECKLIST, checklist);
    }

    public ArrayList<ScNameTypeModel> getHolderChecklist() {
        // The list is handed over whole; after this call the holder keeps no reference, so the
        // caller owns it.
        ArrayList<ScNameTypeModel> checklist = this.holderChecklist != null ? this.holderChecklist :
                (ArrayList<ScNameTypeModel>) getFromDatabase(HOLDER_CHECKLIST);
        setHolderChecklist(null);
        return checklist;
    }

    public void setHolderUser(ScUserModel user) {
        this.holderUser = user;
        setToDatabase(HOLDER_USER, user);
    }

    public ScUserModel getHolderUser() {
        ScUserModel user = this.holderUser != null ? this.holderUser :
                (ScUserModel) getFromDatabase(HOLDER_USER);
        setHolderUser(null);
        return user;
    }

    /**
     * A null argument is valid and acts as an explicit clear of both copies.
     */
    public void setHolderCheckins(ArrayList<ScCheckinModel> checkins) {
        this.holderCheckins = checkins;
        setToDatabase(HOLDER_CHECKINS, checkins);
    }

    public ArrayList<ScCheckinModel> getHolderCheckins() {
        ArrayList<ScCheckinModel> checkins = this.holderCheckins != null ? this.holderCheckins :
                (ArrayList<ScCheckinModel>) getFromDatabase(HOLDER_CHECKINS) ;
        setHolderCheckins(null);
        return checkins;
    }

    public void setHolderHire(ScHireModel hire) {
        this.holderHire = hire;
        setToDatabase(HOLDER_HIRE, hire);
    }

    public ScHireModel getHolderHire() {
        ScHireModel hire = this.holderHire != null ? this.holderHire :
                (ScHireModel) getFromDatabase(HOLDER_HIRE);
        setHolderHire(null);
        return hire;
    }

    public void setHolderSession(ScSessionModel session) {
        this.holderSession = session;
        setToDatabase(HOLDER_SESSION, session);
    }

    /**
     * Consumed on read like every other slot, so code that needs the session twice must keep the
     * returned reference.
     */
    public ScSessionModel getHolderSession() {
        ScSessionModel session = this.holderSession != null ? this.holderSession :
                (ScSessionModel) getFromDatabase(HOLDER_SESSION);
        setHolderSession(null);
        return session;
    }

    public void setHolderRatingTemplates(ArrayList<ScUserRatingTemplateModel> templates) {
        this.holderRatingTemplates = templates;
        setToDatabase(HOLDER_RATING_TEMPLATES, templates);
    }

    public ArrayList<ScUserRatingTemplateModel> getHolderRatingTemplates() {
        // Disk fallback applies only when the field is null; an empty list in memory is returned
        // as is.
        ArrayList<ScUserRatingTemplateModel> templates = this.holderRatingTemplates != null ?
                this.holderRatingTemplates :
                (ArrayList<ScUserRatingTemplateModel>) getFromDatabase(HOLDER_RATING_TEMPLATES);
        setHolderRatingTemplates(null);
        return templates;
    }

    public void setHolderApplication(ScApplicationModel application) {
        this.holderApplication = application;
        setToDatabase(HOLDER_APPLICATION, application);
    }

    public ScApplicationModel getHolderApplication() {
        ScApplicationModel application = this.holderApplication != null ? this.holderApplication :
                (ScApplicationModel) getFromDatabase(HOLDER_APPLICATION);
        setHolderApplication(null);
        return application;
    }

    public void setHolderLocationSessions(HashMap<String, HashMap<String, ArrayList<Integer>>> map) {
        this.holderLocationSessions = map;
        setToDatabase(HOLDER_LOCATION_SESSIONS, map);
    }

    public HashMap<String, HashMap<String, ArrayList<Integer>>> getHolderLocationSessions() {
        // When the field is null, the stored map is read and cast to the nested generic type
        // without checking the inner maps or lists.
        HashMap<String, HashMap<String, ArrayList<Integer>>> map =
                this.holderLocationSessions != null ? this.holderLocationSessions :
                (HashMap<String, HashMap<String, ArrayList<Integer>>>)
                        getFromDatabase(HOLDER_LOCATION_SESSIONS);
        setHolderLocationSessions(null);
        return map;
    }

    public void setHolderRedemptionHistories(ArrayList<ScRedemptionHistoriesModel> histories) {
        this.holderRedemptionHistories = histories;
        setToDatabase(HOLDER_REDEMPTION_HISTORIES, histories);
    }

    public ArrayList<ScRedemptionHistoriesModel> getHolderRedemptionHistories() {
        ArrayList<ScRedemptionHistoriesModel> histories = this.holderRedemptionHistories != null ?
                this.holderRedemptionHistories :
                (ArrayList<ScRedemptionHistoriesModel>) getFromDatabase(HOLDER_REDEMPTION_HISTORIES);
        setHolderRedemptionHistories(null);
        return histories;
    }

    /**
     * Stores the given map without copying it, so changes the caller makes afterwards are visible
     * through the in-memory copy until it is read.
     */
    public void setHolderUsersHashmap(HashMap<String, ScUserModel> usersHashmap) {
        this.holderUsersHashmap = usersHashmap;
        setToDatabase(HOLDER_USERS_HASHMAP, usersHashmap);
    }

    public HashMap<String, ScUserModel> getHolderUsersHashmap() {
        HashMap<String, ScUserModel> usersHashmap = this.holderUsersHashmap != null ? this.holderUsersHashmap :
                (HashMap<String, ScUserModel>) getFromDatabase(HOLDER_USERS_HASHMAP);
        setHolderUsersHashmap(null);
        return usersHashmap;
    }

    public void setHolderFields(ScExtraFieldsModel fields) {
        this.holderFields = fields;
        setToDatabase(HOLDER_FIELDS, fields);
    }

    public ScExtraFieldsModel getHolderFields() {
        ScExtraFieldsModel fields = this.holderFields != null ? this.holderFields :
                (ScExtraFieldsModel) getFromDatabase(HOLDER_FIELDS);
        setHolderFields(null);
        return fields;
    }

    public void setHolderFormData(HashMap<String, Object> formData) {
        this.holderFormData = formData;
        setToDatabase(HOLDER_FORM_DATA, formData);
    }

    public HashMap<String, Object> getHolderFormData() {
        // Values are typed Object, so whatever Paper can store is accepted; the reader must cast
        // each entry itself.
        HashMap<String, Object> formData = this.holderFormData != null ? this.holderFormData :
                (HashMap<String, Object>) getFromDatabase(HOLDER_FORM_DATA);
        setHolderFormData(null);
        return formData;
    }

    public void setHolderUserProfile(ScUserProfileModel userProfile) {
        this.holderUserProfile = userProfile;
        setToDatabase(HOLDER_USER_PROFILE, userProfile);
    }

    public ScUserProfileModel getHolderUserProfile() {
        ScUserProfileModel userProfile = this.holderUserProfile != null ? this.holderUserProfile :
                (ScUserProfileModel) getFromDatabase(HOLDER_USER_PROFILE);
        setHolderUserProfile(null);
        return userProfile;
    }

    public void setHolderScheduleIds(HashMap<String, ArrayList<Integer>> scheduleIds) {
        this.holderScheduleIds = scheduleIds;
        setToDatabase(HOLDER_SCHEDULE_IDS, scheduleIds);
    }

    public HashMap<String, ArrayList<Integer>> getHolderScheduleIds() {
        // Same fallback-then-clear order as the other list and map slots: read memory, else disk,
        // then delete both.
        HashMap<String, ArrayList<Integer>> scheduleIds = this.holderScheduleIds != null ?
                this.holderScheduleIds :
                (HashMap<String, ArrayList<Integer>>) getFromDatabase(HOLDER_SCHEDULE_IDS);
        setHolderScheduleIds(null);
        return scheduleIds;
    }

    public void setHolderSearchLinked(ScSearchLinkedModel searchLinkedModel) {
        this.holderSearchLinked = searchLinkedModel;
        setToDatabase(HOLDER_SEARCH_LINKED, searchLinkedModel);
    }

    public ScSearchLinkedModel getHolderSearchLinked() {
        // Returns null when nothing was set since the last read.
        ScSearchLinkedModel searchLinkedModel = this.holderSearchLinked != null ? this.holderSearchLinked :
                (ScSearchLinkedModel) getFromDatabase(HOLDER_SEARCH_LINKED);
        setHolderSearchLinked(null);
        return searchLinkedModel;
    }

    public void setHolderNgo(ScNgoModel ngo) {
        this.holderNgo = ngo;
        setToDatabase(HOLDER_NGO, ngo);
    }

    public ScNgoModel getHolderNgo() {
        ScNgoModel ngo = this.holderNgo != null ? this.holderNgo :
                (ScNgoModel) getFromDatabase(HOLDER_NGO);
        setHolderNgo(null);
        return ngo;
    }

    public void setHolderProjectSetting(ScProjectSettingsModel model) {
        this.holderProjectSetting = model;
        setToDatabase(HOLDER_PROJECT_SETTING, model);
    }

    /**
     * Consumes the settings; a second screen needing them must be given them again through the
     * setter.
     */
    public ScProjectSettingsModel getHolderProjectSetting() {
        ScProjectSettingsModel model = this.holderProjectSetting != null ? this.holderProjectSetting :
                (ScProjectSettingsModel) getFromDatabase(HOLDER_PROJECT_SETTING);
        setHolderProjectSetting(null);
        return model;
    }

    public void setHolderProject(ScProjectModel project) {
        this.holderProject = project;
        setToDatabase(HOLDER_PROJECT, project);
    }

    public ScProjectModel getHolderProject() {
        ScProjectModel project = this.holderProject != null ? this.holderProject :
                (ScProjectModel) getFromDatabase(HOLDER_PROJECT);
        setHolderProject(null);
        return project;
    }

    public void setHolderApplicationFormSettings(ScApplicationFormSettingsModel settings) {
        this.holderApplicationFormSettings = settings;
        setToDatabase(HOLDER_APPLICATION_FORM_SETTINGS, settings);
    }

    public ScApplicationFormSettingsModel getHolderApplicationFormSettings() {
        // The getter clears the slot even when it returns null, which has no effect beyond
        // deleting an absent entry.
        ScApplicationFormSettingsModel settings = this.holderApplicationFormSettings != null ? this.holderApplicationFormSettings :
                (ScApplicationFormSettingsModel) getFromDatabase(HOLDER_APPLICATION_FORM_SETTINGS);
        setHolderApplicationFormSettings(null);
        return settings;
    }

    /**
     * Writes to the map and to Paper under the caller's name, so a null object both stores null in
     * memory and deletes the disk entry.
     */
    public void addData(String name, Object obj) {
        this.data.put(name, obj);
        setToDatabase(name, obj);
    }

    /**
     * Looks in memory first, then on disk, and removes the entry from both whether or not anything
     * was found.
     */
    public <T> T getData(String name) {
        Object obj = null;
        try {
            obj = this.data.get(name);
            // A null stored in memory by addData(name, null) also triggers the disk read, which
            // finds nothing because that call deleted the key.
            if(obj == null) obj = getFromDatabase(name);

        } catch (ClassCastException e) {
        }

        // Removal runs after the value is captured, giving the same one-shot behaviour as the
        // typed getters.
        removeData(name);

        // Unchecked cast to the caller's type; a mismatch raises ClassCastException at the
        // caller's assignment, outside the try block above.
        return (T) obj;
    }

    /**
     * Clears both copies; passing null to setToDatabase deletes the Paper key.
     */
    private void removeData(String name) {
        this.data.remove(name);
        setToDatabase(name, null);
    }

}

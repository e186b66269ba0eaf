/*
 * Passes values between screens through a retained fragment, keeping each value both in a field
 * and in a Paper book named DATA_FRAGMENT_DATABASE so it can still be read when the field is
 * empty. Each typed setter stores its value in a field and writes it under its own key, or deletes
 * that key when given null. Each getter returns the field when it is non-null and otherwise reads
 * the key back from the book. addData and getData do the same for keys chosen by the caller, using
 * the data map, and getData drops the in-memory entry after reading it. clearDatabase wipes the
 * book but does not touch the fields or the map.
 */
package org.ralretor.volngo.dev.Utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Models.ScApplicationFormSettingsModel;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScProjectSettingsModel;
import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.Models.ScRewardsSupplierModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;

/**
 * Every getter follows the same fallback order: memory first, then storage. A value set earlier
 * can therefore still be read after a new instance starts with empty fields.
 */
public class ScDataFragment extends Fragment {

    /**
     * Every slot is stored in this single book, including the keys passed to addData. Destroying
     * the book therefore wipes all of them together.
     */
    private static final String DATA_FRAGMENT_DATABASE = "DATA_FRAGMENT_DATABASE";

    /**
     * Storage keys, one per typed slot. Each setter and getter pair must use the same constant, or
     * a value written by one would not be found by the other.
     */
    private final String SAVED_STATUS = "SAVED_STATUS";
    private final String SAVED_STRING = "SAVED_STRING";
    private final String SAVED_BOOLEAN = "SAVED_BOOLEAN";
    private final String SAVED_HASHMAP = "SAVED_HASHMAP";
    private final String SAVED_JOB = "SAVED_JOB";
    private final String SAVED_EVENT = "SAVED_EVENT";
    private final String SAVED_USER = "SAVED_USER";
    private final String SAVED_CHECKINS = "SAVED_CHECKINS";
    private final String SAVED_HIRE = "SAVED_HIRE";
    private final String SAVED_SESSION = "SAVED_SESSION";
    private final String SAVED_RATING_TEMPLATES = "SAVED_RATING_TEMPLATES";
    private final String SAVED_APPLICATION = "SAVED_APPLICATION";
    private final String SAVED_LOCATION_SESSIONS = "SAVED_LOCATION_SESSIONS";
    private final String SAVED_REDEMPTION_HISTORIES = "SAVED_REDEMPTION_HISTORIES";
    private final String SAVED_USERS_HASHMAP = "SAVED_USERS_HASHMAP";
    private final String SAVED_FIELDS = "SAVED_FIELDS";
    private final String SAVED_FORM_DATA = "SAVED_FORM_DATA";
    private final String SAVED_USER_PROFILE = "SAVED_USER_PROFILE";
    private final String SAVED_REWARDS_SUPPLIER = "SAVED_REWARDS_SUPPLIER";
    private final String SAVED_SCHEDULE_IDS = "SAVED_SCHEDULE_IDS";
    private final String SAVED_DATE_TIME = "SAVED_DATE_TIME";
    private final String SAVED_NGO = "SAVED_NGO";
    private final String SAVED_PROJECT_SETTING = "SAVED_PROJECT_SETTING";
    private final String SAVED_PROJECT = "SAVED_PROJECT";
    private final String SAVED_APPLICATION_FORM_SETTINGS = "SAVED_APPLICATION_FORM_SETTINGS";

    /**
     * In-memory copies. Null here means "not in memory", so the getter falls through to storage. A
     * value deliberately set to null also deletes its stored key, so both sources then come back
     * empty.
     */
    private String savedStatus;
    private String savedString;
    private Boolean savedBoolean;
    private HashMap<String, String> savedHashmap;
    private ScJobModel savedJob;
    private ScEventModel savedEvent;
    private ScUserModel savedUser;
    private ArrayList<ScCheckinModel> savedCheckins;
    private ScHireModel savedHire;
    private ScSessionModel savedSession;
    private ArrayList<ScUserRatingTemplateModel> savedRatingTemplates;
    private ScApplicationModel savedApplication;
    private HashMap<String, HashMap<String, ArrayList<Integer>>> savedLocationSessions;
    private ArrayList<ScRedemptionHistoriesModel> savedRedemptionHistories;
    private HashMap<String, ScUserModel> savedUsersHashmap;
    private ScExtraFieldsModel savedFields;
    private HashMap<String, Object> savedFormData;
    private ScUserProfileModel savedUserProfile;
    private ScRewardsSupplierModel savedRewardsSupplier;
    private HashMap<String, ArrayList<Integer>> savedScheduleIds;
    private DateTime savedDateTime;
    private ScNgoModel savedNgo;
    private ScProjectSettingsModel savedProjectSetting;
    private ScProjectModel savedProject;
    private ScApplicationFormSettingsModel savedApplicationFormSettings;

    /**
     * Holds values for addData and getData under caller-chosen keys. Entries are removed once
     * read, unlike the typed fields.
     */
    private HashMap<String, Object> data = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields alive when the activity is recreated for a
        // configuration change. The Paper copy covers the case where the instance itself is lost.
        setRetainInstance(true);
    }

    public void clearDatabase() {
        // Removes every key in the book. Fields and the data map keep their values, so a getter
        // whose field is non-null still returns that value afterwards.
        Paper.book(DATA_FRAGMENT_DATABASE).destroy();
    }

    /**
     * Deleting the key on null, rather than writing null, lets a later read find nothing there.
     * This matches the getters, which fall back to storage whenever the field is null.
     */
    private void setToDatabase(String key, Object value) {
        if (value == null) {
            Paper.book(DATA_FRAGMENT_DATABASE).delete(key);
        }
        else {
            Paper.book(DATA_FRAGMENT_DATABASE).write(key, value);
        }
    }

    private <T> T getFromDatabase(String key) {
        // The generic return lets each getter receive the type it declares. No check is made on
        // what was stored, so a mismatch shows up only where the caller uses the value.
        return Paper.book(DATA_FRAGMENT_DATABASE).read(key);
    }

    public void setSavedStatus(String status) {
        savedStatus = status;
        setToDatabase(SAVED_STATUS, status);
    }

    public String getSavedStatus() {
        // The value read from storage is not copied back into the field. While the field stays
        // null, every call reads the book again.
        return savedStatus == null ? getFromDatabase(SAVED_STATUS) : savedStatus;
    }

    public void setSavedString(String string) {
        savedString = string;
        setToDatabase(SAVED_STRING, string);
    }

    public String getSavedString() {
        return savedString == null ? getFromDatabase(SAVED_STRING) : savedString;
    }

    public void setSavedBoolean(Boolean status) {
        savedBoolean = status;
        setToDatabase(SAVED_BOOLEAN, status);
    }

    public Boolean getSavedBoolean() {
        Boolean status;
        // Example: with nothing set and nothing stored, the field is null and the read yields
        // null, so false is returned. After setSavedBoolean(true), the field answers true without
        // touching storage.
        if (savedBoolean == null) {
            status = getFromDatabase(SAVED_BOOLEAN);
            status = status == null ? false : status;
        }
        else {
            status = savedBoolean;
        }
        return status;
    }

    public void setSavedHashmap(HashMap<String, String> hashMap) {
        savedHashmap = hashMap;
        setToDatabase(SAVED_HASHMAP, hashMap);
    }

    // The saved hashmap can be read only once; it is cleared after reading.
    public HashMap<String, String> getSavedHashmap() {
        // The value is captured before clearing, so the caller still receives it even though the
        // next line erases both copies.
        HashMap<String, String> hashMap = savedHashmap == null ? getFromDatabase(SAVED_HASHMAP) : savedHashmap;
        // Clearing goes through setToDatabase's null path, so the stored key is deleted as well as
        // the field. A second call finds neither.
        setSavedHashmap(null);
        return hashMap;
    }

    public void setSavedJob(ScJobModel job) {
        savedJob = job;
        setToDatabase(SAVED_JOB, job);
    }

    public ScJobModel getSavedJob() {
        return savedJob == null ? getFromDatabase(SAVED_JOB) : savedJob;
    }

    public void setSavedEvent(ScEventModel event) {
        savedEvent = event;
        setToDatabase(SAVED_EVENT, event);
    }

    public ScEventModel getSavedEvent() {
        return savedEvent == null ? getFromDatabase(SAVED_EVENT) : savedEvent;
    }

    public void setSavedUser(ScUserModel user) {
        savedUser = user;
        setToDatabase(SAVED_USER, user);
    }

    public ScUserModel getSavedUser() {
        return savedUser == null ? getFromDatabase(SAVED_USER) : savedUser;
    }

    public void setSavedCheckins(ArrayList<ScCheckinModel> array) {
        // The field keeps the caller's list reference, while Paper stores a serialized snapshot
        // taken at write time. Changing the list afterwards alters what the getter returns from
        // memory, but not what storage holds until the list is set again.
        savedCheckins = array;
        setToDatabase(SAVED_CHECKINS, array);
    }

    public ArrayList<ScCheckinModel> getSavedCheckins() {
        return savedCheckins == null ? getFromDatabase(SAVED_CHECKINS) : savedCheckins;
    }

    public void setSavedHire(ScHireModel hire) {
        savedHire = hire;
        setToDatabase(SAVED_HIRE, hire);
    }

    public ScHireModel getSavedHire() {
        return savedHire == null ? getFromDatabase(SAVED_HIRE) : savedHire;
    }

    public void setSavedSession(ScSessionModel session) {
        savedSession = session;
        setToDatabase(SAVED_SESSION, session);
    }

    public ScSessionModel getSavedSession() {
        return savedSession == null ? getFromDatabase(SAVED_SESSION) : savedSession;
    }

    public void setSavedRatingTemplates(ArrayList<ScUserRatingTemplateModel> array) {
        savedRatingTemplates = array;
        setToDatabase(SAVED_RATING_TEMPLATES, array);
    }

    public ArrayList<ScUserRatingTemplateModel> getSavedRatingTemplates() {
        return savedRatingTemplates == null ? getFromDatabase(SAVED_RATING_TEMPLATES) : savedRatingTemplates;
    }

    public void setSavedApplication(ScApplicationModel application) {
        savedApplication = application;
        setToDatabase(SAVED_APPLICATION, application);
    }

    public ScApplicationModel getSavedApplication() {
        return savedApplication == null ? getFromDatabase(SAVED_APPLICATION) : savedApplication;
    }

    public void setSavedLocationSessions(HashMap<String, HashMap<String, ArrayList<Integer>>> hashMap) {
        // The same reference-versus-snapshot split applies to these nested maps. Inner lists
        // changed after this call are seen through the field but not in the stored copy.
        savedLocationSessions = hashMap;
        setToDatabase(SAVED_LOCATION_SESSIONS, hashMap);
    }

    public HashMap<String, HashMap<String, ArrayList<Integer>>> getSavedLocationSessions() {
        // The explicit cast fixes getFromDatabase's type parameter to the nested map type for this
        // branch of the conditional.
        return savedLocationSessions == null ? (HashMap<String, HashMap<String, ArrayList<Integer>>>) getFromDatabase(SAVED_LOCATION_SESSIONS) : savedLocationSessions;
    }

    public void setSavedRedemptionHistories(ArrayList<ScRedemptionHistoriesModel> array) {
        savedRedemptionHistories = array;
        setToDatabase(SAVED_REDEMPTION_HISTORIES, array);
    }

    public ArrayList<ScRedemptionHistoriesModel> getSavedRedemptionHistories() {
        return savedRedemptionHistories == null ? getFromDatabase(SAVED_REDEMPTION_HISTORIES) : savedRedemptionHistories;
    }

    public void setSavedUsersHashmap(HashMap<String, ScUserModel> hashMap) {
        savedUsersHashmap = hashMap;
        setToDatabase(SAVED_USERS_HASHMAP, hashMap);
    }

    public HashMap<String, ScUserModel> getSavedUsersHashmap() {
        // The returned map comes either from the stored copy or from the caller's own reference.
        // Changes made by a reader go back into memory only when the field was the source.
        return savedUsersHashmap == null ? (HashMap<String, ScUserModel>) getFromDatabase(SAVED_USERS_HASHMAP) : savedUsersHashmap;
    }

    public void setSavedFields(ScExtraFieldsModel fields) {
        savedFields = fields;
        setToDatabase(SAVED_FIELDS, fields);
    }

    public ScExtraFieldsModel getSavedFields() {
        return savedFields == null ? (ScExtraFieldsModel) getFromDatabase(SAVED_FIELDS) : savedFields;
    }

    public void setSavedFormData(HashMap<String, Object> formData) {
        savedFormData = formData;
        setToDatabase(SAVED_FORM_DATA, formData);
    }

    public HashMap<String, Object> getSavedFormData() {
        // The Object values in this map must be types Paper can serialize, or the write in the
        // setter fails for that key.
        return savedFormData == null ? (HashMap<String, Object>) getFromDatabase(SAVED_FORM_DATA) : savedFormData;
    }

    public void setSavedUserProfile(ScUserProfileModel userProfile) {
        savedUserProfile = userProfile;
        setToDatabase(SAVED_USER_PROFILE, userProfile);
    }

    public ScUserProfileModel getSavedUserProfile() {
        return savedUserProfile == null ? (ScUserProfileModel) getFromDatabase(SAVED_USER_PROFILE) : savedUserProfile;
    }

    public void setSavedRewardsSupplier(ScRewardsSupplierModel rewardsSupplier) {
        savedRewardsSupplier = rewardsSupplier;
        setToDatabase(SAVED_REWARDS_SUPPLIER, rewardsSupplier);
    }

    public ScRewardsSupplierModel getSavedRewardsSupplier() {
        return savedRewardsSupplier == null ? (ScRewardsSupplierModel) getFromDatabase(SAVED_REWARDS_SUPPLIER) : savedRewardsSupplier;
    }

    public void setSavedScheduleIds(HashMap<String, ArrayList<Integer>> scheduleIds) {
        savedScheduleIds = scheduleIds;
        setToDatabase(SAVED_SCHEDULE_IDS, scheduleIds);
    }

    public HashMap<String, ArrayList<Integer>> getSavedScheduleIds() {
        // Follows the same field-then-storage order. Passing null to the setter is the way to make
        // this slot empty in both places.
        return savedScheduleIds == null ? (HashMap<String, ArrayList<Integer>>) getFromDatabase(SAVED_SCHEDULE_IDS) : savedScheduleIds;
    }

    public void setSavedDateTime(DateTime dateTime) {
        savedDateTime = dateTime;
        setToDatabase(SAVED_DATE_TIME, dateTime);
    }

    public DateTime getSavedDateTime() {
        return savedDateTime == null ? (DateTime) getFromDatabase(SAVED_DATE_TIME) : savedDateTime;
    }

    public void setSavedNgo(ScNgoModel ngo) {
        savedNgo = ngo;
        setToDatabase(SAVED_NGO, ngo);
    }

    public ScNgoModel getSavedNgo() {
        return savedNgo == null ? (ScNgoModel) getFromDatabase(SAVED_NGO) : savedNgo;
    }

    public void setSavedProjectSetting(ScProjectSettingsModel projectSetting) {
        savedProjectSetting = projectSetting;
        setToDatabase(SAVED_PROJECT_SETTING, projectSetting);
    }

    public ScProjectSettingsModel getSavedProjectSetting() {
        return savedProjectSetting == null ? (ScProjectSettingsModel) getFromDatabase(SAVED_PROJECT_SETTING) : savedProjectSetting;
    }

    public void setSavedProject(ScProjectModel project) {
        savedProject = project;
        setToDatabase(SAVED_PROJECT, project);
    }

    public ScProjectModel getSavedProject() {
        return savedProject == null ? (ScProjectModel) getFromDatabase(SAVED_PROJECT) : savedProject;
    }

    public void setSavedApplicationFormSettings(ScApplicationFormSettingsModel applicationFormSettings) {
        savedApplicationFormSettings = applicationFormSettings;
        setToDatabase(SAVED_APPLICATION_FORM_SETTINGS, applicationFormSettings);
    }

    public ScApplicationFormSettingsModel getSavedApplicationFormSettings() {
        // This is the last typed slot. The methods below handle untyped keys, which share the same
        // book.
        return savedApplicationFormSettings == null ? (ScApplicationFormSettingsModel) getFromDatabase(SAVED_APPLICATION_FORM_SETTINGS) : savedApplicationFormSettings;
    }

    public void addData(String key, Object value) {
        // The value goes into both the map and the shared book. A key equal to one of the SAVED_
        // constants overwrites that slot's stored value. A null value deletes the stored key but
        // still puts a null entry into the map.
        data.put(key, value);
        setToDatabase(key, value);
    }

    // Reads the value from memory, falling back to the database, and then drops it from memory.
    public <T> T getData(String key) {
        // Stays null when neither memory nor storage yields a value, or when the catch below is
        // taken.
        T value = null;

        try {
            value = (T) data.get(key);
            // A null entry placed by addData(key, null) also falls through to storage, where that
            // call already deleted the key.
            value = value == null ? getFromDatabase(key) : value;
        }
        catch (ClassCastException e) {
            // Value of an unexpected type: treated as missing.
        }

        // This runs on every path, including after the catch. It clears only the map, so the
        // stored copy remains, and a later getData for the same key reads it back from the book.
        // To make the key empty in both places, call addData(key, null).
        removeData(key);

        return value;
    }

    private void removeData(String key) {
        // Touches memory only. Persistence of the key is left to addData's write or delete.
        data.remove(key);
    }
}

/*
 * Request body for editing a user. Each constructor or setter fills only the fields for one kind
 * of edit: profile details, locale, settings, profile picture or the linked ta_user_id. All other
 * fields stay null.
 */
package org.ralretor.volngo.dev.Models;

public class ScUsersEditRequestModel {
    private String id;
    private String last_name;
    private String first_name;
    private String email;
    private String phone;
    private String locale;
    private ScUserSettingsModel settings;
    private ScUserPreferencesModel preferences;

    private String gender;
    private String ta_user_id;
    private String profile_pic_data;

    public ScUsersEditRequestModel() {
    }

    /**
     * Profile edit that sets names, contact details, gender and preferences together, while
     * locale, settings and the picture data stay null.
     */
    public ScUsersEditRequestModel(String id, String last_name, String first_name, String email, String phone, String gender, ScUserPreferencesModel preferences) {
        this.id = id;
        this.last_name = last_name;
        this.first_name = first_name;
        this.email = email;
        this.phone = phone;
        this.gender = gender;
        this.preferences = preferences;
    }

    public ScUsersEditRequestModel(String id, String locale) {
        this.id = id;
        this.locale = locale;
    }

    public ScUsersEditRequestModel(String id, ScUserSettingsModel settings) {
        this.id = id;
        this.settings = settings;
    }

    public void setUserProfilePicData(String profile_pic_data) {
        this.profile_pic_data = profile_pic_data;
    }

    /**
     * Sets id as well as ta_user_id, replacing any id a constructor gave.
     */
    public void setUserTimeAuctionId(String id, String ta_user_id) {
        this.id = id;
        this.ta_user_id = ta_user_id;
    }
}

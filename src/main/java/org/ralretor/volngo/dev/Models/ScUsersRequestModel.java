/*
 * Request body shared by several user calls. Each constructor fills one group of fields: a token
 * alone, a token with the consent flags and the utm and extra_detail maps, or username, password
 * and state. Setters add email, code or otp.
 */
package org.ralretor.volngo.dev.Models;

import java.util.HashMap;

public class ScUsersRequestModel {
    private String token;
    /**
     * Boxed Booleans stay null unless the consent constructor runs, so getIsTncAgreed can return
     * null.
     */
    private Boolean subscribe_edm;
    private Boolean is_tnc_agreed;
    private HashMap<String, String> utm;
    private HashMap<String, Object> extra_detail;

    private String username;
    private String password;
    private String state;

    private String code;
    private String otp;
    private String email;

    public ScUsersRequestModel() {
    }

    public ScUsersRequestModel(String token) {
        this.token = token;
    }

    public ScUsersRequestModel(String token, boolean subscribe_edm, boolean is_tnc_agreed, HashMap<String, String> utm, HashMap<String, Object> extra_detail) {
        this.token = token;
        this.subscribe_edm = subscribe_edm;
        this.is_tnc_agreed = is_tnc_agreed;
        this.utm = utm;
        this.extra_detail = extra_detail;
    }

    public ScUsersRequestModel(String username, String password, String state) {
        this.username = username;
        this.password = password;
        this.state = state;
    }

    public void emailModel(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Boolean getIsTncAgreed() {
        return is_tnc_agreed;
    }
}

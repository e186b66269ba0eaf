/*
 * Part of the stand-in REST server (see StubServer): the account endpoints of Http/ScUsersAPI.
 * Users live in the seed's "users" collection as the app's ScUserModel JSON plus the stand-in's
 * own fields: "password", "otp" (the code that the user's second factor shows, when two-factor
 * login is on; the stand-in's second factor always shows the same code), "pending_otp" (the code
 * handed out while two-factor login is being set up), "activation_code", "must_change_password",
 * "points" (reward points by source) and "rewards_seen". Users log in with email, phone or
 * username, or with a sign-in provider's token (kept as the provider_uid of an "S" association).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Accounts {
    private static final String[] SECRETS = {"password", "otp", "pending_otp", "activation_code",
            "must_change_password", "points", "rewards_seen", "delegates"};

    private Accounts() {
    }

    static void register(StubServer server) {
        server.route("POST", "users/login", call -> login(server, call));
        server.route("GET", "users/getPrivateProfile", call -> {
            JsonObject answer = StubServer.ok(null);
            answer.add("profile", fullProfile(server, call.requireUser()));
            return answer;
        });
        server.route("GET", "users/refreshProfile/{}", call -> {
            // The app sends an empty id for the signed-in user themself, and in a project account
            // the id of the one acting for it (its project_user_id).
            Integer actor = call.token == null ? null : server.actors.get(call.token);
            JsonObject user = call.param(0).isEmpty() || String.valueOf(actor).equals(call.param(0))
                    ? call.requireUser() : Users.self(server, call, call.param(0));
            if (user.has("must_change_password") && user.get("must_change_password").getAsBoolean()) {
                throw new Fail(401, -115, "ERROR_PASSWORD_EXPIRED");
            }
            return ProjectAccounts.carry(server, call.token, loginAnswer(server, user, null));
        });
        server.route("GET", "users/logout/{}", call -> {
            server.tokens.values().removeIf(id -> call.user != null && id == call.user.get("id").getAsInt());
            return StubServer.ok(null);
        });
    }

    /** The user as the app sees it: the stored user without the stand-in's secrets. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String secret : SECRETS) {
            copy.remove(secret);
        }
        if (!copy.has("user_id")) {
            copy.add("user_id", copy.get("id"));
        }
        return copy;
    }

    /** ScUsersLoginResponseModel: the user with its chat user id, a new token and the API endpoint to use. */
    static JsonObject loginAnswer(StubServer server, JsonObject user, JsonObject into) {
        JsonObject answer = into != null ? into : StubServer.ok(null);
        answer.add("user", publicUser(user));
        // The user's chat account (see Chats), which the app signs in to QuickBlox with.
        answer.getAsJsonObject("user").addProperty("qb_id", Chats.qbId(server, user));
        answer.addProperty("token", server.newToken(user));
        answer.addProperty("api_endpoint", "http://127.0.0.1:" + server.port() + "/");
        return answer;
    }

    /** Finds the user by e-mail or phone (the app sends either as username). */
    static JsonObject byUsername(StubServer server, String username) {
        for (JsonElement e : server.list("users")) {
            JsonObject user = e.getAsJsonObject();
            for (String key : new String[]{"email", "phone", "username"}) {
                if (username != null && user.has(key) && !user.get(key).isJsonNull()
                        && username.trim().equalsIgnoreCase(user.get(key).getAsString())) {
                    return user;
                }
            }
        }
        return null;
    }

    private static JsonElement login(StubServer server, Call call) {
        JsonObject user = byUsername(server, call.str("username"));
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(call.str("password"))) {
            throw new Fail(401, -100, "ERROR_LOGIN_FAIL_MSG");
        }
        return grant(server, user, call);
    }

    /** The checks after the password (or provider token) matched: second factor, forced change. */
    static JsonElement grant(StubServer server, JsonObject user, Call call) {
        if (user.has("otp") && !user.get("otp").getAsString().equals(call.str("otp"))) {
            // Two-factor login: the app asks for the code and logs in again with it.
            throw new Fail(401, -112, call.str("otp") == null ? "ERROR_OTP_REQUIRED" : "ERROR_OTP_INVALID");
        }
        if (user.has("must_change_password") && user.get("must_change_password").getAsBoolean()) {
            Fail fail = new Fail(401, -115, "ERROR_PASSWORD_EXPIRED");
            loginAnswer(server, user, fail.body);
            throw fail;
        }
        return loginAnswer(server, user, null);
    }

    /** ScUserProfileModel from the stored user. */
    static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("user_id", user.get("id"));
        for (String key : new String[]{"username", "display_name", "external_id", "profile_pic_uri", "dob", "first_name",
                "last_name", "locale", "gender", "member_since", "email", "other_email", "other_phone", "phone",
                "district", "extra_detail", "social_cv"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        return profile;
    }

    /** The profile with the social CV worked out from the user's hours, ratings and preferences. */
    static JsonObject fullProfile(StubServer server, JsonObject user) {
        JsonObject profile = profile(user);
        profile.add("social_cv", Links.socialCv(server, user));
        return profile;
    }
}

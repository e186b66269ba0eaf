/*
 * Part of the stand-in REST server (see StubServer): the rest of Http/ScUsersAPI's own-account
 * endpoints — sign-up and activation, password reset and change, two-factor setup, profile edits
 * and the custom users (children) a volunteer adds. Mails that a real server would send (activation
 * and reset links) are kept in the "outbox" collection instead.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

/**
 * Registers Users' routes on the server, which change the user objects of the users collection in
 * place, so later requests and tokens see each edit at once; register also stamps a qr_code_uri on
 * every seeded user, and since that URL holds the server's port it needs the listener already
 * bound, as the StubServer constructor does before registering. self guards each route that names
 * a user in its path, and apply copies profile fields and rebuilds full_name. Six-digit random
 * codes are stored on the user, and activation and reset codes also go to the outbox collection.
 * The QR routes answer a PNG by setting call.content and returning null instead of JSON.
 */
final class Users {
    private static final Random RANDOM = new Random();
    private static final String[] EDITABLE = {"first_name", "last_name", "email", "phone", "gender", "locale",
            "other_email", "other_phone", "external_id"};

    private Users() {
    }

    static void register(StubServer server) {
        server.route("POST", "users/register", call -> registerUser(server, call));
        server.route("GET", "users/activate/{}", call -> {
            JsonObject user = server.require("users", call.param(0));
            if (user.get("is_activated").getAsBoolean()) {
                return message("MSG_ACCOUNT_ALREADY_ACTIVATED");
            }
            if (!String.valueOf(call.query.get("actcode")).equals(StubServer.str(user, "activation_code"))) {
                throw StubServer.bad("ERROR_INVALID_ACTIVATION_CODE");
            }
            user.addProperty("is_activated", true);
            user.remove("activation_code");
            return message("MSG_ACCOUNT_ACTIVATED");
        });
        server.route("POST", "users/resetActivation/{}", call -> {
            JsonObject user = self(server, call, call.param(0));
            if (!user.get("is_activated").getAsBoolean()) {
                mail(server, user, "activation", newActivationCode(user));
            }
            return message("ACTIVATION_LINK_SENT");
        });
        server.route("POST", "users/resetPassword", call -> {
            JsonObject user = Accounts.byUsername(server, call.str("username"));
            if (user != null) {
                String code = code();
                user.addProperty("reset_code", code);
                mail(server, user, "reset_password", code);
            }
            // The same answer either way, so the form tells nobody which addresses are registered.
            return message("MSG_RESET_PASSWORD_EMAIL_SENT");
        });
        server.route("POST", "users/changePassword/{}", call -> changePassword(server, call));
        server.route("GET", "users/enableOtp", call -> {
            JsonObject user = call.requireUser();
            String code = code();
            user.addProperty("pending_otp", code);
            JsonObject data = new JsonObject();
            // The stand-in's second factor shows one fixed code: the secret handed out here.
            data.addProperty("secret", code);
            data.addProperty("issuer", "stubserver");
            data.addProperty("account_name", name(user));
            // The picture an authenticator app scans: the key as an otpauth link, drawn as the users' QR codes are.
            data.addProperty("qrcode_uri", "http://127.0.0.1:" + server.port() + "/users/" + user.get("id").getAsString() + "/otpQrCode.png");
            return Start.wrap("data", data);
        });
        server.route("POST", "users/checkOtp", call -> {
            JsonObject user = call.requireUser();
            String pending = StubServer.str(user, "pending_otp");
            if (pending == null || !pending.equals(call.str("code"))) {
                throw new Fail(400, -113, "ERROR_OTP_INVALID");
            }
            user.addProperty("otp", pending);
            user.remove("pending_otp");
            user.addProperty("otp_active", true);
            return StubServer.ok(null);
        });
        server.route("POST", "users/disableOtp", call -> {
            JsonObject user = call.requireUser();
            user.remove("otp");
            user.addProperty("otp_active", false);
            return StubServer.ok(null);
        });
        server.route("POST", "users/edit/{}", call -> edit(server, call));
        server.route("POST", "users/createCustomUser", call -> {
            JsonObject parent = call.requireUser();
            JsonObject user = newUser(server);
            user.add("parent_id", parent.get("id"));
            user.addProperty("is_custom_user", "1");
            user.addProperty("is_dependent", call.body.has("is_children") && call.body.get("is_children").getAsBoolean());
            user.addProperty("is_activated", true);
            user.add("tags", call.body.has("tags") ? call.body.get("tags") : new JsonArray());
            apply(server, parent, user, call.body);
            return loginLike(user);
        });
        // Each user's QR code, which the app shows from the user's qr_code_uri.
        server.route("GET", "users/{}/qrCode.png", call -> qrCode(call, server.require("users", call.param(0)).get("id").getAsString()));
        // The two-factor key being set up, for the authenticator app to scan.
        server.route("GET", "users/{}/otpQrCode.png", call -> {
            JsonObject user = server.require("users", call.param(0));
            String secret = StubServer.str(user, "pending_otp");
            if (secret == null) {
                throw new Fail(404, -404, "ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            return qrCode(call, "otpauth://totp/stubserver:" + name(user).replace(' ', '_') + "?secret=" + secret + "&issuer=stubserver");
        });
        for (JsonElement e : server.list("users")) {
            qrCodeUri(server, e.getAsJsonObject());
        }
    }

    private static void qrCodeUri(StubServer server, JsonObject user) {
        user.addProperty("qr_code_uri", "http://127.0.0.1:" + server.port() + "/users/" + user.get("id").getAsString() + "/qrCode.png");
    }

    /**
     * The PNG of the QR code of the text: a user's public id (the user id), which the organisations'
     * scanners read at check-in, or a two-factor key.
     */
    private static JsonElement qrCode(Call call, String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            call.contentType = "image/png";
            call.content = png.toByteArray();
            return null;
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject message(String message) {
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", message);
        return answer;
    }

    /** The user named in the path, who must be the caller or one of the caller's custom users. */
    static JsonObject self(StubServer server, Call call, String userId) {
        JsonObject caller = call.requireUser();
        JsonObject user = server.require("users", userId);
        if (user != caller && !caller.get("id").equals(user.get("parent_id"))) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return user;
    }

    private static JsonElement registerUser(StubServer server, Call call) {
        String email = call.str("email");
        String phone = call.str("phone");
        String password = call.str("password");
        if ((email == null || email.isEmpty()) && (phone == null || phone.isEmpty())) {
            throw StubServer.bad("ERROR_MISSING_EMAIL");
        }
        if (password == null || password.length() < 8) {
            throw StubServer.bad("ERROR_PASSWORD_8_CHARACTERS");
        }
        if (call.body.has("is_tnc_agreed") && !call.body.get("is_tnc_agreed").getAsBoolean()) {
            throw StubServer.bad("ERROR_TNC_NOT_AGREED");
        }
        checkUnique(server, null, email, phone);
        JsonObject user = newUser(server);
        user.addProperty("password", password);
        user.addProperty("is_activated", false);
        JsonObject utm = call.body.has("utm") && call.body.get("utm").isJsonObject() ? call.body.getAsJsonObject("utm") : null;
        String source = StubServer.str(utm, "utm_source");
        if (source != null) {
            user.addProperty("source", source);
        }
        JsonObject preferences = new JsonObject();
        preferences.addProperty("subscribe_edm", call.body.has("subscribe_edm") && call.body.get("subscribe_edm").getAsBoolean());
        user.add("preferences", preferences);
        // Extra sign-up fields are kept under the user id of the organisation that asked for them.
        JsonObject config = source == null ? null : Start.config(server, source);
        apply(server, config, user, call.body);
        mail(server, user, "activation", newActivationCode(user));
        return Accounts.loginAnswer(server, user, null);
    }

    /** A new volunteer with the next free id of the volunteer range (41xx), seen as allowed by the app. */
    static JsonObject newUser(StubServer server) {
        int max = 4100;
        for (JsonElement e : server.list("users")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (id / 100 == 41) {
                max = Math.max(max, id);
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", max + 1);
        JsonArray roles = new JsonArray();
        roles.add("VOL");
        user.add("roles", roles);
        user.add("tags", new JsonArray());
        user.addProperty("locale", "en");
        user.addProperty("status", "ACTIVE");
        user.addProperty("member_since", StubServer.now());
        qrCodeUri(server, user);
        server.list("users").add(user);
        return user;
    }

    private static JsonElement changePassword(StubServer server, Call call) {
        JsonObject user = self(server, call, call.param(0));
        boolean setNew = user.has("can_set_new_password") && user.get("can_set_new_password").getAsBoolean();
        if (!setNew && user.has("password") && !user.get("password").getAsString().equals(call.str("curpassword"))) {
            throw StubServer.bad("ERROR_INVALID_CURRENT_PASSWORD");
        }
        String password = call.str("newpassword");
        if (password == null || password.length() < 8) {
            throw StubServer.bad("ERROR_PASSWORD_8_CHARACTERS");
        }
        user.addProperty("password", password);
        user.remove("must_change_password");
        user.addProperty("can_set_new_password", false);
        return Accounts.loginAnswer(server, user, null);
    }

    /** ScUsersEditRequestModel, or ScUsersCreateCustomUserRequestModel for a custom user. */
    private static JsonElement edit(StubServer server, Call call) {
        JsonObject caller = call.requireUser();
        JsonObject user = self(server, call, call.param(0));
        boolean own = user == caller;
        checkUnique(server, user, call.str("email"), call.str("phone"));
        apply(server, caller, user, call.body);
        if (call.body.has("ta_user_id")) {
            String ta = call.str("ta_user_id");
            Links.removeAssoc(user, "timeauction");
            if (ta != null && !ta.isEmpty()) {
                Links.addAssoc(user, Links.assoc("timeauction", "S", ta, name(user)));
            }
        }
        return own ? ProjectAccounts.carry(server, call.token, Accounts.loginAnswer(server, user, null)) : loginLike(user);
    }

    /** Copies the request's profile fields onto the user. */
    private static void apply(StubServer server, JsonObject owner, JsonObject user, JsonObject body) {
        for (String key : EDITABLE) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                user.add(key, body.get(key));
            }
        }
        for (String key : new String[]{"preferences", "settings"}) {
            if (body.has(key) && body.get(key).isJsonObject()) {
                JsonObject into = user.has(key) ? user.getAsJsonObject(key) : new JsonObject();
                body.getAsJsonObject(key).entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
                user.add(key, into);
            }
        }
        if (body.has("extra_detail") && body.get("extra_detail").isJsonObject()) {
            JsonObject extra = user.has("extra_detail") ? user.getAsJsonObject("extra_detail") : new JsonObject();
            extra.add(owner == null ? "0" : owner.has("user_id") ? owner.get("user_id").getAsString() : owner.get("id").getAsString(),
                    body.getAsJsonObject("extra_detail"));
            user.add("extra_detail", extra);
        }
        String picture = StubServer.str(body, "profile_pic_data");
        if (picture != null && !picture.isEmpty()) {
            user.addProperty("profile_pic_uri", server.saveFile(picture));
        }
        String first = StubServer.str(user, "first_name");
        String last = StubServer.str(user, "last_name");
        user.addProperty("full_name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        if (!user.has("display_name") || user.get("display_name").isJsonNull()) {
            user.add("display_name", user.get("full_name"));
        }
    }

    private static void checkUnique(StubServer server, JsonObject user, String email, String phone) {
        for (String value : new String[]{email, phone}) {
            JsonObject other = value == null || value.isEmpty() ? null : Accounts.byUsername(server, value);
            if (other != null && other != user) {
                throw StubServer.bad(value.equals(email) ? "ERROR_EMAIL_ALREADY_REGISTERED" : "ERROR_PHONE_ALREADY_REGISTERED");
            }
        }
    }

    /** {"user": ...} without a new token, for answers about another user than the caller. */
    static JsonObject loginLike(JsonObject user) {
        JsonObject answer = StubServer.ok(null);
        answer.add("user", Accounts.publicUser(user));
        return answer;
    }

    static String name(JsonObject user) {
        for (String key : new String[]{"email", "phone", "username"}) {
            if (StubServer.str(user, key) != null) {
                return StubServer.str(user, key);
            }
        }
        return user.get("id").getAsString();
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String newActivationCode(JsonObject user) {
        String code = code();
        user.addProperty("activation_code", code);
        return code;
    }

    /** Keeps the mail a real server would send; the code is what its link carries. */
    private static void mail(StubServer server, JsonObject user, String type, String code) {
        JsonObject mail = new JsonObject();
        mail.add("user_id", user.get("id"));
        mail.addProperty("to", name(user));
        mail.addProperty("type", type);
        mail.addProperty("code", code);
        mail.addProperty("created", StubServer.now());
        server.insert("outbox", mail);
    }
}

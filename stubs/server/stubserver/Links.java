/*
 * Part of the stand-in REST server (see StubServer): what ties a user to others — sign-in with a
 * provider (Google, Facebook), linking and unlinking provider, Time Auction and corporate accounts,
 * claiming one's volunteer record at an NGO, self-reported hours ("bios") and the social CV that
 * sums a volunteer's hours. Links are kept as the user's "assocs" (ScAssocsModel): type "S" for a
 * provider (its provider_uid is the provider's token: the stand-in takes the token as the account
 * it stands for), "C" for a corporation, "P" for a project account. NGO records that can be claimed
 * are the NGO's "records"; corporations are the seed's "corps".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Links {
    static final String MANUAL_BIO = "__SC_MANUAL__BIO__WILDCARD__";

    private Links() {
    }

    static void register(StubServer server) {
        server.route("POST", "users/oauth/{}/access/{}", call -> oauth(server, call, call.param(0), call.param(1)));
        for (String provider : new String[]{"google", "facebook"}) {
            server.route("POST", "users/link/" + provider + "/access", call -> {
                JsonObject user = call.requireUser();
                String token = call.str("token");
                JsonObject other = byProvider(server, provider, token);
                if (token == null || (other != null && other != user)) {
                    throw StubServer.bad("ERROR_SOCIAL_ACCOUNT_ALREADY_LINKED");
                }
                removeAssoc(user, provider);
                addAssoc(user, assoc(provider, "S", token, StubServer.str(user, "full_name")));
                return Accounts.loginAnswer(server, user, null);
            });
        }
        server.route("GET", "users/unlink/{}", call -> {
            JsonObject user = call.requireUser();
            for (JsonElement e : assocs(user)) {
                JsonObject corp = e.getAsJsonObject().getAsJsonObject("corp");
                if (call.param(0).equals(StubServer.str(e.getAsJsonObject(), "source")) && corp != null
                        && corp.has("can_link") && !corp.get("can_link").getAsBoolean()) {
                    throw StubServer.bad("MSG_CANNOT_UNLINK_CORP_ACCOUNT");
                }
            }
            removeAssoc(user, call.param(0));
            return Accounts.loginAnswer(server, user, null);
        });
        server.route("POST", "users/link/{}", call -> {
            JsonObject user = call.requireUser();
            if ("__corp__".equals(call.param(0))) {
                return linkCorp(server, call, user);
            }
            return call.body.has("action") ? bio(server, call, user) : claim(server, call, user);
        });
        server.route("GET", "a/ln/{}/N/0", call -> Start.wrap("data", StubServer.array(java.util.List.of(bioEntry(server, call.param(0))))));
        server.route("GET", "a/ln/{}/{}", call -> Start.wrap("data", searchLinked(server, call.param(0), call.param(1))));
        server.route("GET", "users/getBio/{}", call -> {
            JsonObject bio = server.require("bios", call.param(0));
            if (!bio.get("user_id").equals(call.requireUser().get("id"))) {
                throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
            }
            return Start.wrap("data", bioRow(bio));
        });
    }

    static JsonArray assocs(JsonObject user) {
        if (!user.has("assocs") || !user.get("assocs").isJsonArray()) {
            user.add("assocs", new JsonArray());
        }
        return user.getAsJsonArray("assocs");
    }

    static JsonObject assoc(String source, String type, String providerUid, String displayName) {
        JsonObject assoc = new JsonObject();
        assoc.addProperty("source", source);
        assoc.addProperty("type", type);
        assoc.addProperty("assoc_type", type);
        assoc.addProperty("provider_uid", providerUid);
        assoc.addProperty("display_name", displayName);
        assoc.addProperty("status", "ACTIVE");
        return assoc;
    }

    static void addAssoc(JsonObject user, JsonObject assoc) {
        assocs(user).add(assoc);
    }

    static void removeAssoc(JsonObject user, String source) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : assocs(user)) {
            if (!source.equals(StubServer.str(e.getAsJsonObject(), "source"))) {
                kept.add(e);
            }
        }
        user.add("assocs", kept);
    }

    private static JsonObject byProvider(StubServer server, String provider, String token) {
        for (JsonObject user : server.where("users", u -> u.has("assocs"))) {
            for (JsonElement e : assocs(user)) {
                JsonObject a = e.getAsJsonObject();
                if (provider.equals(StubServer.str(a, "source")) && token != null && token.equals(StubServer.str(a, "provider_uid"))) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Sign-in with a provider's token. isNewCheck "1" only tells whether an account is linked
     * (user.is_new); otherwise a linked account logs in, and an unknown one that agreed to the
     * terms is signed up.
     */
    private static JsonElement oauth(StubServer server, Call call, String provider, String isNewCheck) {
        String token = call.str("token");
        if (token == null || token.isEmpty()) {
            throw new Fail(401, -100, "ERROR_LOGIN_FAIL_MSG");
        }
        JsonObject user = byProvider(server, provider, token);
        if ("1".equals(isNewCheck)) {
            JsonObject probe = new JsonObject();
            probe.addProperty("is_new", user == null);
            JsonObject answer = StubServer.ok(null);
            answer.add("user", user == null ? probe : Accounts.publicUser(user));
            return answer;
        }
        if (user == null) {
            if (!call.body.has("is_tnc_agreed") || !call.body.get("is_tnc_agreed").getAsBoolean()) {
                throw new Fail(401, -100, "ERROR_LOGIN_FAIL_MSG");
            }
            user = Users.newUser(server);
            user.addProperty("is_activated", true);
            user.addProperty("is_social_login", true);
            user.addProperty("can_set_new_password", true);
            user.addProperty("provider_uid", token);
            JsonObject preferences = new JsonObject();
            preferences.addProperty("subscribe_edm", call.body.has("subscribe_edm") && call.body.get("subscribe_edm").getAsBoolean());
            user.add("preferences", preferences);
            if (call.body.has("extra_detail") && call.body.get("extra_detail").isJsonObject()) {
                JsonObject extra = new JsonObject();
                extra.add("0", call.body.get("extra_detail"));
                user.add("extra_detail", extra);
            }
            addAssoc(user, assoc(provider, "S", token, null));
        }
        return Accounts.grant(server, user, call);
    }

    /** ScUsersLinkRequestModel.linkCorp: joins the user to a corporation of the seed's "corps". */
    private static JsonElement linkCorp(StubServer server, Call call, JsonObject user) {
        String source = call.str("corp_source");
        JsonObject corp = server.findBy("corps", "k", source);
        if (corp == null) {
            throw StubServer.bad("ERROR_NOT_REGISTERED_CORP");
        }
        removeAssoc(user, source);
        JsonObject assoc = assoc(source, "C", null, StubServer.str(user, "full_name"));
        JsonObject corpInfo = new JsonObject();
        corpInfo.add("name", corp.get("name"));
        corpInfo.add("logo_uri", corp.get("logo_uri"));
        corpInfo.addProperty("can_link", true);
        assoc.add("corp", corpInfo);
        assoc.add("extra_detail", call.body.get("extra_detail"));
        addAssoc(user, assoc);
        return Accounts.loginAnswer(server, user, Users.message("MSG_LINK_CORP_SUCCESS"));
    }

    /** ScUsersLinkRequestModel.linkNgo: claims the NGO's volunteer record whose key the user gives. */
    private static JsonElement claim(StubServer server, Call call, JsonObject user) {
        JsonObject ngo = server.findBy("ngos", "username", call.str("link_ngo"));
        String key = call.str("link_key");
        JsonObject record = null;
        for (JsonElement e : ngo == null || !ngo.has("records") ? new JsonArray() : ngo.getAsJsonArray("records")) {
            if (key != null && key.equalsIgnoreCase(StubServer.str(e.getAsJsonObject(), "key"))) {
                record = e.getAsJsonObject();
            }
        }
        if (record == null) {
            throw StubServer.bad("ERROR_CVLINK_INVALID_ID");
        }
        if (record.has("user_id") && !record.get("user_id").equals(user.get("id"))) {
            throw StubServer.bad("ERROR_CVLINK_ALREADY_CLAIMED");
        }
        record.add("user_id", user.get("id"));
        JsonArray memberOf = user.has("member_of") ? user.getAsJsonArray("member_of") : new JsonArray();
        JsonObject member = Ngos.summary(ngo);
        if (!memberOf.contains(member)) {
            memberOf.add(member);
        }
        user.add("member_of", memberOf);
        return Accounts.loginAnswer(server, user, Users.message("MSG_CVLINK_SUCCESS"));
    }

    /** ScUsersLinkRequestModel.requestNgo with an action: keeps a self-reported hours entry. */
    private static JsonElement bio(StubServer server, Call call, JsonObject user) {
        String action = call.str("action");
        JsonObject summary = call.body.has("extra_detail") ? call.body.getAsJsonObject("extra_detail").deepCopy() : new JsonObject();
        JsonElement bioId = summary.remove("bio_id");
        JsonObject bio = bioId == null ? null : server.require("bios", bioId.getAsString());
        if (bio != null && !bio.get("user_id").equals(user.get("id"))) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        String status = bio == null ? "DRAFT" : bio.get("status").getAsString();
        if ("APPROVED".equals(status) || ("SUBMITTED".equals(status) && !"CANCEL_SUBMIT".equals(action))) {
            throw StubServer.bad("ERROR_BIO_LOCKED");
        }
        if ("REMOVE".equals(action)) {
            if (bio == null) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            server.list("bios").remove(bio);
            return Users.message("MSG_BIO_REMOVED");
        }
        if (bio == null) {
            bio = new JsonObject();
            bio.add("user_id", user.get("id"));
            bio.addProperty("link_key", call.str("link_key"));
            bio.addProperty("link_ngo", call.str("link_ngo"));
            bio.addProperty("created", StubServer.now());
            server.insert("bios", bio);
        }
        if (!"CANCEL_SUBMIT".equals(action)) {
            JsonObject kept = bio.has("summary") ? bio.getAsJsonObject("summary") : new JsonObject();
            summary.entrySet().forEach(e -> kept.add(e.getKey(), e.getValue()));
            bio.add("summary", kept);
        }
        // CONFIRM is the signed form: the supervisor signed on the spot, so the hours count at once.
        String next = Map.of("SUBMIT", "SUBMITTED", "CONFIRM", "APPROVED", "CANCEL_SUBMIT", "DRAFT").getOrDefault(action, "DRAFT");
        bio.addProperty("status", next);
        return Users.message("MSG_BIO_" + next);
    }

    /** ScSearchLinkedModel for the self-reported hours form: the NGO with that key, or the manual form. */
    private static JsonObject bioEntry(StubServer server, String key) {
        JsonObject ngo = server.findBy("ngos", "username", key);
        JsonObject entry = new JsonObject();
        entry.addProperty("k", ngo == null ? MANUAL_BIO : key);
        entry.add("v", ngo == null ? null : ngo.get("name"));
        entry.add("extra_detail", server.db.getAsJsonObject("settings").get("bioForm"));
        return entry;
    }

    /** Organisations ("N") or corporations ("C") whose name holds the text. */
    private static JsonArray searchLinked(StubServer server, String text, String type) {
        JsonArray found = new JsonArray();
        String needle = text.toLowerCase(Locale.ROOT);
        for (JsonElement e : server.list("C".equals(type) ? "corps" : "ngos")) {
            JsonObject o = e.getAsJsonObject();
            JsonElement name = o.get("name");
            String v = name.isJsonObject() ? StubServer.str(name.getAsJsonObject(), "en") : name.getAsString();
            if (v.toLowerCase(Locale.ROOT).contains(needle) && ("C".equals(type) || o.has("records"))) {
                JsonObject row = new JsonObject();
                row.add("k", o.get("C".equals(type) ? "k" : "username"));
                row.addProperty("v", v);
                row.add("extra_detail", o.get("C".equals(type) ? "settings" : "link_settings"));
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject bioRow(JsonObject bio) {
        JsonObject summary = bio.getAsJsonObject("summary");
        JsonObject row = new JsonObject();
        row.add("id", bio.get("id"));
        row.add("status", bio.get("status"));
        row.add("summary", summary);
        row.add("link_key", bio.get("link_key"));
        row.add("job_name", summary.get("job_name"));
        row.add("ngo_name", summary.has("org_name") ? summary.get("org_name") : bio.get("link_ngo"));
        String start = StubServer.str(summary, "start_date");
        String end = summary.has("end_date") ? StubServer.str(summary, "end_date") : start;
        row.addProperty("start_datetime", start == null || start.length() > 10 ? start : start + " 00:00:00");
        row.addProperty("end_datetime", end == null || end.length() > 10 ? end : end + " 00:00:00");
        row.addProperty("total_hours", trim(hoursOf(summary.get("service_hours"))));
        row.addProperty("job_type", "S");
        row.addProperty("job_length", "S");
        row.addProperty("can_edit", !"APPROVED".equals(StubServer.str(bio, "status")));
        return row;
    }

    private static double hoursOf(JsonElement value) {
        try {
            return value == null || value.isJsonNull() ? 0 : Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * ScUserSocialCvModel: experiences by "Y<year>" and "M<month>" (the app looks the month key up as
     * a string), one row per job the user served (hours of the sessions attended) and per
     * self-reported entry; performances sum the hours and average the ratings received.
     */
    static JsonObject socialCv(StubServer server, JsonObject user) {
        TreeMap<String, TreeMap<String, JsonArray>> years = new TreeMap<>();
        double total = 0;
        Map<Integer, JsonObject> byJob = new TreeMap<>();
        for (JsonObject checkin : Timesheets.served(server, user.get("id").getAsInt())) {
            JsonObject job = server.find("jobs", checkin.get("job_id").getAsInt());
            JsonObject row = byJob.computeIfAbsent(job.get("id").getAsInt(), id -> {
                JsonObject r = new JsonObject();
                r.add("job_id", job.get("id"));
                r.add("id", job.get("id"));
                r.add("job_name", job.get("name"));
                r.add("ngo_id", job.getAsJsonObject("ngo").get("id"));
                r.add("ngo_name", job.getAsJsonObject("ngo").get("name"));
                r.addProperty("status", "CONFIRMED");
                r.addProperty("job_type", "J");
                r.addProperty("job_length", "L");
                r.addProperty("total_hours", "0");
                return r;
            });
            String[] period = Timesheets.period(server, checkin);
            if (!row.has("start_datetime") || period[0].compareTo(row.get("start_datetime").getAsString()) < 0) {
                row.addProperty("start_datetime", period[0]);
            }
            if (!row.has("end_datetime") || period[1].compareTo(row.get("end_datetime").getAsString()) > 0) {
                row.addProperty("end_datetime", period[1]);
            }
            row.addProperty("total_hours", trim(Double.parseDouble(row.get("total_hours").getAsString()) + Timesheets.hours(server, checkin)));
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>(byJob.values());
        for (JsonObject ngo : server.where("ngos", n -> n.has("records"))) {
            for (JsonElement e : ngo.getAsJsonArray("records")) {
                JsonObject record = e.getAsJsonObject();
                if (user.get("id").equals(record.get("user_id"))) {
                    JsonObject row = record.deepCopy();
                    row.remove("key");
                    row.add("ngo_id", ngo.get("id"));
                    row.add("ngo_name", ngo.get("name"));
                    row.addProperty("status", "CONFIRMED");
                    row.addProperty("job_type", "J");
                    row.addProperty("job_length", "L");
                    rows.add(row);
                }
            }
        }
        for (JsonObject bio : server.where("bios", b -> b.get("user_id").equals(user.get("id")))) {
            rows.add(bioRow(bio));
        }
        for (JsonObject row : rows) {
            String start = StubServer.str(row, "start_datetime");
            if (start == null || start.length() < 7) {
                continue;
            }
            if (!"S".equals(StubServer.str(row, "job_type")) || "APPROVED".equals(StubServer.str(row, "status"))) {
                total += Double.parseDouble(row.get("total_hours").getAsString());
            }
            years.computeIfAbsent("Y" + start.substring(0, 4), y -> new TreeMap<>())
                    .computeIfAbsent("M" + start.substring(5, 7), m -> new JsonArray()).add(row);
        }
        JsonObject experiences = new JsonObject();
        years.forEach((year, months) -> {
            JsonObject m = new JsonObject();
            months.forEach(m::add);
            experiences.add(year, m);
        });
        JsonObject performances = new JsonObject();
        performances.addProperty("total_hours", round(total));
        performances.add("total_ratings", Ratings.averages(server, user.get("id").getAsInt()).get("RATINGS_OVERALL"));
        JsonObject cv = new JsonObject();
        cv.add("experiences", experiences);
        cv.add("performances", performances);
        cv.add("preferences", user.get("preferences"));
        cv.addProperty("next", false);
        return cv;
    }

    static String trim(double hours) {
        hours = round(hours);
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    /** Hours to one decimal, as the server gives every hour figure. */
    static double round(double hours) {
        return Math.round(hours * 10) / 10.0;
    }
}

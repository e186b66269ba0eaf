/*
 * Part of the stand-in REST server (see StubServer): what the app asks for at its start — the
 * version check, the settings lists, the home carousel, the job search, pending ratings (with the
 * rating template and each job's post-volunteering form), the feedback form and the beacon list.
 * Settings live in the seed's "settings" object.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Call;

final class Start {
    private Start() {
    }

    static void register(StubServer server) {
        JsonObject settings = server.db.getAsJsonObject("settings");
        server.route("GET", "public/verchk/android", call -> wrap("android", settings.get("version")));
        server.route("GET", "settings/custom/{}", call -> wrap("data", settings.getAsJsonObject("files").get(call.param(0))));
        server.route("POST", "settings/custom/extra/{}", call -> wrap("data", settings.getAsJsonObject("extra").get(call.param(0))));
        server.route("GET", "settings/custom/config/{}", call -> wrap("config", config(server, call.param(0))));
        for (String list : new String[]{"jobRoles", "recipients", "causes", "sdgoals", "declineReasons"}) {
            server.route("GET", "settings/" + list, call -> wrap(list, settings.get(list)));
        }
        server.route("GET", "settings/districts/list", call -> wrap("districts", settings.get("districts")));
        server.route("GET", "home/carousel", call -> wrap("data", server.list("carousel")));
        server.route("POST", "s/j/{}/{}", call -> searchJobs(server, call));
        server.route("GET", "ratings/getPending", call -> {
            JsonArray jobs = pendingRatings(server, call.requireUser());
            JsonObject answer = wrap("jobs", jobs);
            answer.add("ngo_rating_template", settings.getAsJsonObject("ratingTemplates").get("ngo"));
            JsonObject forms = new JsonObject();
            for (JsonElement job : jobs) {
                if (job.getAsJsonObject().has("post_application")) {
                    forms.add(job.getAsJsonObject().get("id").getAsString(), job.getAsJsonObject().get("post_application"));
                }
            }
            answer.add("post_applications", forms);
            return answer;
        });
        server.route("POST", "feedbacks/getForm", call -> {
            // The user's forms of the type asked that the user has not answered yet.
            JsonArray forms = new JsonArray();
            for (JsonElement e : settings.getAsJsonArray("feedbackForms")) {
                JsonObject form = e.getAsJsonObject();
                if (form.get("type").getAsString().equals(call.str("type")) && StubServer.num(form, "user_id") == call.userId()
                        && server.where("feedbacks", f -> form.get("form_id").equals(f.get("form_id")) && f.get("user_id").equals(form.get("user_id"))).isEmpty()) {
                    forms.add(form);
                }
            }
            return wrap("forms", forms);
        });
        server.route("GET", "beacons/list/{}", call -> wrap("data", StubServer.array(server.where("beacons", b -> call.param(0).equals(StubServer.str(b, "type"))))));
    }

    /** An organisation's sign-up config, by its source with or without the ".c" the app may add. */
    static JsonObject config(StubServer server, String source) {
        JsonObject configs = server.db.getAsJsonObject("settings").getAsJsonObject("config");
        JsonElement config = configs.has(source) ? configs.get(source) : configs.get(source + ".c");
        return config == null ? null : config.getAsJsonObject();
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject answer = StubServer.ok(null);
        answer.add(key, value);
        return answer;
    }

    /**
     * ScJobSearchRequestModel: terms in the name or description, roles, recipients, locations, an
     * NGO, jobs in a date range, sorted by start or application end date.
     */
    static JsonObject searchJobs(StubServer server, Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("jobs")) {
            if (matches(e.getAsJsonObject(), call.body) && !e.getAsJsonObject().get("id").equals(call.body.get("ref_job"))) {
                found.add(e.getAsJsonObject());
            }
        }
        String ordering = StubServer.str(call.body, "ordering");
        if (ordering != null) {
            String key = "ORDER_EXPIRING_DATE".equals(ordering) ? "application_end_date" : "start_datetime";
            found.sort(Comparator.comparing((JsonObject j) -> String.valueOf(StubServer.str(j, key))));
            if ("DESC".equalsIgnoreCase(StubServer.str(call.body, "ordering_dir"))) {
                Collections.reverse(found);
            }
        }
        JsonArray shown = new JsonArray();
        found.forEach(job -> shown.add(Jobs.view(server, job, call.user)));
        int quantity = Integer.parseInt(call.param(1));
        JsonArray page = StubServer.page(shown, call.param(0), call.param(1));
        JsonObject answer = wrap("jobs", page);
        answer.addProperty("next", Math.max(1, Integer.parseInt(call.param(0))) * quantity < found.size());
        return answer;
    }

    /** Whether the job passes the search's filters. */
    static boolean matches(JsonObject job, JsonObject body) {
        String from = StubServer.str(body, "job_date_start");
        String to = StubServer.str(body, "job_date_end");
        return matchesTerms(job, body.getAsJsonArray("terms"))
                && matchesAny(job.getAsJsonArray("tags_roles"), body.getAsJsonArray("roles"))
                && matchesAny(job.getAsJsonArray("tags_recipients"), body.getAsJsonArray("recipients"))
                && matchesAny(job.getAsJsonArray("locations"), body.getAsJsonArray("locations"))
                && (!body.has("ngos") || body.get("ngos").isJsonNull() || job.getAsJsonObject("ngo").get("id").equals(body.get("ngos")))
                && (from == null || job.get("end_datetime").getAsString().compareTo(from) >= 0)
                && (to == null || job.get("start_datetime").getAsString().compareTo(to) <= 0);
    }

    private static boolean matchesTerms(JsonObject job, JsonArray terms) {
        if (terms == null) {
            return true;
        }
        String text = (job.get("name").getAsString() + " " + job.get("description").getAsString()).toLowerCase(Locale.ROOT);
        for (JsonElement term : terms) {
            if (!text.contains(term.getAsString().toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesAny(JsonArray values, JsonArray wanted) {
        if (wanted == null || wanted.size() == 0) {
            return true;
        }
        for (JsonElement w : wanted) {
            if (values != null && values.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** Jobs that the user attended (checked out or confirmed) and has not rated yet. */
    static JsonArray pendingRatings(StubServer server, JsonObject user) {
        JsonArray jobs = new JsonArray();
        for (JsonObject checkin : Timesheets.served(server, user.get("id").getAsInt())) {
            JsonObject job = server.find("jobs", checkin.get("job_id").getAsInt());
            if (!checkin.has("rated") && !jobs.contains(job)) {
                jobs.add(job);
            }
        }
        return jobs;
    }
}

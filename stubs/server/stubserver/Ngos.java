/*
 * Part of the stand-in REST server (see StubServer): the organisations — their profile tabs
 * (volunteering, events, about: the widgets named in the NGO's "profile" for each tab, from its
 * "widgets") and the organisation search. An NGO matches the search's role, recipient and location
 * filters through the jobs it offers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import stubserver.StubServer.Fail;

final class Ngos {
    private static final String[] INTERNAL = {"profile", "widgets", "records", "link_settings", "staff_ids"};

    private Ngos() {
    }

    static void register(StubServer server) {
        for (String tab : new String[]{"about", "event", "volunteering"}) {
            server.route("GET", "ngo/" + tab + "/{}", call -> {
                JsonObject ngo = server.findBy("ngos", "username", call.param(0));
                if (ngo == null || !ngo.get("is_published").getAsBoolean()) {
                    throw new Fail(404, -404, "ERROR_NGO_NOT_FOUND");
                }
                JsonObject display = new JsonObject();
                display.add("theme", ngo.get("theme"));
                JsonObject profile = ngo.getAsJsonObject("profile");
                display.add("widgets", profile != null && profile.has(tab) ? profile.get(tab) : new JsonArray());
                JsonObject data = new JsonObject();
                data.add("organization", summary(ngo));
                JsonObject widgets = ngo.has("widgets") ? ngo.getAsJsonObject("widgets").deepCopy() : new JsonObject();
                widgets.add("basic_info", summary(ngo));
                JsonObject answer = Start.wrap("data", data);
                answer.add("DisplaySettings", display);
                answer.add("widgets", widgets);
                return answer;
            });
        }
        server.route("POST", "s/o/{}/{}", call -> {
            JsonArray terms = call.body.getAsJsonArray("terms");
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("ngos")) {
                JsonObject ngo = e.getAsJsonObject();
                String text = (ngo.get("name").getAsString() + " " + StubServer.str(ngo, "service_areas")).toLowerCase(Locale.ROOT);
                boolean match = ngo.get("is_published").getAsBoolean();
                for (JsonElement term : terms == null ? new JsonArray() : terms) {
                    match &= text.contains(term.getAsString().toLowerCase(Locale.ROOT));
                }
                if (match && filtered(call.body)) {
                    JsonObject byNgo = call.body.deepCopy();
                    byNgo.remove("terms");
                    byNgo.add("ngos", ngo.get("id"));
                    match = server.list("jobs").asList().stream().anyMatch(j -> Start.matches(j.getAsJsonObject(), byNgo));
                }
                if (match) {
                    found.add(summary(ngo));
                }
            }
            int quantity = Integer.parseInt(call.param(1));
            JsonObject answer = Start.wrap("ngos", StubServer.page(found, call.param(0), call.param(1)));
            answer.addProperty("totalRecords", found.size());
            answer.addProperty("recordsPerPage", quantity);
            answer.addProperty("index", Integer.parseInt(call.param(0)));
            answer.addProperty("next", Math.max(1, Integer.parseInt(call.param(0))) * quantity < found.size());
            return answer;
        });
    }

    private static boolean filtered(JsonObject body) {
        for (String key : new String[]{"roles", "recipients", "locations", "job_date_start"}) {
            if (body.has(key) && !body.get(key).isJsonNull() && !(body.get(key).isJsonArray() && body.getAsJsonArray(key).size() == 0)) {
                return true;
            }
        }
        return false;
    }

    /** ScNgoModel: the NGO without the stand-in's profile data. */
    static JsonObject summary(JsonObject ngo) {
        JsonObject copy = ngo.deepCopy();
        for (String key : INTERNAL) {
            copy.remove(key);
        }
        if (!copy.has("media")) {
            copy.add("media", new JsonObject());
        }
        // The profile's about tab reads the contact rows without a check.
        if (!copy.has("contact_info")) {
            copy.add("contact_info", new JsonObject());
        }
        return copy;
    }
}

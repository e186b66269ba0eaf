/*
 * Part of the stand-in REST server (see StubServer): events and the user's answer to them (going,
 * not going, interested), kept in each event's "attendees" (user id -> answer); the counts come
 * from those answers. The app's paths spell the area "evennts".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

final class Events {
    private static final Map<String, String> ANSWERS = Map.of("going", "going", "notGoing", "not_going", "interested", "interested");

    private Events() {
    }

    static void register(StubServer server) {
        server.route("GET", "evennts/view/{}/{}", call -> {
            JsonObject event = server.require("events", call.param(0));
            JsonObject viewer = call.user != null ? call.user : call.param(1).matches("\\d+") ? server.find("users", Integer.parseInt(call.param(1))) : null;
            return Start.wrap("event", view(server, event, viewer));
        });
        ANSWERS.forEach((path, answer) -> server.route("GET", "evennts/" + path + "/{}", call -> {
            JsonObject user = call.requireUser();
            JsonObject event = server.require("events", call.param(0));
            JsonObject attendees = event.has("attendees") ? event.getAsJsonObject("attendees") : new JsonObject();
            if ("going".equals(answer) && !answer.equals(StubServer.str(attendees, user.get("id").getAsString()))
                    && !(event.has("is_quota_unlimited") && event.get("is_quota_unlimited").getAsBoolean())
                    && StubServer.num(event, "total_quota") > 0 && count(attendees, "going") >= StubServer.num(event, "total_quota")) {
                throw StubServer.bad("ERROR_EVENT_FULL");
            }
            attendees.addProperty(user.get("id").getAsString(), answer);
            event.add("attendees", attendees);
            return Start.wrap("event", view(server, event, user));
        }));
        server.route("POST", "s/e/{}/{}", call -> {
            JsonObject viewer = call.user != null ? call.user : call.body.has("user_id") ? server.find("users", call.num("user_id")) : null;
            JsonArray terms = call.body.getAsJsonArray("terms");
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("events")) {
                JsonObject event = e.getAsJsonObject();
                String text = (event.get("name").getAsString() + " " + StubServer.str(event, "description")).toLowerCase(Locale.ROOT);
                boolean match = !call.body.has("ngos") || event.getAsJsonObject("ngo").get("id").equals(call.body.get("ngos"));
                for (JsonElement term : terms == null ? new JsonArray() : terms) {
                    match &= text.contains(term.getAsString().toLowerCase(Locale.ROOT));
                }
                if (match) {
                    found.add(view(server, event, viewer));
                }
            }
            JsonObject answer = Start.wrap("events", StubServer.page(found, call.param(0), call.param(1)));
            answer.addProperty("next", Math.max(1, Integer.parseInt(call.param(0))) * Integer.parseInt(call.param(1)) < found.size());
            return answer;
        });
    }

    private static int count(JsonObject attendees, String answer) {
        return (int) attendees.entrySet().stream().filter(e -> answer.equals(e.getValue().getAsString())).count();
    }

    /** ScEventModel with the counts of answers and the viewer's own answer. */
    static JsonObject view(StubServer server, JsonObject stored, JsonObject viewer) {
        JsonObject event = stored.deepCopy();
        JsonObject attendees = event.has("attendees") ? event.getAsJsonObject("attendees") : new JsonObject();
        event.remove("attendees");
        event.addProperty("going_count", count(attendees, "going"));
        event.addProperty("not_going_count", count(attendees, "not_going"));
        event.addProperty("interested_count", count(attendees, "interested"));
        event.add("attend_status", viewer == null ? null : attendees.get(viewer.get("id").getAsString()));
        for (String key : new String[]{"media", "secondary_media"}) {
            if (!event.has(key)) {
                event.add(key, new JsonObject());
            }
        }
        if (!event.has("overall_start_date")) {
            event.add("overall_start_date", event.get("start_datetime"));
            event.add("overall_end_date", event.get("end_datetime"));
        }
        JsonObject ngo = server.find("ngos", event.getAsJsonObject("ngo").get("id").getAsInt());
        if (ngo != null) {
            event.add("ngo", Ngos.summary(ngo));
        }
        return event;
    }
}

/*
 * Part of the stand-in REST server (see StubServer): the user's bookmarks of jobs and events
 * ("bookmarks" collection: user_id, object_type "job" or "event", the object's id and source). The
 * list answers each with its job or event.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Fail;

final class Bookmarks {
    private Bookmarks() {
    }

    static void register(StubServer server) {
        server.route("GET", "bookmarks/add/{}/{}", call -> {
            JsonObject user = call.requireUser();
            String type = call.param(0);
            if (!type.equals("job") && !type.equals("event")) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            server.require(type + "s", call.param(1));
            JsonObject bookmark = of(server, user, type, Integer.parseInt(call.param(1)));
            if (bookmark == null) {
                bookmark = new JsonObject();
                bookmark.add("user_id", user.get("id"));
                bookmark.addProperty("object_type", type);
                bookmark.addProperty(type + "_id", Integer.parseInt(call.param(1)));
                String source = call.query.get("source");
                bookmark.addProperty("source", source == null || source.isEmpty() ? null : source);
                bookmark.addProperty("created", StubServer.now());
                server.insert("bookmarks", bookmark);
            }
            return Start.wrap("bookmark", shown(server, bookmark));
        });
        server.route("GET", "bookmarks/delete/{}", call -> {
            JsonObject bookmark = server.require("bookmarks", call.param(0));
            if (!bookmark.get("user_id").equals(call.requireUser().get("id"))) {
                throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
            }
            server.list("bookmarks").remove(bookmark);
            return StubServer.ok(null);
        });
        server.route("GET", "bookmarks/list/{}", call -> {
            JsonObject user = call.requireUser();
            JsonArray bookmarks = new JsonArray();
            server.where("bookmarks", b -> b.get("user_id").equals(user.get("id"))
                    && (call.param(0).isEmpty() || call.param(0).equals(StubServer.str(b, "object_type"))))
                    .forEach(b -> bookmarks.add(shown(server, b)));
            return Start.wrap("bookmarks", bookmarks);
        });
    }

    /** The user's bookmark of that job or event, or null. */
    static JsonObject of(StubServer server, JsonObject user, String type, int id) {
        List<JsonObject> found = server.where("bookmarks", b -> b.get("user_id").equals(user.get("id"))
                && type.equals(StubServer.str(b, "object_type")) && StubServer.num(b, type + "_id") == id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject shown(StubServer server, JsonObject bookmark) {
        JsonObject shown = bookmark.deepCopy();
        if ("job".equals(StubServer.str(bookmark, "object_type"))) {
            shown.add("job", Jobs.view(server, server.find("jobs", bookmark.get("job_id").getAsInt()), null));
        } else {
            shown.add("event", Events.view(server, server.find("events", bookmark.get("event_id").getAsInt()), null));
        }
        return shown;
    }
}

/*
 * Part of the stand-in REST server (see StubServer): project accounts — shared accounts (users with
 * a "project_id") that the volunteers in their "delegates" list may use. Each delegate carries a
 * "P" association to the project (see Links); a login to the project (plogin) gives a token that
 * remembers who acts for it (the user's project_user_id). The master delegate grants and revokes
 * access.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class ProjectAccounts {
    private ProjectAccounts() {
    }

    static void register(StubServer server) {
        server.route("POST", "users/plogin", call -> {
            JsonObject user = call.requireUser();
            JsonObject project = server.findBy("users", "username", call.str("username"));
            if (project == null || StubServer.num(project, "project_id") != call.num("project_id") || delegate(project, user) == null) {
                throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
            }
            JsonObject answer = Accounts.loginAnswer(server, project, null);
            server.actors.put(answer.get("token").getAsString(), user.get("id").getAsInt());
            return carry(server, answer.get("token").getAsString(), answer);
        });
        server.route("GET", "users/projectUsers", call -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : delegates(project(call))) {
                JsonObject d = e.getAsJsonObject();
                JsonObject row = row(server.find("users", d.get("user_id").getAsInt()));
                row.add("is_master", d.get("is_master"));
                users.add(row);
            }
            return Start.wrap("users", users);
        });
        server.route("POST", "a/pap", call -> {
            project(call);
            String term = String.valueOf(call.str("term")).toLowerCase(Locale.ROOT);
            JsonArray users = new JsonArray();
            for (JsonObject user : server.where("users", u -> !u.has("parent_id") && !u.has("project_id")
                    && u.getAsJsonArray("roles").contains(new com.google.gson.JsonPrimitive("VOL")))) {
                String text = (StubServer.str(user, "full_name") + " " + Users.name(user)).toLowerCase(Locale.ROOT);
                if (term.length() > 0 && text.contains(term)) {
                    users.add(row(user));
                }
            }
            return Start.wrap("users", users);
        });
        server.route("POST", "users/delegate", call -> {
            JsonObject project = master(server, call);
            JsonObject user = server.require("users", call.str("delegate_user_id"));
            if (delegate(project, user) == null) {
                JsonObject d = new JsonObject();
                d.add("user_id", user.get("id"));
                d.addProperty("is_master", false);
                delegates(project).add(d);
                JsonObject assoc = Links.assoc("project", "P", project.get("username").getAsString(), StubServer.str(project, "full_name"));
                JsonObject extra = new JsonObject();
                extra.add("project_name", project.get("full_name"));
                extra.add("project_id", project.get("project_id"));
                extra.add("user_id", project.get("id"));
                assoc.add("extra_detail", extra);
                Links.addAssoc(user, assoc);
            }
            return StubServer.ok(null);
        });
        server.route("POST", "users/revoke", call -> {
            JsonObject project = master(server, call);
            JsonObject user = server.require("users", call.str("delegate_user_id"));
            JsonObject d = delegate(project, user);
            if (d == null || d.get("is_master").getAsBoolean()) {
                throw StubServer.bad("ERROR_NOT_ALLOWED");
            }
            delegates(project).remove(d);
            JsonArray kept = new JsonArray();
            for (JsonElement e : Links.assocs(user)) {
                JsonObject extra = e.getAsJsonObject().getAsJsonObject("extra_detail");
                if (extra == null || !"P".equals(StubServer.str(e.getAsJsonObject(), "assoc_type"))
                        || StubServer.num(extra, "user_id") != project.get("id").getAsInt()) {
                    kept.add(e);
                }
            }
            user.add("assocs", kept);
            return StubServer.ok(null);
        });
    }

    /** Keeps the project's acting user on the answer's new token and shows it as project_user_id. */
    static JsonObject carry(StubServer server, String oldToken, JsonObject answer) {
        Integer actor = oldToken == null ? null : server.actors.get(oldToken);
        if (actor != null && answer.has("token")) {
            server.actors.put(answer.get("token").getAsString(), actor);
            answer.getAsJsonObject("user").addProperty("project_user_id", String.valueOf(actor));
            // Chats go through the acting user's chat account (the app signs in with project_user_id).
            answer.getAsJsonObject("user").addProperty("qb_id", Chats.qbId(server, server.find("users", actor)));
        }
        return answer;
    }

    /** The signed-in project account. */
    private static JsonObject project(Call call) {
        JsonObject project = call.requireUser();
        if (!project.has("project_id")) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return project;
    }

    /** The project account, when the one acting for it (project_user_id) is its master. */
    private static JsonObject master(StubServer server, Call call) {
        JsonObject project = project(call);
        JsonObject actor = server.require("users", call.str("project_user_id"));
        JsonObject d = delegate(project, actor);
        if (d == null || !d.get("is_master").getAsBoolean() || !Integer.valueOf(actor.get("id").getAsInt()).equals(server.actors.get(call.token))) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return project;
    }

    private static JsonArray delegates(JsonObject project) {
        if (!project.has("delegates")) {
            project.add("delegates", new JsonArray());
        }
        return project.getAsJsonArray("delegates");
    }

    private static JsonObject delegate(JsonObject project, JsonObject user) {
        for (JsonElement e : delegates(project)) {
            if (e.getAsJsonObject().get("user_id").equals(user.get("id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** ScProjectUserModel. */
    private static JsonObject row(JsonObject user) {
        JsonObject row = new JsonObject();
        row.add("user_id", user.get("id"));
        for (String key : new String[]{"display_name", "profile_pic_uri", "email", "other_email", "phone", "other_phone"}) {
            row.add(key, user.get(key));
        }
        if (row.get("display_name").isJsonNull()) {
            row.add("display_name", user.get("full_name"));
        }
        return row;
    }
}

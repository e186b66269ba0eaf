/*
 * Part of the stand-in REST server (see StubServer): shares. The share log (shares/logit) keeps
 * each share of a job or event that the app reports in "share_log" with its time; jobs shared in
 * a chat (shares/add, a job link sent as a chat message) are kept in "shares" (share_thru "chat",
 * share_to the chat's id, share_type "job", job_id, user_id of the sharer) and listed back per
 * chat.
 */
package stubserver;

import com.google.gson.JsonObject;

final class Shares {
    private Shares() {
    }

    static void register(StubServer server) {
        server.route("POST", "shares/logit", call -> {
            if (call.str("target_uri") == null) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            JsonObject entry = call.body.deepCopy();
            entry.addProperty("created", StubServer.now());
            server.insert("share_log", entry);
            return StubServer.ok(null);
        });
        server.route("POST", "shares/add", call -> {
            String chatId = call.str("chat_id");
            String type = call.str("type");
            Chats.requireMember(server, call, chatId);
            if (!"job".equals(type)) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            JsonObject job = server.require("jobs", call.str("id"));
            JsonObject share = new JsonObject();
            share.addProperty("share_thru", "chat");
            share.addProperty("share_to", chatId);
            share.addProperty("share_type", type);
            share.add("job_id", job.get("id"));
            share.add("user_id", Chats.me(server, call).get("id"));
            share.addProperty("created", StubServer.now());
            server.insert("shares", share);
            return StubServer.ok(null);
        });
        server.route("POST", "shares/list/{}", call -> {
            String thru = call.str("share_thru");
            String to = call.str("share_to");
            if ("chat".equals(thru)) {
                Chats.requireMember(server, call, to);
            } else {
                call.requireUser();
            }
            String userId = call.str("user_id");
            java.util.List<JsonObject> shares = new java.util.ArrayList<>();
            for (JsonObject share : server.where("shares", s -> call.param(0).equals(StubServer.str(s, "share_type"))
                    && String.valueOf(thru).equals(StubServer.str(s, "share_thru")) && String.valueOf(to).equals(StubServer.str(s, "share_to"))
                    && (userId == null || userId.equals(StubServer.str(s, "user_id"))))) {
                JsonObject shown = new JsonObject();
                shown.add("id", share.get("id"));
                shown.add("user_id", share.get("user_id"));
                shown.add("created", share.get("created"));
                shown.add("job", Jobs.view(server, server.find("jobs", share.get("job_id").getAsInt()), call.user));
                shares.add(0, shown);
            }
            // Newest first.
            String page = call.query.getOrDefault("page", "1");
            String limit = call.query.getOrDefault("limit", "9");
            return Start.wrap("shares", StubServer.page(StubServer.array(shares), page, limit));
        });
    }
}

/*
 * Part of the stand-in REST server (see StubServer): the chat endpoints of Http/ScChatsAPI, over
 * the same store as the QuickBlox stand-in (QbChat, server.qb), so the messages the app sends
 * through QuickBlox land in the chats listed here. Every app user who can log in gets a chat user
 * (login: the app user id, external_id: the app user id) when first needed. A chat is a dialog
 * whose custom data holds the chat record under the keys the app reads ("data[chat_id]",
 * "data[is_private]", "data[admin_ids]" (chat user ids), "data[chat_secret]" (the invitation
 * code), "data[can_invite]", "data[is_user_readonly]", "data[tags]", "data[job_id]",
 * "data[job_name]"); dialogs without a chat id, such as the support chat the app opens itself,
 * are not chats. Invitations ("chat_invites": qb_chat_id, inviter_id, user_id or email, status
 * PENDING / CONFIRMED / CANCELLED) join their user when confirmed. Files sent in a chat are kept in
 * "chat_files" and served at contents/download/{id}. In the answers about a chat's members and
 * the chat users looked up by id, a user's "id" is the chat user id and "login" the app user id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Chats {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private Chats() {
    }

    static void register(StubServer server) {
        server.route("POST", "chats/loginUser", call -> {
            JsonObject me = me(server, call);
            JsonObject qbUser = qbUser(server, me);
            if (qbUser == null) {
                throw new Fail(403, -403, "ERROR_LOGIN_CHAT");
            }
            JsonObject session = new JsonObject();
            session.add("token", qbUser.get("password"));
            session.addProperty("user_id", qbUser.get("id").getAsString());
            session.addProperty("application_id", "1");
            JsonObject answer = Start.wrap("session", session);
            answer.add("user", person(server, me));
            return answer;
        });
        server.route("POST", "chats/listChats/{}", call -> {
            int myQb = myQb(server, call);
            JsonArray chats = new JsonArray();
            for (String id : server.qb.dialogIdsOf(myQb)) {
                JsonObject dialog = server.qb.dialog(id, myQb);
                if (isChat(dialog) && (call.param(0).isEmpty() || call.param(0).equals(id))) {
                    chats.add(chatModel(server, dialog));
                }
            }
            return Start.wrap("chats", chats);
        });
        server.route("POST", "chats/getUsersByQbIds", call -> {
            call.requireUser();
            JsonArray data = new JsonArray();
            for (int qbId : call.ints("qb_ids")) {
                JsonObject member = member(server, qbId);
                if (member != null) {
                    data.add(member);
                }
            }
            return Start.wrap("data", data);
        });
        server.route("POST", "chats/getPrivateChat/{}/{}/{}", call -> {
            JsonObject me = me(server, call);
            if (!call.param(1).equals(me.get("id").getAsString()) && !call.param(1).equals(call.user.get("id").getAsString())) {
                throw new Fail(403, -403, "NO_PERMISSION_TIP");
            }
            JsonObject other = server.require("users", call.param(0));
            int myQb = qbId(server, me);
            int otherQb = qbId(server, other);
            if (otherQb == 0 || otherQb == myQb) {
                throw StubServer.bad("CHAT_UNKNOWN_VOLUNTEER");
            }
            JsonObject dialog = privateChat(server, myQb, otherQb);
            if (dialog == null) {
                JsonObject data = newChatData(server, true);
                data.add("data[volunteer_id]", other.get("id"));
                List<Integer> occupants = List.of(myQb, otherQb);
                int type = call.param(2).matches("[123]") ? Integer.parseInt(call.param(2)) : QbChat.GROUP;
                dialog = server.qb.createDialog(type, name(me) + ", " + name(other), myQb, occupants, null, data);
            }
            return Start.wrap("chat", chatModel(server, dialog));
        });
        server.route("POST", "chats/listInvites", call -> {
            JsonObject me = me(server, call);
            JsonArray data = new JsonArray();
            for (JsonObject invite : pendingFor(server, me)) {
                data.add(inviteModel(server, invite));
            }
            return Start.wrap("data", data);
        });
        server.route("POST", "chats/confirmInvites/{}", call -> {
            JsonObject me = me(server, call);
            int myQb = myQb(server, call);
            for (JsonObject invite : pendingFor(server, me)) {
                if (call.param(0).isEmpty() || call.param(0).equals(invite.get("id").getAsString())) {
                    server.qb.addOccupants(invite.get("qb_chat_id").getAsString(), List.of(myQb));
                    invite.addProperty("status", "CONFIRMED");
                    invite.add("user_id", me.get("id"));
                    invite.addProperty("confirmed", StubServer.now());
                }
            }
            return StubServer.ok(null);
        });
        server.route("POST", "chats/invitePrivateChat", call -> {
            JsonObject me = me(server, call);
            String email = call.str("email");
            if (email == null || !email.contains("@")) {
                throw StubServer.bad("ERROR_INVALID_EMAIL");
            }
            JsonObject invitee = Accounts.byUsername(server, email);
            int myQb = myQb(server, call);
            if (invitee == me) {
                throw StubServer.bad("ERROR_INVALID_EMAIL");
            }
            if (invitee != null && qbId(server, invitee) != 0 && privateChat(server, myQb, qbId(server, invitee)) != null) {
                return StubServer.ok(null);
            }
            for (JsonObject invite : server.where("chat_invites", i -> "PENDING".equals(StubServer.str(i, "status"))
                    && me.get("id").equals(i.get("inviter_id")) && i.has("private") && email.equalsIgnoreCase(StubServer.str(i, "email")))) {
                return StubServer.ok(null);
            }
            JsonObject data = newChatData(server, true);
            JsonObject dialog = server.qb.createDialog(QbChat.GROUP, invitee == null ? name(me) + ", " + email : name(me) + ", " + name(invitee),
                    myQb, List.of(myQb), null, data);
            JsonObject invite = invite(server, dialog.get("id").getAsString(), me, invitee, email);
            invite.addProperty("private", true);
            return StubServer.ok(null);
        });
        server.route("POST", "chats/joinByInvite", call -> {
            String code = call.str("code");
            int myQb = myQb(server, call);
            for (JsonObject dialog : allChats(server)) {
                JsonObject data = dialog.getAsJsonObject("data");
                if (code != null && code.trim().equalsIgnoreCase(StubServer.str(data, "data[chat_secret]")) && bool(data, "data[can_invite]")) {
                    String id = dialog.get("id").getAsString();
                    server.qb.addOccupants(id, List.of(myQb));
                    JsonObject chat = chatModel(server, server.qb.dialog(id, myQb));
                    JsonObject joined = new JsonObject();
                    joined.add("id", chat.get("id"));
                    joined.add("chat", chat);
                    joined.addProperty("qb_chat_id", id);
                    return Start.wrap("data", joined);
                }
            }
            throw StubServer.bad("ERROR_INVALID_INVITATION_CODE");
        });
        server.route("POST", "chats/refreshInviteCode/{}", call -> {
            JsonObject dialog = adminChat(server, call, call.param(0));
            JsonObject data = dialog.getAsJsonObject("data");
            data.addProperty("data[chat_secret]", code());
            server.qb.updateDialog(call.param(0), null, null, data);
            JsonObject chat = chatModel(server, server.qb.dialog(call.param(0), myQb(server, call)));
            JsonObject invite = new JsonObject();
            invite.add("id", chat.get("id"));
            invite.add("chat", chat);
            invite.addProperty("qb_chat_id", call.param(0));
            invite.add("secret", chat.get("chat_secret"));
            return Start.wrap("invites", invite);
        });
        server.route("POST", "chats/s/{}", call -> search(server, call));
        server.route("POST", "chats/listUsers/{}", call -> {
            int myQb = myQb(server, call);
            JsonObject dialog = chat(server, call.param(0), myQb);
            Set<Integer> admins = admins(dialog);
            JsonArray data = new JsonArray();
            for (JsonElement e : dialog.getAsJsonArray("occupants_ids")) {
                JsonObject member = member(server, e.getAsInt());
                if (member != null) {
                    member.addProperty("is_admin", admins.contains(e.getAsInt()));
                    member.addProperty("is_confirmed", true);
                    data.add(member);
                }
            }
            for (JsonObject invite : server.where("chat_invites", i -> call.param(0).equals(StubServer.str(i, "qb_chat_id"))
                    && "PENDING".equals(StubServer.str(i, "status")))) {
                JsonObject invitee = StubServer.num(invite, "user_id") == 0 ? null : server.find("users", invite.get("user_id").getAsInt());
                JsonObject row = invitee == null ? new JsonObject() : person(server, invitee);
                row.add("id", invite.get("id"));
                if (invitee == null) {
                    row.add("display_name", invite.get("email"));
                    row.add("email", invite.get("email"));
                }
                row.addProperty("is_invited", true);
                row.addProperty("is_confirmed", false);
                data.add(row);
            }
            JsonObject answer = Start.wrap("data", data);
            answer.add("chat", chatModel(server, dialog));
            return answer;
        });
        server.route("POST", "chats/addAdmin/{}", call -> admin(server, call, true));
        server.route("POST", "chats/removeAdmin/{}", call -> admin(server, call, false));
        server.route("POST", "chats/addUsers/{}", call -> {
            JsonObject me = me(server, call);
            JsonObject dialog = adminChat(server, call, call.param(0));
            JsonArray ids = call.body.has("qb_ids") ? call.body.getAsJsonArray("qb_ids") : new JsonArray();
            if (ids.size() == 0) {
                throw StubServer.bad("ERROR_NO_USERS_SELECTED");
            }
            List<Integer> added = new ArrayList<>();
            for (JsonElement e : ids) {
                JsonPrimitive id = e.getAsJsonPrimitive();
                if (id.isNumber() || id.getAsString().matches("\\d+")) {
                    if (member(server, id.getAsInt()) == null) {
                        throw StubServer.bad("CHAT_UNKNOWN_VOLUNTEER");
                    }
                    added.add(id.getAsInt());
                } else if (id.getAsString().contains("@")) {
                    JsonObject invitee = Accounts.byUsername(server, id.getAsString());
                    if (invitee != null && qbId(server, invitee) != 0 && dialog.getAsJsonArray("occupants_ids").contains(new JsonPrimitive(qbId(server, invitee)))) {
                        continue;
                    }
                    invite(server, call.param(0), me, invitee, id.getAsString());
                } else {
                    throw StubServer.bad("ERROR_INVALID_EMAIL");
                }
            }
            server.qb.addOccupants(call.param(0), added);
            return Start.wrap("chat", chatModel(server, server.qb.dialog(call.param(0), myQb(server, call))));
        });
        server.route("POST", "chats/removeUsers/{}", call -> {
            int myQb = myQb(server, call);
            JsonObject dialog = chat(server, call.param(0), myQb);
            List<Integer> ids = call.ints("qb_ids");
            boolean leaving = ids.size() == 1 && ids.get(0) == myQb;
            if (!leaving && !admins(dialog).contains(myQb)) {
                throw new Fail(403, -403, "NO_PERMISSION_TIP");
            }
            if (ids.contains(dialog.get("user_id").getAsInt())) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            server.qb.removeOccupants(call.param(0), ids);
            JsonObject data = dialog.getAsJsonObject("data");
            JsonArray kept = new JsonArray();
            admins(dialog).stream().filter(id -> !ids.contains(id) && id != dialog.get("user_id").getAsInt()).forEach(kept::add);
            data.add("data[admin_ids]", kept);
            server.qb.updateDialog(call.param(0), null, null, data);
            return Start.wrap("chat", leaving ? null : chatModel(server, server.qb.dialog(call.param(0), myQb)));
        });
        server.route("POST", "chats/uninvite/{}/{}", call -> {
            adminChat(server, call, call.param(1));
            JsonObject invite = server.require("chat_invites", call.param(0));
            if (!call.param(1).equals(StubServer.str(invite, "qb_chat_id")) || !"PENDING".equals(StubServer.str(invite, "status"))) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            invite.addProperty("status", "CANCELLED");
            return Start.wrap("chat", chatModel(server, server.qb.dialog(call.param(1), myQb(server, call))));
        });
        server.route("POST", "chats/updateChat/{}", call -> {
            JsonObject dialog = adminChat(server, call, call.param(0));
            JsonObject data = dialog.getAsJsonObject("data");
            String name = call.str("chat_name");
            if (name != null && name.trim().isEmpty()) {
                throw StubServer.bad("ERROR_IS_REQUIRED");
            }
            if (call.body.has("is_user_readonly") && !call.body.get("is_user_readonly").isJsonNull()) {
                data.add("data[is_user_readonly]", call.body.get("is_user_readonly"));
            }
            if (call.body.has("tags") && call.body.get("tags").isJsonArray()) {
                data.add("data[tags]", call.body.get("tags"));
            }
            server.qb.updateDialog(call.param(0), name == null ? null : name.trim(), null, data);
            if (call.body.has("ids") && call.body.get("ids").isJsonArray()) {
                jobMembers(server, call, dialog);
            }
            return Start.wrap("chat", chatModel(server, server.qb.dialog(call.param(0), myQb(server, call))));
        });
        server.route("POST", "chats/getChatOptions/{}/{}", call -> {
            chat(server, call.param(1), myQb(server, call));
            JsonObject job = server.require("jobs", call.param(0));
            JsonObject shown = Jobs.view(server, job, call.user);
            shown.add("tags_applicant", applicantTags(server, job));
            return Start.wrap("job", shown);
        });
        server.route("POST", "chats/getContacts/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            String chatId = call.str("qb_chat_id");
            JsonObject dialog = chatId == null ? null : chat(server, chatId, myQb(server, call));
            List<String> terms = new ArrayList<>();
            if (call.body.has("terms") && call.body.get("terms").isJsonArray()) {
                call.body.getAsJsonArray("terms").forEach(t -> terms.add(t.getAsString()));
            }
            boolean noTag = call.body.has("include_no_tag") && call.body.get("include_no_tag").getAsBoolean();
            JsonObject contacts = new JsonObject();
            for (JsonObject app : jobVolunteers(server, job)) {
                List<String> tags = new ArrayList<>();
                if (app.has("tags") && app.get("tags").isJsonArray()) {
                    app.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
                }
                boolean match = (terms.isEmpty() && !noTag) || tags.stream().anyMatch(terms::contains) || (noTag && tags.isEmpty());
                JsonObject user = server.find("users", app.get("user_id").getAsInt());
                if (match && qbId(server, user) != 0) {
                    JsonObject row = person(server, user);
                    row.addProperty("checked", dialog != null && dialog.getAsJsonArray("occupants_ids").contains(new JsonPrimitive(qbId(server, user))));
                    contacts.add(user.get("id").getAsString(), row);
                }
            }
            return Start.wrap("contacts", contacts);
        });
        server.route("POST", "chats/addFile/{}", call -> {
            JsonObject me = me(server, call);
            chat(server, call.param(0), myQb(server, call));
            String data = call.str("file_data");
            if (data == null || data.isEmpty()) {
                throw StubServer.bad("ERROR_FILE_NOT_SUPPORTED");
            }
            byte[] bytes = Base64.getMimeDecoder().decode(data.replaceFirst("^data:[^,]*,", ""));
            JsonObject file = new JsonObject();
            file.add("user_id", me.get("id"));
            file.addProperty("qb_chat_id", call.param(0));
            file.addProperty("message_id", call.str("message_id"));
            file.addProperty("type", call.str("type"));
            file.addProperty("filename", call.str("file_name"));
            file.addProperty("filesize", String.valueOf(bytes.length));
            file.addProperty("mime_type", mimeType(bytes, call.str("file_name"), call.str("type")));
            file.add("duration", call.body.get("duration"));
            file.addProperty("created", StubServer.now());
            file.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            server.insert("chat_files", file);
            return Start.wrap("data", fileModel(server, file));
        });
        server.route("POST", "chats/listFiles/{}/{}/{}", call -> {
            chat(server, call.param(0), myQb(server, call));
            String type = call.str("type");
            int user = call.num("user");
            JsonArray files = new JsonArray();
            for (JsonObject file : server.where("chat_files", f -> call.param(0).equals(StubServer.str(f, "qb_chat_id"))
                    && (type == null || type.equals(StubServer.str(f, "type"))) && (user == 0 || StubServer.num(f, "user_id") == user)
                    && (call.str("mime_type") == null || call.str("mime_type").equals(StubServer.str(f, "mime_type"))))) {
                files.add(fileModel(server, file));
            }
            return Start.wrap("data", StubServer.page(files, call.param(1), call.param(2)));
        });
        server.route("GET", "contents/download/{}", call -> {
            if (call.user == null && !server.tokens.containsKey(call.query.get("token"))) {
                throw new Fail(401, -101, "ERROR_LOGIN_FAIL_MSG");
            }
            JsonObject file = server.require("chat_files", call.param(0));
            call.contentType = file.get("mime_type").getAsString();
            call.content = Base64.getDecoder().decode(file.get("data").getAsString());
            return null;
        });
    }

    // ---- chat users ----

    /** The app user the chats act as: the one acting for a project account, else the caller. */
    static JsonObject me(StubServer server, Call call) {
        JsonObject user = call.requireUser();
        Integer actor = server.actors.get(call.token);
        return actor != null ? server.find("users", actor) : user;
    }

    private static int myQb(StubServer server, Call call) {
        int id = qbId(server, me(server, call));
        if (id == 0) {
            throw new Fail(403, -403, "ERROR_LOGIN_CHAT");
        }
        return id;
    }

    /**
     * The chat user of the app user, made when first needed; null for a user who can't log in
     * (a custom user added by someone else).
     */
    static JsonObject qbUser(StubServer server, JsonObject user) {
        String id = user.get("id").getAsString();
        // One lookup-and-add at a time, so requests in parallel don't make two chat users.
        synchronized (server.qb) {
            JsonObject qbUser = server.qb.userByExternalId(id);
            if (qbUser == null && !user.has("parent_id")) {
                byte[] secret = new byte[12];
                RANDOM.nextBytes(secret);
                qbUser = server.qb.addUser(0, id, Base64.getUrlEncoder().withoutPadding().encodeToString(secret), name(user), id);
            }
            return qbUser;
        }
    }

    /** The chat user id of the app user, 0 when there is none. */
    static int qbId(StubServer server, JsonObject user) {
        JsonObject qbUser = user == null ? null : qbUser(server, user);
        return qbUser == null ? 0 : qbUser.get("id").getAsInt();
    }

    private static String name(JsonObject user) {
        String name = StubServer.str(user, "display_name");
        return name != null ? name : StubServer.str(user, "full_name") != null ? user.get("full_name").getAsString() : Users.name(user);
    }

    /** The app user as the chat screens list them (id: the app user id), with the chat user id. */
    private static JsonObject person(StubServer server, JsonObject user) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "full_name", "profile_pic_uri", "email", "other_email",
                "phone", "status", "roles"}) {
            if (user.has(key)) {
                row.add(key, user.get(key));
            }
        }
        row.addProperty("display_name", name(user));
        row.add("user_id", user.get("id"));
        int qbId = qbId(server, user);
        row.addProperty("qb_id", qbId);
        row.addProperty("is_on_device", qbId != 0);
        return row;
    }

    /** A chat user as the members lists show them: id the chat user id, login the app user id. */
    private static JsonObject member(StubServer server, int qbId) {
        JsonObject qbUser = server.qb.user(qbId);
        if (qbUser == null) {
            return null;
        }
        String external = StubServer.str(qbUser, "external_id");
        JsonObject user = external != null && external.matches("\\d+") ? server.find("users", Integer.parseInt(external)) : null;
        JsonObject row = user == null ? new JsonObject() : person(server, user);
        if (user == null) {
            row.add("full_name", qbUser.get("full_name"));
            row.add("display_name", qbUser.get("full_name"));
        } else {
            row.add("login", user.get("id"));
        }
        row.addProperty("id", qbId);
        row.addProperty("qb_id", qbId);
        return row;
    }

    // ---- chats ----

    private static boolean isChat(JsonObject dialog) {
        return dialog != null && dialog.has("data") && dialog.get("data").isJsonObject() && dialog.getAsJsonObject("data").has("data[chat_id]");
    }

    private static boolean bool(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() && data.get(key).getAsBoolean();
    }

    /** Every chat: the dialogs of the app users' chat users. */
    private static List<JsonObject> allChats(StubServer server) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : server.list("users")) {
            JsonObject qbUser = server.qb.userByExternalId(e.getAsJsonObject().get("id").getAsString());
            if (qbUser != null) {
                ids.addAll(server.qb.dialogIdsOf(qbUser.get("id").getAsInt()));
            }
        }
        List<JsonObject> chats = new ArrayList<>();
        for (String id : ids) {
            JsonObject dialog = server.qb.dialog(id, null);
            if (isChat(dialog)) {
                chats.add(dialog);
            }
        }
        return chats;
    }

    /** The custom data of a new chat, with the next chat id and a new invitation code. */
    private static JsonObject newChatData(StubServer server, boolean isPrivate) {
        int max = 0;
        for (JsonObject dialog : allChats(server)) {
            max = Math.max(max, dialog.getAsJsonObject("data").get("data[chat_id]").getAsInt());
        }
        JsonObject data = new JsonObject();
        data.addProperty("data[chat_id]", max + 1);
        data.addProperty("data[is_private]", isPrivate);
        data.add("data[admin_ids]", new JsonArray());
        data.addProperty("data[chat_secret]", code());
        data.addProperty("data[can_invite]", !isPrivate);
        data.addProperty("data[is_user_readonly]", false);
        return data;
    }

    private static String code() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
        }
        return code.toString();
    }

    /** The private chat of exactly these two chat users, or null. */
    private static JsonObject privateChat(StubServer server, int a, int b) {
        for (String id : server.qb.dialogIdsOf(a)) {
            JsonObject dialog = server.qb.dialog(id, a);
            JsonArray occupants = dialog.getAsJsonArray("occupants_ids");
            if (isChat(dialog) && bool(dialog.getAsJsonObject("data"), "data[is_private]") && occupants.size() == 2
                    && occupants.contains(new JsonPrimitive(b))) {
                return dialog;
            }
        }
        return null;
    }

    /** The chat, when the caller's chat user is one of its members. */
    static JsonObject requireMember(StubServer server, Call call, String id) {
        return chat(server, id, myQb(server, call));
    }

    /** The chat, when the chat user is one of its members. */
    private static JsonObject chat(StubServer server, String id, int qbId) {
        JsonObject dialog = server.qb.dialog(id, qbId);
        if (!isChat(dialog)) {
            throw new Fail(404, -404, "ERROR_SYSTEM_ERROR");
        }
        if (!dialog.getAsJsonArray("occupants_ids").contains(new JsonPrimitive(qbId))) {
            throw new Fail(403, -403, "NO_PERMISSION_TIP");
        }
        return dialog;
    }

    /** The chat user ids of the chat's admins: its creator and those named in its data. */
    private static Set<Integer> admins(JsonObject dialog) {
        Set<Integer> admins = new LinkedHashSet<>();
        admins.add(dialog.get("user_id").getAsInt());
        JsonElement ids = dialog.getAsJsonObject("data").get("data[admin_ids]");
        if (ids != null && ids.isJsonArray()) {
            ids.getAsJsonArray().forEach(id -> admins.add(id.getAsInt()));
        }
        return admins;
    }

    /** The chat in the path, when the caller is one of its admins. */
    private static JsonObject adminChat(StubServer server, Call call, String id) {
        int myQb = myQb(server, call);
        JsonObject dialog = chat(server, id, myQb);
        if (!admins(dialog).contains(myQb)) {
            throw new Fail(403, -403, "NO_PERMISSION_TIP");
        }
        return dialog;
    }

    private static JsonElement admin(StubServer server, Call call, boolean add) {
        JsonObject dialog = adminChat(server, call, call.param(0));
        JsonObject data = dialog.getAsJsonObject("data");
        Set<Integer> admins = admins(dialog);
        admins.remove(dialog.get("user_id").getAsInt());
        for (int id : call.ints("qb_ids")) {
            if (!dialog.getAsJsonArray("occupants_ids").contains(new JsonPrimitive(id)) || id == dialog.get("user_id").getAsInt()) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            if (add) {
                admins.add(id);
            } else {
                admins.remove(id);
            }
        }
        JsonArray ids = new JsonArray();
        admins.forEach(ids::add);
        data.add("data[admin_ids]", ids);
        server.qb.updateDialog(call.param(0), null, null, data);
        return Start.wrap("chat", chatModel(server, server.qb.dialog(call.param(0), myQb(server, call))));
    }

    /** ScChatModel of a chat dialog. */
    private static JsonObject chatModel(StubServer server, JsonObject dialog) {
        JsonObject data = dialog.getAsJsonObject("data");
        JsonObject chat = new JsonObject();
        chat.add("id", data.get("data[chat_id]"));
        chat.add("name", dialog.get("name"));
        chat.add("qb_chat_id", dialog.get("id"));
        chat.add("chat_secret", data.get("data[chat_secret]"));
        chat.add("photo", dialog.get("photo"));
        chat.addProperty("is_private", bool(data, "data[is_private]"));
        JsonArray admins = new JsonArray();
        admins(dialog).forEach(admins::add);
        chat.add("admin_ids", admins);
        chat.add("occupants_ids", dialog.get("occupants_ids"));
        chat.addProperty("is_user_readonly", bool(data, "data[is_user_readonly]"));
        chat.addProperty("can_invite", bool(data, "data[can_invite]"));
        chat.add("tags", data.get("data[tags]"));
        chat.add("volunteer_id", data.get("data[volunteer_id]"));
        if (data.has("data[job_id]") && !data.get("data[job_id]").isJsonNull()) {
            JsonObject job = server.find("jobs", data.get("data[job_id]").getAsInt());
            chat.add("job_id", data.get("data[job_id]"));
            chat.add("job", job == null ? null : Jobs.view(server, job, null));
        }
        chat.addProperty("updated_at", java.time.Instant.ofEpochMilli(dialog.get("updated_at").getAsLong())
                .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().withNano(0).toString().replace('T', ' '));
        return chat;
    }

    // ---- invitations ----

    private static JsonObject invite(StubServer server, String chatId, JsonObject inviter, JsonObject invitee, String email) {
        JsonObject invite = new JsonObject();
        invite.addProperty("qb_chat_id", chatId);
        invite.add("inviter_id", inviter.get("id"));
        invite.add("user_id", invitee == null ? null : invitee.get("id"));
        invite.addProperty("email", email);
        invite.addProperty("status", "PENDING");
        invite.addProperty("created", StubServer.now());
        server.insert("chat_invites", invite);
        JsonObject mail = new JsonObject();
        mail.add("user_id", invite.get("user_id"));
        mail.addProperty("to", email);
        mail.addProperty("type", "chat_invite");
        mail.add("invite_id", invite.get("id"));
        mail.addProperty("created", StubServer.now());
        server.insert("outbox", mail);
        return invite;
    }

    /** The user's pending invitations: to the user, or to one of the user's e-mail addresses. */
    private static List<JsonObject> pendingFor(StubServer server, JsonObject user) {
        return server.where("chat_invites", i -> "PENDING".equals(StubServer.str(i, "status"))
                && (user.get("id").equals(i.get("user_id")) || (StubServer.str(i, "email") != null
                && (i.get("email").getAsString().equalsIgnoreCase(StubServer.str(user, "email"))
                || i.get("email").getAsString().equalsIgnoreCase(StubServer.str(user, "other_email"))))));
    }

    /** ScInviteModel. */
    private static JsonObject inviteModel(StubServer server, JsonObject invite) {
        JsonObject shown = new JsonObject();
        shown.add("id", invite.get("id"));
        shown.add("inviter", person(server, server.find("users", invite.get("inviter_id").getAsInt())));
        JsonObject dialog = server.qb.dialog(invite.get("qb_chat_id").getAsString(), null);
        JsonObject chat = dialog == null ? null : chatModel(server, dialog);
        shown.add("chat", chat);
        shown.add("qb_chat_id", invite.get("qb_chat_id"));
        shown.add("secret", chat == null ? null : chat.get("chat_secret"));
        return shown;
    }

    // ---- people ----

    /** chats/s: contacts, others (found by their exact e-mail or phone) and, outside a chat, chats. */
    private static JsonObject search(StubServer server, Call call) {
        JsonObject me = me(server, call);
        int myQb = myQb(server, call);
        String term = call.str("term") == null ? "" : call.str("term").trim();
        String chatId = call.param(0);
        JsonObject dialog = chatId.isEmpty() ? null : chat(server, chatId, myQb);
        JsonArray contacts = new JsonArray();
        JsonArray others = new JsonArray();
        JsonArray chats = new JsonArray();
        if (term.isEmpty()) {
            throw StubServer.bad("ERROR_IS_REQUIRED");
        }
        List<JsonObject> known = contactsOf(server, me);
        for (JsonElement e : server.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user == me || user.has("parent_id")) {
                continue;
            }
            int qbId = qbId(server, user);
            if (dialog != null && dialog.getAsJsonArray("occupants_ids").contains(new JsonPrimitive(qbId))) {
                continue;
            }
            boolean isKnown = known.contains(user);
            boolean found = isKnown ? NgoJobs.holds(name(user), term) || NgoJobs.holds(StubServer.str(user, "full_name"), term)
                    || NgoJobs.holds(StubServer.str(user, "email"), term)
                    : term.equalsIgnoreCase(StubServer.str(user, "email")) || term.equals(StubServer.str(user, "phone"));
            if (found) {
                JsonObject row = person(server, user);
                row.addProperty("is_invited", server.where("chat_invites", i -> "PENDING".equals(StubServer.str(i, "status"))
                        && user.get("id").equals(i.get("user_id")) && (dialog == null ? i.has("private") && me.get("id").equals(i.get("inviter_id"))
                        : chatId.equals(StubServer.str(i, "qb_chat_id")))).size() > 0);
                (isKnown ? contacts : others).add(row);
            }
        }
        if (dialog == null) {
            for (String id : server.qb.dialogIdsOf(myQb)) {
                JsonObject mine = server.qb.dialog(id, myQb);
                if (isChat(mine) && NgoJobs.holds(mine.get("name").getAsString(), term)) {
                    chats.add(chatModel(server, mine));
                }
            }
        }
        JsonObject answer = Start.wrap("contacts", contacts);
        answer.add("others", others);
        answer.add("chats", chats);
        answer.add("jobs", new JsonArray());
        return answer;
    }

    /**
     * The people the user knows: members of the user's chats, the NGO's volunteers and fellow
     * staff for NGO staff, and the staff of the NGOs whose jobs a volunteer applied to.
     */
    private static List<JsonObject> contactsOf(StubServer server, JsonObject me) {
        Set<JsonObject> known = new LinkedHashSet<>();
        int myQb = qbId(server, me);
        for (String id : server.qb.dialogIdsOf(myQb)) {
            for (JsonElement occupant : server.qb.dialog(id, null).getAsJsonArray("occupants_ids")) {
                JsonObject qbUser = server.qb.user(occupant.getAsInt());
                String external = qbUser == null ? null : StubServer.str(qbUser, "external_id");
                JsonObject user = external != null && external.matches("\\d+") ? server.find("users", Integer.parseInt(external)) : null;
                if (user != null) {
                    known.add(user);
                }
            }
        }
        JsonObject ngo = NgoJobs.ngoOf(server, me);
        if (ngo != null) {
            known.addAll(Volunteers.of(server, ngo));
            known.addAll(server.where("users", u -> ngo.equals(NgoJobs.ngoOf(server, u))));
        }
        for (JsonObject app : server.where("applications", a -> me.get("id").equals(a.get("user_id")))) {
            JsonObject job = server.find("jobs", app.get("job_id").getAsInt());
            JsonObject jobNgo = server.find("ngos", job.getAsJsonObject("ngo").get("id").getAsInt());
            if (jobNgo != null) {
                known.addAll(server.where("users", u -> jobNgo.equals(NgoJobs.ngoOf(server, u))));
            }
        }
        return new ArrayList<>(known);
    }

    /** The accepted applications of a job: its volunteers. */
    private static List<JsonObject> jobVolunteers(StubServer server, JsonObject job) {
        return server.where("applications", a -> a.get("job_id").equals(job.get("id")) && "ACCEPTED".equals(StubServer.str(a, "status")));
    }

    /** The tags staff gave the job's applicants. */
    private static JsonArray applicantTags(StubServer server, JsonObject job) {
        Set<String> tags = new LinkedHashSet<>();
        if (job.has("tags_applicant") && job.get("tags_applicant").isJsonArray()) {
            job.getAsJsonArray("tags_applicant").forEach(t -> tags.add(t.getAsString()));
        }
        for (JsonObject app : server.where("applications", a -> a.get("job_id").equals(job.get("id")) && a.has("tags") && a.get("tags").isJsonArray())) {
            app.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        }
        JsonArray out = new JsonArray();
        tags.forEach(out::add);
        return out;
    }

    /**
     * A job chat's members from the job's volunteers and the NGO's staff: the chat users named in
     * "ids" join, the others of those people leave (the chat's creator and the caller stay).
     */
    private static void jobMembers(StubServer server, Call call, JsonObject dialog) {
        String id = dialog.get("id").getAsString();
        JsonObject data = dialog.getAsJsonObject("data");
        JsonObject job = data.has("data[job_id]") ? server.find("jobs", data.get("data[job_id]").getAsInt()) : null;
        Set<Integer> chosen = new LinkedHashSet<>();
        call.body.getAsJsonArray("ids").forEach(e -> chosen.add(e.getAsInt()));
        for (int qbId : chosen) {
            if (member(server, qbId) == null) {
                throw StubServer.bad("CHAT_UNKNOWN_VOLUNTEER");
            }
        }
        Set<Integer> candidates = new LinkedHashSet<>();
        if (job != null) {
            jobVolunteers(server, job).forEach(a -> candidates.add(qbId(server, server.find("users", a.get("user_id").getAsInt()))));
        }
        JsonObject ngo = NgoJobs.ngoOf(server, me(server, call));
        if (ngo != null) {
            server.where("users", u -> ngo.equals(NgoJobs.ngoOf(server, u))).forEach(u -> candidates.add(qbId(server, u)));
        }
        List<Integer> leaving = new ArrayList<>();
        for (JsonElement e : dialog.getAsJsonArray("occupants_ids")) {
            int occupant = e.getAsInt();
            if (candidates.contains(occupant) && !chosen.contains(occupant) && occupant != dialog.get("user_id").getAsInt()
                    && occupant != myQb(server, call)) {
                leaving.add(occupant);
            }
        }
        server.qb.removeOccupants(id, leaving);
        server.qb.addOccupants(id, chosen);
    }

    // ---- files ----

    /** ScFileModel of a kept file. */
    private static JsonObject fileModel(StubServer server, JsonObject file) {
        JsonObject shown = file.deepCopy();
        shown.remove("data");
        shown.addProperty("uri", "http://127.0.0.1:" + server.port() + "/v1/contents/download/" + file.get("id").getAsInt());
        JsonObject sender = server.find("users", file.get("user_id").getAsInt());
        shown.add("sender", sender == null ? null : person(server, sender));
        return shown;
    }

    private static String mimeType(byte[] bytes, String fileName, String type) {
        String mime = null;
        try {
            mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            // Not recognised from the bytes: the name or the message type decides.
        }
        if (mime == null && bytes.length > 4 && new String(bytes, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF")) {
            mime = "application/pdf";
        }
        if (mime == null && bytes.length > 8 && new String(bytes, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ftyp")) {
            mime = "audio".equals(type) ? "audio/mp4" : "video/mp4";
        }
        if (mime == null && fileName != null) {
            mime = URLConnection.guessContentTypeFromName(fileName);
        }
        if (mime == null) {
            mime = "image".equals(type) ? "image/jpeg" : "audio".equals(type) ? "audio/mp4" : "video".equals(type) ? "video/mp4" : "application/octet-stream";
        }
        return mime;
    }
}

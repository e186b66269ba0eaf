/*
 * Stand-in for the QuickBlox chat server, written for this project: the real service can't be had.
 * It answers the QuickBlox SDK stand-in (stubs/libs/com/quickblox) under the context path /qb/ and
 * keeps users, sessions, dialogs, messages, read marks and each user's events in memory.
 *
 * Seed (the server's seed.json):
 *   "qb_users":   [{"id": 9001, "login": "4100001", "password": "secret", "full_name": "Ann Lee",
 *                   "external_id": "4100001"}, ...]
 *                 login is what the app signs in with (its user's project_user_id, else its user_id);
 *                 external_id is the app's user id. The app's support dialog needs the user whose id
 *                 is the app's integer qb_sc_cs_support_id.
 *   "qb_dialogs": (optional) [{"id": "5f0c...", "type": 2, "name": "Beach clean-up", "user_id": 9001,
 *                   "occupants_ids": [9001, 9002], "photo": null, "data": {...},
 *                   "messages": [{"sender_id": 9002, "message": "Hi", "date_sent": 1700000000}]}]
 *
 * Protocol: JSON bodies; every /chat/ request carries the header "QB-Token: <token>". Errors answer
 * an HTTP error code with {"errors": ["..."]}. Dialog types: 1 public group, 2 group, 3 private.
 * Times: date_sent and last_message_date_sent in seconds, created_at and updated_at in milliseconds.
 *   POST /qb/session                {"login"|"user_id", "password"}
 *        -> {"token", "user": {id, login, full_name, external_id}, "last_event": n}
 *   GET  /qb/chat/dialogs           ?_id[in]=a,b &type= &skip= &limit=   (the caller's dialogs)
 *        -> {"total_entries", "skip", "limit", "items": [dialog]}
 *   GET  /qb/chat/dialogs/{id}      -> dialog
 *   POST /qb/chat/dialogs           {"type", "name", "occupants_ids", "photo", "data"} -> dialog;
 *        the caller is creator and occupant; a private dialog of the same two users is reused
 *   GET  /qb/chat/messages          ?chat_dialog_id= &sort_desc=date_sent|sort_asc= &skip= &limit=
 *                                   &mark_as_read=1   -> {"skip", "limit", "items": [message]}
 *   POST /qb/chat/messages          message (its "id" is kept; the sender is the caller) -> message;
 *        kept in the history unless "save_to_history" is false, and queued for the occupants
 *        (the sender too in group dialogs, as a group chat echoes)
 *   PUT  /qb/chat/messages/read     {"chat_dialog_id", "message_ids" (all when absent)} -> {}
 *   GET  /qb/chat/events?after=n    -> {"last_event", "items": [event]}, the caller's events after n:
 *        {"seq", "kind": "message", "chat_dialog_id", "message"} or
 *        {"seq", "kind": "read", "chat_dialog_id", "message_id", "user_id"}
 * dialog:  {"id", "type", "name", "photo", "user_id", "occupants_ids", "data", "last_message",
 *           "last_message_date_sent", "last_message_user_id", "unread_messages_count" (the caller's),
 *           "created_at", "updated_at"}
 * message: {"id", "chat_dialog_id", "message", "sender_id", "date_sent", "read_ids", "properties",
 *           "attachments": [{"id", "type", "url", "name", "data"}]}
 *
 * The public methods below let the app's REST stand-in work on the same store (create a dialog,
 * change its occupants, name, photo or data, post a message, mark messages read, look users up).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QbChat implements HttpHandler {

    public static final int PUBLIC_GROUP = 1;
    public static final int GROUP = 2;
    public static final int PRIVATE = 3;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class User {
        int id;
        String login;
        String password;
        String fullName;
        String externalId;
    }

    private static class Dialog {
        String id;
        int type;
        String name;
        String photo;
        int userId;
        LinkedHashSet<Integer> occupants = new LinkedHashSet<>();
        JsonObject data;
        long createdAt;
        long updatedAt;
        List<Message> messages = new ArrayList<>();
    }

    private static class Message {
        String id;
        String dialogId;
        int senderId;
        String body;
        long dateSent;
        long seq;
        LinkedHashSet<Integer> readIds = new LinkedHashSet<>();
        JsonObject properties = new JsonObject();
        JsonArray attachments = new JsonArray();
    }

    /** An answer other than 2xx. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> events = new HashMap<>();
    private long lastEvent;
    private long lastMessageSeq;

    public QbChat(JsonObject seed) {
        if (seed.has("qb_users")) {
            for (JsonElement element : seed.getAsJsonArray("qb_users")) {
                JsonObject u = element.getAsJsonObject();
                addUser(u.get("id").getAsInt(), str(u, "login"), str(u, "password"), str(u, "full_name"),
                        str(u, "external_id"));
            }
        }
        if (seed.has("qb_dialogs")) {
            for (JsonElement element : seed.getAsJsonArray("qb_dialogs")) {
                JsonObject d = element.getAsJsonObject();
                Dialog dialog = newDialog(str(d, "id"), d.get("type").getAsInt(), str(d, "name"),
                                          d.get("user_id").getAsInt(), ints(d.get("occupants_ids")), str(d, "photo"),
                                          object(d.get("data")));
                if (d.has("messages")) {
                    for (JsonElement m : d.getAsJsonArray("messages")) {
                        JsonObject message = m.getAsJsonObject();
                        store(dialog, message, message.get("sender_id").getAsInt());
                    }
                }
            }
        }
    }

    // HTTP ___________________________________________________________________

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/qb", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = readBody(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("QB-Token");
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body, token);
            }
            status = "POST".equals(exchange.getRequestMethod()) ? 201 : 200;
        } catch (Failure failure) {
            status = failure.status;
            answer = errors(failure.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            status = 400;
            answer = errors("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = errors(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, JsonObject body, String token) {
        if (method.equals("POST") && path.equals("/session")) {
            return createSession(body);
        }
        if (!path.startsWith("/chat/")) {
            throw new Failure(404, "Not found: " + path);
        }
        Integer me = token == null ? null : tokens.get(token);
        if (me == null) {
            throw new Failure(401, "Unauthorized");
        }
        String key = method + " " + path;
        if (key.equals("GET /chat/dialogs")) {
            return listDialogs(me, query);
        }
        if (key.equals("POST /chat/dialogs")) {
            return createDialogFor(me, body);
        }
        if (method.equals("GET") && path.startsWith("/chat/dialogs/")) {
            return dialogJson(visibleDialog(me, path.substring("/chat/dialogs/".length())), me);
        }
        if (key.equals("GET /chat/messages")) {
            return listMessages(me, query);
        }
        if (key.equals("POST /chat/messages")) {
            Dialog dialog = visibleDialog(me, str(body, "chat_dialog_id"));
            return messageJson(store(dialog, body, me));
        }
        if (key.equals("PUT /chat/messages/read")) {
            Dialog dialog = visibleDialog(me, str(body, "chat_dialog_id"));
            markRead(dialog, me, body.has("message_ids") ? strings(body.get("message_ids")) : null);
            return new JsonObject();
        }
        if (key.equals("GET /chat/events")) {
            return eventsAfter(me, Long.parseLong(query.getOrDefault("after", "0")));
        }
        throw new Failure(404, "Not found: " + key);
    }

    private JsonObject createSession(JsonObject body) {
        User user = null;
        if (body.has("user_id") && !body.get("user_id").isJsonNull()) {
            user = users.get(body.get("user_id").getAsInt());
        } else if (str(body, "login") != null) {
            user = userWithLogin(str(body, "login"));
        }
        if (user == null || user.password == null || !user.password.equals(str(body, "password"))) {
            throw new Failure(401, "Unauthorized");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Session tokens here never expire and stay in the map for the server's whole life, unlike
        // QuickBlox, whose session tokens expire after a period without requests.
        tokens.put(token, user.id);

        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", userJson(user, false));
        answer.addProperty("last_event", lastEvent);
        return answer;
    }

    private JsonObject listDialogs(int me, Map<String, String> query) {
        List<String> ids = query.containsKey("_id[in]") ? Arrays.asList(query.get("_id[in]").split(",")) : null;
        Integer type = query.containsKey("type") ? Integer.valueOf(query.get("type")) : null;

        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : dialogs.values()) {
            if (dialog.occupants.contains(me)
                    && (ids == null || ids.contains(dialog.id))
                    && (type == null || dialog.type == type)) {
                found.add(dialog);
            }
        }
        // Latest activity first.
        found.sort(Comparator.comparingLong((Dialog d) -> d.updatedAt).reversed());

        int skip = intParam(query, "skip", 0);
        int limit = intParam(query, "limit", 100);
        JsonArray items = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            items.add(dialogJson(found.get(i), me));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_entries", found.size());
        answer.addProperty("skip", skip);
        answer.addProperty("limit", limit);
        answer.add("items", items);
        return answer;
    }

    private JsonObject createDialogFor(int me, JsonObject body) {
        List<Integer> occupants = body.has("occupants_ids") ? ints(body.get("occupants_ids")) : new ArrayList<>();
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        if (type == 0) {
            LinkedHashSet<Integer> others = new LinkedHashSet<>(occupants);
            others.remove(me);
            type = others.size() == 1 ? PRIVATE : GROUP;
        }
        return dialogJson(newDialog(null, type, str(body, "name"), me, occupants, str(body, "photo"),
                                    object(body.get("data"))), me);
    }

    private JsonObject listMessages(int me, Map<String, String> query) {
        Dialog dialog = visibleDialog(me, query.get("chat_dialog_id"));

        List<Message> sorted = new ArrayList<>(dialog.messages);
        Comparator<Message> byDate = Comparator.comparingLong((Message m) -> m.dateSent).thenComparingLong(m -> m.seq);
        String sortDesc = query.get("sort_desc");
        String sortAsc = query.get("sort_asc");
        if (sortDesc != null) {
            checkSortField(sortDesc);
            sorted.sort(byDate.reversed());
        } else {
            if (sortAsc != null) {
                checkSortField(sortAsc);
            }
            sorted.sort(byDate);
        }

        int skip = intParam(query, "skip", 0);
        int limit = intParam(query, "limit", 100);
        List<Message> page = new ArrayList<>();
        for (int i = skip; i < sorted.size() && i < skip + limit; i++) {
            page.add(sorted.get(i));
        }

        JsonArray items = new JsonArray();
        for (Message message : page) {
            items.add(messageJson(message));
        }
        if ("1".equals(query.get("mark_as_read"))) {
            List<String> ids = new ArrayList<>();
            for (Message message : page) {
                ids.add(message.id);
            }
            markRead(dialog, me, ids);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("skip", skip);
        answer.addProperty("limit", limit);
        answer.add("items", items);
        return answer;
    }

    private static void checkSortField(String field) {
        if (!field.equals("date_sent")) {
            throw new Failure(422, "Messages sort by date_sent only, not by " + field);
        }
    }

    /**
     * Clients get messages and read marks only by polling this per-user queue with the last seq
     * they saw, unlike the QuickBlox service, which delivers them live over its XMPP chat
     * connection.
     */
    private JsonObject eventsAfter(int me, long after) {
        JsonArray items = new JsonArray();
        for (JsonObject event : events.getOrDefault(me, new ArrayList<>())) {
            if (event.get("seq").getAsLong() > after) {
                items.add(event);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("last_event", lastEvent);
        answer.add("items", items);
        return answer;
    }

    // The store ______________________________________________________________

    private Dialog visibleDialog(int me, String dialogId) {
        if (dialogId == null) {
            throw new Failure(422, "chat_dialog_id is required");
        }
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            throw new Failure(404, "Dialog not found: " + dialogId);
        }
        if (!dialog.occupants.contains(me) && dialog.type != PUBLIC_GROUP) {
            throw new Failure(403, "You are not an occupant of this dialog");
        }
        return dialog;
    }

    private Dialog newDialog(String id, int type, String name, int creatorId, List<Integer> occupantIds, String photo,
                             JsonObject data) {
        if (type != PUBLIC_GROUP && type != GROUP && type != PRIVATE) {
            throw new Failure(422, "Unknown dialog type " + type);
        }
        LinkedHashSet<Integer> occupants = new LinkedHashSet<>();
        occupants.add(creatorId);
        if (occupantIds != null) {
            occupants.addAll(occupantIds);
        }
        for (Integer occupant : occupants) {
            if (!users.containsKey(occupant)) {
                throw new Failure(422, "Unknown user " + occupant);
            }
        }
        if (type == PRIVATE) {
            if (occupants.size() != 2) {
                throw new Failure(422, "A private dialog has exactly two occupants");
            }
            for (Dialog existing : dialogs.values()) {
                if (existing.type == PRIVATE && existing.occupants.equals(occupants)) {
                    return existing;
                }
            }
        }

        Dialog dialog = new Dialog();
        dialog.id = id != null ? id : newId();
        dialog.type = type;
        dialog.name = name;
        dialog.photo = photo;
        dialog.userId = creatorId;
        dialog.occupants = occupants;
        dialog.data = data;
        dialog.createdAt = System.currentTimeMillis();
        dialog.updatedAt = dialog.createdAt;
        dialogs.put(dialog.id, dialog);
        return dialog;
    }

    /** Keeps (unless it is not to be saved) and hands out a message that the user sent. */
    private Message store(Dialog dialog, JsonObject json, int senderId) {
        String id = str(json, "id");
        if (id != null) {
            // A message sent again (a retry) is not stored twice.
            for (Message existing : dialog.messages) {
                if (existing.id.equals(id)) {
                    return existing;
                }
            }
        }

        Message message = new Message();
        message.id = id != null && !id.isEmpty() ? id : newId();
        message.dialogId = dialog.id;
        message.senderId = senderId;
        message.body = str(json, "message");
        long dateSent = json.has("date_sent") ? json.get("date_sent").getAsLong() : 0;
        message.dateSent = dateSent > 0 ? dateSent : System.currentTimeMillis() / 1000;
        message.seq = ++lastMessageSeq;
        message.readIds.add(senderId);
        JsonObject properties = object(json.get("properties"));
        if (properties != null) {
            message.properties = properties;
        }
        if (json.has("attachments") && json.get("attachments").isJsonArray()) {
            message.attachments = json.getAsJsonArray("attachments");
        }

        boolean saveToHistory = !json.has("save_to_history") || json.get("save_to_history").getAsBoolean();
        if (saveToHistory) {
            dialog.messages.add(message);
            dialog.updatedAt = System.currentTimeMillis();
        }

        JsonObject event = new JsonObject();
        event.addProperty("kind", "message");
        event.addProperty("chat_dialog_id", dialog.id);
        event.add("message", messageJson(message));
        for (Integer occupant : dialog.occupants) {
            if (dialog.type != PRIVATE || occupant != senderId) {
                queue(occupant, event);
            }
        }
        return message;
    }

    private void markRead(Dialog dialog, int reader, List<String> messageIds) {
        for (Message message : dialog.messages) {
            if ((messageIds == null || messageIds.contains(message.id)) && message.readIds.add(reader)) {
                JsonObject event = new JsonObject();
                event.addProperty("kind", "read");
                event.addProperty("chat_dialog_id", dialog.id);
                event.addProperty("message_id", message.id);
                event.addProperty("user_id", reader);
                for (Integer occupant : dialog.occupants) {
                    if (occupant != reader) {
                        queue(occupant, event);
                    }
                }
            }
        }
    }

    private void queue(int userId, JsonObject event) {
        JsonObject copy = event.deepCopy();
        copy.addProperty("seq", ++lastEvent);
        events.computeIfAbsent(userId, id -> new ArrayList<>()).add(copy);
    }

    private User userWithLogin(String login) {
        for (User user : users.values()) {
            if (login.equals(user.login)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject dialogJson(Dialog dialog, Integer viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", dialog.id);
        json.addProperty("type", dialog.type);
        json.addProperty("name", dialog.name);
        json.addProperty("photo", dialog.photo);
        json.addProperty("user_id", dialog.userId);
        json.add("occupants_ids", GSON.toJsonTree(new ArrayList<>(dialog.occupants)));
        json.add("data", dialog.data == null ? JsonNull.INSTANCE : dialog.data.deepCopy());

        Message last = null;
        int unread = 0;
        for (Message message : dialog.messages) {
            if (last == null || message.dateSent > last.dateSent
                    || (message.dateSent == last.dateSent && message.seq > last.seq)) {
                last = message;
            }
            if (viewer != null && !message.readIds.contains(viewer)) {
                unread++;
            }
        }
        if (last != null) {
            json.addProperty("last_message", last.body);
            json.addProperty("last_message_date_sent", last.dateSent);
            json.addProperty("last_message_user_id", last.senderId);
        }
        json.addProperty("unread_messages_count", unread);
        json.addProperty("created_at", dialog.createdAt);
        json.addProperty("updated_at", dialog.updatedAt);
        return json;
    }

    private static JsonObject messageJson(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("chat_dialog_id", message.dialogId);
        json.addProperty("message", message.body);
        json.addProperty("sender_id", message.senderId);
        json.addProperty("date_sent", message.dateSent);
        json.add("read_ids", GSON.toJsonTree(new ArrayList<>(message.readIds)));
        json.add("properties", message.properties.deepCopy());
        json.add("attachments", message.attachments.deepCopy());
        return json;
    }

    private static JsonObject userJson(User user, boolean withPassword) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("login", user.login);
        if (withPassword) {
            json.addProperty("password", user.password);
        }
        json.addProperty("full_name", user.fullName);
        json.addProperty("external_id", user.externalId);
        return json;
    }

    // For the REST stand-in __________________________________________________

    /** Adds a chat user; id 0 takes the next free id. Returns the user, password included. */
    public synchronized JsonObject addUser(int id, String login, String password, String fullName, String externalId) {
        User user = new User();
        user.id = id > 0 ? id : users.keySet().stream().mapToInt(Integer::intValue).max().orElse(9000) + 1;
        user.login = login;
        user.password = password;
        user.fullName = fullName;
        user.externalId = externalId;
        users.put(user.id, user);
        return userJson(user, true);
    }

    /** The chat user, password included, or null. */
    public synchronized JsonObject user(int id) {
        User user = users.get(id);
        return user == null ? null : userJson(user, true);
    }

    /** The chat user of the app user with this id (external_id), password included, or null. */
    public synchronized JsonObject userByExternalId(String externalId) {
        for (User user : users.values()) {
            if (externalId != null && externalId.equals(user.externalId)) {
                return userJson(user, true);
            }
        }
        return null;
    }

    /** The chat user id of a session token, or null. */
    public synchronized Integer userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /**
     * Creates a dialog (or, for a private one, finds the one of the same two users) with the
     * creator among its occupants. Returns it as the creator sees it.
     *
     * @throws RuntimeException when the type is unknown or a user does not exist
     */
    public synchronized JsonObject createDialog(int type, String name, int creatorId, List<Integer> occupantIds,
                                                String photo, JsonObject data) {
        return dialogJson(newDialog(null, type, name, creatorId, occupantIds, photo, data), creatorId);
    }

    /** The dialog as the given user sees it (viewer null: no unread count), or null. */
    public synchronized JsonObject dialog(String dialogId, Integer viewer) {
        Dialog dialog = dialogs.get(dialogId);
        return dialog == null ? null : dialogJson(dialog, viewer);
    }

    /** Ids of the dialogs the user is an occupant of. */
    public synchronized List<String> dialogIdsOf(int userId) {
        List<String> ids = new ArrayList<>();
        for (Dialog dialog : dialogs.values()) {
            if (dialog.occupants.contains(userId)) {
                ids.add(dialog.id);
            }
        }
        return ids;
    }

    /** Changes the name, photo or custom data of a dialog (null leaves one as it is). */
    public synchronized boolean updateDialog(String dialogId, String name, String photo, JsonObject data) {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            return false;
        }
        if (name != null) {
            dialog.name = name;
        }
        if (photo != null) {
            dialog.photo = photo;
        }
        if (data != null) {
            dialog.data = data.deepCopy();
        }
        dialog.updatedAt = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean addOccupants(String dialogId, Collection<Integer> userIds) {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            return false;
        }
        for (Integer userId : userIds) {
            if (!users.containsKey(userId)) {
                throw new Failure(422, "Unknown user " + userId);
            }
        }
        dialog.occupants.addAll(userIds);
        dialog.updatedAt = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean removeOccupants(String dialogId, Collection<Integer> userIds) {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            return false;
        }
        dialog.occupants.removeAll(userIds);
        dialog.updatedAt = System.currentTimeMillis();
        return true;
    }

    /**
     * Posts a message in the dialog as the given user, as if sent through the chat: it is kept in
     * the history and handed to the occupants.
     */
    public synchronized JsonObject postMessage(String dialogId, int senderId, String body, JsonArray attachments) {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("message", body);
        if (attachments != null) {
            json.add("attachments", attachments);
        }
        return messageJson(store(dialog, json, senderId));
    }

    /** Marks all the dialog's messages read by the user, as the user's app does when opening it. */
    public synchronized void readAll(String dialogId, int readerId) {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog != null) {
            markRead(dialog, readerId, null);
        }
    }

    // Helpers ________________________________________________________________

    private static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, RANDOM.nextLong());
    }

    private static JsonObject errors(String error) {
        JsonArray list = new JsonArray();
        list.add(error);
        JsonObject json = new JsonObject();
        json.add("errors", list);
        return json;
    }

    private static String str(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject().deepCopy() : null;
    }

    private static List<Integer> ints(JsonElement element) {
        List<Integer> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(item.getAsInt());
            }
        }
        return list;
    }

    private static List<String> strings(JsonElement element) {
        List<String> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            throw new Failure(422, "Bad " + name + ": " + query.get(name));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new Failure(400, "The body must be a JSON object");
        }
        return element.getAsJsonObject();
    }
}

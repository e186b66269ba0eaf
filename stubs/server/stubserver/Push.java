/*
 * Part of the stand-in REST server (see StubServer): push registration. A device registers its
 * push token (push/register: the app, the device's screen, the user, and the chat push settings
 * with the token and the device's udid); the registration is kept in "push_devices", one per
 * device, and replaced when the device registers again, or removed when it unregisters.
 */
package stubserver;

import com.google.gson.JsonObject;

final class Push {
    private Push() {
    }

    static void register(StubServer server) {
        server.route("POST", "push/register", call -> {
            JsonObject qbPush = call.body.has("qb_push") && call.body.get("qb_push").isJsonObject() ? call.body.getAsJsonObject("qb_push") : new JsonObject();
            JsonObject pushToken = qbPush.has("push_token") && qbPush.get("push_token").isJsonObject() ? qbPush.getAsJsonObject("push_token") : new JsonObject();
            JsonObject device = qbPush.has("device") && qbPush.get("device").isJsonObject() ? qbPush.getAsJsonObject("device") : new JsonObject();
            String token = StubServer.str(pushToken, "client_identification_sequence");
            String udid = StubServer.str(device, "udid");
            if (udid == null) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            server.where("push_devices", d -> udid.equals(StubServer.str(d, "udid"))).forEach(d -> server.list("push_devices").remove(d));
            if (call.body.has("unregister") && call.body.get("unregister").getAsBoolean()) {
                return StubServer.ok(null);
            }
            if (token == null || token.isEmpty()) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            JsonObject registration = new JsonObject();
            registration.addProperty("udid", udid);
            registration.addProperty("token", token);
            registration.add("environment", pushToken.get("environment"));
            registration.add("platform", device.get("platform"));
            registration.add("app_id", call.body.get("app_id"));
            registration.add("screen", call.body.get("device"));
            registration.add("user_id", call.user != null ? call.user.get("id") : call.body.get("user_id"));
            registration.addProperty("created", StubServer.now());
            server.insert("push_devices", registration);
            return StubServer.ok(null);
        });
    }
}

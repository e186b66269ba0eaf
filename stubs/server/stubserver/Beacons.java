/*
 * Part of the stand-in REST server (see StubServer): beacon presence. The app reports when a
 * device comes near one of the seed's "beacons" (the list is served by Start) and when it leaves;
 * each report is kept in "beacon_events" (kind enter or exit, the beacon and its NGO, the user or
 * 0 when nobody is signed in, the device, where it was and when), and "beacon_presence" holds who
 * is at which beacon now.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Call;

final class Beacons {
    private Beacons() {
    }

    static void register(StubServer server) {
        server.route("POST", "beacons/enter", call -> record(server, call, "enter"));
        server.route("POST", "beacons/exit", call -> record(server, call, "exit"));
    }

    private static JsonObject record(StubServer server, Call call, String kind) {
        String uuid = call.str("uuid");
        List<JsonObject> beacons = server.where("beacons", b -> uuid != null && uuid.equalsIgnoreCase(StubServer.str(b, "uuid"))
                && StubServer.num(b, "major") == call.num("major") && StubServer.num(b, "minor") == call.num("minor"));
        if (beacons.isEmpty()) {
            throw StubServer.bad("ERROR_SYSTEM_ERROR");
        }
        JsonObject beacon = beacons.get(0);
        int userId = call.user != null ? call.user.get("id").getAsInt() : call.num("user_id");
        JsonObject event = new JsonObject();
        event.addProperty("kind", kind);
        event.add("beacon_id", beacon.get("id"));
        event.add("ngo_id", beacon.get("ngo_id"));
        event.addProperty("user_id", userId);
        event.addProperty("device_id", call.str("device_id"));
        event.addProperty("platform", call.str("platform"));
        event.add("lat_long", call.body.get("lat_long"));
        event.addProperty("created", StubServer.now());
        server.insert("beacon_events", event);
        String device = String.valueOf(call.str("device_id"));
        server.list("beacon_presence").remove(server.where("beacon_presence", p -> StubServer.num(p, "beacon_id") == beacon.get("id").getAsInt()
                && device.equals(StubServer.str(p, "device_id"))).stream().findFirst().orElse(null));
        if ("enter".equals(kind)) {
            JsonObject presence = event.deepCopy();
            presence.remove("kind");
            server.insert("beacon_presence", presence);
        }
        return StubServer.ok(null);
    }
}

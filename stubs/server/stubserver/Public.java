/*
 * Part of the stand-in REST server (see StubServer): the contact form (public/contact). Messages are
 * kept in the "contact_messages" collection, with the sender's user id when signed in.
 */
package stubserver;

import com.google.gson.JsonObject;

final class Public {
    private Public() {
    }

    static void register(StubServer server) {
        server.route("POST", "public/contact", call -> {
            String message = call.str("message");
            if (message == null || message.trim().isEmpty()) {
                throw StubServer.bad("ERROR_MISSING_CONTACT_US_MESSAGE");
            }
            if (call.str("email") == null || !call.str("email").contains("@")) {
                throw StubServer.bad("ERROR_INVALID_EMAIL");
            }
            JsonObject kept = call.body.deepCopy();
            kept.add("user_id", call.user == null ? null : call.user.get("id"));
            kept.addProperty("created", StubServer.now());
            server.insert("contact_messages", kept);
            return StubServer.ok(null);
        });
    }
}

/*
 * Part of the stand-in REST server (see StubServer): the contact form (public/contact). Messages are
 * kept in the "contact_messages" collection, with the sender's user id when signed in. Also the web
 * pages that the app opens under its sc_web_url: terms (/toc-{lang}.html), privacy
 * (/privacy-{lang}.html) and about us (/amphtml/aboutus?lang=), each a short plain page.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer.Call;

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
        server.route("GET", "toc-{}.html", call -> page(call, "Terms and conditions",
                "By using the app you agree to take part in volunteering jobs honestly and to respect the organisations and the people they serve."));
        server.route("GET", "privacy-{}.html", call -> page(call, "Privacy policy",
                "We keep your profile, applications and hours to run the jobs you join, share them only with those organisations, and delete them when you ask."));
        server.route("GET", "amphtml/aboutus", call -> page(call, "About us",
                "We connect volunteers with the organisations that need them, and keep a record of the hours they give."));
    }

    /** A short plain HTML page, in the language asked for when the path or the query names one. */
    private static JsonObject page(Call call, String title, String text) {
        String lang = call.params.isEmpty() ? call.query.getOrDefault("lang", "en") : call.param(0);
        call.contentType = "text/html; charset=utf-8";
        call.content = ("<!DOCTYPE html><html lang=\"" + lang.replace('_', '-').replaceAll("[^A-Za-z-]", "") + "\"><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return null;
    }
}

/*
 * Part of the stand-in REST server (see StubServer): the NGO side of applications and hires. Staff
 * list a job's applicants by status and accept, reject or undo them; an accepted application
 * becomes a hire ("hires" collection: job_id, user_id, application_id, status ACTIVE), which puts
 * the volunteer on the job's roster (see Checkins) and in the volunteer's planner. Staff may also
 * hire a volunteer straight onto some of a job's sessions (hires/add). Mails a real server would
 * send go to the "outbox" collection.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Call;

final class Hires {
    private Hires() {
    }

    static void register(StubServer server) {
        server.route("POST", "hires/add", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.str("job_id"));
            List<Integer> schedules = call.ints("schedules");
            for (int id : schedules) {
                if (Applications.schedule(job, id) == null) {
                    throw StubServer.bad("SELECT_SCHEDULE");
                }
            }
            JsonArray userIds = call.body.has("user_id") && call.body.get("user_id").isJsonArray() ? call.body.getAsJsonArray("user_id") : new JsonArray();
            if (userIds.size() == 0) {
                throw StubServer.bad("ERROR_NO_USERS_SELECTED");
            }
            for (JsonElement e : userIds) {
                JsonObject user = server.require("users", e.getAsString());
                JsonObject app = hire(server, job, user, schedules, call);
                if (call.body.has("auto_checkin") && call.body.get("auto_checkin").getAsBoolean()) {
                    Checkins.checkin(server, job, user.get("id").getAsInt(), NgoJobs.today(), null);
                }
                app.addProperty("added_by", call.userId());
            }
            return StubServer.ok(null);
        });
        server.route("POST", "applications/listByJob/{}/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            String status = call.str("status") == null ? "PENDING" : call.str("status");
            Set<String> statuses = "PENDING".equals(status) ? Set.of("PENDING", "ONHOLD") : Set.of(status);
            JsonArray apps = new JsonArray();
            for (JsonObject app : server.where("applications", a -> a.get("job_id").equals(job.get("id"))
                    && statuses.contains(StubServer.str(a, "status")))) {
                JsonObject shown = Applications.view(server, app, null);
                JsonObject user = server.find("users", app.get("user_id").getAsInt());
                shown.add("user", Accounts.publicUser(user));
                shown.add("display_name", user.get("display_name"));
                shown.add("member_of", user.get("member_of"));
                apps.add(shown);
            }
            JsonObject answer = Start.wrap("applications", StubServer.page(apps, call.param(1), call.param(2)));
            answer.add("job", Jobs.view(server, job, null));
            return answer;
        });
        server.route("POST", "applications/accept", call -> {
            for (JsonObject app : staffApps(server, call)) {
                if (!Set.of("PENDING", "ONHOLD").contains(app.get("status").getAsString())) {
                    throw StubServer.bad("ERROR_SYSTEM_ERROR");
                }
                accept(server, app);
                mail(server, app, "application_accepted");
            }
            return StubServer.ok(null);
        });
        server.route("POST", "applications/reject", call -> {
            for (JsonObject app : staffApps(server, call)) {
                if (!Applications.ACTIVE.contains(app.get("status").getAsString())) {
                    throw StubServer.bad("ERROR_SYSTEM_ERROR");
                }
                app.addProperty("status", "REJECTED");
                app.addProperty("reject_reason", call.str("reject_reason"));
                app.addProperty("reject_key", call.str("reject_key"));
                endHire(server, app);
                mail(server, app, "application_rejected");
            }
            return StubServer.ok(null);
        });
        server.route("POST", "applications/undo", call -> {
            for (JsonObject app : staffApps(server, call)) {
                String status = app.get("status").getAsString();
                if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status)) {
                    throw StubServer.bad("ERROR_SYSTEM_ERROR");
                }
                if (hasAttended(server, app)) {
                    throw StubServer.bad("CHECKIN_ALREADY_CHECKIN");
                }
                app.addProperty("status", "PENDING");
                app.remove("reject_reason");
                app.remove("reject_key");
                endHire(server, app);
            }
            return StubServer.ok(null);
        });
        server.route("GET", "applications/resendEmail/{}", call -> {
            JsonObject app = server.require("applications", call.param(0));
            NgoJobs.staffJob(server, call, app.get("job_id").getAsString());
            if (!"ACCEPTED".equals(StubServer.str(app, "status"))) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            mail(server, app, "application_accepted");
            return Start.wrap("application", Applications.view(server, app, null));
        });
    }

    /** The active hires of a job. */
    static List<JsonObject> active(StubServer server, int jobId) {
        return server.where("hires", h -> StubServer.num(h, "job_id") == jobId && "ACTIVE".equals(StubServer.str(h, "status")));
    }

    /** The hire made of an application, or null. */
    static JsonObject of(StubServer server, JsonObject app) {
        return server.findBy("hires", "application_id", app.get("id").getAsInt());
    }

    /** Accepts the application: it becomes (again) an active hire. */
    static JsonObject accept(StubServer server, JsonObject app) {
        app.addProperty("status", "ACCEPTED");
        app.addProperty("accepted", StubServer.now());
        JsonObject hire = of(server, app);
        if (hire == null) {
            hire = new JsonObject();
            hire.add("job_id", app.get("job_id"));
            hire.add("user_id", app.get("user_id"));
            hire.add("application_id", app.get("id"));
            hire.add("source", app.get("source"));
            server.insert("hires", hire);
        }
        hire.addProperty("status", "ACTIVE");
        return hire;
    }

    private static void endHire(StubServer server, JsonObject app) {
        JsonObject hire = of(server, app);
        if (hire != null) {
            hire.addProperty("status", "CANCELLED");
        }
    }

    /** Whether the volunteer already attended (or logged hours) on the application's hire. */
    private static boolean hasAttended(StubServer server, JsonObject app) {
        return server.where("checkins", c -> c.get("job_id").equals(app.get("job_id")) && c.get("user_id").equals(app.get("user_id"))
                && !"ABSENT".equals(StubServer.str(c, "status"))).size() > 0;
    }

    /** The applications in the body, each of a job of the caller's NGO. */
    private static List<JsonObject> staffApps(StubServer server, Call call) {
        List<Integer> ids = call.ints("applications");
        if (ids.isEmpty()) {
            throw StubServer.bad("ERROR_NO_USERS_SELECTED");
        }
        List<JsonObject> apps = new ArrayList<>();
        for (int id : ids) {
            JsonObject app = server.require("applications", String.valueOf(id));
            NgoJobs.staffJob(server, call, app.get("job_id").getAsString());
            apps.add(app);
        }
        return apps;
    }

    /**
     * Hires the user onto the sessions: into the user's active application of the job (the
     * sessions added to it), or a new one, accepted at once.
     */
    static JsonObject hire(StubServer server, JsonObject job, JsonObject user, List<Integer> schedules, Call call) {
        List<JsonObject> existing = Applications.active(server, a -> a.get("job_id").equals(job.get("id")) && a.get("user_id").equals(user.get("id")));
        JsonObject app;
        if (existing.isEmpty()) {
            app = new JsonObject();
            app.add("job_id", job.get("id"));
            app.add("user_id", user.get("id"));
            app.addProperty("type", "I");
            app.addProperty("source", call.query.get("source"));
            for (String key : new String[]{"first_name", "last_name", "phone", "email", "locale"}) {
                app.add(key, user.get(key));
            }
            app.add("extra_detail", call.body.has("extra_detail") && call.body.get("extra_detail").isJsonObject()
                    ? call.body.get("extra_detail") : new JsonObject());
            JsonObject chosen = new JsonObject();
            chosen.add(Jobs.GROUP, new JsonArray());
            app.add("chosen_schedule_ids", chosen);
            app.addProperty("created", StubServer.now());
            server.insert("applications", app);
        } else {
            app = existing.get(0);
        }
        JsonArray chosen = app.getAsJsonObject("chosen_schedule_ids").has(Jobs.GROUP)
                ? app.getAsJsonObject("chosen_schedule_ids").getAsJsonArray(Jobs.GROUP) : new JsonArray();
        for (int id : schedules) {
            if (!Applications.scheduleIds(app).contains(id)) {
                chosen.add(id);
            }
        }
        app.getAsJsonObject("chosen_schedule_ids").add(Jobs.GROUP, chosen);
        accept(server, app);
        return app;
    }

    private static void mail(StubServer server, JsonObject app, String type) {
        JsonObject user = server.find("users", app.get("user_id").getAsInt());
        JsonObject mail = new JsonObject();
        mail.add("user_id", app.get("user_id"));
        mail.addProperty("to", user == null ? null : Users.name(user));
        mail.addProperty("type", type);
        mail.add("application_id", app.get("id"));
        mail.addProperty("created", StubServer.now());
        server.insert("outbox", mail);
    }
}

/*
 * Part of the stand-in REST server (see StubServer): a volunteer's applications — apply (for
 * oneself, a group and one's children), view, edit, list the active ones of a job, cancel. An
 * application ("applications" collection) keeps the chosen schedule ids by schedule group
 * (chosen_schedule_ids, see Jobs); its sessions are those schedules. It starts PENDING (ONHOLD
 * while the user's account is not activated) until the NGO accepts it. A session is known by its
 * job and its start_date_key: the schedule's start as "yyyyMMddHHmm". The NGO's side (accepting
 * applicants) is in Hires.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Applications {
    static final Set<String> ACTIVE = Set.of("PENDING", "ONHOLD", "CONSENTING", "ACCEPTED");
    private static final String[] APPLICANT = {"first_name", "last_name", "phone", "email", "locale"};

    private Applications() {
    }

    static void register(StubServer server) {
        server.route("POST", "applications/add", call -> add(server, call));
        server.route("GET", "applications/view/{}", call -> {
            JsonObject app = own(server, call, server.require("applications", call.param(0)));
            return Start.wrap("application", view(server, app, call.user));
        });
        server.route("GET", "applications/listActive/{}", call -> {
            JsonObject user = call.requireUser();
            int jobId = Integer.parseInt(call.param(0));
            JsonArray apps = new JsonArray();
            active(server, a -> StubServer.num(a, "job_id") == jobId && a.get("user_id").equals(user.get("id")))
                    .forEach(a -> apps.add(view(server, a, user)));
            return Start.wrap("applications", apps);
        });
        server.route("POST", "applications/edit/{}", call -> {
            JsonObject found = server.require("applications", call.param(0));
            // The job's NGO staff edit a volunteer's checklist, remarks and tags at check-in.
            JsonObject app = NgoJobs.isStaff(server, call.requireUser(), found.get("job_id").getAsInt()) ? found : own(server, call, found);
            if (!ACTIVE.contains(app.get("status").getAsString())) {
                throw StubServer.bad("ERROR_APPLICATION_CLOSED");
            }
            JsonObject job = server.find("jobs", app.get("job_id").getAsInt());
            if (call.body.has("schedules")) {
                List<Integer> others = new ArrayList<>();
                active(server, a -> a != app && a.get("job_id").equals(app.get("job_id")) && a.get("user_id").equals(app.get("user_id")))
                        .forEach(a -> others.addAll(scheduleIds(a)));
                app.add("chosen_schedule_ids", chosen(server, job, call.ints("schedules"), others, app));
            }
            copy(call.body, app, APPLICANT);
            copy(call.body, app, new String[]{"extra_detail", "remarks", "checklist", "tags"});
            return StubServer.ok(null);
        });
        server.route("POST", "applications/cancel", call -> {
            call.requireUser();
            List<JsonObject> apps = new ArrayList<>();
            for (int id : call.ints("applications")) {
                apps.add(own(server, call, server.require("applications", String.valueOf(id))));
            }
            if (apps.isEmpty()) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            for (JsonObject app : apps) {
                cancel(server, app, call.str("cancel_reason"));
                server.where("applications", a -> app.get("id").equals(a.get("parent_application_id")))
                        .forEach(child -> cancel(server, child, call.str("cancel_reason")));
            }
            return StubServer.ok(null);
        });
    }

    /** The applications in an active status that pass the test. */
    static List<JsonObject> active(StubServer server, Predicate<JsonObject> test) {
        return server.where("applications", a -> ACTIVE.contains(StubServer.str(a, "status")) && test.test(a));
    }

    static List<Integer> scheduleIds(JsonObject app) {
        List<Integer> ids = new ArrayList<>();
        if (app.has("chosen_schedule_ids")) {
            for (java.util.Map.Entry<String, JsonElement> e : app.getAsJsonObject("chosen_schedule_ids").entrySet()) {
                e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
            }
        }
        return ids;
    }

    static String dateKey(String datetime) {
        return datetime.replaceAll("\\D", "").substring(0, 12);
    }

    /** The application, when it is the caller's own or one of the caller's custom users'. */
    static JsonObject own(StubServer server, Call call, JsonObject app) {
        JsonObject applicant = server.find("users", app.get("user_id").getAsInt());
        if (applicant == null || (applicant != call.requireUser() && !call.user.get("id").equals(applicant.get("parent_id")))) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return app;
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
    }

    private static void cancel(StubServer server, JsonObject app, String reason) {
        app.addProperty("status", "CANCELLED");
        app.addProperty("cancel_reason", reason);
        server.where("hires", h -> app.get("id").equals(h.get("application_id"))).forEach(h -> h.addProperty("status", "CANCELLED"));
    }

    /** ScApplicationsAddRequestModel: one application for the user and one per child. */
    private static JsonElement add(StubServer server, Call call) {
        JsonObject user = call.requireUser();
        JsonObject job = server.require("jobs", call.str("job_id"));
        JsonObject shown = Jobs.view(server, job, user);
        if (!shown.get("can_apply").getAsBoolean()) {
            return refused(null, "ERROR_JOB_NOT_OPEN_FOR_APPLICATION");
        }
        List<Integer> children = call.ints("children");
        for (int child : children) {
            JsonObject c = server.find("users", child);
            if (c == null || !user.get("id").equals(c.get("parent_id"))) {
                throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
            }
        }
        if (!shown.has("is_quota_unlimited") || !shown.get("is_quota_unlimited").getAsBoolean()) {
            if (shown.get("remaining_quota").getAsInt() < 1 + children.size()) {
                return refused(null, "ERROR_JOB_FULL");
            }
        }
        List<Integer> taken = new ArrayList<>();
        active(server, a -> a.get("job_id").equals(job.get("id")) && a.get("user_id").equals(user.get("id")))
                .forEach(a -> taken.addAll(scheduleIds(a)));
        List<JsonObject> existing = active(server, a -> a.get("job_id").equals(job.get("id")) && a.get("user_id").equals(user.get("id")));
        if (!existing.isEmpty() && (!job.has("schedules") || job.getAsJsonArray("schedules").size() == 0)) {
            return refused(existing.get(0), "ERROR_ALREADY_APPLIED");
        }
        if (call.ints("schedules").isEmpty() && job.has("schedules") && job.getAsJsonArray("schedules").size() > 0) {
            throw StubServer.bad("ERROR_NO_SCHEDULE_CHOSEN");
        }
        JsonObject app = new JsonObject();
        app.add("job_id", job.get("id"));
        app.add("user_id", user.get("id"));
        app.addProperty("type", shown.has("apply_by_group") && shown.get("apply_by_group").getAsBoolean() ? "G" : "I");
        app.addProperty("source", call.query.get("source"));
        copy(call.body, app, APPLICANT);
        copy(call.body, app, new String[]{"extra_detail", "agreements"});
        app.add("chosen_schedule_ids", chosen(server, job, call.ints("schedules"), taken, null));
        app.addProperty("status", user.has("is_activated") && !user.get("is_activated").getAsBoolean() ? "ONHOLD" : "PENDING");
        app.addProperty("created", StubServer.now());
        server.insert("applications", app);
        for (int child : children) {
            JsonObject c = server.find("users", child);
            JsonObject childApp = app.deepCopy();
            childApp.remove("id");
            childApp.addProperty("type", "C");
            childApp.add("user_id", c.get("id"));
            childApp.add("parent_application_id", app.get("id"));
            for (String key : new String[]{"first_name", "last_name"}) {
                childApp.add(key, c.get(key));
            }
            server.insert("applications", childApp);
        }
        if ("ONHOLD".equals(app.get("status").getAsString())) {
            // Kept, but held until the account is activated; the app reads this as a refusal.
            return refused(app, "USER_NOT_ACTIVATED");
        }
        return Start.wrap("application", view(server, app, user));
    }

    /** The chosen schedules of the job, by group (every group of the job); none may be taken already or be full. */
    private static JsonObject chosen(StubServer server, JsonObject job, List<Integer> ids, List<Integer> taken, JsonObject app) {
        JsonObject chosen = new JsonObject();
        for (String group : Jobs.groups(job)) {
            chosen.add(group, new JsonArray());
        }
        for (int id : ids) {
            JsonObject schedule = schedule(job, id);
            if (schedule == null || taken.contains(id)) {
                throw StubServer.bad(schedule == null ? "ERROR_REGISTRATION_SYSTEM_ERROR" : "ERROR_SCHEDULE_ALREADY_CHOSEN");
            }
            boolean mine = app != null && scheduleIds(app).contains(id);
            long used = active(server, a -> scheduleIds(a).contains(id)).size();
            if (!mine && used >= StubServer.num(schedule, "total_quota")) {
                throw StubServer.bad("ERROR_SCHEDULE_FULL");
            }
            chosen.getAsJsonArray(Jobs.group(schedule)).add(id);
        }
        return chosen;
    }

    static JsonObject schedule(JsonObject job, int id) {
        for (JsonElement e : job.has("schedules") ? job.getAsJsonArray("schedules") : new JsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** success false with the application and the message key, as the apply screens read it. */
    private static JsonObject refused(JsonObject app, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        JsonObject errors = new JsonObject();
        JsonObject shown = app == null ? new JsonObject() : app.deepCopy();
        if (app == null) {
            shown.addProperty("status", message);
        }
        errors.add("application", shown);
        answer.add("errors", errors);
        return answer;
    }

    /** ScApplicationModel with its job, NGO, sessions by day and child applications. */
    static JsonObject view(StubServer server, JsonObject app, JsonObject viewer) {
        JsonObject shown = app.deepCopy();
        JsonObject job = Jobs.view(server, server.find("jobs", app.get("job_id").getAsInt()), viewer);
        shown.add("job", job);
        shown.add("ngo", job.get("ngo"));
        shown.add("custom_settings", job.get("custom_settings"));
        shown.addProperty("can_edit", ACTIVE.contains(app.get("status").getAsString()) && !"C".equals(StubServer.str(app, "type")));
        TreeMap<String, JsonArray> byDay = new TreeMap<>();
        for (JsonObject session : sessions(server, app)) {
            byDay.computeIfAbsent(session.get("start_date_key").getAsString().substring(0, 8), d -> new JsonArray()).add(session);
        }
        JsonObject days = new JsonObject();
        byDay.forEach(days::add);
        shown.add("chosen_sessions", days);
        JsonArray order = new JsonArray();
        byDay.keySet().forEach(order::add);
        shown.add("chosen_sessions_order", order);
        JsonArray children = new JsonArray();
        server.where("applications", a -> app.get("id").equals(a.get("parent_application_id"))).forEach(a -> children.add(a.deepCopy()));
        shown.add("child_applications", children);
        return shown;
    }

    /** ScSessionModel for each chosen schedule; the status is the application's, or the check-in's. */
    static List<JsonObject> sessions(StubServer server, JsonObject app) {
        List<JsonObject> sessions = new ArrayList<>();
        JsonObject job = server.find("jobs", app.get("job_id").getAsInt());
        JsonObject ngo = server.find("ngos", job.getAsJsonObject("ngo").get("id").getAsInt());
        JsonObject jobSummary = new JsonObject();
        for (String key : new String[]{"id", "name", "source", "address", "media", "theme", "custom_settings"}) {
            if (job.has(key)) {
                jobSummary.add(key, job.get(key));
            }
        }
        for (int id : scheduleIds(app)) {
            JsonObject schedule = schedule(job, id);
            JsonObject session = new JsonObject();
            session.add("id", app.get("id"));
            String key = dateKey(schedule.get("start_date").getAsString());
            JsonObject checkin = Timesheets.checkin(server, job.get("id").getAsInt(), key, app.get("user_id").getAsInt());
            session.add("status", checkin != null ? checkin.get("status") : app.get("status"));
            session.add("start_datetime", schedule.get("start_date"));
            session.add("end_datetime", schedule.get("end_date"));
            session.add("schedule_title_display", schedule.get("schedule_title"));
            session.add("location", job.get("address"));
            session.addProperty("start_date_key", key);
            session.add("type", app.get("type"));
            session.add("is_timesheet_based", job.get("is_timesheet_based"));
            session.add("job", jobSummary);
            session.add("ngo", ngo == null ? job.get("ngo") : Ngos.summary(ngo));
            session.add("custom_settings", job.get("custom_settings"));
            session.add("source", app.get("source"));
            sessions.add(session);
        }
        return sessions;
    }
}

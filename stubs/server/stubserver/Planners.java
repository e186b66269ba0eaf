/*
 * Part of the stand-in REST server (see StubServer): the volunteer's planner — upcoming sessions by
 * day (planners/list, paged by the last day key shown; planners/showNext, the next day only), the
 * applications still waiting with the skill-based (timesheet) hires, and one hire with its logged
 * hours. Hires ("hires" collection) are the NGO's acceptance of an application; a timesheet hire
 * is one on a job marked is_timesheet_based, whose volunteer logs hours (see Timesheets).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Planners {
    private static final int DAYS_PER_PAGE = 10;

    private Planners() {
    }

    static void register(StubServer server) {
        server.route("GET", "planners/list/{}/{}", call -> plan(server, call, call.param(1), DAYS_PER_PAGE));
        server.route("GET", "planners/showNext/{}", call -> plan(server, call, "0", 1));
        server.route("GET", "planners/listTimesheetHires/{}", call -> {
            JsonObject user = Users.self(server, call, call.param(0));
            JsonArray apps = new JsonArray();
            Applications.active(server, a -> !"ACCEPTED".equals(StubServer.str(a, "status")) && mine(server, user, a))
                    .forEach(a -> apps.add(Applications.view(server, a, user)));
            JsonArray hires = new JsonArray();
            server.where("hires", h -> h.get("user_id").equals(user.get("id")) && "ACTIVE".equals(StubServer.str(h, "status"))
                    && timesheetBased(server, h)).forEach(h -> hires.add(hire(server, h)));
            JsonObject answer = Start.wrap("hires", hires);
            answer.add("applications", apps);
            return answer;
        });
        server.route("GET", "planners/getTimesheetHire/{}", call -> {
            JsonObject hire = own(server, call, call.param(0));
            JsonObject answer = Start.wrap("hire", hire(server, hire));
            JsonArray confirmed = new JsonArray();
            JsonArray pending = new JsonArray();
            for (JsonObject log : Timesheets.logs(server, hire)) {
                ("CONFIRMED".equals(StubServer.str(log, "status")) ? confirmed : pending).add(log);
            }
            answer.add("confirmed_checkins", confirmed);
            answer.add("pending_checkins", pending);
            return answer;
        });
    }

    /** The hire, when it is the caller's. */
    static JsonObject own(StubServer server, Call call, String hireId) {
        JsonObject hire = server.require("hires", hireId);
        if (!hire.get("user_id").equals(call.requireUser().get("id"))) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return hire;
    }

    static boolean timesheetBased(StubServer server, JsonObject hire) {
        JsonObject job = server.find("jobs", hire.get("job_id").getAsInt());
        return job.has("is_timesheet_based") && job.get("is_timesheet_based").getAsBoolean();
    }

    private static boolean mine(StubServer server, JsonObject user, JsonObject app) {
        JsonObject applicant = server.find("users", app.get("user_id").getAsInt());
        return applicant == user || user.get("id").equals(applicant.get("parent_id"));
    }

    /** ScPlannersListResponseModel: the sessions of the days after the cursor, from today on. */
    private static JsonObject plan(StubServer server, Call call, String after, int days) {
        JsonObject user = Users.self(server, call, call.param(0));
        String today = StubServer.now().substring(0, 10);
        TreeMap<String, JsonArray> byDay = new TreeMap<>();
        for (JsonObject app : Applications.active(server, a -> mine(server, user, a))) {
            for (JsonObject session : Applications.sessions(server, app)) {
                String day = session.get("start_date_key").getAsString().substring(0, 8);
                if (session.get("start_datetime").getAsString().compareTo(today) >= 0 && day.compareTo(after) > 0) {
                    byDay.computeIfAbsent(day, d -> new JsonArray()).add(session);
                }
            }
        }
        JsonObject sessions = new JsonObject();
        JsonArray order = new JsonArray();
        List<String> shown = new ArrayList<>(byDay.keySet()).subList(0, Math.min(days, byDay.size()));
        for (String day : shown) {
            sessions.add(day, byDay.get(day));
            order.add(day);
        }
        JsonObject answer = Start.wrap("sessions", sessions);
        answer.add("sort_order", order);
        return answer;
    }

    /** ScHireModel with its job, NGO and the number of logs waiting for the NGO. */
    static JsonObject hire(StubServer server, JsonObject stored) {
        JsonObject hire = stored.deepCopy();
        JsonObject job = Jobs.view(server, server.find("jobs", stored.get("job_id").getAsInt()), null);
        JsonObject user = server.find("users", stored.get("user_id").getAsInt());
        hire.add("job", job);
        hire.add("ngo", job.get("ngo"));
        hire.add("job_name", job.get("name"));
        hire.add("ngo_name", job.getAsJsonObject("ngo").get("name"));
        for (String key : new String[]{"first_name", "last_name", "full_name", "profile_pic_uri", "phone"}) {
            hire.add(key, user.get(key));
        }
        hire.addProperty("pending_checkins", Timesheets.logs(server, stored).stream()
                .filter(l -> !"CONFIRMED".equals(StubServer.str(l, "status"))).count());
        return hire;
    }
}

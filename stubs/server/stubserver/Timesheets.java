/*
 * Part of the stand-in REST server (see StubServer): what a volunteer records of their own
 * sessions — marking a session absent, and logging or deleting hours on a timesheet hire with the
 * job's logbook form. Both are kept in the "checkins" collection (job_id, user_id, start_date_key,
 * status, times), which the NGO's attendance side shares: a timesheet log starts PENDING until the
 * NGO confirms it (see Checkins). Also the hours that count for a volunteer: sessions checked out
 * or confirmed. The job's NGO staff may delete logs too.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import stubserver.StubServer.Fail;

final class Timesheets {
    private Timesheets() {
    }

    static void register(StubServer server) {
        server.route("GET", "jobs/getTimesheetLogbook/{}", call -> {
            JsonObject job = server.require("jobs", call.param(0));
            return Start.wrap("TimesheetSettings", job.get("timesheet_settings"));
        });
        server.route("POST", "checkins/absent/{}/{}", call -> {
            JsonObject job = server.require("jobs", call.param(0));
            String key = call.param(1);
            for (int userId : call.ints("users")) {
                JsonObject user = Users.self(server, call, String.valueOf(userId));
                boolean booked = Applications.active(server, a -> a.get("job_id").equals(job.get("id")) && a.get("user_id").equals(user.get("id")))
                        .stream().flatMap(a -> Applications.sessions(server, a).stream())
                        .anyMatch(s -> key.equals(StubServer.str(s, "start_date_key")));
                if (!booked) {
                    throw StubServer.bad("ERROR_SESSION_NOT_FOUND");
                }
                JsonObject checkin = checkin(server, job.get("id").getAsInt(), key, userId);
                if (checkin == null) {
                    checkin = new JsonObject();
                    checkin.add("job_id", job.get("id"));
                    checkin.addProperty("user_id", userId);
                    checkin.addProperty("start_date_key", key);
                    server.insert("checkins", checkin);
                } else if (!"ABSENT".equals(StubServer.str(checkin, "status"))) {
                    throw StubServer.bad("ERROR_ALREADY_CHECKED_IN");
                }
                checkin.addProperty("status", "ABSENT");
                checkin.addProperty("absent_reason", call.str("absent_reason"));
            }
            return StubServer.ok(null);
        });
        server.route("POST", "checkins/addTimesheetLog/{}", call -> {
            JsonObject hire = Planners.own(server, call, call.param(0));
            String in = call.str("check_in_datetime");
            String out = call.str("check_out_datetime");
            if (in == null || out == null || out.compareTo(in) < 0) {
                throw StubServer.bad("END_DATE_BEFORE_FIRST");
            }
            String key = Applications.dateKey(in);
            if (checkin(server, hire.get("job_id").getAsInt(), key, hire.get("user_id").getAsInt()) != null) {
                throw StubServer.bad("ERROR_TIMESHEET_ALREADY_LOGGED");
            }
            JsonObject log = new JsonObject();
            log.add("job_id", hire.get("job_id"));
            log.add("user_id", hire.get("user_id"));
            log.add("hire_id", hire.get("id"));
            log.add("source", hire.get("source"));
            log.addProperty("start_date_key", key);
            log.addProperty("status", "PENDING");
            log.addProperty("check_in_datetime", in);
            log.addProperty("check_out_datetime", out);
            log.add("logbook_items", call.body.get("logbook_items"));
            server.insert("checkins", log);
            return StubServer.ok(null);
        });
        server.route("POST", "checkins/delete/{}/{}", call -> {
            int jobId = Integer.parseInt(call.param(0));
            // The job's NGO staff delete any log of their job; a volunteer only their own, unconfirmed.
            boolean staff = NgoJobs.isStaff(server, call.requireUser(), jobId);
            for (int userId : call.ints("users")) {
                JsonObject user = staff ? server.require("users", String.valueOf(userId)) : Users.self(server, call, String.valueOf(userId));
                JsonObject log = checkin(server, jobId, call.param(1), user.get("id").getAsInt());
                if (log == null || (!staff && "CONFIRMED".equals(StubServer.str(log, "status")))) {
                    throw new Fail(400, -1, log == null ? "ERROR_SESSION_NOT_FOUND" : "ERROR_TIMESHEET_CONFIRMED");
                }
                server.list("checkins").remove(log);
            }
            return StubServer.ok(null);
        });
    }

    /** The check-in of the user for the job's session with that key, or null. */
    static JsonObject checkin(StubServer server, int jobId, String key, int userId) {
        List<JsonObject> found = server.where("checkins", c -> StubServer.num(c, "job_id") == jobId
                && StubServer.num(c, "user_id") == userId && key.equals(StubServer.str(c, "start_date_key")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The timesheet logs of a hire's volunteer on its job. */
    static List<JsonObject> logs(StubServer server, JsonObject hire) {
        return server.where("checkins", c -> c.get("job_id").equals(hire.get("job_id")) && c.get("user_id").equals(hire.get("user_id"))
                && c.has("check_in_datetime") && !"ABSENT".equals(StubServer.str(c, "status")));
    }

    /** The check-ins that count as served: checked out, or confirmed by the NGO. */
    static List<JsonObject> served(StubServer server, int userId) {
        return server.where("checkins", c -> StubServer.num(c, "user_id") == userId
                && ("CHECKEDOUT".equals(StubServer.str(c, "status")) || "CONFIRMED".equals(StubServer.str(c, "status"))));
    }

    /** Start and end of a check-in: confirmed times, else the times checked, else its session's. */
    static String[] period(StubServer server, JsonObject checkin) {
        for (String[] keys : new String[][]{{"confirmed_start_datetime", "confirmed_end_datetime"}, {"check_in_datetime", "check_out_datetime"}}) {
            if (StubServer.str(checkin, keys[0]) != null && StubServer.str(checkin, keys[1]) != null) {
                return new String[]{checkin.get(keys[0]).getAsString(), checkin.get(keys[1]).getAsString()};
            }
        }
        JsonObject job = server.find("jobs", checkin.get("job_id").getAsInt());
        JsonObject schedule = Applications.schedule(job, StubServer.num(checkin, "schedule_id"));
        if (schedule == null) {
            for (com.google.gson.JsonElement e : job.has("schedules") ? job.getAsJsonArray("schedules") : new com.google.gson.JsonArray()) {
                if (Applications.dateKey(e.getAsJsonObject().get("start_date").getAsString()).equals(StubServer.str(checkin, "start_date_key"))) {
                    schedule = e.getAsJsonObject();
                }
            }
        }
        return schedule == null ? new String[]{job.get("start_datetime").getAsString(), job.get("end_datetime").getAsString()}
                : new String[]{schedule.get("start_date").getAsString(), schedule.get("end_date").getAsString()};
    }

    static double hours(StubServer server, JsonObject checkin) {
        String[] period = period(server, checkin);
        return Links.round(Duration.between(LocalDateTime.parse(period[0].replace(' ', 'T')), LocalDateTime.parse(period[1].replace(' ', 'T'))).toMinutes() / 60.0);
    }
}

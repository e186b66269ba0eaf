/*
 * Part of the stand-in REST server (see StubServer): attendance as an NGO's staff (and its kiosk)
 * take it, and the approval of hours. A job's roster for a day is made of its active hires whose
 * application chose sessions starting that day; each session's attendance is a record of the
 * "checkins" collection (job_id, user_id, start_date_key, status) that Timesheets shares. Statuses:
 * no record (waiting: PENDING), CHECKEDIN, CHECKEDOUT, then CONFIRMED, or ABSENT / NOSHOW when staff
 * confirm an absence; a timesheet log starts PENDING. The app's check-in calls name the day
 * ("yyyyMMdd", empty for today) and act on all of a volunteer's sessions of that day; confirm and
 * unconfirm take a session key or a day key. A volunteer's public id (the QR code) is the user id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Call;

final class Checkins {
    /** Statuses that wait for the staff's approval of hours. */
    static final Set<String> CHECKED = Set.of("CHECKEDIN", "CHECKEDOUT");
    /** Statuses that staff have settled. */
    static final Set<String> SETTLED = Set.of("CONFIRMED", "ABSENT", "NOSHOW");

    private Checkins() {
    }

    static void register(StubServer server) {
        server.route("GET", "checkins/getTodayEvents/{}/{}", call -> {
            JsonObject ngo = NgoJobs.ngo(server, call);
            String day = NgoJobs.dayKey(call.param(1));
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject job : NgoJobs.jobs(server, ngo)) {
                List<JsonObject> schedules = NgoJobs.schedulesOn(job, day);
                if (!schedules.isEmpty() && !timesheetBased(job)) {
                    JsonObject event = NgoJobs.staffView(server, job);
                    event.addProperty("object_type", "job");
                    event.add("start_datetime", schedules.get(0).get("start_date"));
                    event.add("end_datetime", schedules.get(schedules.size() - 1).get("end_date"));
                    event.addProperty("volunteer_count", roster(server, job, day).size());
                    JsonObject inner = Jobs.view(server, job, null);
                    applicationFields(inner);
                    JsonArray jobs = new JsonArray();
                    jobs.add(inner);
                    event.add("jobs", jobs);
                    events.add(event);
                }
            }
            events.sort((a, b) -> a.get("start_datetime").getAsString().compareTo(b.get("start_datetime").getAsString()));
            return Start.wrap("jobs", StubServer.array(events));
        });
        server.route("GET", "checkins/list/{}/{}/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(1));
            String status = call.param(2);
            String day = NgoJobs.dayKey(call.param(3));
            JsonArray users = new JsonArray();
            JsonObject parents = new JsonObject();
            for (JsonObject row : roster(server, job, day).values()) {
                if ("ALL".equals(status) || status.equals(row.get("status").getAsString())) {
                    users.add(row);
                    parent(server, row, parents);
                }
            }
            JsonObject answer = Start.wrap("users", users);
            answer.add("parent_applications", parents);
            return answer;
        });
        server.route("GET", "checkins/listAllPublicId/{}/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(1));
            JsonObject users = new JsonObject();
            for (Map.Entry<Integer, JsonObject> e : roster(server, job, NgoJobs.dayKey(call.param(2))).entrySet()) {
                users.add(publicId(server.find("users", e.getKey())), e.getValue());
            }
            return Start.wrap("users", users);
        });
        server.route("POST", "checkins/checkin/{}/{}/{}", call -> attendance(server, call, "checkin"));
        server.route("POST", "checkins/checkout/{}/{}/{}", call -> attendance(server, call, "checkout"));
        server.route("POST", "checkins/uncheckin/{}/{}/{}", call -> attendance(server, call, "uncheckin"));
        server.route("POST", "checkins/uncheckout/{}/{}/{}", call -> attendance(server, call, "uncheckout"));
        server.route("POST", "checkins/addCheckinOrShare", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.str("job_id"));
            List<Integer> schedules = new ArrayList<>();
            for (int id : call.ints("schedules")) {
                JsonObject schedule = Applications.schedule(job, id);
                if (schedule != null && Applications.dateKey(schedule.get("start_date").getAsString()).startsWith(NgoJobs.today())) {
                    schedules.add(id);
                }
            }
            JsonObject users = new JsonObject();
            JsonArray publicIds = call.body.has("public_ids") ? call.body.getAsJsonArray("public_ids") : new JsonArray();
            for (JsonElement e : publicIds) {
                JsonObject user = byPublicId(server, e.getAsString());
                if (user == null) {
                    throw StubServer.bad("CHECKIN_INVALID_USER");
                }
                if (schedules.isEmpty()) {
                    // No session today: the job is shared with the volunteer instead.
                    JsonObject share = new JsonObject();
                    share.addProperty("share_thru", "checkin");
                    share.addProperty("share_type", "job");
                    share.add("share_to", user.get("id"));
                    share.add("user_id", call.user.get("id"));
                    share.add("job_id", job.get("id"));
                    share.addProperty("created", StubServer.now());
                    server.insert("shares", share);
                    continue;
                }
                Hires.hire(server, job, user, schedules, call);
                checkin(server, job, user.get("id").getAsInt(), NgoJobs.today(), null);
                users.add(e.getAsString(), roster(server, job, NgoJobs.today()).get(user.get("id").getAsInt()));
            }
            return Start.wrap("users", users);
        });
        server.route("POST", "checkins/confirm/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            String start = call.str("confirmed_start_datetime");
            String end = call.str("confirmed_end_datetime");
            if (start != null && end != null && end.compareTo(start) < 0) {
                throw StubServer.bad("END_DATE_BEFORE_FIRST");
            }
            boolean absent = call.body.has("is_absent") && call.body.get("is_absent").getAsBoolean();
            boolean noShow = call.body.has("is_noshow") && call.body.get("is_noshow").getAsBoolean();
            for (int userId : call.ints("users")) {
                List<JsonObject> records = toConfirm(server, job, userId, call.param(1));
                if (records.isEmpty()) {
                    throw StubServer.bad("CHECKIN_NO_CHECKINS");
                }
                for (JsonObject record : records) {
                    if (!record.has("confirmed_from") && record.has("status")) {
                        record.add("confirmed_from", record.get("status"));
                    }
                    record.addProperty("status", absent ? "ABSENT" : noShow ? "NOSHOW" : "CONFIRMED");
                    String[] period = Timesheets.period(server, record);
                    record.addProperty("confirmed_start_datetime", start != null ? start : period[0]);
                    record.addProperty("confirmed_end_datetime", end != null ? end : period[1]);
                    record.add("confirmed_by_user_id", call.user.get("id"));
                    if (call.body.has("logbook_items") && call.body.get("logbook_items").isJsonObject()) {
                        record.add("logbook_items", call.body.get("logbook_items"));
                    }
                }
            }
            return StubServer.ok(null);
        });
        server.route("POST", "checkins/unconfirm/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            for (int userId : call.ints("users")) {
                List<JsonObject> records = server.where("checkins", c -> c.get("job_id").equals(job.get("id"))
                        && StubServer.num(c, "user_id") == userId && SETTLED.contains(StubServer.str(c, "status"))
                        && c.has("confirmed_start_datetime") && c.get("start_date_key").getAsString().startsWith(call.param(1)));
                if (records.isEmpty()) {
                    throw StubServer.bad("CHECKIN_NO_CHECKINS");
                }
                for (JsonObject record : records) {
                    unconfirm(server, record);
                }
            }
            return StubServer.ok(null);
        });
        server.route("GET", "checkins/summary/{}", call -> {
            JsonObject ngo = NgoJobs.ngo(server, call);
            int checkins = 0;
            int timesheets = 0;
            for (JsonObject job : NgoJobs.jobs(server, ngo)) {
                checkins += timesheetBased(job) ? 0 : waiting(server, job).size();
                timesheets += timesheetBased(job) ? pendingLogs(server, job).size() : 0;
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("CHECKIN_SUMMARY_CHECKIN_WAITING", checkins);
            summary.addProperty("CHECKIN_SUMMARY_TIMESHEET_WAITING", timesheets);
            return Start.wrap("summary", summary);
        });
        server.route("GET", "checkins/getCheckinEvents/{}", call -> {
            JsonObject ngo = NgoJobs.ngo(server, call);
            JsonArray jobs = new JsonArray();
            for (JsonObject job : NgoJobs.jobs(server, ngo)) {
                List<JsonObject> records = server.where("checkins", c -> c.get("job_id").equals(job.get("id"))
                        && (CHECKED.contains(StubServer.str(c, "status")) || staffSettled(c)));
                if (!timesheetBased(job) && !records.isEmpty()) {
                    JsonObject shown = NgoJobs.staffView(server, job);
                    shown.addProperty("volunteer_count", records.stream().map(c -> c.get("user_id")).distinct().count());
                    shown.addProperty("waiting_count", waiting(server, job).size());
                    jobs.add(shown);
                }
            }
            return Start.wrap("jobs", jobs);
        });
        server.route("GET", "checkins/listCheckin/{}/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            boolean confirmed = "CONFIRMED".equals(call.param(1));
            JsonArray data = new JsonArray();
            JsonObject parents = new JsonObject();
            for (JsonObject record : server.where("checkins", c -> c.get("job_id").equals(job.get("id"))
                    && (confirmed ? staffSettled(c) : CHECKED.contains(StubServer.str(c, "status"))))) {
                JsonObject row = recordRow(server, job, record);
                data.add(row);
                parent(server, row, parents);
            }
            JsonObject answer = Start.wrap("data", data);
            answer.add("parent_applications", parents);
            return answer;
        });
        server.route("GET", "checkins/getTimesheetJobs/{}", call -> {
            JsonObject ngo = NgoJobs.ngo(server, call);
            JsonArray jobs = new JsonArray();
            for (JsonObject job : NgoJobs.jobs(server, ngo)) {
                if (timesheetBased(job)) {
                    JsonObject shown = NgoJobs.staffView(server, job);
                    shown.addProperty("volunteer_count", Hires.active(server, job.get("id").getAsInt()).size());
                    shown.addProperty("pending_checkins", pendingLogs(server, job).size());
                    jobs.add(shown);
                }
            }
            return Start.wrap("jobs", jobs);
        });
        server.route("GET", "checkins/listTimesheet/{}/{}", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.param(0));
            if (call.param(1).isEmpty()) {
                JsonArray hires = new JsonArray();
                for (JsonObject hire : Hires.active(server, job.get("id").getAsInt())) {
                    JsonObject shown = Planners.hire(server, hire);
                    JsonObject user = server.find("users", hire.get("user_id").getAsInt());
                    shown.add("member_of", user.get("member_of"));
                    shown.add("is_custom_user", user.get("is_custom_user"));
                    hires.add(shown);
                }
                return Start.wrap("hires", hires);
            }
            int userId = Integer.parseInt(call.param(1));
            JsonArray data = new JsonArray();
            for (JsonObject hire : server.where("hires", h -> h.get("job_id").equals(job.get("id")) && StubServer.num(h, "user_id") == userId)) {
                Timesheets.logs(server, hire).forEach(log -> data.add(recordRow(server, job, log)));
            }
            return Start.wrap("data", data);
        });
    }

    static boolean timesheetBased(JsonObject job) {
        return job.has("is_timesheet_based") && job.get("is_timesheet_based").getAsBoolean();
    }

    /** An absence or no-show that staff confirmed, or confirmed hours. */
    private static boolean staffSettled(JsonObject record) {
        return SETTLED.contains(StubServer.str(record, "status")) && record.has("confirmed_start_datetime");
    }

    /** The attendance records of a job that wait for the staff's approval. */
    private static List<JsonObject> waiting(StubServer server, JsonObject job) {
        return server.where("checkins", c -> c.get("job_id").equals(job.get("id")) && CHECKED.contains(StubServer.str(c, "status")));
    }

    private static List<JsonObject> pendingLogs(StubServer server, JsonObject job) {
        return server.where("checkins", c -> c.get("job_id").equals(job.get("id")) && "PENDING".equals(StubServer.str(c, "status")));
    }

    static String publicId(JsonObject user) {
        return user.get("id").getAsString();
    }

    static JsonObject byPublicId(StubServer server, String publicId) {
        return publicId.matches("\\d+") ? server.find("users", Integer.parseInt(publicId)) : null;
    }

    /** Gives the inner job of a check-in event the application form fields its rows are read with. */
    private static void applicationFields(JsonObject job) {
        JsonObject custom = job.getAsJsonObject("custom_settings");
        if (!custom.has("ApplicationSettings")) {
            custom.add("ApplicationSettings", new JsonObject());
        }
        JsonObject settings = custom.getAsJsonObject("ApplicationSettings");
        if (!settings.has("_extraFields")) {
            settings.add("_extraFields", new JsonObject());
        }
        if (!settings.getAsJsonObject("_extraFields").has("Fields")) {
            settings.getAsJsonObject("_extraFields").add("Fields", new JsonObject());
        }
    }

    /** The sessions of the job's roster on the day, by volunteer: [hire, application, schedule]. */
    private static Map<Integer, List<JsonObject[]>> sessions(StubServer server, JsonObject job, String day) {
        Map<Integer, List<JsonObject[]>> byUser = new LinkedHashMap<>();
        for (JsonObject hire : Hires.active(server, job.get("id").getAsInt())) {
            JsonObject app = server.find("applications", StubServer.num(hire, "application_id"));
            if (app == null || !"ACCEPTED".equals(StubServer.str(app, "status"))) {
                continue;
            }
            for (int id : Applications.scheduleIds(app)) {
                JsonObject schedule = Applications.schedule(job, id);
                if (schedule != null && Applications.dateKey(schedule.get("start_date").getAsString()).startsWith(day)) {
                    byUser.computeIfAbsent(hire.get("user_id").getAsInt(), u -> new ArrayList<>()).add(new JsonObject[]{hire, app, schedule});
                }
            }
        }
        return byUser;
    }

    /** The roster of the day as the app's user rows (ScUserModel), by user id. */
    static Map<Integer, JsonObject> roster(StubServer server, JsonObject job, String day) {
        Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        String now = StubServer.now();
        for (Map.Entry<Integer, List<JsonObject[]>> e : sessions(server, job, day).entrySet()) {
            JsonObject user = server.find("users", e.getKey());
            JsonObject row = person(user);
            JsonArray hires = new JsonArray();
            boolean checkedIn = false;
            boolean pending = false;
            boolean checkedOut = false;
            String firstStart = null;
            String checkIn = null;
            for (JsonObject[] session : e.getValue()) {
                JsonObject hire = session[0];
                JsonObject app = session[1];
                JsonObject schedule = session[2];
                String key = Applications.dateKey(schedule.get("start_date").getAsString());
                JsonObject record = Timesheets.checkin(server, job.get("id").getAsInt(), key, e.getKey());
                String status = sessionStatus(record);
                checkedIn |= "CHECKEDIN".equals(status);
                pending |= "PENDING".equals(status);
                checkedOut |= "CHECKEDOUT".equals(status);
                if (firstStart == null || schedule.get("start_date").getAsString().compareTo(firstStart) < 0) {
                    firstStart = schedule.get("start_date").getAsString();
                }
                if (record != null && StubServer.str(record, "check_in_datetime") != null && checkIn == null) {
                    checkIn = record.get("check_in_datetime").getAsString();
                }
                JsonObject shown = new JsonObject();
                shown.add("id", hire.get("id"));
                shown.add("job_id", job.get("id"));
                shown.add("job_name", job.get("name"));
                shown.add("user_id", hire.get("user_id"));
                shown.add("application_id", app.get("id"));
                shown.addProperty("status", status);
                shown.add("source", app.get("source"));
                shown.add("expected_start_datetime", schedule.get("start_date"));
                shown.add("expected_end_datetime", schedule.get("end_date"));
                shown.addProperty("start_date_key", key);
                shown.add("schedule_title", schedule.get("schedule_title"));
                shown.add("schedule_title_display", schedule.get("schedule_title"));
                shown.add("remarks", app.get("remarks"));
                shown.add("tags", app.has("tags") ? app.get("tags") : new JsonArray());
                shown.add("checklist", app.has("checklist") && app.get("checklist").isJsonObject() ? app.get("checklist") : new JsonObject());
                shown.add("extra_detail", app.has("extra_detail") && app.get("extra_detail").isJsonObject() ? app.get("extra_detail") : new JsonObject());
                shown.add("logbook_items", record == null ? null : record.get("logbook_items"));
                for (String key2 : new String[]{"first_name", "last_name", "full_name", "profile_pic_uri", "phone", "is_custom_user", "member_of"}) {
                    shown.add(key2, user.get(key2));
                }
                hires.add(shown);
                if (app.has("parent_application_id")) {
                    row.add("parent_application_id", app.get("parent_application_id"));
                }
            }
            String status = checkedIn ? "CHECKEDIN" : pending ? "PENDING" : checkedOut ? "CHECKEDOUT" : "ABSENT";
            row.addProperty("status", status);
            row.addProperty("check_in_datetime", checkIn);
            row.addProperty("is_late", "PENDING".equals(status) ? now.compareTo(firstStart) > 0 : checkIn != null && checkIn.compareTo(firstStart) > 0);
            row.add("hires", hires);
            rows.put(e.getKey(), row);
        }
        return rows;
    }

    /** A session's status on the roster. */
    private static String sessionStatus(JsonObject record) {
        String status = record == null ? null : StubServer.str(record, "status");
        if (status == null || "PENDING".equals(status) || ("ABSENT".equals(status) && !record.has("confirmed_start_datetime"))) {
            return "PENDING";
        }
        return "CONFIRMED".equals(status) ? "CHECKEDOUT" : status;
    }

    /** The user fields the roster and approval rows show. */
    private static JsonObject person(JsonObject user) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "full_name", "display_name", "profile_pic_uri", "phone",
                "other_phone", "email", "other_email", "is_custom_user", "member_of", "tags", "gender"}) {
            if (user.has(key)) {
                row.add(key, user.get(key));
            }
        }
        row.add("user_id", user.get("id"));
        return row;
    }

    /** Adds the parent (group) application of a row, under its id, as the lists show it. */
    private static void parent(StubServer server, JsonObject row, JsonObject parents) {
        int parentId = StubServer.num(row, "parent_application_id");
        JsonObject parent = parentId == 0 ? null : server.find("applications", parentId);
        if (parent != null && !parents.has(String.valueOf(parentId))) {
            JsonObject shown = parent.deepCopy();
            JsonObject job = server.find("jobs", parent.get("job_id").getAsInt());
            shown.add("custom_settings", job.get("custom_settings"));
            parents.add(String.valueOf(parentId), shown);
        }
    }

    /**
     * Checks the user in for all sessions of the day on the job's roster that are still waiting.
     *
     * @return the records checked in
     */
    static List<JsonObject> checkin(StubServer server, JsonObject job, int userId, String day, JsonElement logbook) {
        List<JsonObject[]> sessions = sessions(server, job, day).get(userId);
        if (sessions == null) {
            throw StubServer.bad("CHECKIN_USER_NOT_ON_LIST");
        }
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject[] session : sessions) {
            String key = Applications.dateKey(session[2].get("start_date").getAsString());
            JsonObject record = Timesheets.checkin(server, job.get("id").getAsInt(), key, userId);
            if (!"PENDING".equals(sessionStatus(record))) {
                continue;
            }
            if (record == null) {
                record = new JsonObject();
                record.add("job_id", job.get("id"));
                record.addProperty("user_id", userId);
                record.addProperty("start_date_key", key);
                server.insert("checkins", record);
            }
            record.add("schedule_id", session[2].get("id"));
            record.add("hire_id", session[0].get("id"));
            record.add("source", session[1].get("source"));
            record.addProperty("status", "CHECKEDIN");
            record.addProperty("check_in_datetime", StubServer.now());
            record.remove("absent_reason");
            if (logbook != null && logbook.isJsonObject()) {
                record.add("logbook_items", logbook);
            }
            done.add(record);
        }
        if (done.isEmpty()) {
            throw StubServer.bad("CHECKIN_ALREADY_CHECKIN");
        }
        return done;
    }

    /** checkin, checkout, uncheckin or uncheckout of the body's users for the job's day. */
    private static JsonElement attendance(StubServer server, Call call, String action) {
        JsonObject job = NgoJobs.staffJob(server, call, call.param(1));
        String day = NgoJobs.dayKey(call.param(2));
        List<Integer> users = call.ints("users");
        if (users.isEmpty()) {
            throw StubServer.bad("ERROR_NO_USERS_SELECTED");
        }
        for (int userId : users) {
            if ("checkin".equals(action)) {
                checkin(server, job, userId, day, call.body.get("logbook_items"));
                continue;
            }
            String from = "checkout".equals(action) || "uncheckin".equals(action) ? "CHECKEDIN" : "CHECKEDOUT";
            List<JsonObject> records = server.where("checkins", c -> c.get("job_id").equals(job.get("id"))
                    && StubServer.num(c, "user_id") == userId && from.equals(StubServer.str(c, "status"))
                    && c.get("start_date_key").getAsString().startsWith(day));
            if (records.isEmpty()) {
                throw StubServer.bad("CHECKOUT_NOT_CHECKED_IN");
            }
            for (JsonObject record : records) {
                switch (action) {
                    case "checkout":
                        record.addProperty("status", "CHECKEDOUT");
                        record.addProperty("check_out_datetime", StubServer.now());
                        if (call.body.has("logbook_items") && call.body.get("logbook_items").isJsonObject()) {
                            record.add("logbook_items", call.body.get("logbook_items"));
                        }
                        break;
                    case "uncheckin":
                        server.list("checkins").remove(record);
                        break;
                    default:
                        record.addProperty("status", "CHECKEDIN");
                        record.remove("check_out_datetime");
                        break;
                }
            }
        }
        JsonArray rows = new JsonArray();
        Map<Integer, JsonObject> roster = roster(server, job, day);
        users.stream().filter(roster::containsKey).forEach(id -> rows.add(roster.get(id)));
        return Start.wrap("users", rows);
    }

    /**
     * The user's records of the job under the key (a session or a day) that staff may confirm:
     * attended, logged or marked absent by the volunteer; sessions on the roster without a record
     * get one (an absence confirmed before the day's check-in).
     */
    private static List<JsonObject> toConfirm(StubServer server, JsonObject job, int userId, String key) {
        List<JsonObject> records = server.where("checkins", c -> c.get("job_id").equals(job.get("id"))
                && StubServer.num(c, "user_id") == userId && c.get("start_date_key").getAsString().startsWith(key)
                && (CHECKED.contains(StubServer.str(c, "status")) || "PENDING".equals(StubServer.str(c, "status"))
                || ("ABSENT".equals(StubServer.str(c, "status")) && !c.has("confirmed_start_datetime"))));
        if (key.length() >= 8) {
            List<JsonObject[]> sessions = sessions(server, job, key.substring(0, 8)).get(userId);
            for (JsonObject[] session : sessions == null ? new ArrayList<JsonObject[]>() : sessions) {
                String sessionKey = Applications.dateKey(session[2].get("start_date").getAsString());
                if (sessionKey.startsWith(key) && Timesheets.checkin(server, job.get("id").getAsInt(), sessionKey, userId) == null) {
                    JsonObject record = new JsonObject();
                    record.add("job_id", job.get("id"));
                    record.addProperty("user_id", userId);
                    record.addProperty("start_date_key", sessionKey);
                    record.add("schedule_id", session[2].get("id"));
                    record.add("hire_id", session[0].get("id"));
                    record.add("source", session[1].get("source"));
                    server.insert("checkins", record);
                    records.add(record);
                }
            }
        }
        return records;
    }

    /** Puts a settled record back to what it was before staff confirmed it. */
    private static void unconfirm(StubServer server, JsonObject record) {
        String before = StubServer.str(record, "confirmed_from");
        if (before == null) {
            before = record.has("hire_id") && StubServer.str(record, "check_out_datetime") != null && !record.has("schedule_id") ? "PENDING"
                    : StubServer.str(record, "check_out_datetime") != null ? "CHECKEDOUT"
                    : StubServer.str(record, "check_in_datetime") != null ? "CHECKEDIN" : null;
        }
        for (String key : new String[]{"confirmed_from", "confirmed_start_datetime", "confirmed_end_datetime", "confirmed_by_user_id"}) {
            record.remove(key);
        }
        if (before == null) {
            server.list("checkins").remove(record);
        } else {
            record.addProperty("status", before);
        }
    }

    /** ScCheckinModel: the record with its session, volunteer and comment flags. */
    static JsonObject recordRow(StubServer server, JsonObject job, JsonObject record) {
        JsonObject row = record.deepCopy();
        JsonObject user = server.find("users", record.get("user_id").getAsInt());
        JsonObject schedule = Applications.schedule(job, StubServer.num(record, "schedule_id"));
        String[] period = Timesheets.period(server, record);
        row.add("expected_start_datetime", schedule != null ? schedule.get("start_date") : record.get("check_in_datetime"));
        row.add("expected_end_datetime", schedule != null ? schedule.get("end_date") : record.get("check_out_datetime"));
        row.add("schedule_title", schedule == null ? null : schedule.get("schedule_title"));
        row.add("schedule_title_display", schedule == null ? null : schedule.get("schedule_title"));
        if (!row.has("confirmed_start_datetime") && "CONFIRMED".equals(StubServer.str(record, "status"))) {
            row.addProperty("confirmed_start_datetime", period[0]);
            row.addProperty("confirmed_end_datetime", period[1]);
        }
        row.add("job_name", job.get("name"));
        for (String key : new String[]{"first_name", "last_name", "full_name", "profile_pic_uri", "is_custom_user", "member_of"}) {
            row.add(key, user.get(key));
        }
        JsonObject hire = server.find("hires", StubServer.num(record, "hire_id"));
        JsonObject app = hire == null ? null : server.find("applications", StubServer.num(hire, "application_id"));
        if (app != null && app.has("parent_application_id")) {
            row.add("parent_application_id", app.get("parent_application_id"));
        }
        boolean comment = Ratings.hasComment(server, job.get("id").getAsInt(), user.get("id").getAsInt());
        row.addProperty("has_comment", comment);
        row.addProperty("can_add_comment", !comment && staffSettled(record));
        row.remove("confirmed_from");
        return row;
    }
}

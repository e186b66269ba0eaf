/*
 * Part of the stand-in REST server (see StubServer): an NGO's jobs as its staff see them — the
 * counts of the approval hub (jobs/summary), the current jobs, the jobs with applications waiting,
 * a job's sessions of today and its attendance checklist. A staff account is the NGO's own user
 * (the NGO's "user_id") or one of the NGO's "staff_ids" (e.g. the kiosk login); a job belongs to
 * the NGO named in its "ngo".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class NgoJobs {
    private NgoJobs() {
    }

    static void register(StubServer server) {
        server.route("GET", "jobs/summary/{}", call -> {
            JsonObject ngo = ngo(server, call);
            JsonObject summary = new JsonObject();
            summary.addProperty("JOB_SUMMARY_CURRENT", current(server, ngo).size());
            summary.addProperty("JOB_SUMMARY_APPLICATIONS", Applications.active(server, a -> "PENDING".equals(StubServer.str(a, "status"))
                    && ofNgo(server, ngo, StubServer.num(a, "job_id"))).size());
            return Start.wrap("summary", summary);
        });
        server.route("POST", "jobs/listForNgo/{}/{}", call -> {
            JsonObject ngo = ngo(server, call);
            JsonArray terms = call.body.has("terms") && call.body.get("terms").isJsonArray() ? call.body.getAsJsonArray("terms") : null;
            JsonArray found = new JsonArray();
            for (JsonObject job : current(server, ngo)) {
                JsonObject search = new JsonObject();
                if (terms != null) {
                    search.add("terms", terms);
                }
                if (Start.matches(job, search)) {
                    found.add(staffView(server, job));
                }
            }
            JsonObject answer = Start.wrap("jobs", StubServer.page(found, call.param(0), call.param(1)));
            answer.addProperty("next", Math.max(1, Integer.parseInt(call.param(0))) * Integer.parseInt(call.param(1)) < found.size());
            return answer;
        });
        server.route("POST", "jobs/listHasPendingApp/{}/{}", call -> {
            JsonObject ngo = ngo(server, call);
            JsonArray found = new JsonArray();
            for (JsonObject job : jobs(server, ngo)) {
                JsonObject shown = staffView(server, job);
                if (shown.get("pending_applications").getAsInt() > 0) {
                    found.add(shown);
                }
            }
            JsonObject answer = Start.wrap("jobs", StubServer.page(found, call.param(0), call.param(1)));
            answer.addProperty("next", Math.max(1, Integer.parseInt(call.param(0))) * Integer.parseInt(call.param(1)) < found.size());
            return answer;
        });
        server.route("GET", "jobs/getTodaySchedules/{}", call -> {
            JsonObject job = staffJob(server, call, call.param(0));
            JsonObject today = job.deepCopy();
            JsonArray schedules = new JsonArray();
            for (JsonObject schedule : schedulesOn(job, today())) {
                schedules.add(schedule);
            }
            today.add("schedules", schedules);
            JsonObject shown = Jobs.view(server, today, null);
            JsonObject answer = Start.wrap("job", shown);
            for (String key : new String[]{"schedules_display", "schedule_groups", "schedule_groups_order", "schedule_rules"}) {
                answer.add(key, shown.get(key));
            }
            return answer;
        });
        server.route("GET", "jobs/getCheckList/{}", call -> {
            JsonObject job = staffJob(server, call, call.param(0));
            return Start.wrap("ChecklistSettings", job.has("ChecklistSettings") ? job.get("ChecklistSettings") : new JsonArray());
        });
        server.route("POST", "jobs/setChecklist/{}", call -> {
            JsonObject job = staffJob(server, call, call.param(0));
            JsonArray checklist = new JsonArray();
            if (call.body.has("ChecklistSettings") && call.body.get("ChecklistSettings").isJsonArray()) {
                for (JsonElement e : call.body.getAsJsonArray("ChecklistSettings")) {
                    String name = StubServer.str(e.getAsJsonObject(), "name");
                    if (name == null || name.trim().isEmpty()) {
                        throw StubServer.bad("ERROR_IS_REQUIRED");
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("name", name.trim());
                    item.add("type", e.getAsJsonObject().get("type"));
                    checklist.add(item);
                }
            }
            job.add("ChecklistSettings", checklist);
            JsonObject answer = Start.wrap("job", Jobs.view(server, job, call.user));
            answer.add("ChecklistSettings", checklist);
            return answer;
        });
    }

    /** The NGO that the user is staff of, or null. */
    static JsonObject ngoOf(StubServer server, JsonObject user) {
        if (user == null) {
            return null;
        }
        for (JsonElement e : server.list("ngos")) {
            JsonObject ngo = e.getAsJsonObject();
            if (user.get("id").equals(ngo.get("user_id"))
                    || (ngo.has("staff_ids") && ngo.getAsJsonArray("staff_ids").contains(user.get("id")))) {
                return ngo;
            }
        }
        return null;
    }

    /** The NGO of the signed-in staff member; others are refused. */
    static JsonObject ngo(StubServer server, Call call) {
        JsonObject ngo = ngoOf(server, call.requireUser());
        if (ngo == null) {
            throw new Fail(403, -403, "NO_PERMISSION_TIP");
        }
        return ngo;
    }

    static boolean ofNgo(StubServer server, JsonObject ngo, int jobId) {
        JsonObject job = server.find("jobs", jobId);
        return job != null && job.getAsJsonObject("ngo").get("id").equals(ngo.get("id"));
    }

    /** Whether the user is staff of the NGO of that job. */
    static boolean isStaff(StubServer server, JsonObject user, int jobId) {
        JsonObject ngo = ngoOf(server, user);
        return ngo != null && ofNgo(server, ngo, jobId);
    }

    /** The job in the path, when the caller is staff of its NGO. */
    static JsonObject staffJob(StubServer server, Call call, String jobId) {
        JsonObject ngo = ngo(server, call);
        JsonObject job = server.require("jobs", jobId);
        if (!ofNgo(server, ngo, job.get("id").getAsInt())) {
            throw new Fail(403, -403, "NO_PERMISSION_TIP");
        }
        return job;
    }

    static List<JsonObject> jobs(StubServer server, JsonObject ngo) {
        return server.where("jobs", j -> j.getAsJsonObject("ngo").get("id").equals(ngo.get("id")));
    }

    /** The NGO's jobs still running: open, and not ended yet. */
    static List<JsonObject> current(StubServer server, JsonObject ngo) {
        String now = StubServer.now();
        return server.where("jobs", j -> j.getAsJsonObject("ngo").get("id").equals(ngo.get("id"))
                && "OPEN".equals(StubServer.str(j, "status")) && now.compareTo(j.get("end_datetime").getAsString()) <= 0);
    }

    /** The job with the counts the staff screens show: applications waiting and hires. */
    static JsonObject staffView(StubServer server, JsonObject job) {
        JsonObject shown = Jobs.view(server, job, null);
        int id = job.get("id").getAsInt();
        shown.addProperty("pending_applications", Applications.active(server, a -> StubServer.num(a, "job_id") == id
                && "PENDING".equals(StubServer.str(a, "status"))).size());
        shown.addProperty("hire_count", Hires.active(server, id).size());
        // Applicants are handled in the app unless the job says they are handled on the web.
        shown.addProperty("can_approve_in_mobile", !job.has("can_approve_in_mobile") || job.get("can_approve_in_mobile").getAsBoolean());
        return shown;
    }

    /** Today as the app's day key, "yyyyMMdd". */
    static String today() {
        return LocalDate.now().toString().replace("-", "");
    }

    /** The day key of a date the app sends ("yyyy-MM-dd" or "yyyyMMdd"); empty means today. */
    static String dayKey(String date) {
        String digits = date == null ? "" : date.replaceAll("\\D", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : today();
    }

    /** The job's schedules that start on the day. */
    static List<JsonObject> schedulesOn(JsonObject job, String day) {
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : job.has("schedules") ? job.getAsJsonArray("schedules") : new JsonArray()) {
            if (Applications.dateKey(e.getAsJsonObject().get("start_date").getAsString()).startsWith(day)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Whether the text holds the term, ignoring case. */
    static boolean holds(String text, String term) {
        return text != null && term != null && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }
}

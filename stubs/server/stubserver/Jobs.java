/*
 * Part of the stand-in REST server (see StubServer): a job as a volunteer sees it (jobs/view) and
 * the search suggestions (a/j). A job is answered from the seed's "jobs" with what the
 * applications make of it: quotas left, its sessions grouped for the schedule views, and for the
 * signed-in user the bookmark and application status. A job's sessions fall in the schedule groups
 * that the job stores (its "schedule_groups": title, remarks and the least and most sessions to
 * choose; one group "S1" of all sessions when it stores none); a session names its group ("group")
 * and may name its place ("location": key, name, address), by which the groups' sessions are
 * grouped again for the apply screens' location tabs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.TreeSet;

import stubserver.StubServer.Call;

final class Jobs {
    /** The one schedule group a job's sessions are shown in. */
    static final String GROUP = "S1";

    private Jobs() {
    }

    static void register(StubServer server) {
        server.route("GET", "jobs/view/{}/{}", call -> {
            JsonObject job = server.require("jobs", call.param(0));
            JsonObject answer = Start.wrap("job", view(server, job, call.user));
            for (String key : new String[]{"schedules_display", "schedule_groups", "schedule_groups_order", "schedule_rules"}) {
                answer.add(key, answer.getAsJsonObject("job").get(key));
            }
            return answer;
        });
        server.route("POST", "a/j", call -> Start.wrap("data", suggestions(server, call)));
    }

    /** The job with its live quotas and schedule views, and the user's bookmark and application. */
    static JsonObject view(StubServer server, JsonObject stored, JsonObject user) {
        JsonObject job = stored.deepCopy();
        int id = job.get("id").getAsInt();
        JsonObject ngo = server.find("ngos", job.getAsJsonObject("ngo").get("id").getAsInt());
        if (ngo != null) {
            job.add("ngo", Ngos.summary(ngo));
        }
        for (String key : new String[]{"media", "custom_settings", "job_settings"}) {
            if (!job.has(key)) {
                job.add(key, new JsonObject());
            }
        }
        if (!job.has("overall_start_date")) {
            job.add("overall_start_date", job.get("start_datetime"));
            job.add("overall_end_date", job.get("end_datetime"));
        }
        java.util.List<JsonObject> active = Applications.active(server, a -> StubServer.num(a, "job_id") == id);
        int accepted = (int) active.stream().filter(a -> "ACCEPTED".equals(StubServer.str(a, "status"))).count();
        job.addProperty("volunteer_count", accepted);
        job.addProperty("waiting_count", active.size() - accepted);
        boolean unlimited = job.has("is_quota_unlimited") && job.get("is_quota_unlimited").getAsBoolean();
        int remaining = Math.max(0, StubServer.num(job, "total_quota") - active.size());
        job.addProperty("remaining_quota", remaining);
        job.addProperty("available_quota", remaining);
        // The job's schedule groups (title, remarks, limits) as stored, else one group of all sessions.
        JsonObject settings = stored.has("schedule_groups") ? stored.getAsJsonObject("schedule_groups") : new JsonObject();
        JsonObject rows = new JsonObject();
        for (String key : groups(stored)) {
            JsonObject limits = settings.has(key) ? settings.getAsJsonObject(key) : new JsonObject();
            JsonObject group = new JsonObject();
            group.add("title", limits.has("title") ? limits.get("title") : new com.google.gson.JsonPrimitive("Sessions"));
            group.add("remarks", limits.get("remarks"));
            group.add("schedules", new JsonArray());
            group.add("loc_groupings", new JsonObject());
            rows.add(key, group);
        }
        if (job.has("schedules")) {
            for (JsonElement e : job.getAsJsonArray("schedules")) {
                JsonObject schedule = e.getAsJsonObject();
                int sid = schedule.get("id").getAsInt();
                long taken = active.stream().filter(a -> Applications.scheduleIds(a).contains(sid)).count();
                schedule.addProperty("remaining_quota", Math.max(0, StubServer.num(schedule, "total_quota") - (int) taken));
                JsonObject row = scheduleRow(job, schedule);
                JsonObject group = rows.getAsJsonObject(group(schedule));
                group.getAsJsonArray("schedules").add(row);
                locGrouping(group.getAsJsonObject("loc_groupings"), schedule, row);
            }
        }
        job.add("schedules_display", rows);
        job.add("schedule_groups", rows);
        JsonArray order = new JsonArray();
        rows.keySet().forEach(order::add);
        job.add("schedule_groups_order", order);
        JsonObject rules = new JsonObject();
        for (String key : rows.keySet()) {
            int count = rows.getAsJsonObject(key).getAsJsonArray("schedules").size();
            JsonObject limits = settings.has(key) ? settings.getAsJsonObject(key) : new JsonObject();
            JsonObject rule = new JsonObject();
            rule.addProperty("rule", true);
            rule.addProperty("min", limits.has("min") ? limits.get("min").getAsInt() : count > 0 ? 1 : 0);
            rule.addProperty("max", limits.has("max") ? limits.get("max").getAsInt() : count);
            rule.addProperty("key_id", key);
            rule.addProperty("edit", true);
            rules.add(key, rule);
        }
        job.add("schedule_rules", rules);
        String end = StubServer.str(job, "application_end_date");
        boolean open = "OPEN".equals(StubServer.str(job, "status")) && (unlimited || remaining > 0)
                && (end == null || StubServer.now().compareTo(end) <= 0);
        job.addProperty("can_apply", open && (!job.has("can_apply") || job.get("can_apply").getAsBoolean()));
        if (user != null) {
            JsonObject bookmark = Bookmarks.of(server, user, "job", id);
            job.add("bookmark_id", bookmark == null ? null : bookmark.get("id"));
            active.stream().filter(a -> a.get("user_id").equals(user.get("id"))).reduce((a, b) -> b)
                    .ifPresent(a -> job.add("application_status", a.get("status")));
        }
        return job;
    }

    /** The keys of the job's schedule groups, in order. */
    static java.util.Set<String> groups(JsonObject stored) {
        return stored.has("schedule_groups") && stored.getAsJsonObject("schedule_groups").size() > 0
                ? stored.getAsJsonObject("schedule_groups").keySet() : java.util.Set.of(GROUP);
    }

    /** The schedule group of a session (the job's one group when the session names none). */
    static String group(JsonObject schedule) {
        return schedule.has("group") ? schedule.get("group").getAsString() : GROUP;
    }

    /**
     * Adds the session to its place's ScLocGroupingsModel (the place the session names, else the
     * job's address): its day ("yyyyMMdd") and the group's first and last start at that place.
     */
    private static void locGrouping(JsonObject groupings, JsonObject schedule, JsonObject row) {
        JsonObject place = schedule.has("location") ? schedule.getAsJsonObject("location") : null;
        String key = place == null ? "0" : place.get("key").getAsString();
        if (!groupings.has(key)) {
            JsonObject grouping = new JsonObject();
            grouping.add("name", place == null ? row.get("location_name") : place.get("name"));
            grouping.add("address", row.get("address"));
            grouping.add("datetime", new JsonArray());
            grouping.add("schedules_by_date", new JsonObject());
            groupings.add(key, grouping);
        }
        JsonObject grouping = groupings.getAsJsonObject(key);
        String start = schedule.get("start_date").getAsString();
        if (!grouping.has("first_start_date") || start.compareTo(grouping.get("first_start_date").getAsString()) < 0) {
            grouping.addProperty("first_start_date", start);
        }
        if (!grouping.has("last_start_date") || start.compareTo(grouping.get("last_start_date").getAsString()) > 0) {
            grouping.addProperty("last_start_date", start);
        }
        grouping.getAsJsonArray("datetime").addAll(row.getAsJsonArray("datetime"));
        String day = Applications.dateKey(start).substring(0, 8);
        JsonObject days = grouping.getAsJsonObject("schedules_by_date");
        if (!days.has(day)) {
            JsonObject date = new JsonObject();
            date.addProperty("is_full", true);
            date.add("schedule_ids", new JsonArray());
            days.add(day, date);
        }
        days.getAsJsonObject(day).getAsJsonArray("schedule_ids").add(schedule.get("id"));
        if (StubServer.num(schedule, "remaining_quota") > 0) {
            days.getAsJsonObject(day).addProperty("is_full", false);
        }
    }

    /** ScSchedulesDisplaySchedulesModel for one session. */
    private static JsonObject scheduleRow(JsonObject job, JsonObject schedule) {
        JsonObject row = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(schedule.get("id"));
        row.add("ids", ids);
        row.add("startdate", schedule.get("start_date"));
        row.add("enddate", schedule.get("end_date"));
        String start = schedule.get("start_date").getAsString();
        String end = schedule.get("end_date").getAsString();
        row.addProperty("time_only", start.substring(11, 16) + " - " + end.substring(11, 16));
        JsonArray datetime = new JsonArray();
        datetime.add(schedule.get("schedule_title").getAsString() + " " + start.substring(11, 16) + " - " + end.substring(11, 16));
        row.add("datetime", datetime);
        row.add("total_quota", schedule.get("total_quota"));
        row.add("remaining_quota", schedule.get("remaining_quota"));
        JsonObject place = schedule.has("location") ? schedule.getAsJsonObject("location") : null;
        row.add("address", place == null ? job.get("address") : place.get("address"));
        row.add("location_name", place == null ? job.get("address") : place.get("name"));
        return row;
    }

    /** Job names and role titles that hold the last term typed. */
    private static JsonArray suggestions(StubServer server, Call call) {
        JsonArray terms = call.body.getAsJsonArray("terms");
        String term = terms == null || terms.size() == 0 ? "" : terms.get(terms.size() - 1).getAsString().toLowerCase(Locale.ROOT);
        TreeSet<String> found = new TreeSet<>();
        for (JsonElement e : server.list("jobs")) {
            found.add(e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : server.db.getAsJsonObject("settings").getAsJsonObject("jobRoles").getAsJsonArray("en")) {
            found.add(e.getAsJsonObject().get("title").getAsString());
        }
        JsonArray data = new JsonArray();
        found.stream().filter(s -> !term.isEmpty() && s.toLowerCase(Locale.ROOT).contains(term)).forEach(data::add);
        return data;
    }
}

/*
 * Part of the stand-in REST server (see StubServer): project proposals that volunteers write to an
 * NGO with the NGO's form (settings.projectSettings). A proposal ("projects" collection) is a DRAFT
 * that its author edits and submits (SUBMITTED); the NGO's staff see the submitted ones of their
 * NGO. The NGO's staff approve or reject a submitted proposal: each answer is kept in the
 * proposal's "approval" under the role of the NGO's approval rule (settings.projectSettings
 * approvalSettings); once every rule has approved, the proposal is APPROVED (PROCESSING before),
 * and one rejection makes it REJECTED, which its author may edit and submit again.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

final class Projects {
    private static final Set<String> EDITABLE = Set.of("DRAFT", "REJECTED");

    private Projects() {
    }

    static void register(StubServer server) {
        server.route("GET", "projects/requestSettings", call -> {
            call.requireUser();
            return Start.wrap("project_settings", server.db.getAsJsonObject("settings").get("projectSettings"));
        });
        server.route("GET", "projects/list", call -> {
            JsonObject user = call.requireUser();
            JsonArray projects = new JsonArray();
            server.where("projects", p -> user.get("id").equals(p.get("user_id"))
                    || (staff(server, user, p) && !"DRAFT".equals(StubServer.str(p, "status"))))
                    .forEach(p -> projects.add(view(server, p, user)));
            return Start.wrap("projects", projects);
        });
        server.route("GET", "projects/view/{}/{}", call -> Start.wrap("project", view(server, visible(server, call), call.user)));
        server.route("POST", "projects/add", call -> {
            JsonObject user = call.requireUser();
            int ngoId = call.num("ngo_id");
            boolean known = server.db.getAsJsonObject("settings").getAsJsonArray("projectSettings").asList().stream()
                    .anyMatch(s -> StubServer.num(s.getAsJsonObject(), "ngo_id") == ngoId);
            if (!known || !call.body.has("form")) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            JsonObject project = new JsonObject();
            project.add("user_id", user.get("id"));
            project.addProperty("ngo_id", ngoId);
            project.addProperty("status", "DRAFT");
            project.add("form", call.body.get("form"));
            project.addProperty("created", StubServer.now());
            server.insert("projects", project);
            return Start.wrap("project", view(server, project, user));
        });
        server.route("POST", "projects/edit/{}", call -> {
            JsonObject project = visible(server, call);
            if (!view(server, project, call.user).get("can_edit").getAsBoolean() && !staff(server, call.user, project)) {
                throw StubServer.bad("ERROR_PROJECT_NOT_EDITABLE");
            }
            if (call.body.has("form")) {
                project.add("form", call.body.get("form"));
            }
            return Start.wrap("project", view(server, project, call.user));
        });
        server.route("GET", "projects/submit/{}", call -> {
            JsonObject project = visible(server, call);
            if (!call.user.get("id").equals(project.get("user_id")) || !EDITABLE.contains(project.get("status").getAsString())) {
                throw StubServer.bad("ERROR_PROJECT_NOT_EDITABLE");
            }
            project.addProperty("status", "SUBMITTED");
            project.addProperty("submitted", StubServer.now());
            project.remove("approval");
            return Start.wrap("project", view(server, project, call.user));
        });
        server.route("POST", "projects/approve/{}", call -> answer(server, call, "APPROVE", call.str("approve_reason")));
        server.route("POST", "projects/reject/{}", call -> answer(server, call, "REJECT", call.str("reject_reason")));
        server.route("GET", "projects/summary", call -> {
            JsonObject user = call.requireUser();
            JsonObject summary = new JsonObject();
            summary.addProperty("PENDING_PROJECTS", server.where("projects", p -> staff(server, user, p)
                    && ("SUBMITTED".equals(StubServer.str(p, "status")) || "PROCESSING".equals(StubServer.str(p, "status")))).size());
            return Start.wrap("summary", summary);
        });
    }

    /** A staff member's answer to a submitted proposal, under each approval rule not yet answered. */
    private static JsonObject answer(StubServer server, Call call, String response, String reason) {
        JsonObject project = visible(server, call);
        if (!view(server, project, call.user).get("can_approve").getAsBoolean()) {
            throw new Fail(403, -403, "NO_PERMISSION_TIP");
        }
        JsonArray rules = new JsonArray();
        for (com.google.gson.JsonElement e : server.db.getAsJsonObject("settings").getAsJsonArray("projectSettings")) {
            if (StubServer.num(e.getAsJsonObject(), "ngo_id") == StubServer.num(project, "ngo_id")) {
                rules = e.getAsJsonObject().getAsJsonObject("approvalSettings").getAsJsonArray("rule");
            }
        }
        JsonObject approval = project.has("approval") ? project.getAsJsonObject("approval") : new JsonObject();
        boolean all = true;
        boolean answered = false;
        for (com.google.gson.JsonElement e : rules) {
            String role = e.getAsJsonObject().get("approval_role").getAsString();
            if (!approval.has(role) && !answered) {
                JsonObject record = new JsonObject();
                record.add("response_by_name", call.user.get("full_name"));
                record.add("response_by_desc", e.getAsJsonObject().get("description"));
                record.addProperty("reason", reason);
                record.addProperty("approval_role", role);
                record.addProperty("response", response);
                record.addProperty("response_time", StubServer.now());
                JsonArray records = new JsonArray();
                records.add(record);
                approval.add(role, records);
                answered = true;
            }
            all &= approval.has(role);
        }
        project.add("approval", approval);
        project.addProperty("status", "REJECT".equals(response) ? "REJECTED" : all ? "APPROVED" : "PROCESSING");
        project.add("receiver_id", call.user.get("id"));
        project.addProperty("received", StubServer.now());
        return Start.wrap("project", view(server, project, call.user));
    }

    /** Whether the user is a staff account of the proposal's NGO. */
    static boolean staff(StubServer server, JsonObject user, JsonObject project) {
        JsonObject ngo = NgoJobs.ngoOf(server, user);
        return ngo != null && StubServer.num(ngo, "id") == StubServer.num(project, "ngo_id");
    }

    /** The proposal in the path, when its author or its NGO's staff asks. */
    private static JsonObject visible(StubServer server, Call call) {
        JsonObject user = call.requireUser();
        JsonObject project = server.require("projects", call.param(0));
        if (!user.get("id").equals(project.get("user_id")) && !staff(server, user, project)) {
            throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
        }
        return project;
    }

    /** ScProjectModel with what this user may do with it. */
    private static JsonObject view(StubServer server, JsonObject stored, JsonObject user) {
        JsonObject project = stored.deepCopy();
        String status = stored.get("status").getAsString();
        project.addProperty("can_edit", user.get("id").equals(stored.get("user_id")) && EDITABLE.contains(status));
        project.addProperty("can_approve", staff(server, user, stored) && ("SUBMITTED".equals(status) || "PROCESSING".equals(status)));
        if (stored.has("receiver_id")) {
            project.add("receiver", Accounts.publicUser(server.find("users", stored.get("receiver_id").getAsInt())));
        }
        return project;
    }
}

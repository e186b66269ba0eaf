/*
 * Part of the stand-in REST server (see StubServer): people lists — the volunteer's own custom
 * users (children and others added with users/createCustomUser), picked when applying for them;
 * an NGO's volunteer directory (who applied to its jobs, claimed its records or was added by its
 * staff) with a volunteer's profile as the NGO sees it; and the NGO's other staff accounts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;

final class Volunteers {
    private Volunteers() {
    }

    static void register(StubServer server) {
        server.route("GET", "volunteers/customUsers/1/9999", call -> {
            JsonObject parent = call.requireUser();
            JsonArray users = new JsonArray();
            server.where("users", u -> parent.get("id").equals(u.get("parent_id"))).forEach(u -> users.add(Accounts.publicUser(u)));
            return Start.wrap("users", users);
        });
        for (String list : new String[]{"list", "slist"}) {
            server.route("GET", "volunteers/" + list + "/{}/1/9999", call -> {
                JsonArray users = new JsonArray();
                of(server, NgoJobs.ngo(server, call)).forEach(u -> users.add(Accounts.publicUser(u)));
                return Start.wrap("users", users);
            });
        }
        server.route("GET", "users/getPublicProfileForNgo/{}", call -> {
            JsonObject ngo = NgoJobs.ngo(server, call);
            JsonObject user = server.require("users", call.param(0));
            if (!of(server, ngo).contains(user)) {
                throw new Fail(403, -403, "NO_PERMISSION_TIP");
            }
            JsonObject profile = Accounts.fullProfile(server, user);
            double hours = 0;
            for (JsonObject checkin : Timesheets.served(server, user.get("id").getAsInt())) {
                if (NgoJobs.ofNgo(server, ngo, checkin.get("job_id").getAsInt())) {
                    hours += Timesheets.hours(server, checkin);
                }
            }
            profile.getAsJsonObject("social_cv").getAsJsonObject("performances").addProperty("ngo_total_hours", Links.round(hours));
            JsonObject answer = StubServer.ok(null);
            answer.add("profile", profile);
            return answer;
        });
        server.route("GET", "users/subUsers/1/1000", call -> {
            JsonObject me = call.requireUser();
            JsonObject ngo = NgoJobs.ngo(server, call);
            JsonArray users = new JsonArray();
            for (JsonObject user : server.where("users", u -> !u.equals(me) && ngo.equals(NgoJobs.ngoOf(server, u)))) {
                JsonObject shown = Accounts.publicUser(user);
                shown.addProperty("qb_id", Chats.qbId(server, user));
                users.add(shown);
            }
            return Start.wrap("users", users);
        });
    }

    /** The NGO's volunteers: applicants to its jobs, members by a claimed record, those its staff added. */
    static List<JsonObject> of(StubServer server, JsonObject ngo) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : server.list("users")) {
            JsonObject user = e.getAsJsonObject();
            int id = user.get("id").getAsInt();
            JsonObject parent = user.has("parent_id") ? server.find("users", user.get("parent_id").getAsInt()) : null;
            boolean applied = !server.where("applications", a -> StubServer.num(a, "user_id") == id
                    && NgoJobs.ofNgo(server, ngo, StubServer.num(a, "job_id"))).isEmpty();
            boolean member = user.has("member_of") && user.getAsJsonArray("member_of").asList().stream()
                    .anyMatch(m -> m.getAsJsonObject().get("id").equals(ngo.get("id")));
            if (applied || member || (parent != null && ngo.equals(NgoJobs.ngoOf(server, parent)))) {
                users.add(user);
            }
        }
        return users;
    }
}

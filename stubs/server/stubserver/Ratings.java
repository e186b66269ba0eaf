/*
 * Part of the stand-in REST server (see StubServer): ratings and feedback. A rating ("ratings"
 * collection) holds the scores of a template (settings.ratingTemplates) given for a job: by a
 * volunteer to the job's NGO (user_id 0), which settles that job's pending rating, or by the NGO to
 * a volunteer, or a comment staff add when approving hours. The answers of a job's
 * post-volunteering form go to "feedbacks".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Fail;

final class Ratings {
    private Ratings() {
    }

    static void register(StubServer server) {
        server.route("POST", "ratings/add", call -> {
            JsonObject by = call.requireUser();
            JsonObject job = server.require("jobs", call.str("job_id"));
            JsonArray scores = call.body.getAsJsonArray("ratings");
            if (scores == null || scores.size() == 0) {
                throw StubServer.bad("ERROR_MISSING_RATING");
            }
            boolean byNgo = NgoJobs.isStaff(server, by, job.get("id").getAsInt());
            JsonArray rated = new JsonArray();
            for (JsonElement e : scores) {
                // A score without a star or a comment was left unrated.
                String comment = StubServer.str(e.getAsJsonObject(), "OTHERS_COMMENT");
                if (StubServer.num(e.getAsJsonObject(), "rating") > 0 || (comment != null && !comment.trim().isEmpty())) {
                    rated.add(e);
                }
            }
            for (int userId : call.ints("user_ids")) {
                if (!byNgo && userId != by.get("id").getAsInt()) {
                    throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
                }
                if (!byNgo && Timesheets.served(server, userId).stream().noneMatch(c -> c.get("job_id").equals(job.get("id")))) {
                    throw StubServer.bad("ERROR_NOT_ATTENDED");
                }
                if (byNgo && rated.size() == 0) {
                    // Staff confirmed the hours without rating the volunteer.
                    continue;
                }
                JsonObject rating = new JsonObject();
                rating.add("job_id", job.get("id"));
                rating.add("ngo_id", job.getAsJsonObject("ngo").get("id"));
                rating.addProperty("user_id", byNgo ? userId : 0);
                rating.add("by_user_id", by.get("id"));
                rating.add("ratings", rated);
                rating.addProperty("created", StubServer.now());
                server.insert("ratings", rating);
                if (!byNgo) {
                    Timesheets.served(server, userId).stream().filter(c -> c.get("job_id").equals(job.get("id")))
                            .forEach(c -> c.addProperty("rated", true));
                }
            }
            return StubServer.ok(null);
        });
        server.route("GET", "ratings/list/user/{}", call -> {
            call.requireUser();
            return userRatings(server, server.require("users", call.param(0)), 0);
        });
        server.route("POST", "ratings/request", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.str("job_id"));
            for (int userId : call.ints("user_ids")) {
                if (server.where("checkins", c -> c.get("job_id").equals(job.get("id")) && StubServer.num(c, "user_id") == userId).isEmpty()) {
                    throw StubServer.bad("CHECKIN_NO_CHECKINS");
                }
            }
            return Start.wrap("user_rating_template", server.db.getAsJsonObject("settings").getAsJsonObject("ratingTemplates").get("user"));
        });
        server.route("POST", "ratings/addComment", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.str("job_id"));
            JsonObject user = server.require("users", call.str("user_id"));
            JsonArray scores = call.body.getAsJsonArray("ratings");
            if (scores == null || scores.size() == 0 || StubServer.str(scores.get(0).getAsJsonObject(), "OTHERS_COMMENT") == null
                    || StubServer.str(scores.get(0).getAsJsonObject(), "OTHERS_COMMENT").trim().isEmpty()) {
                throw StubServer.bad("ERROR_IS_REQUIRED");
            }
            if (hasComment(server, job.get("id").getAsInt(), user.get("id").getAsInt())) {
                throw StubServer.bad("ERROR_SYSTEM_ERROR");
            }
            JsonObject rating = new JsonObject();
            rating.add("job_id", job.get("id"));
            rating.add("ngo_id", job.getAsJsonObject("ngo").get("id"));
            rating.add("user_id", user.get("id"));
            rating.add("by_user_id", call.user.get("id"));
            rating.add("ratings", scores);
            rating.addProperty("created", StubServer.now());
            server.insert("ratings", rating);
            return StubServer.ok(null);
        });
        server.route("POST", "ratings/view", call -> {
            JsonObject job = NgoJobs.staffJob(server, call, call.str("job_id"));
            return userRatings(server, server.require("users", call.str("user_id")), job.get("id").getAsInt());
        });
        server.route("POST", "feedbacks/add", call -> {
            JsonObject user = call.requireUser();
            if (call.num("user_id") != 0 && call.num("user_id") != user.get("id").getAsInt()) {
                throw new Fail(403, -403, "ERROR_NOT_ALLOWED");
            }
            JsonObject feedback = call.body.deepCopy();
            feedback.add("user_id", user.get("id"));
            feedback.addProperty("created", StubServer.now());
            server.insert("feedbacks", feedback);
            return StubServer.ok(null);
        });
    }

    /** The ratings the user received (for one job, or all when jobId is 0), as the ratings screens read them. */
    private static JsonObject userRatings(StubServer server, JsonObject user, int jobId) {
        JsonObject ratings = new JsonObject();
        JsonObject infos = new JsonObject();
        for (JsonObject rating : server.where("ratings", r -> StubServer.num(r, "user_id") == user.get("id").getAsInt()
                && (jobId == 0 || StubServer.num(r, "job_id") == jobId))) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : rating.getAsJsonArray("ratings")) {
                JsonObject score = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("key_id", score.get("key_id"));
                row.add("rating", score.get("rating"));
                row.add("created", rating.get("created"));
                row.add("others_comment", score.get("OTHERS_COMMENT"));
                row.add("share_option", score.get("share_option"));
                JsonArray extras = new JsonArray();
                if (score.has("RATINGS_EXTRAS") && score.get("RATINGS_EXTRAS").isJsonObject()) {
                    score.getAsJsonObject("RATINGS_EXTRAS").entrySet().stream().filter(x -> x.getValue().getAsBoolean())
                            .forEach(x -> extras.add(x.getKey()));
                }
                row.add("extras", extras);
                rows.add(row);
            }
            String key = rating.get("id").getAsString();
            ratings.add(key, rows);
            JsonObject info = new JsonObject();
            info.addProperty("is_new", false);
            // The rated volunteer: the screens name them above the comment.
            info.add("user", Accounts.publicUser(user));
            info.add("job", Jobs.view(server, server.find("jobs", rating.get("job_id").getAsInt()), null));
            infos.add(key, info);
        }
        JsonObject answer = Start.wrap("user_ratings", ratings);
        answer.add("user_ratings_infos", infos);
        answer.add("user_average_ratings", averages(server, user.get("id").getAsInt()));
        answer.add("user_rating_template", server.db.getAsJsonObject("settings").getAsJsonObject("ratingTemplates").get("user"));
        return answer;
    }

    /** Whether staff left a comment on the volunteer for the job. */
    static boolean hasComment(StubServer server, int jobId, int userId) {
        for (JsonObject rating : server.where("ratings", r -> StubServer.num(r, "job_id") == jobId && StubServer.num(r, "user_id") == userId)) {
            for (JsonElement e : rating.getAsJsonArray("ratings")) {
                String comment = StubServer.str(e.getAsJsonObject(), "OTHERS_COMMENT");
                if ("COMMENTS".equals(StubServer.str(e.getAsJsonObject(), "key_id")) && comment != null && !comment.trim().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** ScUserAverageRatingsModel: each score's average over the ratings the user received. */
    static JsonObject averages(StubServer server, int userId) {
        Map<String, double[]> sums = new TreeMap<>();
        for (JsonObject rating : server.where("ratings", r -> StubServer.num(r, "user_id") == userId)) {
            for (JsonElement e : rating.getAsJsonArray("ratings")) {
                JsonObject score = e.getAsJsonObject();
                if (score.has("rating") && !score.get("rating").isJsonNull()) {
                    double[] sum = sums.computeIfAbsent(score.get("key_id").getAsString(), k -> new double[2]);
                    sum[0] += score.get("rating").getAsDouble();
                    sum[1]++;
                }
            }
        }
        JsonObject averages = new JsonObject();
        sums.forEach((key, sum) -> averages.addProperty(key, sum[0] / sum[1]));
        return averages;
    }
}

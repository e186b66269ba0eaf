/*
 * Part of the stand-in REST server (see StubServer): rewards. Suppliers ("reward_suppliers") offer
 * items ("reward_items", each costing "points" of its supplier's point source) that a volunteer
 * redeems with the points they hold ("points" on the user, by source). A redemption lowers the
 * points and the stock and is kept in "redemptions", the redemption history. An item is new to a
 * user until they have seen its supplier's list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Rewards {
    private Rewards() {
    }

    static void register(StubServer server) {
        server.route("GET", "rewards/suppliers", call -> Start.wrap("data", server.list("reward_suppliers")));
        server.route("GET", "rewards/items/{}", call -> {
            JsonObject supplier = server.require("reward_suppliers", call.param(0));
            JsonArray items = new JsonArray();
            for (JsonObject item : server.where("reward_items", i -> i.get("supplier_id").equals(supplier.get("id")))) {
                items.add(item(supplier, item, call.user));
                if (call.user != null && !seen(call.user).contains(item.get("item_id"))) {
                    seen(call.user).add(item.get("item_id"));
                }
            }
            return Start.wrap("data", items);
        });
        server.route("GET", "rewards/hasnew", call -> {
            JsonArray seen = seen(call.requireUser());
            JsonObject data = new JsonObject();
            data.addProperty("count", String.valueOf(server.where("reward_items", i -> !seen.contains(i.get("item_id"))).size()));
            return Start.wrap("data", data);
        });
        server.route("GET", "impacts/balance", call -> {
            JsonObject points = points(call.requireUser());
            double total = 0;
            for (java.util.Map.Entry<String, JsonElement> e : points.entrySet()) {
                total += e.getValue().getAsDouble();
            }
            JsonObject answer = Start.wrap("total_points", points);
            answer.addProperty("total_impacts", total);
            answer.add("point_sources", server.db.getAsJsonObject("settings").get("pointSources"));
            return answer;
        });
        server.route("POST", "rewards/redeem/{}/{}", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = server.findBy("reward_items", "item_id", call.param(0));
            int qty = Integer.parseInt(call.param(1));
            if (item == null || qty < 1) {
                throw StubServer.bad("ERROR_REGISTRATION_SYSTEM_ERROR");
            }
            JsonObject supplier = server.find("reward_suppliers", item.get("supplier_id").getAsInt());
            JsonObject shown = item(supplier, item, user);
            if (!shown.get("can_redeem").getAsBoolean() || item.get("available_qty").getAsInt() < qty) {
                return result(400, shown.get("can_redeem_message").isJsonNull() ? "Out of stock." : shown.get("can_redeem_message").getAsString());
            }
            String source = supplier.get("source").getAsString();
            int cost = item.get("points").getAsInt() * qty;
            points(user).addProperty(source, points(user).get(source).getAsDouble() - cost);
            item.addProperty("available_qty", item.get("available_qty").getAsInt() - qty);
            JsonObject redemption = new JsonObject();
            redemption.add("user_id", user.get("id"));
            redemption.add("item_id", item.get("item_id"));
            redemption.add("supplier_id", supplier.get("id"));
            redemption.add("title", item.get("title"));
            redemption.addProperty("qty", qty);
            redemption.addProperty("points", cost);
            redemption.add("options", call.body.get("redeemOptions"));
            redemption.addProperty("record_date", StubServer.now());
            server.insert("redemptions", redemption);
            return result(200, "Redeemed: " + item.get("title").getAsString() + ". " + cost + " points were used.");
        });
        server.route("POST", "users/getRedemptionHistory", call -> {
            JsonObject user = call.requireUser();
            String supplier = call.str("supplier_id");
            JsonArray history = new JsonArray();
            for (JsonObject r : server.where("redemptions", r -> r.get("user_id").equals(user.get("id"))
                    && (supplier == null || supplier.equals(r.get("supplier_id").getAsString())))) {
                JsonObject row = new JsonObject();
                row.add("record_date", r.get("record_date"));
                row.addProperty("record_type", "REDEEM");
                row.addProperty("impact_hours", String.valueOf(-r.get("points").getAsInt()));
                row.add("k", r.get("item_id"));
                row.addProperty("v", r.get("title").getAsString() + (r.get("qty").getAsInt() > 1 ? " x " + r.get("qty").getAsInt() : ""));
                history.add(row);
            }
            return Start.wrap("redemptions_histories", history);
        });
    }

    /** ScRewardsItemModel, with whether this user can redeem it now. */
    private static JsonObject item(JsonObject supplier, JsonObject stored, JsonObject user) {
        JsonObject item = stored.deepCopy();
        JsonObject from = new JsonObject();
        from.add("id", supplier.get("id"));
        from.add("source", supplier.get("source"));
        from.add("title", supplier.get("title"));
        item.add("supplier", from);
        String message = null;
        if (stored.get("available_qty").getAsInt() < 1) {
            message = "Out of stock.";
        } else if (user != null) {
            JsonElement held = points(user).get(supplier.get("source").getAsString());
            if (held == null || held.getAsDouble() < stored.get("points").getAsInt()) {
                message = "Not enough points: this item needs " + stored.get("points").getAsInt() + ".";
            }
        }
        item.addProperty("can_redeem", message == null);
        item.addProperty("can_redeem_message", message);
        return item;
    }

    private static JsonObject result(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", status == 200);
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject points(JsonObject user) {
        if (!user.has("points")) {
            user.add("points", new JsonObject());
        }
        return user.getAsJsonObject("points");
    }

    private static JsonArray seen(JsonObject user) {
        if (!user.has("rewards_seen")) {
            user.add("rewards_seen", new JsonArray());
        }
        return user.getAsJsonArray("rewards_seen");
    }
}

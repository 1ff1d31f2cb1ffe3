package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's coupons and games: a member's coupons and balance, paged; a coupon's page for
 * the app's WebView (also the page that a share links to); the games list and each game's page.
 * A coupon's or game's "url" in the data is relative to the server and answered in full.
 */
class Coupons {

	static final int PAGE_SIZE = 4;

	private final StandInServer server;

	Coupons(StandInServer server) {
		this.server = server;
		server.on("myCoupon", this::myCoupon);
		server.on("couponDetail", this::couponDetail);
		server.on("share", this::couponDetail);
		server.on("getGames", this::getGames);
		server.on("game", this::game);
	}

	private Object myCoupon(StandInServer.Call call) {
		String member = call.get("id_member");
		if (server.find("members", "id_member", member) == null) {
			return StandInServer.fail("请先登录");
		}
		JsonArray mine = new JsonArray();
		for (JsonElement element : server.list("coupons")) {
			if (element.getAsJsonObject().get("id_member").getAsString().equals(member)) {
				mine.add(element);
			}
		}
		int page = call.json.has("page") ? Math.max(1, call.json.get("page").getAsInt()) : 1;
		JsonArray coupons = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
			JsonObject coupon = mine.get(i).getAsJsonObject().deepCopy();
			coupon.remove("id_member");
			coupon.remove("description");
			absolute(coupon);
			coupons.add(coupon);
		}
		JsonObject balance = server.find("balances", "id_member", member);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("amount", balance == null ? "0.00" : balance.get("amount").getAsString());
		reply.add("coupon", coupons);
		reply.addProperty("pagecount", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		return reply;
	}

	private Object couponDetail(StandInServer.Call call) {
		JsonObject coupon = server.find("coupons", "id_log", call.query.getOrDefault("id_log", ""));
		if (coupon == null) {
			return page("优惠券", "<p>优惠券不存在</p>");
		}
		StringBuilder body = new StringBuilder();
		body.append("<img src=\"").append(StandInServer.PHOTO.substring(1))
				.append(text(coupon, "logo")).append("\" width=\"80\"/>");
		body.append("<h2>").append(text(coupon, "name")).append("</h2>");
		body.append("<p>").append(text(coupon, "description")).append("</p>");
		if (coupon.has("code")) {
			body.append("<p>券码: ").append(text(coupon, "code")).append("</p>");
		}
		if (coupon.has("end_time")) {
			body.append("<p>截止日期: ").append(text(coupon, "end_time")).append("</p>");
		}
		return page(text(coupon, "name"), body.toString());
	}

	private Object getGames(StandInServer.Call call) {
		JsonArray games = new JsonArray();
		for (JsonElement element : server.list("games")) {
			JsonObject game = element.getAsJsonObject().deepCopy();
			absolute(game);
			games.add(game);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", games);
		return reply;
	}

	private Object game(StandInServer.Call call) {
		JsonObject game = server.find("games", "id_game", call.query.getOrDefault("id_game", ""));
		if (game == null) {
			return page("游戏", "<p>游戏不存在</p>");
		}
		return page(text(game, "name"), "<h2>" + text(game, "name") + "</h2><p>"
				+ text(game, "friends") + "个好友在玩</p><p>会员: "
				+ call.query.getOrDefault("id_member", "") + "</p>");
	}

	private void absolute(JsonObject object) {
		if (object.has("url")) {
			object.addProperty("url", server.url() + object.get("url").getAsString());
		}
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;") : "";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}
}

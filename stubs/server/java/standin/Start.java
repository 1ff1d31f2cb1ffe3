package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's start of the app: the open cities, the goods categories, the ads of a city, a
 * member's unread notices and the friend link of a shared page.
 */
class Start {

	private final StandInServer server;

	Start(StandInServer server) {
		this.server = server;
		server.on("get_open_city", this::openCities);
		server.on("get_category", this::categories);
		server.on("get_ad", this::ads);
		server.on("checkMsg", this::checkMsg);
		server.on("bindFriend", this::bindFriend);
	}

	/** The served cities (flag "1") of "cities". */
	private Object openCities(StandInServer.Call call) {
		JsonArray citys = new JsonArray();
		for (JsonElement element : server.list("cities")) {
			JsonObject city = element.getAsJsonObject();
			if ("1".equals(city.get("flag").getAsString())) {
				JsonObject open = new JsonObject();
				open.add("id", city.get("id"));
				open.add("city", city.get("city"));
				open.add("point", city.get("point"));
				citys.add(open);
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.add("citys", citys);
		return reply;
	}

	private Object categories(StandInServer.Call call) {
		JsonObject reply = StandInServer.ok();
		reply.add("showlist", server.list("categories"));
		return reply;
	}

	/** The ads of the city asked for, or, for an id not served, of the city nearest the point. */
	private Object ads(StandInServer.Call call) {
		String city = call.get("city");
		if (server.find("cities", "id", city) == null) {
			city = nearestCity(call.get("point"));
		}
		JsonArray ad = new JsonArray();
		for (JsonElement element : server.list("ads")) {
			if (element.getAsJsonObject().get("city").getAsString().equals(city)) {
				ad.add(element);
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.add("ad", ad);
		return reply;
	}

	private String nearestCity(String point) {
		String nearest = "";
		double best = Double.MAX_VALUE;
		String[] at = point.split(",");
		if (at.length < 2) {
			return nearest;
		}
		for (JsonElement element : server.list("cities")) {
			JsonObject city = element.getAsJsonObject();
			String[] p = city.get("point").getAsString().split(",");
			double dx = Double.parseDouble(p[0]) - Double.parseDouble(at[0]);
			double dy = Double.parseDouble(p[1]) - Double.parseDouble(at[1]);
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = city.get("id").getAsString();
			}
		}
		return nearest;
	}

	/** The member's unread notices, counted. */
	private Object checkMsg(StandInServer.Call call) {
		int unread = 0;
		for (JsonElement element : server.list("notices")) {
			JsonObject notice = element.getAsJsonObject();
			if (notice.get("id_member").getAsString().equals(call.get("id_member"))
					&& "0".equals(notice.get("read").getAsString())) {
				unread++;
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.addProperty("notice", String.valueOf(unread));
		return reply;
	}

	/** Links the member and the friend who shared the page, both ways. */
	private Object bindFriend(StandInServer.Call call) {
		String member = call.get("id_member");
		String friend = call.get("friend_id");
		if (server.find("members", "id_member", member) == null) {
			return StandInServer.fail("请先登录");
		}
		if (server.find("members", "id_member", friend) == null) {
			return StandInServer.fail("该好友不存在");
		}
		if (member.equals(friend)) {
			return StandInServer.fail("不能添加自己为好友");
		}
		for (JsonElement element : server.list("friends")) {
			JsonObject link = element.getAsJsonObject();
			if (link.get("id_member").getAsString().equals(member)
					&& link.get("friend_id").getAsString().equals(friend)) {
				return StandInServer.fail("你们已经是好友了");
			}
		}
		link(member, friend);
		link(friend, member);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "添加好友成功");
		return reply;
	}

	private void link(String member, String friend) {
		JsonObject link = new JsonObject();
		link.addProperty("id_friend", server.nextId("friends", "id_friend"));
		link.addProperty("id_member", member);
		link.addProperty("friend_id", friend);
		server.list("friends").add(link);
	}
}

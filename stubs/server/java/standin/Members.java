package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The stand-in's my page: a member's tasks grouped by date with the counts of the profile card,
 * the avatar and profile, friends grouped by letter, notices and the WeChat QR picture.
 * Tasks ("tasks") are the member's joins of activities ("actives"), with the receipts
 * ("uploads") sent to them, each passed one worth 10 gold; friends ("friends") link two members.
 */
class Members {

	private static final String[] PROFILE = { "name", "sex", "age", "phone", "address" };

	private final StandInServer server;

	Members(StandInServer server) {
		this.server = server;
		server.on("myTask", this::myTask);
		server.on("uploadHead", this::uploadHead);
		server.on("updateInfo", this::updateInfo);
		server.on("myFriend", this::myFriend);
		server.on("getMsg", this::getMsg);
		server.on("getWeixinImg", this::getWeixinImg);
	}

	private JsonObject member(StandInServer.Call call) {
		return server.find("members", "id_member", call.get("id_member"));
	}

	private static String text(JsonObject object, String key, String otherwise) {
		return object != null && object.has(key) ? object.get(key).getAsString() : otherwise;
	}

	private List<JsonObject> of(String key, String member) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement element : server.list(key)) {
			if (element.getAsJsonObject().get("id_member").getAsString().equals(member)) {
				mine.add(element.getAsJsonObject());
			}
		}
		return mine;
	}

	/**
	 * The member's tasks under their dates ("2024年05月01日", newest first), with the gold, the
	 * friends and the tasks counted. Without a member: no tasks and nothing counted.
	 */
	private Object myTask(StandInServer.Call call) {
		String member = call.get("id_member");
		TreeMap<String, JsonArray> days = new TreeMap<String, JsonArray>();
		int gold = 0;
		for (JsonObject task : of("tasks", member)) {
			JsonObject active = server.find("actives", "id_active", task.get("id_active").getAsString());
			int passed = 0;
			for (JsonElement element : server.list("uploads")) {
				JsonObject upload = element.getAsJsonObject();
				if (upload.get("id_task").getAsString().equals(task.get("id_task").getAsString())
						&& upload.get("status").getAsString().equals("1")) {
					passed++;
				}
			}
			gold += 10 * passed;
			String created = task.get("create_time").getAsString();
			String day = created.substring(0, 4) + "年" + created.substring(5, 7) + "月" + created.substring(8, 10) + "日";
			JsonObject row = new JsonObject();
			for (String key : new String[] { "active_type", "active_name", "coupon_type", "ticket_times", "rule",
					"market_name", "id_market", "store_type", "logo", "description", "rebate_amount" }) {
				row.addProperty(key, text(active, key, ""));
			}
			row.addProperty("brand_logo", text(active, "logo", ""));
			row.addProperty("address", text(server.find("markets", "id", text(active, "id_market", "")), "address", ""));
			row.add("id_task", task.get("id_task"));
			row.add("id_active", task.get("id_active"));
			row.add("id_member", task.get("id_member"));
			row.addProperty("create_time", created);
			row.addProperty("c_time", created);
			row.addProperty("cr_time", day);
			row.addProperty("finish_count", String.valueOf(passed));
			// all receipts passed: done, or with a rebate (a brand's task) the rebate to collect
			boolean done = passed >= Integer.parseInt(text(active, "ticket_times", "1"));
			boolean rebate = done && text(active, "store_type", "").equals("2");
			row.addProperty("status", rebate ? "4" : done ? "1" : "0");
			row.addProperty("status_name", rebate ? "可领返现" : done ? "已完成" : "进行中");
			row.addProperty("flag", text(task, "flag", "1"));
			row.addProperty("is_friend", text(task, "is_friend", "0"));
			days.computeIfAbsent(day, d -> new JsonArray()).add(row);
		}
		JsonArray list = new JsonArray();
		for (String day : days.descendingKeySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("times", day);
			group.add("task", days.get(day));
			list.add(group);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", list);
		reply.addProperty("goldCount", String.valueOf(gold));
		reply.addProperty("friendCount", String.valueOf(of("friends", member).size()));
		reply.addProperty("activeCount", String.valueOf(of("tasks", member).size()));
		return reply;
	}

	/** Keeps the picture as the member's head. */
	private Object uploadHead(StandInServer.Call call) {
		JsonObject member = member(call);
		if (member == null) {
			return StandInServer.fail("请先登录");
		}
		if (call.file == null || call.file.length == 0) {
			return StandInServer.fail("请选择图片");
		}
		try {
			member.addProperty("head", server.keep(call.file, "head"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject reply = StandInServer.ok();
		reply.add("memberlist", Accounts.memberlist(member));
		return reply;
	}

	private Object updateInfo(StandInServer.Call call) {
		JsonObject member = member(call);
		if (member == null) {
			return StandInServer.fail("请先登录");
		}
		for (String key : PROFILE) {
			if (call.json.has(key)) {
				member.addProperty(key, call.get(key));
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.add("memberlist", Accounts.memberlist(member));
		return reply;
	}

	/** The member's friends under the first letters of their names' pinyin ("#" when unknown). */
	private Object myFriend(StandInServer.Call call) {
		TreeMap<String, JsonArray> letters = new TreeMap<String, JsonArray>();
		for (JsonObject link : of("friends", call.get("id_member"))) {
			JsonObject friend = server.find("members", "id_member", link.get("friend_id").getAsString());
			String name = text(friend, "name", "");
			String py = initial(name);
			JsonObject one = new JsonObject();
			one.add("friend_id", link.get("friend_id"));
			one.addProperty("id_friend", text(link, "id_friend", link.get("friend_id").getAsString()));
			one.add("id_member", link.get("id_member"));
			one.addProperty("friend_name", name);
			one.addProperty("head", text(friend, "head", ""));
			one.addProperty("py", py);
			letters.computeIfAbsent(py, l -> new JsonArray()).add(one);
		}
		JsonArray list = new JsonArray();
		for (String letter : letters.keySet()) {
			if (!letter.equals("#")) {
				list.add(group(letter, letters.get(letter)));
			}
		}
		if (letters.containsKey("#")) {
			list.add(group("#", letters.get("#")));
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", list);
		return reply;
	}

	/**
	 * The upper-case first letter of the name's pinyin, worked out from the name as it is now;
	 * "#" for an empty name or one that starts with neither a letter nor a Chinese character.
	 */
	static String initial(String name) {
		if (name.isEmpty()) {
			return "#";
		}
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
		String letter = (pinyin != null && pinyin.length > 0 ? pinyin[0] : name).substring(0, 1).toUpperCase();
		return letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#";
	}

	private static JsonObject group(String letter, JsonArray friends) {
		JsonObject group = new JsonObject();
		group.addProperty("py", letter);
		group.add("friend", friends);
		return group;
	}

	/** The member's notices, newest first; they count as read from then on. */
	private Object getMsg(StandInServer.Call call) {
		List<JsonObject> notices = of("notices", call.get("id_member"));
		notices.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
		JsonArray list = new JsonArray();
		for (JsonObject notice : notices) {
			JsonObject one = new JsonObject();
			one.add("title", notice.get("title"));
			one.add("content", notice.get("content"));
			one.add("create_time", notice.get("create_time"));
			list.add(one);
			notice.addProperty("read", "1");
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", list);
		return reply;
	}

	/** The WeChat QR picture, under the photo path. */
	private Object getWeixinImg(StandInServer.Call call) {
		JsonObject reply = StandInServer.ok();
		reply.addProperty("path", text(server.data, "weixin", ""));
		return reply;
	}
}

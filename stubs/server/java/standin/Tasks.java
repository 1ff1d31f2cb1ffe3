package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The stand-in's receipt-photo tasks: the activities of a city ("actives"), a member's task on an
 * activity ("tasks", made when the member joins) and the receipts uploaded to a task ("uploads",
 * status "0" in review, "1" passed, "2" refused with its error_code).
 */
class Tasks {

	private final StandInServer server;

	Tasks(StandInServer server) {
		this.server = server;
		server.on("actives", this::actives);
		server.on("myNewActive", this::myNewActive);
		server.on("attendActive", this::attendActive);
		server.on("lookTask", this::lookTask);
		server.on("uploadTicket", this::uploadTicket);
		server.on("replaceTicket", this::replaceTicket);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The activities of the city sent (of every city when none is sent). */
	private Object actives(StandInServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement element : server.list("actives")) {
			JsonObject active = element.getAsJsonObject();
			if (call.get("city").isEmpty() || call.get("city").equals(active.get("city").getAsString())) {
				list.add(active);
			}
		}
		JsonObject reply = StandInServer.ok();
		reply.add("list", list);
		return reply;
	}

	/** The activity of the member's latest task. */
	private Object myNewActive(StandInServer.Call call) {
		JsonObject latest = null;
		for (JsonElement element : server.list("tasks")) {
			JsonObject task = element.getAsJsonObject();
			if (task.get("id_member").getAsString().equals(call.get("id_member"))) {
				latest = task;
			}
		}
		JsonObject reply = StandInServer.ok();
		if (latest != null) {
			JsonObject actives = new JsonObject();
			actives.add("active_name", active(latest).get("active_name"));
			actives.add("create_time", latest.get("create_time"));
			reply.add("actives", actives);
		}
		return reply;
	}

	/** An activity by its id, or by the uid that an activity of type "2" is sent under. */
	private JsonObject active(String id) {
		JsonObject active = server.find("actives", "id_active", id);
		return active != null ? active : server.find("actives", "uid", id);
	}

	private JsonObject active(JsonObject task) {
		return active(task.get("id_active").getAsString());
	}

	/** Joins the member to the activity: its task, made on the first join. */
	private Object attendActive(StandInServer.Call call) {
		JsonObject active = active(call.get("id_active"));
		if (active == null) {
			return StandInServer.fail("活动不存在");
		}
		if (server.find("members", "id_member", call.get("id_member")) == null) {
			return task(active, null, call.get("id_member"));
		}
		String id = active.get("id_active").getAsString();
		JsonObject task = null;
		for (JsonElement element : server.list("tasks")) {
			JsonObject one = element.getAsJsonObject();
			if (one.get("id_member").getAsString().equals(call.get("id_member"))
					&& one.get("id_active").getAsString().equals(id)) {
				task = one;
			}
		}
		if (task == null) {
			task = new JsonObject();
			task.addProperty("id_task", server.nextId("tasks", "id_task"));
			task.addProperty("id_member", call.get("id_member"));
			task.addProperty("id_active", id);
			task.addProperty("create_time", now("yyyy-MM-dd HH:mm:ss"));
			server.list("tasks").add(task);
		}
		return task(active, task, call.get("id_member"));
	}

	private Object lookTask(StandInServer.Call call) {
		JsonObject task = server.find("tasks", "id_task", call.get("id_task"));
		if (task == null || !task.get("id_member").getAsString().equals(call.get("id_member"))) {
			return StandInServer.fail("任务不存在");
		}
		return task(active(task), task, call.get("id_member"));
	}

	/**
	 * A task as the task screens read it: tCount members joined, desc "uploads/ticket_times", the
	 * uploads in "list" and the member's friends in "friendlist" (flag "1" when tagged on one of
	 * the uploads). Without a member (task null) it has the counts only, and error "1".
	 */
	private JsonObject task(JsonObject active, JsonObject task, String member) {
		String id = active.get("id_active").getAsString();
		int joined = 0;
		for (JsonElement element : server.list("tasks")) {
			if (element.getAsJsonObject().get("id_active").getAsString().equals(id)) {
				joined++;
			}
		}
		JsonArray uploads = new JsonArray();
		String tagged = ",";
		if (task != null) {
			for (JsonElement element : server.list("uploads")) {
				JsonObject upload = element.getAsJsonObject();
				if (upload.get("id_task").getAsString().equals(task.get("id_task").getAsString())) {
					uploads.add(upload);
					tagged += upload.get("friend_id").getAsString() + ",";
				}
			}
		}
		JsonObject reply = task == null ? StandInServer.fail("请先登录") : StandInServer.ok();
		reply.addProperty("tCount", String.valueOf(joined));
		reply.addProperty("desc", uploads.size() + "/" + active.get("ticket_times").getAsString());
		reply.add("active_type", active.get("active_type"));
		reply.add("list", uploads);
		JsonArray friends = new JsonArray();
		for (JsonElement element : server.list("friends")) {
			JsonObject friend = element.getAsJsonObject();
			if (friend.get("id_member").getAsString().equals(member)) {
				JsonObject other = server.find("members", "id_member", friend.get("friend_id").getAsString());
				JsonObject one = new JsonObject();
				one.addProperty("flag", tagged.contains("," + friend.get("friend_id").getAsString() + ",") ? "1" : "2");
				one.add("friend_id", friend.get("friend_id"));
				one.add("friend_name", other.get("name"));
				one.addProperty("py", Members.initial(other.get("name").getAsString()));
				one.add("head", other.get("head"));
				friends.add(one);
			}
		}
		reply.add("friendlist", friends);
		if (task != null) {
			reply.add("id_task", task.get("id_task"));
		}
		return reply;
	}

	private String keep(byte[] picture) {
		try {
			return server.keep(picture, "ticket");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The fields of a receipt that both upload calls carry. */
	private static String receipt(StandInServer.Call call, JsonObject upload) {
		for (String key : Arrays.asList("total", "number", "create_time")) {
			if (call.get(key).trim().isEmpty()) {
				return "小票信息不完整";
			}
			upload.addProperty(key, call.get(key));
		}
		if (call.file == null || call.file.length == 0) {
			return "没有收到小票照片";
		}
		return null;
	}

	/** A new receipt on the member's task, kept in review. */
	private Object uploadTicket(StandInServer.Call call) {
		JsonObject task = server.find("tasks", "id_task", call.get("id_task"));
		if (task == null || !task.get("id_member").getAsString().equals(call.get("id_member"))) {
			return StandInServer.fail("任务不存在");
		}
		int count = 0;
		for (JsonElement element : server.list("uploads")) {
			if (element.getAsJsonObject().get("id_task").getAsString().equals(call.get("id_task"))) {
				count++;
			}
		}
		if (count >= active(task).get("ticket_times").getAsInt()) {
			return StandInServer.fail("该任务的小票已传满");
		}
		JsonObject upload = new JsonObject();
		String problem = receipt(call, upload);
		if (problem != null) {
			return StandInServer.fail(problem);
		}
		upload.addProperty("id_uploads_log", server.nextId("uploads", "id_uploads_log"));
		upload.add("id_task", task.get("id_task"));
		upload.addProperty("friend_id", call.get("friend_id"));
		upload.addProperty("savepath", keep(call.file));
		upload.addProperty("upload_time", now("yyyy-MM-dd HH:mm"));
		upload.addProperty("status", "0");
		upload.addProperty("error_code", "审核中");
		server.list("uploads").add(upload);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "小票已上传，请等待审核");
		return reply;
	}

	/** A new picture and fields for one of the member's receipts, back in review. */
	private Object replaceTicket(StandInServer.Call call) {
		JsonObject upload = server.find("uploads", "id_uploads_log", call.get("id_uploads_log"));
		JsonObject task = upload == null ? null
				: server.find("tasks", "id_task", upload.get("id_task").getAsString());
		if (task == null || !task.get("id_member").getAsString().equals(call.get("id_member"))) {
			return StandInServer.fail("小票不存在");
		}
		JsonObject fields = new JsonObject();
		String problem = receipt(call, fields);
		if (problem != null) {
			return StandInServer.fail(problem);
		}
		for (String key : fields.keySet()) {
			upload.add(key, fields.get(key));
		}
		upload.addProperty("savepath", keep(call.file));
		upload.addProperty("upload_time", now("yyyy-MM-dd HH:mm"));
		upload.addProperty("status", "0");
		upload.addProperty("error_code", "审核中");
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "小票已重新上传，请等待审核");
		return reply;
	}
}

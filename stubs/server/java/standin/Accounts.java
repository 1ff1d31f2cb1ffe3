package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's accounts: members with phone and password, SMS codes (made per phone and
 * printed to the server's log instead of sent), passwords and phone validation.
 */
class Accounts {

	private static final String[] MEMBER_KEYS = { "id_member_info", "id_member", "validate", "sex",
			"name", "phone", "age", "address", "head" };

	private final StandInServer server;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	Accounts(StandInServer server) {
		this.server = server;
		server.on("login", this::login);
		server.on("checkPhone", this::checkPhone);
		server.on("sendCode", this::sendCode);
		server.on("checkCode", this::checkCode);
		server.on("register", this::register);
		server.on("forgetPassword", this::forgetPassword);
		server.on("setPassword", this::setPassword);
		server.on("validatePhone", this::validatePhone);
	}

	JsonObject member(String id) {
		return server.find("members", "id_member", id);
	}

	/** The member's public fields, as "memberlist" carries them. */
	static JsonObject memberlist(JsonObject member) {
		JsonObject list = new JsonObject();
		for (String key : MEMBER_KEYS) {
			list.add(key, member.get(key));
		}
		return list;
	}

	private Object login(StandInServer.Call call) {
		JsonObject member = server.find("members", "phone", call.get("phone"));
		if (member == null || !member.get("password").getAsString().equals(call.get("password"))) {
			return StandInServer.fail("用户名或密码错误");
		}
		JsonObject reply = StandInServer.ok();
		reply.add("memberlist", memberlist(member));
		return reply;
	}

	private Object checkPhone(StandInServer.Call call) {
		if (call.get("phone").isEmpty()) {
			return StandInServer.fail("手机号不能为空");
		}
		if (server.find("members", "phone", call.get("phone")) != null) {
			return StandInServer.fail("该手机号已注册");
		}
		return StandInServer.ok();
	}

	private Object sendCode(StandInServer.Call call) {
		String phone = call.get("phone");
		if (phone.isEmpty()) {
			return StandInServer.fail("手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		StandInServer.LOG.info("sendCode phone=" + phone + " flag=" + call.get("flag") + " code=" + code);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "验证码已发送");
		return reply;
	}

	private Object checkCode(StandInServer.Call call) {
		String code = codes.get(call.get("phone"));
		if (code == null || !code.equals(call.get("code"))) {
			return StandInServer.fail("验证码错误");
		}
		codes.remove(call.get("phone"));
		return StandInServer.ok();
	}

	private Object register(StandInServer.Call call) {
		String phone = call.get("phone");
		if (phone.isEmpty() || server.find("members", "phone", phone) != null) {
			return StandInServer.fail("该手机号已注册");
		}
		if (call.get("password").length() < 6) {
			return StandInServer.fail("密码不能少于6位");
		}
		JsonObject member = new JsonObject();
		String id = server.nextId("members", "id_member");
		member.addProperty("id_member", id);
		member.addProperty("id_member_info", id);
		member.addProperty("phone", phone);
		member.addProperty("password", call.get("password"));
		member.addProperty("validate", "0");
		for (String key : new String[] { "name", "sex", "age", "address", "head" }) {
			member.addProperty(key, "");
		}
		member.addProperty("city", call.get("city"));
		server.list("members").add(member);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "注册成功");
		return reply;
	}

	private Object forgetPassword(StandInServer.Call call) {
		JsonObject member = server.find("members", "phone", call.get("phone"));
		if (member == null) {
			return StandInServer.fail("该手机号未注册");
		}
		return changePassword(member, call.get("password"));
	}

	private Object setPassword(StandInServer.Call call) {
		JsonObject member = member(call.get("id_member"));
		if (member == null) {
			return StandInServer.fail("请先登录");
		}
		return changePassword(member, call.get("password"));
	}

	private Object changePassword(JsonObject member, String password) {
		if (password.length() < 6) {
			return StandInServer.fail("密码不能少于6位");
		}
		member.addProperty("password", password);
		JsonObject reply = StandInServer.ok();
		reply.addProperty("description", "修改成功");
		return reply;
	}

	private Object validatePhone(StandInServer.Call call) {
		JsonObject member = member(call.get("id_member"));
		if (member == null) {
			return StandInServer.fail("请先登录");
		}
		member.addProperty("phone", call.get("phone"));
		member.addProperty("validate", "1");
		JsonObject reply = StandInServer.ok();
		reply.add("memberlist", memberlist(member));
		return reply;
	}
}

/*
 * Part of the stand-in for the company's backend: logging in and the staff members' data.
 */
package stub;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Staff {

	/** The fields of a staff member that the app reads, without the password. */
	static final String[] FIELDS = { "sid", "cid", "username", "phone", "telephone", "email",
			"category", "avatar", "birthday", "gender", "avatarUpdateTime", "qq", "position" };

	static JSONObject view(JSONObject staff) throws Exception {
		return new JSONObject(staff, FIELDS);
	}

	static void register(final Backend backend) {
		// user and pw: the password, or the passwork token handed out at the last login
		backend.route(Backend.LOGIN, (form, none) -> {
			JSONObject staff = backend.find("staff", "account", form.get("user"));
			String pw = form.get("pw");
			if (staff == null || pw == null || pw.isEmpty()
					|| !pw.equals(staff.getString("password")) && !pw.equals(staff.optString("passwork"))) {
				return Backend.reply(0, "用户名或密码错误");
			}
			staff.put("passwork", UUID.randomUUID().toString().replace("-", ""));
			backend.startSession(staff.getString("sid"));
			return Backend.reply(1, "登录成功")
					.put("userList", new JSONArray().put(view(staff).put("passwork", staff.get("passwork"))))
					.put("tagList", backend.state.getJSONArray("tags"));
		});
		backend.route("/getUser", (form, me) -> {
			JSONObject staff = backend.find("staff", "sid", form.get("sid"));
			return staff == null ? Backend.reply(0, "没有这个员工") : Backend.reply(1, "").put("list", view(staff));
		});
	}
}

/*
 * Part of the stand-in for the company's backend: logging in and the staff members' data.
 */
package stub;

import java.nio.charset.StandardCharsets;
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
		// the company's staff, for the directory
		backend.route("/communication", (form, me) -> {
			JSONArray staff = backend.state.getJSONArray("staff");
			JSONArray list = new JSONArray();
			for (int i = 0; i < staff.length(); i++) {
				list.put(view(staff.getJSONObject(i)));
			}
			return Backend.reply(1, "").put("list", list);
		});
		// the logged-in member's own changes: the fields sent; year, month and day for the
		// birthday; oldpassword, newpassword and rnewpassword; photo100 and photo50 (then photo32
		// in a second post), which become the avatar's pictures
		backend.route("/editStaff", (form, me) -> {
			if (form.containsKey("newpassword")) {
				if (!me.getString("password").equals(form.get("oldpassword"))) {
					return Backend.reply(0, "原密码不正确");
				}
				if (form.get("newpassword").isEmpty() || !form.get("newpassword").equals(form.get("rnewpassword"))) {
					return Backend.reply(0, "新密码与确认密码不一致");
				}
				me.put("password", form.get("newpassword"));
			}
			JSONObject changed = new JSONObject();
			for (String field : new String[] { "telephone", "phone", "email", "qq", "position", "gender" }) {
				if (form.containsKey(field)) {
					me.put(field, form.get(field));
					changed.put(field, form.get(field));
				}
			}
			if (form.containsKey("year")) {
				me.put("birthday", Reminds.day(form.get("year") + "-" + form.get("month") + "-" + form.get("day")));
				changed.put("birthday", me.get("birthday"));
			}
			String[][] photos = { { "photo100", "_1.jpg" }, { "photo50", "_3.jpg" }, { "photo32", "_2.jpg" } };
			for (String[] photo : photos) {
				if (form.containsKey(photo[0])) {
					backend.putPicture(me.getString("avatar") + photo[1],
							form.get(photo[0]).getBytes(StandardCharsets.ISO_8859_1));
					me.put("avatarUpdateTime", Backend.now());
					changed.put("avatarUpdateTime", me.get("avatarUpdateTime"));
				}
			}
			backend.addEvent("staff", me, new JSONObject().put("action", "editStaff")
					.put("password", form.containsKey("newpassword")).put("changed", changed));
			return Backend.reply(1, "修改成功");
		});
	}
}

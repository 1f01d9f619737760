/*
 * Part of the stand-in for the company's backend: the staff members' reminders about their
 * clients (state list "reminders", which /serviceLog adds to: rid, sid, clientID, class, remark,
 * Ctime, Etime (yyyy-M-d, the day to remind on), isCL ("1" once cleared)).
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class Reminds {

	static void register(final Backend backend) {
		// the logged-in member's reminders not cleared yet; remindCount: those due (Etime today or
		// before), which carry isRemind "1"
		backend.route("/getRemind", (form, me) -> {
			JSONArray reminds = backend.state.getJSONArray("reminders");
			JSONArray list = new JSONArray();
			int due = 0;
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (int i = 0; i < reminds.length(); i++) {
				JSONObject remind = reminds.getJSONObject(i);
				if (!me.getString("sid").equals(remind.getString("sid")) || "1".equals(remind.optString("isCL"))) {
					continue;
				}
				JSONObject client = backend.find("clients", "cid", remind.getString("clientID"));
				JSONObject company = client == null ? null
						: backend.find("companies", "id", client.optString("companyid"));
				boolean isDue = day(remind.getString("Etime")).compareTo(today) <= 0;
				due += isDue ? 1 : 0;
				list.put(new JSONObject().put("rid", remind.getString("rid"))
						.put("isRemind", isDue ? "1" : "0")
						.put("Ctime", remind.getString("Ctime")).put("Etime", remind.getString("Etime"))
						.put("class", remind.getString("class")).put("remark", remind.getString("remark"))
						.put("clientName", client == null ? "" : client.getString("clientname"))
						.put("companyName", company == null ? "" : company.getString("companyname"))
						.put("clientID", remind.getString("clientID")));
			}
			return Backend.reply(1, "").put("remindList", list).put("remindCount", due);
		});
		// rid: the reminder the member clears (不再提醒)
		backend.route("/remindCL", (form, me) -> {
			JSONObject remind = backend.find("reminders", "rid", form.get("rid"));
			if (remind == null || !me.getString("sid").equals(remind.getString("sid"))) {
				return Backend.reply(0, "没有这个提醒");
			}
			remind.put("isCL", "1");
			backend.addEvent("remind", me, new JSONObject().put("action", "remindCL")
					.put("rid", remind.getString("rid")).put("cid", remind.getString("clientID")));
			return Backend.reply(1, "");
		});
	}

	/** A day as yyyy-MM-dd, whether its month and day are padded or not. */
	static String day(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(text));
	}
}

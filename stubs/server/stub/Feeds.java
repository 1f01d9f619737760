/*
 * Part of the stand-in for the company's backend: the two activity feeds of MainActivity, the
 * client events and the lock events of a month, grouped by day. Each reply is built from the
 * state's "events" (kind "client": status 1 added, 2 edited, 3 new record, with cid or companyid;
 * kind "lock": status 4..11, with the lockLog entry's logid) and the action HTML is written from
 * them.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Feeds {

	static void register(final Backend backend) throws Exception {
		datesFromToday(backend.state.getJSONArray("events"));
		// date (yyyy-MM-dd: its month), lastDay (optional: only the days before it) -> count (all
		// the events of the kind), list {day: [{action, time, updatetime, company, status}]}
		backend.route("/clientActionList", (form, staff) -> feed(backend, "client", form));
		backend.route("/lockActionList", (form, staff) -> feed(backend, "lock", form));
	}

	/**
	 * Seeded events carry their time relative to today: daysAgo, or monthsAgo with day; clock is
	 * the time of day. They become "time" here, so the current month always has events.
	 */
	static void datesFromToday(JSONArray events) throws Exception {
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			if (!event.has("daysAgo") && !event.has("monthsAgo")) {
				continue;
			}
			Calendar cal = Calendar.getInstance();
			if (event.has("monthsAgo")) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, -event.getInt("monthsAgo"));
				cal.set(Calendar.DAY_OF_MONTH, Math.min(event.getInt("day"), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} else {
				cal.add(Calendar.DAY_OF_MONTH, -event.getInt("daysAgo"));
			}
			event.put("time", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + " "
					+ event.optString("clock", "09:00:00"));
			event.remove("daysAgo");
			event.remove("monthsAgo");
			event.remove("day");
			event.remove("clock");
		}
	}

	static JSONObject feed(Backend backend, String kind, Map<String, String> form) throws Exception {
		String month = form.get("date").substring(0, 7);
		String lastDay = form.get("lastDay");
		JSONArray events = backend.state.getJSONArray("events");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			if (kind.equals(event.optString("kind"))) {
				found.add(event);
			}
		}
		// newest first within each day
		Collections.sort(found, (a, b) -> b.optString("time").compareTo(a.optString("time")));
		JSONObject list = new JSONObject();
		int count = 0;
		for (JSONObject event : found) {
			JSONObject row = "client".equals(kind) ? clientRow(backend, event) : lockRow(backend, event);
			if (row == null) {
				continue;
			}
			count++;
			String time = event.getString("time");
			row.put("time", time.substring(11, 16)).put("updatetime", time).put("status", event.getInt("status"));
			String day = time.substring(0, 10);
			if (!day.startsWith(month) || lastDay != null && !lastDay.isEmpty() && day.compareTo(lastDay) >= 0) {
				continue;
			}
			if (!list.has(day)) {
				list.put(day, new JSONArray());
			}
			list.getJSONArray(day).put(row);
		}
		return Backend.reply(1, "").put("count", count).put("list", list);
	}

	static String clientLink(JSONObject client) {
		return "<a href=\"javascript:void(0)\" onclick=\"showClick('" + client.optString("cid") + "')\">"
				+ client.optString("clientname") + "</a>";
	}

	static String lockLink(String keyNum) {
		return "<a href=\"javascript:void(0)\" onclick=\"showLock('" + keyNum + "')\">" + keyNum + "</a>";
	}

	static String company(Backend backend, JSONObject client) {
		return client == null ? "" : Locks.name(backend, "companies", "id", client.optString("companyid"), "companyname");
	}

	/**
	 * A client event: "添加了 / 编辑了 / 为 ... 添加新客户记录" and the client's link. A company's
	 * event (companyid, no cid) links the company's name to its first client.
	 */
	static JSONObject clientRow(Backend backend, JSONObject event) throws Exception {
		JSONObject client = backend.find("clients", "cid", event.optString("cid"));
		String link = client == null ? null : clientLink(client);
		if (client == null && event.has("companyid")) {
			client = backend.find("clients", "companyid", event.getString("companyid"));
			link = client == null ? null : clientLink(new JSONObject().put("cid", client.getString("cid"))
					.put("clientname", company(backend, client)));
		}
		if (client == null) {
			return null;
		}
		String[] words = { "", "添加了", "编辑了", "为" };
		int status = event.getInt("status");
		String action = (status < words.length ? words[status] : "") + link
				+ (status == 3 ? "添加新客户记录" : "");
		return new JSONObject().put("action", action).put("company", company(backend, client));
	}

	/** A lock event, written from its lockLog entry as the lock feed's status has it. */
	static JSONObject lockRow(Backend backend, JSONObject event) throws Exception {
		JSONObject entry = backend.find("lockLog", "logid", event.optString("logid"));
		if (entry == null) {
			return null;
		}
		JSONObject client = backend.find("clients", "cid", entry.optString("clientid"));
		JSONObject noClient = new JSONObject().put("cid", "").put("clientname", "");
		String clientLink = clientLink(client == null ? noClient : client);
		String keyNum = entry.getString("key_num");
		String action;
		switch (event.getInt("status")) {
		case 4:
		case 5:
		case 6:
			action = entry.getString("statusT") + lockLink(keyNum) + "给" + clientLink;
			break;
		case 7:
			action = "为" + clientLink + "升级为" + lockLink(keyNum);
			break;
		case 8:
			action = "为" + clientLink + "更换为" + lockLink(entry.optString("new_key", keyNum));
			break;
		case 9:
			action = "收回" + clientLink + "的<a href=\"javascript:void(0)\" onclick=\"showLook('" + keyNum + "')\">"
					+ keyNum + "</a>";
			break;
		case 10:
			action = "为" + lockLink(keyNum) + "添加新备注";
			break;
		default:
			action = "生成" + lockLink(keyNum) + "等<b>" + entry.optInt("count", 1) + "</b>个锁";
			break;
		}
		return new JSONObject().put("action", action).put("company", company(backend, client));
	}
}

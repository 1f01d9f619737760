/*
 * Part of the stand-in for the company's backend: clients, their companies, service records and
 * the district tree, with the client searches. A client in the state keeps ids (companyid; district
 * = its own area, or "" to take its company's; tag = tag ids; teamtag = team tag letters L..R;
 * sid = responsible staff); clientView() and companyView() add the names and lists the app shows.
 * Each change adds a "client" event: status 1 added, 2 edited, 3 service record added, with the
 * client's cid (a company edit names no client: its event carries companyid instead).
 */
package stub;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Clients {

	/** The text fields of a client that /updateClient changes, as the app posts them. */
	static final String[] CLIENT_FIELDS = { "clientname", "nicename", "gender", "mark", "telephone",
			"phone", "qq", "email", "fax", "department", "position", "office", "address", "ride",
			"landmarks", "stay" };

	/** The reminder class of each service record type (status 1 visit, 2 call, 3 post). */
	static final String[] REMIND_CLASSES = { "iconService", "iconPhone", "iconOther" };

	/** The area and the districts above it, province first. */
	static LinkedList<JSONObject> chain(Backend backend, String id) {
		LinkedList<JSONObject> chain = new LinkedList<JSONObject>();
		JSONObject district = backend.find("districts", "id", id);
		for (int i = 0; district != null && i < 5; i++) {
			chain.addFirst(district);
			district = backend.find("districts", "id", district.optString("parent"));
		}
		return chain;
	}

	/** The chain's ids or names joined by commas: "1,2,3" or "上海市,上海市,徐汇区". */
	static String join(LinkedList<JSONObject> chain, String field) {
		StringBuilder text = new StringBuilder();
		for (JSONObject district : chain) {
			text.append(text.length() > 0 ? "," : "").append(district.optString(field));
		}
		return text.toString();
	}

	/** The tags of the ids ("1,6") as the app reads them: name, colorid (the tag's place 1..7). */
	static JSONArray tagInfo(Backend backend, String ids) throws Exception {
		JSONArray tags = backend.state.getJSONArray("tags");
		JSONArray info = new JSONArray();
		for (int i = 0; i < tags.length(); i++) {
			JSONObject tag = tags.getJSONObject(i);
			if (("," + ids + ",").contains("," + tag.getString("id") + ",")) {
				info.put(new JSONObject().put("name", tag.getString("name")).put("colorid", i + 1));
			}
		}
		return info;
	}

	/** The client with every field the detail page, the searches and the colleague list read. */
	static JSONObject clientView(Backend backend, JSONObject client) throws Exception {
		JSONObject company = backend.find("companies", "id", client.getString("companyid"));
		String own = client.optString("district");
		JSONArray teamTags = new JSONArray();
		for (String letter : client.optString("teamtag").split(",")) {
			if (!letter.isEmpty()) {
				teamTags.put(letter);
			}
		}
		return new JSONObject(client, new String[] { "cid", "clientname", "nicename", "gender", "mark",
				"telephone", "phone", "qq", "email", "fax", "department", "position", "office", "address",
				"ride", "landmarks", "stay", "tag", "priority" })
				.put("companyname", company == null ? "" : company.getString("companyname"))
				.put("district", join(chain(backend, own.isEmpty() && company != null
						? company.getString("district") : own), "id"))
				.put("local", join(chain(backend, own), "name"))
				.put("taginfo", tagInfo(backend, client.optString("tag")).toString())
				.put("tooltipList", teamTags.toString());
	}

	static JSONObject companyView(Backend backend, JSONObject company) throws Exception {
		JSONArray clients = backend.state.getJSONArray("clients");
		int count = 0;
		for (int i = 0; i < clients.length(); i++) {
			if (company.getString("id").equals(clients.getJSONObject(i).getString("companyid"))) {
				count++;
			}
		}
		LinkedList<JSONObject> chain = chain(backend, company.getString("district"));
		return new JSONObject(company, new String[] { "companyname", "address", "ride", "landmarks",
				"stay" }).put("cid", company.getString("id")).put("local", join(chain, "name"))
				.put("district", join(chain, "id")).put("clientCount", String.valueOf(count))
				.put("taginfo", tagInfo(backend, company.optString("tag")).toString());
	}

	/**
	 * /search and /advancedSearch: the clients the filter lets through, a page of them, and the
	 * count of all; status 0 with a msg when none does.
	 */
	static JSONObject page(Backend backend, Map<String, String> form, Filter filter) throws Exception {
		JSONArray clients = backend.state.getJSONArray("clients");
		int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
		int size = form.containsKey("size") ? Integer.parseInt(form.get("size")) : 30;
		JSONArray found = new JSONArray();
		int count = 0;
		for (int i = 0; i < clients.length(); i++) {
			JSONObject client = clientView(backend, clients.getJSONObject(i));
			if (filter.holds(client)) {
				if (count >= (page - 1) * size && count < page * size) {
					found.put(client);
				}
				count++;
			}
		}
		return Backend.reply(count > 0 ? 1 : 0, count > 0 ? "" : "没有找到相关客户").put("clientList", found)
				.put("count", count);
	}

	interface Filter {
		boolean holds(JSONObject client) throws Exception;
	}

	/** Whether the comma-separated list holds any of the comma-separated values. */
	static boolean anyOf(String list, String values) {
		for (String value : values.split(",")) {
			if (("," + list + ",").contains("," + value + ",")) {
				return true;
			}
		}
		return false;
	}

	static JSONObject client(Backend backend, String cid) {
		return backend.find("clients", "cid", cid);
	}

	static void register(final Backend backend) {
		// did → the districts under it ("0": the provinces)
		backend.route("/district", (form, staff) -> {
			JSONArray districts = backend.state.getJSONArray("districts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < districts.length(); i++) {
				JSONObject district = districts.getJSONObject(i);
				if (district.getString("parent").equals(form.get("did"))) {
					list.put(new JSONObject(district, new String[] { "id", "name" }));
				}
			}
			return Backend.reply(1, "").put("districtList", list);
		});

		// dStr (district ids "p,c,m", or "" for the company's of client cid) → names "p,c,m"
		backend.route("/districtDetail", (form, staff) -> {
			String dStr = form.get("dStr") == null ? "" : form.get("dStr");
			String area = dStr.substring(dStr.lastIndexOf(',') + 1);
			JSONObject client = client(backend, form.get("cid"));
			if (area.isEmpty() && client != null) {
				area = backend.find("companies", "id", client.getString("companyid")).getString("district");
			}
			return Backend.reply(1, "").put("districtList", join(chain(backend, area), "name"));
		});

		// cid → the client, its company, service records (newest first), locks and colleagues
		backend.route("/clientDetail", (form, staff) -> {
			JSONObject client = client(backend, form.get("cid"));
			if (client == null) {
				return Backend.reply(0, "没有这个客户");
			}
			JSONObject company = backend.find("companies", "id", client.getString("companyid"));
			JSONArray records = backend.state.getJSONArray("serviceRecords");
			JSONArray serviceLog = new JSONArray();
			for (int i = records.length() - 1; i >= 0; i--) {
				JSONObject record = records.getJSONObject(i);
				if (record.getString("clientid").equals(client.getString("cid"))) {
					JSONObject by = backend.find("staff", "sid", record.getString("sid"));
					serviceLog.put(new JSONObject(record, new String[] { "status", "mark", "date" })
							.put("category", by.getString("category")).put("staffname", by.getString("username")));
				}
			}
			JSONArray locks = backend.state.optJSONArray("locks");
			JSONArray longle = new JSONArray();
			for (int i = 0; locks != null && i < locks.length(); i++) {
				if (locks.getJSONObject(i).getString("clientid").equals(client.getString("cid"))) {
					longle.put(Locks.view(backend, locks.getJSONObject(i)));
				}
			}
			JSONArray clients = backend.state.getJSONArray("clients");
			JSONArray colleagues = new JSONArray();
			for (int i = 0; i < clients.length(); i++) {
				JSONObject other = clients.getJSONObject(i);
				if (other.getString("companyid").equals(client.getString("companyid")) && other != client) {
					colleagues.put(clientView(backend, other));
				}
			}
			JSONArray tags = backend.state.getJSONArray("tags");
			JSONArray companyTag = new JSONArray();
			for (int i = 0; i < tags.length(); i++) {
				companyTag.put(new JSONObject().put("colorid", i + 1).put("name", tags.getJSONObject(i).getString("name"))
						.put("tid", tags.getJSONObject(i).getString("id")));
			}
			return Backend.reply(1, "").put("clientList", clientView(backend, client))
					.put("companyList", companyView(backend, company)).put("serviceLogList", serviceLog)
					.put("longleList", longle).put("colleague", colleagues).put("companyTag", companyTag);
		});

		// search: a word in the client's name, nickname, company, numbers, department or position
		backend.route("/search", (form, staff) -> {
			String word = form.get("search") == null ? "" : form.get("search").trim().toLowerCase();
			return page(backend, form, client -> (client.getString("clientname") + "\n"
					+ client.getString("nicename") + "\n" + client.getString("companyname") + "\n"
					+ client.getString("telephone") + "\n" + client.getString("phone") + "\n"
					+ client.getString("department") + "\n" + client.getString("position"))
					.toLowerCase().contains(word));
		});

		// tag (tag ids), teamTag (letters), lv1, lv2, lv3 (province, city, area ids; "-1": any): each
		// one given must hold
		backend.route("/advancedSearch", (form, staff) -> page(backend, form, client -> {
			String[] district = (client.getString("district") + ",,").split(",", -1);
			String[] lv = { "lv1", "lv2", "lv3" };
			for (int i = 0; i < lv.length; i++) {
				if (form.containsKey(lv[i]) && !"-1".equals(form.get(lv[i]))
						&& !anyOf(district[i], form.get(lv[i]))) {
					return false;
				}
			}
			JSONObject stored = client(backend, client.getString("cid"));
			return (!form.containsKey("tag") || anyOf(stored.optString("tag"), form.get("tag")))
					&& (!form.containsKey("teamTag") || anyOf(stored.optString("teamtag"), form.get("teamTag")));
		}));

		// searchDbInforItem → the companies whose name holds it
		backend.route("/searchCompany", (form, staff) -> {
			String word = form.get("searchDbInforItem") == null ? "" : form.get("searchDbInforItem").trim();
			JSONArray companies = backend.state.getJSONArray("companies");
			JSONArray list = new JSONArray();
			for (int i = 0; i < companies.length(); i++) {
				JSONObject company = companies.getJSONObject(i);
				if (company.getString("companyname").contains(word)) {
					list.put(new JSONObject(companyView(backend, company), new String[] { "cid", "companyname", "local" }));
				}
			}
			return Backend.reply(1, "").put("companyList", list);
		});

		// clientID with cid: moves the client to that company; without cid: makes the company of
		// companyName, lv23, nature, fax, webservice, address, landmarks, stay, ride and moves it there
		backend.route("/changeCompany", (form, staff) -> {
			JSONObject client = client(backend, form.get("clientID"));
			if (client == null) {
				return Backend.reply(0, "没有这个客户");
			}
			String companyid = form.get("cid");
			if (companyid == null) {
				companyid = backend.nextId("companies", "id");
				backend.state.getJSONArray("companies").put(new JSONObject().put("id", companyid)
						.put("companyname", form.get("companyName")).put("district", form.get("lv23"))
						.put("type", form.get("nature")).put("fax", form.get("fax"))
						.put("website", form.get("webservice")).put("address", form.get("address"))
						.put("landmarks", form.get("landmarks")).put("stay", form.get("stay"))
						.put("ride", form.get("ride")).put("tag", ""));
			} else if (backend.find("companies", "id", companyid) == null) {
				return Backend.reply(0, "没有这个单位");
			}
			client.put("companyid", companyid);
			backend.addEvent("client", staff, new JSONObject().put("status", 2).put("cid", client.getString("cid")));
			return Backend.reply(1, "修改成功");
		});

		// cid (the company's), companyName, Lv21..Lv23, address, ride, landmarks, stay, tagALD
		// (tag ids; none given: no tags)
		backend.route("/updateCompany", (form, staff) -> {
			JSONObject company = backend.find("companies", "id", form.get("cid"));
			if (company == null) {
				return Backend.reply(0, "没有这个单位");
			}
			company.put("companyname", form.get("companyName"));
			for (String field : new String[] { "address", "ride", "landmarks", "stay" }) {
				if (form.containsKey(field)) {
					company.put(field, form.get(field));
				}
			}
			if (form.containsKey("Lv23")) {
				company.put("district", form.get("Lv23"));
			}
			company.put("tag", form.containsKey("tagALD") ? form.get("tagALD") : "");
			backend.addEvent("client", staff, new JSONObject().put("status", 2).put("companyid", company.getString("id")));
			return Backend.reply(1, "修改成功");
		});

		// cid, the changed CLIENT_FIELDS, Lv21..Lv23, tagALD (tag ids), teamTag (letters); a
		// missing tagALD or teamTag leaves none
		backend.route("/updateClient", (form, staff) -> {
			JSONObject client = client(backend, form.get("cid"));
			if (client == null) {
				return Backend.reply(0, "没有这个客户");
			}
			for (String field : CLIENT_FIELDS) {
				if (form.containsKey(field)) {
					client.put(field, form.get(field));
				}
			}
			if (form.containsKey("Lv23")) {
				client.put("district", form.get("Lv23"));
			}
			client.put("tag", form.containsKey("tagALD") ? form.get("tagALD") : "");
			client.put("teamtag", form.containsKey("teamTag") ? form.get("teamTag") : "");
			backend.addEvent("client", staff, new JSONObject().put("status", 2).put("cid", client.getString("cid")));
			return Backend.reply(1, "修改成功");
		});

		// cid, status (1 visit, 2 call, 3 post), mark, y, m, d; Remind=1 adds a reminder on time
		// (y-m-d) with remark
		backend.route("/serviceLog", (form, staff) -> {
			JSONObject client = client(backend, form.get("cid"));
			if (client == null) {
				return Backend.reply(0, "没有这个客户");
			}
			JSONObject record = new JSONObject().put("id", backend.nextId("serviceRecords", "id"))
					.put("clientid", client.getString("cid")).put("sid", staff.getString("sid"))
					.put("status", form.get("status")).put("mark", form.get("mark"))
					.put("date", String.format("%s-%02d-%02d", form.get("y"), Integer.parseInt(form.get("m")),
							Integer.parseInt(form.get("d"))));
			backend.state.getJSONArray("serviceRecords").put(record);
			if ("1".equals(form.get("Remind"))) {
				backend.state.getJSONArray("reminders").put(new JSONObject()
						.put("rid", backend.nextId("reminders", "rid")).put("sid", staff.getString("sid"))
						.put("clientID", client.getString("cid")).put("Ctime", Backend.now().substring(0, 10))
						.put("Etime", form.get("time")).put("remark", form.get("remark"))
						.put("class", REMIND_CLASSES[Integer.parseInt(form.get("status")) - 1]));
			}
			backend.addEvent("client", staff, new JSONObject().put("status", 3).put("cid", client.getString("cid"))
					.put("recordid", record.getString("id")));
			return Backend.reply(1, "提交成功");
		});
	}
}

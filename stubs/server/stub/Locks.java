/*
 * Part of the stand-in for the company's backend: the locks (software keys lent, sold or given to
 * clients), their log and the products. A lock in the state keeps ids (product_id, clientid, sid =
 * responsible staff); view() adds the names the app shows. Each lock log entry carries the lock
 * feed's status: 4 lent, 5 sold, 6 given, 7 upgraded to a product, 8 changed for another lock, 9
 * recovered, 10 note, 11 made (with count); /addLockLog appends one and a "lock" event naming it.
 */
package stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Locks {

	/** The app's longleStatus → the log's status and its word. */
	static final String[][] KINDS = { { "3", "4", "借出" }, { "4", "5", "销售" }, { "9", "6", "赠送" },
			{ "5", "7", "升级" }, { "6", "8", "更换" }, { "7", "9", "收回" }, { "8", "10", "备注" } };

	static String name(Backend backend, String list, String field, String id, String nameField) {
		JSONObject item = backend.find(list, field, id);
		return item == null ? "" : item.optString(nameField);
	}

	/** A lock with every field the app reads (search results, client detail, lock detail). */
	static JSONObject view(Backend backend, JSONObject lock) throws Exception {
		return new JSONObject(lock, new String[] { "lid", "key_num", "product_id", "category",
				"make_day", "alloted_time", "year", "statusT", "statuslog", "clientid" })
				.put("product", name(backend, "products", "pid", lock.getString("product_id"), "title"))
				.put("client", name(backend, "clients", "cid", lock.getString("clientid"), "clientname"))
				.put("responsible", name(backend, "staff", "sid", lock.getString("sid"), "username"));
	}

	/** /lockNo (and LockActivity's first page in the tests): the locks whose number, product or
	 * client holds lockNo, a page of them. */
	public static JSONObject lockNo(Backend backend, String lockNo, int page, int size) throws Exception {
		JSONArray locks = backend.state.getJSONArray("locks");
		JSONArray found = new JSONArray();
		String key = lockNo == null ? "" : lockNo.trim().toLowerCase();
		int count = 0;
		for (int i = 0; i < locks.length(); i++) {
			JSONObject lock = view(backend, locks.getJSONObject(i));
			if ((lock.getString("key_num") + "\n" + lock.getString("product") + "\n"
					+ lock.getString("client")).toLowerCase().contains(key)) {
				if (count >= (page - 1) * size && count < page * size) {
					found.put(lock);
				}
				count++;
			}
		}
		return Backend.reply(1, "").put("lockList", found).put("count", count);
	}

	static void register(final Backend backend) {
		backend.route("/lockNo", (form, staff) -> lockNo(backend, form.get("lockNo"),
				Integer.parseInt(form.get("page")), Integer.parseInt(form.get("size"))));

		// lid → the lock as it is now and its log, newest first
		backend.route("/lockLog", (form, staff) -> {
			JSONObject lock = backend.find("locks", "lid", form.get("lid"));
			if (lock == null) {
				return Backend.reply(0, "没有这个锁");
			}
			JSONArray logs = backend.state.getJSONArray("lockLog");
			JSONArray log = new JSONArray();
			for (int i = logs.length() - 1; i >= 0; i--) {
				JSONObject entry = logs.getJSONObject(i);
				if (entry.getString("lid").equals(lock.getString("lid"))) {
					log.put(new JSONObject().put("date", entry.getString("date"))
							.put("statusT", entry.getString("statusT"))
							.put("category", lock.getString("category"))
							.put("responsible", name(backend, "staff", "sid", entry.getString("sid"), "username"))
							.put("product", name(backend, "products", "pid", entry.getString("product_id"), "title"))
							.put("client", name(backend, "clients", "cid", entry.getString("clientid"), "clientname")));
				}
			}
			return Backend.reply(1, "").put("lock", view(backend, lock)).put("lockLog", log);
		});

		backend.route("/getProudct", (form, staff) -> Backend.reply(1, "")
				.put("product", backend.state.getJSONArray("products")));

		// searchDbInforItem → the clients whose name or company holds it
		backend.route("/getClient", (form, staff) -> {
			String key = form.get("searchDbInforItem");
			JSONArray clients = backend.state.getJSONArray("clients");
			JSONArray found = new JSONArray();
			for (int i = 0; i < clients.length(); i++) {
				JSONObject client = clients.getJSONObject(i);
				String company = name(backend, "companies", "id", client.getString("companyid"), "companyname");
				if (client.getString("clientname").contains(key) || company.contains(key)) {
					found.put(new JSONObject().put("cid", client.getString("cid"))
							.put("clientname", client.getString("clientname")).put("companyname", company));
				}
			}
			return Backend.reply(1, "").put("client", found);
		});

		// searchDbInforItem → the free locks (no client) whose number holds it
		backend.route("/getLongle", (form, staff) -> {
			String key = form.get("searchDbInforItem").toLowerCase();
			JSONArray locks = backend.state.getJSONArray("locks");
			JSONArray found = new JSONArray();
			for (int i = 0; i < locks.length(); i++) {
				JSONObject lock = locks.getJSONObject(i);
				if (lock.getString("clientid").isEmpty() && lock.getString("key_num").toLowerCase().contains(key)) {
					found.put(new JSONObject(view(backend, lock), new String[] { "lid", "product", "key_num" }));
				}
			}
			return Backend.reply(1, "").put("longle", found);
		});

		backend.route("/addLockLog", (form, staff) -> add(backend, form, staff));
	}

	/** klid, longleStatus and its field → the lock changed as the kind says, and its log entry. */
	static JSONObject add(Backend backend, Map<String, String> form, JSONObject staff) throws Exception {
		JSONObject lock = backend.find("locks", "lid", form.get("klid"));
		String[] kind = null;
		for (String[] k : KINDS) {
			if (k[0].equals(form.get("longleStatus"))) {
				kind = k;
			}
		}
		if (lock == null || kind == null) {
			return Backend.reply(0, "没有这个锁或操作");
		}
		JSONObject entry = new JSONObject().put("logid", backend.nextId("lockLog", "logid"))
				.put("lid", lock.getString("lid")).put("key_num", lock.getString("key_num"))
				.put("status", Integer.parseInt(kind[1])).put("statusT", kind[2]);
		String text = kind[2];
		switch (kind[1]) {
		case "4":
		case "5":
		case "6": {
			// browseClient, sellClient or giftClient: "clientname-companyname"
			String who = form.get("4".equals(kind[1]) ? "browseClient" : "5".equals(kind[1]) ? "sellClient" : "giftClient");
			JSONObject client = null;
			JSONArray clients = backend.state.getJSONArray("clients");
			for (int i = 0; who != null && i < clients.length(); i++) {
				JSONObject c = clients.getJSONObject(i);
				if (who.equals(c.getString("clientname") + "-"
						+ name(backend, "companies", "id", c.getString("companyid"), "companyname"))) {
					client = c;
				}
			}
			if (client == null) {
				return Backend.reply(0, "没有这个客户");
			}
			lock.put("clientid", client.getString("cid")).put("statusT", kind[2]).put("sid", staff.getString("sid"));
			text = kind[2] + "给" + client.getString("clientname");
			break;
		}
		case "7": {
			JSONObject product = backend.find("products", "title", form.get("newProduct"));
			if (product == null) {
				return Backend.reply(0, "没有这个产品");
			}
			lock.put("product_id", product.getString("pid"));
			text = "升级为" + product.getString("title");
			break;
		}
		case "8": {
			// key_num: "new key number-product"
			String keyNum = form.get("key_num");
			JSONObject other = keyNum == null || keyNum.indexOf('-') < 0 ? null
					: backend.find("locks", "key_num", keyNum.substring(0, keyNum.indexOf('-')));
			if (other == null || !other.getString("clientid").isEmpty()) {
				return Backend.reply(0, "没有这个新锁");
			}
			other.put("clientid", lock.getString("clientid")).put("statusT", lock.getString("statusT"))
					.put("sid", lock.getString("sid"));
			entry.put("new_lid", other.getString("lid")).put("new_key", other.getString("key_num"));
			text = "更换为" + other.getString("key_num");
			break;
		}
		case "9":
			text = "收回";
			break;
		default:
			entry.put("mark", form.get("mark"));
			text = form.get("mark");
			break;
		}
		entry.put("clientid", lock.getString("clientid")).put("product_id", lock.getString("product_id"))
				.put("sid", staff.getString("sid")).put("date", Backend.now());
		if ("8".equals(kind[1]) || "9".equals(kind[1])) {
			lock.put("clientid", "").put("statusT", "收回");
		}
		lock.put("statuslog", text);
		backend.state.getJSONArray("lockLog").put(entry);
		backend.addEvent("lock", staff, new JSONObject().put("lid", lock.getString("lid"))
				.put("logid", entry.getString("logid")).put("status", entry.getInt("status")));
		return Backend.reply(1, "操作成功");
	}
}

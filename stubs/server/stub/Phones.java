/*
 * Part of the stand-in for the company's backend: the caller card, the client that a phone number
 * belongs to.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class Phones {

	static void register(final Backend backend) {
		// phone -> info: "false", or the client (with companyname and local) as JSON text
		backend.route("/getClientByPhone", (form, staff) -> {
			JSONObject client = byPhone(backend, form.get("phone"));
			if (client == null) {
				return Backend.reply(1, "").put("info", "false");
			}
			JSONObject info = new JSONObject(client.toString());
			JSONObject company = backend.find("companies", "id", client.optString("companyid"));
			String district = client.optString("district");
			if (district.isEmpty() && company != null) {
				district = company.optString("district");
			}
			info.put("companyname", company == null ? "" : company.optString("companyname"));
			info.put("local", new JSONArray(Clients.chain(backend, district)).toString());
			return Backend.reply(1, "").put("info", info.toString());
		});
	}

	/** The client whose telephone or phone holds the number (dashes left out), or null. */
	static JSONObject byPhone(Backend backend, String phone) throws Exception {
		JSONArray clients = backend.state.getJSONArray("clients");
		String wanted = phone == null ? "" : phone.replace("-", "");
		for (int i = 0; !wanted.isEmpty() && i < clients.length(); i++) {
			JSONObject client = clients.getJSONObject(i);
			String numbers = client.optString("telephone") + "," + client.optString("phone");
			for (String number : numbers.split("[^0-9-]+")) {
				if (wanted.equals(number.replace("-", ""))) {
					return client;
				}
			}
		}
		return null;
	}
}

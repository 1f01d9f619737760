/*
 * Turns the contact activity response into maps in the shared MainActivity.contactsData, then
 * posts what 98 to the fragment's dummyHandler. isFirst decides whether two day groups are read or
 * one, and whether arg2 is 101. The finally block then calls mainGetNotifyList on every success
 * path.
 */
package cn.com.talsavio.cld.ui;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ContactListResponseHandler extends AsyncHttpResponseHandler {
	private final MainActivity.DummySectionFragment fragment;
	private final boolean isFirst;

	ContactListResponseHandler(MainActivity.DummySectionFragment fragment, boolean isFirst) {
		this.fragment = fragment;
		this.isFirst = isFirst;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String repsonse = new String(responseBody);
			// A non-200 code, or a status other than 1, returns with no message, but
			// mainGetNotifyList still runs from finally.
			if (statusCode != 200) {
				return;
			}

			JSONObject jsonObject = new JSONObject(repsonse);

			int status = jsonObject.getInt("status");

			if (1 != status) {
				return;
			}

			int contactCount = jsonObject.getInt("count");
			// An empty result still posts 98, marked by arg1 100, and adds no maps.
			if (contactCount < 1) {
				Message message = fragment.dummyHandler.obtainMessage(98);
				message.arg1 = 100;
				if (!isFirst) {
					message.arg2 = 101;
				}
				fragment.dummyHandler.sendMessage(message);
				return;
			}

			List<String> keyList = new ArrayList<String>();

			String listStr = jsonObject.getString("list");

			if (listStr != null && !"".equals(listStr) && listStr.length() > 5) {
				JSONObject listObject = new JSONObject(listStr);

				Iterator it = listObject.keys();
				while (it.hasNext()) {
					keyList.add(it.next().toString());
				}

				// Sorting and then reversing orders the day keys from greatest to smallest as
				// strings. The loop therefore reads the top two when isFirst and the top one
				// otherwise.
				Collections.sort(keyList);
				Collections.reverse(keyList);

				int keyEndIndex = 2;

				if (isFirst) {
					keyEndIndex = 2;
				} else {
					keyEndIndex = 1;
				}

				for (int index = 0; index < keyEndIndex && index < keyList.size(); index++) {
					String curdayStr = keyList.get(index);

					if (listStr.contains(curdayStr)) {
						String todayList = listObject.getString(curdayStr);

						JSONArray arr = new JSONArray(todayList);
						for (int i = 0; i < arr.length(); i++) {

							Map<String, String> mapTemp = new HashMap<String, String>();

							JSONObject temp = (JSONObject) arr.get(i);

							String actionStr = temp.getString("action");
							String timeStr = temp.getString("time");
							mapTemp.put("time", timeStr);
							String updatetimeStr = temp.getString("updatetime");
							mapTemp.put("updatetime", updatetimeStr);
							String companyStr = temp.getString("company");
							mapTemp.put("companyName", companyStr);

							int statu = temp.getInt("status");

							// A status outside 1 to 3 leaves action1 and action2 absent from the
							// map.
							if (1 == statu) {
								mapTemp.put("action1", "添加了");
								mapTemp.put("action2", "");
							} else if (2 == statu) {
								mapTemp.put("action1", "编辑了");
								mapTemp.put("action2", "");
							} else if (3 == statu) {
								mapTemp.put("action1", "为");
								mapTemp.put("action2", "添加新客户记录");
							}

							// For an action such as <a onclick="showClick('42')">Bob</a>, the text
							// before the last </a> is cut after its last > to give Bob.
							int endIndex = actionStr.lastIndexOf("</a>");
							String tempStr = actionStr.substring(0, endIndex);

							tempStr = tempStr.substring(tempStr.lastIndexOf(">") + 1);
							mapTemp.put("clientName", tempStr);

							// Adding 11 skips showClick and the (' after it, and the last quote
							// ends the id, giving 42 in that example.
							int startIndex = actionStr.lastIndexOf("showClick") + 11;
							endIndex = actionStr.lastIndexOf("'");
							tempStr = actionStr.substring(startIndex, endIndex);
							mapTemp.put("clientId", tempStr);

							// The day is the last two characters of the key, so a key ending in 07
							// gives 07.
							String daytempStr = curdayStr.substring(
									curdayStr.length() - 2, curdayStr.length());
							mapTemp.put("day", daytempStr);
							MainActivity.contactsData.add(mapTemp);

						}
					}
				}
			}

			Message message = fragment.dummyHandler.obtainMessage(98);
			if (!isFirst) {
				message.arg2 = 101;
			}
			fragment.dummyHandler.sendMessage(message);

		} catch (Exception e) {
			// A missing field, or a marker absent from action, throws into this catch. Maps
			// already added stay, and no 98 is sent.
			e.printStackTrace();
		} finally {
			fragment.mainGetNotifyList();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A failed request only logs. It posts nothing and skips mainGetNotifyList.
		Log.e("onFailure", "地区获取失败onFailure");
	}

}

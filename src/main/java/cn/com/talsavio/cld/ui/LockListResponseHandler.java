/*
 * Answers two kinds of lock request with one class. dayKeyed, fixed by the constructor used, sends
 * both onSuccess and onFailure down either the search path or the day-keyed feed path. The search
 * path reads lockList and count, then either hands lockList to the fragment's dummyHandler or
 * opens LockActivity; any failure there goes through searchFailed. The feed path appends one map
 * per activity entry to the shared MainActivity.locksData, leaves the last day read in
 * fragment.lastDayStr and ends with message 99 to dummyHandler. Feed entries get their names and
 * ids by cutting text out of an HTML-like action string.
 */
package cn.com.talsavio.cld.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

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

/**
 * The (fragment, type, keyString) form answers a lock search: a type of 0 posts the lock list to
 * the fragment's dummyHandler. A type of 1 opens LockActivity with the search key. Any other type
 * does nothing after parsing.
 *
 * The (fragment, isFirst) form parses a day-keyed lock activity list into MainActivity.locksData
 * and signals fragment.dummyHandler with message 99. isFirst sets how many day groups are read
 * and whether arg2 is set to 101.
 */
class LockListResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;
	private final int type;
	private final String keyString;
	private final boolean isFirst;
	/** Set by the day-keyed feed's constructor. */
	private final boolean dayKeyed;

	LockListResponseHandler(MainActivity.DummySectionFragment fragment, int type,
			String keyString) {
		this.fragment = fragment;
		this.type = type;
		this.keyString = keyString;
		// The search form never reads isFirst, and dayKeyed false routes every callback to the
		// search path.
		this.isFirst = false;
		this.dayKeyed = false;

	}

	LockListResponseHandler(MainActivity.DummySectionFragment fragment, boolean isFirst) {
		this.fragment = fragment;
		this.isFirst = isFirst;
		// A type of -1 matches neither search branch, and the feed path never reads type or
		// keyString.
		this.type = -1;
		this.keyString = null;
		this.dayKeyed = true;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (dayKeyed) {
			onFeedSuccess(statusCode, headers, responseBody);
		} else {
			onSearchSuccess(statusCode, headers, responseBody);
		}
	}

	private void onSearchSuccess(int statusCode, Header[] header, byte[] byteArr) {
		try {
			String repsonse = new String(byteArr);
			if (statusCode == 200) {
				// 此处为JSON数据格式

				JSONObject jsonObject = new JSONObject(repsonse);

				// Both keys are read before type is checked, so a reply that lacks either one
				// fails the search whatever the type.
				String lockList = jsonObject.getString("lockList");
				String count = jsonObject.getString("count");
				if (type == 0) {
					// Type 0 sends message 100 with arg1 101 and lockList in its bundle. An error
					// here is only printed, with no toast and no dialog dismissed.
					try {
						Bundle bundle = new Bundle();
						Message message = fragment.dummyHandler
								.obtainMessage(100);
						message.arg1 = 101;
						bundle.putString("lockList", lockList);
						message.setData(bundle);
						fragment.dummyHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == 1) {// 点击进入锁客
					Intent intent = new Intent();
					intent.setClass(fragment.getActivity(), LockActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("locStr",
							keyString);
					bundle.putString("lockList", lockList);
					bundle.putString("count", count);
					intent.putExtras(bundle);
					if (MainActivity.proDialog.isShowing()) {
						MainActivity.proDialog.dismiss();
					}
					fragment.startActivity(intent);
				}
			} else {
				// A non-200 reply ends the same way as a parse error.
				searchFailed();
			}

		} catch (Exception e) {
			e.printStackTrace();
			searchFailed();
		}

	}

	private void onFeedSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String repsonse = new String(responseBody);
			if (statusCode == 200) {
				JSONObject jsonObject = new JSONObject(repsonse);

				// A status other than 1, a non-200 code or any exception sends no message 99, so
				// dummyHandler hears nothing from such a reply.
				int status = jsonObject.getInt("status");

				if (1 == status) {
					int lockCount = jsonObject.getInt("count");
					// A count below 1 sends 99 with arg1 100 and returns before locksData is
					// touched.
					if (lockCount < 1) {
						Message message = fragment.dummyHandler.obtainMessage(99);
						message.arg1 = 100;
						if (!isFirst) {
							message.arg2 = 101;
						}
						fragment.dummyHandler.sendMessage(message);
						return;
					}
					List<String> keyList = new ArrayList<String>();
					// A missing list key throws. Values of 5 characters or fewer, such as "[]" or
					// "{}", are skipped and still end with message 99 and nothing added. A longer
					// value that is not a JSON object throws and sends nothing.
					String listStr = jsonObject.get("list").toString();
					if (listStr != null && !"".equals(listStr)
							&& listStr.length() > 5) {
						JSONObject listObject = new JSONObject(listStr);
						Iterator it = listObject.keys();
						while (it.hasNext()) {
							keyList.add(it.next().toString());
						}
						// Sorting and then reversing gives descending string order, so the largest
						// key is read first; e.g. keys "05", "12", "09" become "12", "09", "05".
						Collections.sort(keyList);
						Collections.reverse(keyList);

						// Up to two day groups are read when isFirst is true and one otherwise, or
						// fewer if the list has fewer keys; e.g. three keys with isFirst false
						// read only the largest.
						int keyEndIndex = 2;

						if (isFirst) {
							keyEndIndex = 2;
						} else {
							keyEndIndex = 1;
						}

						for (int index = 0; index < keyEndIndex
								&& index < keyList.size(); index++) {
							String curdayStr = keyList.get(index);
							// Set on each pass before the group is read, so it ends as the last
							// key visited, which is the smallest of those read.
							fragment.lastDayStr = curdayStr;
							if (listStr.contains(curdayStr)) {
								String todayList = listObject
										.getString(curdayStr);

								JSONArray arr = new JSONArray(todayList);
								for (int i = 0; i < arr.length(); i++) {

									Map<String, String> mapTemp = new HashMap<String, String>();

									JSONObject temp = (JSONObject) arr.get(i);

									String actionStr = temp.getString("action");
									String timeStr = temp.getString("time");
									mapTemp.put("time", timeStr);
									String updatetimeStr = temp
											.getString("updatetime");
									mapTemp.put("updatetime", updatetimeStr);
									String companyStr = temp
											.getString("company");

									mapTemp.put("companyName", companyStr);

									// A status outside 4 to 11 adds a map with only time,
									// updatetime, companyName and day, with no statu or action
									// keys.
									int statu = temp.getInt("status");
									if (4 == statu) {
										mapTemp.put("action1", "借出");
										mapTemp.put("statu", statu + "");
										mapTemp.put("action2", "给");

										// Statuses 4 to 6 take click1 from the text just before
										// the first </a> and click2 from the text just before the
										// last, each cut after the nearest preceding '>'. For
										// example, "<a x>Ann</a> ... <a y>Bob</a>" gives "Ann" and
										// "Bob". click1Id repeats the name.
										int endIndex = actionStr.indexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);

										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);
										mapTemp.put("click1Id", tempStr);

										endIndex = actionStr
												.lastIndexOf("</a>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click2Str", tempStr);

										// The id starts 11 characters after the last showClick,
										// past its 9 letters and the two characters after them,
										// and runs up to the next single quote. A missing </a> or
										// closing quote makes indexOf return -1 and substring
										// throw, which ends the method with locksData partly
										// filled and no message 99.
										int startIndex = actionStr
												.lastIndexOf("showClick") + 11;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);
										mapTemp.put("click2Id", tempStr);

									} else if (5 == statu) {
										mapTemp.put("action1", "销售");
										mapTemp.put("statu", statu + "");
										mapTemp.put("action2", "给");

										int endIndex = actionStr.indexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);

										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);
										mapTemp.put("click1Id", tempStr);

										endIndex = actionStr
												.lastIndexOf("</a>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click2Str", tempStr);

										int startIndex = actionStr
												.lastIndexOf("showClick") + 11;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);

										mapTemp.put("click2Id", tempStr);

									} else if (6 == statu) {
										mapTemp.put("action1", "赠送");
										mapTemp.put("statu", statu + "");
										mapTemp.put("action2", "给");

										int endIndex = actionStr.indexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);

										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);
										mapTemp.put("click1Id", tempStr);

										endIndex = actionStr.lastIndexOf("</a>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click2Str", tempStr);

										int startIndex = actionStr
												.lastIndexOf("showClick") + 11;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);
										mapTemp.put("click2Id", tempStr);

									} else if (7 == statu) {
										mapTemp.put("action1", "为");
										mapTemp.put("statu", statu + "");
										mapTemp.put("action2", "升级为");

										// Statuses 7 and 8 swap roles: click2's name and id come
										// from the text before the last </a>, while click1's name
										// comes from the first </a> and its id from the showClick
										// quote.
										int endIndex = actionStr
												.lastIndexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click2Str", tempStr);
										mapTemp.put("click2Id", tempStr);

										endIndex = actionStr.indexOf("</a>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);

										int startIndex = actionStr
												.lastIndexOf("showClick") + 11;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);
										mapTemp.put("click1Id", tempStr);

									} else if (8 == statu) {
										mapTemp.put("action1", "为");
										mapTemp.put("action2", "更换为");
										mapTemp.put("statu", statu + "");

										int endIndex = actionStr
												.lastIndexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click2Str", tempStr);
										mapTemp.put("click2Id", tempStr);

										endIndex = actionStr.indexOf("</a>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);

										int startIndex = actionStr
												.lastIndexOf("showClick") + 11;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);
										mapTemp.put("click1Id", tempStr);

									} else if (9 == statu) {
										mapTemp.put("action1", "收回");
										mapTemp.put("action2", "的");
										mapTemp.put("action3", "通过");
										mapTemp.put("statu", statu + "");

										// Status 9 takes click1 from the first </a> only. click2's
										// text and id come from 10 characters after the last
										// showLook, past its 8 letters and two more, up to the
										// next quote.
										int endIndex = actionStr.indexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);

										int startIndex = actionStr
												.lastIndexOf("showLook") + 10;
										tempStr = actionStr.substring(startIndex);
										endIndex = tempStr.indexOf("'");
										tempStr = tempStr.substring(0, endIndex);
										mapTemp.put("click2Str", tempStr);
										mapTemp.put("click2Id", tempStr);

									} else if (10 == statu) {
										mapTemp.put("action1", "为");
										mapTemp.put("action2", "添加新备注");
										mapTemp.put("statu", statu + "");

										// Status 10 sets only click1, from the text before the
										// last </a>, and uses the name as its id.
										int endIndex = actionStr
												.lastIndexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);
										mapTemp.put("click1Id", tempStr);

									} else if (11 == statu) {
										mapTemp.put("action1", "生成");
										mapTemp.put("statu", statu + "");

										int endIndex = actionStr
												.lastIndexOf("</a>");
										String tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("click1Str", tempStr);
										mapTemp.put("click1Id", tempStr);

										// action2 wraps the text between the last '>' and the last
										// </b>; e.g. "<b>3</b>" gives "等3个锁".
										endIndex = actionStr.lastIndexOf("</b>");
										tempStr = actionStr.substring(0,
												endIndex);
										tempStr = tempStr.substring(tempStr
												.lastIndexOf(">") + 1);
										mapTemp.put("action2", "等" + tempStr
												+ "个锁");

									}

									// day is the group key's last two characters, e.g. key "x-12"
									// gives "12". A key shorter than two characters throws.
									String daytempStr = curdayStr.substring(
											curdayStr.length() - 2, curdayStr.length());
									mapTemp.put("day", daytempStr);
									MainActivity.locksData.add(mapTemp);
								}
							}
						}
					}

					// arg1 stays 0 here, unlike the empty-count message, which sets it to 100.
					Message message = fragment.dummyHandler.obtainMessage(99);
					if (!isFirst) {
						message.arg2 = 101;
					}
					fragment.dummyHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// Splits on dayKeyed as onSuccess does.
		if (dayKeyed) {
			Log.e("onFailure", "地区获取失败onFailure");
			// Message 99 as after a reply, so the dialog closes and the list stops loading.
			Message message = fragment.dummyHandler.obtainMessage(99);
			if (!isFirst) {
				message.arg2 = 101;
			}
			fragment.dummyHandler.sendMessage(message);
			Toast.makeText(fragment.getActivity(), "获取失败,请稍候重试!", Toast.LENGTH_LONG).show();
		} else {
			// A failed search says so, as a failed reply does.
			searchFailed();
		}
	}

	/**
	 * Closes the dialog the search's caller showed (MainActivity.proDialog for type 1,
	 * dummyProDialog for type 0) and says the search failed.
	 */
	private void searchFailed() {
		// The feed form's type of -1 would also select dummyProDialog, though only the search path
		// calls this. The null check covers a dialog not yet created.
		ProgressDialog dialog = type == 1 ? MainActivity.proDialog
				: MainActivity.DummySectionFragment.dummyProDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(
				fragment.getActivity(),
				"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
				Toast.LENGTH_LONG).show();
	}
}

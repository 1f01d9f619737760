/*
 * Loads one of three district lists from the reply's districtList array, and flag picks which one:
 * 0 is the shared MainActivity.proset, 1 is the fragment's cityList and 2 is its miniList. The
 * chosen list is cleared and given a leading entry with id -1. Each server item is then appended
 * as a name/id map, and lists 1 and 2 are bound to citySP or miniSP. Any other flag parses the
 * reply but changes no list.
 */
package cn.com.talsavio.cld.ui;

import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.talsavio.cld.R;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class DistrictResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;
	private final int flag;

	DistrictResponseHandler(MainActivity.DummySectionFragment fragment,
			int flag) {
		this.fragment = fragment;
		this.flag = flag;
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
		try {
			Log.e("statusCode=!", statusCode + "");

			String repsonse = new String(byteArr);
			if (statusCode == 200) {

				// 此处为JSON数据格式
				JSONObject jsonObject = new JSONObject(repsonse);
				String districtList = jsonObject.getString("districtList");
				JSONArray districtJArr = new JSONArray(districtList);

				// Clearing the list and adding the placeholder first keeps the id -1 entry at
				// position 0. Flag 0 gives it a different label from flags 1 and 2.
				if (flag == 0) {
					MainActivity.proset.clear();
					Map<String, String> mapt = new HashMap<String, String>();
					mapt.put("name", "全国省份客户");
					mapt.put("id", "-1");

					MainActivity.proset.add(mapt);

				} else if (flag == 1) {
					fragment.cityList.clear();

					Map<String, String> mapt = new HashMap<String, String>();
					mapt.put("name", "-请选择-");
					mapt.put("id", "-1");
					fragment.cityList.add(mapt);

				} else if (flag == 2) {
					fragment.miniList.clear();
					Map<String, String> mapt = new HashMap<String, String>();
					mapt.put("name", "-请选择-");
					mapt.put("id", "-1");
					fragment.miniList.add(mapt);
				}
				// Every element must be an object with name and id. A missing key throws mid-loop,
				// so the catch's toast comes after a list that holds the placeholder and only the
				// items before the bad one.
				for (int i = 0; i < districtJArr.length(); i++) {
					JSONObject temp = (JSONObject) districtJArr.get(i);
					String name = temp.getString("name");
					String id = temp.getString("id");
					Map<String, String> map = new HashMap<String, String>();

					map.put("name", name);
					map.put("id", id);
					if (flag == 0) {
						MainActivity.proset.add(map);
					} else if (flag == 1) {
						fragment.cityList.add(map);

					} else if (flag == 2) {
						fragment.miniList.add(map);
					}

				}

				// Only cityList and miniList get a new SimpleAdapter showing the name; proset is
				// filled but not bound here.
				if (flag == 1) {
					SimpleAdapter adapter = new SimpleAdapter(fragment.getActivity(),
							fragment.cityList, R.layout.province_item,
							new String[] { "name" },
							new int[] { R.id.proItemTV });

					fragment.citySP.setAdapter(adapter);

				} else if (flag == 2) {
					SimpleAdapter adapter = new SimpleAdapter(fragment.getActivity(),
							fragment.miniList, R.layout.province_item,
							new String[] { "name" },
							new int[] { R.id.proItemTV });
					fragment.miniSP.setAdapter(adapter);
				}

			} else {
				// A non-200 reply leaves every list as it was.
				Toast.makeText(fragment.getActivity(), "获取失败:\n"
						+ "1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG)
						.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(fragment.getActivity(),
					"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG)
					.show();

		} finally {
			// This is set after every onSuccess, including error replies and exceptions, but never
			// from onFailure, so the next news reply asks for the provinces again.
			MainActivity.isSelGet = true;
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// A failed request changes no list.
		Log.e("onFailure", "地区获取失败onFailure");
		Toast.makeText(fragment.getActivity(), "获取失败:\n"
				+ "1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG)
				.show();
	}
}

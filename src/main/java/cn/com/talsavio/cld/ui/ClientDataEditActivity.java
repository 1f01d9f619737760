/*
 * Loads the client from AppData into sixteen edit boxes, seven tag boxes, seven team tag boxes and
 * three district spinners, and remembers what each showed so that saving can tell what changed.
 * The spinners fill in a chain: the province list loads first, each level's first load selects the
 * client's own district, and that selection makes the listener fetch the next level. The save menu
 * item checks that all three levels are chosen, gathers the changed values and posts them once.
 * The static isDoing flag refuses a second post until the first one answers.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the client DataActivity put into AppData, like CompanyDataEditActivity does the company:
 * only the changed fields are posted to /updateClient, and result code 20 tells DataActivity to
 * load the client again.
 */
@SuppressLint("NewApi")
public class ClientDataEditActivity extends Activity {
	/**
	 * Read from the app's properties in onCreate; being static, it holds whatever the last created
	 * instance loaded.
	 */
	private static String SERVER_URL = "";
	/**
	 * One client shared by every instance; each request first points it at the persistent cookie
	 * store so stored cookies go with it.
	 */
	private static AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Static, so it also blocks a save from another instance; both response callbacks clear it.
	 */
	private static boolean isDoing = false;// 用于同步，防止多次提交
	private final int clientDataCode = 20;
	/**
	 * The edit boxes and the names their values are posted under, in the same order.
	 */
	private static final int[] EDIT_IDS = { R.id.edit_clienName, R.id.edit_nicename,
			R.id.edit_gender, R.id.edit_mark, R.id.edit_telephone, R.id.edit_phone, R.id.edit_qq,
			R.id.edit_email, R.id.edit_fax, R.id.edit_department, R.id.edit_client_position,
			R.id.edit_client_office, R.id.edit_client_data_address, R.id.edit_client_data_ride,
			R.id.edit_client_data_landmarks, R.id.edit_client_data_stay };
	/**
	 * PARAMS[i] names the value of EDIT_IDS[i]. Index 0 is the name, which save always sends, so
	 * reordering either array breaks both the pairing and that rule.
	 */
	private static final String[] PARAMS = { "clientname", "nicename", "gender", "mark",
			"telephone", "phone", "qq", "email", "fax", "department", "position", "office",
			"address", "ride", "landmarks", "stay" };
	/**
	 * Box i stands for the tag whose id is in tidArr[i]; a tag with colorid n checks box n-1.
	 */
	private static final int[] TAG_IDS = { R.id.check1, R.id.check2, R.id.check3, R.id.check4,
			R.id.check5, R.id.check6, R.id.check7 };
	/**
	 * Team tag box i stands for the letter TEAM_TAGS[i], as tooltipList holds them.
	 */
	private static final int[] TEAM_IDS = { R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5,
			R.id.c6, R.id.c7 };
	/**
	 * A letter's position is its box index: a tooltipList of ["L","N"] checks c1 and c3.
	 */
	private static final String TEAM_TAGS = "LMNOPQR";
	private ClientUser clientUser;
	/**
	 * The text each box showed after loading, which save compares against. It is read back from
	 * the box, not copied from the client, so an untouched box never counts as changed.
	 */
	private String[] preValues = new String[EDIT_IDS.length];
	/**
	 * Tag ids for the seven boxes, from the login tag list; a box past the list's length keeps
	 * null.
	 */
	private String[] tidArr = new String[7];
	/**
	 * The joined checked tags and team tags right after loading, as getChecked builds them, so
	 * that save can compare like with like.
	 */
	private String preTag;
	private String preTeamTag;
	/**
	 * The client's province, city and area ids ("p,c,m"), preselected on each level's first load.
	 */
	private String[] disArr;
	/**
	 * Province, city and area spinners by level, the same index getSelectData and the listener
	 * use.
	 */
	private Spinner[] spinners = new Spinner[3];
	/**
	 * The list behind each level's spinner, so that a selected position maps back to its district
	 * id.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>>[] districtLists = new List[3];
	/**
	 * True until a level's first list arrives. Only that first load selects the client's district,
	 * so a list reloaded after the user picks another parent stays on its placeholder.
	 */
	private boolean[] isFirstSetSel = { true, true, true };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_data_edit);
		SERVER_URL = MyProperUtil.getProperties(getApplicationContext()).getProperty("serverUrl");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();

		// The same object supplies the cid when saving.
		clientUser = AppData.getInstance().getClientUser();
		String[] values = { clientUser.getClientname(), clientUser.getNicename(),
				clientUser.getGender(), clientUser.getMark(), clientUser.getTelephone(),
				clientUser.getPhone(), clientUser.getQq(), clientUser.getEmail(),
				clientUser.getFax(), clientUser.getDepartment(), clientUser.getPosition(),
				clientUser.getOffice(), clientUser.getAddress(), clientUser.getRide(),
				clientUser.getLandmarks(), clientUser.getStay() };
		// values[i] goes into EDIT_IDS[i], so values must keep the PARAMS order.
		for (int i = 0; i < EDIT_IDS.length; i++) {
			EditText editText = (EditText) findViewById(EDIT_IDS[i]);
			editText.setText(values[i]);
			preValues[i] = editText.getText().toString();
		}
		// 标签: box i is the i-th tag of the login's tag list, as DataActivity numbers them
		try {
			JSONArray tagJArr = new JSONArray(AppData.getInstance().getTagList());
			// Only the first seven tags get a box; any further tags are ignored.
			for (int i = 0; i < tagJArr.length() && i < 7; i++) {
				JSONObject temp = (JSONObject) tagJArr.get(i);
				((CheckBox) findViewById(TAG_IDS[i])).setText(temp.getString("name"));
				tidArr[i] = temp.getString("id");
			}
			// All three parses share one try, so bad tag info also leaves every team tag box
			// unchecked.
			JSONArray tagInfoJArr = new JSONArray(clientUser.getTagInfo());
			for (int i = 0; i < tagInfoJArr.length(); i++) {
				int colorId = ((JSONObject) tagInfoJArr.get(i)).getInt("colorid");
				// A colorid outside 1..7 matches no box and is skipped.
				if (colorId >= 1 && colorId <= 7) {
					((CheckBox) findViewById(TAG_IDS[colorId - 1])).setChecked(true);
				}
			}
			// 团队标记
			JSONArray teamJArr = new JSONArray(clientUser.getTooltipList());
			for (int i = 0; i < teamJArr.length(); i++) {
				// A letter outside LMNOPQR gives -1 and is skipped; "N" gives 2, box c3.
				int index = TEAM_TAGS.indexOf(teamJArr.getString(i));
				if (index >= 0) {
					((CheckBox) findViewById(TEAM_IDS[index])).setChecked(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Taken after the parsing, so the values match what the boxes show even when parsing
		// stopped part way.
		preTag = getChecked(TAG_IDS, null);
		preTeamTag = getChecked(TEAM_IDS, TEAM_TAGS);

		// Example: "3,45,678" makes 3, 45 and 678 the ids the province, city and area levels look
		// for.
		disArr = clientUser.getDistrict().split(",");
		spinners[0] = (Spinner) findViewById(R.id.provinceSP);
		spinners[1] = (Spinner) findViewById(R.id.citySP);
		spinners[2] = (Spinner) findViewById(R.id.miniSP);
		// Only province and city get a listener; picking an area loads nothing further.
		for (int level = 0; level < 2; level++) {
			spinners[level].setOnItemSelectedListener(new DistrictSelectedListener(level));
		}
		// "0" requests the provinces
		getSelectData("0", 0);
	}

	/**
	 * Picking a province loads its cities, picking a city its areas; position 0 is the placeholder.
	 */
	private class DistrictSelectedListener implements OnItemSelectedListener {
		private final int level;

		DistrictSelectedListener(int level) {
			this.level = level;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position != 0) {
				if (level == 0) {
					// A new province makes the old area list stale, so the area spinner drops back
					// to the placeholder until the new city's areas arrive.
					spinners[2].setAdapter(new SimpleAdapter(ClientDataEditActivity.this,
							getDefaultValue(), R.layout.province_item, new String[] { "name" },
							new int[] { R.id.proItemTV }));
				}
				// districtLists[level] backs this spinner, so position indexes it directly; its id
				// fills level + 1.
				getSelectData(districtLists[level].get(position).get("id"), level + 1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * A fresh list holding only the placeholder, whose id "-1" makes save refuse while any level
	 * still shows it.
	 */
	public List<Map<String, String>> getDefaultValue() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "选择");
		map.put("id", "-1");
		list.add(map);
		return list;
	}

	/**
	 * Fills the spinner of the level (0 province, 1 city, 2 area) with the districts under id.
	 */
	public void getSelectData(String id, final int level) {
		RequestParams params = new RequestParams();
		params.put("did", id);
		params.put("time", new Date().getTime()); // 取时间戳
		myClient.setCookieStore(new PersistentCookieStore(this));
		myClient.post(SERVER_URL + "/district", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					// The body must be a JSON object whose districtList is an array in string
					// form.
					JSONObject jsonObject = new JSONObject(new String(byteArr));
					JSONArray districtJArr = new JSONArray(jsonObject.getString("districtList"));
					// Starts from the placeholder, so list position i + 1 is district i of the
					// response.
					List<Map<String, String>> list = getDefaultValue();
					for (int i = 0; i < districtJArr.length(); i++) {
						JSONObject temp = (JSONObject) districtJArr.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", temp.getString("name"));
						map.put("id", temp.getString("id"));
						list.add(map);
					}
					// Stored before the adapter is set, because the selection below leads the
					// listener to read this list.
					districtLists[level] = list;
					spinners[level].setAdapter(new SimpleAdapter(ClientDataEditActivity.this,
							list, R.layout.province_item, new String[] { "name" },
							new int[] { R.id.proItemTV }));
					if (isFirstSetSel[level]) {
						isFirstSetSel[level] = false;
						// Skipped when the client's district has fewer parts than this level
						// needs; if no id matches, the placeholder stays selected.
						for (int i = 0; i < list.size() && level < disArr.length; i++) {
							if (list.get(i).get("id").equals(disArr[level])) {
								// This selection fires the listener, which loads the next level,
								// so the single request for "0" fills all three spinners in turn.
								spinners[level].setSelection(i);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ClientDataEditActivity.this, "获取失败:\n1.请检查您网络连接.\n2.请联系我们!",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The spinner keeps whatever list it had, and the user sees no message.
				Log.e("onFailure", "地区获取失败onFailure");
			}
		});
	}

	/**
	 * The checked boxes, comma joined: their letters when given, else the tag ids in tidArr.
	 */
	private String getChecked(int[] ids, String letters) {
		// Example: boxes 2 and 5 checked with tidArr[1] "12" and tidArr[4] "30" give "12,30"; with
		// TEAM_TAGS and c1, c3 checked it gives "L,N". Box order fixes the order, so equal
		// selections give equal strings.
		StringBuilder checked = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (((CheckBox) findViewById(ids[i])).isChecked()) {
				if (checked.length() > 0) {
					checked.append(",");
				}
				checked.append(letters == null ? tidArr[i] : letters.substring(i, i + 1));
			}
		}
		return checked.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.client_edit_sure:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			// A save still waiting for its answer stops this one before any parameters are built.
			if (isDoing) {
				Toast.makeText(this, "正在提交中,请稍候再试...", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.add("postTime", new Date().getTime() + "");// 发送时间戳
			params.add("cid", clientUser.getCid());
			// The name is always sent, the other fields only when changed.
			boolean isChange = false;
			for (int i = 0; i < EDIT_IDS.length; i++) {
				String value = ((EditText) findViewById(EDIT_IDS[i])).getText().toString();
				boolean changed = !value.equals(preValues[i]);
				if (i == 0 || changed) {
					params.add(PARAMS[i], value);
				}
				// Only a changed box sets isChange; always sending the name does not count as a
				// change.
				isChange |= changed;
			}
			String[] ids = new String[3];
			String[] tips = { "请选择省份!", "请选择城市!", "请选择地区!" };
			// Any level still on its placeholder ends the save with that level's message, and
			// nothing is posted.
			for (int level = 0; level < 3; level++) {
				ids[level] = ((Map<String, String>) spinners[level].getSelectedItem()).get("id");
				if ("-1".equals(ids[level])) {
					Toast.makeText(this, tips[level], Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			// Only the area id is compared with the client's; when it differs, all three levels
			// are sent together. A district with fewer than three parts always counts as changed.
			if (disArr.length < 3 || !ids[2].equals(disArr[2])) {
				isChange = true;
				params.add("Lv21", ids[0]);
				params.add("Lv22", ids[1]);
				params.add("Lv23", ids[2]);
			}
			// Without tagALD or teamTag the client keeps no tags or team tags.
			String tagStr = getChecked(TAG_IDS, null);
			String teamTagStr = getChecked(TEAM_IDS, TEAM_TAGS);
			// Unchecking every box counts as a change even though neither tagALD nor teamTag is
			// then sent.
			isChange |= !tagStr.equals(preTag) || !teamTagStr.equals(preTeamTag);
			if (!"".equals(tagStr)) {
				params.add("tagALD", tagStr);
			}
			if (!"".equals(teamTagStr)) {
				params.add("teamTag", teamTagStr);
			}
			// Nothing changed: no request is made and isDoing stays false.
			if (!isChange) {
				Toast.makeText(getApplicationContext(), "资料没有修改!", Toast.LENGTH_SHORT).show();
				break;
			}
			// Set only after every early return above, so a refused save never leaves the flag
			// set.
			isDoing = true;
			Toast.makeText(getApplicationContext(), "操作中...", Toast.LENGTH_SHORT).show();
			myClient.setCookieStore(new PersistentCookieStore(this));
			myClient.post(SERVER_URL + "/updateClient", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
					isDoing = false;
					try {
						JSONObject jsonObject = new JSONObject(new String(byteArr));
						// Success needs both HTTP 200 and status "1"; anything else keeps the
						// screen open with the edits so the user can try again.
						if (statusCode == 200 && "1".equals(jsonObject.getString("status"))) {
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
									.show();
							setResult(clientDataCode, new Intent());
							AppData.getInstance().removeActivity(ClientDataEditActivity.this);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ClientDataEditActivity.this, "操作失败,请联系我们!",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Cleared here as well, so a network failure does not block later saves.
					isDoing = false;
					Toast.makeText(ClientDataEditActivity.this, "操作失败!", Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_client_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Lets the user edit a company record that arrives in the launching intent's extras, then posts
 * the edits to the server's updateCompany endpoint. onCreate copies the extras into a
 * CompanyEntity, fills the text fields and seven tag checkboxes, and starts a chain of district
 * requests: the province list loads first, choosing a province loads its cities, and choosing a
 * city loads the third level. The stored district ids are preselected once per level, and
 * selecting them fires the same chain. On submit, each field is compared with the entity; changed
 * values go into both the request params and the shared bundle, which becomes the result extras on
 * success. The static isDoing flag holds off further submits while a request is outstanding.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.CompanyEntity;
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
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CompanyDataEditActivity extends Activity {
	/**
	 * Filled in onCreate from the "serverUrl" property; every request path below is appended to
	 * it.
	 */
	private static String SERVER_URL = "";
	private Properties properties;
	
	/**
	 * Backing lists for the three district spinners. After getSelectData rebuilds one, index 0 is
	 * a placeholder whose id is "-1".
	 */
	private List<Map<String, String>> proset = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> cityList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> miniList = new ArrayList<Map<String,String>>();
	private AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Each first-set flag stays true until the stored district id for that level has been
	 * preselected once. Later reloads of a level, caused by the user changing a parent, leave the
	 * placeholder selected.
	 */
	private boolean isPFirstSetSel = true;
	private boolean isCFirstSetSel = true;
	private boolean isMFirstSetSel = true;
	/**
	 * Set by any field that differs from the entity during a submit. If it is still false at the
	 * end, no request is sent.
	 */
	private boolean isChange = false;
	/**
	 * Being static, it is shared by every instance of this activity. It is cleared only by a
	 * refused or unchanged submit or by the update callbacks.
	 */
	private static boolean isDoing = false ;//用于同步，防止多次提交
	/**
	 * Result code handed to setResult when the update succeeds.
	 */
	private final int companyDataCode = 22;
	/**
	 * The last district id chosen at each level, set by the spinner listeners. This cid is a
	 * district id, not the company id sent as "cid" in the update.
	 */
	private String pid;
	private String cid;
	private String mid;
	/**
	 * District ids of the record as loaded, taken from the comma-separated district string. They
	 * are used to preselect spinners and to detect district changes.
	 */
	private String pStr;
	private String cStr;
	private String mStr;
	private Spinner provinceSP;
	private Spinner citySP;
	private Spinner miniSP;
	private String did;
	/**
	 * Holds the incoming extras until a submit clears it. From then on it collects only the
	 * changed values, which are returned as the result extras.
	 */
	private Bundle bundle;
	private CompanyEntity companyEntity;
	/**
	 * JSON array of the selectable tags; each entry carries colorid, name and tid.
	 */
	private String tagList;
	
	private EditText companyname_et;
	private EditText address_et;
	private EditText ride_et;
	private EditText landmarks_et;
	private EditText local_et;
	private EditText stay_et;
	private TextView clientCount_tv;
	private CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7;
	private Intent intent;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The extras, not bundle: a submit clears bundle to carry the result back.
		outState.putBundle("bundle", intent.getExtras());
	}
	
	/**
	 * Slot colorid-1 holds the tag id for the checkbox of that color. Slots for colors missing
	 * from tagList stay null.
	 */
	private String[] tidArr = new String[7];
	/**
	 * Comma-joined colorids of the record's own tags, in array order, e.g. "1,3". The submit
	 * compares it with returnTag to detect tag changes.
	 */
	private String preTag = "";
	/**
	 * Checks the box for each colorid from 1 to 7 in tagInfo and appends that colorid to preTag;
	 * other colorids are ignored. A parse error is caught and logged, keeping whatever had been
	 * built up to that point.
	 */
	private void initialTag(){
		try {
			// Reset so that a repeated call does not append to an earlier result.
			preTag = "";
			String tagInfo = companyEntity.getTagInfo();
			Log.e("tagInfo",tagInfo+"~");
			JSONArray tagArr = new JSONArray(tagInfo);
			for (int i = 0; i < tagArr.length(); i++) {	
				JSONObject preData = (JSONObject) tagArr.get(i);
				// getInt throws if an entry has no colorid, which ends the loop and keeps the
				// boxes checked so far.
				int colorId = preData.getInt("colorid"); 
				switch (colorId) {
				case 1:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "1";
					cb1.setChecked(true);
					break;
				case 2:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "2";
					cb2.setChecked(true);
					break;
				case 3:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "3";
					cb3.setChecked(true);
					break;
				case 4:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "4";
					cb4.setChecked(true);
					break;
				case 5:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "5";
					cb5.setChecked(true);
					break;
				case 6:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "6";
					cb6.setChecked(true);
					break;
				case 7:
					if(preTag.length() > 0){
						preTag += ",";
					}
					preTag += "7";
					cb7.setChecked(true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Order matters: the entity is built from the bundle before the views are filled, and tag
	 * labels and tidArr are set before initialTag checks boxes. The listeners are attached before
	 * the first district request so that the preselections made from its response cascade to the
	 * lower levels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_data_edit);
		
		properties = MyProperUtil.getProperties(getApplicationContext());
		SERVER_URL = properties.getProperty("serverUrl");	
		
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		//Activity容器
		AppData.getInstance().addActivity(this);
		
		//调用了PushAgent.onAppStart()
		PushAgent.getInstance(this).onAppStart();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		// 从跳转的Intent中得到bundle
		intent = getIntent();
		// After recreation, the saved bundle is used instead of the intent extras.
		// onSaveInstanceState stores a copy of those extras.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else {
			bundle = intent.getExtras();
		}
		// Holds the values as received; the submit compares each edited field against it.
		companyEntity = new CompanyEntity();
		Log.e("bundle.getString",bundle.toString()+"~");
		companyEntity.setCid(bundle.getString("cid"));
		companyEntity.setCompanyname(bundle.getString("companyname"));
		companyEntity.setLocal(bundle.getString("local"));
		companyEntity.setAddress(bundle.getString("address"));
		companyEntity.setRide(bundle.getString("ride"));
		companyEntity.setLandmarks(bundle.getString("landmarks"));
		companyEntity.setStay(bundle.getString("stay"));
		companyEntity.setClientCount(bundle.getString("clientCount"));
		companyEntity.setDistrict(bundle.getString("district"));
		companyEntity.setTagInfo(bundle.getString("tagInfo"));
		companyEntity.setCompanyTag(bundle.getString("companyTag"));

		tagList = companyEntity.getCompanyTag();
		Log.e("tagList",tagList+"~~~");
		companyname_et = (EditText) findViewById(R.id.companyname_et);
		address_et = (EditText) findViewById(R.id.address_et);
		ride_et = (EditText) findViewById(R.id.ride_et);
		landmarks_et = (EditText) findViewById(R.id.landmarks_et);
		stay_et = (EditText) findViewById(R.id.stay_et);
		clientCount_tv = (TextView) findViewById(R.id.clientCount_tv);
		cb1 = (CheckBox) findViewById(R.id.check1);
		cb2 = (CheckBox) findViewById(R.id.check2);
		cb3 = (CheckBox) findViewById(R.id.check3);
		cb4 = (CheckBox) findViewById(R.id.check4);
		cb5 = (CheckBox) findViewById(R.id.check5);
		cb6 = (CheckBox) findViewById(R.id.check6);
		cb7 = (CheckBox) findViewById(R.id.check7);
		// Each tag's colorid (1–7) picks the checkbox that shows its name and the tidArr slot that
		// stores its tid. A parse failure shows a toast and leaves the default labels in place.
		if(tagList !=null && !"".equals(tagList)){

		    try{

		    	JSONArray userJsonArray = new JSONArray(tagList);

			    for (int i = 0; i < userJsonArray.length(); i++) {
			    	JSONObject temp = (JSONObject) userJsonArray.get(i);
			    	int colorid = temp.getInt("colorid");
			    	String namet = temp.getString("name");	
			    	String tid = temp.getString("tid");
			    	switch (colorid) {
					case 1:
						cb1.setText(namet);
						tidArr[0] = tid;
						break;
					case 2:
						cb2.setText(namet);
						tidArr[1] = tid;
						break;
					case 3:
						cb3.setText(namet);
						tidArr[2] = tid;
						break;
					case 4:
						cb4.setText(namet);
						tidArr[3] = tid;
						break;
					case 5:
						cb5.setText(namet);
						tidArr[4] = tid;
						break;
					case 6:
						cb6.setText(namet);
						tidArr[5] = tid;
						break;
					case 7:
						cb7.setText(namet);
						tidArr[6] = tid;
						break;
					}				    			    				   
				}	
			}catch(Exception e){
			      e.printStackTrace();
			      Toast.makeText(this, "设置个人标签失败", Toast.LENGTH_SHORT).show();
		    }	
	  }
		initialTag();
		companyname_et.setText(companyEntity.getCompanyname());
		address_et.setText(companyEntity.getAddress());
		ride_et.setText(companyEntity.getRide());
		landmarks_et.setText(companyEntity.getLandmarks());
		stay_et.setText(companyEntity.getStay());
		clientCount_tv.setText(companyEntity.getClientCount());
		// For example, a district of "11,1101,110105" gives pStr "11", cStr "1101" and mStr
		// "110105". Missing trailing parts leave the matching field null.
		String[] disArr = companyEntity.getDistrict().split(",");
		if (disArr.length > 0) {
			pStr = disArr[0];
		}
		if (disArr.length > 1) {
			cStr = disArr[1];
		}
        if (disArr.length > 2) {
			mStr = disArr[2];
			Log.e("mStr",mStr+"");
		}
		
		
		provinceSP = (Spinner) findViewById(R.id.company_provinceSP);
		citySP = (Spinner) findViewById(R.id.company_citySP);
		miniSP = (Spinner) findViewById(R.id.company_miniSP);	
		
		//对地区的Spinner组件添加监听事件
		miniSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder, so selecting it records nothing.
				if (position != 0) {
					Map<String, String> map = miniList.get(position);
					did = map.get("id");
					mid = did;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}			
		});
		
		//对城市的Spinner组件添加监听事件
		citySP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A real city selection loads that city's third-level list (flag 2).
				if (position != 0) {
					Map<String, String> map = cityList.get(position);
					did = map.get("id");
					cid = did;
					getSelectData(did,2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
					
		});
			
		//对省的Spinner组件添加监听事件
		provinceSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Resets the third level to a lone placeholder so it cannot keep entries from the
				// previous province. Cities are replaced when the flag 1 response arrives.
				if (position != 0) {
					Map<String, String> map = proset.get(position);
					did = map.get("id");
					pid = did;
					//地区先重置为默认的"选择"项
					SimpleAdapter adapterDefault = new SimpleAdapter(
							CompanyDataEditActivity.this, getDefaultValue(),
							R.layout.province_item, new String[] { "name" },
							new int[] { R.id.proItemTV });
					miniSP.setAdapter(adapterDefault);
					//根据省份id获取市数据
					getSelectData(did,1);
				}
			}			
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}			
		});
		
		// Parent id "0" with flag 0 requests the top-level province list.
		getSelectData("0",0);
	}
	
	/**
	 * Builds a fresh one-entry list holding only the placeholder (id "-1"); it is used to blank
	 * the third-level spinner.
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
	 * Applies the province list to its spinner and preselects pStr. If pStr matches no id, the
	 * placeholder stays selected and no city request follows. Setting the selection fires the
	 * province listener, which starts the city request. The handler is created on the main thread,
	 * so this work runs there after the response callback returns.
	 */
	Handler firstSetSelHandler = new Handler() {
		public void handleMessage(Message msg) {		
			SimpleAdapter adapter = new SimpleAdapter(
					CompanyDataEditActivity.this, proset,
					R.layout.province_item, new String[] { "name" },
					new int[] { R.id.proItemTV });
			provinceSP.setAdapter(adapter);
			// Cleared before the match so that later district responses stop sending messages
			// here.
			isPFirstSetSel = false;
			for (int i = 0; i < proset.size(); i++) {
				String tempId = proset.get(i).get("id");
				if(tempId != null && tempId.equals(pStr)){
					provinceSP.setSelection(i);
					break;
				}
			}
		}
	};	
	
	/**
	 * Posts the parent district id to /district and rebuilds the list that flag selects (0
	 * province, 1 city, 2 third level) from the response's districtList of {name, id} entries,
	 * with the placeholder at index 0. Each call attaches a new PersistentCookieStore to the
	 * shared client.
	 */
	public void getSelectData(final String id,final int flag) {
		RequestParams params = new RequestParams();
		params.put("did", id);
		params.put("time", new Date().getTime()); // 取时间戳
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);

		myClient.post(SERVER_URL + "/district", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] byteArr) {
						try {
							String repsonse = new String(byteArr);
							if (statusCode == 200) {	
								JSONObject jsonObject = new JSONObject(repsonse);							
								String districtList = jsonObject.getString("districtList");
								JSONArray districtJArr = new JSONArray(districtList);
								// The province list gets its own placeholder label; all three
								// placeholders use id "-1". A flag other than 0–2 parses the
								// response but stores nothing.
								if(flag == 0){
									proset.clear();
									Map<String, String> mapt = new HashMap<String, String>();
									mapt.put("name", "全国");
									mapt.put("id", "-1");
									proset.add(mapt);
								}else if(flag == 1){
									cityList.clear();
									Map<String, String> mapt = new HashMap<String, String>();
									mapt.put("name", "选择");
									mapt.put("id", "-1");
									cityList.add(mapt);
								}else if(flag == 2){
									miniList.clear();
									Map<String, String> mapt = new HashMap<String, String>();
									mapt.put("name", "选择");
									mapt.put("id", "-1");
									miniList.add(mapt);
								}
								for (int i = 0; i < districtJArr.length(); i++) {
									JSONObject temp = (JSONObject) districtJArr.get(i);
									String name = temp.getString("name");
									String id = temp.getString("id");
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", name);
									map.put("id", id);
									if(flag == 0){
										proset.add(map);
									}else if(flag == 1){
										cityList.add(map);
									}else if(flag == 2){
										miniList.add(map);
									}
								}
								// City and third-level adapters are set here. On the first load
								// only, the stored id is selected, and for cities that fires the
								// listener that loads the third level.
								if(flag == 1){
									SimpleAdapter adapter = new SimpleAdapter(
											CompanyDataEditActivity.this, cityList,
											R.layout.province_item, new String[] { "name" },
											new int[] { R.id.proItemTV });
									citySP.setAdapter(adapter);
									if(isCFirstSetSel){
										isCFirstSetSel = false;
										for (int i = 0; i < cityList.size(); i++) {
											String tempId = cityList.get(i).get("id");
											if(tempId != null && tempId.equals(cStr)){
												citySP.setSelection(i);
												break;
											}
										}
									}
								}else if(flag == 2){
									SimpleAdapter adapter = new SimpleAdapter(
											CompanyDataEditActivity.this, miniList,
											R.layout.province_item, new String[] { "name" },
											new int[] { R.id.proItemTV });
									miniSP.setAdapter(adapter);
									if(isMFirstSetSel){
										isMFirstSetSel = false;
										for (int i = 0; i < miniList.size(); i++) {
											String tempId = miniList.get(i).get("id");
											if(tempId != null && tempId.equals(mStr)){
												miniSP.setSelection(i);
												break;
											}
										}
									}
								}
								Log.e("proset.size()开始:", proset.size() + "~~");								
								// Sent after any level's response until the handler has run and
								// cleared the flag. The province adapter is applied only through
								// the handler.
								if (isPFirstSetSel) {
									Message message = new Message();
									firstSetSelHandler.sendMessage(message);
								}
							} else {
								// A non-200 success status leaves the lists as they were and tells
								// the user.
								Toast.makeText(
										CompanyDataEditActivity.this,
										"获取失败:\n1.请检查您网络连接.\n2.请联系我们!",
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							// Malformed JSON lands here, possibly with the target list already
							// cleared down to its placeholder.
							e.printStackTrace();
							Toast.makeText(
									CompanyDataEditActivity.this,
									"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failures are only logged, and the spinners keep their current
						// contents.
						Log.e("onFailure", "地区获取失败onFailure");
					}

				});

	}
	
	/**
	 * Home acts as Back; the client_edit_sure item runs the submit. True is returned for every
	 * item, including ones not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 获取被选中的ActionBar里的选项ID
		int item_id = item.getItemId();
		// 根据选项ID分支处理
		switch (item_id) {
		// 该应用程序的图标
		case android.R.id.home:
			onBackPressed();
			break;
		// 编辑选项按钮
		case R.id.client_edit_sure:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}

			// A second tap while a request is outstanding only shows a toast.
			if (isDoing) {
				Toast.makeText(this, "正在提交中,请稍候再试...", Toast.LENGTH_SHORT).show();
			} else {
				isDoing = true;
				isChange = false;
				// The originals now live in companyEntity. Clearing the bundle makes it carry only
				// the values changed in this submit.
				bundle.clear();
				Toast.makeText(getApplicationContext(), "操作中...",
						Toast.LENGTH_SHORT).show();
				final PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
				RequestParams params = new RequestParams();
				params.add("postTime", new Date().getTime() + "");// 发送时间戳
				params.add("cid", companyEntity.getCid());
				
				// The name is always sent, even when unchanged. It counts as a change only when it
				// differs from the entity.
				String companyNameStr = ((EditText) findViewById(R.id.companyname_et)).getText().toString();
				params.add("companyName", companyNameStr);
				if(companyNameStr != null && !companyNameStr.equals(companyEntity.getCompanyname())){
					Log.e("companyName修改", "~");
					isChange = true;
					bundle.putString("companyName", companyNameStr);
				}
				
				// The selected item is the same Map held in the adapter's list, so its "id" and
				// "name" keys come from getSelectData.
				Map<String, String> mapP = (Map<String, String>) provinceSP.getSelectedItem();
				String tempId = mapP == null ? "-1" : mapP.get("id");
				// Index 0 of every district list is a placeholder with id "-1". Submitting is
				// refused until a real item is chosen at all three levels; a province list not
				// loaded yet counts as the placeholder. isDoing is reset before the break leaves
				// the switch.
				if("-1".equals(tempId)){
					Toast.makeText(this, "请选择省份!", Toast.LENGTH_SHORT).show();
					isDoing = false;
					break;
				}
				String pName = mapP.get("name");
				// A changed province only marks the record changed. The district ids are sent only
				// in the third-level branch below.
				if(tempId != null && !tempId.equals(pStr)){
					Log.e("provinceSP修改", "~");
					isChange = true;	
				}	
				Log.e("省份Id", pid+"~~~");
				
				Map<String, String> mapP1 = (Map<String, String>) citySP.getSelectedItem();
				// A city list not loaded yet, or failed to load, counts as the placeholder too.
				String cName = mapP1 == null ? null : mapP1.get("name");
				String ctempId = mapP1 == null ? "-1" : mapP1.get("id");
				if("-1".equals(ctempId)){
					Toast.makeText(this, "请选择城市!", Toast.LENGTH_SHORT).show();
					isDoing = false;
					break;
				}
				if(ctempId != null && !ctempId.equals(cStr)){
					Log.e("cStr修改", "~");
					isChange = true;	
				}
				
				Map<String, String> mapP2 = (Map<String, String>) miniSP.getSelectedItem();
				String mName = mapP2.get("name");
				String mtempId = mapP2.get("id");
				if("-1".equals(mtempId)){
					Toast.makeText(this, "请选择地区!", Toast.LENGTH_SHORT).show();
					isDoing = false;
					break;
				}
				// All three ids and the result's districtName are sent only when the third-level
				// id differs from mStr. For example, with mStr "110105", choosing 110106 sends
				// Lv21, Lv22 and Lv23 as the three selected ids and returns "pName,cName,mName".
				if(mtempId != null && !mtempId.equals(mStr)){
					Log.e("miniSP修改", "~");
					isChange = true;
					bundle.putString("districtName", pName+","+cName+","+mName);
					params.add("Lv21", tempId);
					params.add("Lv22", ctempId);
					params.add("Lv23", mtempId);
				}
				
				
				// Like the fields after it, this is sent only when it differs from the entity, so
				// clearing a non-empty field counts as a change.
				String addressStr = ((EditText) findViewById(R.id.address_et)).getText().toString();
				if(addressStr != null && !addressStr.equals(companyEntity.getAddress())){
					params.add("address", addressStr);
					Log.e("address修改", "~");
					isChange = true;
					bundle.putString("address", addressStr);
				}
				
				String rideStr = ((EditText) findViewById(R.id.ride_et)).getText().toString();
				if(rideStr != null && !rideStr.equals(companyEntity.getRide())){
					params.add("ride", rideStr);
					Log.e("ride修改", "~");
					isChange = true;
					bundle.putString("ride", rideStr);
				}
				
				String landmarksStr = ((EditText) findViewById(R.id.landmarks_et)).getText().toString();
				if(landmarksStr != null && !landmarksStr.equals(companyEntity.getLandmarks())){
					params.add("landmarks", landmarksStr);
					Log.e("landmarks修改", "~");
					isChange = true;
					bundle.putString("landmarks", landmarksStr);
				}
				
				String stayStr = ((EditText) findViewById(R.id.stay_et)).getText().toString();
				if(stayStr != null && !stayStr.equals(companyEntity.getStay())){
					params.add("stay", stayStr);
					Log.e("stay修改", "~");
					isChange = true;
					bundle.putString("stay", stayStr);
				}

				// getTagStr also rebuilds returnTag, so it must run before the comparison below.
				String tagStr = getTagStr();
				// This compares colorid lists as strings. For example, preTag "1,3" with only
				// boxes 1 and 3 checked gives returnTag "1,3", which is no change.
				if(preTag.equals(returnTag.toString())){

				}else{
					isChange = true;
				}
				// Tags are sent whenever at least one box is checked, changed or not. With every
				// box unchecked, no tagALD parameter is sent.
				if(tagStr !=null && !"".equals(tagStr)){
					
					params.add("tagALD", tagStr);
				}	
				Log.e("params", params.toString()+"~");
	
				// Nothing differs, so the lock is released and no request is made.
				if (!isChange) {
					Toast.makeText(getApplicationContext(), "资料没有修改!",
							Toast.LENGTH_SHORT).show();
					isDoing = false;//放回原状，还可以继续修改
				} else {
					// 因为涉及到cookie，要传入这个参数
					myClient.setCookieStore(myCookieStore);
					// 发送请求数据
					Log.e("url",SERVER_URL+ "/updateCompany");
					// The server reports success through a JSON "status" of "1"; anything else is
					// treated as failure.
					myClient.post(SERVER_URL + "/updateCompany", params,
							new AsyncHttpResponseHandler() {
								// 请求成功
								@Override
								public void onSuccess(int statusCode,
										Header[] header, byte[] byteArr) {
									Log.e("onSuccess", "onSuccess");
									try {
										String repsonse = new String(byteArr);
										Log.e("repsonse修改资料~", repsonse + "//");
										// Released before parsing so that every outcome, including
										// an exception, allows another submit.
										isDoing = false;
										if (statusCode == 200) {
											JSONObject jsonObject = new JSONObject(
													repsonse);
											String status = jsonObject.getString("status");
											if (status.equals("1")) {// 相应成功
												Toast.makeText(
														getApplicationContext(),
														"修改成功",
														Toast.LENGTH_SHORT).show();
												isChange = false;
												// 使用Intent和结果码返回数据，数据为bundle
												Intent intent = new Intent();
												intent.putExtras(bundle);
												setResult(companyDataCode, intent);
												finish();
											} else {
												isDoing = false;
												Toast.makeText(getApplicationContext(), "修改失败",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											isDoing = false;
											Toast.makeText(getApplicationContext(), "修改失败",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										isDoing = false;
										Log.e("Exception", "Exception");
										e.printStackTrace();
										Toast.makeText(
												CompanyDataEditActivity.this,
												"操作失败,请联系我们!",
												Toast.LENGTH_LONG).show();
									}
								}

								// 请求失败
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									isDoing = false;//放回原状，还可以继续修改
									// The body can be null on a failure, so an empty string is
									// logged instead.
									String res = responseBody != null ? new String(responseBody) : "";
									Log.e("onFailure", "onFailure: " + res);
									Toast.makeText(
											CompanyDataEditActivity.this,
											"操作失败!", Toast.LENGTH_LONG)
											.show();
								}

							});
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Comma-joined colorids of the checked boxes, rebuilt by each getTagStr call. It is null until
	 * the first submit.
	 */
	StringBuilder returnTag;
	
	/**
	 * Walks the boxes from 1 to 7. It returns the comma-joined tids of the checked ones and leaves
	 * their colorids in returnTag. For example, with boxes 2 and 5 checked, tidArr[1] "8" and
	 * tidArr[4] "12", it returns "8,12" and returnTag becomes "2,5".
	 */
	private String getTagStr(){
		StringBuilder tag = new StringBuilder();
		returnTag = new StringBuilder();
		
		if(cb1.isChecked()){
			// Box 1 is checked first, so nothing can precede it and it needs no separator.
			tag.append(tidArr[0]);
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("1");	
		}
		if(cb2.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[1]);
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("2");
		}
		if(cb3.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[2]);
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("3");
		}
		if(cb4.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[3]);	
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("4");
		}
		if(cb5.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[4]);	
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("5");
		}
		if(cb6.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[5]);		
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("6");
		}
		if(cb7.isChecked()){
			if(tag.length() > 0){
				tag.append(",");
			}
			tag.append(tidArr[6]);	
			if(returnTag.length() > 0){
				returnTag.append(",");
			}
			returnTag.append("7");
		}
		return tag.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// umeng应用显示耗时数据统计
		// 包括花费时间、会话统计信息。使用方法为在Activity生命周期函数中加入,
		// 在onPause函数中必须调用。
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// umeng应用显示耗时数据统计
		// 包括花费时间、会话统计信息。使用方法为在Activity生命周期函数中加入,
		// 在onPause函数中必须调用。
		MobclickAgent.onPause(this);
	}

	// 创建OptionMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the client_edit_sure item that onOptionsItemSelected handles as the submit.
		getMenuInflater().inflate(R.menu.edit_client_menu, menu);
		return true;
	}
}

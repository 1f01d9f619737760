/*
 * Records a change of state for one lock. The caller passes keyNum, statusT and lid, the user
 * picks an action with a radio button, and addLockRecord posts it to /addLockLog with a
 * longleStatus code. In the lend, sell, gift and replace modes, getLockList searches the server
 * first and fills the shared floatLockList, which is shown in a list dialog where a picked row is
 * confirmed before posting. The add-product, take-back and note modes post straight from the
 * confirm button. Network callbacks pass results to mHandler by message code, and mHandler closes
 * the static progress dialog that each request opened. On success the activity returns result code
 * 50 with the lock id and finishes.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddLockRecordActivity extends Activity {

	/**
	 * Message codes for mHandler: HTTP_FIAL only closes the progress dialog, HTTP_OK ends the
	 * screen, SET_SEL fills the product spinner, and CHANGE_IMAGE2 and SHOW_LOCK show client or
	 * lock search results.
	 */
	private static final int EVENT_HTTP_FIAL = 97;
	private static final int EVENT_HTTP_OK = 96;
	private static final int EVENT_SET_SEL = 101;
	private static final int EVENT_TIME_TO_CHANGE_IMAGE2 = 99;
	private static final int EVENT_TIME_TO_SHOW_LOCK = 98;
	/**
	 * Static, so it holds only the latest ProgressDialog; each request overwrites it, and
	 * closeProgressDialog dismisses whichever one was shown last.
	 */
	static ProgressDialog myDialog;
	/**
	 * Base address read from the "serverUrl" property in onCreate; every request appends a path
	 * such as "/addLockLog" to it, so it must be set before any request starts.
	 */
	private static String SERVER_URL = "";
	/**
	 * Rows of the most recent search, shared by both result lists. A client search fills cid,
	 * companyName and clientName, a lock search fills lid, product and key_num, and each
	 * successful reply clears the list before refilling it.
	 */
	static List<Map<String, String>> floatLockList = new ArrayList<Map<String, String>>();
	/**
	 * Products from /getProudct as pid/title maps; addLockRecord uses the spinner position as an
	 * index into this list, so its order must match the adapter built in EVENT_SET_SEL.
	 */
	private static List<Map<String, String>> proselList = new ArrayList<Map<String, String>>();

	/**
	 * Lock number, status label and lock id all come from the starting intent; lockId is sent as
	 * klid and handed back to the caller on success.
	 */
	private String keyNum;
	private String statusT;
	private String lockId;

	private Properties properties;

	private ClientUser clientUser;
	/**
	 * Text sent as the customer for radio1 to radio3, built as clientName-companyName when a
	 * client row is confirmed.
	 */
	private String browseClient;

	RadioGroup myradioGroup;

	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private RadioButton radio5;
	private RadioButton radio6;
	private RadioButton radio7;
	private RadioButton radio100;
	private EditText lockSearchET;
	private Button searchWordBtn;
	private Button sureBtn;

	private TextView preTv;
	private Spinner proSP;
	private EditText markEt;

	/**
	 * Set when a row of the lock search list is clicked, and joined as "newKeyNum-newProduct" in
	 * the radio5 request.
	 */
	private String newProduct;
	private String newKeyNum;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv100;

	/**
	 * Built once in onCreate with a "返回" button. Each search result sets a fresh view on it and
	 * shows it, and ad keeps the shown dialog so that a successful record can close it.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog ad;
	private ListView listView;
	View mFloatLayout;
	SimpleAdapter adapterFlaotLock;
	private AsyncHttpClient myClient = new AsyncHttpClient();
	public AppData appData;
	/**
	 * Verb used in the confirmation text of the client list; it is recomputed from the radio
	 * buttons whenever client results arrive.
	 */
	private String typeStr = "借出";

	/**
	 * 处理消息的handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A failed addLockRecord or search only closes the progress dialog: the screen stays,
			// with the failure toast already shown.
			case EVENT_HTTP_FIAL:
				AddLockRecordActivity.closeProgressDialog();
				break;
			// On success both the progress dialog and any open list dialog are closed, result code
			// 50 is returned with lockId under "lockId", and the activity leaves AppData's list
			// before finishing.
			case EVENT_HTTP_OK:
				AddLockRecordActivity.closeProgressDialog();
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT)
						.show();
				if (ad != null) {
					if (ad.isShowing()) {
						ad.cancel();
					}
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("lockId", lockId);
				intent.putExtras(bundle);
				setResult(50, intent);
				AppData.getInstance().removeActivity(AddLockRecordActivity.this);
				AddLockRecordActivity.this.finish();
				break;
			// Runs after getSelectData has added rows to proselList; it rebuilds the spinner
			// adapter over the whole list, mapping "title" into proItemTV, and closes the progress
			// dialog.
			case EVENT_SET_SEL:
				SimpleAdapter adapter = new SimpleAdapter(
						AddLockRecordActivity.this, proselList,
						R.layout.province_item, new String[] { "title" },
						new int[] { R.id.proItemTV });
				proSP.setAdapter(adapter);
				AddLockRecordActivity.closeProgressDialog();
				break;
			// Client search results: rows in floatLockList carry cid, companyName and clientName.
			// A failed search posts EVENT_HTTP_FIAL instead, so no earlier results are shown.
			case EVENT_TIME_TO_CHANGE_IMAGE2:
				AddLockRecordActivity.closeProgressDialog();
				// A new layout is inflated for each result, so the view set on builder has no
				// parent left over from an earlier dialog.
				LayoutInflater inflater = LayoutInflater.from(getApplication());
				mFloatLayout = inflater.inflate(R.layout.float_company__layout,
						null);
				listView = (ListView) mFloatLayout
						.findViewById(R.id.float_company_lv);
				adapterFlaotLock = new SimpleAdapter(
						AddLockRecordActivity.this,
						floatLockList,
						R.layout.float_company_vlist,
						new String[] { "clientName", "companyName" },
						new int[] { R.id.float_company_name,
								R.id.float_company_local });
				listView.setAdapter(adapterFlaotLock);
				// Read when the results arrive, so the wording follows the radio checked at that
				// moment; for example, radio2 gives "销售".
				typeStr = getTypeStr();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取选中项的值
						ListView lView = (ListView) parent;
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) lView
								.getItemAtPosition(position);
						final String cid = map.get("cid");
						final String companyName = map.get("companyName");
						final String clientName = map.get("clientName");

						new AlertDialog.Builder(AddLockRecordActivity.this)
								.setMessage(
										"确认把\"" + keyNum + "\"" + typeStr + "给\""
												+ clientName + "\"?")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												clientUser = new ClientUser();
												clientUser.setCid(cid);
												clientUser
														.setClientname(clientName);
												clientUser
														.setCompanyname(companyName);

												// Only the three customer modes post from this list,
												// and confirming with any other mode checked does
												// nothing. For clientName "c1" and companyName "k1",
												// browseClient becomes "c1-k1".
												if (radio1.isChecked()
														|| radio2.isChecked()
														|| radio3.isChecked()) {
													browseClient = clientName
															+ "-" + companyName;
													addLockRecord();
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				});
				builder.setView(mFloatLayout);
				ad = builder.show();
				break;
			// Lock search results for radio5; the two columns show key_num and product, and a
			// confirmed row replaces keyNum.
			case EVENT_TIME_TO_SHOW_LOCK:
				AddLockRecordActivity.closeProgressDialog();
				LayoutInflater inflater2 = LayoutInflater
						.from(getApplication());
				mFloatLayout = inflater2.inflate(R.layout.float_company__layout,
						null);
				listView = (ListView) mFloatLayout
						.findViewById(R.id.float_company_lv);
				adapterFlaotLock = new SimpleAdapter(
						AddLockRecordActivity.this,
						floatLockList,
						R.layout.float_company_vlist,
						new String[] { "key_num", "product" },
						new int[] {
								R.id.float_company_name,
								R.id.float_company_local });
				listView.setAdapter(adapterFlaotLock);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取选中项的值
						ListView lView = (ListView) parent;
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) lView
								.getItemAtPosition(position);
						final String lid = map.get("lid");
						final String product = map.get("product");
						final String newkey_num = map.get("key_num");
						// Stored at click time, before the confirmation; addLockRecord reads these
						// fields only when the user confirms.
						newKeyNum = newkey_num;
						newProduct = product;
						new AlertDialog.Builder(AddLockRecordActivity.this)
								.setMessage(
										"确认把\"" + keyNum + "\"更换为\""
												+ newkey_num + "\"?")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												addLockRecord();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				});
				builder.setView(mFloatLayout);
				ad = builder.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds and posts one /addLockLog request from the checked radio: radio1 sends 3 with
	 * browseClient, radio2 sends 4 with sellClient, radio3 sends 9 with giftClient, radio4 sends 5
	 * with newProduct, radio5 sends 6 with key_num, radio6 sends 7, and radio7 or radio100 send 8
	 * with mark. The outcome reaches mHandler as EVENT_HTTP_OK or EVENT_HTTP_FIAL.
	 */
	public void addLockRecord() {

		// Cancelable progress dialog stored in the static myDialog; every path below either closes
		// it directly or posts a message to mHandler that closes it.
		myDialog = ProgressDialog.show(this, null, "操作中,请稍后..", true, true);

		RequestParams params = new RequestParams();
		// Current time in milliseconds as text, sent with every record along with the lock id.
		params.add("nowTime", (new Date().getTime()) + "");
		params.add("klid", lockId);
		// A persistent cookie store is attached before each request, so the session cookies saved
		// on the device are sent with it.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		String httpURL = SERVER_URL;
		// The modes are tested in order and only the first checked one adds its fields; with none
		// checked, the request carries only nowTime and klid.
		if (radio1.isChecked()) {
			params.add("longleStatus", "3");
			params.add("browseClient", browseClient);
		} else if (radio2.isChecked()) {
			params.add("longleStatus", "4");
			params.add("sellClient", browseClient);
		} else if (radio3.isChecked()) {
			params.add("longleStatus", "9");
			params.add("giftClient", browseClient);
		} else if (radio4.isChecked()) {
			// Requires a selected spinner item. proselList is filled from /getProudct, and the
			// position indexes it directly; with no product loaded there is none, and nothing is
			// sent.
			int position = proSP.getSelectedItemPosition();
			if (position == AdapterView.INVALID_POSITION) {
				AddLockRecordActivity.closeProgressDialog();
				Toast.makeText(this, "请选择产品", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> tempMap = proselList.get(position);
			params.add("longleStatus", "5");
			params.add("newProduct", tempMap.get("title"));
		} else if (radio5.isChecked()) {
			params.add("longleStatus", "6");
			// For example, key_num "K200" and product "P1" are sent as "K200-P1".
			params.add("key_num", newKeyNum + "-" + newProduct);
		} else if (radio6.isChecked()) {
			params.add("longleStatus", "7");
		} else if (radio7.isChecked()) {
			params.add("longleStatus", "8");
			params.add("mark", markEt.getText().toString());
		} else if (radio100.isChecked()) {
			params.add("longleStatus", "8");
			params.add("mark", markEt.getText().toString());
		}
		httpURL += "/addLockLog";

		myClient.post(httpURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String repsonse = new String(byteArr);
					// A 200 reply whose status is not "1" fails as a non-200 one does: the toast, the
					// progress dialog closed and the screen kept.
					if (statusCode == 200) {
						// A body that is not JSON, or that has no "status" key, throws here and
						// takes the catch path, which shows the longer error toast.
						JSONObject json = new JSONObject(repsonse);
						Message message = null;
						String status = json.getString("status");
						// Only the exact string "1" counts as success.
						if (status.equals("1")) {
							message = mHandler.obtainMessage(EVENT_HTTP_OK);
							mHandler.sendMessage(message);
						} else {
							Toast.makeText(AddLockRecordActivity.this.getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
							message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
							mHandler.sendMessage(message);
						}
					} else {
						Toast.makeText(AddLockRecordActivity.this.getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
						Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddLockRecordActivity.this, "操作失败,请联系我们!", Toast.LENGTH_LONG)
							.show();
					Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
					mHandler.sendMessage(message);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(AddLockRecordActivity.this, "操作失败!",
						Toast.LENGTH_LONG).show();
				Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
				mHandler.sendMessage(message);
			}

		});

	}

	/**
	 * Maps the checked customer mode to its verb. The three checks are separate ifs, but a
	 * RadioGroup has only one button checked, so at most one of them applies; if none is checked,
	 * the result stays "借出".
	 */
	private String getTypeStr() {
		String tempStr = "借出";
		if (radio1.isChecked()) {
			tempStr = "借出";
		}
		if (radio2.isChecked()) {
			tempStr = "销售";
		}
		if (radio3.isChecked()) {
			tempStr = "赠送";
		}
		return tempStr;
	}

	/**
	 * Dismisses the static dialog, so a request must have shown one first; myDialog is null until
	 * then.
	 */
	public static void closeProgressDialog() {
		myDialog.dismiss();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_record_add);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// Registers this screen in AppData's activity list; the success path in mHandler removes
		// it before finishing.
		AppData.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// appData keeps the same AppData instance that was just used to register this activity.
		appData = AppData.getInstance();

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras, because bundle is dereferenced directly; the keys
		// read are keyNum, statusT and lid.
		keyNum = bundle.getString("keyNum");
		statusT = bundle.getString("statusT");
		lockId = bundle.getString("lid");

		properties = MyProperUtil.getProperties(this);
		// Needed before getSelectData below, which builds its URL from SERVER_URL.
		SERVER_URL = properties.getProperty("serverUrl");

		proSP = (Spinner) findViewById(R.id.mySpinner);
		markEt = (EditText) findViewById(R.id.markEt);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		radio5 = (RadioButton) findViewById(R.id.radio5);
		radio6 = (RadioButton) findViewById(R.id.radio6);
		radio7 = (RadioButton) findViewById(R.id.radio7);
		radio100 = (RadioButton) findViewById(R.id.radio100);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		lockSearchET = (EditText) findViewById(R.id.lockSearchET);
		searchWordBtn = (Button) findViewById(R.id.searchWordBtn);
		preTv = (TextView) findViewById(R.id.preTv);

		myradioGroup = (RadioGroup) findViewById(R.id.myradioGroup);
		// Each mode decides which inputs are shown. The search modes (radio1, radio2, radio3,
		// radio5) hide the confirm button, so they submit only through a picked list row, while
		// radio4, radio6, radio7 and radio100 show it with their own label.
		myradioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (radio1.isChecked()) {
							preTv.setText("借出客户");
							lockSearchET.setVisibility(View.VISIBLE);
							searchWordBtn.setVisibility(View.VISIBLE);
							markEt.setVisibility(View.GONE);
							proSP.setVisibility(View.GONE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.GONE);
						}

						if (radio2.isChecked()) {
							preTv.setText("销售客户");
							lockSearchET.setVisibility(View.VISIBLE);
							searchWordBtn.setVisibility(View.VISIBLE);
							markEt.setVisibility(View.GONE);
							proSP.setVisibility(View.GONE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.GONE);
						}

						if (radio3.isChecked()) {
							preTv.setText("赠送客户");
							proSP.setVisibility(View.GONE);
							lockSearchET.setVisibility(View.VISIBLE);
							searchWordBtn.setVisibility(View.VISIBLE);
							markEt.setVisibility(View.GONE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.GONE);
						}

						// The product mode shows the spinner filled by getSelectData;
						// addLockRecord refuses to send without a selected item.
						if (radio4.isChecked()) {
							preTv.setText("新增产品");
							proSP.setVisibility(View.VISIBLE);
							lockSearchET.setVisibility(View.GONE);
							searchWordBtn.setVisibility(View.GONE);
							markEt.setVisibility(View.GONE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.VISIBLE);
							sureBtn.setText("确定添加");
						}
						if (radio5.isChecked()) {
							proSP.setVisibility(View.GONE);
							preTv.setText("新锁号");
							lockSearchET.setVisibility(View.VISIBLE);
							searchWordBtn.setVisibility(View.VISIBLE);
							markEt.setVisibility(View.GONE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.GONE);
						}
						// Take-back needs no input: only the confirm button stays, and the request
						// carries status 7 with no extra field.
						if (radio6.isChecked()) {
							proSP.setVisibility(View.GONE);
							preTv.setText("收回");
							lockSearchET.setVisibility(View.GONE);
							searchWordBtn.setVisibility(View.GONE);
							markEt.setVisibility(View.GONE);
							preTv.setVisibility(View.GONE);
							sureBtn.setVisibility(View.VISIBLE);
							sureBtn.setText("确定收回");
						}
						if (radio7.isChecked()) {
							proSP.setVisibility(View.GONE);
							preTv.setText("备注");
							lockSearchET.setVisibility(View.GONE);
							searchWordBtn.setVisibility(View.GONE);
							markEt.setVisibility(View.VISIBLE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.VISIBLE);
							sureBtn.setText("确定添加");
						}
						if (radio100.isChecked()) {
							proSP.setVisibility(View.GONE);
							preTv.setText("备注");
							lockSearchET.setVisibility(View.GONE);
							searchWordBtn.setVisibility(View.GONE);
							markEt.setVisibility(View.VISIBLE);
							preTv.setVisibility(View.VISIBLE);
							sureBtn.setVisibility(View.VISIBLE);
							sureBtn.setText("确定添加");
						}

					}
				});

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv100 = (TextView) findViewById(R.id.tv100);
		// For statusT "生成" or "接收", radio4 to radio7 and their labels are hidden and radio100 with
		// tv100 is shown; this leaves radio1 to radio3 and the note mode radio100 as the choices
		// shown.
		if ("生成".equals(statusT) || "接收".equals(statusT)) {
			radio4.setVisibility(View.GONE);
			radio5.setVisibility(View.GONE);
			radio6.setVisibility(View.GONE);
			radio7.setVisibility(View.GONE);
			radio100.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.GONE);
			tv5.setVisibility(View.GONE);
			tv6.setVisibility(View.GONE);
			tv7.setVisibility(View.GONE);
			tv100.setVisibility(View.VISIBLE);
		}

		// The keyboard is hidden for any editor action. A search starts only on IME_ACTION_SEARCH
		// or an Enter key event, and those actions are consumed by returning true, even when the
		// input is empty.
		lockSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				String searchStr = lockSearchET.getText().toString().trim();
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (searchStr == null || "".equals(searchStr)) {
						Toast.makeText(AddLockRecordActivity.this, "请输入单位关键字", Toast.LENGTH_SHORT).show();
					} else {
						getLockList();
					}
					return true;
				}
				return false;
			}
		});

		// The progress dialog shown here is closed by EVENT_SET_SEL, or by a network failure.
		getSelectData();

		// 创建物件名单显示框
		mFloatLayout = LayoutInflater.from(this.getApplication()).inflate(R.layout.float_company__layout, null);
		listView = (ListView) mFloatLayout.findViewById(R.id.float_company_lv);
		adapterFlaotLock = new SimpleAdapter(AddLockRecordActivity.this, floatLockList,
				R.layout.float_company_vlist, new String[] { "clientname", "companyName" },
				new int[] { R.id.float_company_name, R.id.float_company_local });
		listView.setAdapter(adapterFlaotLock);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取选中项的值
				ListView lView = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) lView.getItemAtPosition(position);
				final String cid = map.get("cid");
				final String companyName = map.get("companyName");
				final String clientName = map.get("clientName");
				new AlertDialog.Builder(AddLockRecordActivity.this).setMessage("确认把锁\"NHY\"切换到\""+companyName+"\"?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();

			}
		});

		// 绑定物件名单显示框视图生成器
		builder = new AlertDialog.Builder(this)// 名单框
				.setNegativeButton("返回", // 设置“返回”按钮点击事件及其处理方法
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setView(mFloatLayout);

	}

	/**
	 * Loads the product list for the spinner from /getProudct. Each parsed row is added to
	 * proselList, and the spinner is rebuilt through EVENT_SET_SEL on the UI handler.
	 */
	public void getSelectData() {

		myDialog = ProgressDialog.show(this, null, "连接中,请稍后..", true, true);// 弹出对话框.

		RequestParams params = new RequestParams();
		// Timestamp in milliseconds, sent as a Long here while the other requests send it as text.
		params.put("time", Long.valueOf(new Date().getTime()));
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(SERVER_URL + "/getProudct", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String repsonse = new String(byteArr);
					if (statusCode == 200) {
						JSONObject json = new JSONObject(repsonse);
						String procuctList = json.getString("product");
						JSONArray companyJArr = new JSONArray(procuctList);
						// Cleared before the rows are added, so reloading does not duplicate
						// products in the static list.
						proselList.clear();
						for (int i = 0; i < companyJArr.length(); i++) {
							JSONObject temp = (JSONObject) companyJArr.get(i);
							String pid = temp.getString("pid");
							String title = temp.getString("title");

							Map<String, String> map = new HashMap<String, String>();
							map.put("pid", pid);
							map.put("title", title);

							proselList.add(map);

							Message message = new Message();
							message.what = EVENT_SET_SEL;
							mHandler.sendMessage(message);
						}
					} else {
						// A non-200 reply shows a toast only; the spinner keeps whatever
						// proselList already held.
						Toast.makeText(AddLockRecordActivity.this, "获取失败!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddLockRecordActivity.this, "获取失败,请稍候重试!", Toast.LENGTH_LONG).show();
				}

			}

			// A network failure says so and closes the progress dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(AddLockRecordActivity.this, "获取失败,请稍候重试!", Toast.LENGTH_LONG).show();
				AddLockRecordActivity.closeProgressDialog();
			}

		});

	}

	/**
	 * Sends the trimmed search text to /getLongle when radio5 is checked, or to /getClient
	 * otherwise. It parses the matching JSON array ("longle" or "client") into floatLockList and
	 * posts the message that shows the list dialog.
	 */
	public void getLockList() {

		myDialog = ProgressDialog.show(this, null, "连接中,请稍后..", true, true);// 弹出对话框.

		// Captured once, so the reply is parsed and shown for the mode that sent the request, even
		// if the radio changes while the request is in flight.
		boolean isRadio5 = radio5.isChecked();
		RequestParams params = new RequestParams();
		String companySearchStr = lockSearchET.getText().toString().trim();
		// Both callers check that this trimmed text is not empty before calling.
		params.put("searchDbInforItem", companySearchStr);
		params.put("time", String.valueOf(new Date().getTime()));
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		String httpUrl = null;
		if (isRadio5) {
			httpUrl = SERVER_URL + "/getLongle";
		} else {
			httpUrl = SERVER_URL + "/getClient";
		}
		myClient.post(httpUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String repsonse = new String(byteArr);
					if (statusCode == 200) {
						JSONObject json = new JSONObject(repsonse);
						String status = json.getString("status");
						// A non-"1" status is treated like a network failure: floatLockList keeps
						// its earlier rows, but no dialog is shown.
						if ("1".equals(status)) {
							if (!isRadio5) {
								String companyList = json.getString("client");
								JSONArray companyJArr = new JSONArray(companyList);
								floatLockList.clear();
								for (int i = 0; i < companyJArr.length(); i++) {
									JSONObject temp = (JSONObject) companyJArr.get(i);
									String cid = temp.getString("cid");
									// The JSON fields are lower case ("companyname",
									// "clientname"), while the map keys are camel case to match
									// the adapter in EVENT_TIME_TO_CHANGE_IMAGE2.
									String companyName = temp.getString("companyname");
									String clientName = temp.getString("clientname");

									Map<String, String> maptemp = new HashMap<String, String>();
									maptemp.put("cid", cid);
									maptemp.put("companyName", companyName);
									maptemp.put("clientName", clientName);
									floatLockList.add(maptemp);
								}
								Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
								mHandler.sendMessage(message);
							} else {
								String newLockListStr = json.getString("longle");
								JSONArray newLockJArr = new JSONArray(newLockListStr);
								floatLockList.clear();
								for (int i = 0; i < newLockJArr.length(); i++) {
									JSONObject temp = (JSONObject) newLockJArr.get(i);
									String lid = temp.getString("lid");
									String product = temp.getString("product");
									String key_num = temp.getString("key_num");

									Map<String, String> maptemp = new HashMap<String, String>();
									maptemp.put("lid", lid);
									maptemp.put("product", product);
									maptemp.put("key_num", key_num);
									floatLockList.add(maptemp);
								}
								Message message = mHandler.obtainMessage(EVENT_TIME_TO_SHOW_LOCK);
								mHandler.sendMessage(message);
							}

						} else {
							// Posting HTTP_FIAL closes the progress dialog; the toast follows it.
							Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
							mHandler.sendMessage(message);
							Toast.makeText(AddLockRecordActivity.this, "失败", Toast.LENGTH_LONG).show();
						}
					} else {
						Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
						mHandler.sendMessage(message);
						Toast.makeText(AddLockRecordActivity.this, "失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
					mHandler.sendMessage(message);
					Toast.makeText(AddLockRecordActivity.this, "失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message message = mHandler.obtainMessage(EVENT_HTTP_FIAL);
				mHandler.sendMessage(message);
				Toast.makeText(AddLockRecordActivity.this, "失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Submit handler for the confirm button, shown in radio4, radio6, radio7 and radio100; it
	 * submits whichever mode is checked.
	 */
	public void sureClick(View view) {
		addLockRecord();
	}

	/**
	 * Same checks as the editor search action: it hides the keyboard, warns on empty input, and
	 * otherwise calls getLockList.
	 */
	public void cSearchClick(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		String searchStr = lockSearchET.getText().toString().trim();

		if (searchStr == null || "".equals(searchStr)) {
			Toast.makeText(this, "请输入单位关键字", Toast.LENGTH_SHORT).show();
		} else {
			getLockList();
		}
	}

	// 在菜单上点击操作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button acts as Back, and every item reports itself as handled by
		// returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are paired with the activity's own lifecycle
		// calls.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

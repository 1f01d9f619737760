/*
 * Lets the user move the current client (clientUser) to another company, either by picking an
 * existing one from a search or by creating a new one. A search posts the keyword to
 * /searchCompany and fills the static floatCompanyList. Through mHandler it then opens a dialog
 * listing the results, and tapping a row asks for confirmation and posts to /changeCompany. The
 * dialog's create button reveals an add form whose province, city and area spinners are filled by
 * chained /district requests, each selection loading the next level. addCompanyClick validates
 * that form and addCompany posts it to /changeCompany as well. Network callbacks report back
 * through mHandler messages, which dismiss the shared progress dialog and, on success, return
 * result code 23 before finishing.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Holds the request client, region lists and dialog state for the whole screen; onCreate must run
 * before any request method because it sets SERVER_URL, binds every view and builds the dialog
 * builder.
 */
@SuppressLint("NewApi")
public class CompanyChangeActivity extends Activity{
	
	//■■■■■■■■■■ 定义 ■■■■■■■■■■
	//■■ 公有变量 ■■
	static ProgressDialog myDialog;
	
	//■■ 控件 ■■
	private EditText companyFaxET,websiteET,companyAddressET,companyRideET,companyLandmarksET,companyStayET;   
	/**
	 * Serves as both the search keyword box and, in create mode, the full name of the new company
	 * that addCompanyClick sends.
	 */
	private EditText companySearchET;		
	/**
	 * List inside mFloatLayout; it is reassigned each time a result set is shown.
	 */
	private ListView listView;
	private Button float_add_company_btn; 
	/**
	 * Company-nature options; getCompanyType joins the labels of the checked ones in a fixed
	 * order.
	 */
	private CheckBox cbzj1,cbyz2, cbgl4,cbsj5, cbcz6,cbsh7, 
			cbsg8,cbzx9, cbzb10,cbjl11, cbxx12,cbgr13, cbhz14, cbjt3, cbsj0;
	/**
	 * Add-company form, kept hidden until the results dialog's create button makes it visible.
	 */
	private LinearLayout company_add_layout;
	
	/**
	 * Cascading region pickers: choosing a province loads cities, and choosing a city loads the
	 * smallest areas.
	 */
	private Spinner miniSP,provinceSP,citySP;
	
	//■■ 服务器 ■■
	private static String SERVER_URL = "";
	/**
	 * One client is reused for every request, and each request method installs a
	 * PersistentCookieStore on it before posting, so the library's persisted cookies go with each
	 * call.
	 */
	private AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Province entries as name/id maps; after a load the first entry is the 请选择 placeholder with
	 * id -1. Being static, the list is shared by all instances in the process.
	 */
	private static List<Map<String, String>> proset = new ArrayList<Map<String, String>>();//用于存放省列表
	/**
	 * Search results as maps keyed cid, companyName and local; static, and bound by reference to
	 * the adapters built in onCreate and for EVENT_TIME_TO_CHANGE_IMAGE2.
	 */
	static List<Map<String, String>> floatCompanyList = new ArrayList<Map<String, String>>();//浮窗搜索出来的数据列表
	
	//■■ 常量 ■■
	private final static int EVENT_CLOSE_DIALOG = 97;//关闭对话框
	/**
	 * Sent when changeCompany gets status "1".
	 */
	private final static int EVENT_TIME_TO_CHANGE_IMAGE3 = 98;//成功以后
	/**
	 * Sent after every search outcome; it opens the results dialog.
	 */
	private final static int EVENT_TIME_TO_CHANGE_IMAGE2= 99;//显示
	/**
	 * Sent when a switch fails; it only refreshes the list and closes the progress dialog, leaving
	 * the results dialog open.
	 */
	private final static int EVENT_TIME_TO_CHANGE_IMAGE= 100;//没有改变,返回
	/**
	 * Sent once the province list has been loaded.
	 */
	private final static int EVENT_FIRST_SET_SEL= 101;//首次设置SP值
	/**
	 * Sent when addCompany gets status "1".
	 */
	private final static int EVENT_TIME_TO_CHANGE_IMAGE4 = 102;//添加成功
	
	//■■ 变量 ■■
	public AppData appData;
	/**
	 * The client being moved. onCreate replaces it from saved state or AppData, and its getCid
	 * value is sent as clientID.
	 */
	public ClientUser clientUser = new ClientUser();
		
	/**
	 * Rebuilt by getSelectData with flag 1 and bound to citySP, so spinner positions equal list
	 * indexes.
	 */
	private List<Map<String,String>> cityList = new ArrayList<Map<String,String>>();  //市列表
	/**
	 * Rebuilt by getSelectData with flag 2 and bound to miniSP, so spinner positions equal list
	 * indexes.
	 */
	private List<Map<String,String>> miniList = new ArrayList<Map<String,String>>();  //小区域列表
	private Properties properties; //属性
	
	/**
	 * Id of the most recently picked province, city or area; the spinner listeners write it, but
	 * addCompanyClick reads the spinners directly.
	 */
	private String did;
	boolean isCreateFloat=false;
	/**
	 * Built once in onCreate with the create and back buttons; EVENT_TIME_TO_CHANGE_IMAGE2 swaps
	 * its content view and shows it.
	 */
	private AlertDialog.Builder builder;
	SimpleAdapter adapterFlaotCompany;
	/**
	 * Dialog returned by the latest builder.show(); it is cancelled after a successful switch.
	 */
	private AlertDialog ad;
	
	/**
	 * Prefix of the create-mode tip, filled in when the create button is pressed.
	 */
	private String tipPre = "";
	/**
	 * Becomes true after the create button is pressed, which makes the text watcher keep tipTv in
	 * step with the search field.
	 */
	private boolean isCreateNew  = false;
	//■■■■■■■■■■ 初始化 ■■■■■■■■■■
	/**
	 * 关闭dialog
	 */
	public static void closeProgressDialog()
	{
		// Precondition: changeCompany, getCompanyList or addCompany must already have shown
		// myDialog, because the message that leads here follows one of their requests.
		myDialog.dismiss();
	}
	
	/**
	 * 跳转回调
	 */
	private Handler mHandler = new Handler()
	{        
        // The handler is created as a field during activity construction, so it is tied to the
        // main looper, and all dialog, adapter and result work below runs on the UI thread.
        public void handleMessage(Message msg)
        {                   
            switch(msg.what)
            {                           	
                case EVENT_TIME_TO_CHANGE_IMAGE3:
                {
                	//客户端ID列表适配器界面更新
                	adapterFlaotCompany.notifyDataSetChanged();
    				
    				//关闭dialog，提示
    				closeProgressDialog();
					// A successful switch reports back through the result Intent and then closes
					// this screen.
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					//退回新的结果
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("getClientDataStr",
							"companyChange");
					intent.putExtras(bundle);
					// Result code 23 plus the extra getClientDataStr=companyChange tell the
					// calling activity that the company changed; setResult must come before finish
					// to reach it.
					setResult(23, intent);
					
					//关闭弹窗
					ad.cancel();
					AppData.getInstance().removeActivity(CompanyChangeActivity.this);
					finish();
                }
                break;
                case EVENT_TIME_TO_CHANGE_IMAGE2:
                {
                	Log.e("执行到112","执行到112");
                	//客户端ID列表适配器界面更新
                	adapterFlaotCompany.notifyDataSetChanged();
    				
    				//关闭dialog，提示
    				closeProgressDialog();
                	
                	//搜集组件
    				LayoutInflater inflater = LayoutInflater.from(getApplication());
    				// A new layout, list and adapter are built for each result set, and the
    				// builder's view is replaced further down, so the dialog shows a fresh list
    				// bound to floatCompanyList.
    				mFloatLayout = inflater.inflate(R.layout.float_company__layout, null);    			
    				listView = (ListView) mFloatLayout.findViewById(R.id.float_company_lv);
    				Log.e("floatCompanyData.size()",floatCompanyList.size()+"~");
    				// Binds the companyName and local keys of each map to the row's two text
    				// views.
    				adapterFlaotCompany = new SimpleAdapter(CompanyChangeActivity.this, floatCompanyList,
        					R.layout.float_company_vlist, new String[]{"companyName","local"},
        					new int[]{R.id.float_company_name,R.id.float_company_local});
        			listView.setAdapter(adapterFlaotCompany);
        	
        			//为ListView设置点击事件
        			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,final int position,
        					long id) {
						final ListView lView = (ListView) parent;
        				@SuppressWarnings("unchecked")
						Map<String,String> map = (Map<String, String>) lView.getItemAtPosition(position);
        				
        				//截取单位ID
        				final String cid = map.get("cid");
        				//截取单位
        				final String companyName = map.get("companyName");
        				final String local = map.get("local");
        				
        				//截取客户名
        				String clientName = clientUser.getClientname();
        				// The confirmation shows the client name and the company name; only
        				// confirming calls changeCompany, while cancelling just closes this small
        				// dialog.
        				Log.e("position+cid",position+"~"+cid);
        				//打开提示弹窗
        				new AlertDialog.Builder(CompanyChangeActivity.this)
        				.setMessage("确认把\"" + clientName + "\"切换到\""+companyName+"\"?")
        				.setPositiveButton("确认",
        						new DialogInterface.OnClickListener(){

        						//点击确认按钮
        							public void onClick(DialogInterface dialog,int whichButton){
        								//切换
        								changeCompany(cid,companyName,local);
        							}			
        						})
        				.setNegativeButton("取消",
        						new DialogInterface.OnClickListener() {

        							public void onClick(DialogInterface dialog, int which) {
        								//关闭Dialog
        								dialog.cancel();
        							}
        						}).show();
        				}
        			});
                // The builder keeps the buttons set in onCreate; only its content view changes
                // here.
                builder.setView(mFloatLayout);
                ad = builder.show();
                }
                break;
                case EVENT_TIME_TO_CHANGE_IMAGE:
            	{
            		Log.e("执行到107","执行到107");
            		//客户端ID列表适配器界面更新
                	adapterFlaotCompany.notifyDataSetChanged();
    				
    				//关闭dialog，提示
    				closeProgressDialog();	
                	}
            		break;
            case EVENT_FIRST_SET_SEL:
            {
            	// Binds provinceSP to the static proset list, so province positions match proset
            	// indexes.
            	Log.e("proset.size",proset.size()+"~");
            	//动态的添加省份列表
                SimpleAdapter adapter=new SimpleAdapter(CompanyChangeActivity.this, proset,
						R.layout.province_item, new String[]{"name"},
						new int[]{R.id.proItemTV});
                provinceSP.setAdapter(adapter);
                
                //eg:将市，小区设置为默认值 ""
                SimpleAdapter adapterDefault = new SimpleAdapter(CompanyChangeActivity.this,getDefaultValue(),
					R.layout.province_item, new String[]{"name"},
					new int[]{R.id.proItemTV});
            
                citySP.setAdapter(adapterDefault);
                miniSP.setAdapter(adapterDefault);
            	Log.e("执行到160","执行到160");
                }
            	break;
            case EVENT_CLOSE_DIALOG:
            {
        		closeProgressDialog();
            }
            	break;
            case EVENT_TIME_TO_CHANGE_IMAGE4:
            {
            	// Same return path as a successful switch, but there is no results dialog to
            	// cancel, because the create button already closed it.
            	adapterFlaotCompany.notifyDataSetChanged();
				
				//关闭dialog，提示
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				//退回新的结果
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("getClientDataStr",
						"companyChange");
				intent.putExtras(bundle);
				setResult(23, intent);
				//关闭当前页
				AppData.getInstance().removeActivity(CompanyChangeActivity.this);
				finish();
            	}
                break;
            }
        };
	};
	
	/**
	 * 用于获取省市区数据
	 */
	public void getSelectData(String did,final int flag)
	{
		// flag picks the level: 0 fills proset, 1 fills cityList and 2 fills miniList. did is the
		// parent id, with "0" used for the top level. For example, picking a province with id 5
		// calls this with ("5",1), giving cityList = [placeholder, cities of 5...], which is then
		// bound to citySP.
		RequestParams params = new RequestParams();
		params.put("did", did);
		// Sends the current epoch milliseconds with the request.
		params.put("time", new Date().getTime());
		
		//发送请求
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore); 
		myClient.post(SERVER_URL+"/district",params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header ,byte[] byteArr)
			{
				try {	
					Log.e("statusCode=!",statusCode+"");
					//提取服务器响应内容
					String repsonse = new String(byteArr);
					if(statusCode==200)
					{
				        JSONObject jsonObject = new JSONObject(repsonse);
						// Android's getString also turns an array value into its JSON text, so
						// districtList parses whether the server sends it as a string or as an
						// array.
						String districtList = jsonObject.getString("districtList");
						
						JSONArray districtJArr = new JSONArray(districtList);
						// Clearing first makes each response replace the level's list rather than
						// append to it.
						if(flag==0)
							proset.clear();
						else if(flag==1)
							cityList.clear();
						else if(flag==2)
							miniList.clear();	
						
						Map<String,String> mapt;
						// The placeholder always goes first, so position 0 means nothing is
						// chosen, both in the spinner listeners and in addCompanyClick's id -1
						// checks.
						mapt = new HashMap<String,String>();
						mapt.put("name", "请选择");
						mapt.put("id","-1");
						if(flag==0)
							proset.add(mapt);
						else if(flag==1)
							cityList.add(mapt);
						else if(flag==2)
							miniList.add(mapt);					
						for(int i=0;i<districtJArr.length();i++)
						{
							JSONObject temp = (JSONObject) districtJArr.get(i);
							String name = temp.getString("name");
							String id = temp.getString("id");
							Map<String,String> map = new HashMap<String,String>();
							map.put("name", name);
							map.put("id", id);
							if(flag==0)
								proset.add(map);
							else if(flag==1)
								cityList.add(map);
							else if(flag==2)
								miniList.add(map);
						}		
						// The province level goes through the handler, which also resets city and
						// area to placeholders; city and area adapters are bound here directly.
						if(flag==0)  //flag为标记，如弹出市或小区域
						{
							Message message = new Message();
							message.what= EVENT_FIRST_SET_SEL;
							mHandler.sendMessage(message);
						}
						else if(flag==1)
						{
							SimpleAdapter adapter=new SimpleAdapter(CompanyChangeActivity.this, cityList,
									R.layout.province_item, new String[]{"name"},
									new int[]{R.id.proItemTV});
              				// Binding resets citySP to its first row, the placeholder, which the
              				// city listener ignores.
              				citySP.setAdapter(adapter);
						}
						else if(flag==2)
						{
							SimpleAdapter adapter=new SimpleAdapter(CompanyChangeActivity.this, miniList,
									R.layout.province_item, new String[]{"name"},
									new int[]{R.id.proItemTV});
              				miniSP.setAdapter(adapter);
						}
					}
					else
					{
						// A non-200 response only shows a toast, and the spinner keeps its
						// previous list.
						Toast.makeText(CompanyChangeActivity.this, "获取失败:\n1.请检查您网络连接."
								+ "\n2.请联系我们!", Toast.LENGTH_LONG).show();
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(CompanyChangeActivity.this, "获取失败:\n1.请检查您网络连接."
							+ "\n2.请联系我们!", Toast.LENGTH_LONG).show();
				}
			}	

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				// A transport failure is only logged, so the spinner keeps whatever list it had
				// before.
				Log.e("onFailure", "地区获取失败onFailure");
			}
		});
	}
	
	/**
	 * 为市，小区设置默认值
	 */
   public List<Map<String,String>> getDefaultValue()
   {
	   // Returns a new list each call holding only the 请选择/-1 placeholder, the same entry
	   // getSelectData puts first.
	   List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	   Map<String,String> map = new HashMap<String,String>();
	   map.put("name","请选择");
	   map.put("id","-1");
	   list.add(map);
	   return list;
   }
   
	// 切换屏幕时Activity变量恢复
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving clientUser lets onCreate restore the same client after recreation instead of
		// reading AppData again.
		outState.putSerializable("clientUser", clientUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 恢复屏幕后变量
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_change);

		// Registers this activity with AppData; both success paths in the handler remove it again
		// before finishing.
		AppData.getInstance().addActivity(this);
		// Signals app start to the Umeng push agent.
		PushAgent.getInstance(this).onAppStart();
		// 显示返回图标
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		appData = AppData.getInstance();

		// 获取数据
		if (savedInstanceState != null) {
			// Saved state takes precedence over AppData, so a recreated screen keeps the client it
			// was opened for.
			clientUser = (ClientUser) savedInstanceState
					.getSerializable("clientUser");
		} else { 	
			clientUser = appData.getClientUser();
		}

		properties = MyProperUtil.getProperties(getApplicationContext());

		// Every request URL is built from this base, so it must be set before getSelectData is
		// first called.
		SERVER_URL = properties.getProperty("serverUrl");
		
		tipTv =(TextView)findViewById(R.id.tipTv);
		
		company_add_layout = (LinearLayout)findViewById(R.id.company_add_layout);
		//单位搜索框
		companySearchET =(EditText)findViewById(R.id.companySearchET);
		
		companySearchET.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//提示时更新新单位名称
				if(isCreateNew)
				{
					// For example, with tipPre P and typed text ABC, tipTv shows P"ABC".
					tipTv.setText(tipPre+"\""+s+"\"");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		//添加单位表单
		provinceSP = (Spinner)findViewById(R.id.provinceSP);
		citySP = (Spinner)findViewById(R.id.citySP);
		miniSP = (Spinner)findViewById(R.id.miniSP);
		companyFaxET = (EditText)findViewById(R.id.companyFaxET);
		websiteET = (EditText)findViewById(R.id.websiteET);
		companyAddressET = (EditText)findViewById(R.id.companyAddressET);
		companyRideET = (EditText)findViewById(R.id.companyRideET);
		companyLandmarksET = (EditText)findViewById(R.id.companyLandmarksET);
		companyStayET = (EditText)findViewById(R.id.companyStayET);
		
		cbsj0 = (CheckBox)findViewById(R.id.cbsj0);
		cbzj1 = (CheckBox)findViewById(R.id.cbzj1);
		cbyz2 = (CheckBox)findViewById(R.id.cbyz2);
		cbjt3= (CheckBox)findViewById(R.id.cbjt3);
		cbgl4= (CheckBox)findViewById(R.id.cbgl4);
		cbsj5= (CheckBox)findViewById(R.id.cbsj5);
		cbcz6= (CheckBox)findViewById(R.id.cbcz6);
		cbsh7= (CheckBox)findViewById(R.id.cbsh7);
		cbsg8= (CheckBox)findViewById(R.id.cbsg8);
		cbzx9= (CheckBox)findViewById(R.id.cbzx9);
		cbzb10= (CheckBox)findViewById(R.id.cbzb10);
		cbjl11= (CheckBox)findViewById(R.id.cbjl11);
		cbxx12= (CheckBox)findViewById(R.id.cbxx12);
		cbgr13= (CheckBox)findViewById(R.id.cbgr13);
		cbhz14= (CheckBox)findViewById(R.id.cbhz14);
		
		//小区域重设事件
		miniSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the placeholder, so it neither sets did nor triggers a load.
				if(position!=0)
				{
					// Indexes miniList directly; before the first area load the spinner holds only
					// the placeholder, so only position 0 can occur.
					Map<String,String> map =miniList.get(position);
					//取值
					did = map.get("id");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		//实例化市事件
		citySP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(position!=0)
				{
					// Indexes cityList, which is the list currently bound to citySP.
					Map<String,String> map =cityList.get(position);
					//取值
					did = map.get("id");
				
					//实例化
					getSelectData(did,2);//返回足够数据
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		//实例化省事件
		provinceSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(position!=0)
				{
					// Indexes proset, which is the list bound to provinceSP in
					// EVENT_FIRST_SET_SEL.
					Map<String,String> map =proset.get(position);
					//取值
					did = map.get("id");
					
					//将市，小区设置为默认值 ""
	                SimpleAdapter adapterDefault = new SimpleAdapter(CompanyChangeActivity.this,
	                		getDefaultValue(), R.layout.province_item, new String[]{"name"},
							new int[]{R.id.proItemTV});
                    // Only the area spinner is reset here; the city spinner gets its new list when
                    // the flag-1 response arrives.
                    miniSP.setAdapter(adapterDefault);
					//实例化
					getSelectData(did,1);//返回足够数据
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Starts the cascade by loading the top level under parent id "0".
		getSelectData("0",0);

		//搜集组件
		mFloatLayout = LayoutInflater.from(getApplication()).inflate(R.layout.float_company__layout, null);    			
		listView = (ListView) mFloatLayout.findViewById(R.id.float_company_lv);
		Log.e("floatCompanyData.size()",floatCompanyList.size()+"~");
		// The adapter reads the static list by reference, so notifyDataSetChanged shows later
		// changes to floatCompanyList.
		adapterFlaotCompany = new SimpleAdapter(CompanyChangeActivity.this, floatCompanyList,
				R.layout.float_company_vlist, new String[]{"companyName","local"},
				new int[]{R.id.float_company_name,R.id.float_company_local});
		listView.setAdapter(adapterFlaotCompany);

		//为ListView设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position,
				long id) {
			final ListView lView = (ListView) parent;
			@SuppressWarnings("unchecked")
			Map<String,String> map = (Map<String, String>) lView.getItemAtPosition(position);
			
			//截取单位ID
			final String cid = map.get("cid");
			//截取单位
			final String companyName = map.get("companyName");
			final String local = map.get("local");
			
			//截取客户名
			String clientName = clientUser.getClientname();
			Log.e("position+cid",position+"~"+cid);
			//打开提示弹窗
			new AlertDialog.Builder(CompanyChangeActivity.this)
			.setMessage("确认把\"" + clientName + "\"切换到\""+companyName+"\"?")
			.setPositiveButton("确认",
					new DialogInterface.OnClickListener(){

					//点击确认按钮
						public void onClick(DialogInterface dialog,int whichButton){
							//切换
							changeCompany(cid,companyName,local);
						}			
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							//关闭Dialog
							dialog.cancel();
						}
					}).show();
			}
		});

		// The positive button switches the screen to create mode rather than confirming anything.
		builder = new AlertDialog.Builder(CompanyChangeActivity.this)
		.setPositiveButton("创建新单位", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Reveals the add form and starts mirroring the search text into the tip.
				company_add_layout.setVisibility(View.VISIBLE);
				tipPre="输入新单位信息，把\""+clientUser.getClientname()+"\"更换到新单位";
				isCreateNew = true;
				// Shows the tip at once with the current search text, since the text watcher only
				// fires on later edits.
				tipTv.setText(tipPre+"\""+companySearchET.getText().toString()+"\"");
				dialog.cancel();
			}
		})
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setView(mFloatLayout);
		
		// Handles the keyboard search action on the search field.
		companySearchET.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean bFlag = false;
				
				// 收键盘
				if (imm != null) 
				{
					// The keyboard is hidden for every editor action, not only for searches.
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 
							 0); 
				}
				
				// 获取搜索关键字
				String searchStr = companySearchET.getText().toString().trim();
				// Accepts the IME search action or an Enter key event; event is null for plain IME
				// actions, hence the null check.
				if (actionId==EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
				{
					// 搜索
					if (searchStr!=null 
							&& !"".equals(searchStr))
					{
						bFlag = true;
						getCompanyList();
					}
					else 
					{
						//提示
						Toast.makeText(CompanyChangeActivity.this, "请输入单位关键字", Toast.LENGTH_SHORT).show();
						Log.e("这里","这里");
					}
					// Search and Enter are reported as consumed even when the keyword is empty.
					bFlag = true;
				}
				// Returning false for other actions leaves them to the default handling.
				return bFlag;
			}
		});
	}

	/**
	 * 切换公司的ID
	 * @param cid 公司ID
	 * @param companyName 公司名
	 * @param local 公司位置
	 */
	public void changeCompany(String cid,String companyName,String local)
	{
		//连接提示
		myDialog = ProgressDialog.show(this, null, "操作中,请稍后..", true, true);
		
		//获取当前客户ID和所选单位参数
		String clientID= clientUser.getCid();
		
		// The server gets the target company id, the moving client's id and the name joined to the
		// location; for example companyName "A" with local "B" is sent as "A-B".
		RequestParams params = new RequestParams();
		params.add("nowTime", new Date().getTime()+"");
		params.put("cid", cid);
		params.put("clientID", clientID);
		// The name and location are joined with a hyphen into the single companyName parameter.
		params.put("companyName", companyName+"-"+local);
		
		Log.e("params.toSting",params.toString());
		//发送请求
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore); 
		// The success and failure paths both reach the handler, so the progress dialog is closed
		// in every outcome.
		myClient.post(SERVER_URL+"/changeCompany", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header ,byte[] byteArr)
			{
				Log.e("onSuccess","onSuccess");
				//json解析
				try
				{
					//提取服务器响应内容
					String repsonse = new String(byteArr);		
					Log.e("repsonse修改资料~",repsonse+"//");
					//状态码
					if(statusCode==200)
					{
						JSONObject jsonObject =new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						// Only status "1" counts as a switched company; any other is a failed switch.
						if(status.equals("1"))
						{
							Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE3);
							mHandler.sendMessage(message);
						}
						else
						{
							// On a failed switch the results dialog stays open, so the user can
							// pick another row.
							Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE);
							mHandler.sendMessage(message);
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
					Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE);
					mHandler.sendMessage(message);
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					}
				} 
				catch (Exception e)
				{
					// Malformed JSON or a missing status key ends here and is treated as a failed
					// switch.
					Log.e("Exception","Exception");
					e.printStackTrace();//处理链接异常的方法
					Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE);
					mHandler.sendMessage(message);
					Toast.makeText(CompanyChangeActivity.this, "操作失败,请联系我们!", Toast.LENGTH_LONG).show();
				} 	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				// 无网络时没有响应内容
				String res = responseBody == null ? "" : new String(responseBody);
				Log.e("onFailure","onFailure: "+res);
				Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE);
				mHandler.sendMessage(message);
				Toast.makeText(CompanyChangeActivity.this, "操作失败!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 搜索按钮点击事件
	 * @param view
	 */
	public void cSearchClick(View view){
		// Button counterpart of the keyboard search: it hides the keyboard the same way and
		// rejects an empty keyword.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 收键盘
		if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 
				 0); 
		// 获取搜索关键字
		String searchStr = companySearchET.getText().toString().trim();
		if (searchStr!=null 
				&& !"".equals(searchStr))
		{
			getCompanyList();
		}
		else 
		{
			//提示
			Toast.makeText(this, "请输入单位关键字", Toast.LENGTH_SHORT).show();
			Log.e("这里","这里");
		}
	}
	
	/**
	 * Posts the trimmed keyword as searchDbInforItem. Every outcome sends
	 * EVENT_TIME_TO_CHANGE_IMAGE2, so the results dialog opens even after a failure, showing
	 * whatever floatCompanyList then holds.
	 */
	public void getCompanyList()
	{
		//连接提示
		myDialog = ProgressDialog.show(this, null, "连接中,请稍后..", true, true);
		RequestParams params = new RequestParams();
		String companySearchStr = companySearchET.getText().toString().trim();
		
		params.put("searchDbInforItem", companySearchStr);
		params.put("time", new Date().getTime()+"");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore); 
		Log.e("param.toString",params.toString()+"~");
		myClient.post(SERVER_URL+"/searchCompany", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header ,byte[] byteArr)
			{
				try {	
					//提取服务器响应内容
					String repsonse = new String(byteArr);
					Log.e("repsonse",repsonse);
					if(statusCode==200)
					{
						//状态码
				        JSONObject jsonObject = new JSONObject(repsonse);
				        String status= jsonObject.getString("status");
				        if("1".equals(status))	//操作成功
				    	{	
				        	Log.e("成功","成功");
				        	//取得服务器传来的单位列表
				        	String companyListStr = jsonObject.getString("companyList");
				        	JSONArray companyJArr = new JSONArray(companyListStr);
				        	// The list is cleared only when status is "1", so a failed search
				        	// leaves the previous results in place.
				        	floatCompanyList.clear();
				        	for(int i=0;i<companyJArr.length();i++)
				        	{
				        		JSONObject temp = (JSONObject)companyJArr.get(i);
				        		String cid= temp.getString("cid");
				        		// The server's lower-case companyname is stored under companyName,
				        		// the key that the row adapter and the click handlers read.
				        		String companyName= temp.getString("companyname");
				        		String local= temp.getString("local");
				        		
				        		Map<String,String> maptemp = new HashMap<String,String>();
				        		maptemp.put("cid",cid);
				        		maptemp.put("companyName",companyName);
				        		maptemp.put("local",local);
				        		
				        		floatCompanyList.add(maptemp);
				        	}
				        	
				        	Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
							mHandler.sendMessage(message);
				    	}
				        else //操作失败
				        {
				        	// Even a failed search opens the dialog, which still lets the user
				        	// choose to create a new company.
				        	Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
							mHandler.sendMessage(message);
				    		Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
				        }
					}
					else  //状态码异常
					{
						Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
						mHandler.sendMessage(message);
			    		Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
					}				
				} 
				catch (Exception e)
				{
					Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
					mHandler.sendMessage(message);
					e.printStackTrace();
					Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
				}
			}	

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				// A transport failure also opens the dialog, with the previous results.
				Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE2);
				mHandler.sendMessage(message);
				Log.e("onFailure", "地区获取失败onFailure");
			}
		});
	}
	
	/**
	 * Appends 20 generated entries (i from 0 to 19) with the keys id, name and local to the shared
	 * search list.
	 */
	private void setCompanyData()
	{
		//填充测试用的单位数据
		for (int i = 0; i < 20; i++)
		{
			Map<String,String> map = new HashMap<String,String>();
			map.put("id",i+"");
			map.put("name","建筑研究院"+i);
			map.put("local","珠海市香洲区"+i);
			floatCompanyList.add(map);									
		}	
	}
	
	/**
	 * Shows the create-mode tip that the text watcher and the create button update.
	 */
	private TextView tipTv;
	/**
	 * Content of the results dialog; it is replaced each time results are shown.
	 */
	View mFloatLayout;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	private Button mFloatClientView;
	
	
	/**
	 * 添加单位到数据库
	 */
	public void addCompany(final String companyName,final String lv21,final String lv22,final String lv23,
							final String nature,final String fax,final String webservice,final String address,
							final String landmarks,final String stay,final String ride)
	{
		//连接提示
		myDialog = ProgressDialog.show(this, null, "连接中,请稍后..", true, true);
		
		// lv21, lv22 and lv23 carry the province, city and area ids chosen in addCompanyClick, and
		// nature carries the getCompanyType string.
		RequestParams params = new RequestParams();
		params.add("nowTime", new Date().getTime()+"");
		params.add("clientID", clientUser.getCid());
		params.add("companyName", companyName);
		params.add("lv21", lv21);
		params.add("lv22", lv22);
		params.add("lv23", lv23);
		params.add("nature", nature);
		params.add("fax", fax);
		params.add("webservice", webservice);
		params.add("address", address);
		params.add("landmarks", landmarks);
		params.add("stay", stay);
		params.add("ride", ride);
		
		Log.e("params.toSting",params.toString());
		//发送请求
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore); 
		// Uses the same /changeCompany endpoint as changeCompany, but sends the new company's
		// fields instead of a cid.
		myClient.post(SERVER_URL+"/changeCompany", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header ,byte[] byteArr)
			{
				//json解析
				try
				{
					//提取服务器响应内容
					String repsonse = new String(byteArr);
					Log.e("repsonse",repsonse);
					//状态码
					if (statusCode==200)
					{
						//获得返回json信息
						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						// On status "1" the handler returns result code 23 and finishes, the same
						// way as a switch.
						if("1".equals(status))
						{
							//添加成功。 退回新的结果
							Message message = mHandler.obtainMessage(EVENT_TIME_TO_CHANGE_IMAGE4);
							mHandler.sendMessage(message);
						}
						else
						{
							// Any failure only closes the progress dialog, so the filled form
							// stays on screen for another try.
							Message message = mHandler.obtainMessage(EVENT_CLOSE_DIALOG);
							mHandler.sendMessage(message);
							Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Message message = mHandler.obtainMessage(EVENT_CLOSE_DIALOG);
						mHandler.sendMessage(message);
						Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
					}
				} 
				catch (Exception e)
				{
					Message message = mHandler.obtainMessage(EVENT_CLOSE_DIALOG);
					mHandler.sendMessage(message);
					//处理异常的方法
					e.printStackTrace();
					Toast.makeText(CompanyChangeActivity.this, "失败", Toast.LENGTH_LONG).show();
				} 	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				Message message = mHandler.obtainMessage(EVENT_CLOSE_DIALOG);
				mHandler.sendMessage(message);
				Log.e("onFailure", "添加新单位失败onFailure");
			}
		});
	}
	
	/**
	 * 添加新单位
	 * @param view
	 */
	public void addCompanyClick(View view)
	{
		//单位全名
		String companySearchStr = companySearchET.getText().toString().trim();
		// Checks run in a fixed order (name, province, city, area, nature), and the first one that
		// fails shows its toast and stops.
		if("".equals(companySearchStr))
		{
			Toast.makeText(this, "请填写单位全称", Toast.LENGTH_SHORT).show();
		}
		else
		{
		//传真
		String companyFaxStr = companyFaxET.getText().toString().trim();
		//网址
		String websiteStr = websiteET.getText().toString().trim();
		//路名
		String companyAddressStr = companyAddressET.getText().toString().trim();
		//交通方式
		String companyRideStr = companyRideET.getText().toString().trim();
		//附近地标
		String companyLandmarksStr = companyLandmarksET.getText().toString().trim();
		//常驻客户
		String companyStayStr = companyStayET.getText().toString().trim();
		
		//省
		@SuppressWarnings("unchecked")
		Map<String,String> mapP = (Map<String, String>)provinceSP.getSelectedItem();
		// A province list not loaded yet, or failed to load, counts as the placeholder.
		String pId = mapP == null ? "-1" : mapP.get("id");//省地区ID
		if("-1".equals(pId))
		{
			Toast.makeText(this, "请选择省份!", Toast.LENGTH_SHORT).show();
		}
		else
		{
		//市
		@SuppressWarnings("unchecked")
		String cId = ((Map<String, String>)citySP.getSelectedItem()).get("id");
		// Reaching this point needs a real province, which can only be picked after
		// EVENT_FIRST_SET_SEL gave both lower spinners an adapter, so getSelectedItem returns a
		// map here.
		if("-1".equals(cId))
		{
			Toast.makeText(this, "请选择城市!", Toast.LENGTH_SHORT).show();
		}
		else
		{	
		//地区
		@SuppressWarnings("unchecked")
		String mId = ((Map<String, String>)miniSP.getSelectedItem()).get("id");
		if("-1".equals(mId))
		{
			Toast.makeText(this, "请选择地区!", Toast.LENGTH_SHORT).show();
		}
		else
		{
		//单位性质
		String companyTypeStr =getCompanyType();
		// An empty string means no nature box is checked.
		if("".equals(companyTypeStr))
		{
			Toast.makeText(this, "请选择单位性质!", Toast.LENGTH_SHORT).show();
		}
		else
		{
		//向添加单位
		addCompany(companySearchStr,pId, cId, mId, 
				companyTypeStr,companyFaxStr,websiteStr,companyAddressStr,companyLandmarksStr,companyStayStr,companyRideStr);
		}}}}}
	}
	
	/**
	 * 多选的方式，判断单位性质
	 */
	public String getCompanyType()
	{
		// Joins the checked labels in box order, each followed by a comma except the last box's.
		// For example, checking cbzj1 and cbhz14 gives "<label1>,<label14>", while checking only
		// cbzj1 gives "<label1>," with a trailing comma.
		String str = "";
		if(cbsj0.isChecked())
			str+=cbsj0.getText()+",";
		if(cbzj1.isChecked())
			str+=cbzj1.getText()+",";
		if(cbyz2.isChecked())
			str+=cbyz2.getText()+",";
		if(cbjt3.isChecked())
			str+=cbjt3.getText()+",";
		if(cbgl4.isChecked())
			str+=cbgl4.getText()+",";
		if(cbsj5.isChecked())
			str+=cbsj5.getText()+",";
		if(cbcz6.isChecked())
			str+=cbcz6.getText()+",";
		if(cbsh7.isChecked())
			str+=cbsh7.getText()+",";
		if(cbsg8.isChecked())
			str+=cbsg8.getText()+",";
		if(cbzx9.isChecked())
			str+=cbzx9.getText()+",";
		if(cbzb10.isChecked())
			str+=cbzb10.getText()+",";
		if(cbjl11.isChecked())
			str+=cbjl11.getText()+",";
		if(cbxx12.isChecked())
			str+=cbxx12.getText()+",";
		if(cbgr13.isChecked())
			str+=cbgr13.getText()+",";
		// The last box adds no comma, so a string ends with a comma unless this box is checked.
		if(cbhz14.isChecked())
			str+=cbhz14.getText();
		Log.e("str",str+"~");
		return str;
	}
	// 设置actionbar的响应
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow behaves like the back key.
		switch (item.getItemId()) {
		case android.R.id.home: {
			// home_up
			onBackPressed();
			break;
		}
		}
		// Every menu item is reported as handled.
		return true;
	}

	
	public void onResume(){
		super.onResume();
		// Reports the page resume to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		Log.e("CompanyChange", "onPause");
		// Reports the page pause to the Umeng analytics agent; onResume and onPause must stay
		// paired.
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a paged list of contact search results, starting from a first page of JSON passed in the
 * intent extras and fetching later pages from a server. onCreate turns each JSON record into a map
 * row in the shared items list, which a SimpleAdapter shows on an XListView; searchContact also
 * reads the size of that list to pick the next page. Pull-to-load-more calls searchContact
 * directly. Pull-to-refresh empties items after a delay and fetches page 1 again, and each
 * response appends rows and stops the indicators through onLoad. A tap copies the row into a
 * ClientUser kept in AppData and opens DataActivity, and a long press dials a number taken from
 * the row's telephone and phone fields.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.AdvancedSearchParam;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.util.MyPhoneNumberUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ContactActivity2 extends Activity implements XListView.IXListViewListener{
	
	private Bundle bundle;
	private Intent intent;
	private String searchStr;//搜索字符串
	/**
	 * JSON array text of the first page, read from the extras in onCreate; being static, it is
	 * shared by every instance of this activity.
	 */
	private static String clientListStr;//搜索到的数据
	private XListView mListView;
	private SimpleAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Rows shown by mAdapter. searchContact divides its size by pageSize to choose the next page,
	 * so rows added or removed anywhere else shift that page number.
	 */
	private List<Map<String, Object>> items=new ArrayList<Map<String,Object>>();
	private int start=0;
	/**
	 * This is the page length used in the page arithmetic of searchContact. It is also the
	 * "size" parameter.
	 */
	private final int pageSize=30;//一次加载的条目数
	private static int refreshCnt=0;
	/**
	 * Read from the extras. When true, searches go to /advancedSearch with asp's filters and the
	 * count toast omits the search text; otherwise they go to /search with searchStr.
	 */
	private boolean isAdvaned=false;
	
	/**
	 * Filters for advanced search. They are saved in onSaveInstanceState and restored from there
	 * on recreation, and otherwise taken from AppData.
	 */
	private AdvancedSearchParam asp;
	
	/**
	 * Static, so one client is shared by all instances; searchContact attaches a new
	 * PersistentCookieStore to it before each post.
	 */
	private static AsyncHttpClient myClient=new AsyncHttpClient();
	/**
	 * Reloaded from the properties at the start of every searchContact call.
	 */
	private static String SERVER_URL="";
	private Properties properties;
	
	private List<Map<String, Object>> lockItems=new ArrayList<Map<String,Object>>();
	/**
	 * The custom toast and its text view are built once in onCreate and reused by onSuccess to
	 * report that no more results exist.
	 */
	private TextView tv;
	private View toastRoot;
	private Toast toast;
	private static AppData appData;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the launch extras and the filters, so a recreated activity rebuilds the same first
		// page and search from savedInstanceState instead of from the intent.
		outState.putBundle("bundle", bundle);
		outState.putSerializable("asp", asp);
	}
	//actionBar 设置
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action-bar home arrow does anything, acting as back; returning true marks every
		// item as handled.
		switch(item.getItemId()){
			case android.R.id.home:
		        onBackPressed();
				break;
			default:
		        break;
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_contact);
		//actionbar 设置
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);  
		AppData.getInstance().addActivity(this);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		appData=AppData.getInstance();
		asp=new AdvancedSearchParam();

		intent=getIntent();
		
		// On recreation, state comes from the saved bundle; on a fresh start, it comes from the
		// intent extras and from AppData's current filters. The extras must be present because
		// bundle is used without a null check.
		if(savedInstanceState!=null)
		{
			bundle = savedInstanceState.getBundle("bundle");
			asp=(AdvancedSearchParam)savedInstanceState.getSerializable("asp");
		}else
		{
			bundle = intent.getExtras();  
			asp=appData.getAsp();
		}
		searchStr=bundle.getString("searchStr");
		clientListStr=bundle.getString("clientListStr");
		isAdvaned=bundle.getBoolean("isAdvaned");
		final String count=bundle.getString("count");
		
		// Builds one row per JSON record. A key missing from a record is left out of its row, and
		// the item click then skips that setter. A parse error ends the loop and keeps the rows
		// built before it.
		try {
			JSONArray clientJArr = new JSONArray(clientListStr);
			Log.e("clientJArr", clientJArr+"~~");
			for(int i=0;i<clientJArr.length();i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject temp=(JSONObject)clientJArr.get(i);
				
				if(temp.has("address"))
				{
					String address=temp.getString("address");
					map.put("address", address);
				}
				if(temp.has("clientname"))
				{
					String clienName=temp.getString("clientname");
					// The row key is spelled "clienName"; the adapter's from-array and the item
					// click use the same spelling, so all three must change together.
					map.put("clienName", clienName);
				}
				if(temp.has("nicename"))
				{
					String nicename=temp.getString("nicename");
					map.put("nicename", nicename);
				}
				
				
				if(temp.has("gender"))
				{
					String gender=temp.getString("gender");
					map.put("gender", gender);
					// Only this value sets "img"; rows for any other gender have no "img" entry to
					// bind.
					if("女".equals(gender))
					{
						map.put("img", R.drawable.female);
					}
				}
				
				if(temp.has("mark"))
				{
					String mark=temp.getString("mark");
					map.put("mark", mark);
				}
				
				
				
				if(temp.has("telephone"))
				{
					String telephone=temp.getString("telephone");
					map.put("telephone", telephone);
				}
				if(temp.has("phone"))
				{
					String phone=temp.getString("phone");
					map.put("phone", phone);
				}
				if(temp.has("qq"))
				{
					String qq=temp.getString("qq");
					map.put("qq", qq);
				}
				if(temp.has("email"))
				{
					String email=temp.getString("email");
					map.put("email", email);
				}
				if(temp.has("fax"))
				{
					String fax=temp.getString("fax");
					map.put("fax", fax);
				}
				if(temp.has("companyname"))
				{
					String companyname=temp.getString("companyname");
					map.put("companyname", companyname);
				}
				if(temp.has("department"))
				{
					String department=temp.getString("department");
					map.put("department", department);
				}
				if(temp.has("position"))
				{
					String position=temp.getString("position");
					map.put("position", position);
				}
				if(temp.has("cid"))
				{
					String cid=temp.getString("cid");
					map.put("cid", cid);
				}
				if(temp.has("office"))
				{
					String office=temp.getString("office");
					map.put("office", office);
				}
				if(temp.has("taginfo"))
				{
					String tagInfo=temp.getString("taginfo");
					// The JSON key "taginfo" is stored as "tagInfo", and below, "tooltipList" is
					// stored as "tag"; the item click reads these row keys.
					map.put("tagInfo", tagInfo);
				}
				if(temp.has("tooltipList"))
				{
					String tag=temp.getString("tooltipList");
					map.put("tag", tag);
				}
				if(temp.has("ride"))
				{
					String ride=temp.getString("ride");
					map.put("ride", ride);
				}
				
				if(temp.has("landmarks"))
				{
					String landmarks=temp.getString("landmarks");
					map.put("landmarks", landmarks);
				}
				
				if(temp.has("stay"))
				{
					String stay=temp.getString("stay");
					map.put("stay", stay);
				}
				
				
				if(temp.has("district"))
				{
					String district=temp.getString("district");
					map.put("district", district);
				}
				
				if(temp.has("local"))
				{
					String local=temp.getString("local");
					map.put("local", local);
					Log.e("myLocal", local+"~~~~~");
				}
				items.add(map);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
        // The toast shows the count extra as given. Advanced searches show only the count, and
        // plain searches also quote searchStr.
        toastRoot =getLayoutInflater().inflate(R.layout.my_toast, null);
        tv=(TextView)toastRoot.findViewById(R.id.TextViewInfo);
        if(isAdvaned){
	        tv.setText("本次搜索"+": "+count+"结果");
        }else{
        	tv.setText("搜索\""+searchStr+"\""+","+count+"结果");
        }
        
        toast=new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 7, 8);
        toast.show();
        
		mListView=(XListView)findViewById(R.id.xContactListView);
		// Load-more starts on and is switched off when the first page is short, for example 12
		// rows against a pageSize of 30, because a short page means nothing follows it.
		mListView.setPullLoadEnable(true);
		mAdapter=new SimpleAdapter(ContactActivity2.this, items, R.layout.list_item,
				new String[]{"clienName","img","companyname"},
				new int[]{R.id.title,R.id.img,R.id.info});
		if (items.size()<pageSize) {
			mListView.setPullLoadEnable(false);
		}
		mListView.setAdapter(mAdapter);
		
		
		// This activity receives onRefresh and onLoadMore from the list.
		mListView.setXListViewListener(this);
		// Created on the main thread, so the delayed refresh runnable also runs there.
		mHandler=new Handler();
		
		mListView.setOnItemLongClickListener(new ItemLongClickListener());
		
		//item点击监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// Every key present in the row is copied into the ClientUser. Rows added by
					// searchContact hold every key, possibly as "", so all setters run for them;
					// rows from onCreate may skip some.
					ListView lView = (ListView) parent;   
					Map<String, Object> map = (Map<String, Object>) lView.getItemAtPosition(position);
					ClientUser clientUser=new ClientUser();
					if(map.containsKey("clienName"))
					{
						clientUser.setClientname(map.get("clienName").toString());
					}
					
					if(map.containsKey("nicename"))
					{
						clientUser.setNicename(map.get("nicename").toString());
					}
					
					
					if(map.containsKey("gender"))
					{
						clientUser.setGender(map.get("gender").toString());
					}
					
					
					if(map.containsKey("tagInfo"))
					{
						clientUser.setTagInfo(map.get("tagInfo").toString());
					}
					
					if(map.containsKey("tag"))
					{
						clientUser.setTag(map.get("tag").toString());
					}
					
					
					if(map.containsKey("mark"))
					{
						clientUser.setMark(map.get("mark").toString());
					}
					
					if(map.containsKey("telephone"))
					{
						clientUser.setTelephone(map.get("telephone").toString());
					}
					if(map.containsKey("phone"))
					{
						clientUser.setPhone(map.get("phone").toString());
					}
					if(map.containsKey("qq"))
					{
						clientUser.setQq(map.get("qq").toString());
					}
					if(map.containsKey("email"))
					{
						clientUser.setEmail(map.get("email").toString());
					}
					if(map.containsKey("fax"))
					{
						clientUser.setFax(map.get("fax").toString());
					}
					if(map.containsKey("companyname"))
					{
						clientUser.setCompanyname(map.get("companyname").toString());
					}
					if(map.containsKey("department"))
					{
						clientUser.setDepartment(map.get("department").toString());
					}
					
					if(map.containsKey("cid"))
					{
						clientUser.setCid(map.get("cid").toString());
					}
					if(map.containsKey("position"))
					{
						clientUser.setPosition(map.get("position").toString());
					}
					
					if(map.containsKey("office"))
					{
						clientUser.setOffice(map.get("office").toString());
					}
					if(map.containsKey("address"))
					{
						clientUser.setAddress(map.get("address").toString());
					}
					
					if(map.containsKey("ride"))
					{
						clientUser.setRide(map.get("ride").toString());
					}
					
					if(map.containsKey("landmarks"))
					{
						clientUser.setLandmarks(map.get("landmarks").toString());
					}
					
					
					if(map.containsKey("stay"))
					{
						clientUser.setStay(map.get("stay").toString());
					}
					
					
					if(map.containsKey("district"))
					{
						clientUser.setDistrict(map.get("district").toString());
					}
					
					if(map.containsKey("local"))
					{
						clientUser.setLocal(map.get("local").toString());
					}
					
					// The chosen contact reaches DataActivity through the shared AppData instance;
					// the new intent carries no extras.
					appData.setClientUser(clientUser);
					
					intent=new Intent();
					intent.setClass(ContactActivity2.this, DataActivity.class);
					startActivity(intent);
					
				
			}
  		});
	}
	
	/**
	 * A long press offers to call the row's numbers. Returning true consumes the press, so no item
	 * click follows it.
	 */
	private final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

				ListView lView = (ListView) parent;   
				Map<String, Object> map = (Map<String, Object>) lView.getItemAtPosition(position);
				
				// The two numbers are joined into one ';'-separated string and split by
				// MyPhoneNumberUtil.parse; a missing one joins as "null", which gives no number.
				// Zero results show a toast, one result is dialled at once, and more than one
				// opens a chooser.
				String phoenNumber=map.get("telephone")+";"+map.get("phone")+";";
				List<String> phoneList=MyPhoneNumberUtil.parse(phoenNumber);
				
				
				if(phoneList.size()==0)
				{
					Toast.makeText(ContactActivity2.this, "没有有效电话", Toast.LENGTH_LONG).show();
				}else if(phoneList.size()==1)
				{
					Intent intent = new Intent();
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// requires the call-phone permission.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+phoneList.get(0)));
					startActivity(intent);
				}else
				{
					// The chooser rows and phoneArrF hold the same numbers in the same order, so
					// the dialog's index "which" selects the matching number.
					List<Map<String, String>> mylist= new ArrayList<Map<String, String>>();
					for(int i=0;i<phoneList.size();i++)
					{
						Map<String, String> mymap=new HashMap<String, String>();
						mymap.put("phone", phoneList.get(i));
						mylist.add(mymap);
						
					}
					SimpleAdapter simpleAdapter=new SimpleAdapter(ContactActivity2.this, mylist, R.layout.call_vlist, new String[]{"phone"}, new int[]{R.id.phoneTV});

					String[] phoneArr=new String[phoneList.size()];
					for(int i=0;i<phoneArr.length;i++)
					{
						phoneArr[i]=phoneList.get(i);
						Log.e("phoneArr[i]", phoneArr[i]);
					}
					// A final copy of the array, so the anonymous click listener can capture it.
					final String[] phoneArrF=Arrays.copyOf(phoneArr, phoneArr.length);
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity2.this)
					.setSingleChoiceItems(simpleAdapter, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							Log.e("phoneArr[i]", phoneArrF[which]);
							String phoneN=phoneArrF[which];
							// Only a number picked from the chooser goes through parseZhuan before
							// dialling; the single-number path dials the value exactly as parse
							// returned it.
							phoneN=MyPhoneNumberUtil.parseZhuan(phoneN);
							
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+phoneN));
							startActivity(intent);
						}
					});
					
					builder.show();
				}
			return true;
		}
	}
	
	
	/**
	 * This stops both pull indicators. It is called after a refresh and after every page load,
	 * successful or failed.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public void onLoadMore() {

		// The page to fetch is not passed here; searchContact derives it from how many rows items
		// already holds.
		getItemsByAsyn();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visible period of this screen is
		// reported as one session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onRefresh() {
		// After 2000 ms the list is emptied, a fresh adapter is attached and the first page is
		// fetched again.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start=++refreshCnt;
				items.clear();
				// A new adapter is bound to the same items list and stored in mAdapter, so the
				// notifyDataSetChanged call in onSuccess reaches the adapter the list is now
				// showing.
				mAdapter=new SimpleAdapter(ContactActivity2.this, items, R.layout.list_item,
						new String[]{"clienName","img","companyname"},
						new int[]{R.id.title,R.id.img,R.id.info});	
				mListView.setAdapter(mAdapter);
				// The refresh indicator stops before the fetch, so the list stays empty until the
				// response arrives.
				onLoad();
				searchContact(searchStr);
			}
		}, 2000);
		
	}
	
	private void getItemsByAsyn()
	{
		
		searchContact(searchStr);
	
	
	}
	
	public void searchContact(String keyString)
	{
		// The server URL is read again on every call.
		properties = MyProperUtil.getProperties(this);
		SERVER_URL=properties.getProperty("serverUrl");
		String askURL="";
		
		if(isAdvaned)
		{
			askURL=SERVER_URL+"/advancedSearch";
		}else
		{
			askURL=SERVER_URL+"/search";
		}
		
		RequestParams params = new RequestParams(); 
		// Page 1 arrives through the intent, so a page number below 2 is raised to 2 unless the
		// list is empty, as after a refresh, which fetches page 1 again. For example, 30 rows give
		// page 2, 60 give page 3, and 0 rows give 1.
		int pageInt=items.size()/pageSize+1;
		if(pageInt==1&&!items.isEmpty()){pageInt=2;}
		String page=pageInt+"";
		// For example, with 30 rows already shown, the post sends size=30 and page=2.
		params.put("size", String.valueOf(pageSize));
		params.put("page", page);
		if(isAdvaned)
		{
			// Only non-empty filters are sent. If asp is null, an advanced search sends only size,
			// page and time.
			if(asp!=null)
			{
				if(asp.getTag()!=null&&!"".equals(asp.getTag()))
				{
					params.put("tag", asp.getTag());
				}
				
				if(asp.getTeamTag()!=null&&!"".equals(asp.getTeamTag()))
				{
					params.put("teamTag", asp.getTeamTag());
				}
				if(asp.getLv1()!=null&&!"".equals(asp.getLv1()))
				{
					params.put("lv1", asp.getLv1());
				}
				if(asp.getLv2()!=null&&!"".equals(asp.getLv2()))
				{
					params.put("lv2", asp.getLv2());
				}
				if(asp.getLv3()!=null&&!"".equals(asp.getLv3()))
				{
					params.put("lv3", asp.getLv3());
				}
			}
		}else
		{
			params.put("search", keyString);
			Log.e("searchStr", keyString);
		}
		
		params.put("time", new Date().getTime()); 
		// Each search attaches a new PersistentCookieStore to the shared static client before
		// posting.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        myClient.setCookieStore(myCookieStore);
        
		// The handler is created on the main thread, so the library delivers these callbacks
		// there, and they can touch the views directly.
		myClient.post(askURL, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header,
					byte[] responseBody) {
				try {
			
					Log.e("statusCode=", statusCode+"");
					// The body is decoded with the platform's default charset.
					String repsonse = new String(responseBody);
					// Only status 200 is parsed; any other success code is handled as a failure.
					if(statusCode==200)
					{
						JSONObject jsonObject=new JSONObject(repsonse);
						// This local shadows the static field, so later pages are never stored in
						// clientListStr.
						String clientListStr=jsonObject.getString("clientList");
						String count=jsonObject.getString("count");//多少结果
						Log.e("count", count);
						try {
							JSONArray clientJArr = new JSONArray(clientListStr);
							// An empty page reuses the custom toast to say no more results exist;
							// the check after the loop then turns off load-more.
							if(clientJArr.length()<1)
							{
								tv.setText("没有更多的搜索结果");
								toast.show();
							}
							for(int i=0;i<clientJArr.length();i++)
							{
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject temp=(JSONObject)clientJArr.get(i);
								
								
								
								// As in onCreate, no key is required here; unlike there, a missing
								// key is put in the row as "".
								String address=temp.optString("address");
								map.put("address", address);
								
								String clienName=temp.optString("clientname");
								map.put("clienName", clienName);
								
								String nicename=temp.optString("nicename");
								map.put("nicename", nicename);
								
								
								String gender=temp.optString("gender");
								map.put("gender", gender);
								if("女".equals(gender))
								{
									map.put("img", R.drawable.female);
								}
								
								String mark=temp.optString("mark");
								map.put("mark", mark);
								
								String telephone=temp.optString("telephone");
								map.put("telephone", telephone);
								
								String phone=temp.optString("phone");
								map.put("phone", phone);
								
								String qq=temp.optString("qq");
								map.put("qq", qq);
								
								String email=temp.optString("email");
								map.put("email", email);
								
								String fax=temp.optString("fax");
								map.put("fax", fax);
								
								String companyname=temp.optString("companyname");
								map.put("companyname", companyname);
								
								String department=temp.optString("department");
								map.put("department", department);
								
								String position=temp.optString("position");
								map.put("position", position);
								
								String cid=temp.optString("cid");
								map.put("cid", cid);
								
								String office=temp.optString("office");
								map.put("office", office);
								
								String tagInfo=temp.optString("taginfo");
								map.put("tagInfo", tagInfo);
								
								String tag=temp.optString("tooltipList");
								map.put("tag", tag);
								
								String ride=temp.optString("ride");
								map.put("ride", ride);
								
								String landmarks=temp.optString("landmarks");
								map.put("landmarks", landmarks);
								
								String stay=temp.optString("stay");
								map.put("stay", stay);
								
								String district=temp.optString("district");
								map.put("district", district);
								
								String local=temp.optString("local");
								map.put("local", local);
								
								items.add(map);
							}
							// A short page was the last one, so load-more is turned off as for the
							// first page; a full one (a reloaded first page too) keeps it on.
							mListView.setPullLoadEnable(clientJArr.length()>=pageSize);
							// The adapter is refreshed before onLoad stops the indicators, so the
							// new rows are already bound when the footer resets.
							mAdapter.notifyDataSetChanged();
							onLoad();
						} catch (Exception e1) {
							// After a parse error, any rows already appended stay in items and
							// count toward the next page number. The indicators stop and the
							// failure toast is shown.
							e1.printStackTrace();
							onLoad();
							Toast.makeText(ContactActivity2.this, "搜索失败:\n"+"1.请检查您网络连接.\n"+"2.请联系我们!", Toast.LENGTH_LONG).show();
						}
					
					
					}else
					{
						onLoad();
						Toast.makeText(ContactActivity2.this, "搜索失败:\n"+"1.请检查您网络连接.\n"+"2.请联系我们!", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {
					// This outer catch covers a body that is not JSON or that lacks "clientList"
					// or "count"; it takes the same path as the other failures.
					e.printStackTrace();
					onLoad();
					Toast.makeText(ContactActivity2.this, "搜索失败:\n"+"1.请检查您网络连接.\n"+"2.请联系我们!", Toast.LENGTH_LONG).show();

				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network error or a non-2xx status gets the same handling: indicators stopped,
				// no rows added, and a long failure toast.
				onLoad();
				Toast.makeText(ContactActivity2.this, "搜索失败:\n"+"1.请检查您网络连接.\n"+"2.请联系我们!", Toast.LENGTH_LONG).show();
			}});
	}
}

/*
 * Shows the call history for one phone number. onCreate takes the number and name from saved state
 * or, on first start, from the launching intent's extras, and fills the header. It wires a
 * direct-call button and a client-view button, then asks CallLogService for that number's records.
 * Each record becomes a map of date, time, type icon and duration strings, which a SimpleAdapter
 * binds to the list. The client id used by the client-view button comes from the first record, so
 * it stays empty when no records are returned.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.CallLogEntity;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.service.CallLogService;
import cn.com.talsavio.cld.util.DateUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
 public class CallLogItemActivity extends Activity{
	
	private ListView callLogItemLv;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;
	private CallLogService callLogService;
	private List<CallLogEntity> listCallLog = new ArrayList<CallLogEntity>(); //查询数据库返回值
	
	private String phoneStr;
	private String nameStr;
	private String client_id = "";
	/**
	 * Static holder set when the client-view button is clicked; it carries the selected ClientUser
	 * to the next screen through the AppData singleton.
	 */
	public static AppData appData ;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity restores the number and name here rather than from
		// the intent extras.
		outState.putString("phoneStr", this.phoneStr);
		outState.putString("nameStr", this.nameStr);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_item);
		
		//设置Actionbar的返回箭头
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
		
	    AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		
		// Saved state takes precedence over the intent; if neither supplies values, phoneStr and
		// nameStr stay null.
		if (savedInstanceState != null) {
			this.phoneStr = savedInstanceState.getString("phoneStr");
			this.nameStr = savedInstanceState.getString("nameStr");
		} else {
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				this.phoneStr = bundle.getString("phoneStr");
				Log.e("phoneStr", phoneStr+"~");
				this.nameStr = bundle.getString("clientNameStr");
			}
		}
		
		TextView item_phoneTv = (TextView) this.findViewById(R.id.item_phoneTv);
		item_phoneTv.setText(phoneStr);
		
		TextView item_nameTv = (TextView) this.findViewById(R.id.item_nameTv);
	    item_nameTv.setText("拨打 "+nameStr);
		
	    LinearLayout call_layout = (LinearLayout) this.findViewById(R.id.call_layout);
	    call_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
	            intent.setAction(Intent.ACTION_CALL);  
	            // ACTION_CALL with a tel: URI places the call directly instead of opening the
	            // dialer, which needs the CALL_PHONE permission.
	            intent.setData(Uri.parse("tel:"+phoneStr));  
	            startActivity(intent);
			}
		});
	    
	    LinearLayout view_client_layout = (LinearLayout) this.findViewById(R.id.view_client_layout);
	    view_client_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClientUser clientUser = new ClientUser();
				// client_id is read when the button is clicked, not when the listener is created,
				// so it sees the value the loop below takes from the first record.
				clientUser.setCid(client_id);
				appData = AppData.getInstance();
				appData.setClientUser(clientUser);
				
				Intent intent = new Intent();
				intent.setClass(CallLogItemActivity.this,DataActivity
						.class);
				startActivity(intent);
				
			}
		});
	    
	    callLogService = new CallLogService(this.getApplicationContext());
	    listCallLog = callLogService.getListCallLogItem(phoneStr);
	    Log.e("listCallLog", listCallLog.size()+"");
	    
	    // Cleared so the list is rebuilt from scratch each time onCreate runs.
	    items.clear();
	 // iterate the listCallLog and convert data to show
	    for (int i = 0; i < listCallLog.size(); i++) {
	    	
	    	if(i == 0){ //取第一条记录的联系人ID
	    	     client_id = listCallLog.get(i).getClientId();
	    	}
	    	
	    	Map<String, Object> map = new HashMap<String, Object>();
	    			    
		    String startTime = listCallLog.get(i).getStartTime();
		    //把时间戳转换成为日期格式
		    Calendar c = Calendar.getInstance();
			// startTime is expected to be epoch milliseconds as a decimal string; Long.valueOf
			// throws NumberFormatException for any other text.
			c.setTimeInMillis(Long.valueOf(startTime));
			String year = String.valueOf(c.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so January (0) is shown as 1.
			String month=String.valueOf(c.get(Calendar.MONTH)+1);
			String day=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			int dayTmp = c.get(Calendar.DAY_OF_WEEK);
			String dayOfWeekStr = DateUtil.getdayOfWeek(dayTmp);

    		map.put("date", year+"年"+month+"月"+day+"日"+dayOfWeekStr);
    		
    		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    		int minuteOfHour = c.get(Calendar.MINUTE);
    		// Only the minute is zero-padded: 9 hours 5 minutes gives "9:05", while hours are
    		// never padded.
    		if(minuteOfHour <10){
    			map.put("time", hourOfDay+":"+"0"+minuteOfHour);
    		}else {
    			map.put("time", hourOfDay+":"+minuteOfHour);
    			
    		}
    		
    		String type = listCallLog.get(i).getType();
    		
    		Log.e("type", type+"~!");
    		
    		// Only these two type labels get the incoming and outgoing icons; any other value,
    		// including null, falls through to the third icon.
    		if("呼入".equals(type)){
    			map.put("img", R.drawable.callicon2);
    		}else if("呼出".equals(type)){
    			map.put("img", R.drawable.callicon1);
    		}else {
    			map.put("img", R.drawable.callicon3);
    		}
    		
    		String durationStr = listCallLog.get(i).getDuration();
    		// Worked example: 3725 seconds gives second 5 and minute 62; minute ≥ 60 then gives
    		// hour 1 and minute 2, so the text is "1小时2分5秒".
    		int second = Integer.valueOf(durationStr)%60;
			int minute = Integer.valueOf(durationStr)/60;
			int hour = 0;
			if(minute >=60){
				hour = minute/60;
				minute = minute%60;
			}
			if(hour == 0){
				map.put("duration", minute+"分"+second+"秒");	
			}else {
				map.put("duration", hour+"小时"+minute+"分"+second+"秒");
			}
    		
    	    items.add(map);

	    }

		callLogItemLv = (ListView) this.findViewById(R.id.call_logItem_listview);
		// Keys and view ids pair by position; "img" holds a drawable resource id, which
		// SimpleAdapter sets on the ImageView.
		mAdapter = new SimpleAdapter(this, items, R.layout.calllog_item_vlist, 
				new String[] { "date", "time", "img", "duration"}, new int[] {
				R.id.itemv_dateTv, R.id.itemv_timeTv ,
				R.id.itemv_typeImg,R.id.itemv_durationTv});
		
		callLogItemLv.setAdapter(mAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//获取事件信息，即点击的是哪个菜单
	    switch (item.getItemId()) {
	    //设置返回键
	        case android.R.id.home:
                // The action bar's up arrow is handled the same as the back button.
                onBackPressed();
	            break;
	    }
	    // Returns true for every menu item, so no selection is passed on to other handlers.
	    return true;
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        // Analytics session timing; each onResume call is matched by MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);  
    }  
      
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }  

}

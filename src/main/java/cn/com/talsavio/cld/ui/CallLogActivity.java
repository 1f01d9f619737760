/*
 * Lists locally stored call logs and lets the user call a number back or open details for it.
 * onCreate loads entities from CallLogService, and getCallLogData flattens each one into a map of
 * display strings, with a relative date label for calls in the current month. MyAdapter renders
 * the listCallLog field row by row. Tapping a row dials the number, and the detail button opens
 * CallLogItemActivity with the number and client name.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.CallLogEntity;
import cn.com.talsavio.cld.service.CallLogService;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CallLogActivity extends Activity {
	/**
	 * Shared by getCallLogData, which refills it, and MyAdapter, which reads it by position. Each
	 * map holds clientName, companyName, phone, amount and type, plus date for calls in the
	 * current month.
	 */
	private List<Map<String, String>> listCallLog = new ArrayList<Map<String, String>>();

	private CallLogService callLogService;
	private List<CallLogEntity> listCallLogEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		// Umeng通知
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		ListView lv = (ListView) findViewById(R.id.call_log_listview);
		listCallLog = new ArrayList<>();
		// getCallLogData clears and refills listCallLog itself and returns that same list, so this
		// assignment leaves the field pointing at the filled list.
		listCallLog = getCallLogData();
		MyAdapter adapter = new MyAdapter(this);

		lv.setAdapter(adapter);

	}

	/**
	 * Rebuilds the display data from scratch on each call. The clear keeps rows from an earlier
	 * load from being repeated.
	 */
	private List<Map<String, String>> getCallLogData() {
		callLogService = new CallLogService(getApplicationContext());
		listCallLogEntity = callLogService.getListCallLog();
		listCallLog.clear();
		for (CallLogEntity callLogEntityTemp : listCallLogEntity) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("clientName", callLogEntityTemp.getClientName());
			map.put("companyName", callLogEntityTemp.getCompanyName());
			map.put("phone", callLogEntityTemp.getPhoneNumber());
			// The amount is shown in parentheses, so 3 becomes "(3)".
			map.put("amount", "(" +callLogEntityTemp.getAmount()+ ")");
			map.put("type", callLogEntityTemp.getType());
			// 通话时间
			String startTime = callLogEntityTemp.getStartTime();
			// 创建一个Calendar对象，并将其时间设置为通话时间
			Calendar startCalendar = Calendar.getInstance();
			// startTime must be a millisecond timestamp stored as a string. A non-numeric value
			// makes Long.valueOf throw NumberFormatException, which is not caught here.
			startCalendar.setTimeInMillis(Long.valueOf(startTime));
			// 获取当前时间
			Calendar now = Calendar.getInstance();

			// A label is chosen only when the year and month match today's. A day difference of 0
			// gives "今天", 1 gives "昨天" and 2 gives "前天"; anything else gives month and day. For
			// example, a call on day 5 of month index 2, seen on day 20, gives "3月5". Calls from
			// other months get no date key, so the row's date lookup returns null.
			if (startCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& startCalendar.get(Calendar.MONTH) == now
							.get(Calendar.MONTH)) {
				if (startCalendar.get(Calendar.DAY_OF_MONTH) == now
						.get(Calendar.DAY_OF_MONTH)) {
					map.put("date", "今天");
				} else if (now.get(Calendar.DAY_OF_MONTH)
						- startCalendar.get(Calendar.DAY_OF_MONTH) == 1) {

					map.put("date", "昨天");
				} else if (now.get(Calendar.DAY_OF_MONTH)
						- startCalendar.get(Calendar.DAY_OF_MONTH) == 2) {

					map.put("date", "前天");
				} else {
					int month = startCalendar.get(Calendar.MONTH) + 1;
					int day = startCalendar.get(Calendar.DAY_OF_MONTH);
					map.put("date", month + "月" + day);
				}
			}

			listCallLog.add(map);
		}

		return listCallLog;
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows can skip findViewById.
	 */
	public final class ViewHolder {
		public TextView callLog_nameTV;
		public TextView callLog_companyNameTV;
		public TextView callLog_phoneTV;
		public TextView callLog_DateTV;
		public TextView callLog_amountTv;
		public ImageButton callLog_detailBtn;
		public ImageView callLog_phoneStateImg;
	}

	/**
	 * Adapter over listCallLog: getCount follows the list's size, and getItemId is just the
	 * position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listCallLog.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A final copy of position, captured by the click listeners below so each one looks up
			// the row it was bound for.
			final int weizhi = position;
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows inflate calllog_vlist and get the selector background once. Recycled
				// rows reuse the holder stored in their tag.
				convertView = mInflater.inflate(R.layout.calllog_vlist, null);
				convertView.setBackgroundResource(R.drawable.eb_layout_selector);
				holder.callLog_nameTV = (TextView) convertView
						.findViewById(R.id.callLog_nameTv);
				holder.callLog_companyNameTV = (TextView) convertView
						.findViewById(R.id.callLog_companyTv);
				holder.callLog_phoneTV = (TextView) convertView
						.findViewById(R.id.callLog_phoneTv);
				holder.callLog_DateTV = (TextView) convertView
						.findViewById(R.id.callLog_dateTv);
				holder.callLog_amountTv = (TextView) convertView
						.findViewById(R.id.callLog_amountTv);
				holder.callLog_detailBtn = (ImageButton) convertView
						.findViewById(R.id.callLog_detailBtn);
				holder.callLog_phoneStateImg = (ImageView) convertView
						.findViewById(R.id.callLog_stateImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 每次绑定都重新设置，复用的行才会拨打当前位置的号码
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phoneStr = listCallLog.get(weizhi).get("phone");
					Intent intent = new Intent();
					// ACTION_CALL places the call directly, which Android allows only when the app
					// holds the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + phoneStr));
					startActivity(intent);

				}
			});
			holder.callLog_nameTV.setText(listCallLog.get(position).get(
					"clientName"));
			holder.callLog_companyNameTV.setText(listCallLog.get(position).get(
					"companyName"));
			holder.callLog_amountTv.setText(listCallLog.get(position).get(
					"amount"));
			holder.callLog_phoneTV.setText(listCallLog.get(position).get(
					"phone"));
			holder.callLog_DateTV
					.setText(listCallLog.get(position).get("date"));
			holder.callLog_amountTv.setText(listCallLog.get(position).get(
					"amount"));
			// The type strings "呼入" and "呼出" pick callicon2 and callicon1. Any other value,
			// including null, falls back to callicon3.
			String phoneType = listCallLog.get(position).get("type");

			if ("呼入".equals(phoneType)) {
				holder.callLog_phoneStateImg.setImageDrawable(getResources()
						.getDrawable(R.drawable.callicon2));
			} else if ("呼出".equals(phoneType)) {
				holder.callLog_phoneStateImg.setImageDrawable(getResources()
						.getDrawable(R.drawable.callicon1));
			} else {
				holder.callLog_phoneStateImg.setImageDrawable(getResources()
						.getDrawable(R.drawable.callicon3));
			}
			// Opens CallLogItemActivity with the row's phone number and client name under the keys
			// phoneStr and clientNameStr.
			holder.callLog_detailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phoneStr = listCallLog.get(weizhi).get("phone");
					String clientNameStr = listCallLog.get(weizhi).get(
							"clientName");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phoneStr", phoneStr);
					bundle.putString("clientNameStr", clientNameStr);
					intent.putExtras(bundle);
					intent.setClass(CallLogActivity.this,
							CallLogItemActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, and the home arrow behaves like the back button.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking for this screen, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

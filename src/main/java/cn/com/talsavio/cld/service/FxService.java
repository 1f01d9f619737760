/*
 * Shows a floating caller card for a phone call and logs the call once it ends. onStartCommand
 * takes the number from the intent, loads the server address from properties and posts a lookup. A
 * successful reply fills clientUser and sends EVENT_SHOW_FLOAT to mHandler, which sets isCLD and
 * builds the card over other windows. When the service is stopped, onDestroy removes the card and,
 * only if a card was shown for this start, waits three seconds, reads the newest system call log
 * entry and saves it through CallLogService when its number matches. The views and window manager
 * are static, so they are shared across service objects.
 */
package cn.com.talsavio.cld.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.CallLogEntity;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FxService extends Service {
    private static final String TAG = "FxService";
    public static WindowManager.LayoutParams wmParams;
    /**
     * Empty until onStartCommand finds serverUrl in the properties; static, so the last value read
     * stays in force for later starts.
     */
    private static String SERVER_URL = "";
    private  CallLogService  callLogService;
    /**
     * 标记是否是创建成功的悬浮窗口或是捕获后切换过来的
     */
    private static boolean isCLD = false;

    public FxService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Static because the close button, onDestroy and the next createFloatView all remove the card
     * through it.
     */
    public static WindowManager mWindowManager;

    /**
     * Non-null while a card is attached; the close button and onDestroy set it back to null after
     * removing it, so neither removes it twice.
     */
    public static LinearLayout mFloatLayout;
    public static View mFloatView;

    /**
     * Needs clientUser filled by a successful lookup, since every text on the card comes from it.
     */
    @SuppressLint("NewApi")
    private void createFloatView() {

        // Built anew on every call; the static fields always point at the most recent card, so a
        // card still shown from an earlier start is removed first.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        wmParams = new WindowManager.LayoutParams();

        Application application = getApplication();
        mWindowManager = (WindowManager) application.getSystemService(application.WINDOW_SERVICE);
        // If the window manager cannot be obtained, only a toast appears and no card is built.
        if (mWindowManager == null) {
            Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_LONG).show();
        } else {
        
        // A system window type, so the card is drawn above ordinary application windows.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.alpha = 0.8f;

        // Not focusable, so key input and the back key keep going to the window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        
        // With left-top gravity, x and y are offsets from the top-left corner: the card spans the
        // full width, sits 300 pixels down and is as tall as its content.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 300;
        
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        ImageButton imbClose =  (ImageButton) mFloatLayout.findViewById(R.id.float_close_btn);
        imbClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Removal is posted 100 ms later; the null check covers a card already taken down
                // by onDestroy, and clearing the field keeps onDestroy and the next
                // createFloatView from removing it again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(mFloatLayout != null){
                             mWindowManager.removeView(mFloatLayout);
                             mFloatLayout = null;
                        }
                    }
                }, 100);
                
            }
        });
        
        // 设置浮动窗口字样
        TextView tvClientName = (TextView)mFloatLayout.findViewById(R.id.floatClinetName);
        // The local field may still be null if the reply carried an empty local value, since it is
        // set only when that value is non-empty.
        tvClientName.setText(clientUser.getClientname());
        TextView tvPhone = (TextView)mFloatLayout.findViewById(R.id.floatPhone);
        tvPhone.setText(clientUser.getPhone());
        TextView tvPostion = (TextView)mFloatLayout.findViewById(R.id.floatPosition);
        tvPostion.setText(clientUser.getPosition());
        TextView tvLocal = (TextView)mFloatLayout.findViewById(R.id.floatLocal);
        tvLocal.setText(clientUser.getLocal());
        TextView tvCompany = (TextView)mFloatLayout.findViewById(R.id.floatCompany);
        tvCompany.setText(clientUser.getCompanyname());
        
        //windowManager添加mFloatLayout 
        mWindowManager.addView(mFloatLayout, wmParams);
        
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    @Override  
    public void onCreate() {  
        super.onCreate();  
        Log.i(TAG, "oncreat");  
    }  
    /**
     * 网络请求，获取客人信息
     */
    private AsyncHttpClient myClient = new AsyncHttpClient();

    /**
     * Posts the number and the current time in milliseconds, for example time=1700000000000, to
     * SERVER_URL plus /getClientByPhone and returns at once; the reply arrives in one of the two
     * callbacks.
     */
    public void getClientInfoByPhone(String phone) {
        RequestParams params = new RequestParams();
        Date date = new Date();
        long ts = date.getTime();
        params.put("time", ts+ "");
        params.put("phone", phone);

        Log.e("params.toString()", params.toString());

        // 创建Cookie持久化的
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        myClient.setCookieStore(myCookieStore);
        myClient.post(SERVER_URL + "/getClientByPhone", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
                try {
                    Log.e("statusCode=!", statusCode + "");
                    String repsonseSelect = new String(byteArr);
                    Log.e("repsonseSelect", repsonseSelect);
                    // Only a 200 reply is parsed; any other status, like every parse failure
                    // caught below, leaves the card unshown and isCLD false.
                    if (statusCode == 200) {
                        JSONObject responseObject = new JSONObject(repsonseSelect);
                        String info = responseObject.getString("info");
                        Log.e("info", info+"~");
                        // An info value of false means no match and nothing is shown; otherwise
                        // info is itself a JSON object held as a string, and getString throws if
                        // any expected key is missing, which ends in the catch without a card.
                        if (!"false".equals(info)) {
                            JSONObject json = new JSONObject(info);
                            String clientname = json.getString("clientname");
                            clientUser.setClientname(clientname);
                            String companyname = json.getString("companyname");
                            clientUser.setCompanyname(companyname);
                            String cid = json.getString("cid");
                            clientUser.setCid(cid);
                            //客人所在区域地址名
                            String local = json.getString("local");
                            Log.e("local", local + "~");
                            if (local != null && !"".equals(local)) {
                                String localArray = "";
                                // Each element's name is joined with a trailing space:
                                // [{"name":"A"},{"name":"B"}] gives "A B ".
                                JSONArray tempJsonArray = new JSONArray(local);
                                for (int i = 0; i < tempJsonArray.length(); i++) {
                                    JSONObject temp = (JSONObject) tempJsonArray.get(i);
                                    localArray += temp.getString("name") + " ";
                                }
                                clientUser.setLocal(localArray);
                            }
                            String position = json.getString("position");
                            clientUser.setPosition(position);
                            // The card is built in mHandler rather than here, on the thread that
                            // created mHandler.
                            Message message = new Message();
                            message.what = EVENT_SHOW_FLOAT;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is only logged; isCLD stays false, so onDestroy saves nothing for
            // this call.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("onFailure", "客人信息获取失败onFailure");
                Log.e("error", error.getMessage() + "");
            }
        });
    }

    /**
     * 标志(浮动)变量，自己定义的
     */
    private static final int EVENT_SHOW_FLOAT = 0x61;
    /**
     * Replaced on every start that carries a number; read by createFloatView and by the delayed
     * save in onDestroy.
     */
    private ClientUser clientUser;
    /**
     * Number of the latest start, compared against the newest call log entry before saving.
     */
    private String phoneNumberStr = "";
    /**
     * One entity reused for every save made by this service object.
     */
    private CallLogEntity callLogEntity = new CallLogEntity();

    /**
     * Bound to the thread that constructed the service, which is where createFloatView then runs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {            
            switch (msg.what) {
            case EVENT_SHOW_FLOAT:
                isCLD = true;
                createFloatView();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onDestroy() {
       if(isCLD){
           isCLD = false;
           /*
            * 添加电话记录
            */
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   //从系统中取出电话记录，android的数据库有延迟机制，所以在此延迟3秒，查询通话记录
                   String strType = "";
                   String strPhoneNumber = "";
                   String strCallDate = "";
                   String strCallDuration = "";

                   ContentResolver cr = getApplicationContext().getContentResolver();   
                   // The sort order string carries limit 1, so the cursor holds only the newest
                   // entry and moveToLast lands on it.
                   Cursor cs = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER + " limit 1");// 取得最近的一条通话记录   
                   if (cs != null && cs.moveToLast()) {
                       strPhoneNumber = cs.getString(cs.getColumnIndex(CallLog.Calls.NUMBER));   
                       // Incoming, outgoing and missed map to their own labels; every other type
                       // code is saved with the fourth label.
                       int intType = Integer.parseInt(cs.getString(cs.getColumnIndex(CallLog.Calls.TYPE)));
                       switch(intType){
                       case CallLog.Calls.INCOMING_TYPE:
                           strType = "呼入";   
                           break;
                       case CallLog.Calls.OUTGOING_TYPE:
                           strType = "呼出";   
                           break;
                       case CallLog.Calls.MISSED_TYPE:
                           strType = "未接";
                           break;
                       default:
                           strType = "挂断";
                           break;
                       }
                       // DATE is milliseconds since the epoch and DURATION is seconds, both kept
                       // as the strings the cursor returns.
                       strCallDate = cs.getString(cs.getColumnIndexOrThrow(CallLog.Calls.DATE)); 
                       cs.getString(cs.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));   
                       strCallDuration = cs.getString(cs.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                       // An exact string comparison, so a number stored with different formatting
                       // in the call log is not saved.
                       if (phoneNumberStr != null && phoneNumberStr.equals(strPhoneNumber)) {
                           callLogEntity.setClientId(clientUser.getCid());
                           callLogEntity.setClientName(clientUser.getClientname());
                           callLogEntity.setCompanyName(clientUser.getCompanyname());
                           callLogEntity.setDuration(strCallDuration);
                           callLogEntity.setPhoneNumber(phoneNumberStr);
                           callLogEntity.setStartTime(strCallDate);
                           callLogEntity.setType(strType);
                           callLogService = new CallLogService(getApplicationContext());
                           callLogService.saveAll(callLogEntity);
                       }
                   }
                   if (cs != null) {
                       cs.close();
                   }
               }
           }, 3000);// 3秒后启动
       }
        // Runs whether or not a save was queued, taking down any card still showing.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
        super.onDestroy();
    }

    private Properties properties;

    /**
     * Reloads properties on every start, so a changed serverUrl takes effect on the next call; a
     * start without a phoneNumber extra does no lookup and shows nothing.
     */
    @SuppressWarnings("static-access")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        properties = MyProperUtil.getProperties(this.getApplicationContext());
        if (properties != null && properties.containsKey("serverUrl")) {
            SERVER_URL = properties.getProperty("serverUrl");
        }
        isCLD = false;
        if (intent != null) {
            Bundle bun = intent.getExtras();
            if(bun != null && bun.containsKey("phoneNumber")){
            String phoneNumber = bun.getString("phoneNumber");
            phoneNumberStr = phoneNumber;
            // A fresh ClientUser holding only the phone number until the lookup fills the rest.
            clientUser = new ClientUser();
            clientUser.setPhone(phoneNumber);
            getClientInfoByPhone(phoneNumber);
            }
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, repeating the lookup.
        return Service.START_REDELIVER_INTENT;//3
    }



}

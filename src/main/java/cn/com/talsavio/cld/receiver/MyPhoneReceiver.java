/*
 * Reacts to phone-call broadcasts by starting FxService with the call's number and by stopping it
 * when the call ends. Each onReceive swaps in a new MyPhoneStateListener. Outgoing calls start the
 * service straight from the intent extra, while for other broadcasts a ringing state starts it
 * with the incoming number. The listener tracks the previous call state in a static field and
 * stops FxService once the line goes idle after ringing or off-hook, which lets the service's own
 * shutdown run.
 */
package cn.com.talsavio.cld.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.talsavio.cld.service.FxService;

public class MyPhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStatReceiver";
    /**
     * Static so it outlives this receiver object; set true on ringing and false on an outgoing
     * call, and only read to choose log lines.
     */
    private static boolean incomingFlag = false;
    private static String incoming_number = null;
    /**
     * Read by the listener when it stops FxService; the listener belongs to the receiver object
     * whose onReceive set it.
     */
    private Context mycontext;
    private static PhoneStateListener listener;

    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        mycontext = context;

        TelephonyManager tm =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        // A fresh listener is registered on every broadcast, and the one of the broadcast before
        // is removed, so one stays. The static preStateStr carries the state between them.
        if (listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        listener = new MyPhoneStateListener();
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);   

        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // 如果是去电
            incomingFlag = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            
            // The number travels under the key phoneNumber, the key FxService.onStartCommand looks
            // for; without it the service does no lookup.
            Intent fexIntent = new Intent(context, FxService.class);
            Bundle bun = new Bundle();
            bun.putString("phoneNumber", phoneNumber);
            fexIntent.putExtras(bun);
            context.startService(fexIntent);

        } else {
            // android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER
            switch (tm.getCallState()) {
            // The state is read from TelephonyManager at this moment, not from the broadcast's
            // extras.
            case TelephonyManager.CALL_STATE_RINGING:
                incomingFlag = true;// 标识当前是来电
                incoming_number = intent.getStringExtra("incoming_number");
                Log.i(TAG, "RINGING :" + incoming_number);
                Intent fexIntent = new Intent(context, FxService.class);
                Bundle bun = new Bundle();
                bun.putString("phoneNumber", incoming_number);
                fexIntent.putExtras(bun);
                context.startService(fexIntent);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 当前接听电话
                if (incomingFlag) {
                    Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // 当前挂机
                if (incomingFlag) {
                    Log.i(TAG, "incoming IDLE");
                }
                break;
            }
        }


    }

    // 保存上次通话状态
    private static String preStateStr = "";

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                preStateStr = "CALL_STATE_RINGING";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 当前接听电话
                preStateStr = "CALL_STATE_OFFHOOK";
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Ringing then idle (a call never answered) stops the service just as off-hook
                // then idle does; an idle with neither before it only records the state.
                if ("CALL_STATE_OFFHOOK".equals(preStateStr) || "CALL_STATE_RINGING".equals(preStateStr)) {
                    preStateStr = "CALL_STATE_IDLE";
                    mycontext.stopService(new Intent(mycontext, FxService.class));
                } else {
                    // 当前挂机
                    preStateStr = "CALL_STATE_IDLE";
                }
                break;
            }
        }
    }

    
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    LinearLayout mFloatLayout;

}

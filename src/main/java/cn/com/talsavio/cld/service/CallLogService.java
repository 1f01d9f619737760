/*
 * Records calls in two SQLite tables through DBOpenHelper: call_log keeps one summary row per
 * phone number with a running count, and call_log_item keeps one row per call. saveAll writes both
 * inside a single transaction, using getAmount to decide between inserting a new summary row and
 * bumping an existing one. getListCallLog and getListCallLogItem read them back newest first, the
 * second for one number only.
 */
package cn.com.talsavio.cld.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.talsavio.cld.entity.CallLogEntity;
import cn.com.talsavio.cld.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogService {

    /**
     * Created once per service object; every method opens its database through it.
     */
    private DBOpenHelper dbOpenHelper;

    public CallLogService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 保存通话记录，并更新该号码的通话次数
     * 
     * @param call
     */
    public void saveAll(CallLogEntity call) {
        String clientId = call.getClientId();
        String clientName = call.getClientName();
        String phoneNumber = call.getPhoneNumber();
        String startTime = call.getStartTime();
        String duration = call.getDuration();
        String companyName = call.getCompanyName();
        String type = call.getType();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Read before the transaction starts, so the count comes from whatever the table held at
        // that moment.
        int amount = getAmount(phoneNumber);
        try {
            // 开启事务
            db.beginTransaction();
            // getAmount returns 0 when the number has no summary row, which selects the insert
            // with a count of 1; otherwise a stored count of 3 is written back as the string 4.
            // The update leaves client_name and company_name as first saved.
            if (amount < 1) {
                db.execSQL(
                        "insert into call_log(client_name,phone_number,start_time,company_name,amount,log_type) values(?,?,?,?,?,?)",
                        new Object[] { clientName, phoneNumber, startTime, companyName, "1" ,type});
            } else {
                db.execSQL("update call_log set amount=?,start_time=?,log_type=? where phone_number=?", new Object[] { amount + 1 + "",
                        startTime, type, phoneNumber });
            }
            // Runs on both branches, so every saved call adds one detail row even when the summary
            // row already existed.
            db.execSQL(
                    "insert into call_log_item(client_id,client_name,phone_number,start_time,log_type,duration) values(?,?,?,?,?,?)",
                    new Object[] { clientId, clientName, phoneNumber, startTime, type, duration });
            // 设置事务标识
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The transaction was never marked successful, so endTransaction in the finally block
            // rolls back both writes; the finally block still runs before the method returns.
            e.printStackTrace();
            return;
        } finally {
            // 结束事务
            db.endTransaction();
        }
    }

    /**
     * Reads amount from the first row matching the exact number and returns 0 when there is none,
     * so a missing row and a stored zero look the same to saveAll.
     */
    public int getAmount(String phoneNumber) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select amount from call_log where phone_number = ?",
                new String[] { phoneNumber });
        int amount = 0;
        if (cursor.moveToFirst()) {
            amount = cursor.getInt(0);
        }
        cursor.close();
        return amount;
    }

    public List<CallLogEntity> getListCallLog() {
        List<CallLogEntity> list = new ArrayList<CallLogEntity>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Ordered by _id descending, so rows inserted last come first; bumping the count of an
        // existing row does not move it.
        Cursor cursor = db.rawQuery(
                "select _id ,client_name,phone_number,start_time,company_name,amount,log_type from call_log order by _id desc",
                null);
        while (cursor.moveToNext()) {
            CallLogEntity call = new CallLogEntity();
            call.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
            call.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
            call.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            call.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            call.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
            call.setType(cursor.getString(cursor.getColumnIndex("log_type")));
            list.add(call);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取每个电话的子记录
     * 
     * @param phoneStr
     * @return
     */
    public List<CallLogEntity> getListCallLogItem(String phoneStr) {
        Log.e("phonerservice", phoneStr + "~");
        List<CallLogEntity> itemList = new ArrayList<CallLogEntity>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Matches the number exactly and returns rows newest first, or an empty list when the
        // number has no detail rows.
        Cursor c = db.rawQuery(
                "select _id,client_id,client_name,phone_number,start_time,log_type,duration from call_log_item where phone_number=? order by _id desc",
                new String[] { phoneStr });
        while (c.moveToNext()) {
            CallLogEntity call = new CallLogEntity();
            call.setClientId(c.getString(c.getColumnIndex("client_id")));
            call.setClientName(c.getString(c.getColumnIndex("client_name")));
            call.setPhoneNumber(c.getString(c.getColumnIndex("phone_number")));
            call.setStartTime(c.getString(c.getColumnIndex("start_time")));
            call.setType(c.getString(c.getColumnIndex("log_type")));
            call.setDuration(c.getString(c.getColumnIndex("duration")));
            itemList.add(call);
        }
        c.close();
        return itemList;
    }
}

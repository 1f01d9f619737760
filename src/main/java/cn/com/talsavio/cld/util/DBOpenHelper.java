/*
 * Defines the SQLite schema of cld.db at version 2: a news table plus two call-log tables. A fresh
 * install gets all three tables from onCreate. A database still at version 1 gains only the two
 * call-log tables in onUpgrade, so the CREATE statements in both methods must stay identical for
 * both paths to end with the same schema.
 */
package cn.com.talsavio.cld.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
	
		// 数据库版本为2，版本1中只有news表
		super(context, "cld.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// news表
		db.execSQL("CREATE TABLE news"
				+ "(id integer primary key autoincrement," + 
				"title varchar(500),"
				+ "imgName varchar(100),webAddr varchar(200),updateTime integer,newsHtml varchar(3000))");
		
		// 通话纪录分类表
		db.execSQL("CREATE TABLE call_log"
				+ "(_id integer primary key autoincrement," + 
				"client_name varchar(50),phone_number varchar(20),start_time varchar(20),company_name varchar(100),amount varchar(10),log_type varchar(20) )");

		// 通话纪录详细表
		db.execSQL("CREATE TABLE call_log_item"
				+ "(_id integer primary key autoincrement," + 
				"client_id varchar(11),client_name varchar(50),phone_number varchar(15),start_time varchar(20),log_type varchar(20),duration varchar(20))");
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Any oldVersion other than 1 passes through with no change, so a later version bump needs
		// its own branch here.
		Log.e("oldVersion:","oldVersion: "+oldVersion+"newVersion: "+newVersion);
		
		// 从版本1升级时补建通话纪录的两个表
		if(oldVersion == 1)
		{
			
			// 通话纪录分类表
			db.execSQL("CREATE TABLE call_log"
					+ "(_id integer primary key autoincrement," + 
					"client_name varchar(50),phone_number varchar(20),start_time varchar(20),company_name varchar(100),amount varchar(10),log_type varchar(20) )");

			// 通话纪录详细表
			db.execSQL("CREATE TABLE call_log_item"
					+ "(_id integer primary key autoincrement," + 
					"client_id varchar(11),client_name varchar(50),phone_number varchar(15),start_time varchar(20),log_type varchar(20),duration varchar(20))");
		}
	}
}

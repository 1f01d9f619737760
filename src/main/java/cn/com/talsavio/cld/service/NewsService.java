/*
 * Reads and writes rows of the local news table in a SQLite database obtained from DBOpenHelper.
 * One query turns the newest rows into News objects, and the other methods insert or delete rows.
 * Each method asks the helper for its own database handle, and no handle is kept in a field.
 */
package cn.com.talsavio.cld.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.talsavio.cld.entity.News;
import cn.com.talsavio.cld.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsService {
	
	private DBOpenHelper dbOpenHelper;
	
	public NewsService(Context context)
	{
		dbOpenHelper = new DBOpenHelper(context);
	}
	
	
	/**
	 * Returns at most 10 news rows, highest id first, as News objects, and an empty table yields
	 * an empty list. Columns are looked up by name, so the order of the select list does not
	 * matter. The id is set separately because the News constructor takes no id.
	 */
	public List<News> getListNews()
	{
		List<News> newsList = new ArrayList<News>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select `id`,title,imgName,newsHtml,webAddr,updateTime from news order by id desc limit 10", null);
		
		while (cursor.moveToNext()) 
		{
			 String title = cursor.getString(cursor.getColumnIndex("title"));
			 String imgName = cursor.getString(cursor.getColumnIndex("imgName"));
			 String newsHtml = cursor.getString(cursor.getColumnIndex("newsHtml"));
			 String webAddr = cursor.getString(cursor.getColumnIndex("webAddr"));
			 int updateTime = cursor.getInt(cursor.getColumnIndex("updateTime"));
			 int id = cursor.getInt(cursor.getColumnIndex("id"));
			 News tempNew = new News(newsHtml,title,imgName,webAddr,updateTime);
			 tempNew.setId(id);
			 newsList.add(tempNew);
		}
		cursor.close();
		return newsList;
	}
	
	
	public void save(News news)
	{
		 Log.e("news.getUpdateTime()", news.getUpdateTime()+"~~~~");
		 SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		 // The id column is not written here. The five values are bound as arguments rather than
		 // spliced into the SQL text.
		 db.execSQL("insert into news(title,imgName,newsHtml,webAddr,updateTime) values(?,?,?,?,?)", new Object[]{news.getTitle(),news.getImgName(),news.getHtml(),news.getWebAddr(),news.getUpdateTime()});
	}
	
	
	public void deleteAll()
	{
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from news ");
	}
	
	
	public void deleteById(int id)
	{
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from news where `id`="+id);
	}
	
	
	public void deleteByUpdateTime(int updateTime)
	{
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from news where `updateTime`="+updateTime);
	}

}

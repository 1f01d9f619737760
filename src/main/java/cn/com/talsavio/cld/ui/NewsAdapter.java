/*
 * Turns a list of maps, each holding a String under "title" and a Bitmap under "img", into list
 * rows. The first row uses a large layout and every other row a small one. getView inflates a
 * fresh view on each call and ignores convertView, so the two layouts never get mixed.
 */
package cn.com.talsavio.cld.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talsavio.cld.R;

import java.util.HashMap;
import java.util.List;

/**
 * 新闻Adapter
 * 
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;

	private List<HashMap<String, Object>> list;

	public NewsAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(context);

		// 第一条为大的样式
		if (position == 0) {
			view = mInflater.inflate(R.layout.news_big_item, null);

			String title = (String) list.get(position).get("title");
			ImageView image = (ImageView) view.findViewById(R.id.big_image);
			// A missing img value sets a null bitmap, which leaves the image empty.
			image.setImageBitmap((Bitmap) list.get(position).get("img"));

			TextView titleTv = (TextView) view.findViewById(R.id.big_title);
			titleTv.setText(title);

			View smallView = view.findViewById(R.id.small_view);
			View smallViewWhite = view.findViewById(R.id.small_view_white);
			// Only the large layout shows these two extra views.
			smallView.setVisibility(View.VISIBLE);
			smallViewWhite.setVisibility(View.VISIBLE);

		} else // 剩下的为小的样式
		{

			view = mInflater.inflate(R.layout.news_small_item, null);

			String title = (String) list.get(position).get("title");
			ImageView image = (ImageView) view.findViewById(R.id.small_img);
			image.setImageBitmap((Bitmap) list.get(position).get("img"));
			TextView titleTv = (TextView) view
					.findViewById(R.id.news_small_title);
			titleTv.setText(title);

		}

		return view;
	}

}

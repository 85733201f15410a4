package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.NewsCategory;
import com.sydanix.icommunity.widget.CircleTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Deprecation warnings are suppressed for Resources.getColor(int) and for the purgeable decode
 * options.
 */
@SuppressWarnings("deprecation")
public class NewsCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsCategory> items = new ArrayList<NewsCategory>();

	public NewsCategoryAdapter(Context mContext, List<NewsCategory> items) {
		super();
		this.mContext = mContext;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsCategory item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news_category, parent, false);
			holder = new ViewHolder();
			holder.newsIV = (ImageView) convertView.findViewById(R.id.iv_news);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_news_category);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_news_category_content);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.tv_news_category_time);
			holder.numCTV = (CircleTextView) convertView
					.findViewById(R.id.civ_news_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.contentTV.setText(item.getLastMessage());
		// A zero count hides the badge with INVISIBLE, which keeps its space so the row layout
		// does not shift between read and unread.
		if (item.getUnreadCount() == 0) {
			holder.numCTV.setVisibility(View.INVISIBLE);
		} else {
			holder.numCTV.setText(item.getUnreadCount() + "");
			holder.numCTV.setVisibility(View.VISIBLE);
		}
		holder.timeTV.setText(item.getCreateTime());
		holder.numCTV.setBackgroundColor(mContext.getResources().getColor(
				R.color.color_red));
		// Title and icon come from the row position, not from the item, so the categories must
		// arrive in the order of the four cases below. Positions past 3 set neither.
		switch (position) {
		case 0:
			holder.title.setText("平台消息");
			holder.newsIV.setImageBitmap(getResourceBit(R.mipmap.ic_news_platform));
			break;
		case 1:
			holder.title.setText("活动推广");
			holder.newsIV.setImageBitmap(getResourceBit(R.mipmap.ic_news_activity));
			break;
		case 2:
			holder.title.setText("互动消息");
			holder.newsIV.setImageBitmap(getResourceBit(R.mipmap.ic_news_interaction));
			break;
		case 3:
			holder.title.setText("物业消息");
			holder.newsIV.setImageBitmap(getResourceBit(R.mipmap.ic_news_property));
			break;
		}
		return convertView;
	}

	/**
	 * Decodes a new bitmap on every call, with no caching. RGB_565 takes 2 bytes per pixel instead
	 * of 4 for ARGB_8888 and drops alpha. For example, an 80×80 icon takes 12,800 bytes rather
	 * than 25,600.
	 */
	private Bitmap getResourceBit(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 防止内存溢出
		options.inPurgeable = true;
		options.inInputShareable = true;// 同时设置才会有效
		InputStream is = mContext.getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private ImageView newsIV;
		private TextView title;
		private TextView contentTV;
		private TextView timeTV;
		private CircleTextView numCTV;
	}

}

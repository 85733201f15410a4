/*
 * Shows a user's message list and routes each tapped message to a screen chosen by its category
 * code. The constructor sets up the image options and a set of reusable Intents, and getView fills
 * each row and sets this adapter as the row's click listener. onClick reads the row's News from
 * its tag and starts the Intent matching the category. It then marks the message read locally,
 * redraws the list and posts the read state to the server through setIsRead.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.News;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinEvaluateActivity;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.ReportDetailActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionDetailActivity;
import com.sydanix.icommunity.ui.homePage.news.NewsDetailActivity;
import com.sydanix.icommunity.ui.homePage.news.PocketWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsPersonAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<News> newses = new ArrayList<News>();
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Shared request body reused by every setIsRead call; each call overwrites the same two keys.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

	public NewsPersonAdapter(Context mContext, List<News> newses) {
		super();
		this.mContext = mContext;
		this.newses = newses;
		this.imageLoader = ImageLoader.getInstance();
		// Empty or failed image URIs fall back to a placeholder. RGB_565 uses 2 bytes per pixel
		// instead of 4, and images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Must run after mContext is set, because every Intent is built from it.
		initIntent();
	}

	private Intent turnPocket;
	private Intent turnToDetail;
	private Intent turnToFee;
	private Intent turnToBulletin;
	private Intent turnToBuComment;
	private Intent turnToNeighbour;
	private Intent turnToAdvice;
	private Intent turnToRepair;
	private Intent turnToReport;

	/**
	 * Builds each target Intent once so that onClick only adds extras. Because the Intents are
	 * reused, extras from earlier clicks stay on them until the same key is written again.
	 */
	private void initIntent() {
		turnPocket = new Intent(mContext, PocketWebActivity.class);// 口袋管家
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
		turnPocket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToFee = new Intent(mContext, PropertyFeeDetailActivity.class);
		turnToFee.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToBulletin = new Intent(mContext, BulletinDetailActivity.class);
		turnToBulletin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToBuComment = new Intent(mContext, BulletinEvaluateActivity.class);
		turnToBuComment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToNeighbour = new Intent(mContext, InteractionDetailActivity.class);
		turnToNeighbour.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToAdvice = new Intent(mContext, AdviceDetailActivity.class);
		turnToAdvice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToReport = new Intent(mContext, ReportDetailActivity.class);
		turnToReport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToRepair = new Intent(mContext, RepairDetailActivity.class);
		turnToRepair.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnToDetail = new Intent(mContext, NewsDetailActivity.class);
		turnToDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	public int getCount() {
		return newses.size();
	}

	@Override
	public Object getItem(int position) {
		return newses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News news = newses.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news_person, parent, false);
			holder = new ViewHolder();
			holder.publisherTV = (TextView) convertView
					.findViewById(R.id.tv_news_publisher);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.tv_news_time);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_news_content);
			holder.publisherCIV = (CircleImageView) convertView
					.findViewById(R.id.civ_news_publisher);
			holder.unreadIV = (ImageView) convertView
					.findViewById(R.id.iv_news_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An isRead of 0 shows the unread marker; any other value hides it, which also resets
		// recycled rows.
		if (news.getIsRead() == 0) {
			holder.unreadIV.setVisibility(View.VISIBLE);
		} else {
			holder.unreadIV.setVisibility(View.GONE);
		}
		holder.publisherTV.setText(news.getTitle());
		holder.timeTV.setText(news.getCreateTime());
		holder.contentTV.setText(news.getContent());
		imageLoader.displayImage(news.getMsgFromIcon(), holder.publisherCIV,
				imageOptions);
		// The tag lets onClick find which News a row shows, because a single listener serves every
		// row.
		convertView.setTag(R.id.data, news);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Relies on getView having stored the News under R.id.data on this view.
		News news = (News) v.getTag(R.id.data);
		// Category codes are compared as exact strings, so "010" and "10" differ. A code with no
		// branch starts no screen but is still marked read below.
		if (news.getMsgCategory().equals("00")) {
			turnToDetail.putExtra("messageId", news.getMessageId());
			turnToDetail.putExtra("news_category", NewsDetailActivity.NEWS_CATEGORY_COMM);
			mContext.startActivity(turnToDetail);
		} else if (news.getMsgCategory().equals("01")) {// 物业费缴费
			turnToFee.putExtra("feeId", news.getRefId());
			mContext.startActivity(turnToFee);
		} else if (news.getMsgCategory().equals("02")) {// 物业公告
			turnToBulletin.putExtra("bulletinId", news.getRefId());
			mContext.startActivity(turnToBulletin);
		} else if (news.getMsgCategory().equals("03")) {// 物业公告评论
			turnToBuComment.putExtra("bulletinId", news.getRefId());
			mContext.startActivity(turnToBuComment);
		} else if (news.getMsgCategory().equals("04")) {// 互动交流评论
			turnToNeighbour.putExtra("infoId", news.getRefId());
			mContext.startActivity(turnToNeighbour);
		} else if (news.getMsgCategory().equals("05")) {// 意见建议状态变更
			turnToAdvice.putExtra("adviceId", news.getRefId());
			mContext.startActivity(turnToAdvice);
		} else if (news.getMsgCategory().equals("06")) {// 报修状态变更
			turnToRepair.putExtra("repairId", news.getRefId());
			mContext.startActivity(turnToRepair);
		} else if (news.getMsgCategory().equals("07")) {// 投诉状态变更
			turnToReport.putExtra("reportId", news.getRefId());
			mContext.startActivity(turnToReport);
		} else if (news.getMsgCategory().equals("09")) {
			turnPocket.putExtra("link_url", news.getLinkUrl());
			mContext.startActivity(turnPocket);
		} else if (news.getMsgCategory().equals("010")) {
			turnPocket.putExtra("link_url", news.getLinkUrl());
			mContext.startActivity(turnPocket);
		} else if (news.getMsgCategory().equals("011")) {
			turnToDetail.putExtra("messageId", news.getMessageId());
			turnToDetail.putExtra("news_category", NewsDetailActivity.NEWS_CATEGORY_ACTIVITY);
			mContext.startActivity(turnToDetail);
		}
		// The local flag changes first so that notifyDataSetChanged redraws the row without the
		// unread marker before the server answers.
		news.setIsRead(1);
		notifyDataSetChanged();
		// Posts the read state to the server; the local flag is not rolled back if the request
		// fails.
		setIsRead(news.getMessageId());
	}

	/**
	 * 设置此消息已读
	 * 
	 * @param msgId
	 */
	private void setIsRead(String msgId) {
		// Sends the message id together with the current user's id from UserInfo.
		params.put("messageId", msgId);
		params.put("userId", UserInfo.getUserInfo().getUserId());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_NEWS_READ, params, new NetResponseListener());
		Netroid.addRequest(request);
	}

	private class ViewHolder {
		private TextView publisherTV;
		private TextView timeTV;
		private TextView contentTV;
		private CircleImageView publisherCIV;
		private ImageView unreadIV;
	}

	/**
	 * Logs the JSON response on success; no other response handling is defined here.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("read", response.toString());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

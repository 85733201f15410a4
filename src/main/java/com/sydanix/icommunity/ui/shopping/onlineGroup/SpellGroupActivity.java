/*
 * Shows the detail of one existing group-buy record and lets the user join it or invite friends.
 * The base class loads the detail from the config in getLoadConfig, and onLoadFinish then builds
 * the views. setData parses the response, counts down to the first record's end time, hides the
 * join button when the current user already appears in the records, and sends a join to
 * ConfirmGroupActivity. The invite button posts a friend-relation request, and NetResponseListener
 * opens or closes a share popup. The detail request and the share request share the params map.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.data.GroupGoing;
import com.sydanix.icommunity.data.ShareData;
import com.sydanix.icommunity.data.SpellGroup;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.ThirdSharePopupWindow;
import com.sydanix.icommunity.widget.adapter.SpellGroupRecordRVAdapter;
import com.sydanix.icommunity.widget.zCountDownView.CountDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpellGroupActivity extends LoadingBaseActivity {

	public static final String GROUP_RECORD_ID = "recordId";

	/**
	 * Shared by getLoadConfig and doShare; each clears it first, so the record id is not sent with
	 * the share request and the share fields are not sent with the detail request.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	private LoadingDialog loadingDialog;

	/**
	 * Created on the first successful share response and kept, so a later success can dismiss it
	 * while it is showing.
	 */
	private ThirdSharePopupWindow TSPW;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	/**
	 * Parses both the server's currentTime and the record end time; either string must match this
	 * pattern, or setData stops at the ParseException.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String cur_time;// 当前的时间

	private SpellGroup spellGroup;// 当前拼团的数据
	private Intent turnConfirm;// 跳转到确定支付页面

	/**
	 * Holds seconds, as returned by secondsBetween.
	 */
	private long remainingSeconds;// 拼团结束剩余的秒数

	// 控件
	private TextView inviteTv;//邀请好友拼单
	private TextView joinTv;// 加入拼团的点击
	private ManeImageView goodsMiv;// 商品图片
	private TextView nameTv;// 商品名称
	private TextView priceTv;// 商品原价
	private TextView numTv;// 商品数量num
	private TextView settlePriceTv;// 商品结算的价格
	private TextView diffNumTv;// 距离满足拼单成功的差额
	private RecyclerView recordRV;// 拼团记录的视图
	private SpellGroupRecordRVAdapter spellGroupRecordRVAdapter;// 拼团记录的适配器
	private CountDownView countDownView;// 显示倒计时的控件

	/**
	 * Supplies the title, the detail endpoint and params for the detail load, taking the record id
	 * from this screen's GROUP_RECORD_ID extra.
	 */
	@Override
	protected LoadConfig getLoadConfig() {
		params.clear();
		params.put(GROUP_RECORD_ID, getIntent().getStringExtra(GROUP_RECORD_ID));
		return new LoadConfig(getString(R.string.title_spell_detail), AppConfig.NetWork.URI_SPELL_DETAIL, params);
	}

	/**
	 * The layout is set before initView because initView looks up views in it, and initView must
	 * run before setData, which writes into those views.
	 */
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
		setContentView(R.layout.activity_spell_group);
		// 入栈
		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplicationContext()).payAct.add(this);

		initView();
		setData(result);
	}

	// 初始化界面的数据
	private void initView() {
		// 初始化数据
		turnConfirm = new Intent(this, ConfirmGroupActivity.class);
		loadingDialog = new LoadingDialog(this);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

		// 初始化控件
		goodsMiv = (ManeImageView) findViewById(R.id.miv_group_goods);
		nameTv = (TextView) findViewById(R.id.tv_group_goods_name);
		priceTv = (TextView) findViewById(R.id.tv_group_goods_price);
		numTv = (TextView) findViewById(R.id.tv_group_goods_num);
		settlePriceTv = (TextView) findViewById(R.id.tv_settle_price);
		diffNumTv = (TextView) findViewById(R.id.tv_group_num_diff);

		countDownView = (CountDownView) findViewById(R.id.spell_group_countdown);
		joinTv = (TextView) findViewById(R.id.tv_join_group);
		recordRV = (RecyclerView) findViewById(R.id.rv_spell_record);
		// A one-span horizontal grid lays the participant records out in a single scrolling row.
		recordRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		
		inviteTv = (TextView) findViewById(R.id.tv_invite_group);
		//邀请好友拼单的点击事件
		inviteTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
	}

	// 设置界面上的数据
	private void setData(JSONObject result) {
		// 解析数据
		try {
			// When success is false, only the server message is toasted; the views stay empty and
			// the join button gets no click handler.
			if (result.getBoolean("success")) {
				// The server's currentTime, not the device clock, is the reference point for the
				// countdown.
				cur_time = result.getJSONObject("data").getString("currentTime");

				spellGroup = JsonUtil.toBean(result.getJSONObject("data").getJSONObject("groupBuySpellDetail"),
						SpellGroup.class);
				// 初始化适配器
				spellGroupRecordRVAdapter = new SpellGroupRecordRVAdapter(this, spellGroup.getGroupBuyRecords());
				recordRV.setAdapter(spellGroupRecordRVAdapter);

				// 设置界面布局
				mImageLoader.displayImage(spellGroup.getIconUrl(), goodsMiv, mImageOptions);
				nameTv.setText(spellGroup.getName());
				priceTv.setText("¥" + MoneyUtil.format2Decimal(spellGroup.getPrice()));
				numTv.setText("X1");
				settlePriceTv.setText("¥" + MoneyUtil.format2Decimal(spellGroup.getPrice()));
				diffNumTv.setText("还差" + spellGroup.getNeedNumber() + "人");

				// 如果没有结束，倒计时
				remainingSeconds = secondsBetween(format.parse(spellGroup.getGroupBuyRecords().get(0).getEndTime()),
						format.parse(cur_time));
				// Remaining time is the first record's end time minus the server time. For
				// example, an end of 12:10:00 and a current time of 12:08:30 give 90000 ms, or 90
				// s, so a 90-second countdown starts. A value of zero or less disables the join
				// button at once.
				if (remainingSeconds > 0) {
					countDownView.setCountTime(remainingSeconds).startCountDown()
							.setCountDownEndListener(new CountDownView.CountDownEndListener() {

								@Override
								public void onCountDownEnd() {
									// If the countdown runs out while the screen is open, the join
									// button is greyed and disabled as for an already-expired
									// group, and the countdown view is hidden and released.
									joinTv.setBackgroundResource(R.drawable.shape_e1e1e1);
									joinTv.setEnabled(false);
									countDownView.setVisibility(View.INVISIBLE);
									countDownView.destoryCountDownView();
								}
							});
				} else {
					// 不可点
					joinTv.setBackgroundResource(R.drawable.shape_e1e1e1);
					joinTv.setEnabled(false);
					countDownView.setVisibility(View.INVISIBLE);
				}

				// 当前用户已在拼团中则隐藏加入按钮
				for (int i = 0; i < spellGroup.getGroupBuyRecords().size(); i++) {
					// The loop stops at the first record whose userId equals the logged-in user's,
					// and hides the join button.
					if (spellGroup.getGroupBuyRecords().get(i).getUserId().equals(UserInfo.getUserInfo().getUserId())) {
						joinTv.setVisibility(View.GONE);
						break;
					}
				}

				// 加入拼团的点击事件
				joinTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a GroupBuy from the spell detail, so ConfirmGroupActivity gets
						// the same extra type that LaunchGroupActivity sends. The groupBuyId comes
						// from the first record and the storeId from this screen's own storeId
						// extra.
						GroupBuy groupBuy = new GroupBuy();
						groupBuy.setGroupBuyId(spellGroup.getGroupBuyRecords().get(0).getGroupBuyId());
						groupBuy.setIconUrl(spellGroup.getIconUrl());
						groupBuy.setName(spellGroup.getName());
						groupBuy.setPrice(spellGroup.getPrice());
						groupBuy.setStoreId(getIntent().getStringExtra("storeId"));

						turnConfirm.putExtra(LaunchGroupActivity.CURRENT_GROUP_GOODS, groupBuy);
						// The record id is added alongside the GroupBuy, unlike the launch flow,
						// which sends only the GroupBuy.
						turnConfirm.putExtra(GROUP_RECORD_ID, getIntent().getStringExtra(GROUP_RECORD_ID));
						startActivity(turnConfirm);
					}
				});
			} else {
				ToastUtil.toast(SpellGroupActivity.this, result.getString("msg"));
			}
		} catch (JSONException e) {
			// JSON and date-parse failures are only printed, and every setup step after the
			// failing one, including the join click handler, is skipped.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 计算两个时间相差的秒数
	private long secondsBetween(Date endTime, Date curTime) {

		// Integer division truncates toward zero, so 90900 ms gives 90 and -900 ms gives 0.
		return (endTime.getTime() - curTime.getTime()) / 1000;
	}

	// 分享的点击事件
	private void doShare() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("category", 0);//好友分享参数传0

		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_RELATION_FRIENDS, params,
				new NetResponseListener());
		// The request is queued and runs asynchronously; its outcome reaches NetResponseListener.
		Netroid.addRequest(request);
	}

	// 分享的网络请求
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject result) {
			try {
				logger.debug(result);
				logger.error(result);
				if (result.getBoolean("success")) {
					ShareData shareData = JsonUtil.toBean(result.getJSONObject("data"), ShareData.class);
					//已显示则关闭，否则新建分享弹窗并显示
					if (TSPW == null) {
						// A success while the popup is closed builds a new popup from the latest
						// ShareData instead of reusing the old one; each popup is anchored to
						// inviteTv.
						TSPW = new ThirdSharePopupWindow(SpellGroupActivity.this, inviteTv, shareData);
						TSPW.show();
					}else if (TSPW.isShowing()) {
						TSPW.dismiss();
					}else {
						TSPW = null;
						TSPW = new ThirdSharePopupWindow(SpellGroupActivity.this, inviteTv, shareData);
						TSPW.show();
					}
				} else {
					ToastUtil.toast(SpellGroupActivity.this, result.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The isFinishing checks keep the loading dialog from being shown or dismissed on a
			// closing screen, since Android rejects window operations for a finished activity.
			if (!isFinishing())
				loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing())
				loadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections get the check-network message; any other
			// NetroidError gets the generic request-failure message.
			if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
				ToastUtil.toast(SpellGroupActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(SpellGroupActivity.this, R.string.warn_request_fail);
			}
		}
	}

}

/*
 * Shows the points mall screen: two auto-turning image banners, a grid of hot goods loaded on
 * open, and taps that open the mine, rule, login and all-goods screens or sign the user in for
 * points. Every server call is posted with its own NetResponseListener, tagged with a type string.
 * That listener shows the loading dialog, parses the JSON reply and routes it by type to the goods
 * grid, the sign-in popup or the goods detail popup. onCreate must run initView before doGetGoods
 * and setData, because both rely on the views and intents it looks up.
 */
package com.sydanix.icommunity.ui.homePage.more.intergray;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.IntegralGoods;
import com.sydanix.icommunity.data.SignedData;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.widget.ChangeGoodsPopupWindow;
import com.sydanix.icommunity.widget.SignInfoPopupWindow;
import com.sydanix.icommunity.widget.adapter.IntegralGoodsListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMallActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mineRL, ruleRL, signRL;
	private ConvenientBanner topCB, centerCB;
	/**
	 * Built once in initView and reused on every tap, so each tap starts the same target screen
	 * again.
	 */
	private Intent turnToRule, turnToIntegral, turnToLogin, turnToall;
	private List<String> topBannerUrls = new ArrayList<String>();
	private List<Integer> localIcons1 = new ArrayList<Integer>();
	private List<String> centerBannerUrls = new ArrayList<String>();
	private List<Integer> localIcons2 = new ArrayList<Integer>();
	/**
	 * Each request type has its own parameter map, cleared and refilled before posting so keys
	 * from an earlier call are not resent; goodsParams is never filled, so the hot goods request
	 * posts no fields.
	 */
	private ArrayMap<String, Object> signParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> goodsParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> detailParams = new ArrayMap<String, Object>();
	/**
	 * Tags handed to NetResponseListener; onSuccess compares against them with equals to decide
	 * how to read the reply.
	 */
	protected final String GOODS_TYPE = "get_goods";
	protected final String SIGN_TYPE = "do_sign";
	protected final String DETAIL_TYPE = "get_detail";
	private LoadingDialog loadingDialog;
	/**
	 * Kept between replies so a later reply can check whether the current popup is still on
	 * screen.
	 */
	private SignInfoPopupWindow SIPW;
	private ChangeGoodsPopupWindow CGPW;
	private LinearLayout parent;
	private NoScrollGridView goodsGV;
	private TextView allTV;
	/**
	 * Backing list for the grid; onItemClick indexes into it by position, so it must stay the same
	 * list the current adapter wraps.
	 */
	private List<IntegralGoods> goodsList = new ArrayList<IntegralGoods>();
	private IntegralGoodsListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(getResources().getString(R.string.tittle_integral_mall));
		initView();
		// The request is only queued here; the grid stays empty until its reply reaches
		// NetResponseListener.onSuccess.
		doGetGoods();
		setData();
	}

	private void initView() {
		mineRL = (RelativeLayout) findViewById(R.id.rl_integral_mine);
		mineRL.setOnClickListener(this);
		ruleRL = (RelativeLayout) findViewById(R.id.rl_integral_rule);
		ruleRL.setOnClickListener(this);
		turnToRule = new Intent(this, IntergralRuleActivity.class);
		turnToIntegral = new Intent(this, MyIntegralActivity.class);
		turnToLogin = new Intent(this, LoginActivity.class);
		turnToall = new Intent(this,IntegralGoodsActivity.class);
		signRL = (RelativeLayout) findViewById(R.id.rl_integral_sign);
		signRL.setOnClickListener(this);
		parent = (LinearLayout) findViewById(R.id.ll_tittle_parent);
		loadingDialog = new LoadingDialog(this);
		topCB = (ConvenientBanner) findViewById(R.id.cb_mall_top);
		centerCB = (ConvenientBanner) findViewById(R.id.cb_mall_center);
		goodsGV = (NoScrollGridView) findViewById(R.id.gv_goods_integral);
		allTV = (TextView) findViewById(R.id.tv_goods_all);
		allTV.setOnClickListener(this);
		goodsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight into goodsList, e.g. tapping the third cell requests
				// details for the id of goodsList.get(2).
				getDetail(goodsList.get(position).getGoodsId());
			}
		});

	}

	private void setData() {
		// Each banner gets one fixed default image address, so each shows a single page.
		centerBannerUrls.add("http://www.sample-host.example/ICP/image/default_point_shop_center.png");
		topBannerUrls.add("http://www.sample-host.example/ICP/image/default_point_shop_top.png");
		topCB.setPages(
				new CBViewHolderCreator<NetworkImageHolderView>() {
					@Override
					public NetworkImageHolderView createHolder() {
						return new NetworkImageHolderView();
					}
				}, topBannerUrls);
		centerCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, centerBannerUrls);
		topCB.setPages(
				new CBViewHolderCreator<NetworkImageHolderView>() {
					@Override
					public NetworkImageHolderView createHolder() {
						return new NetworkImageHolderView();
					}
				}, topBannerUrls);
		// Pages turn every 5000 ms.
		topCB.startTurning(5000);
		centerCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, centerBannerUrls);
		centerCB.startTurning(5000);
	}

	@Override
	protected void onDestroy() {
		// Open popups are dismissed before super.onDestroy so none stays attached to a window
		// being torn down.
		if (SIPW != null && SIPW.isShowing()) {
			SIPW.dismiss();
		}
		if (CGPW != null && CGPW.isShowing()) {
			CGPW.dismiss();
		}
		super.onDestroy();
		SIPW = null;
	}

	private void getDetail(String gid) {
		// Cleared first so only the goodsId of this tap is posted.
		detailParams.clear();
		detailParams.put("goodsId", gid);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GOODS_DETAIL_CHANGE, detailParams,
				new NetResponseListener(DETAIL_TYPE)));
	}

	private void doSign() {
		// TextUtils.isEmpty treats both null and "" as no logged-in user, so the login screen
		// opens instead of posting.
		if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
			startActivity(turnToLogin);
		} else {
			signParams.clear();
			signParams.put("userId", UserInfo.getUserInfo().getUserId());
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_SIGN_INFO, signParams,
					new NetResponseListener(SIGN_TYPE)));
		}
	}

	private void doGetGoods() {
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_HOT_GOODS, goodsParams,
				new NetResponseListener(GOODS_TYPE)));
	}

	private void showSignResult(SignedData signedData) {
		// Three cases: with no popup yet, one is built and shown; a popup already on screen is
		// only dismissed, with nothing new shown; a hidden popup is replaced by a new one built
		// from this reply and shown.
		if (SIPW == null) {
			SIPW = new SignInfoPopupWindow(getApplicationContext(), parent,
					signedData);
			SIPW.show();
		} else {
			if (SIPW.isShowing()) {
				SIPW.dismiss();
			} else {
				SIPW = null;
				SIPW = new SignInfoPopupWindow(getApplicationContext(), parent,
						signedData);
				SIPW.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each view given this listener in initView has one case here; any other id does nothing.
		switch (v.getId()) {
		case R.id.rl_integral_mine:
			startActivity(turnToIntegral);
			break;
		case R.id.rl_integral_rule:
			startActivity(turnToRule);
			break;
		case R.id.rl_integral_sign:
			doSign();
			break;
		case R.id.tv_goods_all:
			startActivity(turnToall);
			break;
		default:
			break;
		}
	}

	/**
	 * One instance per request, carrying the type it was created with; the loading dialog is shown
	 * in onPreExecute and dismissed in onFinish.
	 */
	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {
		private String Type;

		public NetResponseListener(String type) {
			this.Type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onSuccess(JSONObject response) {
			logger.debug(response);
			try {
				if (Type.equals(SIGN_TYPE)) {
					// When "success" is false the server's "msg" text is toasted; a missing key
					// throws JSONException, which is caught below.
					if (response.getBoolean("success")) {
						SignedData signedData = JsonUtil.toBean(
								response.getJSONObject("data"), SignedData.class);
						showSignResult(signedData);
					} else {
						ToastUtil.toast(IntegralMallActivity.this,
								response.getString("msg"));
					}
				} else if (Type.equals(GOODS_TYPE)) {
					if (response.getBoolean("success")) {
						// The list parsed from the reply replaces the old one, and a new adapter
						// wraps it, so the click handler's positions line up with the cells shown.
						// A goods reply without success leaves the grid unchanged and shows no
						// message.
						goodsList.clear();
						goodsList = JsonUtil.toBeanList(
								response.getJSONArray("data"), IntegralGoods.class);
						listAdapter = new IntegralGoodsListAdapter(
								IntegralMallActivity.this, goodsList);
						goodsGV.setAdapter(listAdapter);
					}
				} else if (Type.equals(DETAIL_TYPE)) {
					if (response.getBoolean("success")) {
						IntegralGoods goods = JsonUtil.toBean(
								response.getJSONObject("data"), IntegralGoods.class);
						// Same three-way handling as showSignResult: create when none exists,
						// dismiss when one is showing, otherwise rebuild it with the newly parsed
						// goods.
						if (CGPW == null) {
							CGPW = new ChangeGoodsPopupWindow(
									IntegralMallActivity.this, parent, goods);
						} else {
							if (CGPW.isShowing()) {
								CGPW.dismiss();
							} else {
								CGPW = null;
								CGPW = new ChangeGoodsPopupWindow(
										IntegralMallActivity.this, parent,
										goods);
							}
						}
					}
				}
			} catch (JSONException e) {
				// Parse failures are only printed, so the user gets no message for a malformed
				// reply.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// A timeout shows the check-network warning; server errors and every other error show
			// the same request-failed warning.
			if (error instanceof TimeoutError) {
				ToastUtil
						.toast(IntegralMallActivity.this,
								R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(IntegralMallActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(IntegralMallActivity.this,
						R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}
	}
}

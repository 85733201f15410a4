/*
 * Shows a group-buy order's detail screen with goods, price, countdown and an invite-friends share
 * popup. The base loading activity fetches with an empty parameter map, then onLoadFinish inflates
 * the layout and binds the views without reading the returned data.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ShareData;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.ThirdSharePopupWindow;

import org.json.JSONObject;

/**
 * showSharePop builds the share popup lazily on first use, anchored to the invite label.
 */
public class GroupOrderDetailActivity extends LoadingBaseActivity {
	private ManeImageView couponMIV;
	private TextView inviteTV, nameTV, numTV, couponPriceTV, settlePriceTV,
			hourTV, minTV, secondTV,settleTV;
	private RecyclerView purchaserRV;
	private ThirdSharePopupWindow thirdSharePopupWindow;
	private ArrayMap<String, Object> params = new ArrayMap<>();

	@Override
	protected LoadConfig getLoadConfig() {
		// The request is sent with no parameters, so it names no particular order.
		params.clear();
		return new LoadConfig(getString(R.string.group_detail),
				AppConfig.NetWork.URI_ADVICE_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
		setContentView(R.layout.activity_group_order_detail);
		initView();
	}

	/**
	 * The first call creates and shows the popup; later calls toggle it, and the shareData passed
	 * to later calls is ignored because the first window is reused.
	 */
	private void showSharePop(ShareData shareData) {
		if (thirdSharePopupWindow == null) {
			thirdSharePopupWindow = new ThirdSharePopupWindow(
					GroupOrderDetailActivity.this, inviteTV, shareData);
			thirdSharePopupWindow.show();
		} else {
			if (thirdSharePopupWindow.isShowing()) {
				thirdSharePopupWindow.dismiss();
			} else {
				thirdSharePopupWindow.show();
			}
		}
	}

	private void initView() {
		couponMIV = (ManeImageView) findViewById(R.id.miv_group_goods);
		nameTV = (TextView) findViewById(R.id.tv_group_goods_name);
		couponPriceTV = (TextView) findViewById(R.id.tv_group_goods_price);
		numTV = (TextView) findViewById(R.id.tv_group_goods_num);
		settleTV = (TextView) findViewById(R.id.tv_order_settle);
		settlePriceTV = (TextView) findViewById(R.id.tv_settle_price);
		purchaserRV = (RecyclerView) findViewById(R.id.rv_purchaser);
		hourTV = (TextView) findViewById(R.id.tv_surplus_hour);
		minTV = (TextView) findViewById(R.id.tv_surplus_min);
		secondTV = (TextView) findViewById(R.id.tv_surplus_second);
		inviteTV = (TextView) findViewById(R.id.tv_invite_friend);
		inviteTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}

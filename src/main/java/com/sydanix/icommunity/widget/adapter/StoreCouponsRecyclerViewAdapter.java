/*
 * Shows a store's coupons with amount, minimum spend, validity range and a radio for whether the
 * user holds each one, and claims an unclaimed coupon when its claim area is tapped. The click
 * calls doGetCoupons, which stores the id in claimingCouponId and posts couponId and userId.
 * NetResponseListener shows the loading dialog around the request and toasts the server message.
 * On success it marks matching coupons as claimed and refreshes the list. The id field and
 * parameter map are shared by all requests, so a second tap before the first reply overwrites the
 * id that reply is checked against.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Coupons;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: StoreCouponsRecyclerViewAdapter
 * @Description: 优惠券列表展示
 * 
 */
public class StoreCouponsRecyclerViewAdapter extends
		RecyclerView.Adapter<StoreCouponsRecyclerViewAdapter.ViewHolder> {
	/** 上下文对象 */
	protected Context mContext;

	/** 请求优惠券加载框 */
	private LoadingDialog loadingDialog;
	/** 优惠券列表 */
	private List<Coupons> list = new ArrayList<Coupons>();
	/** 接口参数 */
	private ArrayMap<String, Object> getParams = new ArrayMap<String, Object>();
	/** RecyclerView 条目点击事件监听器 */
	private OnRecyclerViewItemClickListener mOnItemClickListener;

	/** 领取的优惠券id */
	private String claimingCouponId;

	public StoreCouponsRecyclerViewAdapter(Context context, List<Coupons> coupons) {
		this.mContext = context;
		this.list = coupons;

		// One dialog is built with the adapter's context and reused for every request.
		loadingDialog = new LoadingDialog(mContext);

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Coupons coupons = list.get(position);
		// 优惠券金额
		holder.couponMoneyTV.setText(MoneyUtil.format2Decimal(coupons
				.getSubtract()) + "元");
		// 使用条件
		holder.couponFullTV.setText("满"
				+ MoneyUtil.format2Decimal(coupons.getAmount()) + "元可用");
		// 有效期
		holder.couponDateTV.setText(coupons.getBeginDate().trim() + "至"
				+ coupons.getEndDate().trim());

		// 是否已经领取
		if (coupons.getIsGet() == 1) {
			holder.couponGetRB.setChecked(true);
		} else if (coupons.getIsGet() == 0) {
			holder.couponGetRB.setChecked(false);
		}
		// The coupon is stored under the R.id.data key, so the click reads back the coupon
		// currently bound to this row.
		holder.couponGetRL.setTag(R.id.data, coupons);
		// 领取
		holder.couponGetRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Coupons coupons = (Coupons) v.getTag(R.id.data);
				// Only an unclaimed coupon (isGet 0) starts a request. A second tap on a claimed
				// one does nothing.
				if (coupons.getIsGet() == 0) {
					// 未领取为0 已领取为1
					doGetCoupons(coupons.getCouponId());
				}
			}
		});
	}

	private void doGetCoupons(String couponId) {
		this.claimingCouponId = couponId;

		// Clearing drops the previous call's entries, so the map holds only this request's two
		// parameters.
		getParams.clear();
		getParams.put("couponId", couponId);
		// The user id is read from the UserInfo singleton when the request is built.
		getParams.put("userId", UserInfo.getUserInfo().getUserId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_COUPONS, getParams,
				new NetResponseListener()));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.item_coupon_store, parent, false);
		return new ViewHolder(mView, mOnItemClickListener);
	}

	/**
	 * 设置点击事件对应的监听器
	 * */
	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		OnRecyclerViewItemClickListener mOnItemClickListener;

		private TextView couponMoneyTV;
		private TextView couponFullTV;
		private TextView couponDateTV;

		private RadioButton couponGetRB;
		private RelativeLayout couponGetRL;

		public ViewHolder(View itemView,
				OnRecyclerViewItemClickListener mOnItemClickListener) {
			super(itemView);

			couponMoneyTV = (TextView) itemView
					.findViewById(R.id.tv_shop_coupon_money);
			couponFullTV = (TextView) itemView
					.findViewById(R.id.tv_shop_coupon_full);
			couponDateTV = (TextView) itemView
					.findViewById(R.id.tv_shop_coupon_date);

			couponGetRB = (RadioButton) itemView
					.findViewById(R.id.rb_shop_get_coupon);
			couponGetRL = (RelativeLayout) itemView
					.findViewById(R.id.rl_shop_get_coupon);

			this.mOnItemClickListener = mOnItemClickListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// The view's tag is cast to String, so a tag of any other type throws
				// ClassCastException.
				mOnItemClickListener.onItemClick(v, (String) v.getTag(),
						getPosition());
			}
		}
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The message is toasted before success is checked, so failures are shown too. A
				// missing msg or success key throws a JSONException, which is swallowed, and then
				// nothing is updated.
				String msg = response.getString("msg");
				ToastUtil.toast(mContext, msg);

				boolean success = response.getBoolean("success");
				if (success) {
					// 获取成功
					for (Coupons coupons : list) {
						if (claimingCouponId.equals(coupons.getCouponId())) {
							coupons.setIsGet(1);
						}
					}
					notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog shows before the request runs, and onFinish dismisses it.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

	}

}

/*
 * Lists appointment records, showing each one's store name, status label, info and creation time,
 * and lets the user cancel a pending record or open its detail screen. getView reuses rows through
 * a ViewHolder kept in the view tag, then sets every value and listener again, so a reused row
 * never keeps another record's text or click target. A cancel tap posts the appointment id through
 * Netroid and shows the loading dialog from pre-execute until finish. On a true success flag the
 * id goes into cancelledIds and the list is redrawn. A row tap opens one of two detail activities
 * chosen by category.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.AppointmentDetail;
import com.sydanix.icommunity.ui.shopping.order.ReserveOrderDetailActivity;
import com.sydanix.icommunity.ui.shopping.order.VenueOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveOderListAdapter extends BaseAdapter{

	private Context mContext;
	private List<AppointmentDetail> orderList = new ArrayList<>();
	private LoadingDialog loadingDialog;
	/**
	 * Both intents are built once and reused; each tap overwrites the "appointmentId" extra before
	 * starting, so no value from an earlier tap is sent.
	 */
	private Intent turnToOrderDetail = new Intent();
	private Intent turnVenueOrderDetail = new Intent();
	/**
	 * One map shared by every cancel request; only the "appointmentId" key is ever put, so each
	 * tap replaces the previous value.
	 */
	private Map<String,Object> params=new HashMap<>();
	/**
	 * Ids the server confirmed as cancelled; orderList itself is not changed, so this set is what
	 * makes the new state show on later redraws.
	 */
	private Set<Object> cancelledIds = new HashSet<>();
	public ReserveOderListAdapter(Context mContext,List<AppointmentDetail> orderList){
		this.mContext=mContext;
		// Keeps the caller's list reference, replacing the empty list from the field, so changes
		// the caller makes show after notifyDataSetChanged.
		this.orderList=orderList;
		turnToOrderDetail.setClass(mContext, ReserveOrderDetailActivity.class);
		turnVenueOrderDetail.setClass(mContext, VenueOrderDetailActivity.class);
		loadingDialog = new LoadingDialog(mContext);
	}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the appointment id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		final AppointmentDetail order=orderList.get(position);
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_reserve_order_all, parent, false);
			holder=new ViewHolder();
			holder.statusTV=(TextView)view.findViewById(R.id.tv_order_status);
			holder.nameTV=(TextView)view.findViewById(R.id.tv_order_shop_name);
			holder.payTV=(TextView)view.findViewById(R.id.tv_order_pay);
			holder.priceTV=(TextView)view.findViewById(R.id.tv_order_price);
			holder.goodsInfoTv=(TextView)view.findViewById(R.id.tv_order_goods_info);
			holder.bornTV=(TextView)view.findViewById(R.id.tv_order_born);
			holder.delTV=(TextView)view.findViewById(R.id.tv_order_del);
			holder.confirmTV=(TextView)view.findViewById(R.id.tv_order_confirm);
			holder.defaultRL=(RelativeLayout)view.findViewById(R.id.rl_default);
			holder.scannerRL=(RelativeLayout)view.findViewById(R.id.rl_scanner);
			holder.scanPriceTV=(TextView)view.findViewById(R.id.tv_order_scan_price);
			holder.takeCodeTV=(TextView)view.findViewById(R.id.tv_order_takecode);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}

		holder.nameTV.setText(order.getStoreName());
		// Statuses 0 to 3 each set a fixed label, and only 0 shows the cancel button; any other
		// value leaves both views as the reused row had them.
		if(order.getStatus()==0){
			holder.statusTV.setText("预约等待通知");
			holder.delTV.setVisibility(View.VISIBLE);
		}else if(order.getStatus()==1){
			holder.statusTV.setText("取消预约");
			holder.delTV.setVisibility(View.GONE);
		}else if(order.getStatus()==2){
			holder.statusTV.setText("预约成功");
			holder.delTV.setVisibility(View.GONE);
		}else if(order.getStatus()==3){
			holder.statusTV.setText("商户取消");
			holder.delTV.setVisibility(View.GONE);
		}
		// Checked after the status branch so a local cancellation overrides whatever status the
		// record still carries.
		if(cancelledIds.contains(order.getAppointmentId())){
			holder.statusTV.setText("取消成功");
			holder.delTV.setVisibility(View.GONE);
		}

		// Set again on every bind and captures this position's order, so a reused row cancels the
		// record it now shows.
		holder.delTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				params.put("appointmentId",order.getAppointmentId());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_CANCEL_RESERVE, params,
						new BasicResponseListener<JSONObject>(){
							@Override
							public void onPreExecute() {
								super.onPreExecute();
								loadingDialog.show();
							}

							@Override
							public void onSuccess(JSONObject response) {
								try {
									// The response needs a boolean "success" and a string "msg";
									// if either is missing a JSONException is printed and the id
									// is not recorded.
									boolean success = response.getBoolean("success");
									ToastUtil.toast(mContext,response.getString("msg"));
									if (success){
										cancelledIds.add(order.getAppointmentId());
										// Redrawing reruns getView, which finds the id in
										// cancelledIds and hides the cancel button.
										ReserveOderListAdapter.this.notifyDataSetChanged();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFinish() {
								super.onFinish();
								loadingDialog.dismiss();
							}
						}));
			}
		});

		holder.defaultRL.setVisibility(View.VISIBLE);
		if(order.getMealtime()==0){

		}else {
			order.getMealtime();

		}
		holder.goodsInfoTv.setText(order.getInfo());
		holder.bornTV.setText("预约时间:"+order.getCreateTime());
		// Category 0 opens the reserve detail and 1 the venue detail; any other category does
		// nothing. FLAG_ACTIVITY_NEW_TASK lets mContext start an activity when it is not itself an
		// Activity.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(order.getCategory()==0){
					turnToOrderDetail.putExtra("appointmentId",order.getAppointmentId());
					turnToOrderDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(turnToOrderDetail);
				}else  if(order.getCategory()==1){
					turnVenueOrderDetail.putExtra("appointmentId",order.getAppointmentId());
					turnVenueOrderDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(turnVenueOrderDetail);
				}
			}
		});
		return view;
	}
	private class ViewHolder{
		private TextView statusTV,nameTV,payTV,priceTV,bornTV,delTV,confirmTV,scanPriceTV,takeCodeTV;
		private TextView goodsInfoTv;
		private RelativeLayout defaultRL,scannerRL;
	}
}

/*
 * Shows one table reservation and lets the user cancel it. getReserveData reads appointmentId from
 * the Intent and requests the detail. The cancel button later posts the same id to the cancel
 * endpoint. One NetResponseListener class serves both requests, and its type tag selects how
 * onSuccess fills the views. A LoadingDialog is shown in onPreExecute and dismissed in onFinish.
 * The activity registers itself in ICApp.payAct, and both back paths call exitPay.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.AppointmentDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveOrderDetailActivity extends BaseActivity {

	private TextView backTV;
	private TextView orderStatusTV;
	private TextView storeNameTV;
	private TextView customerNumTV;
	private TextView dateTV;
	private TextView dinnerTypeTV;
	private TextView nameAndPhoneTV;
	private TextView remarkTV;
	private Button cancelReserveTV;
	private Button callStoreTV;

	private LoadingDialog loadingDialog;
	
	private String appointmentId;
	private AppointmentDetail appointmentDetail;
	
	/**
	 * These tags are passed to NetResponseListener to choose between the detail and cancel
	 * handling in onSuccess.
	 */
	private int CANCEL=1;
	private int RESERVE_DETAIL=0;

	private AppointmentDetail appointmentRecord;

	/**
	 * Both the detail and cancel requests use this map, and each puts the same appointmentId key.
	 */
	private Map<String, Object> params = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_seats_order);
		((ICApp) getApplicationContext()).payAct.add(this);
		initView();
	}

	private void initView() {
		backTV = (TextView) findViewById(R.id.tv_back);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});
		orderStatusTV = (TextView) findViewById(R.id.tv_order_state);
		storeNameTV = (TextView) findViewById(R.id.tv_order_reserve_store_name);
		customerNumTV = (TextView) findViewById(R.id.tv_customer_num);
		dateTV = (TextView) findViewById(R.id.tv_date);
		dinnerTypeTV = (TextView) findViewById(R.id.tv_dinner_type);
		nameAndPhoneTV = (TextView) findViewById(R.id.tv_name_and_phone);
		remarkTV = (TextView) findViewById(R.id.tv_message);
		
		cancelReserveTV = (Button) findViewById(R.id.btn_reserve_cancel);
		callStoreTV = (Button) findViewById(R.id.btn_call_store);
		
		loadingDialog = new LoadingDialog(this);
		
		// loadingDialog is created just above so onPreExecute can show it. This call also sets the
		// appointmentId that the cancel click sends.
		getReserveData();
		
		cancelReserveTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id was read from the Intent in getReserveData.
				params.put("appointmentId", appointmentId);
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_USER_CANCEL_RESERVE, params,
						new NetResponseListener(CANCEL)));
			}
		});

	}
	
	private void getReserveData(){
		appointmentId =getIntent().getStringExtra("appointmentId");
		params.put("appointmentId", appointmentId);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_RESERVE_DETIAL, params,
				new NetResponseListener(RESERVE_DETAIL)));
	}

	private void back() {
		((ICApp) getApplicationContext()).exitPay();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from staying attached to a destroyed activity window.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, back() asks the application to run exitPay.
		super.onBackPressed();
		back();
	}
	
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * The value is RESERVE_DETAIL or CANCEL, fixed per request.
		 */
		private int type ;	
		
		public NetResponseListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The isFinishing check skips showing the dialog on an activity that is already
			// closing.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {

			try {
				boolean success = response.getBoolean("success");
				// The server's msg is toasted for every parsed reply, whether success is true or
				// false.
				ToastUtil.toast(ReserveOrderDetailActivity.this,
						response.getString("msg"));
				if (success) {
					
					if(type==RESERVE_DETAIL){
						appointmentDetail=JsonUtil.toBean(response.getJSONObject("data"),
								AppointmentDetail.class);
						//设置按钮状态
						if(appointmentDetail.getStatus()==0){
							cancelReserveTV.setVisibility(View.VISIBLE);
							callStoreTV.setVisibility(View.GONE);
						}else if(appointmentDetail.getStatus()==1){
							cancelReserveTV.setVisibility(View.GONE);
							callStoreTV.setVisibility(View.VISIBLE);
						}else if(appointmentDetail.getStatus()==2){
							cancelReserveTV.setVisibility(View.GONE);
							callStoreTV.setVisibility(View.VISIBLE);
						}else if(appointmentDetail.getStatus()==3){
							cancelReserveTV.setVisibility(View.GONE);
							callStoreTV.setVisibility(View.VISIBLE);
						}
						orderStatusTV.setText(appointmentDetail.getStatusText());
						storeNameTV.setText(appointmentDetail.getStoreName());
						customerNumTV.setText(appointmentDetail.getCount()+"位");
						dateTV.setText(appointmentDetail.getAppointmentTime());
						// Mealtime 0 shows lunch and 1 shows dinner; other values leave the text
						// unchanged.
						if(appointmentDetail.getMealtime()==0){
							dinnerTypeTV.setText("午餐");
						}else if(appointmentDetail.getMealtime()==1){
							dinnerTypeTV.setText("晚餐");
						}
						nameAndPhoneTV.setText(appointmentDetail.getAppointmentName()+" "+appointmentDetail.getAppointmentPhone());
						remarkTV.setText(appointmentDetail.getRemark());
					}else if(type==CANCEL){
						// After a successful cancel, the status text and button are updated
						// locally; the detail is not fetched again.
						orderStatusTV.setText("取消预约");	
						cancelReserveTV.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				// A JSON error is only printed, and the views keep whatever they showed before.
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}

	}
}

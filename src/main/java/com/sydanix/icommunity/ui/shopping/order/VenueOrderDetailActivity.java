/*
 * Shows the details of one venue booking, fetched by the appointmentId from the launching Intent.
 * It reuses the reservation detail views with other meanings: the meal-type field holds the booked
 * hour slot and court number. A LoadingDialog is shown in onPreExecute and dismissed in onFinish.
 * The activity empties ICApp.payAct and adds itself, and the back paths call exitPay.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.VenueOrderDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueOrderDetailActivity extends BaseActivity {
	private TextView backTV;
	private TextView orderStatusTV;
	private TextView storeNameTV;
	private TextView customerNumTV;
	private TextView dateTV;
	private TextView dinnerTypeTV;
	private TextView nameAndPhoneTV;
	private TextView remarkTV;

	private LoadingDialog loadingDialog;
	private VenueOrderDetail venueOrderDetail;
	private String appointmentId;

	private Map<String, Object> params = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_order_detail);
		((ICApp) getApplicationContext()).payAct.clear();
		((ICApp) getApplicationContext()).payAct.add(this);
		inintView();
		// inintView must run first because it creates loadingDialog, which onPreExecute shows as
		// soon as the request is queued.
		getReserveData();
	}

	private void inintView() {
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

		loadingDialog = new LoadingDialog(this);
	}

	private void getReserveData() {
		// If the extra is missing, a null id is put into the params as it is.
		appointmentId = getIntent().getStringExtra("appointmentId");
		params.put("appointmentId", appointmentId);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_USER_VENUE_ORDER_DETAIL, params, new NetResponseListener()));
	}

	private void back() {
		((ICApp) getApplicationContext()).exitPay();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {

			try {
				boolean success = response.getBoolean("success");
				if (success) {

					venueOrderDetail = JsonUtil.toBean(
							response.getJSONObject("data"),
							VenueOrderDetail.class);
					// The category text fills both the status field and the count field.
					orderStatusTV.setText(venueOrderDetail.getCategoryText());
					nameAndPhoneTV.setText(venueOrderDetail.getUserPhone());
					storeNameTV.setText(venueOrderDetail.getStoreName());
					customerNumTV.setText(venueOrderDetail.getCategoryText());
					dateTV.setText(venueOrderDetail.getAppointmentTime());
					// The slot is one hour long. For example, times 18 and number 2 give
					// "18:00-19:00 VIP2场", and times 23 gives "23:00-24:00".
					int toHour = venueOrderDetail.getTimes() + 1;
					String reserveTime = venueOrderDetail.getTimes() + ":00-"
							+ toHour + ":00 VIP"
							+ venueOrderDetail.getNumber() + "场";
					dinnerTypeTV.setText(reserveTime);

				}
			} catch (JSONException e) {
				// A JSON error is only printed and no toast is shown, so the fields stay blank.
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The dialog is dismissed only while the activity is still active.
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}

	}
}

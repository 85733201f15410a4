/*
 * Lets a logged-in resident grant a visitor door access for a time window on the current day. On
 * create it builds the time picker and views, then posts a request for the current community and
 * household's door devices, whose response fills the list adapter. Device picks arrive as
 * DeviceSelEvent messages on EventBus and are kept in selDeviceList. The share button checks that
 * a device and a time were chosen, then a name and phone dialog calls doShare, which posts the
 * remote-open request and shows the result in a share popup. One listener class serves both
 * requests, told apart by a type string.
 */
package com.sydanix.icommunity.ui.homePage.door;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.BitmapCompressor;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.pickerview.TimePickerView;
import com.sydanix.corelib.widget.pickerview.listener.CustomListener;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Device;
import com.sydanix.icommunity.data.DeviceSelEvent;
import com.sydanix.icommunity.data.ShareData;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.util.ValidationUtils;
import com.sydanix.icommunity.widget.ThirdSharePopupWindow;
import com.sydanix.icommunity.widget.adapter.VisitorDeviceAdapter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends LoggedActivity implements View.OnClickListener {
 
	private ImageView bgIV;
	private RelativeLayout backRL;
	/**
	 * Supplies the date part of beginTime and endTime, so every grant is for today.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Used only to read the current time for comparison with the picked start.
	 */
	private SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
	private ListViewForScrollView deviceLSV;
	private RelativeLayout timeRL; 
	private TextView timeTV;
	private VisitorDeviceAdapter visitorDeviceAdapter;
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Both parameter maps are reused and cleared before each request is built.
	 */
	private ArrayMap<String, Object> deviceParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> visitorParams = new ArrayMap<String, Object>();
	
	private TimePickerView customTimeTPV;
	/**
	 * Set only when the picker accepts a range; they hold two-digit strings such as "09".
	 */
	private String startHour, endHour, starMin, endMin;
	private TextView shareTV;
	/**
	 * Kept in a field so onDestroy can recycle it.
	 */
	private Bitmap backBit;
	
	/*分享*/
	private ThirdSharePopupWindow TSPW; 
	/**
	 * Filled and emptied only by onEventMainThread; doShare reads it.
	 */
	private List<Device> selDeviceList = new ArrayList<Device>();
	private String code, qrCode, deviceName, visitorName, visitorPhone, cmpId;
	/**
	 * Tags that tell NetResponseListener which request a response belongs to.
	 */
	protected final String TYPE_LIST = "device_list";
	protected final String TYPE_REMOTE = "remote";
	private LoadingDialog loadingDialog;
	private AlertDialog nameDialog;
	/*未认证*/
	private LayoutInflater mLayoutInflater;
	private Intent turnToSwitch;
	private AlertDialog mDialog;
	
	@Override
	protected void onLoggedCreate(Bundle state) {
		// The device request is sent last because its response writes into deviceLSV, which
		// initView sets.
		setContentView(R.layout.activity_visitor);
		((ICApp) getApplicationContext()).allAct.add(this);
		EventBus.getDefault().register(this);
		initCustomTimePicker();
		initView();
		getDeviceList();
	}

	/**
	 * Builds a cancelable prompt whose confirm button opens SwitchCommunityActivity and then
	 * closes the prompt.
	 */
	private void initDialog() {
		mLayoutInflater = LayoutInflater.from(this);
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		View view = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView tv = (TextView) view.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToSwitch);
				mDialog.dismiss();
			}
		});
		tv.setText("是否切换到已认证的小区?");
		AlertDialog.Builder bulder = new AlertDialog.Builder(this);
		bulder.setCancelable(true);
		bulder.setView(view);
		mDialog = bulder.create();
	}
	
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		deviceLSV = (ListViewForScrollView) findViewById(R.id.slv_visitor);
		bgIV = (ImageView) findViewById(R.id.iv_visitor_bg);
		backRL = (RelativeLayout) findViewById(R.id.rl_visitor_back);
		backRL.setOnClickListener(this);
		
		// The decoded background is passed through BitmapCompressor with 50 before display.
		backBit = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_visit_bg01);
		backBit = BitmapCompressor.compressBitmap(backBit, 50);
		bgIV.setImageBitmap(backBit);
		
		shareTV = (TextView) findViewById(R.id.tv_visitor_share);
		shareTV.setOnClickListener(this);
		timeRL = (RelativeLayout) findViewById(R.id.rl_pick_time);
		timeRL.setOnClickListener(this);
		timeTV = (TextView) findViewById(R.id.tv_visitor_time);
		initNameDialog();
	}
	
	/**
	 * Pads to two digits so times join into HHmm: 7 gives "07", 12 gives "12".
	 */
	private String turnRule(int x) {
		if (x < 10) {
			return "0" + x;
		} else {
			return x + "";
		}
	}
	
	private void initCustomTimePicker() {
		customTimeTPV = new TimePickerView.Builder(this, new TimePickerView.onHourMinTimeReture() {
			@Override
			public void onTimeReturn(int shour, int smin, int ehour, int emin, View v) {
					// Gives the current time as HHmm digits, for example 09:05 becomes "0905",
					// which parses to 905.
					String nowTime = hourFormat.format(new Date()).replace(":", "");
					logger.debug(nowTime);
					// Rejects an end that is not after the start, so 10:30 to 10:30 is refused.
					if ((shour > ehour) || ((shour == ehour) && (smin >= emin))) {
						ToastUtil.toast(VisitorActivity.this, "结束时间不能小于开始时间！");
					} else {
						// Compares as HHmm integers: at 14:20 (1420) a start of 14:15 (1415) is
						// refused, while a start equal to now is accepted.
						if (Integer.valueOf(nowTime).intValue() > Integer.valueOf(turnRule(shour)+turnRule(smin)).intValue()) {
							ToastUtil.toast(VisitorActivity.this, "开始时间已过！");
						} else {
							startHour = turnRule(shour);
							starMin = turnRule(smin);
							endHour = turnRule(ehour);
							endMin = turnRule(emin);
							// A non-empty timeTV is what the share button later takes as proof
							// that a time was chosen.
							timeTV.setText(startHour + ":" + starMin + "-" + endHour + ":" + endMin);
						}
					}
			}
		})
				.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

					@Override
					public void customLayout(View v) {
						final TextView finishTV = (TextView) v.findViewById(R.id.tv_finish);
						final TextView cancelIV = (TextView) v.findViewById(R.id.iv_cancel);
						final TextView dateTV = (TextView) v.findViewById(R.id.tv_date);
						SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
						// The picker shows only hours and minutes, so today's date is displayed to
						// match the date doShare sends.
						dateTV.setText(format1.format(new Date()));
						finishTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customTimeTPV.returnTime();
								customTimeTPV.dismiss();
							}
						});
						cancelIV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customTimeTPV.dismiss();
							}
						});
					}
				})
				.setType(TimePickerView.Type.HOURS_MINS)
				.isCenterLabel(false)
				.setDividerColor(getResources().getColor(R.color.color_divider))
				.setBgColor(getResources().getColor(R.color.color_f5f5f5))
				.setLineSpacingMultiplier(2f)
				.build();
		
	}

	/*
	 * get device list
	 * [communityId][householdId]
	 */
	private void getDeviceList() {
		// Sends the current community and household ids, read at call time from UserInfo.
		deviceParams.clear();
		deviceParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		deviceParams.put("householdId", UserInfo.getUserInfo().getCurHouseholdId()); 
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_DOOR_DEVICE, deviceParams, new NetResponseListener(TYPE_LIST)));
	}
	
	/**
	 * Message 0 adds the event's device and 1 removes it; any other value is ignored.
	 */
	public void onEventMainThread(DeviceSelEvent event) {
		switch (event.getMsg()) {
		case 0: // add
			selDeviceList.add(event.getDevice());
			break;
		case 1: // remove
			selDeviceList.remove(event.getDevice());
			break;
		}
	}
	
	/**
	 * Joins each field with a trailing comma, so codes A and B become "A,B,"; cmpId ends up as the
	 * last selected device's value.
	 */
	private void doShare() {
		code = "";
		qrCode = "";
		deviceName = "";
		cmpId = "";
		for (Device d : selDeviceList) {
			code += d.getCode() + ",";
			qrCode += d.getQrCode() + ",";
			deviceName += d.getName() + ",";
			this.cmpId = d.getCmpId();
		}
		
		String currDate = dateFormat.format(new Date());
		visitorParams.clear();
		visitorParams.put("householdId", UserInfo.getUserInfo().getCurHouseholdId());
		visitorParams.put("code", code);
		visitorParams.put("qrCode", qrCode);
		visitorParams.put("deviceName", deviceName);
		visitorParams.put("cmpId", cmpId);
		visitorParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		// Times are sent as today's yyyy-MM-dd date plus the picked HH:mm start and end.
		visitorParams.put("beginTime", currDate + " " + startHour + ":" + starMin);
		visitorParams.put("endTime", currDate + " " + endHour + ":" + endMin);
		visitorParams.put("visitorName", visitorName);
		visitorParams.put("visitorPhone", visitorPhone);

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REMOTE_OPEN, visitorParams, new NetResponseListener(TYPE_REMOTE)));
	}

	/**
	 * The dialog is built once in initView and reused for every share.
	 */
	private void initNameDialog(){
		mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.dialog_visitor_name, null);
		TextView cancelTV = (TextView) view.findViewById(R.id.visitor_cancel_tv);
		final EditText nameET,phoneET;
		nameET  = (EditText) view.findViewById(R.id.et_visitor_name);
		phoneET = (EditText) view.findViewById(R.id.et_visitor_phone);
		cancelTV.setText("取消");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) view.findViewById(R.id.visitor_confirm_tv);
		confirmTV.setText("确定");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: empty name, then empty phone, then
				// ValidationUtils.isMobileNO; the first failure shakes its field and stops.
				if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
					ToastUtil.shakeAndToast(VisitorActivity.this, nameET, "请输入访客姓名");
					return;
				}
				if (TextUtils.isEmpty(phoneET.getText().toString().trim())) {
					ToastUtil.shakeAndToast(VisitorActivity.this, phoneET, "请输入访客手机号");
					return;
				}
				if (!ValidationUtils.isMobileNO(phoneET.getText().toString().trim())) {
					ToastUtil.shakeAndToast(VisitorActivity.this, phoneET, "请输入正确的手机号!");
					return;
				}
				visitorName = nameET.getText().toString().trim();
				visitorPhone = phoneET.getText().toString().trim();
				// Clears the inputs so the reused dialog opens empty next time.
				phoneET.setText(null);
				nameET.setText(null);
				// Must follow the two assignments above, because doShare sends visitorName and
				// visitorPhone.
				doShare();
				nameDialog.dismiss();
			}
		});
		AlertDialog.Builder bulder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close it.
		bulder.setCancelable(false);
		bulder.setView(view);
		nameDialog = bulder.create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_visitor_back:
			finish();
			break;
		case R.id.rl_pick_time:
			customTimeTPV.show();
			break;
		case R.id.tv_visitor_share:
			// Sharing needs at least one selected device and a time range before the name dialog
			// is shown.
			if (selDeviceList.size() == 0) {
				ToastUtil.toast(VisitorActivity.this, "请选择开门地点");
				return;
			}
			if (TextUtils.isEmpty(timeTV.getText().toString().trim())) {
				ToastUtil.toast(VisitorActivity.this, "请选择来访时间");
				return;
			}
			nameDialog.show();	
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus, releases the picker, and recycles the background bitmap.
		EventBus.getDefault().unregister(this);
		customTimeTPV.dismiss();
		customTimeTPV = null;
		backBit.recycle();
	}
	
	/**
	 * Handles both requests; its type field decides which branch of each callback runs.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private String type;
		
		public NetResponseListener(String type) {
			this.type = type;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Only the remote-open request shows the loading dialog, and only while the activity
			// is not finishing.
			if (type.equals(TYPE_REMOTE)) {
				if (!isFinishing()) {
					loadingDialog.show();
				}
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			if (type.equals(TYPE_REMOTE)) {
				if (!isFinishing()) {
					loadingDialog.dismiss();
				}
			}
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			logger.debug(response);
			try {
				logger.debug(response);
				if (type.equals(TYPE_LIST)) {
					// A response whose success flag is false changes nothing.
					if (response.getBoolean("success")) {
						devices.clear();
						// Replaces the device list with the parsed data and builds a new adapter
						// for it.
						devices = JsonUtil.toBeanList(response.getJSONArray("data"), Device.class); 
						visitorDeviceAdapter = new VisitorDeviceAdapter(devices, VisitorActivity.this);
						deviceLSV.setAdapter(visitorDeviceAdapter);
					}
				} else if (type.equals(TYPE_REMOTE)) {
					if (response.getBoolean("success")) {
						ShareData shareData = JsonUtil.toBean(response.getJSONObject("data"), ShareData.class);
						// Adds the visitor phone from the dialog to the returned share data.
						shareData.setPhone(visitorPhone);
						// With no popup one is created and shown; if one is showing it is only
						// dismissed; otherwise a new one is made and shown.
						if (TSPW == null) {
							TSPW = new ThirdSharePopupWindow(VisitorActivity.this, shareTV, shareData); TSPW.show();
						} else {
							if (TSPW.isShowing()) {
								TSPW.dismiss();
							} else {
								TSPW = null;
								TSPW = new ThirdSharePopupWindow(VisitorActivity.this, shareTV, shareData); TSPW.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				// JSON parse failures are only printed.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeout and no-connection errors ask the user to check the network; all other errors
			// give the same request-failed message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(VisitorActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(VisitorActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(VisitorActivity.this, R.string.warn_request_fail);
			}
		}
	}
}

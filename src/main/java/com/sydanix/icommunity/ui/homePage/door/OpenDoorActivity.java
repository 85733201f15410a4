/*
 * Lets a logged-in resident pick a door entry and open it over Bluetooth LE once the server
 * approves. Binding the BLE service in initView leads to onServiceConnected, which takes the key
 * object, fills the device list and hooks its callbacks; pull-to-refresh reloads the same list. A
 * tap on the open button runs CheckPower, and NetResponseListener handles the reply: on success
 * the returned data is decrypted with DOOR_KEY and passed to doOpenDoor, and a successful open
 * then posts a record through saveRecord. The radio buttons built by DeviceAdapter tie the server
 * device (tag data) to the BLE device (tag data02).
 */
package com.sydanix.icommunity.ui.homePage.door;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.reformer.rfBleService.BleDevContext;
import cn.com.reformer.rfBleService.BleService;
import cn.com.reformer.rfBleService.OnCompletedListener;
import cn.com.reformer.rfBleService.OnPasswordWriteListener;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.BitmapCompressor;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.refreshlayout.PtrClassicFrameLayout;
import com.sydanix.corelib.widget.refreshlayout.PtrDefaultHandler;
import com.sydanix.corelib.widget.refreshlayout.PtrFrameLayout;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Device;
import com.sydanix.icommunity.data.SwitchAreaEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.widget.adapter.DeviceAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：开门Activity
 */
public class OpenDoorActivity extends LoggedActivity implements View.OnClickListener {

	/**
	 * Request kinds handed to NetResponseListener, so one listener class can tell in onSuccess
	 * which reply it is handling.
	 */
	protected final String TYPE_LIST = "device_list";
	protected final String TYPE_CHECK = "check_power";
	protected final String TYPE_SAVE = "save_record";
	// 是否显示加载框
	private boolean showWait = false;
	// 门禁密钥
	protected final String DOOR_KEY = "YOUR_DOOR_KEY";

	// BLE相关变量
	private BleService.RfBleKey rfBleKey = null;
	/**
	 * Set when the service binds and cleared on disconnect and in onDestroy; rfBleKey is taken
	 * from it once and kept.
	 */
	private BleService mService;
	// 有关背景和下拉刷新的变量
	private ImageView bgIV;// 背景图片
	/**
	 * Kept so onDestroy can recycle the compressed background bitmap.
	 */
	private Bitmap backBit;// 位图
	private PtrClassicFrameLayout refreshLayout;
	// 自定义服务连接
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		// 当服务连接成功时
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			logger.debug("服务连接成功!");

			// rfBleKey must be set before getDeviceData runs, because getDeviceData only takes the
			// discovered devices when rfBleKey is non-null.
			mService = ((BleService.LocalBinder) service).getService();
			rfBleKey = mService.getRfBleKey();

			getDeviceData();// 刚开始就更新设备列表

			rfBleKey.init(null);

			// 如果完成,则得到结果
			rfBleKey.setOnCompletedListener(new OnCompletedListener() {
				@Override
				public void OnCompleted(final byte[] data, final int result) {
					// BLE callbacks may arrive off the main thread, so the toast and dialog work
					// is posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Codes 0 to 3 map to the toasts below; any other code shows nothing
							// but still reaches the dismiss after the switch.
							switch (result) {
							// On success the returned bytes are turned into a record code by
							// saveRecord before the toast is shown.
							case 0:
								// 开门成功，上传开门记录
								saveRecord(data);
								ToastUtil.toast(OpenDoorActivity.this, "开门成功");
								break;
							case 1:
								ToastUtil.toast(OpenDoorActivity.this, "密码错误！");
								break;
							case 2:
								ToastUtil.toast(OpenDoorActivity.this,
										"蓝牙异常,请检查蓝牙是否打开");
								break;
							case 3:
								ToastUtil.toast(OpenDoorActivity.this, "连接超时");
								break;
							}

							// Dismissed after every result, so the dialog shown by doOpenDoor also
							// closes on failure.
							loadingDialog.dismiss();
						}
					});
				}
			});
			// 密码设置结果
			rfBleKey.setOnPasswordWriteListener(new OnPasswordWriteListener() {
				@Override
				public void OnPasswordWrite(final byte[] bytes, final int result) {
					// Only results 0 and 1 produce a toast; any other result is ignored.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 密码设置结果的回调来监听密码设置结果
							if (result == 0) {
								ToastUtil
										.toast(OpenDoorActivity.this, "密码设置成功");
							} else if (result == 1) {
								ToastUtil
										.toast(OpenDoorActivity.this, "密码设置失败");
							}
						}
					});

				}
			});

			rfBleKey.setOnBleDevListChangeListener(new BleService.OnBleDevListChangeListener() {
				@Override
				public void onNewBleDev(final BleDevContext currentDIV) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Adds a newly found device only when no entry with the same mac is
							// already listed, so repeated discovery of one device keeps a single
							// row.
							boolean isInList = false;
							for (BleDevContext rfBleDevContext : deviceList) {
								if (currentDIV.mac == rfBleDevContext.mac) {
									isInList = true;
								}
							}
							if (!isInList) {
								deviceList.add(currentDIV);
								deviceAdapter.notifyDataSetChanged();
							}
						}
					});
				}

				@Override
				public void onUpdateBleDev(final BleDevContext currentDIV) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Copies the fresh rssi, name and address onto each matching entry,
							// then redraws the list; a device not yet listed is not added here.
							for (BleDevContext rfBleDevContext : deviceList) {
								if (rfBleDevContext.mac == currentDIV.mac) {
									rfBleDevContext.rssi = currentDIV.rssi;
									rfBleDevContext.name = currentDIV.name;
									rfBleDevContext.address = currentDIV.address;
								}
							}
							deviceAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		} // onServiceConnected end.

		// 当服务断开连接时
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			logger.debug("服务断开连接！");
			// rfBleKey is not cleared here and keeps its last value.
			mService = null;
		}
	};
	private DeviceAdapter deviceAdapter;
	private Button openBtn;
	private LoadingDialog loadingDialog;
	/**
	 * Devices shown in the list. getDeviceData replaces it with the service's discovered list, and
	 * onNewBleDev adds to it; the open button does nothing while it is empty.
	 */
	private List<BleDevContext> deviceList = new ArrayList<BleDevContext>();
	private ListViewForScrollView deviceLV;
	// 小区相关View
	private AlertDialog mDialog;
	private Intent turnToSwitch;
	private LayoutInflater mLayoutInflater;
	private TextView switchTV;
	private TextView areaTV;

	private Intent turnToRecord;

	private ArrayMap<String, Object> nameParams = new ArrayMap<String, Object>();
	/**
	 * Server-side door devices for the current community and household, filled from the TYPE_LIST
	 * reply and paired with deviceList by DeviceAdapter.
	 */
	private List<Device> nameList = new ArrayList<Device>();

	/**
	 * Built in CheckPower: it is cleared first, then CheckSel adds the code, then CheckPower adds
	 * householdId.
	 */
	private ArrayMap<String, Object> checkParams = new ArrayMap<String, Object>();

	/* 事件回调 */
	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_open_door);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("智能开门");
		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// SwitchAreaEvent while the activity exists.
		EventBus.getDefault().register(this);
		turnToRecord = new Intent(this, OpenRecordActivity.class);
		// 点击开门记录
		setOnHeaderRightTextClickListener(R.string.btn_open_record,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(turnToRecord);
					}
				});
		initView();
	}

	private void initDialog() {
		mLayoutInflater = LayoutInflater.from(this);
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		View dialogLayout = mLayoutInflater.inflate(R.layout.dialog_dufault,
				null);
		TextView titleTV = (TextView) dialogLayout
				.findViewById(R.id.content_tv);
		TextView giveUpTV = (TextView) dialogLayout
				.findViewById(R.id.cancel_tv);
		giveUpTV.setText("再想想");
		giveUpTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) dialogLayout
				.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(turnToSwitch);
				mDialog.dismiss();
			}
		});
		titleTV.setText("是否切换到已认证的小区?");
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setCancelable(true);
		mBuilder.setView(dialogLayout);
		mDialog = mBuilder.create();// 获取dialog
	}

	private void getDeviceNameList() {
		// Cleared each time, so the request carries only the current community and household from
		// UserInfo.
		nameParams.clear();
		nameParams.put("communityId", UserInfo.getUserInfo()
				.getCurCommunityId());
		nameParams.put("householdId", UserInfo.getUserInfo()
				.getCurHouseholdId());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_DOOR_DEVICE, nameParams, new NetResponseListener(
						TYPE_LIST));
		Netroid.addRequest(request);
	}

	// 判断是否选中设备
	private boolean CheckSel() {
		// The first checked radio button wins, and its Device tag supplies the code. It returns
		// true even when that tag is null, and then no code is sent.
		for (RadioButton rb : deviceAdapter.getRbList()) {
			if (rb.isChecked()) {
				Device current = (Device) rb.getTag(R.id.data);
				if (current != null)
					checkParams.put("code", current.getCode());
				return true;
			}
		}
		return false;
	}

	// 验证权限
	private void CheckPower() {
		// Cleared before CheckSel runs, so a code from an earlier selection is not reused.
		checkParams.clear();
		// 检查是否选中入口
		if (!CheckSel()) {
			ToastUtil.toast(this, "请选择入口");
			return;
		}
		// Makes NetResponseListener show the loading dialog for this request; onFinish resets the
		// flag.
		showWait = true;
		checkParams.put("householdId", UserInfo.getUserInfo()
				.getCurHouseholdId());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CHECK_POWER, checkParams, new NetResponseListener(
						TYPE_CHECK));
		Netroid.addRequest(request);
	}

	private ArrayMap<String, Object> saveParams = new ArrayMap<String, Object>();

	// 保存开门记录
	private void saveRecord(byte[] data) {
		// Reads data[0] to data[8], so data must hold at least nine bytes. Each byte becomes two
		// hex digits: byte 0x0A gives "a", padded to "0a", and byte -1 gives "ffffffff", cut to
		// "ff". The nine pairs make an 18-character upper-case code.
		String code = new StringBuffer()
				.append(bytePadLeft(Integer.toHexString(data[0]), 2))
				.append(bytePadLeft(Integer.toHexString(data[1]), 2))
				.append(bytePadLeft(Integer.toHexString(data[2]), 2))
				.append(bytePadLeft(Integer.toHexString(data[3]), 2))
				.append(bytePadLeft(Integer.toHexString(data[4]), 2))
				.append(bytePadLeft(Integer.toHexString(data[5]), 2))
				.append(bytePadLeft(Integer.toHexString(data[6]), 2))
				.append(bytePadLeft(Integer.toHexString(data[7]), 2))
				.append(bytePadLeft(Integer.toHexString(data[8]), 2)).toString()
				.trim().toUpperCase();
		saveParams.clear();
		saveParams.put("householdId", UserInfo.getUserInfo()
				.getCurHouseholdId());
		saveParams.put("code", code);
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_SAVE_RECORD, saveParams, new NetResponseListener(TYPE_SAVE));
		Netroid.addRequest(request);
	}

	// 获取设备数据
	private void getDeviceData() {
		// Without a bound key, the current list is kept as it is.
		if (rfBleKey != null) {
			deviceList.clear();
			deviceList = rfBleKey.getDiscoveredDevices();
		}
		if (deviceAdapter != null) {
			deviceAdapter = null;
			deviceLV.setAdapter(null);
		}
		// The adapter is built twice. A fresh one is set now with the old nameList, and the reply
		// to getDeviceNameList, handled in NetResponseListener, replaces it again with the new
		// names.
		getDeviceNameList();
		deviceAdapter = new DeviceAdapter(this, deviceList, nameList);
		deviceLV.setAdapter(deviceAdapter);
	}

	/**
	 * Sends the decrypted key to the device behind the first checked radio button, using its
	 * data02 tag. The loading dialog shown here is dismissed in the OnCompleted callback.
	 */
	private void doOpenDoor(String key) {
		loadingDialog.show();
		for (RadioButton rb : deviceAdapter.getRbList()) {
			if (rb.isChecked()) {
				BleDevContext current = (BleDevContext) rb
						.getTag(R.id.data02);
				//输入密码，回调接口
				rfBleKey.openDoor(current.mac, 30, key); break;
			}
		}
	}

	/* 程序退出时回调 */
	@Override
	protected void onDestroy() {
		// The key is freed before unbinding, while the service is still bound.
		if (rfBleKey != null) {
			rfBleKey.free();
		}
		mService = null;
		// 解绑服务
		try {
			// unbindService throws IllegalArgumentException when the connection is not bound, so
			// the call is guarded.
			unbindService(mServiceConnection);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (backBit != null) {
			backBit.recycle();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		bgIV = (ImageView) findViewById(R.id.iv_open_door_bg);
		backBit = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.pic_locking_bg);
		// The decoded bitmap is passed to BitmapCompressor with 25 and replaced by the result;
		// only that result is kept for recycling.
		backBit = BitmapCompressor.compressBitmap(backBit, 25);
		// 加载背景图片
		bgIV.setImageBitmap(backBit);
		deviceLV = (ListViewForScrollView) findViewById(R.id.lv_open_door_name);
		// 加载开门按钮
		openBtn = (Button) findViewById(R.id.btn_door_open);
		openBtn.setOnClickListener(this);
		// 弹出框
		loadingDialog = new LoadingDialog(this);
		// 启动BLE服务
		Intent gattServiceIntent = new Intent(getApplicationContext(),
				BleService.class);
		// BIND_AUTO_CREATE creates the service if needed; the device list is first loaded in
		// onServiceConnected, not here.
		bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		// 小区切换相关代码
		switchTV = (TextView) findViewById(R.id.tv_door_area_switch);
		switchTV.setOnClickListener(this);
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		areaTV = (TextView) findViewById(R.id.tv_open_door_area_name);
		// A null community name leaves the layout's own text in place.
		if (UserInfo.getUserInfo().getCurCommunityName() != null)
			areaTV.setText(UserInfo.getUserInfo().getCurCommunityName());

		// 下拉刷新
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Waits one second before reloading, then ends the refresh animation; the name
				// list reply arrives later and rebuilds the adapter again.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDeviceData();
						refreshLayout.refreshComplete();
					}
				}, 1000);
			}
		});
	}

	/* 切换小区 */
	public void onEventMainThread(SwitchAreaEvent event) {
		// EventBus calls onEventMainThread methods on the main thread, so the TextView can be
		// updated directly.
		areaTV.setText(UserInfo.getUserInfo().getCurCommunityName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_door_open:
			// With no devices listed, nothing happens, not even a toast.
			if (deviceList.size() < 1) {
				return;
			}
			// 开门
			CheckPower();
			break;
		case R.id.tv_door_area_switch:// 切换小区
			startActivity(turnToSwitch);
			break;
		}
	}

	/**
	 * One instance is made per request, and Type picks the branch in onSuccess. The loading dialog
	 * depends on the shared showWait flag, so only a request made while that flag is set shows it.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private String Type;

		public NetResponseListener(String type) {
			this.Type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showWait && !isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			// 权限验证的返回含开门密码，不写入日志
			if (!Type.equals(TYPE_CHECK)) {
				logger.debug(response);
			}
			// A list reply with success false is ignored. A check reply is toasted either way, and
			// only a successful one leads to doOpenDoor. Save replies are only logged.
			try {
				// 门禁设备列表
				if (Type.equals(TYPE_LIST)
						&& response.getBoolean("success")) {
					nameList.clear();
					nameList = JsonUtil.toBeanList(response.getJSONArray("data"),
							Device.class);
					// nameList now points at a new list, so a new adapter is built from it and the
					// current deviceList.
					deviceAdapter = null;
					deviceLV.setAdapter(null);
					deviceAdapter = new DeviceAdapter(OpenDoorActivity.this,
							deviceList, nameList);
					deviceLV.setAdapter(deviceAdapter);
				}
				// 验证权限返回
				if (Type.equals(TYPE_CHECK)) {
					ToastUtil.toast(OpenDoorActivity.this, response.getString("msg"));
					if (response.getBoolean("success")) {
						// The server's data field is decrypted with DOOR_KEY, and the result is
						// the key handed to the BLE open call.
						doOpenDoor(DES3.decode(response.getString("data"),
								DOOR_KEY));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(OpenDoorActivity.this, R.string.warn_request_fail);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(OpenDoorActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Resetting showWait here means a later list or record request runs without the
			// dialog.
			if (showWait && !isFinishing()) {
				loadingDialog.dismiss();
				showWait = false;
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections ask the user to check the network; any other error
			// shows the generic failure text.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(OpenDoorActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(OpenDoorActivity.this, R.string.warn_request_fail);
			}
		}

	};

	/**
	 * Keeps the last two characters, then left-pads with zeros up to len when len is in 0 to 16.
	 * For example, ("7", 2) gives "07" and ("ffffff80", 2) gives "80". With len above 2, the
	 * result is padded beyond the two kept characters, so ("ab", 4) gives "00ab".
	 */
	public static String bytePadLeft(String str, int len) {
		// 只保留末两位，不足长度时左侧补0
		if (str.length() > 2)
			str = str.substring(str.length() - 2);
		if (len > str.length() && len <= 16 && len >= 0) {
			String padding = "0000000000000000";
			padding = padding.substring(0, len - str.length());
			str = padding + str;
		}
		return str;

	}

}

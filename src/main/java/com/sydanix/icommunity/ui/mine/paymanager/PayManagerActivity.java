/*
 * Shows the user's WeChat and Alipay binding status and lets them bind a payment code. onCreate
 * sets up the image picker and views, then sends a status request; NetResponseListener stores the
 * parsed PayBind and fills the two status labels. Tapping an unbound channel opens a
 * BindTypePopupWindow. Its choice either scans live with CaptureActivity, opens manual entry in
 * BindCodeActivity, or picks a photo that decode reads for a barcode off the main thread before
 * handing a valid code to BindCodeActivity. A RefreshBindEvent posted on EventBus repeats the
 * status request.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.GlideImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImageGridActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PayBind;
import com.sydanix.icommunity.data.RefreshBindEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.BindTypePopupWindow;
import com.sydanix.icommunity.widget.zxing.activity.CaptureActivity;
import com.sydanix.icommunity.widget.zxing.decode.DecodeFormatManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManagerActivity extends BaseActivity implements BindTypePopupWindow.onItemSelectListener,
		View.OnClickListener {
	/**
	 * Extra keys put on the BindCodeActivity intent: the decoded code, and how it was obtained.
	 */
	public static final String SCAN_BIND_CODE = "scan_pay_code";
	public static final String SCAN_BIND_TYPE = "scan_bind_type";
	/**
	 * Values for SCAN_BIND_TYPE: BIND_TYPE_SCAN is sent after a photo decode, BIND_TYPE_EDIT after
	 * the popup's manual entry choice.
	 */
	public static final int BIND_TYPE_SCAN = 0;
	public static final int BIND_TYPE_EDIT = 1;
	/**
	 * Each Intent is built once and reused for every launch, so extras put on it stay set on later
	 * launches until they are overwritten.
	 */
	private Intent turnScan, turnBind, turnProcess, turnRecord, turnStatus, turnPhoto;
	private TextView processTV, recordTV, wxTV, aliTV;
	private LoadingDialog loadingDialog;
	/**
	 * Shared request body; getBindStatus clears it before each request so no keys from an earlier
	 * call are sent.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<>();
	private RelativeLayout weChatRL, aliPayRL;
	private BindTypePopupWindow bindTypePopupWindow;
	/**
	 * Null until a status response parses; onClick checks it before reading either channel's
	 * status.
	 */
	private PayBind payBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_manager);
		// Registered here and unregistered in onDestroy, so events reach onEventMainThread only
		// between those two points.
		EventBus.getDefault().register(this);
		setTitle("支付管理");
		// Order matters: initImagePicker builds turnPhoto, and initView creates the loading dialog
		// and the decoder objects that the status listener and decode use, so both must run before
		// getBindStatus.
		initImagePicker();
		initView();
		getBindStatus();
	}

	private void initView() {
		multiFormatReader = new MultiFormatReader();
		decodeFormats = new ArrayList<>();
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		loadingDialog = new LoadingDialog(this);
		turnScan = new Intent(this, CaptureActivity.class);
		turnRecord = new Intent(this, TradeRecordActivity.class);
		turnStatus = new Intent(this, BindStatusActivity.class);
		turnBind = new Intent(this, BindCodeActivity.class);
		turnProcess = new Intent(this, BindProcessActivity.class);
		weChatRL = (RelativeLayout) findViewById(R.id.rl_type_wechat);
		weChatRL.setOnClickListener(this);
		aliPayRL = (RelativeLayout) findViewById(R.id.rl_type_ali);
		aliPayRL.setOnClickListener(this);
		recordTV = (TextView) findViewById(R.id.tv_trade_record);
		recordTV.setOnClickListener(this);
		wxTV = (TextView) findViewById(R.id.tv_wx_status);
		aliTV = (TextView) findViewById(R.id.tv_ali_status);
		processTV = (TextView) findViewById(R.id.tv_see_process);
		processTV.setOnClickListener(this);
		processTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * The popup is built with the first anchor on first use; later calls only toggle that same
	 * window, so an anchor passed later is not applied.
	 */
	private void showBindType(View anchor) {
		if (bindTypePopupWindow == null) {
			bindTypePopupWindow = new BindTypePopupWindow(this, anchor);
			bindTypePopupWindow.setOnItemSelectListener(this);
			bindTypePopupWindow.show();
		} else {
			if (bindTypePopupWindow.isShowing()) {
				bindTypePopupWindow.dismiss();
			} else {
				bindTypePopupWindow.show();
			}
		}
	}

	private ImagePicker imagePicker;
	protected final int maxImgCount = 1;               //允许选择图片最大数
	public static final int REQUEST_OPEN_PHOTO = 0x11;

	/**
	 * Configures the shared ImagePicker singleton for a single uncropped pick; onDestroy calls
	 * clear on it.
	 */
	private void initImagePicker() {
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setShowCamera(true);  //显示拍照按钮
		imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
		imagePicker.setCrop(false);        //不进行裁剪
		imagePicker.setSaveRectangle(true); //保存时的尺寸是否为矩形，false为方形
		imagePicker.setMultiMode(true);
		turnPhoto = new Intent(this, ImageGridActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick that returns ImagePicker.RESULT_CODE_ITEMS for REQUEST_OPEN_PHOTO is
		// handled; other requests and results are ignored.
		if (requestCode == REQUEST_OPEN_PHOTO && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				// With the select limit at maxImgCount of 1, only the first item is decoded.
				decode(images.get(0));
			}
		}
	}

	private void getBindStatus() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_BIND_STATUS, params, new NetResponseListener()));
	}

	@Override
	public void onItemSelect(int position) {
		// Positions follow the popup's items: 0 scans live with scan_type 1, 1 picks a photo for
		// decode, 2 opens manual entry.
		switch (position) {
			case 0:
				turnScan.putExtra("scan_type", 1);
				startActivity(turnScan);
				break;
			case 1:
				startActivityForResult(turnPhoto, REQUEST_OPEN_PHOTO);
				break;
			case 2:
				turnBind.putExtra(SCAN_BIND_TYPE, BIND_TYPE_EDIT);
				startActivity(turnBind);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_type_wechat:
				if (payBind == null) {
					ToastUtil.toast(this, "数据获取失败!");
				} else {
					// A WeChat status of 0 offers the binding choices; any other value opens the
					// bind status screen.
					if (payBind.getWxBindStatus() == 0) {
						showBindType(v);
					} else {
						startActivity(turnStatus);
					}
				}
				break;
			case R.id.rl_type_ali:
				if (payBind == null) {
					ToastUtil.toast(this, "数据获取失败!");
				} else {
					// For Alipay only status 0 reacts, by showing the popup; any other status does
					// nothing on tap.
					if (payBind.getAliBindStatus() == 0) {
						showBindType(v);
					}
				}
				break;
			case R.id.tv_trade_record:
				startActivity(turnRecord);
				break;
			case R.id.tv_see_process:
				startActivity(turnProcess);
				break;
		}
	}

	/**
	 * 负责把图片的路径转化为Bitmap从而转化为LuminanceSource，然后进行解析
	 */
	private Bitmap bitmap;
	private RGBLuminanceSource rgbLuminanceSource;
	private BinaryBitmap binaryBitmap;
	private MultiFormatReader multiFormatReader;
	/** 解码格式 */
	private Collection<BarcodeFormat> decodeFormats;

	/** 解码提示 */
	private Map<DecodeHintType, Object> hints;

	private Disposable decodeDisposable;

	/**
	 * Decodes a barcode from the picked photo on a new thread and delivers either its text or the
	 * fixed failure string to the main thread. There the text is checked and, if it matches the
	 * payment code pattern, passed to BindCodeActivity. The loading dialog is shown here and
	 * dismissed in the consumer.
	 */
	private void decode(final ImageItem images) {
		loadingDialog.show();
		decodeDisposable = Flowable.just(images)
				.map(new Function<ImageItem, Object>() {
					@Override
					public Object apply(ImageItem imageItem) throws Exception {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// RGB_565 and a sample size of 4 cut memory: a 4000x3000 photo loads as
						// 1000x750, one sixteenth of the pixels.
						options.inSampleSize = 4;
						bitmap = BitmapFactory.decodeFile(imageItem.path, options);
						if (bitmap == null) {
							return "无法识别！";
						}
						Result result = null;
						/** 解码格式 */
						decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
						decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
						decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
						decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());
						hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
						multiFormatReader.setHints(hints);
						int width = bitmap.getWidth(), height = bitmap.getHeight();
						// One int per pixel, read row by row with the width as stride; a 1000x750
						// bitmap gives 750,000 entries.
						int[] pixels = new int[width * height];
						bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
						rgbLuminanceSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
						if (rgbLuminanceSource != null) {
							// 解码图片
							binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
							try {
								// decodeWithState throws ReaderException when no code is found,
								// which leaves result null; reset in finally clears the reader's
								// state before the next image.
								result = multiFormatReader.decodeWithState(binaryBitmap);
							} catch (ReaderException e) {
								e.printStackTrace();
							} finally {
								multiFormatReader.reset();
							}
						}
						if (result == null) {
							return "无法识别！";
						} else {
							// The bitmap is recycled here only on success; otherwise onDestroy
							// recycles it if it is not yet recycled.
							bitmap.recycle();
							return result.getText();
						}
					}
				})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object o) throws Exception {
						loadingDialog.dismiss();
						String result = (String) o;
						if (TextUtils.equals(result, "无法识别！")) {
							ToastUtil.toast(PayManagerActivity.this, result);
						} else {
							// A code is accepted only if it is 18 characters long and starts with
							// 10 through 15. For example, 134567890123456789 opens
							// BindCodeActivity with the code and BIND_TYPE_SCAN, while a
							// 17-character value shows the wrong-code toast.
							if (result.length() == 18 &&
									(result.startsWith("10") || result.startsWith("11") ||
											result.startsWith("12") || result.startsWith("13") ||
											result.startsWith("14") || result.startsWith("15"))) {
								turnBind.putExtra(SCAN_BIND_CODE, result);
								turnBind.putExtra(SCAN_BIND_TYPE, BIND_TYPE_SCAN);
								startActivity(turnBind);
							} else {
								ToastUtil.toast(PayManagerActivity.this, "请使用正确的付款码！");
							}
						}
					}
				});
	}

	/**
	 * EventBus calls this on the main thread when a RefreshBindEvent is posted; it re-requests the
	 * status so payBind and the labels are current.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(RefreshBindEvent event) {
		getBindStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Disposing keeps a decode that is still running from delivering to a destroyed activity.
		if (decodeDisposable != null) {
			decodeDisposable.dispose();
		}
		bindTypePopupWindow = null;
		imagePicker.clear();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The isFinishing check avoids showing or dismissing the dialog while the activity is
			// closing.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.debug(jsonObject);
			try {
				// Only the data object is mapped to PayBind; a missing data key throws
				// JSONException, which leaves payBind and the labels as they were.
				payBind = JsonUtil.toBean(jsonObject.getJSONObject("data"), PayBind.class);
				wxTV.setText(payBind.getWxBindStatusText());
				aliTV.setText(payBind.getAliBindStatusText());
			} catch (JSONException e) {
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

		@Override
		public void onError(NetroidError error) {
			// A timeout gets the check-network message; every other error gets the general
			// request-failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(PayManagerActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(PayManagerActivity.this, R.string.warn_request_fail);
			}
		}
	}
}

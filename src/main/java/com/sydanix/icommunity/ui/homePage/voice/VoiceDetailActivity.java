/*
 * Shows one voice-recorded advice, repair or report record and lets the user go on to evaluate it.
 * onCreate reads the "voiceType" extra to choose the kind and its id extra, sets the title and
 * binds the views. It then calls getData, which posts the id to the URL for that kind.
 * NetResponseListener shows a loading dialog while the request runs, shows a toast on failure, and
 * passes the "data" object to initData when "success" is true. initData fills the views, colours
 * the status and shows either the evaluate button or the stored evaluation. When that button's
 * CommEvaActivity returns RESULT_OK under request code 1, the record is fetched again.
 */
package com.sydanix.icommunity.ui.homePage.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Advice;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.Repair;
import com.sydanix.icommunity.data.Report;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.manager.advice.CommEvaActivity;
import com.sydanix.icommunity.util.TimeUtils;
import com.sydanix.icommunity.widget.RecordView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音详情界面
 */
public class VoiceDetailActivity extends BaseActivity {
	/**
	 * Set from the "voiceType" extra in onCreate; the branches in onCreate, getData and initData
	 * all test it against "advice", "repair" and "report".
	 */
	private String showType = ""; //显示的类型    
	private String showId; //要显示的记录的id
	/**
	 * Reused by every request; getData clears it first, so a reload sends only the single id key
	 * for the current kind.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();;
	private String netURL;
	private LoadingDialog loadingDialog;
	private TextView createTimeTV; //语音记录时间
	private TextView handleResultTV; //处理结果
	private TextView handlerTV; //处理人
	private RecordView mRecordView;
	private TextView categoryTV; //记录种类类型
	private LinearLayout evaLL; //评价布局
	private RatingBar evaRB; //评价的星级
	private TextView evaTV; //评价的内容
	private TextView goEvaTV; //跳转到评价的按钮
	private TextView handleStatusTV; //处理状态
	/**
	 * Only the bean that matches showType is filled by initData; the evaluate click listeners read
	 * it when clicked, not when they are created.
	 */
	private Advice mAdvice;
	private Repair mRepair;
	private Report mReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_detail);
		((ICApp) getApplicationContext()).allAct.add(this);
		// Each kind reads its own id extra ("adviceId", "repairId" or "reportId"), so the caller
		// must supply the key that matches the type it passes.
		showType = getIntent().getStringExtra("voiceType");
		
		if (TextUtils.equals(showType, "advice")) {
			setTitle(getResources().getString(R.string.module_advice_detail));
			showId = getIntent().getStringExtra("adviceId");
		} else if (TextUtils.equals(showType, "repair")) {
			showId = getIntent().getStringExtra("repairId");
			setTitle(getResources().getString(R.string.module_repair_detail));
		} else if (TextUtils.equals(showType, "report")) {
			showId = getIntent().getStringExtra("reportId");
			setTitle(getResources().getString(R.string.module_report_detail));
		}
		 
		// initView must run before getData, because the listener's onPreExecute uses loadingDialog
		// and initData writes to the view fields.
		initView();
		getData();
	}

	/**
	 * 网络请求数据
	 */
	private void getData() {
		// getData also runs from onActivityResult, so clearing stops keys from an earlier request
		// from carrying over.
		params.clear();
		if (TextUtils.equals(showType, "advice")) {
			params.put("adviceId", showId);
			netURL = AppConfig.NetWork.URI_ADVICE_DETAIL;
		} else if (TextUtils.equals(showType, "repair")) {
			params.put("repairId", showId);
			netURL = AppConfig.NetWork.URI_REPAIR_DETAIL;
		} else if (TextUtils.equals(showType, "report")) {
			params.put("reportId", showId);
			netURL = AppConfig.NetWork.URI_REPORT_DETAIL;
		}
		NetResponseListener listener = new NetResponseListener();
		JsonObjectPostRequest request = new JsonObjectPostRequest(netURL,params, listener);
		// The request is queued and returns to NetResponseListener, whose callbacks show the
		// dialog, show a toast or fill the page.
		Netroid.addRequest(request);
	}

	/**
	 * 获取返回结果的监听器
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onError(NetroidError error) {
			// Timeout and no-connection errors share the network warning; every other error, a
			// server error included, shows the generic request-failed message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(VoiceDetailActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(VoiceDetailActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(VoiceDetailActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown and dismissed only while the activity is not finishing, so a
			// response that arrives during close does not touch the dialog of a closing window.
			if (!VoiceDetailActivity.this.isFinishing()) {
				loadingDialog.show();
			}
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!VoiceDetailActivity.this.isFinishing()) {
				
				loadingDialog.dismiss();
				
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				// When success is false, nothing is drawn and the request-failed message is shown.
				boolean success = response.getBoolean("success");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					initData(data);
				} else {
					ToastUtil.toast(VoiceDetailActivity.this, R.string.warn_request_fail);
				}
			} catch (JSONException e) {
				// A missing or mistyped "success" or "data" key ends here and shows the same
				// request-failed toast as success=false.
				e.printStackTrace();
				ToastUtil.toast(VoiceDetailActivity.this, R.string.warn_request_fail);
			}
		}

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		createTimeTV = (TextView) findViewById(R.id.time_tv);
		handleResultTV = (TextView) findViewById(R.id.handle_result_tv);
		handlerTV = (TextView) findViewById(R.id.handler_tv);
		mRecordView = (RecordView) findViewById(R.id.rv_advice);
		categoryTV = (TextView) findViewById(R.id.category_tv);
		evaLL = (LinearLayout) findViewById(R.id.ll_voice_eva);
		evaRB = (RatingBar) findViewById(R.id.rb_voice_eva);
		// The rating bar only displays a stored score, so taps are turned off.
		evaRB.setmClickable(false);
		evaTV = (TextView) findViewById(R.id.tv_eva_content);
		goEvaTV = (TextView) findViewById(R.id.tv_voice_eva);
		handleStatusTV = (TextView) findViewById(R.id.handle_status_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three evaluate buttons start CommEvaActivity with request code 1, so a RESULT_OK
		// return reloads the record and shows its new status and evaluation.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				getData();
				break;
			}
		}
	}


	/**
	 * 初始化页面数据
	 * @param data
	 */
	private void initData(JSONObject data) {
		try {
			logger.debug(data);
			// Hidden on each load so that a reload after evaluating does not keep the button; only
			// the status branches that allow evaluation make it visible again.
			goEvaTV.setVisibility(View.GONE);
			if (showType.equals("advice"))
			{
				// A missing "medias" array throws JSONException, which is caught at the end of the
				// method; views already set stay as they are.
				JSONArray mediaArray = data.getJSONArray("medias");
				mAdvice = JsonUtil.toBean(data, Advice.class);
				createTimeTV.setText(mAdvice.getCreateTime());
				List<Media> medialist = JsonUtil.toBeanList(mediaArray, Media.class);
				// Only the first media entry supplies the audio URL and the length shown on the
				// record view.
				mRecordView.setVoiceResource(medialist.get(0).getHttpPath());
				// timeLength is parsed with Long.valueOf and then formatted by
				// TimeUtils.long2Second for display.
				mRecordView.setShowTime(TimeUtils.
						long2Second(Long.valueOf(medialist.get(0).getTimeLength())));
				handleStatusTV.setText(mAdvice.getStatusText());
				handleResultTV.setText(mAdvice.getResult());
				// A null or empty handler leaves the label with no name, for example "处理人:".
				handlerTV.setText("处理人:" + (TextUtils.isEmpty(mAdvice.getHandler())?"":mAdvice.getHandler()));
				//设置不同的按钮以及样式
				if (mAdvice.getStatus()==1) {
					// Advice status 1 shows its status text in color_ff441b; status 2 uses
					// color_41be7d.
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				} else if (mAdvice.getStatus()==2) {
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
					// Status 2 is the only advice status that offers the evaluate button; it sends
					// "eva_advice" and the advice id.
					goEvaTV.setVisibility(View.VISIBLE);
					goEvaTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到评价界面
							Intent intent = new Intent(v.getContext(), CommEvaActivity.class);
							intent.putExtra("eva_type", "eva_advice");
							intent.putExtra("eva_id", mAdvice.getAdviceId());
							startActivityForResult(intent,1);
						}
					});
				} else {
					if (mAdvice.getStatus()==3) {
						// Status 3 shows the saved score and evaluation text instead of the
						// button; any other status sets only the texts above.
						evaLL.setVisibility(View.VISIBLE);
						evaRB.setStar(mAdvice.getScore());
						evaTV.setText(mAdvice.getEvaluate());
					}
				}
			}
			else if (showType.equals("repair")) {
				JSONArray mediaArray = data.getJSONArray("medias");
				mRepair = JsonUtil.toBean(data, Repair.class);
				List<Media> medialist = JsonUtil.toBeanList(mediaArray, Media.class);
				mRecordView.setVoiceResource(medialist.get(0).getHttpPath());
				mRecordView.setShowTime(TimeUtils.
						long2Second(Long.valueOf(medialist.get(0).getTimeLength())));
				createTimeTV.setText(mRepair.getCreateTime());
				handleResultTV.setText(mRepair.getHandleResult());
				handlerTV.setText("处理人:" + (TextUtils.isEmpty(mRepair.getHandler())?"":mRepair.getHandler()));
				
				//设置不同的按钮以及样式
				if (mRepair.getStatus()==1) {
					// Repair statuses 1 and 2 both use statusText in color_ff441b; status 2 also
					// replaces the handler label with the repairer's name.
					handleStatusTV.setText(mRepair.getStatusText());
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				} else if (mRepair.getStatus()==2) {
					handleStatusTV.setText(mRepair.getStatusText());
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
					handlerTV.setText("维修员" + (TextUtils.isEmpty(mRepair.getRepairer())?"":mRepair.getRepairer()));
				} 
				// This is a separate if rather than an else-if, but since status holds one value,
				// at most one group applies. For statuses 3 and 4 the text comes from
				// handleStatusText, shown in green only when handleStatus is 1.
				if (mRepair.getStatus()==3) {
					handleStatusTV.setText(mRepair.getHandleStatusText());
					if (mRepair.getHandleStatus()==1) {
						handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));	
					} else {
						handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
					}
					handlerTV.setText("维修员" + (TextUtils.isEmpty(mRepair.getRepairer())?"":mRepair.getRepairer()));
					// At status 3, users whose category is 1 see the result but get no evaluate
					// button.
					if (UserInfo.getUserInfo().getUserCategory() != 1) {
						goEvaTV.setVisibility(View.VISIBLE);
						goEvaTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							//跳转到评价界面
								Intent intent = new Intent(v.getContext(), CommEvaActivity.class);
								intent.putExtra("eva_type", "eva_repair");
								intent.putExtra("eva_id", mRepair.getRepairId());
								startActivityForResult(intent,1);
							}
						});
					}
				} else if (mRepair.getStatus()==4) {
					handleStatusTV.setText(mRepair.getHandleStatusText());
					if (mRepair.getHandleStatus()==1) {
						handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
					} else {
						handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
					}
					handlerTV.setText("维修员" + (TextUtils.isEmpty(mRepair.getRepairer())?"":mRepair.getRepairer()));
					// Status 4 shows the saved score and evaluation, as advice status 3 does.
					evaLL.setVisibility(View.VISIBLE);
					evaRB.setStar(mRepair.getScore());
					evaTV.setText(mRepair.getEvaluate());
				}
			}
			else if (showType.equals("report")) {
				JSONArray mediaArray = data.getJSONArray("medias");
				mReport = JsonUtil.toBean(data, Report.class);
				List<Media> medialist = JsonUtil.toBeanList(mediaArray, Media.class);
				mRecordView.setVoiceResource(medialist.get(0).getHttpPath());
				mRecordView.setShowTime(TimeUtils.
						long2Second(Long.valueOf(medialist.get(0).getTimeLength())));
				createTimeTV.setText(mReport.getCreateTime());
				handleStatusTV.setText(mReport.getStatusText());
				handleResultTV.setText(mReport.getResult());
				handlerTV.setText("处理人:" + (TextUtils.isEmpty(mReport.getHandler())?"":mReport.getHandler()));
				//设置不同的按钮以及样式
				if (mReport.getStatus()==1) {
					// Report status colours follow advice: 1 is color_ff441b, 2 adds the evaluate
					// button, and 3 shows the saved evaluation.
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				} else if (mReport.getStatus()==2) {
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
					goEvaTV.setVisibility(View.VISIBLE);
					goEvaTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到评价界面
							Intent intent = new Intent(v.getContext(), CommEvaActivity.class);
							intent.putExtra("eva_type", "eva_report");
							// The report id and the "eva_report" type tell CommEvaActivity which
							// record to evaluate.
							intent.putExtra("eva_id", mReport.getReportId());
							startActivityForResult(intent,1);
						}
					});
				} else if (mReport.getStatus() == 3) {
					handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
					evaLL.setVisibility(View.VISIBLE);
					evaRB.setStar(mReport.getScore());
					evaTV.setText(mReport.getEvaluate());
				}
			}
		} catch (JSONException e) {
			// JSON errors here are only printed, with no toast, unlike failures caught in
			// onSuccess; the page keeps whatever was set before the error.
			e.printStackTrace();
		}
	}
}

/*
 * Shows the points rules screen: it posts the user id to a rules endpoint, then fills labels and
 * check boxes from the JSON reply's "data" object. Both onLoggedCreate and onResume call
 * getRuleData. The reply is split into ten rule objects. Their point and times texts go into text
 * views, and any rule whose isFinish is 1 gets its check box checked and disabled. Clicking a
 * check box either posts a sign-in request, whose success triggers a new rules fetch, or opens a
 * related screen. One listener class, tagged with a type string, routes both kinds of reply and
 * shows and hides the loading dialog. The top banner is decoded once, on first window focus, at a
 * reduced sample size, and recycled in onDestroy.
 */
package com.sydanix.icommunity.ui.homePage.more.intergray;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PointRule;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceActivity;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.ReportActivity;
import com.sydanix.icommunity.ui.login.RegisterActivity;
import com.sydanix.icommunity.ui.mine.member.AddMemberActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分规则Activity
 */
public class IntergralRuleActivity extends LoggedActivity implements
		View.OnClickListener {

	/**
	 * Null until the first focus gain decodes the banner; this null test is the "load once" flag
	 * in onWindowFocusChanged.
	 */
	private Bitmap topBit;
	private ImageView topIV;
	/**
	 * These check boxes act as buttons; setData checks and disables the ones whose rule is
	 * finished.
	 */
	private CheckBox signRB, payRB, safeRB, repaireRB, adviceRB, zanRB,
			commentRB, publishRB, registerRB, addRB;
	private TextView registerPriseTV, registerTimesTV, signPriseTV,
			publishPriseTV, addPriseTV, safePriseTV, safeTimesTV, adviceTimesTV,
			payPriseTV, repairePriseTV, zanPriseTV, commentPriseTV,
			advicePriseTV, publishTimesTV, addTimesTV,
			repaireTimesTV, zanTimesTV, commentTimesTV;

	private LoadingDialog loadingDialog;

	/**
	 * Built once in initIntent; turnToNeighbour is shared by three click cases, and each one
	 * overwrites its "turnMsg" extra before starting it.
	 */
	private Intent turnToPay, turnToSafe, turnToRepair, turnToAdvice,
			turnToRegister, turnToNeighbour, turnToAdd;

	/**
	 * Reused for every request; each request method clears its map before putting the user id.
	 */
	private ArrayMap<String, Object> ruleParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> signParams = new ArrayMap<String, Object>();

	/**
	 * Passed to NetResponseListener so onSuccess can tell a sign-in reply from a rules reply.
	 */
	private final String SIGN_TYPE = "sign", RULE_TYPE = "rule";

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		// The layout must be set before initView runs findViewById. initView must also run before
		// getRuleData, because the request's onPreExecute uses loadingDialog and setData uses the
		// views.
		setContentView(R.layout.activity_integral_rule);
		((ICApp) this.getApplicationContext()).allAct.add(this);
		setTitle(this.getResources().getString(R.string.tittle_integral_rule));
		// 初始化控件数据
		initView();
		// 初始化intent
		initIntent();
		// 获取积分数据
		getRuleData();

	}

	/**
	 * 初始化intent
	 */
	private void initIntent() {
		turnToPay = new Intent(this, PropertyFeeActivity.class);
		turnToSafe = new Intent(this, ReportActivity.class);
		turnToRepair = new Intent(this, RepairActivity.class);
		turnToAdvice = new Intent(this, AdviceActivity.class);
		turnToRegister = new Intent(this, RegisterActivity.class);
		turnToNeighbour = new Intent(this, MainTabActivity.class);
		turnToAdd = new Intent(this, AddMemberActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (topBit != null && !topBit.isRecycled()) {
			topBit.recycle();
		}
	}

	/**
	 * 窗口获取焦点监听，获取焦点后加载图片。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// topBit stays non-null after this runs, so later focus gains skip the decode. If the view
		// is not yet measured, its size is 0 and calculateRate returns 1.
		if (hasFocus && topBit == null) {
			// 获取图片实际尺寸。
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// The first pass only fills outWidth/outHeight and allocates no pixels, so
			// calculateRate can use the real size.
			ops.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(),
					R.mipmap.ic_rule_banner, ops);
			// 根据实际尺寸计算出缩放比例，并再次缩放。
			ops.inSampleSize = calculateRate(ops, topIV.getMeasuredWidth(),
					topIV.getMeasuredHeight());
			// The second pass decodes the pixels. RGB_565 stores 2 bytes per pixel with no alpha,
			// half of ARGB_8888.
			ops.inJustDecodeBounds = false;
			ops.inPreferredConfig = Bitmap.Config.RGB_565;
			topBit = BitmapFactory.decodeResource(this.getResources(),
					R.mipmap.ic_rule_banner, ops);
			topIV.setImageBitmap(topBit);
		}
	}

	/**
	 * 计算图片的缩放比例。
	 */
	public int calculateRate(BitmapFactory.Options option, int reqWidth,
			int reqHeight) {
		int temWidth = option.outWidth;
		int temHeight = option.outHeight;
		int inSampleSize = 1;
		// An image that already fits in both sides keeps a sample size of 1.
		if (temWidth > reqWidth || temHeight > reqHeight) {
			// A zero measured size skips the loop, so the size stays 1.
			if (reqWidth > 0 && reqHeight > 0) {
				while ((temWidth / inSampleSize > reqWidth)
						&& (temHeight / inSampleSize > reqHeight)) {
					inSampleSize *= 2;
				}
			}
		}
		// Only values above 2 are halved (4→2, 8→4), so 1 and 2 pass through. The decoded image
		// stays at least about twice the view size on the side that first fitted.
		inSampleSize = inSampleSize > 2 ? inSampleSize / 2 : inSampleSize;
		return inSampleSize;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 实例化Dialog
		loadingDialog = new LoadingDialog(this);
		// 顶部控件
		topIV = (ImageView) findViewById(R.id.iv_top_back);

		// 积分
		signRB = (CheckBox) findViewById(R.id.rb_rule_sign);
		payRB = (CheckBox) findViewById(R.id.rb_rule_pay);
		safeRB = (CheckBox) findViewById(R.id.rb_rule_safe);
		repaireRB = (CheckBox) findViewById(R.id.rb_rule_repaire);
		adviceRB = (CheckBox) findViewById(R.id.rb_rule_advice);
		zanRB = (CheckBox) findViewById(R.id.rb_rule_zan);
		commentRB = (CheckBox) findViewById(R.id.rb_rule_comment);
		publishRB = (CheckBox) findViewById(R.id.rb_rule_publish);
		registerRB = (CheckBox) findViewById(R.id.rb_rule_register);
		addRB = (CheckBox) findViewById(R.id.rb_rule_add);

		registerTimesTV = (TextView) findViewById(R.id.tv_rule_register_times);
		publishTimesTV = (TextView) findViewById(R.id.tv_rule_publish_times);
		addTimesTV = (TextView) findViewById(R.id.tv_rule_add_times);
		safeTimesTV = (TextView) findViewById(R.id.tv_rule_safe_times);
		adviceTimesTV = (TextView) findViewById(R.id.tv_rule_advice_times);
		zanTimesTV = (TextView) findViewById(R.id.tv_rule_zan_times);
		commentTimesTV = (TextView) findViewById(R.id.tv_rule_comment_times);
		repaireTimesTV = (TextView) findViewById(R.id.tv_rule_repaire_times);

		registerPriseTV = (TextView) findViewById(R.id.tv_rule_register_prise);
		signPriseTV = (TextView) findViewById(R.id.tv_rule_sign_prise);
		payPriseTV = (TextView) findViewById(R.id.tv_rule_fee_inte);
		safePriseTV = (TextView) findViewById(R.id.tv_rule_safe_prise);
		repairePriseTV = (TextView) findViewById(R.id.tv_rule_repaire_prise);
		advicePriseTV = (TextView) findViewById(R.id.tv_rule_advice_prise);
		zanPriseTV = (TextView) findViewById(R.id.tv_rule_zan_prise);
		commentPriseTV = (TextView) findViewById(R.id.tv_rule_comment_prise);
		publishPriseTV = (TextView) findViewById(R.id.tv_rule_publish_prise);
		addPriseTV = (TextView) findViewById(R.id.tv_rule_add_inte);
	}

	/**
	 * 设置数据
	 * 
	 * @param object
	 */
	private void setData(JSONObject object) {
		// getJSONObject throws JSONException when a key is missing. The catch below then skips
		// every later step, including the check-box updates, listener setup and text filling.
		try {
			// Each of the ten keys maps to one rule; "neighborInfo" drives the publish row and
			// "evaluation" the comment row.
			PointRule signRule = JsonUtil.toBean(
					object.getJSONObject("signIn"), PointRule.class);
			PointRule registerRule = JsonUtil.toBean(
					object.getJSONObject("register"), PointRule.class);
			PointRule neighbourhoodphereRule = JsonUtil.toBean(
					object.getJSONObject("neighborInfo"), PointRule.class);
			PointRule addRule = JsonUtil.toBean(
					object.getJSONObject("addMember"), PointRule.class);
			PointRule reportRule = JsonUtil.toBean(
					object.getJSONObject("report"), PointRule.class);
			PointRule feeRule = JsonUtil.toBean(
					object.getJSONObject("propertyFee"), PointRule.class);
			PointRule repaireRule = JsonUtil.toBean(
					object.getJSONObject("repair"), PointRule.class);
			PointRule zanRule = JsonUtil.toBean(object.getJSONObject("praise"),
					PointRule.class);
			PointRule adviceRule = JsonUtil.toBean(
					object.getJSONObject("advice"), PointRule.class);
			PointRule commentRule = JsonUtil.toBean(
					object.getJSONObject("evaluation"), PointRule.class);

			// isFinish is an object and may be null, so it is null-checked before comparing with
			// 1. A disabled check box receives no clicks, so a finished task can't be started
			// again from here.
			if (signRule.getIsFinish() != null && signRule.getIsFinish() == 1) {
				signRB.setChecked(true);
				signRB.setEnabled(false);
				signRB.setText("已完成");
			}
			if (registerRule.getIsFinish() != null
					&& registerRule.getIsFinish() == 1) {
				registerRB.setChecked(true);
				registerRB.setEnabled(false);
				registerRB.setText("已完成");
			}
			if (neighbourhoodphereRule.getIsFinish() != null
					&& neighbourhoodphereRule.getIsFinish() == 1) {
				publishRB.setChecked(true);
				publishRB.setEnabled(false);
				publishRB.setText("已完成");
			}
			if (addRule.getIsFinish() != null && addRule.getIsFinish() == 1) {
				addRB.setChecked(true);
				addRB.setEnabled(false);
				addRB.setText("已完成");
			}
			if (reportRule.getIsFinish() != null && reportRule.getIsFinish() == 1) {
				safeRB.setChecked(true);
				safeRB.setEnabled(false);
				safeRB.setText("已完成");
			}
			if (repaireRule.getIsFinish() != null && repaireRule.getIsFinish() == 1) {
				repaireRB.setChecked(true);
				repaireRB.setEnabled(false);
				repaireRB.setText("已完成");
			}
			if (zanRule.getIsFinish() != null && zanRule.getIsFinish() == 1) {
				zanRB.setChecked(true);
				zanRB.setEnabled(false);
				zanRB.setText("已完成");
			}
			if (adviceRule.getIsFinish() != null && adviceRule.getIsFinish() == 1) {
				adviceRB.setChecked(true);
				adviceRB.setEnabled(false);
				adviceRB.setText("已完成");
			}
			if (commentRule.getIsFinish() != null && commentRule.getIsFinish() == 1) {
				commentRB.setChecked(true);
				commentRB.setEnabled(false);
				commentRB.setText("已完成");
			}

			// Listeners are attached only after every rule parsed. Calling setData again on a
			// refresh sets the same listener again.
			signRB.setOnClickListener(this);
			payRB.setOnClickListener(this);
			safeRB.setOnClickListener(this);
			repaireRB.setOnClickListener(this);
			adviceRB.setOnClickListener(this);
			zanRB.setOnClickListener(this);
			commentRB.setOnClickListener(this);
			publishRB.setOnClickListener(this);
			registerRB.setOnClickListener(this);
			addRB.setOnClickListener(this);

			// feeRule and signRule supply only point text, because the pay and sign rows have no
			// times view.
			registerPriseTV.setText(registerRule.getPointContent());
			registerTimesTV.setText(registerRule.getTimesContent());
			signPriseTV.setText(signRule.getPointContent());
			publishPriseTV.setText(neighbourhoodphereRule.getPointContent());
			publishTimesTV.setText(neighbourhoodphereRule.getTimesContent());
			addPriseTV.setText(addRule.getPointContent());
			addTimesTV.setText(addRule.getTimesContent());
			safePriseTV.setText(reportRule.getPointContent());
			safeTimesTV.setText(reportRule.getTimesContent());
			payPriseTV.setText(feeRule.getPointContent());
			repairePriseTV.setText(repaireRule.getPointContent());
			repaireTimesTV.setText(repaireRule.getTimesContent());
			zanPriseTV.setText(zanRule.getPointContent());
			zanTimesTV.setText(zanRule.getTimesContent());
			advicePriseTV.setText(adviceRule.getPointContent());
			adviceTimesTV.setText(adviceRule.getTimesContent());
			commentPriseTV.setText(commentRule.getPointContent());
			commentTimesTV.setText(commentRule.getTimesContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取积分信息
	 */
	private void getRuleData() {
		// The reply is handled by a NetResponseListener tagged RULE_TYPE, which calls setData only
		// when "success" is true.
		ruleParams.clear();
		ruleParams.put("userId", UserInfo.getUserInfo().getUserId());
		JsonObjectPostRequest myReq = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_RULE_INTEGRAL, ruleParams,
				new NetResponseListener(RULE_TYPE));
		Netroid.addRequest(myReq);
	}

	/**
	 * 发起签到请求
	 */
	private void doSign() {
		// An empty or null user id shows a toast and sends no request.
		if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
			ToastUtil.toast(this, "请先登录");
			return;
		}
		signParams.clear();
		signParams.put("userId", UserInfo.getUserInfo().getUserId());
		JsonObjectPostRequest myReq = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_DO_SIGN, signParams,
				new NetResponseListener(SIGN_TYPE));
		Netroid.addRequest(myReq);
	}

	/**
	 * 网络请求回调
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private String type;

		public NetResponseListener(String type) {
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Paired with the dismiss in onFinish. A successful sign-in starts a rules request,
			// which shows the dialog again for that second call.
			loadingDialog.show();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				// For sign-in, the server's "msg" is shown whatever the outcome. Only a true
				// "success" re-fetches the rules, which marks signRB done.
				if (type.equals(SIGN_TYPE)) {
					ToastUtil.toast(IntergralRuleActivity.this, response
							.getString("msg"));
					if (response.getBoolean("success")) {
						// 刷新页面
						getRuleData();
					}
				} else if (type.equals(RULE_TYPE)) {
					// A missing "success" or "data" key throws JSONException, which the catch
					// below logs; the screen then stays unchanged.
					if (response.getBoolean("success")) {
						setData(response.getJSONObject("data"));
					}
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

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections get the network warning; server errors and every other
			// error get the same request-failed message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(IntergralRuleActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(IntergralRuleActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(IntergralRuleActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles its checked state before onClick runs, so each navigation case sets
		// it back to unchecked before leaving. The sign case makes no reset; signRB changes only
		// through setData after a refresh.
		switch (v.getId()) {
		case R.id.rb_rule_sign:
			doSign();
			break;
		case R.id.rb_rule_pay:
			payRB.setChecked(false);
			startActivity(turnToPay);
			break;
		case R.id.rb_rule_safe:
			safeRB.setChecked(false);
			startActivity(turnToSafe);
			break;
		case R.id.rb_rule_repaire:
			repaireRB.setChecked(false);
			startActivity(turnToRepair);
			break;
		case R.id.rb_rule_advice:
			adviceRB.setChecked(false);
			startActivity(turnToAdvice);
			break;
		case R.id.rb_rule_zan:
			zanRB.setChecked(false);
			// The zan and comment cases both send turnMsg 1 and publish sends 2. finish() closes
			// this screen after MainTabActivity starts.
			turnToNeighbour.putExtra("turnMsg", 1);
			startActivity(turnToNeighbour);
			finish();
			break;
		case R.id.rb_rule_comment:
			commentRB.setChecked(false);
			turnToNeighbour.putExtra("turnMsg", 1);
			startActivity(turnToNeighbour);
			finish();
			break;
		case R.id.rb_rule_publish:
			publishRB.setChecked(false);
			turnToNeighbour.putExtra("turnMsg", 2);
			startActivity(turnToNeighbour);
			finish();
			break;
		case R.id.rb_rule_register:
			registerRB.setChecked(false);
			startActivity(turnToRegister);
			break;
		case R.id.rb_rule_add:
			// Without a user id this returns before the reset and the start, so no add-member
			// screen opens.
			if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
				ToastUtil.toast(this, "您好没有登录");
				return;
			}
			addRB.setChecked(false);
			startActivity(turnToAdd);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again when returning from any screen opened here, so finished tasks show as done.
		getRuleData();
	}

}

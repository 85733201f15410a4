/*
 * Runs the checkout screen. It takes an amount, a payment category, an entity id and a type from
 * the launching Intent, and lets the user pick wallet, WeChat, Alipay, welfare-coupon or mixed
 * payment. Wallet payment opens a six-digit PIN popup and posts the PIN with the order data to the
 * wallet-pay endpoint. Mixed payment first asks the server how much is left for a third party,
 * then goes either to the WeChat flow or to coupon payment. Leaving the screen shows a
 * confirmation dialog, and confirming it posts an order-cancel request. A successful wallet
 * payment opens PaySuccessActivity, and an OK result from it is passed back to the caller.
 */
package com.sydanix.icommunity.ui.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat, coupon, card and venue payment calls come from BasePayActivity; this class only
 * picks which one to call and builds the wallet, mix-check and cancel requests itself.
 */
public class NewPayActivity extends BasePayActivity {
	/**
	 * 支付类型
	 */
	public static final String PAY_CATEGORY = "payCategory";
	/**
	 * 支付金额
	 */
	public static final String PAY_AMOUNT = "payAmount";
	/**
	 * 支付业务id
	 */
	public static final String REF_ENTITY_ID = "refEntityId";
	/**
	 * Intent extra key; it defaults to true when absent and only decides whether the welfare and
	 * mixed rows are shown for users whose getIsSpecial() is 0.
	 */
	public static final String IS_SUPPORT_WELFARE ="isSupportWelfare";
	/**
	 * Intent extra key read into type; wechatPay uses it to choose between the card, venue and
	 * plain WeChat payment calls.
	 */
	public static final String TYPE = "type";
	
	/**物业费*/
	public static final int PAY_CATEGORY_PROPERTY_FEE = 1;
	/*商品*/
	public static final int PAY_CATEGORY_GOODS = 2;

    public static final int PAY_CATEGORY_QRCODE = 3;
    public static final int PAY_CATEGORY_SCANCODE = 4;

	/**钱包*/
	private static final int PAY_WAY_WALLET = 1;
	/**微信*/
	private static final int PAY_WAY_WECHAT = 2;
	/**支付宝*/
	private static final int PAY_WAY_ALIPAY = 3;
	/**福利*/
	private static final int PAY_WAY_FULIPAY = 4;
	/**混合支付*/
	private static final int PAY_WAY_MIX = 5;
	/**
	 * Request code used when PaySuccessActivity is started; onActivityResult matches on it.
	 */
	private static final int REQUEST_CODE_FINISH = 1;
	
	private LinearLayout backspaceLL;
	/**
	 * input1TV to input6TV are the six PIN slots in the popup, filled in order; each digit key's
	 * own label text is the digit it enters.
	 */
	private TextView confirmTV, input1TV, input2TV, input3TV, input4TV,
	input5TV, input6TV, zeroTV, oneTV, twoTV, threeTV, fourTV,
	fiveTV, sixTV, sevenTV, eightTV, nightTV, payAmountTV,fuliTV;
	private RelativeLayout confirmRL, walletPayRL, wechatPayRL, 
	alipayRL,fulipayRL,mixPayRl;
    private ImageView loadingIV,mixPayIv;
    private ImageView walletPayIV, wechatPayIV, alipayIV,fulipayIV;
    private Button confirmBTN;
	private TextView accountAmountTV;
	private PopupWindow mPopupWindow;
	private Intent turnToOrder;

	private UserInfo mUserInfo;
	private AlertDialog mDialog;
	private AlertDialog mPayPasswordDialog;
	private LoadingDialog loadingDialog;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts as wallet, but initView usually replaces it through performClick; the confirm button
	 * dispatches on it and switchRadio draws from it.
	 */
	private int mPayWay = PAY_WAY_WALLET;
	private int mPayAmount;
	private int mPayCategory;
	private String mRefEntityId;
	private boolean isSupportWelfare;
	/**
	 * Counts the filled PIN slots, from 0 to 6; it is also the zero-based index of the next slot
	 * to fill.
	 */
	private int inputIndex = 0;
	private int type = 0;//0 普通支付, 1 会员卡支付, 2 场馆支付
	
	/**
	 * Reused by doMixPay and cleared on each call; cancelParams is kept apart so a cancel request
	 * never picks up mix-check keys.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> cancelParams = new ArrayMap<String, Object>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);
        setTitle(R.string.module_pay);
        // initView must run first, because it sets mLayoutInflater, which initPopupWindow and
        // initDialog both use to inflate their layouts.
        initView();
        initPopupWindow();
        initDialog();

        setOnBackClickListener(new BaseActivity.OnBackClickListener() {
			@Override
			public void onClick(View v) {
				// The header back button and the system back key (onBackPressed) both open the
				// same cancel-order confirmation instead of closing the screen.
				mDialog.show();
			}
		});
       
    }

	private void initDialog() {
		turnToOrder = new Intent(this, MyorderActivity.class);
		View dialog = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
		TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
		cancel_tv.setText("再想想");
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirm_tv = (TextView) dialog.findViewById(R.id.confirm_tv);
		confirm_tv.setText("确定");
		confirm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Confirming only dismisses the dialog and sends the cancel request; the screen is
				// left from that request's ResponseListener.
				back();
			}
		});
		content_tv.setText("是否取消订单?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialog);
        mDialog = builder.create();
	}

    private void initView() {
    	logger.info("newpay");
    	loadingDialog = new LoadingDialog(this);
    	Intent intent = getIntent();
		mUserInfo = UserInfo.getUserInfo();
		mLayoutInflater = LayoutInflater.from(this);
		// Missing extras fall back to: welfare supported, amount 0, category 0, type 0, and a null
		// entity id.
		isSupportWelfare = intent.getBooleanExtra(IS_SUPPORT_WELFARE,true);
		mPayAmount = intent.getIntExtra(PAY_AMOUNT, 0);
		mPayCategory = intent.getIntExtra(PAY_CATEGORY, 0);
    	mRefEntityId = intent.getStringExtra(REF_ENTITY_ID);
    	type = intent.getIntExtra(TYPE, 0);

        walletPayRL = (RelativeLayout) findViewById(R.id.wallet_pay_rl);
        wechatPayRL = (RelativeLayout) findViewById(R.id.wechat_pay_rl);
        alipayRL = (RelativeLayout) findViewById(R.id.alipay_rl);
        fulipayRL = (RelativeLayout) findViewById(R.id.fuli_pay_rl);
        mixPayRl = (RelativeLayout)findViewById(R.id.mix_pay_rl);
        mixPayIv = (ImageView)findViewById(R.id.mix_pay_iv);
        walletPayIV = (ImageView) findViewById(R.id.wallet_pay_iv);
        wechatPayIV = (ImageView) findViewById(R.id.wechat_pay_iv);
        alipayIV = (ImageView) findViewById(R.id.alipay_iv);
        fulipayIV = (ImageView) findViewById(R.id.fuli_pay_iv);
        confirmBTN = (Button) findViewById(R.id.confirm_btn);
        payAmountTV = (TextView) findViewById(R.id.pay_amount_tv);
        accountAmountTV = (TextView) findViewById(R.id.account_amount_tv);

        // The balance shown here is read once; walletPay reads UserInfo again before it compares.
        accountAmountTV.setText(getString(R.string.account_balance, MoneyUtil.format2Decimal(mUserInfo.getAccountAmount())));
        payAmountTV.setText(MoneyUtil.format2Decimal(mPayAmount)+"元");
        
        fuliTV = (TextView)findViewById(R.id.tv_fuli_flag);
        fuliTV.setText(getResources().getString(R.string.pay_way_fuli)+"\b(余额:"+getResources().getString(R.string.price_flag)+MoneyUtil.format2Decimal(UserInfo.getUserInfo().getWelfareCoupon())+")");
        mixPayRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPayWay = PAY_WAY_MIX;
				switchRadio();
			}
		});
        
        walletPayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_WALLET;
                switchRadio();
            }
        });

        wechatPayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_WECHAT;
                switchRadio();
            }
        });

        alipayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_ALIPAY;
                switchRadio();
            }
        });
        fulipayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_FULIPAY;
                switchRadio();
            }
        });

        // Confirm only dispatches on mPayWay; each pay method does its own checks.
        confirmBTN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	switch (mPayWay) {
				case PAY_WAY_WALLET:
					walletPay();
					break;
				case PAY_WAY_ALIPAY:
					alipay();
					break;
				case PAY_WAY_WECHAT:
					wechatPay();
					break;
				case PAY_WAY_FULIPAY:
					fuliPay();
					break;
				case PAY_WAY_MIX:
					mixPay();
				default:
					break;
				}
            }
        });
        // Special users (getIsSpecial() 1) get coupon payment preselected with the mixed and
        // WeChat rows hidden. Users with 0 get WeChat preselected. performClick runs the row's
        // listener, so mPayWay and the radio icons both change. For any other value nothing is
        // clicked, so mPayWay keeps its wallet default and the icons stay as laid out.
        if(UserInfo.getUserInfo().getIsSpecial() == 1){
        	fulipayRL.setVisibility(View.VISIBLE);
        	mixPayRl.setVisibility(View.GONE);
        	wechatPayRL.setVisibility(View.GONE);
        	fulipayRL.performClick();
        }else if(UserInfo.getUserInfo().getIsSpecial() == 0){
        	if(isSupportWelfare){
        		mixPayRl.setVisibility(View.VISIBLE);
        		fulipayRL.setVisibility(View.VISIBLE);
        	}else{
        		mixPayRl.setVisibility(View.GONE);
        		fulipayRL.setVisibility(View.GONE);
        	}
        	
        	wechatPayRL.performClick();
        }
    }

    private void initPopupWindow() {
        View v = mLayoutInflater.inflate(R.layout.pop_win_pay_password, null);
        // The final true makes the full-screen popup focusable, so it takes touches and key input
        // while open.
        mPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        
        TextView cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
        confirmTV = (TextView) v.findViewById(R.id.confirm_tv);
        input1TV = (TextView) v.findViewById(R.id.input_1_tv);
        input2TV = (TextView) v.findViewById(R.id.input_2_tv);
        input3TV = (TextView) v.findViewById(R.id.input_3_tv);
        input4TV = (TextView) v.findViewById(R.id.input_4_tv);
        input5TV = (TextView) v.findViewById(R.id.input_5_tv);
        input6TV = (TextView) v.findViewById(R.id.input_6_tv);
        zeroTV = (TextView) v.findViewById(R.id.zero_tv);
        oneTV = (TextView) v.findViewById(R.id.one_tv);
        twoTV = (TextView) v.findViewById(R.id.two_tv);
        threeTV = (TextView) v.findViewById(R.id.three_tv);
        fourTV = (TextView) v.findViewById(R.id.four_tv);
        fiveTV = (TextView) v.findViewById(R.id.five_tv);
        sixTV = (TextView) v.findViewById(R.id.six_tv);
        sevenTV = (TextView) v.findViewById(R.id.seven_tv);
        eightTV = (TextView) v.findViewById(R.id.eight_tv);
        nightTV = (TextView) v.findViewById(R.id.nigh_tv);
        backspaceLL = (LinearLayout) v.findViewById(R.id.backspace_ll);
        confirmRL = (RelativeLayout) v.findViewById(R.id.confirm_rl);
        loadingIV = (ImageView) v.findViewById(R.id.loading_iv);
        
        // The frame animation is started once here; the view is only hidden and shown later, not
        // restarted.
        Drawable loadingDrawable = getResources().getDrawable(R.drawable.anim_freshing);
		if (loadingDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) loadingDrawable).start();
		}
		loadingIV.setBackground(loadingDrawable);
		
        // Every digit key shares the same behaviour: it writes its label into the next empty slot.
        zeroTV.setOnClickListener(new NumberClickListeners());
        oneTV.setOnClickListener(new NumberClickListeners());
        twoTV.setOnClickListener(new NumberClickListeners());
        threeTV.setOnClickListener(new NumberClickListeners());
        fourTV.setOnClickListener(new NumberClickListeners());
        fiveTV.setOnClickListener(new NumberClickListeners());
        sixTV.setOnClickListener(new NumberClickListeners());
        sevenTV.setOnClickListener(new NumberClickListeners());
        eightTV.setOnClickListener(new NumberClickListeners());
        nightTV.setOnClickListener(new NumberClickListeners());

        // Confirm is enabled only while the sixth slot holds a digit. Clearing it with
        // setText(null), on backspace or when the popup is reset, disables confirm again.
        input6TV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					confirmTV.setEnabled(false);
					confirmRL.setEnabled(false);
				} else {
					confirmTV.setEnabled(true);
					confirmRL.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        backspaceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Removes the last entered digit. For example, with inputIndex 3 it clears
            	// input3TV and leaves 2. At 0 nothing happens.
            	if (inputIndex > 0) {
            		switch (inputIndex) {
    				case 1:
    					input1TV.setText(null);
    					break;
    				case 2:
    					input2TV.setText(null);
    					break;
    				case 3:
    					input3TV.setText(null);
    					break;
    				case 4:
    					input4TV.setText(null);
    					break;
    				case 5:
    					input5TV.setText(null);
    					break;
    				case 6:
    					input6TV.setText(null);
    					break;
    				default:
    					break;
    				}
        			inputIndex--;
				}
            }
        });
        
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	// Undoes the 0.5 dimming applied when walletPay shows the popup, whichever way the
            	// popup is dismissed.
            	backgroundAlpha(1f); 
            }  
        });  
        
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPopupWindow.dismiss();
            }
        });
        
        confirmRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Enabled only once six digits are entered, through the input6TV watcher.
            	validatePayPassword();
            }
        });
    }

    /**
     * 切换支付方式单选按钮
     */
    @SuppressWarnings("deprecation")
    private void switchRadio(){
    	// Draws exactly one selected icon, for the current mPayWay, and unselected icons for the
    	// other four rows. An unknown value leaves the icons untouched.
    	switch (mPayWay) {
		case PAY_WAY_WALLET:
			walletPayIV.setImageResource(R.mipmap.ic_general_sel);
            wechatPayIV.setImageResource(R.mipmap.ic_general_unsel);
            alipayIV.setImageResource(R.mipmap.ic_general_unsel);
            fulipayIV.setImageResource(R.mipmap.ic_general_unsel);
            mixPayIv.setImageResource(R.mipmap.ic_general_unsel);
			break;
		case PAY_WAY_WECHAT:
			walletPayIV.setImageResource(R.mipmap.ic_general_unsel);
            wechatPayIV.setImageResource(R.mipmap.ic_general_sel);
            alipayIV.setImageResource(R.mipmap.ic_general_unsel);
            fulipayIV.setImageResource(R.mipmap.ic_general_unsel);
            mixPayIv.setImageResource(R.mipmap.ic_general_unsel);
			break;
		case PAY_WAY_ALIPAY:
			walletPayIV.setImageResource(R.mipmap.ic_general_unsel);
            wechatPayIV.setImageResource(R.mipmap.ic_general_unsel);
            alipayIV.setImageResource(R.mipmap.ic_general_sel);
            fulipayIV.setImageResource(R.mipmap.ic_general_unsel);
            mixPayIv.setImageResource(R.mipmap.ic_general_unsel);
			break;
		case PAY_WAY_FULIPAY:
			walletPayIV.setImageResource(R.mipmap.ic_general_unsel);
            wechatPayIV.setImageResource(R.mipmap.ic_general_unsel);
            alipayIV.setImageResource(R.mipmap.ic_general_unsel);
            fulipayIV.setImageResource(R.mipmap.ic_general_sel);
            mixPayIv.setImageResource(R.mipmap.ic_general_unsel);
			break;
		case PAY_WAY_MIX :
			walletPayIV.setImageResource(R.mipmap.ic_general_unsel);
            wechatPayIV.setImageResource(R.mipmap.ic_general_unsel);
            alipayIV.setImageResource(R.mipmap.ic_general_unsel);
            fulipayIV.setImageResource(R.mipmap.ic_general_unsel);
            mixPayIv.setImageResource(R.mipmap.ic_general_sel);
			break;
		default:
			break;
		}
    }
    
    /**
     * 钱包支付
     */
    private void walletPay() {
    	// Re-read so that the balance check and later the userId in validatePayPassword use
    	// current user data.
    	mUserInfo = UserInfo.getUserInfo();
    	// An amount equal to the balance is allowed. For example, 500 against a balance of 300
    	// shows a toast and stops before any PIN entry.
    	if (mPayAmount > mUserInfo.getAccountAmount()) {
    		ToastUtil.toast(this, R.string.warn_account_amount_no_enough);
    		return;
    	}
    	
    	// Without a pay password the user is offered the SetPayPasswordActivity screen instead of
    	// the PIN popup; a new dialog is built on each attempt.
    	if (!mUserInfo.isHasSetPayPwd()) {
			View v = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
    		
    		TextView content_tv = (TextView) v.findViewById(R.id.content_tv);
            TextView cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
            TextView confim_tv = (TextView) v.findViewById(R.id.confirm_tv);
            content_tv.setText("尚未设置支付密码");
            confim_tv.setText("去设置");
    		

            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mPayPasswordDialog.dismiss();
                }
            });

            confim_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mPayPasswordDialog.dismiss();
                	Intent intent = new Intent(v.getContext(), SetPayPasswordActivity.class);
                	startActivity(intent);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setView(v);
            mPayPasswordDialog = builder.create();
            mPayPasswordDialog.show();
    	} else {
    		// Clears all slots and the index so each attempt starts from an empty PIN, which also
    		// disables confirm through the input6TV watcher.
    		inputIndex = 0;
    		input1TV.setText(null);
    		input2TV.setText(null);
    		input3TV.setText(null);
    		input4TV.setText(null);
    		input5TV.setText(null);
    		input6TV.setText(null);
    		// The popup is anchored under the base_header view and the window behind it is dimmed
    		// until dismissal.
    		mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
    		backgroundAlpha(0.5f);
    	}
    }
    
    /**
     * 微信支付
     */
    private void wechatPay() {
    	// The int amount is passed as its decimal string, for example 1250 becomes "1250", with
    	// the order id and category.
    	if (type==1) {
    		cardUseWeChatPay(this, mPayAmount+"", mRefEntityId, mPayCategory);
		} else if (type == 2) {
			venueUseWeChatPay(this, mPayAmount+"", mRefEntityId, mPayCategory);
		}else {
			useWeChatPay(this, mPayAmount+"", mRefEntityId, mPayCategory);
		}
    }
    /**
     * 福利支付
     */
    private void fuliPay(){
    	// Only the entity id is sent; the amount is not passed to useCouponPay.
    	useCouponPay(mRefEntityId);
    }
    
    /**
     * 支付宝支付
     */
    private void alipay(){
    	// No request is made for this option; it only shows a toast.
    	ToastUtil.toast(this, "暂未开通~~");
    }
    
    private void mixPay(){
    	doMixPay();
    }
    /**
     * 混合支付前的判定
     */
    private void doMixPay(){
    	// Disabled so the check cannot be sent twice; every NetResponseListener path turns it back
    	// on.
    	confirmBTN.setEnabled(false);
    	params.clear();
    	params.put("orderId", mRefEntityId);
    	params.put("userId", UserInfo.getUserInfo().getUserId());
    	// The reply decides between third-party and coupon payment in
    	// NetResponseListener.onSuccess.
    	Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_MIX_PAY_CHECK, params, new NetResponseListener()));
    }
    /**
     * 钱包支付密码验证
     */
    private void validatePayPassword() {
    	// Joins the six slots in order into the PIN string; empty slots add nothing, but confirm
    	// is only enabled once the sixth slot is filled.
    	StringBuffer sb = new StringBuffer();
    	sb.append(input1TV.getText().toString())
    	.append(input2TV.getText().toString())
    	.append(input3TV.getText().toString())
    	.append(input4TV.getText().toString())
    	.append(input5TV.getText().toString())
    	.append(input6TV.getText().toString());
    	
		// A local map that shadows the params field, so this request does not disturb the
		// mix-check map.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("payPassword", sb.toString());
		params.put("payAmount", mPayAmount);
		params.put("payCategory", mPayCategory);
		params.put("refEntityId", mRefEntityId);
		params.put("userId", mUserInfo.getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_WALLET_PAY, params, new ValidatePayPasswordResponseListener()));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// When PaySuccessActivity returns OK, this screen passes RESULT_OK to its own caller and
    	// closes; other results keep it open.
    	if (requestCode == REQUEST_CODE_FINISH && RESULT_OK == resultCode) {
    		setResult(RESULT_OK);
    		finish();
    	}
    }
    
    
	private class NumberClickListeners implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Relies on the clicked view being a TextView whose text is a single digit.
			String number = ((TextView) v).getText().toString();
			// For example, at inputIndex 2 the digit goes to input3TV and the index becomes 3.
			// Once all six slots are full (index 6), further taps are ignored.
			if (inputIndex < 6) {
				switch (inputIndex) {
				case 0:
					input1TV.setText(number);
					break;
				case 1:
					input2TV.setText(number);
					break;
				case 2:
					input3TV.setText(number);
					break;
				case 3:
					input4TV.setText(number);
					break;
				case 4:
					input5TV.setText(number);
					break;
				case 5:
					input6TV.setText(number);
					break;
				default:
					break;
				}
				inputIndex++;
			}
		}
		
	}
	
	
    
    /**
     * 验证支付密码回调
     */
    private class ValidatePayPasswordResponseListener extends BasicResponseListener<JSONObject> {
    	
		@Override
		public void onPreExecute() {
			// Locks confirm and shows the spinner while the request runs, so the same PIN cannot
			// be sent twice.
			confirmRL.setEnabled(false);
			confirmTV.setEnabled(false);
			confirmTV.setText(R.string.btn_paying);
			loadingIV.setVisibility(View.VISIBLE);

		}

		@Override
		public void onFinish() {
			// Restores the confirm label and hides the spinner; onError repeats the same steps.
			confirmRL.setEnabled(true);
			confirmTV.setEnabled(true);
			confirmTV.setText(R.string.btn_pay);
			loadingIV.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				// getString throws when msg is missing, so such a reply takes the request-failed
				// path, even after success.
				String msg = response.getString("msg");
				// When success is false, the message is shown and the popup stays open for another
				// attempt.
				if (!success) {
					ToastUtil.toast(NewPayActivity.this, msg);
				}
				if (success) {
					// The popup is closed before PaySuccessActivity starts; its result comes back
					// through onActivityResult with REQUEST_CODE_FINISH.
					mPopupWindow.dismiss();
					Intent intent = new Intent(NewPayActivity.this, PaySuccessActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FINISH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
                ToastUtil.toast(NewPayActivity.this, NewPayActivity.this.getString(R.string.warn_request_fail));
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			// A timeout asks the user to check the network; any other error gets the generic
			// failure toast.
			logger.error(error);
			if (error instanceof TimeoutError) {
	            ToastUtil.toast(NewPayActivity.this, R.string.warn_check_network);
			} else {
	            ToastUtil.toast(NewPayActivity.this, R.string.warn_request_fail);
			}
			confirmRL.setEnabled(true);
			confirmTV.setEnabled(true);
			confirmTV.setText(R.string.btn_pay);
			loadingIV.setVisibility(View.GONE);
		}
	}

	/*
	 * 设置屏幕背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of this activity's own window, which dims everything behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 取消订单
	 */
	private void back() {
		// Position 0 is sent as the cancel request's type value.
		cancelOrder(mRefEntityId, 0);
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(String orderId, int postion) {
		// cancelParams is cleared first so only this call's orderId and type are sent.
		cancelParams.clear();
		cancelParams.put("orderId", orderId);
		cancelParams.put("type", postion);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ORDER_DEL, cancelParams,
				new ResponseListener()));
	}

	/**
	 * 返回按钮的点击响应
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so back never closes the screen directly.
		mDialog.show();
	}
	public class ResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shows the blocking loading dialog for the cancel request.
			loadingDialog.show();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Shows the server's message whatever the success flag; the flag is read but does
				// not change what happens next.
				ToastUtil.toast(NewPayActivity.this, response.getString("msg"));
				response.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(NewPayActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(NewPayActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {
			// Hides the loader and calls exitPay in onFinish, so leaving the pay flow does not
			// depend on the reply's success flag.
			super.onFinish();
			loadingDialog.dismiss();
			((ICApp) getApplicationContext()).exitPay();
		}

	}
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			// The loader is shown and dismissed only while the activity is not finishing.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					// The confirm button disabled in doMixPay is re-enabled here, on a reply with
					// success false, on a JSON error and on a network error.
					confirmBTN.setEnabled(true);
					JSONObject datas = response.getJSONObject("data");
					// thirdPartAmount is what remains for the third party. For example, 300 starts
					// the WeChat flow with "300", while 0 means coupons cover the whole order, so
					// coupon payment is used.
					int payAmount = datas.getInt("thirdPartAmount");
					if (payAmount > 0) {
						useWeChatPay(NewPayActivity.this, payAmount+"", mRefEntityId, mPayCategory);
					}else{
						useCouponPay(mRefEntityId);
					}
				} else {
					confirmBTN.setEnabled(true);
					ToastUtil.toast(NewPayActivity.this, response.getString("msg"));
				}
			} catch (JSONException e) {
				confirmBTN.setEnabled(true);
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Paired with the isFinishing check in onPreExecute.
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			confirmBTN.setEnabled(true);
			// Unlike the other listeners, a missing connection also gets the check-network toast
			// here, not the generic failure one.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(NewPayActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(NewPayActivity.this, R.string.warn_request_fail);
			}
		}
	}
}

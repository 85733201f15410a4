/*
 * Runs a checkout screen: it shows the amount due and the wallet and welfare balances, lets the
 * user pick one of five pay ways, and sends the confirm button to the matching handler. Amount,
 * category, reference id, type and welfare support are read once from intent extras in initView,
 * and every handler and request reuses them. Wallet payment collects a six-digit password on a
 * full-screen popup keypad whose progress is tracked by inputIndex, then posts it with the amount;
 * on success a result screen opens, and its RESULT_OK closes this one. Mixed payment first asks
 * the server how much is left for third-party payment, then calls WeChat or coupon payment. Both
 * hardware and header back show a confirmation dialog instead of leaving directly.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class PayActivity extends BasePayActivity {

    /**
     * Request code for PaySuccessActivity; onActivityResult closes this screen only when that
     * request returns RESULT_OK.
     */
    private static final int REQUEST_CODE_FINISH = 0X01;

    /**
     * Pay way codes stored in mPayWay; switchRadio and the confirm button both switch on them, so
     * a new way needs a case in each.
     */
    private static final int PAY_WAY_WALLET = 0X01;
    private static final int PAY_WAY_WECHAT = 0X02;
    private static final int PAY_WAY_ALIPAY = 0X03;
    private static final int PAY_WAY_FULIPAY = 0X04;
    private static final int PAY_WAY_MIX = 0X05;

    /**
     * Category codes arrive through the PAY_CATEGORY extra and are forwarded unchanged to the
     * wallet and WeChat requests; nothing in this class branches on them.
     */
    public static final int PAY_CATEGORY_PROPERTY_FEE = 0X01;
    public static final int PAY_CATEGORY_GOODS = 0X02;
    public static final int PAY_CATEGORY_QRCODE = 0X03;
    public static final int PAY_CATEGORY_SCANCODE = 0X04;

    private LoadingDialog loadingDialog;
    private LayoutInflater mLayoutInflater;
    private TextView                accountAmountTV;
    private TextView                payAmountTV;
    private RelativeLayout          walletPayRL;
    private RelativeLayout          wechatPayRL;
    private RelativeLayout          alipayRL;
    private RelativeLayout          fulipayRL;
    private RelativeLayout          mixPayRl;
    private ImageView               walletPayIV;
    private ImageView               wechatPayIV;
    private ImageView               alipayIV;
    private ImageView               fulipayIV;
    private ImageView               mixPayIv;
    private PopupWindow             mPopupWindow;
    private Button                  confirmBTN;
    private ImageView               loadingIV;
    private RelativeLayout          confirmRL;
    private AlertDialog             mPayPasswordDialog;
    private TextView                confirmTV;
    private TextView                input1TV;
    private TextView                input2TV;
    private TextView                input3TV;
    private TextView                input4TV;
    private TextView                input5TV;
    private TextView                input6TV;
    private TextView                zeroTV;
    private TextView                oneTV;
    private TextView                twoTV;
    private TextView                threeTV;
    private TextView                fourTV;
    private TextView                fiveTV;
    private TextView                sixTV;
    private TextView                sevenTV;
    private TextView                eightTV;
    private TextView                nightTV;
    private LinearLayout            backspaceLL;

    private UserInfo mUserInfo;
    private int mPayCategory;
    /**
     * Amount due from the intent, default 0; walletPay compares it with the account balance, and
     * wechatPay sends it as a decimal string, e.g. 1250 becomes "1250".
     */
    private int mPayAmount;
    /**
     * Starts as wallet; initView may replace it by calling performClick on a pay row, which runs
     * that row's listener.
     */
    private int mPayWay = PAY_WAY_WALLET;

    private String  mRefEntityId;
    /**
     * Count of password digits entered, kept between 0 and 6: a digit key writes slot inputIndex+1
     * and then increments, backspace clears slot inputIndex and then decrements, and walletPay
     * resets it to 0 each time the popup opens.
     */
    private int     inputIndex = 0;

    /**
     * Built in initDialog and started by back() unless the webTag extra is present.
     */
    private Intent turnToOrder;
    public static final String IS_SUPPORT_WELFARE = "isSupportWelfare";
    /**
     * PAY_AMOUNT, PAY_CATEGORY and REF_ENTITY_ID also serve as parameter names in the wallet
     * payment request in validatePayPassword.
     */
    public static final String PAY_AMOUNT = "payAmount";
    public static final String TYPE = "type";
    public static final String PAY_CATEGORY = "payCategory";
    public static final String REF_ENTITY_ID = "refEntityId";
    private AlertDialog mDialog;
    /**
     * From the TYPE extra: 1 sends WeChat payment through cardUseWeChatPay, 2 through
     * venueUseWeChatPay, and any other value through useWeChatPay.
     */
    private int type = 0;
    /**
     * Defaults to true when the caller omits the extra, so the welfare and mix rows are shown
     * unless a caller turns them off.
     */
    private boolean isSupportWelfare;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);

        setTitle(R.string.module_pay);
        // Order matters: initView sets mLayoutInflater, which initPopupWindow and initDialog both
        // use to inflate layouts, so calling either of them first would throw a
        // NullPointerException.
        initView();
        initPopupWindow();
        initDialog();
        // The header back button shows the same cancel confirmation as onBackPressed instead of
        // leaving the screen.
        setOnBackClickListener(new BaseActivity.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
                return;
            }
        });
    }
    /**
     * Builds the dialog asking whether to cancel the payment.
     */
    private void initDialog() {
        // Built here, before any back press can happen, so back() always has an intent to start.
        turnToOrder = new Intent(this, MyorderActivity.class);
        View backSetView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);

        TextView content_tv = (TextView) backSetView.findViewById(R.id.content_tv);

        TextView cancelTV = (TextView) backSetView.findViewById(R.id.cancel_tv);
        cancelTV.setText("\u518d\u60f3\u60f3");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog and keeps the user on this screen.
                mDialog.dismiss();
            }


        });
        TextView confirmTV = (TextView) backSetView.findViewById(R.id.confirm_tv);
        confirmTV.setText("\u786e\u5b9a");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Dismisses first, then calls back(), so the dialog is closed before the
                // application exit logic runs.
                back();
            }

        });
        content_tv.setText("\u662f\u5426\u53d6\u6d88\u652f\u4ed8?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so tapping outside or pressing back hides the dialog without leaving the
        // screen.
        builder.setCancelable(true);
        builder.setView(backSetView);
        mDialog = builder.create();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        Intent intent    = getIntent();
        // Snapshot used for the displayed balance; walletPay fetches UserInfo again before it
        // checks the balance.
        mUserInfo = UserInfo.getUserInfo();
        mLayoutInflater = LayoutInflater.from(this);
        // Missing extras fall back to defaults: welfare true, amount 0, category 0, type 0, and a
        // null reference id.
        isSupportWelfare = intent.getBooleanExtra(IS_SUPPORT_WELFARE, true);
        mPayAmount = intent.getIntExtra(PAY_AMOUNT, 0);
        mPayCategory = intent.getIntExtra(PAY_CATEGORY, 0);
        mRefEntityId = intent.getStringExtra(REF_ENTITY_ID);
        type = intent.getIntExtra(TYPE, 0);
        walletPayRL = (RelativeLayout) findViewById(R.id.wallet_pay_rl);
        wechatPayRL = (RelativeLayout) findViewById(R.id.wechat_pay_rl);
        alipayRL    = (RelativeLayout) findViewById(R.id.alipay_rl);
        fulipayRL    = (RelativeLayout) findViewById(R.id.fuli_pay_rl);
        mixPayRl    = (RelativeLayout) findViewById(R.id.mix_pay_rl);
        mixPayIv    = (ImageView) findViewById(R.id.mix_pay_iv);
        walletPayIV = (ImageView) findViewById(R.id.wallet_pay_iv);
        wechatPayIV = (ImageView) findViewById(R.id.wechat_pay_iv);
        alipayIV    = (ImageView) findViewById(R.id.alipay_iv);
        fulipayIV    = (ImageView) findViewById(R.id.fuli_pay_iv);
        confirmBTN  = (Button) findViewById(R.id.confirm_btn);
        payAmountTV = (TextView) findViewById(R.id.pay_amount_tv);
        accountAmountTV = (TextView) findViewById(R.id.account_amount_tv);

        // Balances are formatted to two decimals once at startup and are not refreshed later on
        // this screen.
        accountAmountTV.setText(getString(R.string.account_balance, MoneyUtil.format2Decimal(mUserInfo.getAccountAmount())));
        payAmountTV.setText(MoneyUtil.format2Decimal(mPayAmount) + "\u5143");

        fuliTV = (TextView) findViewById(R.id.tv_fuli_flag);
        fuliTV.setText(getResources().getString(R.string.pay_way_fuli) + "\b(\u4f59\u989d:" + getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(UserInfo.getUserInfo().getWelfareCoupon()) + ")");


        // Each row listener only records the chosen way and redraws the icons; no payment starts
        // until confirmBTN is pressed.
        mixPayRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_MIX;
                switchRadio();
            }
        });
        walletPayRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_WALLET;
                switchRadio();
            }
        });
        wechatPayRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_WECHAT;
                switchRadio();
            }
        });
        alipayRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_ALIPAY;
                switchRadio();
            }
        });
        fulipayRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = PAY_WAY_FULIPAY;
                switchRadio();
            }
        });

        // For isSpecial 1 the welfare row is shown while mix and WeChat are hidden, and no row is
        // clicked, so mPayWay stays at its wallet default.
        if(UserInfo.getUserInfo().getIsSpecial() == 1){
            fulipayRL.setVisibility(View.VISIBLE);
            mixPayRl.setVisibility(View.GONE);
            wechatPayRL.setVisibility(View.GONE);
        }else if(UserInfo.getUserInfo().getIsSpecial() == 0){
            if(isSupportWelfare){
                mixPayRl.setVisibility(View.VISIBLE);
                fulipayRL.setVisibility(View.VISIBLE);
                fulipayRL.performClick();
            }else{
                mixPayRl.setVisibility(View.GONE);
                fulipayRL.setVisibility(View.GONE);
                wechatPayRL.performClick();
            }
        }
        confirmBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes by the current mPayWay; a value matching no case does nothing.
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

                        break;
                }
            }
        });
    }

    private void initPopupWindow() {
        View payPasswordView = mLayoutInflater.inflate(R.layout.pop_win_pay_password, null);
        // MATCH_PARENT in both dimensions makes the keypad cover the screen, and the fourth
        // argument makes it focusable so it takes input while shown.
        mPopupWindow = new PopupWindow(payPasswordView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);

        TextView cancelTV = (TextView) payPasswordView.findViewById(R.id.cancel_tv);
        confirmTV = (TextView) payPasswordView.findViewById(R.id.confirm_tv);
        input1TV = (TextView) payPasswordView.findViewById(R.id.input_1_tv);
        input2TV = (TextView) payPasswordView.findViewById(R.id.input_2_tv);
        input3TV = (TextView) payPasswordView.findViewById(R.id.input_3_tv);
        input4TV = (TextView) payPasswordView.findViewById(R.id.input_4_tv);
        input5TV = (TextView) payPasswordView.findViewById(R.id.input_5_tv);
        input6TV = (TextView) payPasswordView.findViewById(R.id.input_6_tv);
        zeroTV   = (TextView) payPasswordView.findViewById(R.id.zero_tv);
        oneTV    = (TextView) payPasswordView.findViewById(R.id.one_tv);
        twoTV    = (TextView) payPasswordView.findViewById(R.id.two_tv);
        threeTV  = (TextView) payPasswordView.findViewById(R.id.three_tv);
        fourTV   = (TextView) payPasswordView.findViewById(R.id.four_tv);
        fiveTV   = (TextView) payPasswordView.findViewById(R.id.five_tv);
        sixTV    = (TextView) payPasswordView.findViewById(R.id.six_tv);
        sevenTV  = (TextView) payPasswordView.findViewById(R.id.seven_tv);
        eightTV  = (TextView) payPasswordView.findViewById(R.id.eight_tv);
        nightTV  = (TextView) payPasswordView.findViewById(R.id.nigh_tv);
        backspaceLL = (LinearLayout) payPasswordView.findViewById(R.id.backspace_ll);
        confirmRL = (RelativeLayout) payPasswordView.findViewById(R.id.confirm_rl);
        loadingIV = (ImageView) payPasswordView.findViewById(R.id.loading_iv);

        // The animation is started once at setup; the spinner is later shown and hidden only by
        // changing loadingIV's visibility.
        Drawable baseDrawable = getResources().getDrawable(R.drawable.anim_freshing);
        if (baseDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) baseDrawable).start();
        }

        loadingIV.setBackground(baseDrawable);

        // Every digit key gets its own listener instance; the listener reads the key's own text,
        // so the digit entered is whatever label the layout gives that key.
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

        // Confirm is only enabled once the sixth digit is entered
        input6TV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Digits fill in order, so a non-empty sixth slot means all six are set;
                // backspacing from six clears it and disables confirm again.
                if (TextUtils.isEmpty(s)) {
                    confirmTV.setEnabled(false);
                    confirmRL.setEnabled(false);
                } else {
                    confirmTV.setEnabled(true);
                    confirmRL.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        backspaceLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the index from going negative. Example: at index 3 it clears
                // input3TV and drops to 2, so the next digit goes back into input3TV.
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
                    }

                    inputIndex--;
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming set in walletPay, however the popup closes: cancel, a
                // successful payment, or a touch outside.
                backgroundAlpha(1f);
            }
        });

        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        confirmRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while confirmRL is enabled, which the sixth-slot watcher and the
                // response listener control.
                validatePayPassword();
            }
        });
    }

    private TextView fuliTV;
    /**
     * Shared request map for doMixPay, cleared before each use; validatePayPassword builds its own
     * local map instead.
     */
    private  ArrayMap<String ,Object> params = new ArrayMap<>();
    /**
     * Marks the selected pay way's radio icon.
     */
    private void switchRadio() {
        // Each case marks exactly one icon as selected and clears the other four, so the icons
        // always reflect mPayWay after this runs.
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
            case PAY_WAY_MIX:
                walletPayIV.setImageResource(R.mipmap.ic_general_unsel);
                wechatPayIV.setImageResource(R.mipmap.ic_general_unsel);
                alipayIV.setImageResource(R.mipmap.ic_general_unsel);
                fulipayIV.setImageResource(R.mipmap.ic_general_unsel);
                mixPayIv.setImageResource(R.mipmap.ic_general_sel);
                break;
        }
    }

    /**
     * Pays from the wallet balance after asking for the pay password.
     */
    private void walletPay() {
        // Fetched again so the balance check uses the current user data instead of the copy loaded
        // in initView.
        mUserInfo = UserInfo.getUserInfo();

        // The check is strictly greater-than, so paying exactly the balance passes: amount 1000
        // with balance 1000 continues.
        if (mPayAmount > mUserInfo.getAccountAmount()) {
            ToastUtil.toast(this, R.string.warn_account_amount_no_enough);
            return;
        }

        // This dialog is built anew on every attempt without a set password; its buttons dismiss
        // it through the mPayPasswordDialog field.
        if (!mUserInfo.isHasSetPayPwd()) {
            View wallePwdView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);

            TextView content_tv = (TextView) wallePwdView.findViewById(R.id.content_tv);
            TextView cancelTV = (TextView) wallePwdView.findViewById(R.id.cancel_tv);

            TextView confirmTV = (TextView) wallePwdView.findViewById(R.id.confirm_tv);
            content_tv.setText("\u5c1a\u672a\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
            confirmTV.setText("\u53bb\u8bbe\u7f6e");
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPayPasswordDialog.dismiss();
                }


            });

            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPayPasswordDialog.dismiss();
                    // Started without a result code; after the user sets a password, pressing
                    // confirm again reruns walletPay, which fetches UserInfo again.
                    Intent intent = new Intent(v.getContext(), SetPayPasswordActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
            builder.setCancelable(true);
            builder.setView(wallePwdView);
            mPayPasswordDialog = builder.create();
            mPayPasswordDialog.show();
        } else {
            // Clears all six slots and the index so no digits from an earlier attempt remain; the
            // watcher disables confirm once input6TV is empty.
            inputIndex = 0;
            input1TV.setText(null);
            input2TV.setText(null);
            input3TV.setText(null);
            input4TV.setText(null);
            input5TV.setText(null);
            input6TV.setText(null);

            // Anchored below the header, and the window is dimmed to half opacity until the
            // dismiss listener restores it.
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    private void wechatPay() {
        if (type == 1) {
            // The amount goes out as its decimal string form; all three routes pass the same
            // reference id and category.
            cardUseWeChatPay(PayActivity.this, mPayAmount + "", mRefEntityId, mPayCategory);
        } else if (type == 2) {
            venueUseWeChatPay(PayActivity.this, mPayAmount + "", mRefEntityId, mPayCategory);
        } else {
            // A non-empty webTag extra selects the overload with an extra "webTag" argument; the
            // same extra also makes back() skip the order screen.
            if (TextUtils.isEmpty(getIntent().getStringExtra("webTag")))
                useWeChatPay(PayActivity.this, mPayAmount + "", mRefEntityId, mPayCategory);
            else
                useWeChatPay(PayActivity.this, mPayAmount + "", mRefEntityId, mPayCategory, "webTag");

        }
    }

    private void fuliPay() {
        // Passes only the reference id; the amount and category are not sent on this path.
        useCouponPay(mRefEntityId);
    }

    private void alipay() {
        // Only shows a toast; no request is sent for this pay way.
        ToastUtil.toast(this, "\u6682\u672a\u5f00\u901a~~");
        return;
    }
    private void mixPay(){
        doMixPay();
    }
    /** Asks the server how much of the order is left for third-party payment. */
    private void doMixPay(){
        // Disabling confirm blocks repeated checks while one is running; every NetResponseListener
        // path turns it back on, including errors and JSON parse failures.
        confirmBTN.setEnabled(false);
        params.clear();
        params.put("orderId",mRefEntityId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_MIX_PAY_CHECK,
                params, new NetResponseListener()));
    }
    /**
     * Sends the entered pay password to pay from the wallet.
     */
    private void validatePayPassword() {
        // The six slots are joined in order; confirm is only enabled once the sixth slot is
        // filled, so the popup normally produces six characters.
        StringBuffer payPassword = new StringBuffer().append(input1TV.getText().toString()).append(input2TV.getText().toString())
                .append(input3TV.getText().toString()).append(input4TV.getText().toString()).append(input5TV.getText().toString())
                .append(input6TV.getText().toString());

        // This local map hides the shared params field, so a wallet request cannot pick up keys
        // left by the mix check.
        Map<String, Object> params = new HashMap<>();
        params.put("payPassword", payPassword.toString());
        params.put(PAY_AMOUNT, mPayAmount);
        params.put(PAY_CATEGORY, mPayCategory);
        params.put(REF_ENTITY_ID, mRefEntityId);
        // Uses mUserInfo as walletPay last fetched it.
        params.put("userId", mUserInfo.getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_WALLET_PAY, params, new ValidatePayPasswordResponseListener()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success back to this screen's caller and closes it; any other result leaves this
        // screen open.
        if (requestCode == REQUEST_CODE_FINISH && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sets the window's background alpha.
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; walletPay uses 0.5 while the keypad is
        // shown, and the dismiss listener sets 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Locks the popup's confirm button and shows the spinner while the wallet request runs, and
     * restores the button label and state when it ends.
     */
    private class ValidatePayPasswordResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            confirmRL.setEnabled(false);
            confirmTV.setEnabled(false);
            confirmTV.setText(R.string.btn_paying);
            loadingIV.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            confirmRL.setEnabled(true);
            confirmTV.setEnabled(true);
            confirmTV.setText(R.string.btn_pay);
            loadingIV.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // Both success and msg must be present; if either is missing, the getter throws
                // and the catch shows the generic failure toast.
                boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (!success) {
                    ToastUtil.toast(PayActivity.this, msg);
                }
                if (success) {
                    // The popup is dismissed before PaySuccessActivity opens, so the window alpha
                    // is restored; on failure the popup stays open with its digits so the user can
                    // edit them and try again.
                    mPopupWindow.dismiss();
                    Intent paySuccessIntent = new Intent(PayActivity.this, PaySuccessActivity.class);
                    startActivityForResult(paySuccessIntent, REQUEST_CODE_FINISH);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(PayActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Only a timeout gets the network hint here; any other error, including a lost
            // connection, gets the generic failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(PayActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(PayActivity.this, R.string.warn_request_fail);
            }
            confirmRL.setEnabled(true);
            confirmTV.setEnabled(true);
            confirmTV.setText(R.string.btn_pay);
            loadingIV.setVisibility(View.GONE);
        }
    }

    private class NumberClickListeners implements OnClickListener {
        @Override
        public void onClick(View v) {
            String numberText = ((TextView) v).getText().toString();
            // Presses after the sixth digit are ignored. Example: at index 0 the digit goes into
            // input1TV and the index becomes 1.
            if (inputIndex < 6) {
                switch (inputIndex) {
                    case 0:
                        input1TV.setText(numberText);
                        break;
                    case 1:
                        input2TV.setText(numberText);
                        break;
                    case 2:
                        input3TV.setText(numberText);
                        break;
                    case 3:
                        input4TV.setText(numberText);
                        break;
                    case 4:
                        input5TV.setText(numberText);
                        break;
                    case 5:
                        input6TV.setText(numberText);
                        break;
                }

                inputIndex++;
            }
        }
    }

    /**
     * Handles the mixed payment check: pays the rest via WeChat, or all with coupons.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject>{
        @Override
        public void onPreExecute(){
            // The isFinishing check avoids showing or dismissing the loading dialog while the
            // activity is being closed.
            if (!isFinishing())
                loadingDialog.show();
        }
        @Override
        public void onFinish(){
            if (!isFinishing())
                loadingDialog.dismiss();
        }
        @Override
        public void onError(NetroidError error) {
            confirmBTN.setEnabled(true);
            // Both timeout and no-connection errors get the network hint here, unlike the wallet
            // listener.
            if (error instanceof TimeoutError || error instanceof NoConnectionError)
                ToastUtil.toast(PayActivity.this, R.string.warn_check_network);
            else
                ToastUtil.toast(PayActivity.this, R.string.warn_request_fail);

        }
        @Override
        public void onSuccess(JSONObject response){
            try {

                // If data.thirdPartAmount is above 0, only that part goes to WeChat, e.g. 300 is
                // sent as "300"; if it is 0 or less, coupons cover the whole order through
                // useCouponPay.
                if (response.getBoolean("success")){

                    confirmBTN.setEnabled(true);
                    JSONObject data = response.getJSONObject("data");
                    int thirdPartAmount = data.getInt("thirdPartAmount");
                    if(thirdPartAmount > 0){
                        // Always uses the four-argument WeChat call, so the type and webTag
                        // routing in wechatPay does not apply to the mixed remainder.
                        useWeChatPay(PayActivity.this, "" +  thirdPartAmount + "", mRefEntityId, mPayCategory);
                    }else{
                       useCouponPay(mRefEntityId);
                    }

                }else {
                    confirmBTN.setEnabled(true);
                    ToastUtil.toast(PayActivity.this,response.getString("msg"));
                }

            } catch (JSONException e) {
                // A missing data object or thirdPartAmount ends here: confirm is enabled again,
                // but no toast is shown.
                confirmBTN.setEnabled(true);
                e.printStackTrace();
            }
        }
    }

    private void back() {
        ((ICApp) getApplicationContext()).exitPay();

        // The order list opens only when no webTag extra was passed.
        if (TextUtils.isEmpty(getIntent().getStringExtra("webTag")))
            startActivity(turnToOrder);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; the user leaves only through the
        // dialog's confirm button, which calls back().
        mDialog.show();
    }
}

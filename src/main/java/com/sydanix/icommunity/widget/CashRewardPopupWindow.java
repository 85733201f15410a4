/*
 * Shows a full-screen popup for one cash reward, with its amount, title and content over a header
 * bitmap, and lets the user claim it with a single POST request. The constructor stores the
 * context, anchor view and reward, then builds and fills every view in initView; nothing appears
 * until show() places the window at the bottom of the anchor. Tapping the claim row disables it,
 * sends the current user id, and the inner listener drives the loading dialog. That listener marks
 * the reward as taken on success, or re-enables the row for another try on failure or network
 * error. Tapping the outer layout or the dismiss text recycles the header bitmap and closes the
 * window.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CashReward;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金抵用券
 */
public class CashRewardPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View parentView;
    private ImageView backIV;
    private LinearLayout rewardLL;
    private TextView dissTV;
    private LoadingDialog loadingDialog;
    private TextView getTv,rewardIntegral,rewardTitle,rewardContent;
    private RelativeLayout getRewardRl;
    /**
     * Reused for every claim request; getReward clears it before putting the user id, so no stale
     * keys are sent.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Read in initView during construction, so it must be non-null when passed in.
     */
    private CashReward reward;
    // 背景图片
    private Bitmap backBit;

    /**
     * @param context   Context
     * @param view      View
     * @param reward 现金回馈数据
     */
    public CashRewardPopupWindow(Context context, View view ,CashReward reward) {
        mContext = context;
        parentView = view;
        this.reward = reward;
        initView();
    }

    /**
     * Builds the content view, wires the click handlers and fills the reward texts; it runs once,
     * from the constructor.
     */
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_cash_reward, null);
        backIV = (ImageView) view.findViewById(R.id.iv_reward_bg);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x400 header takes
        // about 800,000 bytes instead of 1,600,000, at the cost of transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        backBit = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_reward_header,opt);
        backIV.setImageBitmap(backBit);

        rewardLL = (LinearLayout) view.findViewById(R.id.ll_pop_dis);
        // The outer layout and the dismiss text share onClick, so a tap on either recycles the
        // bitmap and closes the popup.
        rewardLL.setOnClickListener(this);
        dissTV = (TextView) view.findViewById(R.id.tv_diss_pop);
        dissTV.setOnClickListener(this);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Focusable plus outside-touchable lets the back key and touches outside the window
        // dismiss it.
        this.setOutsideTouchable(true);
        this.setContentView(view);
        update();
        loadingDialog = new LoadingDialog(mContext);
        getTv = (TextView) view.findViewById(R.id.tv_is_get);

        rewardIntegral = (TextView) view.findViewById(R.id.tv_reward_integral);
        // Prefixes the currency sign U+00A5 to the amount formatted by MoneyUtil.format2Decimal.
        rewardIntegral.setText("\u00a5" + MoneyUtil.format2Decimal(reward.getAmount()));

        rewardTitle = (TextView) view.findViewById(R.id.tv_reward_title);
        rewardTitle.setText(reward.getTitle());

        rewardContent = (TextView) view.findViewById(R.id.tv_reward_content);
        rewardContent.setText(reward.getContent());

        getRewardRl = (RelativeLayout) view.findViewById(R.id.rl_item_reward);
        getRewardRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReward();
            }
        });

    }
    /**
     * Disables the claim row before sending so repeated taps cannot queue duplicate claims while
     * one request is pending; the listener re-enables it only when the claim is refused or the
     * request fails.
     */
    private void getReward() {
        getRewardRl.setEnabled(false);
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_CASH_REWARD, params,
                new NetResponseListener()));
    }
    /**
     * 显示popupWindow
     */
    public void show() {
        // The window is MATCH_PARENT in both directions, so bottom gravity with zero offsets still
        // covers the whole screen.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The bitmap is recycled before dismissing, so any click routed here ends this window's
        // use of it.
        backBit.recycle();
        this.dismiss();
    }

    /**
     * Reacts to the claim request's lifecycle: the loading dialog opens before the request is sent
     * and closes in onFinish as well as in the success and error paths.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // The server's message is toasted whether or not the claim succeeded. If "msg" or
                // "success" is absent, the JSONException is caught and printed, and the row stays
                // disabled.
                ToastUtil.toast(mContext, jsonObject.getString("msg"));
                // On success the row stays disabled and its label becomes "已领取", so the same
                // reward cannot be claimed twice from this window; on refusal the row is
                // re-enabled for a retry.
                if (jsonObject.getBoolean("success")) {
                    loadingDialog.dismiss();
                    getTv.setText("已领取");
                }else {
                    getRewardRl.setEnabled(true);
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
            getRewardRl.setEnabled(true);
            loadingDialog.dismiss();
            // Timeouts and missing connections get the check-network message; every other error
            // gets the generic request-failed message.
            if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(mContext,R.string.warn_check_network);
            }else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }
}

/*
 * Shows a centered, full-screen detail popup for one LifeHelper entry, with a checkbox for
 * collecting it. The constructor inflates and displays the window, then fills the fields from
 * mLifeData. Clicking the checkbox posts the current collected flag to the collect endpoint.
 * NetResponseListener flips mLifeData's flag only when the server reports success, then resets the
 * checkbox to that flag, so the box always ends up showing the flag held in mLifeData.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.PictureUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.LifeHelper;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeHelperDetailPopuWindow extends PopupWindow {

    private View parentView;

    private LifeHelper mLifeData;

    private RelativeLayout dissRL;

    private TextView tittleTV, timeTV, categoryTV, priceTV, contentTV;

    private CheckBox collectCB;

    /**
     * One request body is reused; it is cleared before each request so no keys carry over from the
     * previous one.
     */
    ArrayMap<String, Object> collectParams = new ArrayMap<String, Object>();

    private Context mContext;

    private RelativeLayout showRL;

    public LifeHelperDetailPopuWindow(Context mContext, LifeHelper mLifeData, View parent) {
        this.mLifeData = mLifeData;
        this.mContext = mContext;
        this.parentView = parent;

        initView();
        setData();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_life, null);

        dissRL = (RelativeLayout) view.findViewById(R.id.rl_life_pop_diss);
        showRL = (RelativeLayout) view.findViewById(R.id.rl_life_show);

        tittleTV = (TextView) view.findViewById(R.id.tv_life_detail_tittle);
        timeTV = (TextView) view.findViewById(R.id.tv_life_detail_time);
        categoryTV = (TextView) view.findViewById(R.id.tv_life_detail_category);
        priceTV = (TextView) view.findViewById(R.id.tv_life_detail_price);
        contentTV = (TextView) view.findViewById(R.id.tv_life_detail_content);
        collectCB = (CheckBox) view.findViewById(R.id.cb_life_collect);

        dissRL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // A touch on the backdrop closes the popup; returning false leaves the event
                // unconsumed.
                return false;
            }
        });

        collectCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time this runs; the response
                // handlers later reset it to mLifeData's flag.
                doCollect();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置允许在外点击消失
        this.setOutsideTouchable(true);

        // The window is shown before setData runs, so the fields are filled while it is already on
        // screen.
        this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // 刷新状态
        this.update();
    }

    private void setData() {
        tittleTV.setText(mLifeData.getTitle());
        timeTV.setText(mLifeData.getCreateTime());
        categoryTV.setText(mLifeData.getCategoryText());
        // The price is formatted by MoneyUtil.format2Decimal and prefixed with the price_flag
        // string.
        priceTV.setText(mContext.getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(mLifeData.getPrice()));
        contentTV.setText(mLifeData.getContent());
        // Only 1 and 0 set the box; any other value leaves it in its layout default.
        if (mLifeData.getIsCollected() == 1) {
            collectCB.setChecked(true);
        } else if (mLifeData.getIsCollected() == 0) {
            collectCB.setChecked(false);
        }
    }

    private void doCollect() {
        collectParams.clear();
        collectParams.put("userId", UserInfo.getUserInfo().getUserId());
        collectParams.put("serviceId", mLifeData.getServiceId());
        // Sends the flag as it was before the click, not the box's toggled state.
        collectParams.put("isCollected", mLifeData.getIsCollected());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COLLECT_LIFE,
                collectParams, new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Log.v("collect", response.getString("msg"));
                if (response.getBoolean("success")) {
                    // abs(flag - 1) maps 1 to 0 and 0 to 1.
                    mLifeData.setIsCollected(Math.abs(mLifeData.getIsCollected() - 1));
                    collectCB.setChecked(mLifeData.getIsCollected() == 1 ? true : false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This line also runs when success is false or a key is missing from the JSON; in
            // those cases it undoes the box's own toggle from the click.
            collectCB.setChecked(mLifeData.getIsCollected() == 1);
        }

        @Override
        public void onError(NetroidError error) {
            PictureUtil.logger.error(error);
            // On failure the box goes back to the unchanged flag.
            collectCB.setChecked(mLifeData.getIsCollected() == 1);
            // Timeouts and a missing connection get the network warning; every other error gets
            // the request-failure toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(mContext, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }
}

/*
 * Shows a full-screen popup with a sign-in calendar, marks the days the user has signed in and
 * signs in for today when the server reports that today is not signed yet. The constructor
 * inflates the layout and posts the user id to the sign-in list endpoint; NetResponseListener
 * parses that reply into signedData and signedList and calls setSign. setSign turns each entry
 * into a zero-padded yyyy-MM-dd string in list, marks them on the calendar and may post the
 * sign-in request. That reply appends today to the same list, marks it, and swaps the sign icon
 * and streak text.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.NewSignedData;
import com.sydanix.icommunity.data.SignedList;
import com.sydanix.icommunity.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignCalendarPopupWindow extends PopupWindow {

    private Context mContext;
    private TextView curDateTV;
    private TextView continueSignedTV;
    private ImageView signIV;
    private int month;
    private int year;
    private RelativeLayout popRL;
    private LinearLayout popLL;
    private View parentView;
    private Animation showAni;
    /**
     * Collects every marked date string; it is passed whole to addMarks after loading and again
     * after signing in, so today is added to the earlier entries.
     */
    List<String> list = new ArrayList<String>();
    Handler mHandler = null;
    private CalendarSign signCalendar;
    private NewSignedData signedData;


    /**
     * Shared by both requests: each clears it and puts userId before building its request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Tags passed to NetResponseListener to tell a sign-in reply from a list reply.
     */
    private final Integer DO_SIGN = 0;
    private final Integer GET_SIGNED_LIST = 1;

    private List<SignedList> signedList = new ArrayList<>();

    public SignCalendarPopupWindow(Context context, View parentView) {
        this.mContext = context;
        this.parentView = parentView;
        // The view must exist before the list request, because its reply fills views found in
        // initView.
        initView();
        getSignedList();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_sign_calendar, null);
        signCalendar = (CalendarSign) view.findViewById(R.id.calendar);

        popRL = (RelativeLayout) view.findViewById(R.id.rl_pop_sign);
        // A click on popRL dismisses the popup.
        popRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        popLL = (LinearLayout) view.findViewById(R.id.ll_pop_sign);
        showAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.update();

        curDateTV = (TextView) view.findViewById(R.id.tv_cur_month);
        continueSignedTV = (TextView) view.findViewById(R.id.tv_continue_signed);
        signIV = (ImageView) view.findViewById(R.id.iv_sign);

        // Calendar.MONTH is 0-based, hence month + 1 in the title.
        month = Calendar.getInstance().get(Calendar.MONTH);
        year = Calendar.getInstance().get(Calendar.YEAR);
        curDateTV.setText(year + "年" + (month + 1) + "月");

    }

    public void show() {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation starts on popLL just before the window is shown, so every show() replays
        // it.
        popLL.startAnimation(showAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 设置已签到日期
    private void setSign() {
        for (int i = 0; i < signedList.size(); i++) {
            // Month and day below 10 get one leading zero to match the calendar's keys; month 4
            // and day 2 become "-04-02", while the year is used as it is.
            if (signedList.get(i).getSignDay() < 10) {
                if (signedList.get(i).getSignMonth() < 10) {
                    list.add(signedList.get(i).getSignYear() + "-0" + signedList.get(i).getSignMonth() + "-0" + signedList.get(i).getSignDay());
                } else {
                    list.add(signedList.get(i).getSignYear() + "-" + signedList.get(i).getSignMonth() + "-0" + signedList.get(i).getSignDay());
                }
            } else {
                if (signedList.get(i).getSignMonth() < 10) {
                    list.add(signedList.get(i).getSignYear() + "-0" + signedList.get(i).getSignMonth() + "-" + signedList.get(i).getSignDay());
                } else {
                    list.add(signedList.get(i).getSignYear() + "-" + signedList.get(i).getSignMonth() + "-" + signedList.get(i).getSignDay());
                }
            }
        }
        signCalendar.addMarks(list, 0);

        // 0 sends the sign-in request right after the list is marked; any other value shows the
        // signed icon instead.
        if (signedData.getIsTodaySigned() == 0) {
            doSign();
        } else { // 已签到
            signIV.setBackground(mContext.getResources().getDrawable(R.mipmap.ic_mall_signed_in));
        }
        continueSignedTV.setText(signedData.getSignedInfo());
    }

    /**
     * URI_USER_PROPERTY_SIGNIN
     * 进行签到
     */
    private void doSign() {
        // Cleared first, since the list request used the same map.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_PROPERTY_SIGNIN, params, new NetResponseListener(DO_SIGN));
        Netroid.addRequest(request);

    }

    /**
     * GET_SIGNED_LIST
     * 获取已签到列表
     */
    private void getSignedList() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_PROPERTY_SIGNIN_LIST, params, new NetResponseListener(GET_SIGNED_LIST));
        Netroid.addRequest(request);
    }

    /**
     * 网络请求返回响应
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        private int type;

        public NetResponseListener(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A false success flag only shows the server's msg; a missing field raises
                // JSONException, which is printed and dropped.
                if (response.getBoolean("success")) {
                    // Any type other than GET_SIGNED_LIST is handled as the sign-in reply.
                    if (type == GET_SIGNED_LIST) {
                        signedList.clear();
                        JSONObject data = response.getJSONObject("data");
                        signedData = JsonUtil.toBean(data, NewSignedData.class);

                        // The list is read from the same data object that filled signedData.
                        JSONArray listArr = data.getJSONArray("listSignIn");
                        signedList = JsonUtil.toBeanList(listArr, SignedList.class);
                        setSign();

                    } else {
                        // yyyy-MM-dd yields the same zero-padded form setSign builds, so today's
                        // key matches its cell.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String dateNow = format.format(new Date(System.currentTimeMillis()));

                        list.add(dateNow);
                        // The whole list is marked again; earlier dates are put again with the
                        // same type 0.
                        signCalendar.addMarks(list, 0);
                        signedData = JsonUtil.toBean(response.getJSONObject("data"), NewSignedData.class);
                        signIV.setBackground(mContext.getResources().getDrawable(R.mipmap.ic_mall_signed_in));
                        continueSignedTV.setText(signedData.getSignedInfo());
                        ToastUtil.toast(mContext, response.getString("msg"));
                    }

                } else {
                    ToastUtil.toast(mContext, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }
}

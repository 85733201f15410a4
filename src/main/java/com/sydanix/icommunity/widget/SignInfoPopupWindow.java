/*
 * Shows a full-screen popup with the user's seven-day sign-in streak and lets them sign in for
 * today. The constructor runs initView first, which inflates the layout and looks up every view,
 * then setSign, which renders the given SignedData; setSign depends on those views, so this order
 * must hold. Tapping the sign label posts a request with the current user id. On a successful
 * reply the shared SignedData is updated from the response, setSign repaints, and an
 * OnRefreshIntegral event goes out on the default EventBus. show centers the popup over the parent
 * view and plays the entry animation on the inner panel.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.OnRefreshIntegral;
import com.sydanix.icommunity.data.SignedData;
import com.sydanix.icommunity.data.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到信息弹窗
 */
public class SignInfoPopupWindow extends PopupWindow {

    private Context mContext;
    private View parentView;

    /**
     * Outer layout of the popup; a tap on it dismisses the window.
     */
    private RelativeLayout popRL;
    /**
     * Inner panel that the entry animation runs on each time the popup is shown.
     */
    private LinearLayout popLL;
    private Animation showAni;

    /**
     * Streak markers for days one to seven; setSign checks the first N of them for an N-day
     * streak.
     */
    private RadioButton oneRB;
    private RadioButton twoRB;
    private RadioButton threeRB;
    private RadioButton fourRB;
    private RadioButton fiveRB;
    private RadioButton sixRB;
    private RadioButton sevenRB;
    
    private RadioButton oneDayRB;
    private RadioButton twoDayRB;
    private RadioButton threeDayRB;
    private RadioButton fourDayRB;
    private RadioButton fiveDayRB;
    private RadioButton sixDayRB;
    private RadioButton sevenDayRB;
    
    /**
     * Connectors between adjacent days. There is none between day three and day four, so at most
     * five connectors are ever checked.
     */
    private RadioButton line12RB;
    private RadioButton line23RB;
    private RadioButton line45RB;
    private RadioButton line56RB;
    private RadioButton line67RB;
    
    /**
     * Two status lines that show text about today's sign-in; they are hidden until today is
     * signed.
     */
    private RadioButton oneInfoRB;
    private RadioButton twoInfoRB;

    private SignedData signedData;
    
    private TextView signRuleTV;
    private TextView signTV;
    
    /**
     * Request body reused for every sign-in call and cleared before each one.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    public SignInfoPopupWindow(Context mContext, View parentView, SignedData signedData) {
        this.mContext = mContext;
        this.parentView = parentView;
        this.signedData = signedData ;
        initView();
        setSign();
    }

    /**
     * Only ever checks buttons and never unchecks them, so it relies on the fresh layout (or an
     * earlier, shorter streak) for the unchecked state. A streak outside 1..7 matches no case and
     * checks nothing. For example, a streak of 3 checks days one to three, their labels, and the
     * 1-2 and 2-3 connectors.
     */
    private void setSign(){
        signRuleTV.setText(signedData.getRuleInfo());
        // Any value other than 1 is treated as not signed: the sign label shows and the status
        // lines are hidden. INVISIBLE keeps their space in the layout.
        if(signedData.getIsTodaySigned() == 1){ //今天已经签到了
            signTV.setVisibility(View.INVISIBLE);
            oneInfoRB.setVisibility(View.VISIBLE);
            twoInfoRB.setVisibility(View.VISIBLE);
            // Unchecked status lines mark the plain "already signed" state; the success handler
            // checks them after a fresh sign-in.
            oneInfoRB.setChecked(false);
            twoInfoRB.setChecked(false);
            oneInfoRB.setText("今天已经签到啦!");
            twoInfoRB.setText(signedData.getSignedInfo());
        }else{
            signTV.setVisibility(View.VISIBLE);
            oneInfoRB.setVisibility(View.INVISIBLE);
            twoInfoRB.setVisibility(View.INVISIBLE);
        }
        // Each case repeats every check from the cases below it, so an N-day streak fills days
        // 1..N cumulatively.
        switch (signedData.getContinuousSignedDay()){
            case 1:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                break;
            case 2:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                line12RB.setChecked(true);
                break;
            case 3:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                threeRB.setChecked(true);
                threeDayRB.setChecked(true);
                line12RB.setChecked(true);
                line23RB.setChecked(true);
                break;
            // Days one to four are checked, but only the 1-2 and 2-3 connectors, because no 3-4
            // connector exists.
            case 4:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                threeRB.setChecked(true);
                threeDayRB.setChecked(true);
                fourRB.setChecked(true);
                fourDayRB.setChecked(true);
                line12RB.setChecked(true);
                line23RB.setChecked(true);
                break;
            case 5:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                threeRB.setChecked(true);
                threeDayRB.setChecked(true);
                fourRB.setChecked(true);
                fourDayRB.setChecked(true);
                fiveRB.setChecked(true);
                fiveDayRB.setChecked(true);
                line12RB.setChecked(true);
                line23RB.setChecked(true);
                line45RB.setChecked(true);
                break;
            case 6:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                threeRB.setChecked(true);
                threeDayRB.setChecked(true);
                fourRB.setChecked(true);
                fourDayRB.setChecked(true);
                fiveRB.setChecked(true);
                fiveDayRB.setChecked(true);
                sixRB.setChecked(true);
                sixDayRB.setChecked(true);
                line12RB.setChecked(true);
                line23RB.setChecked(true);
                line45RB.setChecked(true);
                line56RB.setChecked(true);
                break;
            case 7:
                oneRB.setChecked(true);
                oneDayRB.setChecked(true);
                twoRB.setChecked(true);
                twoDayRB.setChecked(true);
                threeRB.setChecked(true);
                threeDayRB.setChecked(true);
                fourRB.setChecked(true);
                fourDayRB.setChecked(true);
                fiveRB.setChecked(true);
                fiveDayRB.setChecked(true);
                sixRB.setChecked(true);
                sixDayRB.setChecked(true);
                sevenRB.setChecked(true);
                sevenDayRB.setChecked(true);
                line12RB.setChecked(true);
                line23RB.setChecked(true);
                line45RB.setChecked(true);
                line56RB.setChecked(true);
                line67RB.setChecked(true);
                break;
        }
    }

    private void initView() {
        // Inflated with no parent and then set as the window's content, so the full-window size
        // set below controls the layout.
        View view = View.inflate(mContext, R.layout.pop_win_sign_info, null);
        popRL = (RelativeLayout) view.findViewById(R.id.rl_pop_sign);
        popRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInfoPopupWindow.this.dismiss();
            }
        });

        popLL = (LinearLayout) view.findViewById(R.id.ll_pop_sign);
        // Loaded once here and reused by every show.
        showAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable together let a touch outside the window dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        update();
        
        oneRB = (RadioButton) view.findViewById(R.id.one_rb);
        twoRB = (RadioButton) view.findViewById(R.id.two_rb);
        threeRB = (RadioButton) view.findViewById(R.id.three_rb);
        fourRB = (RadioButton) view.findViewById(R.id.four_rb);
        fiveRB = (RadioButton) view.findViewById(R.id.five_rb);
        sixRB = (RadioButton) view.findViewById(R.id.six_rb);
        sevenRB = (RadioButton) view.findViewById(R.id.seven_rb);
        
        oneDayRB = (RadioButton) view.findViewById(R.id.one_day_rb);
        twoDayRB = (RadioButton) view.findViewById(R.id.two_day_rb);
        threeDayRB = (RadioButton) view.findViewById(R.id.three_day_rb);
        fourDayRB = (RadioButton) view.findViewById(R.id.four_day_rb);
        fiveDayRB = (RadioButton) view.findViewById(R.id.five_day_rb);
        sixDayRB = (RadioButton) view.findViewById(R.id.six_day_rb);
        sevenDayRB = (RadioButton) view.findViewById(R.id.seven_day_rb);
        
        line12RB = (RadioButton) view.findViewById(R.id.one_line_rb);
        line23RB = (RadioButton) view.findViewById(R.id.two_line_rb);
        line45RB = (RadioButton) view.findViewById(R.id.four_line_rb);
        line56RB = (RadioButton) view.findViewById(R.id.five_line_rb);
        line67RB = (RadioButton) view.findViewById(R.id.six_line_rb);

        oneInfoRB = (RadioButton) view.findViewById(R.id.one_sign_info);
        twoInfoRB = (RadioButton) view.findViewById(R.id.two_sign_info);

        signRuleTV = (TextView) view.findViewById(R.id.tv_sign_rule);
        signTV = (TextView) view.findViewById(R.id.do_sign_tv);
        // Each tap sends a new sign-in request; the label is hidden again only after a successful
        // reply.
        signTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSign();
            }
        });

    }

    public void show() {
        // Zero offsets put the popup at the exact center of the parent's window.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Overridden so that any caller showing the popup, not only show, gets the animation.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation starts on the panel just before the window is attached.
        popLL.startAnimation(showAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void doSign(){
        // Clearing first means the body holds only userId, even though the map outlives each call.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // Netroid runs the request and delivers the JSON reply to the listener.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_SIGN, params, new NetResponseListener()));
    }
    
    /**
     * Inner class, so it reads and updates the popup's SignedData and views directly.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(response.getBoolean("success")){
                    // The event is posted before the data fields are parsed, so it still goes out
                    // when a missing field makes the parse below throw.
                    EventBus.getDefault().post(new OnRefreshIntegral());
                    signedData.setContinuousSignedDay(response.getJSONObject("data").getInt("continuousSignedDay"));
                    signedData.setSignedInfo(response.getJSONObject("data").getString("signedInfo"));
                    signedData.setIsTodaySigned(1);
                    // setSign writes the "already signed" texts and unchecks the status lines; the
                    // lines after it must run later to replace those with the success state.
                    setSign();
                    oneInfoRB.setChecked(true);
                    twoInfoRB.setChecked(true);
                    oneInfoRB.setText("签到成功");
                    twoInfoRB.setText(signedData.getSignedInfo());
                }else {
                    // On a failure reply the server's msg is shown as a toast and the popup stays
                    // unchanged.
                    ToastUtil.toast(mContext,response.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; whatever was updated before the exception
                // stays, and the rest is skipped.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Defers to the base listener's error handling with no popup-specific step.
            super.onError(error);
        }
    }
}

/*
 * Shows a full-screen popup at the bottom of the screen where the user types an amount. Each edit
 * shows that amount multiplied by 100 as points, and the confirm button checks those points
 * against the account's available points. The constructor inflates the layout, shows the window at
 * once and reads the maximum from UserInfo. On confirm, a valid converted value is stored as
 * selInteger, which can be read through getSelInteger after the window closes.
 */
package com.sydanix.icommunity.widget;

import java.math.BigInteger;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

public class IntegralPopupWindow extends PopupWindow implements TextWatcher,
        View.OnClickListener {

    private static final Log logger = LogFactory.getLog(IntegralPopupWindow.class);
    private Context mContext;

    private View parentView;

    /** 输入框 **/
    private EditText et_input;

    /** 换算后的积分 **/
    private TextView tv_input;

    /** 可用积分 **/
    private TextView tv_avaluable;

    private String selInteger;

    /**
     * The available points, or 0 when UserInfo has none; confirm uses it as the upper bound.
     */
    private Integer maxInteger;

    private TextView tv_confirm;

    private RelativeLayout integral_pop_rl, integral_pop_rl_dis;

    public IntegralPopupWindow(Context mContext, View parent) {
        this.mContext = mContext;
        this.parentView = parent;

        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_integral, null);

        integral_pop_rl_dis = (RelativeLayout) view.findViewById(R.id.rl_integral_dis);
        integral_pop_rl_dis.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Any touch on the outer area dismisses; returning false leaves the event
                // unconsumed.
                return false;
            }
        });
        integral_pop_rl = (RelativeLayout) view.findViewById(R.id.rl_integral_pop);
        tv_confirm = (TextView) view.findViewById(R.id.tv_intgeral_confirm);
        tv_confirm.setOnClickListener(this);
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);

        this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置允许在外点击消失
        this.setOutsideTouchable(true);

        // The window is shown from inside the constructor, before the input views are looked up,
        // so parentView must be able to host it when the constructor runs.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // 刷新状态
        this.update();

        tv_input = (TextView) view.findViewById(R.id.tv_integral);

        et_input = (EditText) view.findViewById(R.id.et_integral);
        et_input.addTextChangedListener(this);

        tv_avaluable = (TextView) view.findViewById(R.id.tv_availvale_num);
        // Concatenating with "" turns a null value into the text "null", so that case falls back
        // to a maximum of 0.
        if (!TextUtils.isEmpty("" + UserInfo.getUserInfo().getAccountPoint())
                && !("" + UserInfo.getUserInfo().getAccountPoint()).equals("null")) {

            maxInteger = UserInfo.getUserInfo().getAccountPoint();
        } else {
            maxInteger = 0;
        }
        tv_avaluable.setText(maxInteger + "分");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, or a value equal to zero such as "0" or "000", clears the result.
        if (s.toString().equals("") || new BigInteger(s.toString().trim()).signum() == 0) {
            tv_input.setText("");
        } else {
            // The typed amount is scaled by 100, so "5" shows "500".
            tv_input.setText(new BigInteger(s.toString().trim()).multiply(BigInteger.valueOf(100)) + "");
        }
    }

    public String getSelInteger() {
        return selInteger;
    }

    public void setSelInteger(String selInteger) {
        this.selInteger = selInteger;
    }

    @Override
    public void onClick(View v) {

        // 校验可用积分
        if (!TextUtils.isEmpty(tv_input.getText().toString())) {
            // The check uses the converted points, not the raw input. With maxInteger 300, an
            // input of 3 (300 points) passes, while 4 (400 points) shows the toast and keeps the
            // window open.
            if (new BigInteger(tv_input.getText().toString()).compareTo(BigInteger.valueOf(maxInteger)) > 0) {
                ToastUtil.toast(mContext, "超过当前可用积分");
            } else {
                // selInteger holds the converted points as a decimal string.
                setSelInteger(tv_input.getText().toString());
                dismiss();
            }
        } else {
            // An empty result closes the window without touching selInteger, so it keeps any
            // earlier value, or null.
            dismiss();
        }
    }
}

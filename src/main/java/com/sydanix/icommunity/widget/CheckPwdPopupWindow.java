/*
 * Collects a payment password in a full-screen popup that shows the amount to pay, using an
 * on-screen number keyboard that feeds a PwdEditView. Constructing it shows the window at the
 * bottom of the anchor, with a fade-in for the cash panel and a slide-in for the keyboard. onKey
 * deletes, cancels and dismisses, or appends a character for each key. The completed entry is
 * passed to onComplete, which toasts it.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;

/**
 * 验证码输入框--密码
 */
public class CheckPwdPopupWindow extends PopupWindow implements KeyboardView.OnKeyboardActionListener, PwdEditView.onInputCompleteListener {
    /**
     * These hold the same values as Keyboard.KEYCODE_CANCEL (-3) and Keyboard.KEYCODE_DELETE (-5),
     * which onKey switches on directly.
     */
    public static final int KEY_EVENT_BACK = -3;
    public static final int KEY_EVENT_DEL = -5;

    private Context mContext;
    private View parentView;
    private KeyboardView codeKV;
    private PwdEditView codePEV;
    private TextView priceTV;
    private Keyboard keyboard;
    private LinearLayout cashLL;
    /**
     * The amount to pay, passed in as a string and shown as given, without formatting.
     */
    private String cashPrice;


    /**
     * @param context Context
     * @param view    View
     * @param price  金額
     */
    public CheckPwdPopupWindow(Context context, View view, String price) {
        mContext = context;
        parentView = view;
        cashPrice = price;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_check_pwd, null);
        codeKV = (KeyboardView) view.findViewById(R.id.number_kv);
        codePEV = (PwdEditView) view.findViewById(R.id.et_pwd_cash);
        cashLL = (LinearLayout) view.findViewById(R.id.ll_pwd_cash);
        priceTV = (TextView) view.findViewById(R.id.price_tv);
        // The animations start before the window is shown, so the panel fades in and the keyboard
        // slides up as the popup opens.
        Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.pop_fade_ins);
        cashLL.startAnimation(anim1);
        Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        codeKV.startAnimation(anim2);

        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        this.update();
        // Keys are defined by the number_keyboard XML resource, and their codes arrive in onKey.
        keyboard = new Keyboard(mContext, R.xml.number_keyboard);
        codeKV.setKeyboard(keyboard);

        codeKV.setOnKeyboardActionListener(this);
        codePEV.setOnInputCompleteListener(this);
        // Shows the price_flag resource string followed by the raw price; a price of "12.50" is
        // displayed exactly as "12.50" after the flag.
        priceTV.setText(mContext.getResources().getString(R.string.price_flag) + cashPrice);
    }

    /**
     * This and the other empty callbacks are required by the listener interface; only onKey
     * handles input.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                codePEV.delInputText();
                break;

            case Keyboard.KEYCODE_CANCEL:
                // Clears the partly entered password before closing, so nothing typed stays in the
                // view.
                codePEV.resetInput();
                this.dismiss();
                break;

            default:
                // Any other key code is treated as a character code, so code 48 appends "0".
                codePEV.setInputText(Character.toString((char) primaryCode));
                break;
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }


    @Override
    public void swipeUp() {

    }

    @Override
    public void onComplete(String pwd) {
        // The finished password is only toasted here; no further handling follows completion.
        ToastUtil.toast(mContext, pwd);
    }
}

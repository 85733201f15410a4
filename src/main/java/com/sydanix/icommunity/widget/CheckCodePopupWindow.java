/*
 * Collects a code in a full-screen popup, using an on-screen number keyboard that feeds a
 * PwdEditView. Constructing it shows the window at the bottom of the anchor, fading in the code
 * panel and sliding in the keyboard. onKey routes each key: delete removes the last character,
 * cancel clears the input and dismisses, and every other key code is appended as a character. When
 * the PwdEditView reports a complete entry, the entered string is toasted.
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
 * 验证码输入框
 */
public class CheckCodePopupWindow extends PopupWindow implements View.OnClickListener,
        KeyboardView.OnKeyboardActionListener, PwdEditView.onInputCompleteListener {
    private Context mContext;
    private View parentView;
    private KeyboardView codeKV;
    private PwdEditView codePEV;
    private TextView tv_confirm;
    private Keyboard keyboard;
    private LinearLayout codeLL;

    public CheckCodePopupWindow(Context context, View view) {
        mContext = context;
        parentView = view;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_check_code, null);
        codeKV = (KeyboardView) view.findViewById(R.id.number_kv);
        codePEV = (PwdEditView) view.findViewById(R.id.et_pwd_code);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        codeLL = (LinearLayout) view.findViewById(R.id.ll_code_show);
        // Both animations start while the views are attached to the popup being shown, so the
        // panel fades in as the keyboard rises from the bottom.
        Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.pop_fade_ins);
        codeLL.startAnimation(anim1);
        Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        codeKV.startAnimation(anim2);

        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        this.update();
        // The key layout comes from the number_keyboard XML resource, and the KeyboardView reports
        // its keys to onKey.
        keyboard = new Keyboard(mContext, R.xml.number_keyboard);
        codeKV.setKeyboard(keyboard);

        tv_confirm.setOnClickListener(this);
        codeKV.setOnKeyboardActionListener(this);
        codePEV.setOnInputCompleteListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so tapping the confirm text currently does nothing.
        switch (v.getId()) {
        }
    }

    /**
     * Only onKey acts on input; this and the other empty callbacks exist because
     * KeyboardView.OnKeyboardActionListener requires them.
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
                // The input is reset before dismissing, so a half-typed code is cleared.
                codePEV.resetInput();
                this.dismiss();
                break;

            default:
                // Any other key code is taken as a character code; code 49 appends "1".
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
        // Receives the finished code from the PwdEditView and only displays it in a toast.
        ToastUtil.toast(mContext, pwd);
    }
}

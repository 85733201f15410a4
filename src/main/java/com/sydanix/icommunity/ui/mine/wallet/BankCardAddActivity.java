/*
 * Collects a card category, a card number and a phone number for adding a bank card, then opens a
 * verification-code popup. Tapping the category text hides the keyboard and then creates or
 * toggles a BankCardPopupWindow that is given that text view. Tapping the send text checks the
 * fields in order and opens a CheckCodePopupWindow only if all of them pass. Both popups are kept
 * in fields so that later taps can dismiss or reshow them.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.util.ValidationUtils;
import com.sydanix.icommunity.widget.BankCardPopupWindow;
import com.sydanix.icommunity.widget.CheckCodePopupWindow;

public class BankCardAddActivity extends BaseActivity {
    private TextView cardCategoryTV, sendTV;
    private EditText cardET, phoneET;

    private BankCardPopupWindow BPW;
    private CheckCodePopupWindow CCPW;

    private Animation shake;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_add);
        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle("添加银行卡");

        initView();
    }

    private void initView() {
        // The keyboard manager and the shake animation are loaded once and shared by both click
        // handlers; each use of imm is null-checked.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        cardET = (EditText) findViewById(R.id.et_card_num);
        phoneET = (EditText) findViewById(R.id.et_card_phone);

        cardCategoryTV = (TextView) findViewById(R.id.tv_card_category);
        cardCategoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed through the decor view's window token before the popup is
                // touched.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                // The first tap constructs the popup. Later taps toggle it: they dismiss it when
                // it is showing and otherwise show it at the bottom of the window, anchored
                // through the tapped view.
                if (BPW == null) {
                    BPW = new BankCardPopupWindow(BankCardAddActivity.this, cardCategoryTV);
                } else if (BPW.isShowing()) {
                    BPW.dismiss();
                } else {
                    BPW.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        sendTV = (TextView) findViewById(R.id.tv_send_code);
        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: category, card number, phone present, phone format.
                // The first failure focuses and shakes the field, or shows a toast for a bad phone
                // format, and then returns, so no popup opens. Values are trimmed, so input made
                // only of spaces counts as empty.
                if (TextUtils.isEmpty(cardCategoryTV.getText().toString().trim())) {
                    cardCategoryTV.requestFocus();
                    cardCategoryTV.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(cardET.getText().toString().trim())) {
                    cardET.requestFocus();
                    cardET.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(phoneET.getText().toString().trim())) {
                    phoneET.requestFocus();
                    phoneET.startAnimation(shake);
                    return;
                }
                if (!ValidationUtils.isMobileNO(phoneET.getText().toString().trim())) {
                    ToastUtil.toast(BankCardAddActivity.this, "请输入正确的手机号码!");
                    return;
                }

                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                // A showing code popup is dismissed by this tap; a closed one is replaced by a new
                // popup anchored on the send view instead of being reshown.
                if (CCPW == null) {
                    CCPW = new CheckCodePopupWindow(BankCardAddActivity.this, v);
                } else if (CCPW.isShowing()) {
                    CCPW.dismiss();
                } else {
                    CCPW = null;
                    CCPW = new CheckCodePopupWindow(BankCardAddActivity.this, v);
                }

            }
        });

    }

}

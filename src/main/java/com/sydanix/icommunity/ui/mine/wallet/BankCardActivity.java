/*
 * Shows the bank card screen and opens BankCardAddActivity when its empty-state add text is
 * tapped, using an intent built once in initView.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class BankCardActivity extends BaseActivity {
    private TextView emptyAddTV;
    private Intent turnToAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_bank_card);
        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle("银行卡");

        initView();
    }

    private void initView() {
        // Built once and reused for every tap, since it carries no extras.
        turnToAdd = new Intent(this, BankCardAddActivity.class);

        emptyAddTV = (TextView) findViewById(R.id.tv_card_add_empty);
        emptyAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(turnToAdd);
            }
        });

    }

}

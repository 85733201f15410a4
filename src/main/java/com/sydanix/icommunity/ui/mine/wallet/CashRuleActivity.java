/*
 * Shows the cash coupon rules as a list beneath two decoded header images. onPreLoad decodes both
 * bitmaps. onLoadFinish sets the layout, places the bitmaps and fills the list from the reply.
 * onDestroy recycles the bitmaps.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CashRule;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.widget.adapter.CashRuleListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashRuleActivity extends LoggedLoadingBaseActivity {
    private TextView backTV;
    private ListViewForScrollView ruleLV;

    private CashRuleListAdapter cashRuleListAdapter;
    private List<CashRule> rules = new ArrayList<>();

    /**
     * Decoded in onPreLoad and held by this activity until onDestroy recycles them.
     */
    private Bitmap titleBack, waveBack;
    private ImageView backIV, waveIV;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        BitmapFactory.Options titleOp = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, which is half the memory of ARGB_8888
        // but gives up transparency.
        titleOp.inPreferredConfig = Bitmap.Config.RGB_565;
        titleBack = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.pic_cashrule_new, titleOp);

        BitmapFactory.Options waveOp = new BitmapFactory.Options();
        waveOp.inPreferredConfig = Bitmap.Config.RGB_565;
        waveBack = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.pic_cashrule_wave, waveOp);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The rules request needs no parameters, so an empty map is passed.
        return new LoadConfig("", AppConfig.NetWork.URI_USER_CASH_RULE, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
        setContentView(R.layout.activity_cash_rule);

        initView();
        setData(result);
    }

    private void initView() {
        backIV = (ImageView) findViewById(R.id.iv_rule_back);
        // Relies on onPreLoad having decoded titleBack and waveBack; a null bitmap leaves the
        // image view empty.
        backIV.setImageBitmap(titleBack);

        waveIV = (ImageView) findViewById(R.id.iv_rule_back_wave);
        waveIV.setImageBitmap(waveBack);

        ruleLV = (ListViewForScrollView) findViewById(R.id.lv_rules);

        backTV = (TextView) findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashRuleActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is null-checked because decodeResource returns null when a resource cannot
        // be decoded; recycle frees its pixel memory after super.onDestroy.
        if (titleBack != null) {
            titleBack.recycle();
        }
        if (waveBack != null) {
            waveBack.recycle();
        }
    }

    private void setData(JSONObject result) {
        logger.debug(result);
        try {
            // The list is filled only when the reply's success flag is true. Otherwise, or on a
            // parse error, the list view gets no adapter and stays empty.
            if (result.getBoolean("success")) {
                rules = JsonUtil.toBeanList(result.getJSONArray("data"), CashRule.class);
                cashRuleListAdapter = new CashRuleListAdapter(this, rules);
                ruleLV.setAdapter(cashRuleListAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Collects a star rating and a text comment for an advice, report or repair record and posts them
 * to the server. The EVA_TYPE extra picks the endpoint in onCreate and the id parameter name in
 * doEva, and EVA_ID supplies the id value. The score starts at 5 and follows the rating bar. A
 * reply with success true shows the server message, sets RESULT_OK and finishes; any other outcome
 * keeps the screen open so the user can submit again.
 */
package com.sydanix.icommunity.ui.homePage.manager.advice;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommEvaActivity extends BaseActivity {
    public static final String EVA_TYPE = "eva_type";
    public static final String EVA_ID = "eva_id";
    public static final String EVA_TYPE_ADVICE = "eva_advice";
    public static final String EVA_TYPE_REPORT = "eva_report";
    public static final String EVA_TYPE_REPAIR = "eva_repair";

    private RatingBar evaRB;
    private EditText commentET;
    private TextView finishTV;
    /**
     * Starts at 5 to match the stars set in initView; the rating listener overwrites it on each
     * change.
     */
    private int score = 5;

    private TextView evaTV;
    private String evaType;
    private String evaId;
    private ArrayMap<String, Object> evaParams = new ArrayMap<>();
    private String evaUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_eva);
        ((ICApp) getApplicationContext()).allAct.add(this);
        setTitle("评价");
        initView();
        evaType = getIntent().getStringExtra(EVA_TYPE);
        evaId = getIntent().getStringExtra(EVA_ID);
        // A type that matches none of the three constants leaves evaUrl null and adds no id
        // parameter in doEva.
        if (evaType.equals(EVA_TYPE_ADVICE)) {
            evaUrl = AppConfig.NetWork.URI_ADVICE_EVA;
        } else if (evaType.equals(EVA_TYPE_REPORT)) {
            evaUrl = AppConfig.NetWork.URI_REPORT_EVA;
        } else if (evaType.equals(EVA_TYPE_REPAIR)) {
            evaUrl = AppConfig.NetWork.URI_REPAIR_EVALUATE;
        }
    }

    private void initView() {
        evaRB = (RatingBar) findViewById(R.id.rb_comm_eva);
        evaRB.setStar(score);
        evaRB.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                // The label field evaTV is only found at the end of initView, but this callback
                // reads the field when the rating changes, so a later user change finds it set.
                score = RatingCount;
                // Ratings from 0 to 5 each get a fixed satisfaction label; any other value updates
                // the score but leaves the label unchanged.
                switch (RatingCount) {
                    case 0:
                        evaTV.setText("差评");
                        break;
                    case 1:
                        evaTV.setText("很不满意");
                        break;
                    case 2:
                        evaTV.setText("不满意!");
                        break;
                    case 3:
                        evaTV.setText("一般");
                        break;
                    case 4:
                        evaTV.setText("满意");
                        break;
                    case 5:
                        evaTV.setText("很满意");
                        break;
                }
            }
        });
        commentET = (EditText) findViewById(R.id.et_comm_eva);
        finishTV = (TextView) findViewById(R.id.tv_comm_eva_finish);
        finishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEva();
            }
        });
        evaTV = (TextView) findViewById(R.id.tv_comm_eva);

    }

    private void doEva() {
        // The parameter map is rebuilt on each submit, so a retry after a failed request sends
        // only the current score, comment and id.
        evaParams.clear();
        evaParams.put("score", score);
        // The comment is trimmed first, so a blank or whitespace-only entry is replaced by the
        // fixed default text.
        if (!TextUtils.isEmpty(commentET.getText().toString().trim())) {
            evaParams.put("evaluate", commentET.getText().toString().trim());
        } else {
            evaParams.put("evaluate", "这用户很懒，什么也没说");
        }

        // The id goes out as adviceId, reportId or repairId depending on the type. For example, a
        // repair evaluation with id 42 and 4 stars sends score 4 and repairId "42".
        if (evaType.equals(EVA_TYPE_ADVICE)) {
            evaParams.put("adviceId", evaId);
        } else if (evaType.equals(EVA_TYPE_REPORT)) {
            evaParams.put("reportId", evaId);
        } else if (evaType.equals(EVA_TYPE_REPAIR)) {
            evaParams.put("repairId", evaId);
        }

        NetResponseListener normalListener = new NetResponseListener();
        JsonObjectPostRequest request = new JsonObjectPostRequest(evaUrl, evaParams, normalListener);
        // Every tap on the finish button queues a new request built from the current inputs.
        Netroid.addRequest(request);
    }

    /**
     * post请求成功回调监听
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {

            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                // On success this screen closes with RESULT_OK; AdviceDetailActivity, on getting
                // any result for its refresh request, then finishes itself too.
                if (response.getBoolean("success")) {
                    ToastUtil.toast(CommEvaActivity.this, response.getString("msg"));
                    CommEvaActivity.this.setResult(RESULT_OK);
                    CommEvaActivity.this.finish();
                } else {
                    //失败
                    ToastUtil.toast(CommEvaActivity.this, response.getString("msg"));
                }
            } catch (JSONException e) {
                // A reply without "success" or "msg" is only printed: no toast appears and the
                // screen stays open.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections get the check-network warning, and every other
            // Netroid error gets the generic request-failed message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(CommEvaActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(CommEvaActivity.this, R.string.warn_request_fail);
            }
        }
    }

}

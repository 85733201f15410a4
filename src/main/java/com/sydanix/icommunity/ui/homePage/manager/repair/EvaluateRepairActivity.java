/*
 * Lets the user rate a repair from 1 to 5 stars with optional text and posts the rating as a JSON
 * request. The repair id comes from the REPAIR_ID extra. score starts at 5 and follows the rating
 * bar. A successful reply closes the screen with RESULT_OK. Otherwise the server's message or a
 * network hint is toasted and the user can submit again.
 */
package com.sydanix.icommunity.ui.homePage.manager.repair;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务评价
 */
public class EvaluateRepairActivity extends BaseActivity {

    /**
     * Intent extra key for the id of the repair being rated. It is read once in initView and sent
     * as "repairId".
     */
    public static final String REPAIR_ID = "repairId";

    private EditText contentET;
    private RatingBar mRatingBar;
    private TextView scoreTextTV;

    private LoadingDialog mLoadingDialog;
    /**
     * Starts at 5 to match the initial stars set in initView. A value of 0 blocks submit.
     */
    private int score = 5;
    private String repairId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_evaluate);
        ((ICApp)getApplicationContext()).allAct.add(this);
        setTitle(R.string.module_evaluate);
        setOnHeaderRightTextClickListener(R.string.btn_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        initView();

    }

    private void initView() {
        repairId = getIntent().getStringExtra(REPAIR_ID);
        mLoadingDialog = new LoadingDialog(this);
        mRatingBar = (RatingBar) findViewById(R.id.score_rb);
        contentET = (EditText)findViewById(R.id.content_et);
        scoreTextTV = (TextView)findViewById(R.id.score_text_tv);

        mRatingBar.setStar(score);
        mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                score = RatingCount;
                // Counts 1 to 5 each get a label; any other count clears the label, although score
                // still takes that value.
                switch (RatingCount) {
                    case 1:
                        scoreTextTV.setText(R.string.evaluate_result_1);
                        break;
                    case 2:
                        scoreTextTV.setText(R.string.evaluate_result_2);
                        break;
                    case 3:
                        scoreTextTV.setText(R.string.evaluate_result_3);
                        break;
                    case 4:
                        scoreTextTV.setText(R.string.evaluate_result_4);
                        break;
                    case 5:
                        scoreTextTV.setText(R.string.evaluate_result_5);
                        break;
                    default:
                        scoreTextTV.setText(null);
                        break;
                }
            }
        });




    }

    //提交评价
    private void submit() {
        Map<String, Object> params = new HashMap<>();
        String content = contentET.getText().toString();
        // Rejects a zero score before any request is built, shaking the rating bar.
        if (score == 0) {
            ToastUtil.shakeAndToast(this, mRatingBar, getString(R.string.hint_evaluate_score));
            return;
        }
       // Empty text sends a fixed default sentence as "evaluate". "evaluateContent" always carries
       // the raw text, which may be empty.
       if (TextUtils.isEmpty(content)) {
           params.put("evaluate", "这用户很懒，什么也没说");
       } else {
           params.put("evaluate", content);
       }

        params.put("repairId", repairId);
        params.put("evaluateScore", score);
        params.put("evaluateContent", content);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_EVALUATE, params, new JsonResponseListener()));
    }


    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            // The dialog is shown or dismissed only while the activity is not finishing, so no
            // dialog call is made on a closing window.
            if (!isFinishing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            if (!isFinishing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // On success the dialog is closed before finish. The server's msg is toasted
                // whether or not the request succeeded, while a JSON parse error is only printed.
                if (success) {
                    if (!isFinishing()) {
                        mLoadingDialog.dismiss();
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                ToastUtil.toast(EvaluateRepairActivity.this, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeouts and lost connections get a check-network hint. Server and all other errors
            // show the same failure text, and the screen stays open.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(EvaluateRepairActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(EvaluateRepairActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(EvaluateRepairActivity.this, R.string.warn_request_fail);
            }
        }
    }

}

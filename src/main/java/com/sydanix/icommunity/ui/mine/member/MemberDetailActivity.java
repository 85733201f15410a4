/*
 * Shows one household member's details and lets the user approve or reject that member.
 * getLoadConfig supplies the title, the member-detail endpoint and the householdId extra as
 * parameters, and onLoadFinish takes the resulting JSONObject, sets the layout, binds the views
 * and fills them in initData. The pass and refuse buttons store a status in authStatus and call
 * check, which posts householdId and that status to the household-auth endpoint. ResponseListener
 * shows a LoadingDialog while that request runs and, on a successful reply, sets RESULT_OK and
 * finishes.
 */
package com.sydanix.icommunity.ui.mine.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Member;
import com.sydanix.icommunity.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailActivity extends LoadingBaseActivity {

    /**
     * Serves both as the intent extra name and as the request parameter name.
     */
    public static final String HOUSEHOLD_ID = "householdId";

    private TextView commuityTV;
    private TextView categoryTV;
    private TextView phoneTV;
    private TextView nameTV;
    private TextView sexTV;
    private TextView idCardTV;
    private TextView expireTimeTV;
    private LinearLayout expireTimeLL;

    private Member mMember;
    private String mHouseholdId;

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<>();
        // Kept in a field because check() later sends the same id; it is null if the extra is
        // absent.
        mHouseholdId = getIntent().getStringExtra(HOUSEHOLD_ID);
        params.put(HOUSEHOLD_ID, mHouseholdId);
        return new LoadConfig(getString(R.string.module_member_detail), AppConfig.NetWork.URI_MEMBER_DETAIL, params);
    }

    // 认证、审核
    private LinearLayout checkMemberLL;
    private TextView checkPassTV;
    private TextView checkRefusedTV;
    /**
     * Holds the status from the last button tap; read only by check().
     */
    private int authStatus;

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
        // The layout is set only here, so the views exist only from this point; initView must run
        // before initData, which writes to them.
        setContentView(R.layout.activity_member_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        setTitle(R.string.module_member_detail);
        initView();
        initData(data);
    }

    private LoadingDialog loadingDialog;

    private void initView() {
        // Created once and reused for every review request.
        loadingDialog = new LoadingDialog(this);

        commuityTV = (TextView) findViewById(R.id.select_community_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);
        phoneTV = (TextView) findViewById(R.id.phone_tv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        sexTV = (TextView) findViewById(R.id.sex_tv);
        idCardTV = (TextView) findViewById(R.id.id_card_tv);
        expireTimeTV = (TextView) findViewById(R.id.expire_time_tv);
        expireTimeLL = (LinearLayout) findViewById(R.id.expire_time_ll);

        checkMemberLL = (LinearLayout)findViewById(R.id.ll_check_member);
        checkPassTV = (TextView)findViewById(R.id.tv_check_pass);
        checkRefusedTV = (TextView)findViewById(R.id.tv_check_refused);

        checkPassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is held in a field for check(), from the pass or the refused button.
                authStatus = UserInfo.STATUS_AUTH_SUCCESS;
                check();
            }
        });

        checkRefusedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authStatus = UserInfo.STATUS_AUTH_FAIL;
                check();
            }
        });
    }

    // 审核
    private void check() {
        // Sends the stored household id together with the status chosen by the button, e.g.
        // STATUS_AUTH_FAIL after a tap on refuse.
        Map<String,Object> params = new HashMap<>();
        params.put("householdId",mHouseholdId);
        params.put("authStatus",authStatus);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_AUTH_HOUSEHOLD,
                params,new ResponseListener()));
    }

    private void initData(JSONObject data) {
        try {
            logger.debug(data);
            boolean success = data.getBoolean("success");
            // "data" is read before success is checked, so a failed reply without a data object
            // lands in the catch and gets the same toast as a parse error.
            JSONObject info = data.getJSONObject("data");
            if (success) {
                mMember = JsonUtil.toBean(info, Member.class);
                commuityTV.setText(mMember.getCommunityName());
                categoryTV.setText(mMember.getCategoryText());
                phoneTV.setText(mMember.getUserPhone());
                nameTV.setText(mMember.getName());
                // A sex of 1 shows sex_man and any other non-null value shows sex_woman; null
                // leaves the view as the layout defines it.
                if (mMember.getSex() != null) {
                    sexTV.setText(mMember.getSex() == 1 ? R.string.sex_man : R.string.sex_woman);
                }
                idCardTV.setText(mMember.getIdCard());
                // A null or empty expiry time is shown as the unlimited text.
                expireTimeTV.setText(TextUtils.isEmpty(mMember.getExpireTime()) ? getString(R.string.unlimited_expire_time) : mMember.getExpireTime());
                // The review buttons show for unauthenticated or rejected members and are hidden
                // for approved ones; any other status keeps the layout's default visibility.
                if (mMember.getAuthStatus() == UserInfo.STATUS_UNAUTH || mMember.getAuthStatus() == UserInfo.STATUS_AUTH_FAIL) {
                    checkMemberLL.setVisibility(View.VISIBLE);
                } else if (mMember.getAuthStatus() == UserInfo.STATUS_AUTH_SUCCESS) {
                    checkMemberLL.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.toast(this, getString(R.string.fail_process));
            }
        } catch (JSONException e) {
            ToastUtil.toast(this, getString(R.string.fail_process));
            e.printStackTrace();
        }
    }

    public class ResponseListener extends BasicResponseListener<JSONObject>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only while the activity is not finishing, so its window is not
            // touched during teardown. It is dismissed whenever it is showing.
            if (!MemberDetailActivity.this.isFinishing()){
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The server's msg is toasted whatever the outcome; if "msg" is missing, the
                // exception skips the success check, so the screen stays open.
                ToastUtil.toast(MemberDetailActivity.this, response.getString("msg"));
                if (response.getBoolean("success")) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Only network and server errors give a toast; other error types pass silently, and
            // onFinish still dismisses the dialog.
            if (error instanceof TimeoutError || error instanceof NoConnectionError){
                ToastUtil.toast(MemberDetailActivity.this,R.string.warn_check_network);
            } else if (error instanceof ServerError){
                ToastUtil.toast(MemberDetailActivity.this,R.string.warn_request_fail);
            }
        }
    }
}

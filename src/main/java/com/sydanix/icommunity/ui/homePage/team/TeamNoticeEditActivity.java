/*
 * Lets the user replace a group's notice text and submit it with the finish button in the header.
 * doEdit posts the group id from the launching intent together with the edited text, and a
 * blocking dialog covers the request. After a successful reply the screen closes. Otherwise the
 * server's message or a network hint is shown, and the user stays on the screen to retry.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamNoticeEditActivity extends BaseActivity{

    private EditText noticeET;
    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_notice_edit);
        setTitle("编辑公告");
        initView();
    }

    private void initView(){
        loadingDialog = new LoadingDialog(this);
        noticeET = (EditText) findViewById(R.id.et_team_notice);
        setOnHeaderRightTextClickListener(R.string.btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEdit();
            }
        });
    }

    private void doEdit() {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        // An empty field sends an empty string; otherwise the Editable returned by getText() goes
        // into the map as it is.
        params.put("notice", TextUtils.isEmpty(noticeET.getText()) ? "" : noticeET.getText());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_NOTICE_EDIT,
                params, new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                // The dialog is dismissed before finish() because, once the activity is finishing,
                // the guard in onFinish skips the dismissal.
                if (response.getBoolean("success")) {
                    loadingDialog.dismiss();
                    finish();
                } else {
                    // On failure the screen stays open with the text intact, so the edit can be
                    // sent again.
                    ToastUtil.toast(TeamNoticeEditActivity.this, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeout and no-connection errors get the network hint; any other error gets the
            // generic failure message.
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                ToastUtil.toast(TeamNoticeEditActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(TeamNoticeEditActivity.this, R.string.warn_request_fail);
            }
        }
    }
}

/*
 * Loads a member's nickname for a group, lets the user edit it and saves it back.
 * LoadingBaseActivity fetches the current nickname using getLoadConfig, then onLoadFinish sets the
 * layout and fills the field in initView. The header's finish button calls doEdit, which posts the
 * trimmed name to the same endpoint used for loading, with groupId instead of groupBuyId as the
 * group key. NetResponseListener toasts the server's msg and closes the screen only when success
 * is true.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NickEditActivity extends LoadingBaseActivity {
    private EditText nameET;
    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private Animation shake;

    @Override
    protected LoadConfig getLoadConfig() {
        params.clear();
        params.put("groupBuyId", getIntent().getStringExtra("groupId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        return new LoadConfig("昵称修改", AppConfig.NetWork.URI_TEAM_MEMBER_NICK, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        // The layout is set only after loading succeeds, so initView's view lookups must come
        // after it.
        setContentView(R.layout.activity_nick_edit);

        initView(response);
    }

    private void initView(JSONObject response) {
        loadingDialog = new LoadingDialog(this);
        // Loaded once and replayed each time doEdit rejects an empty name.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        nameET = (EditText) findViewById(R.id.et_edit_name);
        setOnHeaderRightTextClickListener(R.string.btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEdit();
            }
        });

        try {
            // The loaded nickname is filled in as the field's editable text. If "nickname" is
            // missing, the error is only logged and the screen still opens.
            nameET.setText(response.getString("nickname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doEdit() {
        // Blank or whitespace-only names focus and shake the field and send nothing; otherwise the
        // trimmed name is the one sent.
        if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            nameET.requestFocus();
            nameET.startAnimation(shake);
            return;
        }
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        params.put("nickname", nameET.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER_NICK, params, new NetResponseListener()));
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
            try {
                ToastUtil.toast(NickEditActivity.this, response.getString("msg"));

                // When success is false, the screen stays open with the edited text so the user
                // can try again.
                if (response.getBoolean("success")) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The dialog is dismissed even when the activity is finishing, for example after the
            // successful save above.
            loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            // Network errors and other failures get different warnings, and the screen stays open
            // in both cases.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(NickEditActivity.this, R.string.warn_check_network);
            } else {

                ToastUtil.toast(NickEditActivity.this, R.string.warn_request_fail);
            }
        }
    }
}

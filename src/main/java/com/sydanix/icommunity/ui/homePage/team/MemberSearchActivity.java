/*
 * Adds a member to a group by phone number. The header's finish button calls doAdd, which rejects
 * blank input by focusing and shaking the field, and otherwise posts the trimmed phone number with
 * the intent's groupId. The reply's msg is toasted whatever the outcome and the screen stays open,
 * while errors go to the base listener's handling.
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

public class MemberSearchActivity extends BaseActivity {
    private EditText searchET;
    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private Animation shake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);
        setTitle("添加新团员");

        initView();
    }

    private void initView() {
        // Loaded once and replayed on each blank submission.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        loadingDialog = new LoadingDialog(this);
        searchET = (EditText) findViewById(R.id.et_phone_search);
        setOnHeaderRightTextClickListener(R.string.btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAdd();
            }
        });
    }

    private void doAdd() {
        // Whitespace-only input counts as empty, and the same trimmed text is what gets sent
        // below.
        if (TextUtils.isEmpty(searchET.getText().toString().trim())) {
            searchET.requestFocus();
            searchET.startAnimation(shake);
            return;
        }
        params.clear();
        params.put("userPhone", searchET.getText().toString().trim());
        params.put("groupId", getIntent().getStringExtra("groupId"));
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER_ADD, params, new NetResponseListener()));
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
                // Success and failure replies are treated alike here, showing only msg; a reply
                // without msg throws and is only printed.
                ToastUtil.toast(MemberSearchActivity.this, response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // A reply that arrives after the activity has started finishing skips the dismiss,
            // matching the guard on show in onPreExecute.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }
}

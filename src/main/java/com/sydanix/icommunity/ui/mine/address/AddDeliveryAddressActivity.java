/*
 * Collects a name, phone number, address and default flag from a form, validates them, and posts
 * them to the server as a new delivery address for the current user. The confirm button calls
 * submit(), which stops at the first invalid field; otherwise it queues a POST whose callbacks go
 * to ResponseListener. ResponseListener shows a loading dialog while the request runs and toasts
 * the server's message. On a success flag it returns RESULT_OK and closes, so the screen that
 * launched it can reload.
 */
package com.sydanix.icommunity.ui.mine.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.sydanix.corelib.widget.switchview.SwitchView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeliveryAddressActivity extends BaseActivity {
    private EditText nameET;
    private EditText phoneET;
    private EditText addressET;
    private SwitchView defaultSV;
    private Button confirmBTN;

    private LoadingDialog mLoadingDialog;
    /**
     * Fetched once in initView; its user id is sent with every submit from this screen.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_delivery_address);
        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle(R.string.module_add_delivery_address);
        initView();
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        mLoadingDialog = new LoadingDialog(this);

        nameET = (EditText) findViewById(R.id.name_et);
        phoneET = (EditText) findViewById(R.id.phone_et);
        addressET = (EditText) findViewById(R.id.address_et);
        confirmBTN = (Button) findViewById(R.id.confirm_btn);
        defaultSV = (SwitchView) findViewById(R.id.set_default_sv);

        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in the order name, phone, address, and only the first failure is reported: that
     * field shakes, its hint is toasted, and no request is sent. For example, a filled name with
     * an empty phone stops at the phone check and never looks at the address.
     */
    private void submit() {
        String name = nameET.getText().toString();
        String phone = phoneET.getText().toString();
        String address = addressET.getText().toString();
        int state = defaultSV.getState();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.shakeAndToast(this, nameET, getString(R.string.hint_delivery_address_name));
            return;
        }
        // The phone must be non-empty and also pass ValidationUtils.isMobileNO.
        if (TextUtils.isEmpty(phone) || !ValidationUtils.isMobileNO(phone)) {
            ToastUtil.shakeAndToast(this, phoneET, getString(R.string.hint_delivery_address_phone));
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.shakeAndToast(this, addressET, getString(R.string.hint_delivery_address));
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", mUserInfo.getUserId());
        map.put("name", name);
        map.put("phone", phone);
        map.put("address", address);
        // Only the on state is sent as 1; every other state sends 0.
        map.put("isDefault", state == SwitchView.STATE_SWITCH_ON ? 1 : 0);
        // The request is queued and submit returns at once; the outcome arrives later in
        // ResponseListener.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ADD_DELIVERY_ADDRESS, map, new ResponseListener()));
    }

    /**
     * Drives the loading dialog around the request and turns the reply into a toast and, on
     * success, a result for the caller.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            // Runs before the request is sent, so the dialog covers the whole wait.
            mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Both "success" and "msg" must be in the reply; if either is missing, a
                // JSONException sends control to the generic failure toast below.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // The server's message is shown whether or not it reports success; on failure the
                // form stays open with its input for another try.
                ToastUtil.toast(AddDeliveryAddressActivity.this, msg);
                if (success) {
                    // DeliveryAddressActivity reloads its list only when it gets RESULT_OK, so
                    // this line is what makes a new address show up there.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddDeliveryAddressActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and missing connections get the check-network hint; every other error gets
            // the generic request-failed toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(AddDeliveryAddressActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddDeliveryAddressActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddDeliveryAddressActivity.this, R.string.warn_request_fail);
            }

            mLoadingDialog.dismiss();
        }

    }
}

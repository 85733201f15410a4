/*
 * Shows the current user's payment-code binding and lets the user remove it. getLoadConfig
 * supplies the module name, the status endpoint and the user id for the initial load, and
 * onLoadFinish receives the resulting JSON. The layout is inflated only at that point, so the
 * views exist only after a load has finished. The time and status text come from the response's
 * "data" object, mapped onto PayBind. Tapping delete posts the user id to the delete endpoint. The
 * listener shows a loading dialog, toasts the server message, and on success posts
 * RefreshBindEvent and closes the screen.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PayBind;
import com.sydanix.icommunity.data.RefreshBindEvent;
import com.sydanix.icommunity.data.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BindStatusActivity extends LoadingBaseActivity implements
        View.OnClickListener {

    private LoadingDialog loadingDialog;
    private PayBind payBind;
    private TextView timeTV;
    private TextView statusTV;
    private TextView deleteTV;

    /**
     * Shared by the status load and the delete request; each clears the map and puts userId again.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected LoadConfig getLoadConfig() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        return new LoadConfig(getString(R.string.module_code_bind), AppConfig.NetWork.URI_BIND_STATUS, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject obj) throws Exception {
        // setContentView must come before initView, because findViewById would return null without
        // the inflated layout.
        setContentView(R.layout.activity_bind_status);
        initView();
        setData(obj);
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        timeTV = (TextView) findViewById(R.id.tv_bind_time);
        statusTV = (TextView) findViewById(R.id.tv_bind_status);
        deleteTV = (TextView) findViewById(R.id.tv_bind_delete);
        deleteTV.setOnClickListener(this);
    }

    private void setData(JSONObject obj) {
        try {
            // If "data" is missing or not an object, the exception is only logged and both text
            // views keep their layout defaults.
            payBind = JsonUtil.toBean(obj.getJSONObject("data"), PayBind.class);
            timeTV.setText(payBind.getWxBindTime());
            statusTV.setText(payBind.getWxBindStatusText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doDelete() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_BIND_DELETE,
                params, new NetResponseListener()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind_delete:
                doDelete();
                break;

            default:
                break;
        }
    }

    /**
     * Handles only the delete request started by doDelete.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only while the activity is not finishing, and dismissed whenever
            // it is showing.
            if (!BindStatusActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            try {
                logger.debug(object);
                // The server message is shown whether or not the delete succeeded.
                ToastUtil.toast(BindStatusActivity.this, object.getString("msg"));
                if(object.getBoolean("success")){
                    // Other screens listening for RefreshBindEvent can reload the binding state
                    // before this screen closes.
                    EventBus.getDefault().post(new RefreshBindEvent());
                    finish();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, with no toast, so the user sees nothing beyond
                // the dialog closing.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Only TimeoutError gets the network hint here; a NoConnectionError falls through to
            // the generic failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(BindStatusActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(BindStatusActivity.this, R.string.warn_request_fail);
            }

        }

    }
}

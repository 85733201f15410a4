/*
 * Shows one delivery address passed in the intent, lets the user edit and save it, or delete it
 * after a confirmation dialog. initView fills the form from mAddress and builds the dialog once.
 * The confirm button calls submit, the delete row shows the dialog, and the dialog's confirm calls
 * delete. Both requests carry the address id from mAddress, and each has its own listener that
 * shows a loading dialog and toasts the server's message. On success each listener returns
 * RESULT_OK and finishes, which makes DeliveryAddressActivity reload its list.
 */
package com.sydanix.icommunity.ui.mine.address;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.sydanix.corelib.widget.switchview.SwitchView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.DeliveryAddress;
import com.sydanix.icommunity.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressDetailActivity extends BaseActivity {
    private EditText nameET;
    private EditText phoneET;
    private EditText addressET;
    private SwitchView defaultSV;
    private LinearLayout deleteLL;
    private Button confirmBTN;

    /**
     * Extra key under which DeliveryAddressActivity puts the Serializable address when it opens
     * this screen.
     */
    public static final String PARAM_DELIVERY_ADDRESS ="deliveryAddress";
    private LoadingDialog mLoadingDialog;
    private LayoutInflater mLayoutInflater;

    /**
     * The address being edited; its id is what the update and delete requests send.
     */
    private DeliveryAddress mAddress;

    /**
     * Built once in initView and reused; the delete row shows it, and it is dismissed by cancel or
     * by a successful delete.
     */
    private AlertDialog mDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle(R.string.module_add_delivery_address);
        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        // The extra must be present: the lines below call its getters straight away, so a null
        // here fails during onCreate.
        mAddress = (DeliveryAddress) getIntent().getSerializableExtra(PARAM_DELIVERY_ADDRESS);
        mLoadingDialog = new LoadingDialog(this);

        nameET = (EditText) findViewById(R.id.name_et);
        phoneET = (EditText) findViewById(R.id.phone_et);
        addressET = (EditText) findViewById(R.id.address_et);
        deleteLL = (LinearLayout) findViewById(R.id.delete_ll);
        confirmBTN = (Button) findViewById(R.id.confirm_btn);
        defaultSV = (SwitchView) findViewById(R.id.set_default_sv);

        nameET.setText(mAddress.getName());
        phoneET.setText(mAddress.getPhone());
        addressET.setText(mAddress.getAddress());
        // A stored value of 1 turns the switch on; any other value, such as 0, leaves it off.
        defaultSV.setState(mAddress.getIsDefault() == 1);

        // No parent is passed, since the AlertDialog supplies the container through setView.
        View dlgView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) dlgView.findViewById(R.id.content_tv);
        contentTV.setText(R.string.warning_delete);
        TextView cancelTV = (TextView) dlgView.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dlgView.findViewById(R.id.confirm_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the delete runs. DeleteResponseListener dismisses it
                // only on success, so after a failure the user can confirm again or cancel.
                delete();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dlgView);
        mDialog = builder.create();

        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        deleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
    }

    /**
     * Validates in the order name, phone, address and stops at the first empty field, shaking it
     * and toasting its hint. Here the phone only needs to be non-empty.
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
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shakeAndToast(this, phoneET, getString(R.string.hint_delivery_address_phone));
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.shakeAndToast(this, addressET, getString(R.string.hint_delivery_address));
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The address id tells the server which record to update; the user id is read from
        // UserInfo at submit time.
        map.put("addressId", mAddress.getAddressId());
        map.put("userId", UserInfo.getUserInfo().getUserId());
        map.put("name", name);
        map.put("phone", phone);
        map.put("address", address);
        // Only the on state counts as default.
        map.put("isDefault", state == SwitchView.STATE_SWITCH_ON ? 1 : 0);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_DELIVERY_ADDRESS, map, new ResponseListener()));
    }
    
    /**
     * Sends only the address id; the reply goes to DeleteResponseListener.
     */
    private void delete() {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("addressId", mAddress.getAddressId());
    	Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_DELIVERY_ADDRESS, map, new DeleteResponseListener()));
    }

    /**
     * Handles the delete reply; on success it also closes the confirmation dialog.
     */
    private class DeleteResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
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
                // A reply missing "success" or "msg" throws and ends in the generic failure toast,
                // leaving the screen and dialog open.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(DeliveryAddressDetailActivity.this, msg);
                if (success) {
                    // Closes the confirmation dialog before the activity finishes, so it is not
                    // left attached to a closing window.
                    mDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(DeliveryAddressDetailActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_request_fail);
            }

            mLoadingDialog.dismiss();
        }

    }


    /**
     * Handles the update reply in the same way as DeleteResponseListener, without a confirmation
     * dialog to close.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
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
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // The server's message is shown in both outcomes; on failure the edited form stays
                // open.
                ToastUtil.toast(DeliveryAddressDetailActivity.this, msg);
                if (success) {
                    // RESULT_OK is what tells the list screen to reload, so the saved changes
                    // appear there.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(DeliveryAddressDetailActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and missing connections get the check-network hint; all other errors get
            // the generic failure toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(DeliveryAddressDetailActivity.this, R.string.warn_request_fail);
            }

            mLoadingDialog.dismiss();
        }

    }
}

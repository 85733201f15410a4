/*
 * Collects the diner's name, sex, phone and note for a reservation chosen in
 * ReserveStoreSeatsActivity and posts it to the reservation endpoint. initView reads the store,
 * party size, date and meal extras, shows them, and strips their full-width commas for later use.
 * Pressing the button copies the fields and calls doReserve, which checks the phone, fills params
 * and sends a JSON POST through Netroid. JsonResponseListener shows a loading dialog during the
 * request and toasts the server message; on success it opens ReserveOrderDetailActivity with the
 * appointment id and the cleaned values.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.AppointmentData;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.shopping.order.ReserveOrderDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订餐信息
 */
public class ReserveUserInfoActivity extends BaseActivity {
    private TextView backTV;
    private TextView storeNameTV;
    private RadioGroup sexRG;
    private RadioButton ladyRB;
    private RadioButton manRB;
    private EditText userNameET;
    private EditText phoneET;
    private EditText messageET;
    private TextView reserveInfo;
    private Button reserveBtn;

    /**
     * Text of the checked radio button; it starts as the man button's label and is appended to the
     * name when sending.
     */
    private String sex; // 点餐人的性别
    private String customerNum;
    private String date;
    private String dinnerType;
    private String user;
    private String phone;
    private String storeName;
    private LoadingDialog loadingDialog;
    private String message;
    /**
     * Party size as a number, parsed from the label in initView.
     */
    private int count;
    /**
     * LUNCH or DINNER; it stays at its default 0, equal to LUNCH, when the meal type matches
     * neither name.
     */
    private int mealTime;

    private Intent turnToReserveOrderDetail;
    private AppointmentData appointmentData;

    /**
     * Request body kept as a field and reused, so each press overwrites the same keys.
     */
    Map<String, Object> params = new HashMap<String, Object>();
    private int LUNCH=0;
    private int DINNER=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_userinfo);
        ((ICApp) getApplicationContext()).payAct.add(this);
        initView();

    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        backTV = (TextView) findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        storeNameTV = (TextView) findViewById(R.id.tv_store_name);
        storeName = getIntent().getStringExtra("storeName");
        storeNameTV.setText(storeName);
        sexRG = (RadioGroup) findViewById(R.id.rg_sex);
        ladyRB = (RadioButton) findViewById(R.id.rg_lady);
        manRB = (RadioButton) findViewById(R.id.rg_man);
        userNameET = (EditText) findViewById(R.id.et_user_name);
        phoneET = (EditText) findViewById(R.id.et_user_phone);
        messageET = (EditText) findViewById(R.id.et_message);

        sex = (String) manRB.getText(); // 默认为男

        // Keeps the two buttons and sex in step with the checked id; any other id falls back to
        // man.
        sexRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == manRB.getId()) {
                    manRB.setChecked(true);
                    ladyRB.setChecked(false);
                    sex = (String) manRB.getText();
                } else if (checkedId == ladyRB.getId()) {
                    manRB.setChecked(false);
                    ladyRB.setChecked(true);
                    sex = (String) ladyRB.getText();
                } else {
                    manRB.setChecked(true);
                    sex = (String) manRB.getText();
                }
            }
        });
        reserveInfo = (TextView) findViewById(R.id.tv_reserve_info);
        customerNum = getIntent().getStringExtra("customerNum");
        date = getIntent().getStringExtra("date");
        dinnerType = getIntent().getStringExtra("dinnerType");
        // The shown text joins the raw extras with their leading commas, so they read as one line.
        reserveInfo.setText(customerNum + date + dinnerType);

        customerNum = customerNum.replace("，", ""); // 就餐人数
        // Removes 位 and parses the rest, so 3位 gives 3; a label without a plain number throws
        // NumberFormatException.
        count=Integer.parseInt(customerNum.replace("位","")); // 就餐人数int类型

        date = date.replace("，", "");
        dinnerType = dinnerType.replace("，", "");
        turnToReserveOrderDetail = new Intent(this, ReserveOrderDetailActivity.class);
        reserveBtn = (Button) findViewById(R.id.btn_reserve_now);
        reserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = String.valueOf(userNameET.getText());
                phone = String.valueOf(phoneET.getText());
                message = String.valueOf(messageET.getText());
                // The fields are read at press time, so doReserve sends the current input.
                doReserve();
            }
        });
    }

    private void doReserve() {
        if (dinnerType.equals("午餐")) {
            mealTime = LUNCH;
        } else if (dinnerType.equals("晚餐")) {
            mealTime = DINNER;
        }
        // The phone must be exactly 11 characters; otherwise the field shakes, a warning shows and
        // nothing is sent.
        if (phone.length() != 11) {
            ToastUtil.shakeAndToast(this, phoneET, getString(R.string.warn_invalid_phone));
            return ;
        }
        params.put("userId", UserInfo.getUserInfo ().getUserId());
        params.put("storeId", getIntent().getStringExtra("storeId"));
        // Name and sex label are joined with no separator: the typed name followed by the checked
        // button's text.
        params.put("appointmentName", user+sex);
        params.put("appointmentPhone", phone);
        // appointmentTime is the yyyy-MM-dd date that ReserveStoreSeatsActivity put in
        // dateReserve, not the display label.
        params.put("appointmentTime", getIntent().getStringExtra("dateReserve"));
        params.put("mealtime", mealTime);
        params.put("count", count);
        params.put("remark", message);

        // The request runs asynchronously; the listener below handles the dialog, the reply and
        // errors.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RESERVE_ADD, params, new JsonResponseListener()));
    }


    private class JsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The isFinishing guards keep the dialog from being shown or dismissed on an activity
            // that is closing.
            if (!ReserveUserInfoActivity.this.isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The msg toast shows for both outcomes; only success true opens the order detail
                // screen, and a missing field ends in the JSONException catch.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(ReserveUserInfoActivity.this,msg);
                if (success) {
                    appointmentData = JsonUtil.toBean(response.getJSONObject("data"), AppointmentData.class);
                    // Passes the cleaned values, without the leading commas, plus the server's
                    // appointment id.
                    turnToReserveOrderDetail.putExtra("appointmentId",appointmentData.getAppointmentId());
                    turnToReserveOrderDetail.putExtra("storeName",storeName);
                    turnToReserveOrderDetail.putExtra("customerNum",customerNum);
                    turnToReserveOrderDetail.putExtra("date",date);
                    turnToReserveOrderDetail.putExtra("dinnerType",dinnerType);
                    turnToReserveOrderDetail.putExtra("userName",(user+sex));
                    turnToReserveOrderDetail.putExtra("phone",phone);
                    turnToReserveOrderDetail.putExtra("message",message);
                    startActivity(turnToReserveOrderDetail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug(error);
            // Timeout and lost connection get a network warning; every other error gets the
            // request-fail warning.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(ReserveUserInfoActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReserveUserInfoActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReserveUserInfoActivity.this, R.string.warn_request_fail);
            }

        }
        @Override
        public void onFinish() {
            super.onFinish();
            if (!ReserveUserInfoActivity.this.isFinishing())
                loadingDialog.dismiss();
        }
    }
}

/*
 * Collects a new household member's details and registers them in two server steps. The header
 * confirm first posts a grant check for the chosen house, and only a successful reply runs the
 * local validation and the add-member post. Community, house and household ids come back from a
 * community picker activity, and the category comes from a category picker, both through
 * onActivityResult. Sex comes from a two-item dialog and the expiry date from a day picker. One
 * inner listener class serves both requests, told apart by a type tag, and shows a loading dialog
 * for each; a successful add sets RESULT_OK and closes the screen.
 */
package com.sydanix.icommunity.ui.mine.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.pickerview.TimePickerView;
import com.sydanix.corelib.widget.pickerview.TimePickerView.Type;
import com.sydanix.corelib.widget.pickerview.listener.CustomListener;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.enumes.HouseholdCategory;
import com.sydanix.icommunity.ui.base.SelectCategoryActivity;
import com.sydanix.icommunity.util.ValidationUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberActivity extends BaseActivity {

    private TextView commuityTV;
    private TextView categoryTV;
    private TextView sexTV;
    private TextView expireTimeTV;
    private EditText phoneET;
    private EditText nameET;
    private EditText idCardET;
    private LinearLayout expireTimeLL;
    private UserInfo mUserInfo;
    /**
     * Set together with mHouseId and mHouseholdId only when the community picker returns
     * RESULT_OK; until then isGrant stops at its empty house id check.
     */
    private String mCommunityId;
    private String mHouseId;
    private String mHouseholdId;
    /**
     * Sex and category use -1 as "not chosen yet", and submit refuses to post while either is
     * still -1. mSex becomes 1 or 2 from the dialog, while mCategory takes whatever code the
     * category picker returns.
     */
    private int mSex = -1;
    private int mCategory = -1;
    private LoadingDialog mLoadingDialog;
    private TimePickerView customTimeTPV;

    private static final int REQUEST_CODE_SELECT_COMMUNITY = 1;
    private static final int REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY = 2;

    /**
     * Tags passed to ResponseListener so that onSuccess knows which request answered: 0 for the
     * grant check, 1 for the add-member post.
     */
    private int HOUSEHOLD_GRANT = 0;
    private int ADD_MEMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initHeader();
        initView();
        // The picker is built here because the expiry row's click handler only calls show() on it.
        initCustomTimePicker();
    }

    private void initHeader() {
        setTitle(R.string.module_add_member);
        // Confirm does not submit directly: it starts the grant check, and submit only runs from
        // that check's success callback.
        setOnHeaderRightTextClickListener(R.string.confirm, new OnClickListener() {

            @Override
            public void onClick(View v) {
                isGrant();
            }
        });
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        mLoadingDialog = new LoadingDialog(this);
        commuityTV = (TextView) findViewById(R.id.select_community_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);
        phoneET = (EditText) findViewById(R.id.phone_et);
        nameET = (EditText) findViewById(R.id.name_et);
        sexTV = (TextView) findViewById(R.id.sex_tv);
        idCardET = (EditText) findViewById(R.id.id_card_et);
        expireTimeTV = (TextView) findViewById(R.id.expire_time_tv);
        expireTimeLL = (LinearLayout) findViewById(R.id.expire_time_ll);

        commuityTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned extras carry the community, household and house ids, which
                // onActivityResult stores.
                Intent intent = new Intent(v.getContext(), SelectOwnerCommunityActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_COMMUNITY);
            }
        });

        categoryTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectCategoryActivity.class);
                // The category picker is told which endpoint to load its options from.
                intent.putExtra("uri", AppConfig.NetWork.URI_HOUSEHOLD_CATEGORY);
                startActivityForResult(intent, REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY);
            }
        });

        sexTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(v.getContext()).setItems(new String[] {
                        getString(R.string.sex_man), getString(R.string.sex_woman) }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the dialog position to the sex code sent to the server: item 0
                        // gives 1 and item 1 gives 2. Dismissing the dialog leaves mSex unchanged.
                        switch (which) {
                        case 0:
                            mSex = 1;
                            sexTV.setText(R.string.sex_man);
                            break;
                        case 1:
                            mSex = 2;
                            sexTV.setText(R.string.sex_woman);
                            break;
                        }

                    }
                }).show();
            }
        });

        expireTimeTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customTimeTPV.show();
            }
        });

    }

    private void initCustomTimePicker() {
        Calendar selectedDate = Calendar.getInstance();// 系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar is lenient, so day-of-month + 1 rolls over at month end, e.g. the 31st of
        // January becomes the 1st of February. Hour and minute keep their current values.
        startDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH) + 1);// 默认选中明天
        customTimeTPV = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // The text is a four-digit year, month and day joined by hyphens, and submit sends
                // exactly this text as expireTime.
                expireTimeTV.setText(DateUtil.getDateStr(date, "yyyy-MM-dd"));
            }
        }).setDate(startDate).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                tvSubmit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Returning the data hands the picked date to the select listener above
                        // before the picker closes. Cancel only closes it, so any earlier date
                        // stays in the field.
                        customTimeTPV.returnData();
                        customTimeTPV.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        customTimeTPV.dismiss();
                    }
                });
            }
        }).setTitleColor(Color.BLACK).setTitleText(getString(R.string.label_expire_time)).setType(Type.YEAR_MONTH_DAY)
                .isCenterLabel(false).setDividerColor(getResources().getColor(R.color.color_divider))
                .setBgColor(getResources().getColor(R.color.color_f5f5f5)).setLineSpacingMultiplier(2.0f).build();
    }

    /**
     * 判断是否已绑定房屋产权
     */
    private void isGrant() {
        // Requires a house chosen through the community picker. The request sends the user id
        // under the key useId together with the house id, and the reply decides whether submit
        // runs.
        Map<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(mHouseId)) {
            ToastUtil.toast(this, "请选择小区");
            return;
        }
        params.clear();
        params.put("useId", UserInfo.getUserInfo().getUserId());
        params.put("houseId", mHouseId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_HOUSEHOLD_GRANT, params, new ResponseListener(
                HOUSEHOLD_GRANT)));
    }

    private void submit() {
        // Phone and name are sent untrimmed while the id card is trimmed; the id card is not
        // checked, so an empty one is still posted.
        String phone = phoneET.getText().toString();
        String name = nameET.getText().toString();
        String idCard = idCardET.getText().toString().trim();
        String expireTime = expireTimeTV.getText().toString();

        // Checks run in screen order and stop at the first failure, which shakes that field and
        // toasts its hint.
        if (TextUtils.isEmpty(mCommunityId)) {
            ToastUtil.shakeAndToast(this, commuityTV, getString(R.string.hint_select_community));
            return;
        }
        if (mCategory == -1) {
            ToastUtil.shakeAndToast(this, categoryTV, getString(R.string.hint_select_household_category));
            return;
        }
        // ValidationUtils decides what counts as a mobile number; an empty field fails before it
        // is consulted.
        if (TextUtils.isEmpty(phone) || !ValidationUtils.isMobileNO(phone)) {
            ToastUtil.shakeAndToast(this, phoneET, getString(R.string.hint_input_phone));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.shakeAndToast(this, nameET, getString(R.string.hint_input_household_name));
            return;
        }
        if (mSex == -1) {
            ToastUtil.shakeAndToast(this, sexTV, getString(R.string.hint_select_household_sex));
            return;
        }

        // The expiry date is required only when the category code is 2. For other categories
        // expireTime is sent as whatever the field holds, which is empty if no date was ever
        // picked.
        if (mCategory == 2 && TextUtils.isEmpty(expireTime)) {
            ToastUtil.shakeAndToast(this, expireTimeTV, getString(R.string.hint_input_expire_time));
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mUserInfo.getUserId());
        params.put("communityId", mCommunityId);
        params.put("householdId", mHouseholdId);
        params.put("category", mCategory);
        params.put("phone", phone);
        params.put("name", name);
        params.put("sex", mSex);
        params.put("idCard", idCard);
        params.put("expireTime", expireTime);
        // The loading dialog opened for this request is closed by the same listener's onFinish or
        // onError.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ADD_MEMBER, params, new ResponseListener(ADD_MEMBER)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other result code, such as a back press, leave the earlier selections
        // untouched.
        switch (requestCode) {
        case REQUEST_CODE_SELECT_COMMUNITY:
            if (RESULT_OK == resultCode) {
                mCommunityId = data.getStringExtra("communityId");
                String communityName = data.getStringExtra("communityName");
                mHouseholdId = data.getStringExtra("householdId");
                mHouseId = data.getStringExtra("houseId");
                commuityTV.setText(communityName);
            }
            break;
        case REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY:
            if (RESULT_OK == resultCode) {
                // A missing category extra yields -1, which submit treats as not chosen.
                mCategory = data.getIntExtra("category", -1);
                String categoryText = data.getStringExtra("categoryText");
                categoryTV.setText(categoryText);
                // The expiry row is shown only for the TENANT category and hidden again when
                // another category is picked; a date already in the field is not cleared.
                if (mCategory == HouseholdCategory.TENANT.ordinal()) {
                    expireTimeLL.setVisibility(View.VISIBLE);
                } else {
                    expireTimeLL.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Each request gets its own instance, and type picks the branch taken in onSuccess.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {

        private int type;

        public ResponseListener(int type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            // Shown before each request goes out; the grant check and the add share this one
            // dialog object.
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
                // Both success and msg must be present. A missing key throws JSONException and
                // ends in the request-failed toast, even when success was true.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (type == HOUSEHOLD_GRANT) {
                    if (success) {
                        // submit runs its own validation, so a granted check can still end with a
                        // field hint and no second request.
                        submit();
                    } else {
                        ToastUtil.toast(AddMemberActivity.this, msg);
                    }
                } else {
                    // The server's message is shown whether or not the add worked; only a success
                    // returns RESULT_OK to the caller and closes the screen.
                    ToastUtil.toast(AddMemberActivity.this, msg);
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddMemberActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and lost connections both ask the user to check the network; every other
            // error gets the generic failure toast.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AddMemberActivity.this, R.string.warn_check_network);
            } else if (error instanceof NoConnectionError) {
                ToastUtil.toast(AddMemberActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddMemberActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddMemberActivity.this, R.string.warn_request_fail);
            }
            mLoadingDialog.dismiss();
        }
    }
}

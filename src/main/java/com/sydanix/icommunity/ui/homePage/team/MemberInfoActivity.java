/*
 * Shows one team member's details and lets the user toggle a manager category or post a status-2
 * operate request for that member. LoadingBaseActivity fetches the details using the config from
 * getLoadConfig and hands the reply to onLoadFinish. onLoadFinish only then sets the layout, binds
 * the views in initView and fills them in setData. The switch and the kick-out text each post
 * their own request through the shared params map. NetResponseListener, tagged REQUEST_MANAGER or
 * REQUEST_SHOT, toasts the server's msg and reacts when success is false.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.switchview.SwitchView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoActivity extends LoadingBaseActivity {
    public static final String GROUP_BUY_ID = "groupBuyId";

    private CircleImageView memberCIV;
    private TextView nameTV, phoneTV, timeTV, shotTV;
    private SwitchView managerSV;
    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private TeamMember teamMember;

    protected final int REQUEST_SHOT = 0;
    protected final int REQUEST_MANAGER = 1;

    @Override
    protected LoadConfig getLoadConfig() {
        // The detail request keys the group id as groupBuyId, while the other requests here send
        // the same intent extra as groupId.
        params.clear();
        params.put("groupBuyId", getIntent().getStringExtra("groupId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        return new LoadConfig("", AppConfig.NetWork.URI_TEAM_MEMBER_INFO, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        // The layout is set only after the detail load, so every findViewById in initView and
        // every view used in setData depend on this order.
        setContentView(R.layout.activity_member_info);

        initView();
        setData(response);
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        imageLoader = ImageLoader.getInstance();
        // Empty and failed icon URIs both fall back to the same placeholder. RGB_565 uses two
        // bytes per pixel instead of four, and decoded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        memberCIV = (CircleImageView) findViewById(R.id.civ_member);
        nameTV = (TextView) findViewById(R.id.tv_member_name);
        phoneTV = (TextView) findViewById(R.id.tv_member_phone);
        timeTV = (TextView) findViewById(R.id.tv_member_time);
        managerSV = (SwitchView) findViewById(R.id.sv_manager);
        // Turning the switch on sends category 1 and turning it off sends category 2.
        managerSV.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                setManager(1);
            }

            @Override
            public void toggleToOff() {
                setManager(2);
            }
        });

        shotTV = (TextView) findViewById(R.id.tv_shot_out);
        shotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShotOut();
            }
        });
    }

    /**
     * Sends the group and member ids from the intent with status 2, which puts the member out of
     * the group, as a refused applicant is. The response is handled under REQUEST_SHOT.
     */
    private void doShotOut() {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        params.put("status", 2);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER_OPERATE, params, new NetResponseListener(REQUEST_SHOT)));
    }

    /**
     * Uses a different endpoint from doShotOut and sends category rather than status; both read
     * groupId and userId from the intent on every call.
     */
    private void setManager(int category) {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("userId", getIntent().getStringExtra("userId"));
        params.put("category", category);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_SET_MANAGER, params, new NetResponseListener(REQUEST_MANAGER)));
    }

    private void setData(JSONObject response) {
        try {
            logger.info(response);

            // Builds the member bean from the whole reply object. If that throws JSONException,
            // nothing below runs, teamMember stays null and the views keep their layout defaults.
            teamMember = JsonUtil.toBean(response, TeamMember.class);
            imageLoader.displayImage(teamMember.getIcon(), memberCIV, options);
            nameTV.setText(teamMember.getNickname());
            phoneTV.setText("手机\b\b" + teamMember.getUserPhone());
            timeTV.setText("入团时间\b\b" + teamMember.getCreateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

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
                // The server's msg is shown for every reply, successful or not. A reply missing
                // msg throws before success is checked, and the exception is only printed.
                ToastUtil.toast(MemberInfoActivity.this, response.getString("msg"));

                if (!response.getBoolean("success")) {
                    if (request_type == REQUEST_MANAGER) {
                        // After a failed manager change, the switch is flipped back to its state
                        // before the tap.
                        managerSV.setState(managerSV.getState() == SwitchView.STATE_SWITCH_OFF);
                    } else if (request_type == REQUEST_SHOT) {
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The dialog is dismissed whenever it is showing, also while the activity is closing,
            // so its window does not outlive the activity.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Errors only toast; unlike a reply with success false, an error leaves the switch in
            // the position the user chose.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(MemberInfoActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(MemberInfoActivity.this, R.string.warn_request_fail);
            }
        }
    }
}

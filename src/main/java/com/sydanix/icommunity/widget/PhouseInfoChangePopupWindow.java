/*
 * Shows a full-screen popup anchored to the bottom of the screen, listing fixed choices for one
 * household field: category, sex, delivery status or member auth status. It applies whichever
 * choice is tapped. In "add" mode a tap only copies the label into parentView and closes the
 * popup. In "change" mode the label is kept in currentText, turned into request parameters by
 * doInfoChange and posted. NetResponseListener then writes currentText back to parentView and
 * closes the popup, but only when the server reports success.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.onHouseInfoRefreshEvent;
import com.sydanix.icommunity.widget.adapter.PhousePopItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**住户信息填，编辑窗口
 */
public class PhouseInfoChangePopupWindow extends PopupWindow {

    /** 弹窗父容器 */
    private TextView parentView;

    /** 户主和家属、租客 */
    public static final int TYPE_HOUSEHOLD_CATEGORY = 1;
    /** 性别 */
    public static final int TYPE_SEX = 2;
    /** 交房状态 */
    public static final int TYPE_HOUSE_STATUS = 3;
    /** 家庭成员审核 */
    public static final int TYPE_HOUSEHOLD_AUTH = 4;

    /** popWindow 主视图 */
    private View view;

    /** 编辑窗口内容 */
    private ArrayList<String> items = new ArrayList<>();

    /** 弹窗容纳的父容器 */
    private Context mContext;

    /**
     * Root layout that fills the window; any tap that reaches it closes the popup.
     */
    private RelativeLayout member_pop_rl;

    private ListViewForScrollView itemLSV;

    private PhousePopItemAdapter phousePopItemAdapter;

    /** 信息编辑类型：住户栏信息click:change、字段插入类型:add */
    private String opType;

    /**
     * Compared with opType in the item click handler; an opType matching neither value leaves taps
     * with no effect.
     */
    protected final String OPERATE_TYPE_ADD = "add";
    protected final String OPERATE_TYPE_CHANGE = "change";

    /** POP加载框 */
    private LoadingDialog loadingDialog;

    /** pop 类型 */
    private int Type;

    /** 当前选择的选项 或获得焦点的所在item的内容 */
    private String currentText;

    /** 修改类型切换需要登入数据 */
    private ArrayMap<String, Object> changeParams = new ArrayMap<>();

    /** 当前实体的id值，住户ID */
    private String currentId;

    Log logger = LogFactory.getLog(PhouseInfoChangePopupWindow.class);

    /**
     * 初始化
     *
     * @param mContext    上下文
     * @param parentView  弹窗父容器
     * @param type        弹窗类型
     * @param currentId   修改住户栏的住户ID 或 变更住户状态的房产ID
     * @param opType      信息编辑类型：住户栏信息click:change、字段插入类型:add
     */
    public PhouseInfoChangePopupWindow(Context mContext, TextView parentView, int type, String currentId, String opType) {
        this.mContext = mContext;
        this.parentView = parentView;
        Type = type;
        this.currentId = currentId;
        this.opType = opType;

        // Order matters: initPop inflates the view that initView searches, and initData fills
        // items before initView hands the list to the adapter. initPop also shows the window, so
        // it is on screen before its list is bound.
        initPop();
        initData();
        initView();
    }

    /**
     * 初始化视图
     */
    private void initPop() {
        // 加载视图
        view = View.inflate(mContext, R.layout.pop_win_member, null);

        member_pop_rl = (RelativeLayout) view.findViewById(R.id.rl_member_pop);

        // 设置点击外部布局，弹窗消失
        member_pop_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置窗体大小
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true); // 设置窗体可以获得焦点
        this.setOutsideTouchable(true);  // 设置点击窗体以外可关闭
        this.setContentView(view);

        // 设置弹出窗体的显示位置
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // 刷新状态，更新popWindow视图
        this.update();
    }


    /**
     * 初始化adapter数据
     */
    private void initData() {
        // Each case clears items before adding, so rebuilding never duplicates labels; an unknown
        // type leaves the list empty and the popup shows no choices. The label texts must match
        // the strings doInfoChange compares against.
        switch (Type) {
            case TYPE_HOUSEHOLD_CATEGORY: // 家庭成员：业主、家属、租客
                items.clear();
                items.add("业主");
                items.add("家属");
                items.add("租客");
                break;
            case TYPE_SEX: // 性别：男、女
                items.clear();
                items.add("男");
                items.add("女");
                break;
            case TYPE_HOUSE_STATUS: // 交房状态：未交房、已交房
                items.clear();
                items.add("未交房");
                items.add("已交房");
                break;
            case TYPE_HOUSEHOLD_AUTH: // 家庭成员审核状态：待认证、已认证、认证失败
                items.clear();
                items.add("待认证");
                items.add("已认证");
                items.add("认证失败");
                break;
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(mContext);

        itemLSV = (ListViewForScrollView) view.findViewById(R.id.lsv_item);

        phousePopItemAdapter = new PhousePopItemAdapter(items, mContext);
        itemLSV.setAdapter(phousePopItemAdapter);

        itemLSV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (opType.equals(OPERATE_TYPE_CHANGE)) {
                    // The popup stays open while the request runs and closes only after a
                    // successful response.
                    currentText = items.get(position);
                    doInfoChange();
                } else if (opType.equals(OPERATE_TYPE_ADD)) {
                    parentView.setText(items.get(position));
                    dismiss();
                }
            }
        });
    }

    /**
     * 将改变的信息转成对应的接口参数形式
     */
    private void doInfoChange() {
        // The map is reused for every tap, so it is cleared first to stop keys from an earlier
        // type or choice going into this request.
        changeParams.clear();

        switch (Type) {
            case TYPE_HOUSEHOLD_CATEGORY:
                changeParams.put("householdId", currentId);
                // Owner, family member and tenant map to 0, 1 and 2. A label matching none of
                // these sends the request without a category.
                if (currentText.equals("业主")) {
                    changeParams.put("category", 0);
                } else if (currentText.equals("家属")) {
                    changeParams.put("category", 1);
                } else if (currentText.equals("租客")) {
                    changeParams.put("category", 2);
                }
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_HOUSEHOLD_CATEGORY, changeParams, new NetResponseListener()));
                break;
            case TYPE_SEX:
                changeParams.put("householdId", currentId);
                // After trimming, any label other than the male one sends 2, so the female choice
                // gives sex=2.
                changeParams.put("sex", currentText.trim().equals("男") ? 1 : 2);
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_HOUSEHOLD_SEX, changeParams, new NetResponseListener()));
                break;
            case TYPE_HOUSE_STATUS:
                changeParams.put("houseId", currentId);
                // The mapping is reversed from list order: the first label, not yet delivered,
                // sends 1 and the second sends 0.
                changeParams.put("status", currentText.equals("未交房") ? 1 : 0);
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_HOUSE_STATUS, changeParams, new NetResponseListener()));
                break;
            case TYPE_HOUSEHOLD_AUTH:
                changeParams.put("householdId", currentId);
                // The status codes are the list position plus one: pending 1, certified 2, failed
                // 3.
                if (currentText.equals("待认证")) {
                    changeParams.put("authStatus", 1);
                } else if (currentText.equals("已认证")) {
                    changeParams.put("authStatus", 2);
                } else if (currentText.equals("认证失败")) {
                    changeParams.put("authStatus", 3);
                }
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_HOUSEHOLD_AUTH, changeParams, new NetResponseListener()));
                break;
        }
    }

    /**
     * 响应体
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only while the popup is still visible; a popup dismissed
            // before the request starts gets no dialog.
            if (isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections get the network warning; server and all other errors
            // show the same request-failed message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(mContext, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            logger.debug(object);
            try {
                // Only a true "success" updates the text and closes the popup. A false value
                // leaves both unchanged, and a missing key throws a JSONException that is caught
                // and printed.
                if (object.getBoolean("success")) {
                    if (isShowing()) {
                        loadingDialog.dismiss();
                    }

                    parentView.setText(currentText);

                    // Only auth-status changes post a refresh event on the default EventBus, so
                    // subscribers can reload the house info.
                    if (Type == TYPE_HOUSEHOLD_AUTH) {
                        EventBus.getDefault().post(new onHouseInfoRefreshEvent());
                    }

                    dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a full-screen detail popup for one points-exchange goods item, with a banner image, name,
 * point cost, description and stock, and lets a logged-in user exchange it after confirming. The
 * constructor creates the loading dialog, then runs initView, which displays the window centred on
 * the anchor, looks up the views and wires a debounced click stream. It then runs setData, which
 * fills those views, and initDialog, which builds the confirmation dialog. An exchange tap passes
 * a login check and a 300 ms debounce, stores the goods id and opens the dialog. Confirming calls
 * doChange, which posts goodsId and userId, and the inner listener toasts the server's message.
 */
package com.sydanix.icommunity.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.IntegralGoods;
import com.sydanix.icommunity.data.UserInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换详情
 */
public class ChangeGoodsPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View parentView;
    private ConvenientBanner topCB;
    private TextView tltleTV, integralTV, changeTV,infoTV,inventTV;
    private RelativeLayout dissRL;
    private LinearLayout showLL;
    // 图片地址
    private List<String> icons = new ArrayList<>();

    // 数据
    private IntegralGoods data;
    // 商品ID
    private String currentGoodsId;
    // 积分兑换
    private ArrayMap<String, Object> changeParams = new ArrayMap<>();

    // 加载框
    private LoadingDialog loadingDialog;
    // 弹出确认框
    private AlertDialog mDialog;
    private LayoutInflater mLayoutInflater;

    public ChangeGoodsPopupWindow(Context context, View view, IntegralGoods data) {
        mContext = context;
        parentView = view;
        this.data = data;
        loadingDialog = new LoadingDialog(mContext);
        initView();
        // Must run after initView, because it writes into the views that initView looks up.
        setData();
        // The click consumer uses mDialog, but it only runs after a user tap, which comes after
        // the constructor has finished this call.
        initDialog();
    }
    private void initView() {

        View view = View.inflate(mContext, R.layout.pop_win_change_detail, null);
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setContentView(view);
        // The popup is shown here, during construction, so creating an instance displays it at
        // once; there is no separate show method.
        this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        this.update();
        tltleTV = (TextView) view.findViewById(R.id.tv_change_detail_title);
        integralTV = (TextView) view.findViewById(R.id.tv_change_detail_integral);
        changeTV = (TextView) view.findViewById(R.id.tv_detail_change);
        infoTV = (TextView) view.findViewById(R.id.tv_change_detail_info);
        inventTV = (TextView) view.findViewById(R.id.tv_change_detail_invent);
        topCB = (ConvenientBanner) view.findViewById(R.id.cb_change_detail);
        dissRL = (RelativeLayout) view.findViewById(R.id.rl_diss);
        showLL = (LinearLayout) view.findViewById(R.id.ll_show);

        dissRL.setOnClickListener(this);

        // 点击兑换经防抖处理后弹出确认框
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                changeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TextUtils.isEmpty is true for both null and "", so a user with no id
                        // gets a login prompt and no dialog.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, "请先登录");
                        } else {
                            // Every tap emits the same goods object; only its id matters
                            // downstream.
                            e.onNext(data);
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        IntegralGoods goods = (IntegralGoods) o;
                        currentGoodsId = goods.getGoodsId();
                        mDialog.show();
                    }
                });

    }

    /**
     * 设置弹窗信息
     */
    private void initDialog() {
        // Builds the yes/no confirmation dialog from a custom layout; it is created once and shown
        // again for each debounced tap.
        mLayoutInflater = LayoutInflater.from(mContext);
        View customView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView defaultTitleTv = (TextView) customView.findViewById(R.id.content_tv);
        TextView defaultLeftTv = (TextView) customView.findViewById(R.id.cancel_tv);
        defaultLeftTv.setText("再想想");
        defaultLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView defaultRightTv = (TextView) customView.findViewById(R.id.confirm_tv);
        defaultRightTv.setText("确定");
        defaultRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, so the dialog closes at once while the listener
                // handles the outcome.
                doChange();
                mDialog.dismiss();
            }
        });
        defaultTitleTv.setText("是否兑换该商品?");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable, so the back key or an outside tap closes the dialog without exchanging.
        builder.setCancelable(true);
        builder.setView(customView);
        mDialog = builder.create();
    }

    /**
     * 商品信息显示
     */
    private void setData(){
        // Clearing first keeps the banner at a single page if this is ever called again.
        icons.clear();
        icons.add(data.getIconUrl());

        // 图片
        topCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, icons);

        tltleTV.setText(data.getName());
        // Appends the points suffix to the raw value; a cost of 500 shows "500积分".
        integralTV.setText(data.getPoint()+"积分");
        infoTV.setText(data.getInfo());
        inventTV.setText("库存:"+data.getInventory());
    }

    /**
     * 商品兑换
     */
    private void doChange(){
        // The parameter map is reused across exchanges, so it is cleared before the current goods
        // id and user id are put in.
        changeParams.clear();
        changeParams.put("goodsId",currentGoodsId);
        changeParams.put("userId",UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GOODS_CHANGE,
                changeParams,new NetResponseListener()));
    }
    @Override
    public void onClick(View v) {
        // Only the dismiss layout is registered with this listener.
        if(v.getId()==R.id.rl_diss){
            dismiss();
        }
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Log.v("change",jsonObject.toString());
                // Only "msg" is shown; the response's success flag is not read, so the popup looks
                // the same whether or not the exchange was accepted.
                ToastUtil.toast(mContext,jsonObject.getString("msg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout asks the user to check the network; a ServerError and every other error
            // show the same request-failed message.
            if(error instanceof TimeoutError) {
                ToastUtil.toast(mContext,R.string.warn_check_network);
            } else if(error instanceof ServerError) {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }
}

/*
 * Shows a full-screen popup that lists one store's cart items, with a clear button and a commit
 * button that opens order confirmation. The constructor registers on EventBus, then builds and
 * shows the window at once. After that, OperateCarEvent and ClearCarEvent decide whether commit is
 * visible, and it is hidden whenever the amount is below the store's minimum delivery amount. A
 * clear goes to the server, and on success the shared cartList is emptied, the adapter refreshed
 * and a ClearCarEvent posted, which this popup receives as well.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ClearCarEvent;
import com.sydanix.icommunity.data.shopping.OperateCarEvent;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.widget.adapter.PopuCartAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车弹窗
 */
public class ShopCartPopupWindow extends PopupWindow implements View.OnClickListener {
    private View parentView;
    private Context mContext;
    private ListView cartLV;
    private TextView clearTV, commiteTV;
    private PopuCartAdapter popuCartAdapter;

    /**
     * This is the caller's list object itself, so emptying it after a clear empties theirs too.
     */
    private List<Cart> cartList;
    private StoreInfo storeInfo;
    private int cartPrice;
    private LinearLayout disLL;
    private View view;

    Intent turnToconfirm = new Intent();
    /**
     * One shared map holds the clear requests and is emptied before each one is built.
     */
    HashMap<String, Object> clearParams = new HashMap<String, Object>();

    public ShopCartPopupWindow(Context mContext, View parentView, List<Cart> cartList, StoreInfo storeInfo) {
        this.mContext = mContext;
        this.parentView = parentView;
        this.cartList = cartList;
        this.storeInfo = storeInfo;
        
        turnToconfirm.setClass(mContext, ConfirmOrderActivity.class);
        EventBus.getDefault().register(this);
        // It stays registered, and so does its cart adapter, until the screen's window goes at
        // destroy: a dismiss is not the end, as the screen shows this popup again after one.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ShopCartPopupWindow.this);
                EventBus.getDefault().unregister(popuCartAdapter);
            }
        });
        initView();
    }

    /**
     * 价格变动
     * 
     * @param event(price)
     */
    public void onEventMainThread(OperateCarEvent event) {
        // EventBus calls onEventMainThread methods on the main thread. An amount equal to the
        // minimum shows the button, and INVISIBLE keeps its space in the layout.
        if (event.getMoneyAmount() < storeInfo.getMinDeliveryAmount()) { //起送价未达到
            commiteTV.setVisibility(View.INVISIBLE);
        } else { //达到或超过起送价
            commiteTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空购物车
     */
    public void onEventMainThread(ClearCarEvent event) {
        // This also fires for the event this popup posts itself after a successful clear.
        commiteTV.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        view = View.inflate(mContext, R.layout.pop_win_shopcart, null);
        
        disLL = (LinearLayout) view.findViewById(R.id.ll_cart_dis);
        // Any touch on ll_cart_dis, from the first down event on, closes the popup; returning
        // false leaves the event unconsumed.
        disLL.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup shows while it is still being built, before the list and buttons below are
        // wired.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        update();
        cartLV = (ListView) view.findViewById(R.id.lv_shop_shopcart);
        popuCartAdapter = new PopuCartAdapter(parentView.getContext(), cartList, storeInfo.getStoreId());
        cartLV.setAdapter(popuCartAdapter);
        clearTV = (TextView) view.findViewById(R.id.tv_spcart_clear);
        clearTV.setOnClickListener(this);
        commiteTV = (TextView) view.findViewById(R.id.tv_spcart_commit);
        commiteTV.setOnClickListener(this);

        // Both values pass through MoneyUtil.format2Decimal and are parsed back, so they are
        // compared in the same form.
        if ((Double.valueOf(settleCartPrice(cartList))) < Double.valueOf(MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()))) { //购物车价格低于商店起送价时
            commiteTV.setVisibility(View.INVISIBLE);
        } else { //高于或相等时
            commiteTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 计算购物车价格
     */
    private String settleCartPrice(List<Cart> carts) {
        // cartPrice is a field, so it is zeroed first: prices 5 and 2 with quantities 3 and 1 give
        // 5 * 3 + 2 * 1 = 17, and an empty list gives 0.
        cartPrice = 0;
        for (Cart cart : carts) {
            cartPrice += cart.getGoodsPrice() * cart.getQuantity();
        }
        return MoneyUtil.format2Decimal(cartPrice);
    }

    private void clearCar() {
        clearParams.clear();
        clearParams.put("userId", UserInfo.getUserInfo().getUserId());
        clearParams.put("storeId", storeInfo.getStoreId());
        // The reply goes to NetResponseListener.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CART_CLEAR, clearParams, new NetResponseListener()));
    }

    @Override
    public void onClick(View v) {
        // These checks run in this order for both buttons, and each one shows its own toast and
        // stops.
        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) { //判断是否登录
            ToastUtil.toast(mContext, R.string.warn_loggin);
            return;
        }
        if (cartList.size() <= 0) { //判断购物车是否有商品
            ToastUtil.toast(mContext, R.string.warn_cart);
            return;
        }
        if (storeInfo.getIsRest() == 1) { //判断店铺是否休息
            ToastUtil.toast(mContext, R.string.warn_rest);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_spcart_clear: //清空购物车
                clearCar();
                break;
            case R.id.tv_spcart_commit:
                commiteTV.setEnabled(false);
                // Adding the flag again to the reused intent sets the same bit, and putExtra
                // overwrites the earlier storeId.
                turnToconfirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                turnToconfirm.putExtra("storeId", storeInfo.getStoreId());
                mContext.startActivity(turnToconfirm);
                commiteTV.setEnabled(true);
                break;
        }
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject result) {
            try {
                // getBoolean throws JSONException when success is missing or not a boolean, and
                // the exception is only printed; a false value leaves the cart as it was.
                if (result.getBoolean("success")) {
                    cartList.clear();
                    popuCartAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ClearCarEvent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections get the check-network toast, and all other errors get
            // the request-failed toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(mContext, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }
}

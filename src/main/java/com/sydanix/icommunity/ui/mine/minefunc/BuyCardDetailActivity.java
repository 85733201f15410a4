/*
 * Shows the details of one card for sale, lets the user order it and then hands off to payment.
 * onCreate resets the application's payAct list to hold this activity, builds the views and sends
 * the detail request; the buy button sends the confirm request. Both requests share the params map
 * and are answered by NetResponseListener, whose type field picks the branch of onSuccess: the
 * detail branch fills the text views, the confirm branch fills turnToPay from the returned Order
 * and starts PayActivity. A loading dialog is shown before each request and dismissed after it,
 * unless the activity is finishing.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CardDetail;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardDetailActivity extends BaseActivity {

    private CircleImageView stoteCIV;
    private TextView card_type_tv, store_name_tv, tv_remain_num, canuse_date_tv, store_phone_tv, canuse_store_tv, store_address_tv, use_info_tv;
    private TextView card_type_and_num, card_price_tv, tv_buy_card;
    /**
     * Read from the launching intent's cardId extra in initView and sent with both the detail and
     * the confirm request.
     */
    private String cardId;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Its target class is set once in initView, and its extras are overwritten on each successful
     * confirmation before it is started again.
     */
    private Intent turnToPay = new Intent();
    private LoadingDialog loadingDialog;
    /**
     * Tags passed to NetResponseListener so that onSuccess knows which request produced the
     * response.
     */
    private int CARD_DETAIL = 0;
    private int CONFIRM_CARD = 1;
    /**
     * Shared by both requests and cleared before each one is filled, so keys from an earlier
     * request never ride along with a later one.
     */
    private Map<String, Object> params = new HashMap<>();
    private CardDetail cardDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card_detail);

        setTitle("卡片详情");
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        // initView must run before getCardData because it reads cardId and creates loadingDialog,
        // which the request and its listener use.
        initView();
        getCardData();
    }

    private void initView() {
        cardId = getIntent().getStringExtra("cardId");
        turnToPay.setClass(this, PayActivity.class);
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        // Missing or failed icons fall back to ic_empty_img, and RGB_565 uses two bytes per pixel
        // instead of the four of ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        stoteCIV = (CircleImageView) findViewById(R.id.store_civ);
        card_type_tv = (TextView) findViewById(R.id.card_type_tv);
        store_name_tv = (TextView) findViewById(R.id.store_name_tv);
        tv_remain_num = (TextView) findViewById(R.id.tv_remain_num);
        canuse_date_tv = (TextView) findViewById(R.id.canuse_date_tv);
        store_phone_tv = (TextView) findViewById(R.id.store_phone_tv);
        canuse_store_tv = (TextView) findViewById(R.id.canuse_store_tv);
        store_address_tv = (TextView) findViewById(R.id.store_address_tv);
        use_info_tv = (TextView) findViewById(R.id.use_info_tv);
        card_type_and_num = (TextView) findViewById(R.id.card_type_and_num);
        card_price_tv = (TextView) findViewById(R.id.card_price_tv);
        tv_buy_card = (TextView) findViewById(R.id.tv_buy_card);
        tv_buy_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOrder();
            }
        });
    }

    private void getCardData() {
        params.clear();
        params.put("cardId", cardId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_CARD_DETAIL, params, new NetResponseListener(CARD_DETAIL)));
    }


    private void confirmOrder() {
        // Stops with a toast before any request when no user id is stored, since the confirm
        // request needs userId.
        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
            ToastUtil.toast(this, "您尚未登录");
            return;
        }
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("cardId", cardId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_CONFIRM_CARD, params, new NetResponseListener(CONFIRM_CARD)));
    }


    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        private int type;

        public NetResponseListener(int type) {
            this.type = type;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is not shown while the activity is finishing, because showing a window
            // for a closing activity can fail.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A response whose success flag is false is ignored without a message; a missing
                // success or data key throws JSONException, which is only logged.
                if (response.getBoolean("success")) {
                    if (type == CARD_DETAIL) {
                        cardDetail = JsonUtil.toBean(response.getJSONObject("data"), CardDetail.class);
                        // The icon is loaded only when a URL is present; otherwise the
                        // CircleImageView keeps the image from the layout.
                        if (cardDetail.getIconUrl() != null) {
                            mImageLoader.displayImage(cardDetail.getIconUrl(), stoteCIV, mImageOptions);
                        }
                        card_type_tv.setText(cardDetail.getName());
                        store_name_tv.setText(getIntent().getStringExtra("storeName"));
                        // The price arrives as a string, is parsed to an integer, formatted by
                        // MoneyUtil.format2Decimal and prefixed with the price_flag string; the
                        // same text also goes to card_price_tv.
                        tv_remain_num.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(Integer.valueOf(cardDetail.getPrice())));
                        canuse_date_tv.setText(cardDetail.getEffectTime());
                        store_phone_tv.setText(cardDetail.getPhone());
                        canuse_store_tv.setText(cardDetail.getApplicableStore());
                        store_address_tv.setText(cardDetail.getAddress());
                        use_info_tv.setText(cardDetail.getRuleInfo());
                        // Joins the store name from the launching intent, the card name and the
                        // quantity; store A, card B and quantity 3 give "AB × 3".
                        card_type_and_num.setText(getIntent().getStringExtra("storeName") + cardDetail.getName() + " × " + cardDetail.getQuantity());
                        card_price_tv.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(Integer.valueOf(cardDetail.getPrice())));
                    } else if (type == CONFIRM_CARD) {
                        // The returned Order supplies the order id, the real amount and the type
                        // that PayActivity reads from the intent.
                        Order order = JsonUtil.toBean(response.getJSONObject("data"), Order.class);
                        turnToPay.putExtra("refEntityId", order.getOrderId());
                        turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
                        turnToPay.putExtra("payAmount", order.getRealAmount());
                        // Sent as a boolean, so any nonzero value from the order becomes true.
                        turnToPay.putExtra("isSupportWelfare", order.getIsSupportWelfare() != 0);
                        turnToPay.putExtra("type", order.getType());
                        startActivity(turnToPay);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Matches onPreExecute, so the dialog is dismissed after success and after error
            // alike.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts and lost connections get the check-network message, and every other failure
            // gets the generic request-failed message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(BuyCardDetailActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(BuyCardDetailActivity.this, R.string.warn_request_fail);
            }
        }
    }
}

/*
 * Shows a full-screen popup with one StoreInfo's details: name, icon, opening hours, minimum order
 * and delivery fee, phone, licence image, address and description. The constructor runs initView,
 * which finds the views, sets up the window and shows it below parentView, and then setData, which
 * fills those views, so setData must come second. Tapping the licence opens ShopClientActivity
 * with the licence URL, and tapping pop_rl_shop_msg closes the popup.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.store.ShopClientActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 店铺信息弹窗
 */
public class ShopInfoPopupWindow extends PopupWindow {
    private StoreInfo mStoreInfo;
    private View parentView;
    private Context mContext;
    private ManeImageView shopMIV;
    private TextView nameTV, openTimeTV, minFeeTV, delivFeeTV, delivTimeTV, phoneTV, addressTV, infoTV;
    private ImageView licenceIV;

    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private LinearLayout deliveryLL;
    private RelativeLayout dissRL;

    private Intent turnToPreview;

    public ShopInfoPopupWindow(StoreInfo storeInfo, Context context, View parentView, DisplayImageOptions imageOptions) {
        mStoreInfo = storeInfo;
        mContext = context;
        this.parentView = parentView;
        mImageOptions = imageOptions;
        // Universal Image Loader's shared instance loads the icon and the licence asynchronously
        // with the options passed in.
        mImageLoader = ImageLoader.getInstance();
        initView();
        setData();
    }

    private void initView() {
       // This intent is built once with NEW_TASK so it can start from a Context that is not an
       // Activity, and its url extra is set again on each tap.
       turnToPreview = new Intent(mContext,ShopClientActivity.class);
       turnToPreview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       
        View view = View.inflate(mContext, R.layout.pop_win_shop_msg_detail, null);

        nameTV = (TextView) view.findViewById(R.id.pop_tv_shop_name);
        shopMIV = (ManeImageView) view.findViewById(R.id.pop_miv_shop);
        openTimeTV = (TextView) view.findViewById(R.id.pop_tv_open_time);
        minFeeTV = (TextView) view.findViewById(R.id.pop_tv_minfee);
        delivFeeTV = (TextView) view.findViewById(R.id.pop_tv_delivery_fee);
        delivTimeTV = (TextView) view.findViewById(R.id.pop_tv_delivery_time);
        deliveryLL = (LinearLayout) view.findViewById(R.id.ll_delivery);
        phoneTV = (TextView) view.findViewById(R.id.pop_tv_shop_phone);
        licenceIV = (ImageView) view.findViewById(R.id.pop_iv_licence);
        addressTV = (TextView) view.findViewById(R.id.pop_tv_shop_address);
        infoTV = (TextView) view.findViewById(R.id.pop_tv_shop_info);

        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setContentView(view);
        // The window is on screen before setData runs, so the texts and images fill in a window
        // that is already showing.
        showAsDropDown(parentView);
        update();
        dissRL = (RelativeLayout) view.findViewById(R.id.pop_rl_shop_msg);
        dissRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void setData() {
        nameTV.setText(mStoreInfo.getName());
        mImageLoader.displayImage(mStoreInfo.getIconUrl(), shopMIV, mImageOptions);
        openTimeTV.setText("营业时间: " + mStoreInfo.getBusinessBegin() + "-" + mStoreInfo.getBusinessEnd());
        // Both fee lines put the price_flag string before the amount formatted by
        // MoneyUtil.format2Decimal.
        minFeeTV.setText("起送 " + mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(mStoreInfo.getMinDeliveryAmount()));
        delivFeeTV.setText("配送 " + mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(mStoreInfo.getDeliveryFee()));
        phoneTV.setText("联系电话: " + mStoreInfo.getPhone());
        mImageLoader.displayImage(mStoreInfo.getLicenseUrl(), licenceIV, mImageOptions);
        addressTV.setText(mStoreInfo.getAddress());
        infoTV.setText("店铺简介:\n" + mStoreInfo.getInfo());
        licenceIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToPreview.putExtra("url", mStoreInfo.getLicenseUrl());
                mContext.startActivity(turnToPreview);
            }
        });
        // Only mode 1 changes the row; with any other mode it keeps the visibility set in the
        // layout, and since setData runs once per popup the hiding is never undone.
        if (mStoreInfo.getMode() == 1) { //模式为1时隐藏配送信息
            deliveryLL.setVisibility(View.GONE);
        }

    }

}

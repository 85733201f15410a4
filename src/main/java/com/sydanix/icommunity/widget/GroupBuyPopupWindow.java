/*
 * Bottom popup for one group-buy item, showing its image and a price given at show time, with plus
 * and minus controls that keep a quantity between 0 and the goods' buy limit. The close icon and
 * taps on the background both play an exit animation. When it ends, the quantity resets to 0 and
 * the real dismissal runs. doSubmit packs the user, store and group-buy ids, plus the goods and
 * chosen quantity, into the params map.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.data.GroupGoods;
import com.sydanix.icommunity.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyPopupWindow extends PopupWindow implements View.OnClickListener {
    private View parentView;
    private ImageView closeIV;
    private RelativeLayout showRL, popRL;

    private GroupGoods groupGoods;
    private Context mContext;

    /**
     * Request parameters reused between calls; doSubmit clears the map before refilling it.
     */
    private ArrayMap<String, Object> params;

    private TextView priceTV;
    private ImageView addIV, delIV;
    private TextView numTV;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ManeImageView goodsMIV;

    private Animation inAni, outAni;
    /**
     * Supplies the store id and group-buy id that doSubmit puts into params.
     */
    private GroupBuy groupOnline;

    public GroupBuyPopupWindow(Context context, View parent, ImageLoader imageLoader,
                               DisplayImageOptions options, GroupGoods groupGoods, GroupBuy groupOnline) {
        this.mContext = context;
        this.parentView = parent;
        this.imageLoader = imageLoader;
        this.imageOptions = options;
        this.params = new ArrayMap<>();
        this.groupGoods = groupGoods;
        this.groupOnline = groupOnline;


        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_group_buy, null);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);

        showRL = (RelativeLayout)view.findViewById(R.id.pop_rl_group_buy);
        popRL = (RelativeLayout)view.findViewById(R.id.rl_group_buy_pop);
        popRL.setOnClickListener(this);
        priceTV = (TextView)view.findViewById(R.id.tv_group_money);
        goodsMIV = (ManeImageView)view.findViewById(R.id.miv_goods);
        // The goods icon is loaded once, here, with the ImageLoader and display options the caller
        // passed in.
        imageLoader.displayImage(groupGoods.getGoodsIcon(), goodsMIV, imageOptions);

        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        closeIV = (ImageView)view.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(this);

        addIV = (ImageView)view.findViewById(R.id.iv_buy_add);
        addIV.setOnClickListener(this);
        delIV = (ImageView)view.findViewById(R.id.iv_buy_del);
        delIV.setOnClickListener(this);
        numTV = (TextView)view.findViewById(R.id.tv_buy_num);

        outAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting to "0" makes the next show start with no quantity chosen.
                // super.dismiss is needed because this class's dismiss would only restart the exit
                // animation.
                numTV.setText("0");
                GroupBuyPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        update();
    }

    /**
     * The price is supplied on each show. The panel's enter animation is started first, then the
     * popup opens at the bottom of the window holding parentView.
     */
    public void show(Integer price) {
        priceTV.setText("¥" + MoneyUtil.format2Decimal(price));
        showRL.startAnimation(inAni);
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // the real dismiss happens when the exit animation ends
        showRL.startAnimation(outAni);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_buy_add:
                // numTV's text is the only place the chosen quantity is kept. With a buy limit of
                // 3, taps raise it from 0 to 1, 2 and 3, and a fourth tap shows the limit toast
                // instead.
                if (Integer.valueOf(numTV.getText().toString().trim()) < groupGoods.getBuyLimit()) {
                    numTV.setText(""+(Integer.valueOf(numTV.getText().toString().trim())+1));
                } else {
                    ToastUtil.toast(mContext, "已达到限购数目!");
                }
                break;
            case R.id.iv_buy_del:
                // Minus stops at 0 and shows no message.
                if (Integer.valueOf(numTV.getText().toString().trim()) > 0) {
                    numTV.setText(""+(Integer.valueOf(numTV.getText().toString().trim())-1));
                }
                break;
            case R.id.rl_group_buy_pop:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Puts userId, storeId and groupBuyId at the top level of params. goodsInfo is a JSON array
     * holding one object with the goodsId and the quantity parsed from numTV.
     */
    private void doSubmit() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", groupOnline.getStoreId());
        params.put("groupBuyId", groupOnline.getGroupBuyId());
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("goodsId", groupGoods.getGoodsId());
            object.put("quantity", Integer.valueOf(numTV.getText().toString().trim()));
            array.put(object);
            params.put("goodsInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Full-screen popup menu for the signed-in user's area. It shows the avatar and nickname, and each
 * entry opens one screen or the feedback page. The constructor inflates the layout and wires the
 * clicks, then builds one reusable Intent per destination. show() reloads the user data from
 * UserInfo before sliding the panel in, so callers should use it rather than a bare
 * showAtLocation. Closing has two paths: the overridden dismiss() animates the panel out first,
 * while menu choices call the base dismiss and close at once.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.mine.SettingActivity;
import com.sydanix.icommunity.ui.mine.address.DeliveryAddressActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.ui.mine.relation.RelationBindingActivity;
import com.sydanix.icommunity.ui.mine.userInfo.UserInfoActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.view.Gravity;

public class MinePopupWindow extends PopupWindow implements View.OnClickListener{

    /**
     * Used for inflation, for animations and for startActivity; every Intent below carries
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when this is not an Activity context.
     */
    private Context mContext;

    private Animation inAni;
    private Animation outAni;

    /**
     * The panel that the in and out animations run on; the rest of the root (popRL) is the
     * backdrop that closes the menu when tapped.
     */
    private LinearLayout mineLL;
    private CircleImageView userCIV;
    private TextView nameTV;
    private TextView orderTV;
    private TextView payManagerTV;
    private TextView addressTV;
    private TextView visitorTV;
    private TextView settingTV;
    private TextView serviceTV;

    /**
     * Anchor for showAtLocation; only its window token is used, since the popup fills the screen
     * with bottom gravity.
     */
    private View parentView;

    /**
     * Each Intent is built once in initIntent and reused on every click, so any extras or flags
     * added later would carry over to later launches.
     */
    private Intent turnOrder;
    private Intent turnPayManager;
    private Intent turnAddress;
    private Intent turnVisitor;
    private Intent turnSetting;
    private Intent turnUser;

    private ImageLoader imageLoader;

    private RelativeLayout popRL;

    private DisplayImageOptions options;


    /**
     * Main-looper handler that holds back the real dismiss until the out animation has played.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());

    /**
     * Calls the base PopupWindow dismiss and so bypasses the animated override below; calling
     * dismiss() here would start the animation again and never close.
     */
    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            MinePopupWindow.super.dismiss();
        }
    };

    public MinePopupWindow(Context mContext, View parentView, ImageLoader imageLoader, DisplayImageOptions options) {

        this.mContext = mContext;
        this.parentView =parentView;
        this.imageLoader = imageLoader;
        this.options = options;

        initView();
        initIntent();
    }

    private void initIntent() {

        turnOrder = new Intent(mContext,MyorderActivity.class);
        turnOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnPayManager = new Intent(mContext,PayManagerActivity.class);
        turnPayManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnAddress = new Intent(mContext,DeliveryAddressActivity.class);
        turnAddress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnVisitor = new Intent(mContext,RelationBindingActivity.class);
        turnVisitor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnSetting = new Intent(mContext,SettingActivity.class);
        turnSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnUser = new Intent(mContext,UserInfoActivity.class);
        turnUser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


    }

    /**
     * Sets up a full-screen, focusable popup that closes on outside touch; PopupWindow routes back
     * presses and outside touches through dismiss(), so those also get the animated close.
     */
    private void initView() {

        View view = View.inflate(mContext, R.layout.pop_win_miner, null);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        mineLL = (LinearLayout) view.findViewById(R.id.ll_mine);
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_left_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_left_out);
        popRL = (RelativeLayout) view.findViewById(R.id.rl_pop_mine);
        // Tapping the backdrop takes the animated close path.
        popRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        orderTV = (TextView) view.findViewById(R.id.tv_mine_order);
        orderTV.setOnClickListener(this);
        payManagerTV = (TextView) view.findViewById(R.id.tv_mine_pay_manager);
        payManagerTV.setOnClickListener(this);
        addressTV = (TextView) view.findViewById(R.id.tv_mine_address);
        addressTV.setOnClickListener(this);
        visitorTV = (TextView) view.findViewById(R.id.tv_mine_visitor);
        visitorTV.setOnClickListener(this);
        settingTV = (TextView) view.findViewById(R.id.tv_mine_setting);
        settingTV.setOnClickListener(this);
        userCIV = (CircleImageView) view.findViewById(R.id.civ_user);
        userCIV.setOnClickListener(this);
        serviceTV = (TextView) view.findViewById(R.id.tv_service_manager);
        serviceTV.setOnClickListener(this);
        nameTV = (TextView) view.findViewById(R.id.tv_user_name);

        // Applies the size and focus settings above to the window if it is already showing.
        update();
    }

    /**
     * Starts the slide-out on the panel and posts the base dismiss after the animation's duration,
     * so the window stays up until then; for example, a 300 ms out animation closes the window 300
     * ms after the tap.
     */
    @Override
    public void dismiss() {
        mineLL.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    /**
     * Reloads the avatar and nickname on every show so changes made on other screens appear; a
     * null or empty URL or nickname is passed as an empty string. The animation starts before
     * showAtLocation so that it plays as the panel appears.
     */
    public void show(){
        imageLoader.displayImage(TextUtils.isEmpty(UserInfo.getUserInfo().getIconUrl())?"":UserInfo.getUserInfo().getIconUrl(),
                userCIV, options);
        nameTV.setText(TextUtils.isEmpty(UserInfo.getUserInfo().getNickname())?"":UserInfo.getUserInfo().getNickname());
        mineLL.startAnimation(inAni);
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {

        // Each menu entry starts its screen and then closes through the base dismiss, with no out
        // animation.
        switch (view.getId()){
            case R.id.tv_mine_order:
                mContext.startActivity(turnOrder);
                super.dismiss();
                break;
            case R.id.tv_mine_pay_manager:
                mContext.startActivity(turnPayManager);
                super.dismiss();
                break;
            case R.id.tv_mine_address:
                mContext.startActivity(turnAddress);
                super.dismiss();
                break;
            case R.id.tv_mine_visitor:
                mContext.startActivity(turnVisitor);
                super.dismiss();
                break;
            case R.id.tv_mine_setting:
                mContext.startActivity(turnSetting);
                super.dismiss();
                break;
            case R.id.civ_user:
                mContext.startActivity(turnUser);
                super.dismiss();
                break;
            // The popup closes first; the feedback page is then given the back icon and the user's
            // phone as the default contact before it opens.
            case R.id.tv_service_manager:
                super.dismiss();
                FeedbackAPI.setBackIcon(R.mipmap.ic_top_back);
                FeedbackAPI.setDefaultUserContactInfo(UserInfo.getUserInfo().getUserPhone());
                FeedbackAPI.openFeedbackActivity();
                break;
        }
    }
}

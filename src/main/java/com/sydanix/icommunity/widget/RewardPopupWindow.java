/*
 * Shows a full-screen popup with two Reward entries: a prize row with its title, content and
 * award, and a lottery row that also shows whether the draw was taken. All setup runs in the
 * constructor, which decodes a header bitmap and fills the texts from both Reward objects. The
 * outer layout and the close text both route to onClick, which recycles that bitmap and dismisses.
 * Tapping the lottery row while it is not yet drawn opens PocketWebActivity with the lottery link,
 * and show() anchors the window to the bottom of parentView.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Reward;
import com.sydanix.icommunity.ui.homePage.news.PocketWebActivity;

/**
 * 首页 奖品说明
 */
public class RewardPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View parentView;
    private LinearLayout rewardLL;
    private TextView dissTV;
    private ImageView backIV;
    /**
     * Kept as a field so onClick can recycle this decoded header image when the window closes.
     */
    private Bitmap backBit;
    private TextView rewardContent, rewardIntegral;
    private TextView lotteryContent, rewardWelfare;
    private TextView lotteryGetTV;
    private TextView rewardTitle, lotteryTitle;
    private RelativeLayout getLottery;
    private RelativeLayout getReward;
    /**
     * Both are dereferenced in initView, so neither may be null when the constructor runs.
     */
    private Reward reward, lottery;
    /**
     * Built once in initView and reused; its "link_url" extra is overwritten on each lottery tap.
     */
    private Intent turnPocket;

    /**
     * Fields are assigned before initView because initView reads mContext, reward and lottery.
     */
    public RewardPopupWindow(Context context, View parentView, Reward reward, Reward lottery) {
        this.mContext = context;
        this.parentView = parentView;
        this.reward = reward;
        this.lottery = lottery;
        initView();
    }

    //控件初始化
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_reward, null);

        backIV = (ImageView) view.findViewById(R.id.iv_reward_bg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, halving
        // the header bitmap's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        backBit = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_reward_header, options);
        backIV.setImageBitmap(backBit);

        rewardLL = (LinearLayout) view.findViewById(R.id.ll_pop_dis);
        // Both the outer layout and the close text go to this class's onClick, so either tap
        // recycles the bitmap and closes.
        rewardLL.setOnClickListener(this);
        dissTV = (TextView) view.findViewById(R.id.tv_diss_pop);
        dissTV.setOnClickListener(this);


        //弹出窗体的属性设置
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events such as back.
        this.setFocusable(true);                        //获取焦点
        this.setOutsideTouchable(true);                 //设置外部可以接触

        this.setContentView(view);
        this.update();

        turnPocket = new Intent(mContext, PocketWebActivity.class);
        // Starting an activity from a Context that is not an Activity requires NEW_TASK, and
        // mContext may be either.
        turnPocket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //初始化
        rewardTitle = (TextView) view.findViewById(R.id.tv_reward_title);
        rewardTitle.setText(reward.getTitle());      //奖品名
        rewardContent = (TextView) view.findViewById(R.id.tv_reward_content);
        rewardContent.setText(reward.getContent());  //奖品介绍
        rewardIntegral = (TextView) view.findViewById(R.id.tv_reward_integral);
        rewardIntegral.setText(reward.getAward());    //奖品积分
        getReward = (RelativeLayout) view.findViewById(R.id.rl_item_reward);
        //抽奖显示
        lotteryTitle = (TextView) view.findViewById(R.id.tv_lottery_title);
        lotteryTitle.setText(lottery.getTitle());       //抽奖标题
        lotteryContent = (TextView) view.findViewById(R.id.tv_lottery_content);
        lotteryContent.setText(lottery.getContent());    //抽奖内容
        rewardWelfare = (TextView) view.findViewById(R.id.tv_reward_welfare);
        rewardWelfare.setText(lottery.getAward());         //抽奖福利金额
        lotteryGetTV = (TextView) view.findViewById(R.id.tv_get_lottery);
        // isGet 0 shows "马上抽奖"; any other value, e.g. 1, shows "已抽".
        lotteryGetTV.setText(lottery.getIsGet() == 0 ? "马上抽奖" : "已抽");           //抽奖情况
        getLottery = (RelativeLayout) view.findViewById(R.id.rl_item_lottery);
        getLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an undrawn lottery opens the page; otherwise the tap does nothing and the
                // popup stays open.
                if (lottery.getIsGet() == 0) {
                    turnPocket.putExtra("link_url", lottery.getLinkUrl());
                    mContext.startActivity(turnPocket);
                    dismiss();
                }
            }
        });


    }


    /**
     * 显示窗体
     */
    public void show() {
        // With MATCH_PARENT width and height, BOTTOM with zero offsets makes the window cover the
        // whole screen.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * After recycle the header bitmap can no longer be drawn, so this instance should not be shown
     * again once closed here.
     */
    @Override
    public void onClick(View view) {
        backBit.recycle();
        dismiss();
    }
}

/*
 * Shows one goods item passed in the launching intent under "goods": its name, prices, spec, info
 * and cart count, a paged image banner with a page counter, and an embedded video player. onCreate
 * reads the extra, then initView binds the views, then showGoodsDetailInfo fills them. That order
 * matters because showGoodsDetailInfo writes to views that only initView assigns. Back press,
 * pause and destroy each go to the video player's static methods first, so the player can handle
 * or release playback.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.StatusBarCompat;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.PhotoViewHolder;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */

public class GoodsDetailActivity extends AppCompatActivity {

    private static final String TAG = "GoodsDetailActivity";
    private Goods mGoods;
    private RelativeLayout detailOperateRl;
    private TextView detailBackTv,detailNameTv,detailNumTv,detailInfoTv,detailSpecTv,detailPageTv,detailOriginalPriceTv,detailPriceTv;
    private ImageView detailDelIv,detailAddIv;
    private ConvenientBanner detailCb;
    private FlexibleScrollView detailView;

    private StatusBarCompat statusBarCompat = new StatusBarCompat();
    /**
     * Banner page URLs, filled in showGoodsDetailInfo and read again by the page listener to get
     * the total for the counter.
     */
    private List<String> DetailImages = new ArrayList<>();

    private JCVideoPlayerStandard goodsVideoJCV;
    String videoUrl = "http://v.yongjiujiexi.com/20180304/B0cYHQvY/index.m3u8";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // The extra must be present, since mGoods is dereferenced right away by the log call and
        // then throughout showGoodsDetailInfo.
        mGoods = (Goods) getIntent().getSerializableExtra("goods");
        Log.e(TAG, mGoods.toString());

        initView();
        showGoodsDetailInfo(mGoods);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after setContentView installs the layout, so the theme color is
        // applied to the status bar once the content view exists.
        statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
    }

    private void initView() {
        detailView = (FlexibleScrollView) findViewById(R.id.view_goods_detail);
        // Child views are looked up under the scroll view rather than the whole window, so they
        // must sit inside view_goods_detail in the layout.
        detailOperateRl = (RelativeLayout)detailView.findViewById(R.id.rl_detail_operate);
        detailNumTv = (TextView)detailView.findViewById(R.id.tv_detail_num);
        detailDelIv = (ImageView)detailView.findViewById(R.id.iv_detail_del);
        detailAddIv = (ImageView)detailView.findViewById(R.id.iv_detail_add);

        detailNameTv = (TextView)detailView.findViewById(R.id.tv_detail_goods_name);
        detailCb = (ConvenientBanner)detailView.findViewById(R.id.cb_goods_detail);
        detailInfoTv = (TextView)detailView.findViewById(R.id.tv_detail_goods_info);
        detailSpecTv = (TextView)detailView.findViewById(R.id.tv_detail_goods_spec);
        detailPageTv = (TextView)detailView.findViewById(R.id.tv_goods_page);
        detailOriginalPriceTv = (TextView)detailView.findViewById(R.id.tv_detail_goods_original_price);
        detailPriceTv = (TextView)detailView.findViewById(R.id.tv_detail_goods_price);
        detailBackTv = (TextView)detailView.findViewById(R.id.tv_detail_back);

        detailBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        detailView.setLoseArea(detailCb);

        goodsVideoJCV = (JCVideoPlayerStandard) detailView.findViewById(R.id.jcv_video_player);
        // The player is prepared with the fixed videoUrl field, not with any value taken from the
        // goods.
        goodsVideoJCV.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, true);
    }

    private void showGoodsDetailInfo(Goods goods) {
        mGoods = goods;

        // INVISIBLE rather than GONE hides the count and minus button while keeping their layout
        // space, here whenever the cart quantity is zero or below.
        if (mGoods.getCartQuantity() <= 0) {
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        } else {
            detailNumTv.setVisibility(View.VISIBLE);
            detailDelIv.setVisibility(View.VISIBLE);
        }

        // Store mode 1 removes the whole quantity row with GONE; every other mode shows it.
        if(mGoods.getStoreMode() == 1){
            detailOperateRl.setVisibility(View.GONE);
        }else{
            detailOperateRl.setVisibility(View.VISIBLE);
        }

        detailNameTv.setText(mGoods.getName());
        detailPriceTv.setText(MoneyUtil.format2Decimal(mGoods.getPrice()));
        // Strike-through is added to the paint flags already set.
        detailOriginalPriceTv.setPaintFlags(detailOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        detailOriginalPriceTv.setText(getResources().getString(R.string.price_flag)+MoneyUtil.format2Decimal(mGoods.getOriginPrice()));
        // Appending "" turns the quantity into text, so setText gets a string rather than a
        // number.
        detailNumTv.setText(mGoods.getCartQuantity() + "");
        detailSpecTv.setText("规格:"+"\b"+mGoods.getSpec());
        detailInfoTv.setText(mGoods.getInfo());
        //图片
        for (Media m : mGoods.getMedias()) {
            DetailImages.add(m.getHttpPath());
        }

        // With no media, the goods icon URL becomes the only page, so the counter starts at "1/1"
        // instead of "1/0".
        if (DetailImages.size() <= 0) {
            DetailImages.add(mGoods.getIconUrl());
        }
        detailPageTv.setText( 1+"/"+DetailImages.size());
        //设置轮播页面
        detailCb.setPages(new CBViewHolderCreator<PhotoViewHolder>() {
            @Override
            public PhotoViewHolder createHolder() {
                return new PhotoViewHolder();
            }
        }, DetailImages);
        //监听轮播事件
        detailCb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
                // The counter is rebuilt while scrolling from the banner's zero-based current
                // item, so the third of five images reads "3/5".
                detailPageTv.setText((detailCb.getCurrentItem() + 1)+"/"+DetailImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        detailCb.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open; otherwise normal
        // back handling finishes it.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases playback and clears saved progress for videoUrl; any exception is caught so
            // destroy still completes.
            JCVideoPlayer.releaseAllVideos();
            JCVideoPlayer.clearSavedProgress(this, videoUrl);
        } catch (Exception e) {

        }

    }
}

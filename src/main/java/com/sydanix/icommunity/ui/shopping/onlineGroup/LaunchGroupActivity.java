/*
 * Shows one group-buy product passed in through the starting Intent and lets the user start a new
 * group for it. onLoggedCreate sets the layout and adds the screen to the application's allAct and
 * payAct lists. initView then reads the GroupBuy extra, fills in the image, name, price, fixed
 * quantity and head count, and wires the launch button to open ConfirmGroupActivity with the same
 * GroupBuy.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LaunchGroupActivity extends LoggedActivity {

	// 当前的商品拼团
	public static final String CURRENT_GROUP_GOODS = "cur_goods";

	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	private GroupBuy groupBuy;
	/**
	 * Built once in initView and reused on every click; putExtra on the same key replaces the
	 * earlier value, so repeated taps send the same GroupBuy.
	 */
	private Intent turnConfirm;

	private TextView launchTV;// 发起拼团
	private ManeImageView goodsMIV;// 商品图
	private TextView nameTV;// 商品名称
	private TextView priceTV;// 原价
	private TextView numTV;// 数量
	private TextView settlePriceTV;// 实付价格
	private TextView limitTV;// 商品限制人数

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_launch_group);
		// 入栈
		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplicationContext()).payAct.add(this);

		setTitle("发起拼团");

		// initView needs the Intent to carry a GroupBuy under CURRENT_GROUP_GOODS, because its
		// getters are called with no null check.
		initView();

	}

	// 初始化
	private void initView() {
		// 初始化数据
		groupBuy = (GroupBuy) getIntent().getSerializableExtra(CURRENT_GROUP_GOODS);
		turnConfirm = new Intent(this, ConfirmGroupActivity.class);

		// 初始化view
		launchTV = (TextView) findViewById(R.id.tv_launch_group);
		goodsMIV = (ManeImageView) findViewById(R.id.miv_group_goods);
		nameTV = (TextView) findViewById(R.id.tv_group_goods_name);
		priceTV = (TextView) findViewById(R.id.tv_group_goods_price);
		numTV = (TextView) findViewById(R.id.tv_group_goods_num);
		limitTV = (TextView) findViewById(R.id.tv_group_limit);
		settlePriceTV = (TextView) findViewById(R.id.tv_settle_price);

		// 初始化图片空间
		mImageLoader = ImageLoader.getInstance();
		// A missing or failed image URL shows the empty placeholder; RGB_565 and in-sample scaling
		// keep bitmaps small, and images are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

		// 设置显示数据
		mImageLoader.displayImage(groupBuy.getIconUrl(), goodsMIV, mImageOptions);
		nameTV.setText(groupBuy.getName());
		priceTV.setText("¥" + MoneyUtil.format2Decimal(groupBuy.getPrice()));
		numTV.setText("X1");
		// Quantity is fixed at one, so the amount to pay is simply the unit price, formatted to
		// two decimals.
		settlePriceTV.setText("¥" + MoneyUtil.format2Decimal(groupBuy.getPrice()));
		limitTV.setText("需" + groupBuy.getNumberLimit() + "人成团");
		
		// 发起拼团的点击事件
		launchTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				turnConfirm.putExtra(CURRENT_GROUP_GOODS, groupBuy);
				startActivity(turnConfirm);
			}
		});

	}

}

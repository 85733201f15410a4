/*
 * Shows at most the first four cart goods as a checkout preview. Each row holds a product picture
 * and a price. The constructor fixes the shown list once. onCreateViewHolder inflates a row, the
 * holder looks up its two views, and onBindViewHolder fills them by position from that list.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SpcartGoodsRecylcerViewAdapter
 * @Description: 购物车（要去结账）商品展示
 * 
 */
public class SpcartGoodsRecylcerViewAdapter extends
		RecyclerView.Adapter<SpcartGoodsRecylcerViewAdapter.CartViewHolder> {

	/** 上下文对象 */
	private Context mContext;

	/** 需要展示的 商品列表*/
	private List<Cart> showList = new ArrayList<Cart>();
	
	/** 图片展示 */
	private ImageLoader mImageLoader;
	// 图片配置对象
	private DisplayImageOptions mImageOptions;

	public SpcartGoodsRecylcerViewAdapter(List<Cart> carts, Context context) {
		// With more than four carts, the first four are copied into a new list, so seven carts
		// give four rows. With four or fewer, the caller's own list is kept, so later changes to
		// it show here.
		if (carts.size()>4) {
			for (int i=0;i<4;i++) {
				showList.add(carts.get(i) );
			}
		}else {
			showList = carts;
		}
		this.mContext = context;
		mImageLoader = ImageLoader.getInstance();
		// An empty URI or a failed load shows the empty placeholder. Bitmaps decode as RGB_565 and
		// are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_empty_img)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.mipmap.ic_empty_img)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_spcart_goods, parent, false);
		return new CartViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CartViewHolder holder, int position) {
		//在holder中 设置显示具体的内容
		
		holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(showList.get(position).getGoodsPrice()));
		//加载商品图片
		mImageLoader.displayImage(showList.get(position).getGoodsIconUrl(),
				holder.goodsMIV, mImageOptions);
	}

	@Override
	public int getItemCount() {
		// The count comes from the trimmed list, so it is never more than four.
		return showList.size();
	}

	class CartViewHolder extends RecyclerView.ViewHolder{

		private ManeImageView goodsMIV;
		private TextView priceTV;
		
		public CartViewHolder(View itemView) {
			super(itemView);
			goodsMIV = (ManeImageView) itemView.findViewById(R.id.miv_spcart_goods);
			priceTV = (TextView) itemView.findViewById(R.id.tv_spcart_goods_price);
		}

	}

}

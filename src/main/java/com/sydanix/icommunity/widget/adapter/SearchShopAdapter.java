/*
 * Lists stores found by a search, each row showing icon, name, a nested goods list and a "more"
 * control. Each bind builds a new SearchShopGoodsAdapter for the store's goods and wires the
 * "more" tap through a debounced Flowable that calls its doLoadMore on the main thread. Tapping
 * the store area either starts the store detail activity or posts a ShowUnderEvent through
 * EventBus, depending on the store's mode. Icons load through the shared ImageLoader with options
 * built once in the constructor.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.xlistview.LoadView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ShowUnderEvent;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchShopAdapter extends BaseAdapter{

	private List<StoreInfo> storeInfoList = new ArrayList<>();
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Built once; its extras are overwritten on every tap before starting.
	 */
	private Intent turnToStore=new Intent(); //跳转至店铺详情
	private DisplayImageOptions mImageOptions;
	public SearchShopAdapter(Context mContext,List<StoreInfo> storeInfoList){
		this.mContext=mContext;
		this.storeInfoList=storeInfoList;
		turnToStore.setClass(mContext, ShopDetailActivity.class);

		mImageLoader = ImageLoader.getInstance();
		// Empty URIs and failed loads show the same placeholder; RGB_565 takes 2 bytes per pixel
		// against ARGB_8888's 4, and results are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().
				showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return storeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		final StoreInfo storeInfo=storeInfoList.get(position);
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_search_out, parent, false);
			holder=new ViewHolder();
			holder.shopMIV=(ManeImageView)view.findViewById(R.id.miv_shop_name);
			holder.nameTV=(TextView)view.findViewById(R.id.tv_shop_name);
			holder.goodsLV=(ListViewForScrollView)view.findViewById(R.id.lv_shop_search_goods);
			holder.moreRL=(RelativeLayout)view.findViewById(R.id.rl_seach_load);
			holder.moreTV=(TextView)view.findViewById(R.id.tv_search_more);
			holder.loadV=(LoadView)view.findViewById(R.id.lv_seach_load);
			holder.shopLL=(LinearLayout)view.findViewById(R.id.ll_search_shop);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		
		holder.nameTV.setText(storeInfo.getName());
		// A new adapter on every bind keeps a reused row's nested list on the current store's
		// goods.
		final SearchShopGoodsAdapter goodsAdapter=new SearchShopGoodsAdapter(mContext, storeInfo.getGoodsList());
		holder.goodsLV.setAdapter(goodsAdapter);
		final ViewHolder finalHolder = holder;
		// subscribe runs when .subscribe is called below, so the "more" click listener is
		// installed during getView, and each tap pushes one item into the stream.
		Flowable.create(new FlowableOnSubscribe<Object>() {
			@Override
			public void subscribe(final FlowableEmitter<Object> emitter) throws Exception {
				finalHolder.moreRL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finalHolder.moreTV.setVisibility(View.GONE);
						finalHolder.loadV.setVisibility(View.VISIBLE);
						emitter.onNext("doload");
					}
				});
			}
		}, BackpressureStrategy.BUFFER).debounce(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>(){
					@Override
					public void accept(Object o) throws Exception {
						goodsAdapter.doLoadMore();
						// Undoes the click's swap, putting the "more" text back in place of the
						// loading view.
						finalHolder.moreTV.setVisibility(View.VISIBLE);
						finalHolder.loadV.setVisibility(View.GONE);
					}
				});
		holder.shopLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mode 0 opens the detail screen with the store id and both coordinates; any other
				// mode sends the same values as an event for another part of the app to handle.
				if(storeInfo.getMode()==0){
					turnToStore.putExtra("storeId",storeInfo.getStoreId());
					turnToStore.putExtra("lon",storeInfo.getLon());
					turnToStore.putExtra("lan",storeInfo.getLan());
					turnToStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(turnToStore);
				}else{
					EventBus.getDefault().post(new ShowUnderEvent().setLat(storeInfo.getLan()).setLon(storeInfo.getLon()).setStoreId(storeInfo.getStoreId()));
				}
			}
		});
		mImageLoader.displayImage(storeInfo.getIconUrl(), holder.shopMIV, mImageOptions);

		return view;
	}
	private class ViewHolder{
		private TextView nameTV,moreTV;
		private RelativeLayout moreRL;
		private LinearLayout shopLL;
		private ListViewForScrollView goodsLV;
		private ManeImageView shopMIV;
		private LoadView loadV;
	}
}

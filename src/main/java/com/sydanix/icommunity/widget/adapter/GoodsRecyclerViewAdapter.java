/*
 * Shows a store's goods in a RecyclerView and lets the user add or remove each item from the
 * shopping cart. The constructor adds a hidden circle view to the given parent layout and
 * registers with EventBus. onBindViewHolder fills each row and turns the add and delete buttons
 * into RxJava Flowables that send cart requests through ShoppingCarCommander. Within this adapter
 * the shown counts change only when an OperateCarResult event reaches onEventMainThread, which
 * updates the matching Goods and redraws the list. Each add emission also plays
 * startGoCartAnimation, which flies the circle from the add button toward the cart icon.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

/**
 * 文件描述:商品列表适配器
 */
public class GoodsRecyclerViewAdapter
		extends
			RecyclerView.Adapter<GoodsRecyclerViewAdapter.ClassViewHolder> {

	private Context mContext;
	/**
	 * The constructor replaces this default with the caller's list, so the adapter reads and
	 * changes the same Goods objects the caller holds.
	 */
	private List<Goods> goodsList = new ArrayList<>();
	private OnRecyclerViewItemClickListener mOnItemClickListener;
	/**
	 * Must contain the view R.id.iv_shop_gocart. The animated circle is added to it as a child,
	 * and its screen position is the origin for the animation's coordinates.
	 */
	private RelativeLayout parent;
	/**
	 * Sent as "storeId" with every add and delete request.
	 */
	private String storeId;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private LoadingDialog loadingDialog;

	/**
	 * mContext and parent are assigned before initCircleView and the LoadingDialog are built,
	 * because both use them.
	 */
	public GoodsRecyclerViewAdapter(Context context, List<Goods> goodsList,
			RelativeLayout parent, String storeId, ImageLoader mImageLoader,
			DisplayImageOptions mImageOptions) {
		this.mContext = context;
		this.goodsList = goodsList;
		this.parent = parent;
		this.storeId = storeId;
		loadingDialog = new LoadingDialog(mContext);
		this.mImageLoader = mImageLoader;
		this.mImageOptions = mImageOptions;
		initCircleView();
		EventBus.getDefault().register(this);
	}

	/**
	 * Looks up the cart icon in parent and adds the circle as a GONE child, so it shows only while
	 * startGoCartAnimation runs.
	 */
	private void initCircleView() {
		cart = (ImageView) parent.findViewById(R.id.iv_shop_gocart);
		iv_circle = new ImageView(mContext);
		iv_circle.setImageResource(R.drawable.shape_circle_view);
		// Size is 30 by 30 pixels. With no position rules, the circle sits at the parent's
		// top-left, and the animation converts screen coordinates to offsets from there.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(30, 30);
		iv_circle.setLayoutParams(params);
		iv_circle.setVisibility(View.GONE);
		parent.addView(iv_circle);
	}

	private ImageView iv_circle; // 执行动画的圆
	private ImageView cart; // 购物车图标



	/**
	 * Called for OperateCarResult events because the constructor registered this adapter. The
	 * event's goodsId is matched against the list, and only the first matching Goods changes
	 * because of the break. Results other than "goodsaddsucc" and "goodsdelsucc" change nothing.
	 */
	public void onEventMainThread(OperateCarResult operateCarResult) {
		if (TextUtils.equals(operateCarResult.getResult(), "goodsaddsucc")) {
			// 拿到商品，将数量+1
			for (Goods goods : goodsList) {
				if (TextUtils.equals(operateCarResult.getGoodsId(),
						goods.getGoodsId())) {
					// 首次加入购物车，判断是否配置了最小起购，配置了则直接为最小起购份数，未配置则为1
					if (goods.getCartQuantity() == 0) {
						// This mirrors the "count" sent in the add request. With a count of 0 and
						// minAmount 3 the count becomes 3. With minAmount 0 or 1 it becomes 1. A
						// count of 2 becomes 3.
						if (goods.getMinAmount() > 1) {
							goods.setCartQuantity(
									goods.getCartQuantity() + goods.getMinAmount());
						} else {
							goods.setCartQuantity(
									goods.getCartQuantity() + 1);
						}
					} else {
						goods.setCartQuantity(
								goods.getCartQuantity() + 1);
					}
					notifyDataSetChanged();
					break;
				}
			}
		} else if (TextUtils.equals(operateCarResult.getResult(),
				"goodsdelsucc")) {
			for (Goods goods : goodsList) {
				if (TextUtils.equals(operateCarResult.getGoodsId(),
						goods.getGoodsId())) {
					// The count is floored at 0, since several delete results can arrive for a
					// count of 1 when taps come before the first result.
					goods.setCartQuantity(
							Math.max(0, goods.getCartQuantity() - 1));
					notifyDataSetChanged();
					break;
				}
			}
		}

	}

	/**
	 * 文件描述:最终需要重写的方法：绑定视图
	 * 
	 * @param position
	 *            位置
	 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder,
	 *      int)
	 */
	@Override
	public void onBindViewHolder(ClassViewHolder holder, final int position) {
		// INVISIBLE rather than GONE, so the delete button and count keep their space in the row
		// while the count is 0.
		if (goodsList.get(position).getCartQuantity() <= 0) {
			holder.delIV.setVisibility(View.INVISIBLE);
			holder.numTV.setVisibility(View.INVISIBLE);
		} else {
			holder.delIV.setVisibility(View.VISIBLE);
			holder.numTV.setVisibility(View.VISIBLE);
		}
		// 店铺模式为1时隐藏商品操作区域
		if (goodsList.get(position).getStoreMode() == 1) {
			holder.operateRL.setVisibility(View.GONE);
		} else {
			holder.operateRL.setVisibility(View.VISIBLE);
		}
		// The holder's onClick passes this goodsId tag to the item click listener.
		holder.detailLL.setTag(goodsList.get(position).getGoodsId());
		holder.nameTV.setText(goodsList.get(position).getName());
		holder.nameTV.setTag(goodsList.get(position).getCategoryName());
		holder.originalpriceTV.setText(mContext.getResources()
				.getString(R.string.price_flag)
				+ MoneyUtil.format2Decimal(goodsList.get(position)
						.getOriginPrice()));
		holder.priceTV.setText(mContext.getResources()
				.getString(R.string.price_flag)
				+ MoneyUtil.format2Decimal(goodsList.get(position).getPrice()));
		holder.numTV.setText(goodsList.get(position).getCartQuantity()
				+ "");
		holder.monthSalesTV.setText("月售" + goodsList.get(position).getMonthSales()
				+ "件");
		// 显示商品规格
		if (!TextUtils.isEmpty(goodsList.get(position).getSpec())) {
			holder.specTV.setText(goodsList.get(position).getSpec());
			holder.specTV.setVisibility(View.VISIBLE);
		} else {
			holder.specTV.setVisibility(View.GONE);
		}
		// 显示商品附加信息
		if (!TextUtils.isEmpty(goodsList.get(position).getInfo())) {
			holder.infoTV.setText(goodsList.get(position).getInfo());
			holder.infoTV.setVisibility(View.VISIBLE);
		} else {
			holder.infoTV.setVisibility(View.GONE);
		}

		// The icon URL is kept as the ImageView's tag. A recycled holder that already shows the
		// same URL is not reloaded, while a different URL or an empty tag starts a new load.
		if (holder.goodsIV.getTag() == null
				|| ((holder.goodsIV.getTag() != null)
						&& !holder.goodsIV.getTag().toString()
								.equals(goodsList.get(position).getIconUrl()))) {
			holder.goodsIV.setTag(goodsList.get(position).getIconUrl());
			mImageLoader.displayImage(goodsList.get(position).getIconUrl(),
					holder.goodsIV, mImageOptions);
		}
		// 将最小起购数、库存量、是否特价填充数据
		if (goodsList.get(position).getMinAmount() > 1) {
			holder.minAmountTV.setVisibility(View.VISIBLE);
			holder.minAmountTV
					.setText(goodsList.get(position).getMinAmount() + "份起购");
		} else {
			holder.minAmountTV.setVisibility(View.GONE);
		}
		// The stock label shows only at 10 or below. For example, stock 7 shows "库存：7" and stock
		// 11 hides the label.
		if (goodsList.get(position).getInventory() > 10) {
			holder.inventoryTV.setVisibility(View.GONE);
		} else {
			holder.inventoryTV.setText("库存：" + goodsList.get(position)
					.getInventory());
			holder.inventoryTV.setVisibility(View.VISIBLE);
		}
		// 判断商品是否特价
		if (goodsList.get(position).getSpecialPrice() == 1) {
			holder.specialPriceTV.setVisibility(View.VISIBLE);
		} else {
			holder.specialPriceTV.setVisibility(View.GONE);
		}
		/*
		 * 商品的增加、移除操作采用rxjava的flowable，经debounce后发出购物车请求
		 */
		// 增加
		Flowable.create(new FlowableOnSubscribe<Object>() {

			// Runs once per bind. It captures this emitter in a new click listener, which replaces
			// the one set on addIV by the previous bind of this holder.
			@Override
			public void subscribe(final FlowableEmitter<Object> e)
					throws Exception {
				holder.addIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/*
						 * 添加商品检查： 1、是否登陆 2、库存是否充足
						 */
						// 判断是否登陆
						if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
							ToastUtil.toast(mContext, R.string.warn_loggin);
						} else if (goodsList.get(position).getInventory() <= 0) {
							// 检查库存
							ToastUtil.toast(mContext, "库存不足");
						} else if (goodsList.get(position).getCartQuantity() >= goodsList.get(
								position)
								.getInventory()
								|| (goodsList.get(position).getCartQuantity() <= 0
								&& goodsList.get(position).getMinAmount() > goodsList.get(position).getInventory())) {
							// 检查库存
							ToastUtil.toast(mContext,
									"库存不足,剩余数量" + goodsList.get(position)
											.getInventory());
						} else {
							// This static field is set before the emission, and the request step
							// later passes it to addCart.
							ShoppingCarCommander.currentGoodsId = goodsList.get(position)
									.getGoodsId();
							// Checks run in order: login, then stock of 0 or less, then count
							// already at stock (or, on the first add, a minimum above stock). For
							// example, with stock 5 and 5 in the cart, the click shows
							// "库存不足,剩余数量5" and emits nothing.
							e.onNext(goodsList.get(position));
						}
					}
				});
			}
		}, BackpressureStrategy.BUFFER)
				.debounce(0, TimeUnit.MILLISECONDS)
				.doOnNext(new Consumer<Object>() {

					// debounce delivers items on RxJava's computation scheduler by default, so the
					// request map is built and sent off the main thread. With a 0 ms timeout, an
					// item is dropped only if another click emits before the scheduled delivery
					// runs.
					@Override
					public void accept(Object goods) throws Exception {
						// Each request builds its own map, so no key from the previous request,
						// such as "count", is sent with this one.
						ArrayMap<String, Object> operateMap = new ArrayMap<>();
						operateMap.put("cartId", ((Goods) goods)
								.getCurrentCartId());
						operateMap.put("userId", UserInfo.getUserInfo()
								.getUserId());
						operateMap.put("storeId", storeId);
						operateMap.put("goodsId", ((Goods) goods).getGoodsId());
						// 首次加入购物车，判断是否配置了最小起购，配置了则直接为最小起购份数，未配置则为1
						if (((Goods) goods).getCartQuantity() <= 0) {
							if (((Goods) goods).getMinAmount() > 1) {
								operateMap.put("count", ((Goods) goods)
										.getMinAmount());
							} else {
								operateMap.put("count", 1);
							}
						} else {
							operateMap.put("count", 1);
						}
						// The cart request is sent here. The count on screen changes only when its
						// result arrives as an OperateCarResult event.
						ShoppingCarCommander.addCart(operateMap, mContext,
								false, ShoppingCarCommander.currentGoodsId);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {

					@Override
					public void accept(Object goods) throws Exception {
						// observeOn moves this step back to the main thread, which view animation
						// needs. It runs after the request call returns, whether or not the add
						// succeeded.
						startGoCartAnimation(holder.addIV, false);
					}
				});
		// 减少
		Flowable.create(new FlowableOnSubscribe<Object>() {

			@Override
			public void subscribe(final FlowableEmitter<Object> e)
					throws Exception {
				// Like the add button, this listener is replaced on every bind. Clicks at a count
				// of 0 emit nothing. Logged-in clicks at a count above 0 emit the Goods for a
				// delete request.
				holder.delIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断是否登陆
						if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
							ToastUtil.toast(mContext, R.string.warn_loggin);
						} else if (goodsList.get(position)
								.getCartQuantity() == 0) {
							// 数量为0时不做处理
						} else {
							ShoppingCarCommander.currentGoodsId = goodsList.get(position)
									.getGoodsId();
							e.onNext(goodsList.get(position));
						}
					}
				});
			}
		}, BackpressureStrategy.BUFFER)
				.debounce(0, TimeUnit.MILLISECONDS)
				.doOnNext(new Consumer<Object>() {

					@Override
					public void accept(Object goods) throws Exception {
						// Unlike the add request, no "count" is sent. Each delete result lowers
						// the shown count by one in onEventMainThread.
						ArrayMap<String, Object> operateMap = new ArrayMap<>();
						operateMap.put("cartId", ((Goods) goods)
								.getCurrentCartId());
						operateMap.put("userId", UserInfo.getUserInfo()
								.getUserId());
						operateMap.put("storeId", storeId);
						operateMap.put("goodsId", ((Goods) goods).getGoodsId()
								.toString());
						ShoppingCarCommander.delCart(operateMap, mContext,
								false);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {

					@Override
					public void accept(Object goods) throws Exception {
						// Only logs. The delete request was already sent in doOnNext.
						Log.v("delete", "DeleteFinish!");
					}
				});
	}

	/**
	 * 文件描述:最终需要重写的方法：创建视图
	 * 
	 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup,
	 *      int)
	 */
	@Override
	public ClassViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// attachToRoot is false, because RecyclerView adds the row itself. Passing viewGroup still
		// lets the row's layout params apply.
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.item_shop_goods, viewGroup, false);
		ClassViewHolder mViewHolder = new ClassViewHolder(view,
				mOnItemClickListener);
		return mViewHolder;
	}

	/**
	 * onCreateViewHolder hands the current listener to each new holder, so holders created before
	 * this call keep the earlier value.
	 */
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return goodsList.size();
	}


	class ClassViewHolder
			extends
				RecyclerView.ViewHolder
			implements
				View.OnClickListener {
		private ImageView goodsIV;
		private TextView nameTV;
		private TextView originalpriceTV;
		private TextView priceTV;
		// 商品月销量
		private TextView monthSalesTV;
		// 添加按钮
		private ImageView addIV;
		// 删除按钮
		private ImageView delIV;
		// 商品数量
		private TextView numTV;
		// 商品详情按钮
		private LinearLayout detailLL;

		// 商品操作滑块
		private RelativeLayout operateRL;
		// 商品规格
		private TextView specTV;
		// 商品附加信息（优惠、折扣等）
		private TextView infoTV;
		// 最小起购份数
		private TextView minAmountTV;
		// 库存
		private TextView inventoryTV;
		// 是否特价
		private TextView specialPriceTV;

		OnRecyclerViewItemClickListener mOnItemClickListener;

		public ClassViewHolder(View itemView,
				OnRecyclerViewItemClickListener mOnItemClickListener) {
			super(itemView);
			goodsIV = (ImageView) itemView.findViewById(R.id.icon_iv);
			nameTV = (TextView) itemView.findViewById(R.id.name_tv);
			originalpriceTV = (TextView) itemView
					.findViewById(R.id.origin_price_tv);
			priceTV = (TextView) itemView.findViewById(R.id.cur_price_tv);
			// Draws the original price with a strike-through, next to the current price.
			originalpriceTV.getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// 添加数量按钮
			addIV = (ImageView) itemView.findViewById(R.id.iv_goods_add);
			// 减少数量按钮
			delIV = (ImageView) itemView.findViewById(R.id.iv_goods_del);
			// 商品数量
			numTV = (TextView) itemView.findViewById(R.id.tv_goods_num);
			detailLL = (LinearLayout) itemView
					.findViewById(R.id.ll_goods_detail);
			monthSalesTV = (TextView) itemView
					.findViewById(R.id.month_sales_tv);
			// 商品操作滑块
			operateRL = (RelativeLayout) itemView
					.findViewById(R.id.rl_goods_operate);
			// 商品规格、附加信息
			specTV = (TextView) itemView.findViewById(R.id.goods_spec_tv);
			infoTV = (TextView) itemView.findViewById(R.id.goods_info_tv);
			// 库存信息
			inventoryTV = (TextView) itemView
					.findViewById(R.id.tv_inventory_num);
			// 特价信息
			specialPriceTV = (TextView) itemView
					.findViewById(R.id.tv_is_special_price);
			// 点击事件回调
			this.mOnItemClickListener = mOnItemClickListener;
			// 商品详情按钮的点击事件
			detailLL.setOnClickListener(this);
			// 最小起购信息
			minAmountTV = (TextView) itemView.findViewById(R.id.min_amount_tv);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// The tag is the goodsId that onBindViewHolder set on detailLL. That view is the
				// only one given this holder as its click listener.
				mOnItemClickListener.onItemClick(v, v.getTag(),
						getPosition());// 回调得到点击的位置pos
			}
		}
	}


	/**
	 * Screen coordinates are first read into these fields, then turned into offsets from parent.
	 * They are overwritten on every animation.
	 */
	private int cartX;
	private int cartY;
	private int diffX;
	private int diffY;
	/**
	 * One buffer is reused for the cart, button and parent positions. Each result is copied out
	 * before the next getLocationOnScreen call overwrites it.
	 */
	private int location[] = new int[2];

	/**
	 * 方法描述：商品添加至购物车动画
	 *
	 * @param view
	 *            动画起点所在的视图
	 */
	private void startGoCartAnimation(View view, boolean isFillAfter) {
		// The circle aims at half the cart's width across and three quarters of its height up from
		// its top-left corner.
		diffX = cart.getMeasuredWidth() / 2;
		diffY = cart.getMeasuredHeight() * 3 / 4;
		cart.getLocationOnScreen(location);
		cartX = location[0];
		cartY = location[1];
		view.getLocationOnScreen(location);
		int startX = location[0];
		// The start point is one button-height above the add button's top edge.
		int startY = location[1] - view.getMeasuredHeight();
		// The circle is placed from the parent's top-left, so all points are shifted by the
		// parent's own screen position.
		parent.getLocationOnScreen(location);
		// For example, with parent at screen (0, 200), cart at (600, 1200) and an 80 by 80 cart
		// icon, cartY becomes 1000. The circle's end point is then (640, 940).
		startX -= location[0];
		startY -= location[1];
		cartX -= location[0];
		cartY -= location[1];
		iv_circle.setVisibility(View.VISIBLE);
		TranslateAnimation animationX = new TranslateAnimation(
				Animation.ABSOLUTE, startX, Animation.ABSOLUTE, cartX + diffX,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0f);

		TranslateAnimation animationY = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				startY, Animation.ABSOLUTE, cartY - diffY);

		animationX.setDuration(200);
		animationY.setDuration(200);
		animationX.setFillAfter(isFillAfter);
		animationY.setFillAfter(isFillAfter);
		animationX.setInterpolator(new LinearInterpolator());
		animationY.setInterpolator(new AccelerateInterpolator());
		// With false, each child keeps its own interpolator. The linear X movement and the
		// accelerating Y movement together trace a curved, falling path.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animationX);
		animationSet.addAnimation(animationY);
		iv_circle.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The circle is hidden again once the flight ends, so it stays out of sight
				// between adds.
				if (iv_circle.getVisibility() == View.VISIBLE) {
					iv_circle.setVisibility(View.GONE);
				}
			}
		});

	}
}

/*
 * Fills a ListView of selectable group-buy goods, each row showing icon, name, price, optional
 * spec and chosen quantity, with add and remove buttons. Rows are recycled through a ViewHolder
 * kept as the convert view's tag. On every bind, each button is wrapped in a Flowable that emits
 * the row's goods id per click. Each stream is debounced by 150 ms and delivered on the main
 * thread to the optional OnGoodsOperateListener. The adapter only reports taps; it never changes
 * any quantity in the list.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GroupGoodsSelAdapter extends BaseAdapter {
    private List<GroupGoods> goodsList = new ArrayList<>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private OnGoodsOperateListener onGoodsOperateListener;

    public GroupGoodsSelAdapter(Context mContext, List<GroupGoods> goodsList) {
        this.mContext = mContext;
        // Keeps the caller's list itself, so changes made to it show after the adapter is
        // refreshed.
        this.goodsList = goodsList;
        this.mImageLoader = ImageLoader.getInstance();
        this.mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final GroupGoods data = goodsList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_goods_sel, parent, false);
            vh = new ViewHolder();

            vh.goodsIV = (ImageView) convertView.findViewById(R.id.iv_group_goods);
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_group_goods_name);
            vh.priceTV = (TextView) convertView.findViewById(R.id.tv_group_goods_price);
            vh.addIV = (ImageView) convertView.findViewById(R.id.iv_goods_add);
            vh.delIV = (ImageView) convertView.findViewById(R.id.iv_goods_del);
            vh.numTV = (TextView) convertView.findViewById(R.id.tv_goods_num);
            vh.specTV = (TextView) convertView.findViewById(R.id.tv_group_goods_spec);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        //赋值
        if (goodsList.get(position).getQuantity().intValue() <= 0) {
            vh.delIV.setVisibility(View.INVISIBLE);
            vh.numTV.setVisibility(View.INVISIBLE);
        } else {
            vh.delIV.setVisibility(View.VISIBLE);
            vh.numTV.setVisibility(View.VISIBLE);
        }
        vh.nameTV.setText(goodsList.get(position).getGoodsName());
        // Price text is the price_flag string resource followed by the price as formatted by
        // MoneyUtil.format2Decimal.
        vh.priceTV.setText(mContext.getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(goodsList.get(position).getGoodsPrice()));
        vh.numTV.setText("" + goodsList.get(position).getQuantity());
        // A null or empty spec hides the spec line with GONE so it takes no space in the row.
        if (!TextUtils.isEmpty(goodsList.get(position).getGoodsSpec())) {
            vh.specTV.setText(goodsList.get(position).getGoodsSpec());
            vh.specTV.setVisibility(View.VISIBLE);
        } else {
            vh.specTV.setVisibility(View.GONE);
        }
        mImageLoader.displayImage(goodsList.get(position).getGoodsIcon(), vh.goodsIV, mImageOptions);

        // A final copy of the holder so the anonymous classes below can capture it.
        final ViewHolder holder = vh;
        // The subscribe body runs when the chain is subscribed and replaces addIV's click listener
        // with one that emits this row's goods id. A recycled view keeps only the newest listener,
        // so taps feed the stream from the latest bind.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {

                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e.onNext(data.getGoodsId());
                    }
                });

            }
        }, BackpressureStrategy.BUFFER)
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // debounce passes an id only after 150 ms with no further tap, so taps at 0,
                    // 50 and 100 ms yield one callback at about 250 ms. observeOn returns that
                    // callback to the main thread, since debounce emits from a timer thread.
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onGoodsOperateListener != null) {
                            // The add callback also receives the add button itself, while the
                            // remove callback gets only the id.
                            onGoodsOperateListener.operateAdd((String) o, holder.addIV);
                        }
                    }
                });

        // Same pattern for delIV: each click emits the goods id, debounced the same way, before
        // reaching operateDel.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {

                holder.delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e.onNext(data.getGoodsId());
                    }
                });

            }
        }, BackpressureStrategy.BUFFER)
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onGoodsOperateListener != null) {
                            onGoodsOperateListener.operateDel((String) o);
                        }
                    }
                });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a new row is inflated.
     */
    private class ViewHolder {
        private ImageView goodsIV;
        private TextView nameTV;
        private TextView specTV;
        private TextView priceTV;
        private ImageView addIV, delIV;
        private TextView numTV;
    }

    public void setOnGoodsOperateListener(OnGoodsOperateListener onGoodsOperateListener) {
        // Can be set at any time, since each debounced event reads this field when it fires; with
        // no listener, events are dropped.
        this.onGoodsOperateListener = onGoodsOperateListener;
    }

    /**
     * Callbacks for the add and remove buttons; each receives the goods id of the row tapped.
     */
    public interface OnGoodsOperateListener {
        void operateAdd(String goodsId, View view);

        void operateDel(String goodsId);
    }
}

/*
 * Binds a list of HomeStore records to RecyclerView cards inflated from item_home_groom. Each card
 * shows an icon loaded through the shared ImageLoader, a name, bullet lines of store news, a
 * category badge and a flag tag. onCreateViewHolder builds a ViewHolder that keeps the listener
 * set at that moment and remembers the icon's layout size from the layout file. onBindViewHolder
 * fills the holder and stores the HomeStore on the card under R.id.data. A click hands the stored
 * record, the clicked view and the position to the listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.HomeStore;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeRVAdapter extends RecyclerView.Adapter<HomeRVAdapter.ViewHolder> {

    protected Context mContext;
    private DisplayMetrics dm;
    private List<HomeStore> datas;
    private boolean isScrolling;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private String[] storeAct;

    public HomeRVAdapter(Context context, List<HomeStore> datas) {
        this.isScrolling = false;
        this.datas = datas;
        mContext = context;

        imageLoader = ImageLoader.getInstance();
        // Icons are scaled to exactly fill the view, decoded as RGB_565 and cached both in memory
        // and on disk. An empty URI or a failed load shows ic_empty_img instead.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
        dm = mContext.getResources().getDisplayMetrics();
    }

    public void setScrolling(boolean scrolling) {
        this.isScrolling = scrolling;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i) {
        HomeStore store = datas.get(i);
        // 图标地址与控件标签不同时才重新加载图片
        String storeICON = store.getStoreIcon();
        if (vh.storeMIV.getTag() == null || !vh.storeMIV.getTag().equals(storeICON)) {
            // 按数据中的宽高调整图片大小
            if (storeICON.contains("@")) {
                // An icon URL containing "@" takes its size from the record's own width and
                // height.
                ViewGroup.LayoutParams lp = vh.storeMIV.getLayoutParams();
                lp.width = store.getWidth();
                lp.height = store.getHeight();
                vh.storeMIV.setLayoutParams(lp);
            } else {
                // Any other URL gets the size read from the layout in the ViewHolder constructor,
                // so a recycled holder resized for an earlier "@" icon returns to the default.
                ViewGroup.LayoutParams lp = vh.storeMIV.getLayoutParams();
                lp.width = vh.storeWidth;
                lp.height = vh.storeHeight;
                vh.storeMIV.setLayoutParams(lp);
            }

            imageLoader.displayImage(storeICON, vh.storeMIV, imageOptions);
            // With the URL as the tag, a later bind of this holder to the same URL skips both the
            // resize and the reload.
            vh.storeMIV.setTag(storeICON);
        }
        vh.nameTV.setText(store.getStoreName());
        vh.nameTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
        if (!TextUtils.isEmpty(store.getStoreDynamic())) {
            vh.discountTV.setVisibility(View.VISIBLE);
            // The dynamic text is split on "@" and each piece becomes its own line starting with
            // "·". For example "New menu@20% off" reads "·New menu" and "·20% off" on two lines.
            // Empty or null text hides the view instead.
            storeAct = store.getStoreDynamic().split("@");
            for (int j = 0; j < storeAct.length; j++) {
                if (j == 0) {
                    // The first piece replaces rather than appends, so text left over from a
                    // recycled holder is dropped.
                    vh.discountTV.setText("·" + storeAct[j]);
                } else {
                    vh.discountTV.setText(vh.discountTV.getText() + "\n·" + storeAct[j]);
                }
            }
        } else if (TextUtils.isEmpty(store.getStoreDynamic())) {
            vh.discountTV.setVisibility(View.GONE);
        }

        // Category 0 shows the VIP badge and 1 the discount badge. Any other value, -1 or the
        // -99 default, hides it, so a recycled holder shows no other store's badge.
        if (store.getStoreCategory() == 0) {
            vh.categoryIV.setVisibility(View.VISIBLE);
            vh.categoryIV.setImageResource(R.mipmap.pic_store_vip);
        }
        if (store.getStoreCategory() == 1) {
            vh.categoryIV.setVisibility(View.VISIBLE);
            vh.categoryIV.setImageResource(R.mipmap.pic_store_discount);

        }
        if (store.getStoreCategory() != 0 && store.getStoreCategory() != 1) {
            vh.categoryIV.setVisibility(View.GONE);
        }

        // Flags 0 to 3 pick the recommend, hot, new and act tags. Resource id 0 clears the image
        // for any other flag, so a recycled holder does not keep an old tag.
        if (store.getStoreFlag() == 0) {
            vh.tagIV.setImageResource(R.mipmap.store_tag_recommend);
        } else if (store.getStoreFlag() == 1) {
            vh.tagIV.setImageResource(R.mipmap.store_tag_hot);
        } else if (store.getStoreFlag() == 2) {
            vh.tagIV.setImageResource(R.mipmap.store_tag_new);
        } else if (store.getStoreFlag() == 3) {
            vh.tagIV.setImageResource(R.mipmap.store_tag_act);
        } else {
            vh.tagIV.setImageResource(0);
        }
        // Read back in ViewHolder.onClick through view.getTag(R.id.data).
        vh.parent.setTag(R.id.data, store);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(mContext).inflate(
                R.layout.item_home_groom, viewGroup, false);
        // The holder copies the current listener here, so a listener set later through
        // setOnItemClickListener reaches only holders created after that call.
        return new ViewHolder(item, mOnItemClickListener);

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when earlier items are inserted or removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnRecyclerViewItemClickListener mOnItemClickListener;
        private CardView parent;
        private ImageView categoryIV;
        protected ImageView tagIV;
        private ManeImageView storeMIV;
        private int storeWidth;
        private int storeHeight;
        private TextView nameTV;
        private TextView discountTV;

        public ViewHolder(View item, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
            super(item);
            mOnItemClickListener = onRecyclerViewItemClickListener;
            item.setOnClickListener(this);
            nameTV = (TextView) item.findViewById(R.id.tv_store_name);
            storeMIV = (ManeImageView) item.findViewById(R.id.miv_store);
            // Read before any bind changes the params, so these hold the icon size from the layout
            // file. They serve as the size for icon URLs without "@".
            storeWidth = storeMIV.getLayoutParams().width;
            storeHeight = storeMIV.getLayoutParams().height;
            discountTV = (TextView) item.findViewById(R.id.tv_discount1);
            categoryIV = (ImageView) item.findViewById(R.id.iv_store_category);
            parent = (CardView) item.findViewById(R.id.parent_card);
            tagIV = (ImageView) item.findViewById(R.id.iv_store_tag);
            // Both the whole item and the card route their clicks to onClick below.
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The record comes from the R.id.data tag of the clicked view, which
                // onBindViewHolder sets on the card, and is passed along with the holder's
                // position.
                mOnItemClickListener.onItemClick(view, view.getTag(R.id.data), getPosition());
            }
        }
    }
}

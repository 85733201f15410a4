/*
 * Lists the members of a group order. Each row shows the member's nickname, an avatar loaded
 * asynchronously by Universal Image Loader, a line with item count and formatted total price, and
 * a nested list of that member's goods. The image loader and one set of display options are
 * created once in the constructor and shared by every row. The nested goods list gets a new
 * GroupMemberGoodsAdapter on each bind, so it always matches the member at that position.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GroupRecordMemberAdapter extends BaseAdapter {
    private List<GroupMember> list = new ArrayList<>();
    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public GroupRecordMemberAdapter(List<GroupMember> list, Context context) {
        this.list = list;
        this.mContext = context;

        // The shared ImageLoader singleton and the options are built once here, not per row. Empty
        // or failing avatar URIs fall back to the placeholder contact icon. RGB_565 stores two
        // bytes per pixel and no alpha, and decoded images are cached both in memory and on disk.
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The data item is fetched before the view is resolved, so a position outside the list
        // throws before any inflation happens.
        GroupMember groupMember = list.get(position);
        final ViewHolder viewHolder;
        // New rows are inflated and their child views cached in a ViewHolder tag. Recycled rows
        // reuse that holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_record_member, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_group_record_name);
            viewHolder.statusRB = (RadioButton) convertView.findViewById(R.id.rb_group_record_status);
            viewHolder.settleTV = (TextView) convertView.findViewById(R.id.tv_group_record_settle);
            viewHolder.memberCIV = (CircleImageView) convertView.findViewById(R.id.civ_group_record_member);
            viewHolder.goodsLSV = (ListViewForScrollView) convertView.findViewById(R.id.lfv_goods);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTV.setText(groupMember.getNickname());
        // The image load is requested on every bind, so a recycled row receives the new member's
        // avatar instead of the previous one's.
        mImageLoader.displayImage(groupMember.getIcon(), viewHolder.memberCIV, mImageOptions);
        // The count is shown as is. The total price goes through MoneyUtil.format2Decimal before
        // the currency sign is prepended.
        viewHolder.settleTV.setText("共" + groupMember.getQuantityAmount() + "件商品，总计¥" +
                MoneyUtil.format2Decimal(groupMember.getPriceAmount()));
        // A fresh goods adapter is built for each bind rather than reused. This keeps a recycled
        // row from showing the goods of the member it displayed earlier.
        viewHolder.goodsLSV.setAdapter(new GroupMemberGoodsAdapter(groupMember.getGoodsList(), mContext));
        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up only once per inflated row.
     */
    private class ViewHolder {
        // 昵称
        private TextView nameTV;
        // 状态
        private RadioButton statusRB;
        // 价格信息
        private TextView settleTV;
        // 成员头像
        private CircleImageView memberCIV;
        // 商品列表
        private ListViewForScrollView goodsLSV;
    }
}

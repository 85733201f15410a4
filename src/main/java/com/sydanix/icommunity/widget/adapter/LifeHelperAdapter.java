/*
 * Fills a ListView with LifeHelper rows showing title, content and a price prefixed with ¥,
 * keeping each row's three TextViews in a ViewHolder in the row's tag so recycled rows skip the
 * lookups.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.LifeHelper;

import java.util.ArrayList;
import java.util.List;

public class LifeHelperAdapter extends BaseAdapter {
    private List<LifeHelper> helperList = new ArrayList<>();
    private Context mContext;

    public LifeHelperAdapter(List<LifeHelper> helperList, Context c) {
        // The adapter reads the caller's list directly, so the caller must call
        // notifyDataSetChanged after changing it.
        this.helperList = helperList;
        this.mContext = c;
    }

    @Override
    public int getCount() {
        return helperList.size();
    }

    @Override
    public Object getItem(int position) {
        return helperList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable IDs; the ID is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LifeHelper helper = helperList.get(position);
        ViewHolder vh;
        // A new row is inflated only when the ListView offers none to recycle; otherwise the
        // holder saved in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lifehelper, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_helper_name);
            vh.priceTV = (TextView) convertView.findViewById(R.id.tv_life_price);
            vh.infoTV = (TextView) convertView.findViewById(R.id.tv_life_content);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.nameTV.setText(helper.getTitle());
        vh.infoTV.setText(helper.getContent());
        // The price goes through MoneyUtil.format2Decimal before the ¥ sign is prepended.
        vh.priceTV.setText("¥" + MoneyUtil.format2Decimal(helper.getPrice()));
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView infoTV;
        private TextView priceTV;
    }

}

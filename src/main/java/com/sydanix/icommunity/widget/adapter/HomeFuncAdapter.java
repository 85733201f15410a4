/*
 * Supplies a fixed grid of nine home-screen functions. Each cell shows a name and an icon taken
 * from two parallel arrays at the same index. The count follows the name array, and every bind
 * decodes the icon again from its raw resource through readBitMap, using a 16-bit pixel format.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import java.io.IOException;
import java.io.InputStream;

public class HomeFuncAdapter extends BaseAdapter {
    /**
     * The name and icon arrays are paired by index. An icon array shorter than this one would
     * throw ArrayIndexOutOfBoundsException in getView.
     */
    private String[] name = {"智能开门", "物业管理", "智能家居", "生活服务", "邻里互动", "新闻头条", "养老服务", "健康知识", "积分规则"};
    private int[] icon = {R.mipmap.ic_home_key, R.mipmap.ic_home_property, R.mipmap.ic_home_house, R.mipmap.ic_home_life,
            R.mipmap.ic_home_neighbor, R.mipmap.ic_home_new, R.mipmap.ic_home_pension, R.mipmap.ic_home_heathy, R.mipmap.ic_home_integral};

    private Context mContext;

    public HomeFuncAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return name.length;
    }

    @Override
    public Object getItem(int position) {
        return name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_func, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.funcIV = (ImageView) convertView.findViewById(R.id.iv_home_func);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_home_func);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new Bitmap is decoded on every bind, including for recycled cells. Nothing is cached
        // between calls.
        viewHolder.funcIV.setImageBitmap(readBitMap(mContext,icon[position]));
        viewHolder.nameTV.setText(name[position]);
        return convertView;
    }
    /**
     * Opens the resource as a raw stream and decodes it with RGB_565, which uses two bytes per
     * pixel and no alpha. The stream is closed in finally, so it is released even when decoding
     * throws, and an IOException on close is ignored. BitmapFactory returns null when the data
     * cannot be decoded.
     */
    public Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Caches the icon and label views of a cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        private ImageView funcIV;
        private TextView nameTV;
    }
}

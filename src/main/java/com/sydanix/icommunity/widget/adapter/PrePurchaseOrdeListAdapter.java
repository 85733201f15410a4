/*
 * Lists a user's pre-sale orders. Each row shows the goods image, order number, status text, goods
 * name, unit price, a quantity derived by dividing the paid total by the unit price, and the whole
 * days left until the order's end date. A status of 2 hides the is_end_ll block. One row button
 * shows a fixed toast. The other opens PurchaseOrderDetailActivity with the row's order serialized
 * into a single Intent that the adapter reuses.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PreSalesOrder;
import com.sydanix.icommunity.ui.shopping.prePurchase.PurchaseOrderDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrePurchaseOrdeListAdapter extends BaseAdapter {
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    @SuppressWarnings("unused")
	private Calendar calendar;


    private Context mContext;
    private List<PreSalesOrder> orders = new ArrayList<>();
    /**
     * One Intent is shared by every row. Each detail tap overwrites its "order" and "showWeb"
     * extras before starting the activity, so it always carries the tapped order.
     */
    private Intent turnDetail;

    /**
     * The list reference is stored, not copied, so changes made by the caller show once
     * notifyDataSetChanged is called.
     */
    public PrePurchaseOrdeListAdapter(Context mContext, List<PreSalesOrder> orders) {
        this.mContext = mContext;
        this.orders = orders;

        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        calendar = Calendar.getInstance();


        // Built once with the constructor's context, which is also used to start the activity.
        turnDetail = new Intent(this.mContext, PurchaseOrderDetailActivity.class);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        // Declared final so the detail listener below sends this row's order.
        final PreSalesOrder order = orders.get(position);

        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_pre_purchase_order, parent, false);

            holder = new ViewHolder();
            holder.goodsIV = (ImageView) contentView.findViewById(R.id.goods_iv);
            holder.orderNumTV = (TextView) contentView.findViewById(R.id.order_num_tv);
            holder.orderStatusTV = (TextView) contentView.findViewById(R.id.tv_order_status);
            holder.goodsNameTV = (TextView) contentView.findViewById(R.id.tv_goods_name);
            holder.remainingDaysTV = (TextView) contentView.findViewById(R.id.remaining_days_tv);
            holder.unitPriceTV = (TextView) contentView.findViewById(R.id.tv_unit_price);
            holder.purChaseNumTV = (TextView) contentView.findViewById(R.id.tv_purchase_num);
            holder.priceAllTV = (TextView) contentView.findViewById(R.id.tv_price_all);
            holder.applyDrawbackTV = (TextView) contentView.findViewById(R.id.tv_apply_drawback);
            holder.showDetailsTV = (TextView) contentView.findViewById(R.id.tv_show_detail);
            holder.isEndLL = (LinearLayout) contentView.findViewById(R.id.is_end_ll);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // The price is rounded to two decimals by MoneyUtil and then parsed back, so the division
        // below works on rounded values.
        double price = Double.parseDouble(MoneyUtil.format2Decimal(order.getPrice()));

        // The quotient is truncated by the int cast. For example, a total of 25.00 at 10.00 gives
        // 2.5, shown as 2. If the price parses to zero, a positive total gives Infinity, which
        // casts to Integer.MAX_VALUE, and a zero total gives NaN, which casts to 0.
        int purchaseNum = (int) (Double.parseDouble(MoneyUtil.format2Decimal(order.getRealAmount())) / price);

        String endTime = order.getEndTime();

        // Formatting today and parsing it back drops the time of day, so both dates compared below
        // are midnight values.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = (simpleDateFormat.format(new Date(System.currentTimeMillis())));
        Date today = null;
        try {
            today = simpleDateFormat.parse(date);
            // The divisor 86,400,000 is one day in milliseconds and fits in an int. An end date
            // three days ahead gives 3, and a past end date gives a negative number. If parsing
            // fails, the field keeps whatever text a recycled row last had.
            long between_days = (simpleDateFormat.parse(endTime).getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
            holder.remainingDaysTV.setText("" + between_days);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageLoader.displayImage(order.getResIcon(), holder.goodsIV, mImageOptions);
        holder.orderNumTV.setText("订单编号：" + order.getOrderId());
        holder.orderStatusTV.setText(order.getStatusText());
        holder.goodsNameTV.setText(order.getName());


        holder.unitPriceTV.setText(mContext.getString(R.string.price_flag) + MoneyUtil.format2Decimal(order.getPrice()));
        holder.purChaseNumTV.setText("×" + purchaseNum);
        holder.priceAllTV.setText("合计：" + mContext.getString(R.string.price_flag) + MoneyUtil.format2Decimal(order.getRealAmount()));
        // INVISIBLE hides the block but keeps its space in the layout, so rows keep the same
        // height whatever the status.
        if (order.getStatus() == 2){
            holder.isEndLL.setVisibility(View.INVISIBLE);
        } else {
            holder.isEndLL.setVisibility(View.VISIBLE);
        }
        // Only shows a toast with fixed text; no request is made.
        holder.applyDrawbackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.toast(mContext, "申请退款");
            }
        });
        holder.showDetailsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen receives the order under the "order" key, which requires
                // PreSalesOrder to be Serializable, and "showWeb" set to false.
                bundle.putSerializable("order", order);
                turnDetail.putExtras(bundle);
                turnDetail.putExtra("showWeb",false);
                mContext.startActivity(turnDetail);
            }
        });


        return contentView;
    }

    public class ViewHolder {
        private ImageView goodsIV;
        private TextView orderNumTV;
        private TextView orderStatusTV;
        private TextView goodsNameTV;
        private TextView remainingDaysTV;
        private TextView unitPriceTV;
        private TextView purChaseNumTV;
        private TextView priceAllTV;
        private TextView applyDrawbackTV;
        private TextView showDetailsTV;
        private LinearLayout isEndLL;
    }
}

/*
 * Binds a list of Order objects to list rows and turns taps on a row or its buttons into screen
 * changes or order requests. getView reuses recycled rows through a ViewHolder, picks one of two
 * blocks by order category, and shows the pay, delete and pickup-code buttons by order status and
 * delivery category. Taps reuse four Intents built once in the constructor and two parameter maps
 * owned by the adapter, so each tap overwrites what the previous tap left in them before it starts
 * an activity or calls ShoppingCarCommander.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.pay.NewPayActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.order.CollectCodeActivity;
import com.sydanix.icommunity.ui.shopping.order.NewOrderDetailActivity;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    public static final String KEY = "www.shop-vendor.example/ishop/qrcode";

    /**
     * Used both to inflate rows and to start activities; the Intents below are bound to it in the
     * constructor.
     */
    private Context mContext;
    private List<Order> orderList = new ArrayList<Order>();
    /**
     * One shared Intent per target screen. The target class is set once in the constructor, and
     * the extras are overwritten on each tap rather than rebuilt.
     */
    private Intent turnToDetail = new Intent();
    private Intent turnToPay = new Intent();
    private Intent turnToCode = new Intent();
    private Intent turnToNewPay = new Intent();
    /**
     * Reused request maps, cleared before each call so no key from an earlier order is sent along.
     */
    private ArrayMap<String, Object> cancelParams = new ArrayMap<String, Object>();
    private ArrayMap<String, Object> confirmParams = new ArrayMap<String, Object>();

    /**
     * Keeps the caller's list reference, so later changes to that list show once the adapter is
     * notified. mContext is assigned before the Intents because setClass needs it.
     */
    public OrderListAdapter(Context mContext, List<Order> orderList) {
        this.mContext = mContext;
        this.orderList = orderList;
        turnToDetail.setClass(this.mContext, NewOrderDetailActivity.class);
        turnToPay.setClass(this.mContext, PayActivity.class);
        turnToCode.setClass(this.mContext, CollectCodeActivity.class);
        turnToNewPay.setClass(this.mContext, NewPayActivity.class);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and change when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order order = orderList.get(position);
        ViewHolder holder = null;
        // A null convertView means there is no recycled row. The layout is inflated without
        // attaching, since the ListView adds it, and each child is cached in a ViewHolder kept as
        // the tag. Otherwise the tag gives the holder back and findViewById is skipped.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_order_all, parent, false);
            holder = new ViewHolder();
            holder.statusTV = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_order_shop_name);
            holder.payTV = (TextView) convertView.findViewById(R.id.tv_order_pay);
            holder.priceTV = (TextView) convertView.findViewById(R.id.tv_order_price);
            holder.goodsInfoTv = (TextView) convertView.findViewById(R.id.tv_order_goods_info);
            holder.bornTV = (TextView) convertView.findViewById(R.id.tv_order_born);
            holder.delTV = (TextView) convertView.findViewById(R.id.tv_order_del);
            holder.confirmTV = (TextView) convertView.findViewById(R.id.tv_order_confirm);
            holder.defaultRL = (RelativeLayout) convertView.findViewById(R.id.rl_default);
            holder.scannerRL = (RelativeLayout) convertView.findViewById(R.id.rl_scanner);
            holder.scanPriceTV = (TextView) convertView.findViewById(R.id.tv_order_scan_price);
            holder.takeCodeTV = (TextView) convertView.findViewById(R.id.tv_order_takecode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Categories 1 and 2 show the scanner block and hide the default block. Any other category
        // shows the default block with a goods summary, for example first goods "Rice" and number
        // 3 give "Rice等3件商品". Category 4 adds an extra suffix. Both branches set visibility,
        // because a recycled row may still be in the other state.
        if (order.getCategory() == 1 || order.getCategory() == 2) {
            holder.scannerRL.setVisibility(View.VISIBLE);
            holder.defaultRL.setVisibility(View.GONE);
        } else {
            holder.scannerRL.setVisibility(View.GONE);
            holder.defaultRL.setVisibility(View.VISIBLE);
            if (order.getCategory() == 4) {
                holder.goodsInfoTv.setText(order.getFirstGoodsName() + "等" + order.getGoodsNumber()
                        + "件商品(团购商品)");
            } else {
                holder.goodsInfoTv.setText(order.getFirstGoodsName() + "等" + order.getGoodsNumber()
                        + "件商品");
            }
        }
        holder.nameTV.setText(order.getStoreName());
        holder.statusTV.setText(order.getOrderStatusText());
        holder.bornTV.setText("交易时间:" + order.getCreateTime());
        // Both price views show the same getRealAmount, formatted by MoneyUtil.format2Decimal
        // after the price_flag string. Only one of their blocks is visible at a time.
        holder.priceTV.setText(mContext.getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(order.getRealAmount()));
        holder.scanPriceTV.setText(mContext.getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(order.getRealAmount()));
        // The pay button appears only for status 0, 1 or 17. Each button's visibility is set in
        // both branches so a recycled row drops a button left from its previous order.
        if (order.getOrderStatus() == 0 || order.getOrderStatus() == 1
                || order.getOrderStatus() == 17) {
            holder.payTV.setVisibility(View.VISIBLE);
        } else {
            holder.payTV.setVisibility(View.GONE);
        }
        // The delete button appears for status 0 or 1, or any status from 6 through 10.
        if (order.getOrderStatus() == 0 || order.getOrderStatus() == 1
                || order.getOrderStatus() == 6 || order.getOrderStatus() == 7
                || order.getOrderStatus() == 8 || order.getOrderStatus() == 9
                || order.getOrderStatus() == 10) {
            holder.delTV.setVisibility(View.VISIBLE);
        } else {
            holder.delTV.setVisibility(View.GONE);
        }
        // The pickup-code button needs delivery category 2 together with status 23.
        if (order.getDeliveryCategory() == 2 && order.getOrderStatus() == 23) {
            holder.takeCodeTV.setVisibility(View.VISIBLE);
        } else {
            holder.takeCodeTV.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind so they capture this row's position and order. The
        // row click reads orderList.get(position) at tap time, so that index must still exist
        // then. FLAG_ACTIVITY_NEW_TASK lets startActivity run when mContext is not an Activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToDetail.putExtra("orderId", orderList.get(position).getOrderId());
                turnToDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(turnToDetail);
            }
        });
        holder.payTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settlement cycle 0 together with category 0 goes to NewPayActivity, and any
                // other mix goes to PayActivity. Welfare support becomes true for any nonzero
                // value.
                if (order.getSettlementCycle() == 0 && order.getCategory() == 0) {
                    goNewPay(order.getOrderId(), order.getRealAmount(),
                            order.getIsSupportWelfare() != 0);
                } else {
                    goPay(order.getOrderId(), order.getRealAmount(),
                            order.getIsSupportWelfare() != 0);
                }

            }

        });
        holder.delTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the order type along with the id. The request itself is made by
                // ShoppingCarCommander.
                cancelOrder(order.getOrderId(), order.getType());
            }

        });
        holder.confirmTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmOrder(order.getOrderId());
            }

        });
        holder.takeCodeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An exception from putExtra is printed and dropped, and the activity starts
                // regardless.
                try {
                    turnToCode.putExtra("orderId", order.getOrderId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(turnToCode);
            }

        });
        return convertView;
    }

    /**
     * Refills the shared cancelParams map and passes it with the context to
     * ShoppingCarCommander.delOrder. The map stays owned by the adapter, so the next tap
     * overwrites it.
     */
    private void cancelOrder(String orderId, int type) {
        cancelParams.clear();
        cancelParams.put("orderId", orderId);
        cancelParams.put("type", type);
        ShoppingCarCommander.delOrder(cancelParams, mContext, true);
    }

    /**
     * Same pattern as cancelOrder, sending only the order id to ShoppingCarCommander.confirmOrder.
     */
    private void confirmOrder(String orderId) {
        confirmParams.clear();
        confirmParams.put("orderId", orderId);
        ShoppingCarCommander.confirmOrder(confirmParams, mContext, true);
    }

    /**
     * Overwrites all four extras on the shared turnToPay Intent, so nothing from an earlier order
     * survives. payAmount is the raw int from getRealAmount, not the formatted text shown in the
     * row.
     */
    private void goPay(String orderId, int payAmount, boolean supportIntegral) {
        turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
        turnToPay.putExtra("payAmount", payAmount);
        turnToPay.putExtra("refEntityId", orderId);
        turnToPay.putExtra("isSupportWelfare", supportIntegral);
        turnToPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(turnToPay);
    }

    /**
     * Same extras as goPay, sent to NewPayActivity with that activity's own PAY_CATEGORY_GOODS
     * constant.
     */
    private void goNewPay(String orderId, int payAmount, boolean supportIntegral) {
        turnToNewPay.putExtra("payCategory", NewPayActivity.PAY_CATEGORY_GOODS);
        turnToNewPay.putExtra("payAmount", payAmount);
        turnToNewPay.putExtra("refEntityId", orderId);
        turnToNewPay.putExtra("isSupportWelfare", supportIntegral);
        turnToNewPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(turnToNewPay);
    }

    /**
     * Sums getCartQuantity over the list, for example quantities 2 and 3 give 5. An empty list
     * gives 0 and a null list throws.
     */
    private Integer countGoods(List<Goods> goods) {
        Integer count = 0;
        for (Goods good : goods) {
            count += good.getCartQuantity();
        }
        return count;
    }

    /**
     * Holds the row's child views, found once at inflate time. defaultRL and scannerRL are the two
     * alternate blocks switched by category.
     */
    private class ViewHolder {
        private TextView nameTV;
        private TextView priceTV;
        private TextView scanPriceTV;
        private TextView payTV;
        private TextView delTV;
        private TextView statusTV;
        private TextView bornTV;
        private TextView confirmTV;
        private RelativeLayout defaultRL;
        private RelativeLayout scannerRL;
        private TextView goodsInfoTv;
        private TextView takeCodeTV;

    }
}

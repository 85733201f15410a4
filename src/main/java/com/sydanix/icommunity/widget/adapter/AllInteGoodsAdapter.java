/*
 * Lists points-redeemable goods and lets a logged-in user exchange one after confirming in a
 * dialog. Tapping a row's exchange button stores that goods id in currentGoodsId and opens the
 * single shared confirm dialog. Confirming runs doChange, which posts the stored goods id and the
 * user id as a Netroid POST whose listener shows a loading dialog while the request runs and then
 * toasts the outcome. currentGoodsId and changeParams are shared across all rows, so only one
 * pending exchange is tracked at a time.
 */
package com.sydanix.icommunity.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.IntegralGoods;
import com.sydanix.icommunity.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInteGoodsAdapter extends BaseAdapter {

    private Context mContext;
    private List<IntegralGoods> list;
    private LayoutInflater mLayoutInflater;
    private String currentGoodsId;
    private AlertDialog mDialog;
    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> changeParams;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public AllInteGoodsAdapter(List<IntegralGoods> list, Context context) {
        changeParams = new ArrayMap<>();
        this.list = list;
        mContext = context;
        // 初始化图片处理器
        mImageLoader = ImageLoader.getInstance();
        // Empty or failing URIs show the placeholder; RGB_565 uses 2 bytes per pixel instead of 4,
        // and IN_SAMPLE_INT downsamples decoding by an integer factor.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loadingDialog = new LoadingDialog(context);
        // Must come after mContext is set, because the dialog is inflated and built from it.
        initDialog();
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
        // Row ids are positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        IntegralGoods goods = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_all_integoods, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_integoods_name);
            holder.integralTV = (TextView) convertView.findViewById(R.id.tv_integral);
            holder.kucunTV = (TextView) convertView.findViewById(R.id.tv_kucun);
            holder.goodsIV = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.changeTV = (TextView) convertView.findViewById(R.id.tv_integral_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(goods.getName());
        holder.integralTV.setText(goods.getPoint() + "积分");
        holder.kucunTV.setText("库存:" + goods.getInventory());
        // The goods object is stored on the button so the click reads whichever item is bound to
        // this recycled view when it is tapped.
        holder.changeTV.setTag(R.id.data,goods);
        // A new listener is set on every bind because recycled rows may now show different goods.
        holder.changeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id counts as not logged in; only a toast is shown and the dialog
                // stays closed.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                    ToastUtil.toast(mContext, "请先登录");
                } else {
                    currentGoodsId = ((IntegralGoods) v.getTag(R.id.data)).getGoodsId();
                    mDialog.show();
                }
            }
        });
        mImageLoader.displayImage(goods.getIconUrl(), holder.goodsIV, mImageOptions);
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView integralTV;
        private TextView kucunTV;
        private TextView changeTV;
        private ImageView goodsIV;
    }

    /**
     * Netroid calls onPreExecute before the request and onFinish afterwards, so the loading dialog
     * opens and closes around either outcome.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Log.v("change", response.toString());
                // The server's "msg" field is shown as-is; a response without it only logs the
                // JSONException and shows no toast.
                ToastUtil.toast(mContext, response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout asks the user to check the network; server errors and every other error
            // show the generic request-failed message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(mContext, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Built once from the constructor; the dialog and its buttons are reused for every exchange.
     */
    private void initDialog() {
        mLayoutInflater = LayoutInflater.from(mContext);
        View dialogView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) dialogView.findViewById(R.id.content_tv);
        TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel_tv);
        cancelTV.setText("再想想");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
        confirmTV.setText("确定");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued before the dialog closes, using whatever goods id the last
                // tapped button stored.
                doChange();
                mDialog.dismiss();
            }
        });
        contentTV.setText("是否兑换该商品?");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable, so the back key or an outside tap closes it without an exchange.
        builder.setCancelable(true);
        builder.setView(dialogView);
        mDialog = builder.create();
    }

    private void doChange() {
        // The map is reused for each exchange, so it is cleared first so that no stale entries go
        // with the new request.
        changeParams.clear();
        changeParams.put("goodsId", currentGoodsId);
        changeParams.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GOODS_CHANGE, changeParams, new NetResponseListener()));
    }

}

/*
 * Lists exchangeable goods with name, point price and image, and lets a logged-in user exchange
 * one for points. Each row's exchange button feeds a debounced stream, and its consumer records
 * the tapped goods id in currentGoodsId and shows one confirm dialog built in the constructor.
 * Confirming calls doChange, which posts the goods id and user id to the exchange endpoint. A
 * listener shows a loading dialog while the request runs and toasts the server message or an error
 * warning.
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

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralGoodsListAdapter extends BaseAdapter {
    private List<IntegralGoods> goodsList = new ArrayList<IntegralGoods>();
    /**
     * Reused for every exchange request; doChange clears it first so no key from an earlier
     * request remains.
     */
    private ArrayMap<String, Object> changeParams = new ArrayMap<String, Object>();
    private Context mContext;
    /**
     * Shown by the request listener's pre-execute hook and dismissed in its finish hook.
     */
    private LoadingDialog loadingDialog;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * One dialog is shared by all rows. Which goods it confirms depends only on currentGoodsId
     * when confirm is pressed.
     */
    private AlertDialog mDialog;
    private LayoutInflater mLayoutInflater;
    /**
     * Set by the debounced consumer just before the dialog opens and read by doChange; it stays
     * null until the first tap gets through.
     */
    private String currentGoodsId;

    public IntegralGoodsListAdapter(Context context, List<IntegralGoods> list) {
        this.mContext = context;
        this.goodsList = list;
        loadingDialog = new LoadingDialog(mContext);
        mImageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel against four for ARGB_8888. A missing URL or a failed load shows the
        // empty-image placeholder.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The dialog must exist before any row's consumer can call mDialog.show().
        initDialog();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IntegralGoods goods = goodsList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.integral_goods_item,
                    parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.integralTV = (TextView) convertView.findViewById(R.id.tv_integral);
            holder.changeTV = (TextView) convertView.findViewById(R.id.tv_integral_change);
            holder.goodsIV = (ImageView) convertView.findViewById(R.id.iv_goods);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(goods.getName());
        // The price text is the point number with a fixed unit suffix appended.
        holder.integralTV.setText(goods.getPoint() + "积分");
        mImageLoader.displayImage(goods.getIconUrl(),holder.goodsIV,mImageOptions);
        // The goods is kept on the button itself, so the click handler reads the item bound to the
        // row now, even when the view is recycled.
        holder.changeTV.setTag(R.id.data, goods);
        // Debounce rapid clicks on the exchange button before showing the confirm dialog
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                // Subscribing installs this click listener, and setOnClickListener replaces any
                // earlier one on the button, so on a recycled row only the newest stream receives
                // taps. A tap while the user id is empty shows a login toast and emits nothing.
                holder.changeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext,"请先登录");
                            return;
                        }
                        // The emitted goods enters a BUFFER stream, and debounce passes on only
                        // the last tap once 300 ms pass with no further tap. For example, taps at
                        // 0, 100 and 250 ms give one emission at about 550 ms.
                        e.onNext(v.getTag(R.id.data));
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).debounce(300, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                // debounce delivers on a timer thread by default, so observeOn moves delivery to
                // the main thread before the dialog is touched.
                IntegralGoods tappedGoods = (IntegralGoods) obj;
                // The id has to be set before the dialog opens, because the confirm button reads
                // it later through doChange.
                currentGoodsId = tappedGoods.getGoodsId();
                mDialog.show();
            }
        });
        return convertView;
    }

    private void initDialog() {
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent because the view is handed to the dialog rather than
        // attached to a layout.
        View view = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
        cancel.setText("再想想");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.confirm_tv);
        confirm.setText("确定");
        // Confirm sends the request first and then closes the dialog, while cancel only closes it.
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doChange();
                mDialog.dismiss();
            }
        });
        contentTV.setText("是否兑换该商品?");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable lets the back key close the dialog without sending a request.
        builder.setCancelable(true);
        builder.setView(view);
        mDialog = builder.create();
    }

    private void doChange() {
        changeParams.clear();
        changeParams.put("goodsId", currentGoodsId);
        // The user id is read when the request is sent, not when the button was tapped.
        changeParams.put("userId", UserInfo.getUserInfo().getUserId());
        // A fresh listener is created for each queued request.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GOODS_CHANGE, changeParams,
                new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the loading dialog before the request runs; onFinish dismisses it.
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Log.v("change",response.toString());
                // The toast text is the response's msg field. If that field is absent, getString
                // throws a JSONException, which is caught and printed, and no toast appears.
                ToastUtil.toast(mContext, response.getString("msg"));
                response.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout gets the check-network warning; every other error, whether a server error
            // or not, gets the request-failed warning.
            if (error instanceof TimeoutError)
                ToastUtil.toast(mContext,R.string.warn_check_network);
            else if (error instanceof ServerError)
                ToastUtil.toast(mContext,R.string.warn_request_fail);
            else
                ToastUtil.toast(mContext,R.string.warn_request_fail);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Dismisses the loading dialog that onPreExecute showed.
            loadingDialog.dismiss();
        }
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView integralTV;
        private TextView changeTV;
        private ImageView goodsIV;
    }
}

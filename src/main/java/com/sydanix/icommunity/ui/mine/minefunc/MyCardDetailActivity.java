/*
 * Loads and shows the details of one user card account, identified by the "userCardAccountId"
 * intent extra. onCreate binds the views in initView and then calls getCardData, which posts the
 * id to the account-detail endpoint. While the request runs, NetResponseListener shows a loading
 * dialog. When "success" is true it fills the text views and the store icon from the "data"
 * object, and only then wires the button that opens CardCodeActivity. Errors are reported with a
 * toast.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserCardAccoutDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailActivity extends BaseActivity {
    private CircleImageView stoteCIV;

    private TextView card_type_tv, store_name_tv, tv_remain_num, canuse_date_tv,
            store_phone_tv, canuse_store_tv, store_address_tv, use_info_tv, tv_go_brush_code;
    private LoadingDialog loadingDialog;

    /**
     * Request body for getCardData, cleared and refilled before each request.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    
	/**
	 * Read in initView and used both as the request parameter and as the extra passed on to
	 * CardCodeActivity.
	 */
	private String userCardAccountId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_detail);
        setTitle("我的卡片");
        initView();
        getCardData();
    }

    private void initView() {
        // If the extra is missing, getStringExtra returns null, and that null is what getCardData
        // puts into the request.
        userCardAccountId = getIntent().getStringExtra("userCardAccountId");
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        // Images are scaled exactly to the view, ic_empty_img is shown for an empty URI or a
        // failed load, and bitmaps are decoded as RGB_565 and cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Circular store icon; it is left untouched when the response carries no icon URL.
        stoteCIV = (CircleImageView) findViewById(R.id.store_civ);

        card_type_tv = (TextView) findViewById(R.id.card_type_tv);
        store_name_tv = (TextView) findViewById(R.id.store_name_tv);
        tv_remain_num = (TextView) findViewById(R.id.tv_remain_num);
        canuse_date_tv = (TextView) findViewById(R.id.canuse_date_tv);
        store_phone_tv = (TextView) findViewById(R.id.store_phone_tv);
        canuse_store_tv = (TextView) findViewById(R.id.canuse_store_tv);
        store_address_tv = (TextView) findViewById(R.id.store_address_tv);
        use_info_tv = (TextView) findViewById(R.id.use_info_tv);
        tv_go_brush_code = (TextView) findViewById(R.id.tv_go_brush_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getCardData() {
        params.clear();
        params.put("userCardAccountId", userCardAccountId);

        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_CARD_ACCUONT_DETAIL, params,
                new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                // A reply with "success" false changes nothing on screen and shows no toast, so
                // the views keep their layout values.
                if (data.getBoolean("success")) {
                    UserCardAccoutDetail ucad = JsonUtil.toBean(
                            data.getJSONObject("data"),
                            UserCardAccoutDetail.class);
                    // A null icon URL skips the load; with a URL, the image options fall back to
                    // ic_empty_img if loading fails.
                    if (ucad.getIconUrl() != null) {
                        mImageLoader.displayImage(ucad.getIconUrl(), stoteCIV,
                                mImageOptions);
                    }

                    card_type_tv.setText(ucad.getName());
                    store_name_tv.setText(ucad.getStoreName());
                    // The residual and the unit are joined with no space between them, e.g.
                    // residual 3 and unit "次" give "剩余     3次".
                    tv_remain_num.setText("剩余     " + ucad.getResidual()
                            + ucad.getUnit());
                    canuse_date_tv.setText(ucad.getBusinessInfo());
                    store_phone_tv.setText(ucad.getPhone());
                    canuse_store_tv.setText(ucad.getApplicableStore());
                    store_address_tv.setText(ucad.getAddress());
                    use_info_tv.setText(ucad.getRuleInfo());
                    // The code button is wired only after a successful load; before that, this
                    // activity sets no listener on it.
                    tv_go_brush_code.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCardDetailActivity.this, CardCodeActivity.class);
							intent.putExtra("userCardAccountId", userCardAccountId);
							startActivity(intent);
						}
					});
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the screen stays as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                // 取消请求后，结束显示加载动画
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout or a lost connection gets the check-network warning, and any other failure
            // gets the request-failed warning; dismissing the loading dialog is left to onFinish.
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                ToastUtil.toast(MyCardDetailActivity.this,
                        R.string.warn_check_network);
            } else {
                ToastUtil.toast(MyCardDetailActivity.this,
                        R.string.warn_request_fail);
            }
        }
    }
}

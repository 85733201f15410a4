/*
 * Shows one image from the URL in the launching intent in a zoomable view, with a back label that
 * closes the screen and a toast hinting that the image can be zoomed.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ShopClientActivity extends BaseActivity {

    /**
     * Intent extra key for the image URL; a missing extra gives a null URL, and the empty-image
     * placeholder is shown.
     */
    public static final String IMG_URL = "url";

    private ZoomImageView clientZIV;
    private TextView backTV;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_client);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initView();
    }

    private void initView() {
        mImageLoader = ImageLoader.getInstance();
        // The same placeholder covers empty and failed loads; IN_SAMPLE_INT downsamples by
        // whole-number factors, RGB_565 uses two bytes per pixel, and loaded images are cached
        // both in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        clientZIV = (ZoomImageView) findViewById(R.id.ziv_shop_client);
        mImageLoader.displayImage(getIntent().getStringExtra(IMG_URL), clientZIV, mImageOptions);
        backTV = (TextView) findViewById(R.id.tv_shop_client_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shown each time the screen opens, telling the user the image can be zoomed by touch.
        ToastUtil.toast(ShopClientActivity.this, "触屏可进行缩放");
    }
}

/*
 * Shows a static picture of the binding steps, scaled to the ImageView's measured size. Decoding
 * waits for the first window-focus change, when the view has been laid out and has a size. The
 * image is compressed on a new thread and delivered on the main thread, where it replaces the
 * loading view. On destroy the subscription is cleared and the bitmap is recycled.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.BitmapCompressor;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BindProcessActivity extends BaseActivity {

    private ImageView bgIV;
    /**
     * Stays null until decoding completes, and onWindowFocusChanged uses it to avoid decoding
     * again.
     */
    private Bitmap bgBit;
    private LoadingView loadingView;
    /**
     * Holds the decode subscription so onDestroy can drop it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_process);
        setTitle("绑定流程");
        initView();
    }

    private void initView() {
        bgIV = (ImageView) findViewById(R.id.iv_process);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
    }

    /**
     * The target size comes from getMeasuredWidth and getMeasuredHeight, which are only meaningful
     * after layout, so this is called from the focus callback rather than from onCreate.
     */
    private void createBg() {
        disposables.add(Flowable.just(R.mipmap.pic_bind_process)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer id) throws Exception {
                        return BitmapCompressor.compressBitmap(getResources(),
                                id, bgIV.getMeasuredWidth(), bgIV.getMeasuredHeight());

                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        bgBit = (Bitmap) o;
                        bgIV.setImageBitmap(bgBit);
                        bgIV.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                }));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes, such as returning from another screen, skip the work once a bitmap
        // exists.
        if (bgBit == null) {
            createBg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes a decode still in flight, so its callback does not update views of a destroyed
        // activity.
        disposables.clear();
        if (bgBit != null) {
            // Frees the pixel memory; after this the bitmap must not be drawn again.
            bgBit.recycle();
        }
    }
}

/*
 * Base screen that wires a shared header view, found by id base_header in the subclass layout:
 * title text, a back button, a right-side icon or text action and a clickable title area. onStart
 * sets up the back button once, and reInitHeader repeats that after the content view is replaced.
 * Methods that check for the header do nothing without it. setHeadBackgroundColor, the two
 * right-button setters and the two close methods require the header and its child views to exist.
 */
package com.sydanix.corelib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.R;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

public class BaseActivity extends FragmentActivity {
    /**
     * Paging parameter names and defaults; mStart and mLimit start from these values for
     * subclasses.
     */
    protected static final String PARAM_START = "start";
    protected static final String PARAM_LIMIT = "limit";

    protected static final int DEFAULT_START = 0;
    protected static final int DEFAULT_LIMIT = 20;
    public Log logger = LogFactory.getLog(getClass());
    private DisplayMetrics dm;// 分辨率

    /**
     * Keeps initHeader from wiring the back button again on every onStart.
     */
    private boolean mInitHeader = false;
    private OnBackClickListener mOnBackClickListener;

    protected int mLimit = DEFAULT_LIMIT;
    protected int mStart = DEFAULT_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 是否具有返回入口（标题栏有返回按钮以此判断），子类可重写此方法
     */
    protected boolean onBackable() {
        return true;
    }

    /**
     * Writes the title into the header text view and makes it visible. super is not called, so the
     * activity's own title is left unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
        View mHeader = findViewById(R.id.base_header);
        if (mHeader != null) {
            TextView mTitle = (TextView) mHeader
                    .findViewById(R.id.header_title_tv);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        View mHeader = findViewById(R.id.base_header);
        if (mHeader != null) {
            TextView mTitle = (TextView) mHeader
                    .findViewById(R.id.header_title_tv);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(getString(titleId));
        }
    }

    /**
     * 设置标题栏颜色
     */
    public void setHeadBackgroundColor(int rid) {
        // The argument is passed straight to setBackgroundColor, so it is a color value.
        findViewById(R.id.base_header).setBackgroundColor(rid);
    }

    /**
     * 标题栏右上角下三角
     */
    public void showCorner() {
        View mHeader = findViewById(R.id.base_header);
        if (mHeader != null) {
            ImageView corner = (ImageView) mHeader
                    .findViewById(R.id.header_title_corner_imgv);
            corner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Header左按钮的点击监听器<br>
     * 仅当{@link #onBackable()}返回true才调用
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
        // The listener is read at click time, so it can be set before or after the header is
        // initialised. When it is null, the back button calls finish().
        this.mOnBackClickListener = listener;
    }

    /**
     * 重新初始化Header
     */
    public void reInitHeader() {
        // Needed after setContentView replaces the layout, because the new back button has no
        // listener.
        mInitHeader = false;
        initHeader();
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart, after the subclass has set its content in onCreate.
        initHeader();
        super.onStart();
    }

    /**
     * When onBackable() returns false, the back button keeps its layout visibility. The flag is
     * set even without a header, so a header added later is wired only through reInitHeader.
     */
    private void initHeader() {
        if (!mInitHeader) {
            View mHeader = findViewById(R.id.base_header);
            if (mHeader != null && onBackable()) {
                ImageButton backBtn = (ImageButton) mHeader
                        .findViewById(R.id.header_left_ib);
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnBackClickListener != null) {
                            mOnBackClickListener.onClick(view);
                        } else {
                            finish();
                        }
                    }
                });
            }
            mInitHeader = true;
        }
    }

    /**
     * 设置Header右按钮的点击监听器
     *
     * @param rid 图标资源
     * @param l   监听
     */
    public void setOnHeaderRightClickListener(int rid,
                                              View.OnClickListener l) {
        View mHeader = findViewById(R.id.base_header);
        LinearLayout ll = (LinearLayout) mHeader
                .findViewById(R.id.header_right_ll);
        ImageButton rightBtn = (ImageButton) mHeader
                .findViewById(R.id.header_right_ib);
        // The click listener goes on the container ll, not on the icon, so taps anywhere in the
        // right area trigger it.
        ll.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(rid);


        if (ll.hasOnClickListeners()) {
            ll.setOnClickListener(null);
        }

        ll.setOnClickListener(l);
    }

    /**
     * 设置Header右按钮文字点击事件
     *
     * @param rid 文字资源
     * @param l   监听
     */
    public void setOnHeaderRightTextClickListener(int rid,
                                                  View.OnClickListener l) {
        View mHeader = findViewById(R.id.base_header);
        LinearLayout ll = (LinearLayout) mHeader
                .findViewById(R.id.header_right_ll);
        TextView tv = (TextView) mHeader.findViewById(R.id.header_right_tv);
        ll.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        tv.setText(rid);
        if (ll.hasOnClickListeners()) {
            ll.setOnClickListener(null);
        }
        ll.setOnClickListener(l);

    }

    /**
     * 关闭Header右按钮的点击监听器
     */
    public void closeHeaderRightClickListener() {
        // Hides only the icon; the container ll and its listener stay active.
        View mHeader = findViewById(R.id.base_header);
        ImageButton rightBtn = (ImageButton) mHeader
                .findViewById(R.id.header_right_ib);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * 关闭Header右按钮文字的点击监听器
     */
    public void closeHeaderRightTextClickListener() {
        View mHeader = findViewById(R.id.base_header);
        TextView tv = (TextView) mHeader.findViewById(R.id.header_right_tv);
        tv.setVisibility(View.GONE);

    }

    public void setLeftIcon(int rid) {
        View mHeader = findViewById(R.id.base_header);
        if (mHeader != null) {
            ImageButton headerLeftBtn = (ImageButton) mHeader.findViewById(R.id.header_left_ib);
            headerLeftBtn.setImageResource(rid);
        }
    }

    /**
     * 设置Header一体化按钮的点击监听器
     */
    protected void setOnTitleLClickListener(View.OnClickListener l) {
        View mHeader = findViewById(R.id.base_header);
        if (mHeader != null) {
            LinearLayout titlell = (LinearLayout) mHeader
                    .findViewById(R.id.header_title_ll);
            titlell.setOnClickListener(l);
        }

    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

}

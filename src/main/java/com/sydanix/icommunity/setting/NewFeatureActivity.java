/*
 * Shows a swipeable welcome guide built from a fixed list of bundled images, one full-screen page
 * per image, and then moves on to the login screen. onCreate decodes every image up front into the
 * shared items list, which the pager adapter then serves by position. When there is more than one
 * image, a row of indicator dots is added and the page-change listener keeps it in step with the
 * pager. Leaving through the exit button opens LoginActivity and finishes this screen, and
 * onDestroy recycles the decoded bitmaps held by those same item views.
 */
package com.sydanix.icommunity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class NewFeatureActivity extends Activity {

    /**
     * Pager that pages through the prebuilt views in items.
     */
    private ViewPager mViewPager;

    /**
     * Container for the indicator dots; it holds one child per image, but only when there is more
     * than one image.
     */
    private LinearLayout mDots;

    /**
     * Page views built once in buildPagerItemView; the adapter, the dot logic and recycleBitmap
     * all index into this list by page position.
     */
    private List<View> items = new ArrayList<View>();

    private int[] FEATURE_IMAGES = new int[]{
            R.mipmap.default01,
            R.mipmap.default02,
            R.mipmap.default03,
            R.mipmap.default04,
            R.mipmap.default05,
    };

    /**
     * Source of the page images; every loop and size check in this class reads this array rather
     * than the field directly.
     */
    protected int[] getFeatureImages() {
        return FEATURE_IMAGES;
    }

    /**
     * The activity is added to the application's allAct list before anything else. If no page
     * views were built, the screen finishes immediately instead of showing an empty pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((ICApp) getApplicationContext()).allAct.add(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_feature);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDots = (LinearLayout) findViewById(R.id.dots);
        buildPagerItemView();
        if (items.size() == 0) {
            finish();
        } else {
            mViewPager.setAdapter(new NewFeaturePagerAdapter());
            mViewPager.setOnPageChangeListener(new NewFeatureOnPageChangeListener());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * Every item view holds a bitmap decoded in buildPagerItemView; each one is recycled only if
     * it is non-null and not already recycled, so a repeated call does no harm.
     */
    private void recycleBitmap() {
        for (View item : items) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.feature_img)).getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Clears items first so a rebuild does not append duplicate pages. RGB_565 uses 2 bytes per
     * pixel instead of 4 for ARGB_8888, which halves the memory of each full-screen image at the
     * cost of alpha. The first dot starts selected to match page 0, and the exit button is made
     * visible on the last page. With five images, that is the item at index 4.
     */
    private void buildPagerItemView() {
        items.clear();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < getFeatureImages().length; i++) {
            View itemView = inflater.inflate(R.layout.item_new_feature, null);

            ImageView featureImageView = (ImageView) itemView.findViewById(R.id.feature_img);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            featureImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), getFeatureImages()[i], options));

            itemView.findViewById(R.id.exit).setOnClickListener(new ExitListener());
            items.add(itemView);
        }
        if (getFeatureImages().length > 1) { // 多个图片的时候需要设置底部指示点
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 0, 15, 0);
            params.gravity = Gravity.CENTER_VERTICAL;

            for (int i = 0; i < getFeatureImages().length; i++) {
                ImageView dotImg = new ImageView(this);
                dotImg.setLayoutParams(params);
                if (i == 0) {
                    dotImg.setBackgroundResource(R.drawable.shape_indict);
                } else {
                    dotImg.setBackgroundResource(R.drawable.shape_home_page_nav_unsel);
                }
                mDots.addView(dotImg);
            }
            items.get(getFeatureImages().length - 1).findViewById(R.id.exit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the same prebuilt views on every pass, so pages are never re-inflated or re-decoded.
     * destroyItem only detaches a view, and instantiateItem re-attaches it and returns it as its
     * own key, which is why isViewFromObject can compare by identity.
     */
    private class NewFeaturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(items.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(items.get(position));
            return items.get(position);
        }
    }

    private class NewFeatureOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Resets every dot to unselected, then marks the one at the new position. The whole dot
         * row is hidden on position 4, which is the fifth page, and shown on every other page.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mDots.getChildCount(); i++) {
                mDots.getChildAt(i).setBackgroundResource(R.drawable.shape_home_page_nav_unsel);
            }
            mDots.getChildAt(position).setBackgroundResource(R.drawable.shape_indict);
            if (position == 4) {
                mDots.setVisibility(View.INVISIBLE);
            } else {
                mDots.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Opens the login screen and finishes this activity so the guide is not left on the back
     * stack.
     */
    private class ExitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(NewFeatureActivity.this, LoginActivity.class));
            finish();
        }
    }
}

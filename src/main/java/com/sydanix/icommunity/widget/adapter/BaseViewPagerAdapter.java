package com.sydanix.icommunity.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of ready-made views.
 */
public class BaseViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;

    public BaseViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed by the object it was added as, since the list may have been
        // refilled since.
        container.removeView((View) object);
    }
}

/*
 * Shows a drop-down popup under a TextView for choosing a store sort order or a shop category.
 * initView builds two fixed lists: five sort orders valued 0 to 4, and category entries valued 5,
 * which start with an "all" entry (category -1) followed by one per CategoryShop. show picks one
 * list by type and marks the entry whose name equals the anchor's trimmed text. It then binds a
 * new adapter and drops the popup below the anchor. A click reports the item together with the
 * anchor and dismisses.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreSort;
import com.sydanix.icommunity.data.shopping.CategoryShop;
import com.sydanix.icommunity.widget.adapter.StoreSortRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺分类选择弹窗
 *
 */
public class StoreSortPopupWindow extends PopupWindow implements OnRecyclerViewItemClickListener {

    private Context mContext;
    /**
     * The constructor replaces this list with the caller's; entries are read once, in initView.
     */
    private List<CategoryShop> categories = new ArrayList<>();
    private RecyclerView sortRV;
    private StoreSortRVAdapter storeSortAdapter;
    /**
     * List that backs the adapter; onItemClick reads positions from it.
     */
    private List<StoreSort> storeSorts = new ArrayList<>();
    private LinearLayout popLL;
    private List<StoreSort> oneSort = new ArrayList<>();
    private List<StoreSort> twoSort = new ArrayList<>();
    /**
     * Anchor from the latest show call, passed back with each selection.
     */
    private TextView parentTV;

    private onItemSelectListener itemSelectListener;

    public StoreSortPopupWindow(Context mContext, List<CategoryShop> categories) {
        this.mContext = mContext;
        this.categories = categories;
        initPop();
    }

    private void initPop() {
        View view = View.inflate(mContext, R.layout.pop_win_store_sort, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        update();

        initView(view);
    }

    private void initView(View view) {
        sortRV = (RecyclerView) view.findViewById(R.id.rv_store_class);
        // Five columns, so the five sort orders fit on one row.
        sortRV.setLayoutManager(new GridLayoutManager(mContext, 5));

        popLL = (LinearLayout) view.findViewById(R.id.ll_sort_pop);
        popLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreSortPopupWindow.this.dismiss();
            }
        });

        oneSort.add(new StoreSort().setName("综合").setValue(0));
        oneSort.add(new StoreSort().setName("销量").setValue(1));
        oneSort.add(new StoreSort().setName("距离").setValue(2));
        oneSort.add(new StoreSort().setName("会员店").setValue(3));
        oneSort.add(new StoreSort().setName("折扣店").setValue(4));

        // Value 5 marks every category entry; the category id tells them apart, and -1 stands for
        // all categories.
        twoSort.add(new StoreSort().setName("全部").setValue(5).setCategory(-1));
        for (CategoryShop shop : categories) {
            twoSort.add(new StoreSort().setName(shop.getName()).setValue(5).setCategory(shop.getCategoryId()));
        }

    }

    /**
     * 弹出popwindow
     * type = 0  类型选择
     * type = 1  分类选择
     *
     * @param type
     * @param parent
     */
    public void show(int type, TextView parent) {
        // A type other than 0 or 1 leaves storeSorts as the last show filled it. For example,
        // anchor text 销量 flags only the sales entry as current.
        parentTV = parent;
        if (type == 0) {
            storeSorts.clear();
            for (StoreSort sort : oneSort) {
                sort.setCurSort(TextUtils.equals(parentTV.getText().toString().trim(),sort.getName()));
            }
            storeSorts.addAll(oneSort);
        }
        if (type == 1) {
            storeSorts.clear();
            for (StoreSort sort : twoSort) {
                sort.setCurSort(TextUtils.equals(parentTV.getText().toString().trim(),sort.getName()));
            }
            storeSorts.addAll(twoSort);
        }

        // The old adapter's click listener is detached before a fresh adapter is bound with the
        // rebuilt list.
        if (storeSortAdapter != null) {
            storeSortAdapter.setOnItemClickListener(null);
            storeSortAdapter = null;
        }
        sortRV.setAdapter(null);
        storeSortAdapter = new StoreSortRVAdapter(mContext, storeSorts);
        storeSortAdapter.setOnItemClickListener(this);
        sortRV.setAdapter(storeSortAdapter);

        showAsDropDown(parent);
    }

    public void setOnItemSelectListener(onItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * The position indexes storeSorts and entity is ignored. The popup closes even when no
     * listener is set.
     */
    @Override
    public void onItemClick(View view, Object entity, int position) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(storeSorts.get(position), parentTV);
        }
        dismiss();
    }


    public interface onItemSelectListener {
        public void onItemSelect(StoreSort sort, TextView parent);
    }
}

package com.sydanix.icommunity.widget;

import android.view.View;

/**
 * The data argument is untyped, so implementers must cast it themselves.
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * view 被点击的 View
     * Object 适配器绑定的数据实体(与holder绑定的数据
     * position 适配器中的点击位置
     */
    void onItemClick(View view,Object data,int position);

}

/*
 * Binds a list of any element type to RecyclerView cells. onCreateViewHolder inflates the layout
 * id given to the constructor. onBindViewHolder turns the entry at the position into text and
 * hands it, with the holder and position, to the subclass's convert, which fills the cell.
 */
package com.sydanix.icommunity.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One cell per entry of the caller's list, inflated from the caller's layout. convert gets the
 * entry as text and its position.
 */
public abstract class BaseSelectAdapter extends RecyclerView.Adapter<BaseSelectAdapter.ViewHolder> {
    private List<?> datas;
    private int layoutId;

    public BaseSelectAdapter(List<?> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder holder, String item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String.valueOf turns any entry into text: an Integer 5 becomes "5", and a null entry
        // becomes the text "null".
        convert(holder, String.valueOf(datas.get(position)), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up on every call, so viewId must name a TextView inside the inflated
         * layout.
         */
        public void setText(int viewId, String text) {
            ((TextView) itemView.findViewById(viewId)).setText(text);
        }
    }
}

/*
 * Feeds a list of strings to RecyclerView header cells. Each cell is inflated from the layout id
 * given to the constructor, then handed with its string and position to the subclass's convert to
 * fill.
 */
package com.sydanix.icommunity.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Header row of a scrolling table: one cell per text, inflated from the caller's layout and
 * filled by convert, which gets the position.
 */
public abstract class BaseTopAdapter extends RecyclerView.Adapter<BaseTopAdapter.ViewHolder> {
    private List<String> datas;
    private int layoutId;

    public BaseTopAdapter(List<String> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder holder, String item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the root's layout params apply, while
        // RecyclerView attaches the cell itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Entries reach convert unchanged, so a null string in the list arrives as null and is not
        // turned into text.
        convert(holder, datas.get(position), position);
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
         * Looks the view up on every call, so viewId must name a TextView in the cell's layout.
         */
        public void setText(int viewId, String text) {
            ((TextView) itemView.findViewById(viewId)).setText(text);
        }
    }
}

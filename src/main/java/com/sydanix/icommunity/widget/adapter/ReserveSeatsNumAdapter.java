/*
 * Binds seat-count strings to a RecyclerView as a single-choice list and reports the chosen string
 * through ClickListen. At bind time the highlight follows selectedPosition, while a click repaints
 * directly: it clears the label last saved in textView, highlights its own and moves
 * selectedPosition. Because binding the selected row calls performClick, the listener gets the
 * default first value as soon as that row is bound, and again each time it is rebound.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.icommunity.R;

import java.util.ArrayList;

/**
 * Single-choice list of seat counts. selectedPosition (starting at 0) holds the selected index, and
 * textView holds its label so the previous highlight can be cleared.
 */
public class ReserveSeatsNumAdapter extends RecyclerView.Adapter<ReserveSeatsNumAdapter.ViewHolder>{
    private Context mContext;
    private ArrayList<String> datas;
    private ClickListen clickListen;
    private TextView textView;
    private int selectedPosition=0;  //当前选中位置
    public ReserveSeatsNumAdapter(Context mContext, ArrayList<String> datas, ClickListen clickListen) {
        this.mContext = mContext;
        this.datas = datas;
        this.clickListen = clickListen;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reserve_num,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.numTV.setText(datas.get(position));  //设置数据

        //根据当前位置的不同设置不同的背景色，被选中的项添加背景色
        if(position==selectedPosition){
            // Saved so the first click on another row can clear this highlight without a rebind.
            textView = holder.numTV;
            holder.numTV.setBackgroundResource(R.drawable.bg_reserve_sure);  //设置背景
            holder.numTV.setTextColor(Color.WHITE);

        }else {
            holder.numTV.setBackgroundColor(Color.WHITE);
            holder.numTV.setTextColor(Color.BLACK);

        }

        // The listener captures position from this bind, so it reports the string the row showed
        // when it was bound.
        holder.numTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提示点击的内容
                Toast.makeText(mContext,datas.get(position),Toast.LENGTH_SHORT).show();


                // The callback is optional; a null listener still lets the highlight move.
                if(clickListen!=null){
                    clickListen.setCustomNum(datas.get(position));

                }

                //重置上一次被点击的背景颜色和字体颜色
                if( textView!=null){
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);

                }

                holder.numTV.setBackgroundResource(R.drawable.bg_reserve_sure);  //设置背景
                holder.numTV.setTextColor(Color.WHITE);
                textView=holder.numTV;
                // Keeps later binds in step with the click; without it a scrolled-back row would
                // repaint the old selection.
                selectedPosition=position;
            }
        });
        // Must come after setOnClickListener, since performClick only runs a listener already set;
        // with selectedPosition 0 the first bind reports datas.get(0).
        if(position==selectedPosition){
            holder.numTV.performClick();  //模拟被点击
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView numTV;  //人数
        public ViewHolder(View view) {
            super(view);
            numTV = (TextView) view.findViewById(R.id.tv_reserve_num);

        }
    }
    public interface ClickListen{
        void setCustomNum(String num);
    }
}

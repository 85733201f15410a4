/*
 * Shows ReserveDate entries as a single-choice row of days and reports the chosen one through
 * ClickListener. Positions 0 and 1 show fixed "today" and "tomorrow" labels with the week text
 * hidden; later positions show the entry's day and week. Selection works by saving the highlighted
 * row's layout and two labels in fields: a click clears those, highlights itself and moves
 * selectedPosition. Binding the selected row calls performClick, so the listener receives position
 * 0's values as soon as it is bound.
 */
package com.sydanix.icommunity.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ReserveDate;

import java.util.List;

public class ReserveSeatsTimeAdapter extends RecyclerView.Adapter<ReserveSeatsTimeAdapter.ViewHolder>{
    private Context mContext;
    private List<ReserveDate> datas;
    private ClickListener clickListener;
    /**
     * These three fields always point at the same row, the one highlighted last, and are cleared
     * together on the next click.
     */
    private TextView dayTxt;
    private TextView weekTxt;
    private int selectedPosition=0;  //当前选中位置
    private LinearLayout linearLayout;
    public ReserveSeatsTimeAdapter(Context mContext, List<ReserveDate> datas, ClickListener clickListener) {
        this.mContext = mContext;
        this.datas = datas;
        this.clickListener = clickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reserve_time,parent,false);
        return  new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every branch sets gravity, size, text and week visibility, because a reused holder may
        // keep the look of another position.
        if(position==0){
            holder.weekTV.setVisibility(View.GONE);
            // Position 0 restores the layout's gravity while position 1 forces centre.
            holder.dayTV.setGravity(holder.dayGravity);
            // The one-argument setTextSize uses sp, so 14 here is 14sp.
            holder.dayTV.setTextSize(14);
            holder.dayTV.setText("今天");

        }else if(position==1){
            holder.weekTV.setVisibility(View.GONE);
            holder.dayTV.setGravity(Gravity.CENTER);
            holder.dayTV.setTextSize(14);
            holder.dayTV.setText("明天");

        }else {
            holder.weekTV.setVisibility(View.VISIBLE);
            holder.dayTV.setGravity(holder.dayGravity);
            // daySize came from getTextSize, which returns pixels, so it must be set back with
            // COMPLEX_UNIT_PX or it would be scaled a second time.
            holder.dayTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.daySize);
            holder.dayTV.setText(datas.get(position).getDay());
            holder.weekTV.setText(datas.get(position).getWeek());
        }


        //根据当前位置的不同设置不同的背景色，被点击的日期和今天添加背景色
        if(position==selectedPosition){
            // Saved so a click on another row can clear this highlight.
            linearLayout=holder.ll_reserve_time;
            dayTxt=holder.dayTV;
            weekTxt=holder.weekTV;
            holder.ll_reserve_time.setBackgroundResource(R.drawable.bg_reserve_sure);  //设置背景
            holder.dayTV.setTextColor(Color.WHITE);
            holder.weekTV.setTextColor(Color.WHITE);

        }else {
            holder.ll_reserve_time.setBackgroundColor(Color.WHITE);
            holder.dayTV.setTextColor(Color.BLACK);
            holder.weekTV.setTextColor(Color.BLACK);

        }

        holder.ll_reserve_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提示点击的内容
                Toast.makeText(mContext,datas.get(position).getDay(),Toast.LENGTH_SHORT).show();


                // The day and date always come from the data; the week value is swapped for the
                // "today" or "tomorrow" label at positions 0 and 1, matching what those rows
                // display.
                if(clickListener!=null){
                    clickListener.setDayVal(datas.get(position).getDay());
                    if(position==0){
                        clickListener.setWeekVal("今天");
                        clickListener.setDateVal(datas.get(position).getDate());
                    }else  if(position==1){
                        clickListener.setWeekVal("明天");
                        clickListener.setDateVal(datas.get(position).getDate());
                    }else {

                        clickListener.setWeekVal(datas.get(position).getWeek());
                        clickListener.setDateVal(datas.get(position).getDate());
                    }


                }

                //重置上一次被点击的背景颜色和字体颜色
                if(linearLayout!=null){
                    linearLayout.setBackgroundColor(Color.WHITE);
                    dayTxt.setTextColor(Color.BLACK);
                    weekTxt.setTextColor(Color.BLACK);
                }

                holder.ll_reserve_time.setBackgroundResource(R.drawable.bg_reserve_sure);  //设置背景
                holder.dayTV.setTextColor(Color.WHITE);
                holder.weekTV.setTextColor(Color.WHITE);
                linearLayout=holder.ll_reserve_time;
                dayTxt=holder.dayTV;
                weekTxt=holder.weekTV;
                // Lets later binds repaint the same row as selected.
                selectedPosition=position;
            }
        });
        // Follows setOnClickListener so the click reaches the listener just set.
        if(position==selectedPosition){
            holder.ll_reserve_time.performClick();  //模拟被点击
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView weekTV,dayTV;  //星期、日
        private LinearLayout ll_reserve_time;
        private float daySize;
        private int dayGravity;
        public ViewHolder(View view) {
            super(view);
            dayTV = (TextView) view.findViewById(R.id.tv_reserve_day);
            // Read at creation, before any bind changes them, so they keep the layout's own size
            // and gravity for rows past position 1 to restore.
            daySize = dayTV.getTextSize();
            dayGravity = dayTV.getGravity();
            weekTV = (TextView) view.findViewById(R.id.tv_reserve_week);
            ll_reserve_time = (LinearLayout) view.findViewById(R.id.ll_reserve_time);

        }
    }
    public interface ClickListener{
        void setDayVal(String str);
        void setWeekVal(String str);
        void setDateVal(String str);
    }
}

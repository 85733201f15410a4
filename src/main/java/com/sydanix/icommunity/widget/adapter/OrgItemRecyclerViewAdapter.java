/*
 * Shows a list of Org entries as radio buttons in a RecyclerView and keeps a single choice across
 * rows. selectedOrg holds the chosen entry, and each bind checks a button only if its Org is that
 * same object. Checking a button unchecks every button recorded in radioList, records the new Org
 * and posts a GetAreaEvent with its org id on the default EventBus. Clicks on a button are also
 * forwarded to an optional OnRecyclerViewItemClickListener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GetAreaEvent;
import com.sydanix.icommunity.data.Org;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrgItemRecyclerViewAdapter extends
        RecyclerView.Adapter<OrgItemRecyclerViewAdapter.ClassViewHolder> {
    private List<Org> orgList = new ArrayList<Org>();
    protected Context mContext;
    /**
     * Holds only the Org of the most recent bind. The listener reads the Org from the button's tag
     * instead, because this field changes on every bind.
     */
    private Org data;
    private Org selectedOrg;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    /**
     * Every bound RadioButton is appended here so a check can uncheck the rest. A recycled button
     * can appear more than once, which only repeats its uncheck.
     */
    private List<RadioButton> radioList = new ArrayList<RadioButton>();

    public OrgItemRecyclerViewAdapter(Context context, List<Org> orgList) {
        mContext = context;
        this.orgList = orgList;
        radioList.clear();
    }

    public List<RadioButton> getRadioList() {
        return radioList;
    }

    public void setRadioList(List<RadioButton> radioList) {
        this.radioList = radioList;
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        data = orgList.get(position);
        radioList.add(holder.nameRB);
        holder.nameRB.setText(data.getName());
        holder.nameRB.setTag(R.id.data, data);
        // The listener is removed before setChecked, so restoring state on a recycled button does
        // not fire the old listener and post an event. The check compares references, so
        // selectedOrg must be an object taken from orgList.
        holder.nameRB.setOnCheckedChangeListener(null);
        holder.nameRB.setChecked(data == selectedOrg);
        holder.nameRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the others runs their listeners with isChecked false, which do
                // nothing. buttonView is in radioList too, so it is checked again after the loop.
                if (isChecked) {
                    for (RadioButton radio : radioList) {
                        radio.setChecked(false);
                    }
                    buttonView.setChecked(true);
                    selectedOrg = (Org) buttonView.getTag(R.id.data);
                    EventBus.getDefault().post(
                            new GetAreaEvent().setOrgId(((Org) buttonView.getTag(R.id.data))
                                    .getOrgId()));
                }
            }

        });
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_switch_org, parent, false);
        return new ClassViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Keeps the listener passed in when the holder was created. setOnItemClickListener therefore
     * reaches only holders created after it is called.
     */
    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton nameRB;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ClassViewHolder(View itemView,
                OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
            super(itemView);
            nameRB = (RadioButton) itemView.findViewById(R.id.rb_cls_name);
            this.mOnItemClickListener = onRecyclerViewItemClickListener;
            nameRB.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Reads the view's plain tag as a String, which is separate from the Org stored
                // under the R.id.data key in onBindViewHolder.
                mOnItemClickListener.onItemClick(v, (String) v.getTag(), getPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return orgList.size();
    }

}

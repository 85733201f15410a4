/*
 * Shows a full-screen popup with a list of ChooseItem rows from which one can be picked. initViews
 * wires the cancel and OK buttons and the list. initValues must then supply the items, which gives
 * the list a DataAdapter. Tapping a row moves the single checked mark through that adapter. OK
 * hands the current choice to the OnChooseListener without closing the popup, and Cancel only
 * dismisses it.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

import java.util.List;

/**
 * 单选弹窗
 */
public class SingleChoosePopupWindow extends PopupWindow {

    private static final Log logger = LogFactory.getLog(SingleChoosePopupWindow.class);
    private Context mContext;

    private Button mCancelBtn;
    private Button mOkBtn;

    private ListView mListView;

    private DataAdapter mDataAdapter;

    private OnChooseListener mOnChooseListener;

    /**
     * Views are built in the constructor, but the list stays empty until initValues is called.
     */
    public SingleChoosePopupWindow(Context context) {
        super(context);
        this.mContext = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.pop_win_single_choose, null);

        mCancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOkBtn = (Button) contentView.findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does nothing until initValues has run, a listener is set and some item is
                // chosen; it never dismisses the window itself.
                if (mOnChooseListener != null && mDataAdapter != null && mDataAdapter.getChooseItem() != null)
                    mOnChooseListener.choose(mDataAdapter.getChooseItem());
            }
        });
        mListView = (ListView) contentView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is taken from the list view, so this always acts on the adapter set
                // by the latest initValues.
                DataAdapter adapter = ((DataAdapter) parent.getAdapter());
                ChooseItem item = adapter.getItem(position);
                adapter.chooseItem(item);
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With outside touches off and a transparent background, only Cancel or a back press
        // closes the full-window popup.
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
    }

    /**
     * Each call replaces the adapter. The list is kept by reference, so taps change the choosed
     * flag on the caller's own ChooseItem objects.
     */
    public void initValues(List<ChooseItem> chooseItems) {
        mDataAdapter = new DataAdapter(mContext, chooseItems);
        mListView.setAdapter(mDataAdapter);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.mOnChooseListener = onChooseListener;
    }

    /**
     * name is the row text and choosed drives the row's check mark.
     */
    public static class ChooseItem {
        private String code;
        private String name;
        private boolean choosed;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isChoosed() {
            return choosed;
        }

        public void setChoosed(boolean selected) {
            this.choosed = selected;
        }
    }

    public interface OnChooseListener {

        public void choose(ChooseItem item);
    }

    private class DataAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<ChooseItem> items;
        /**
         * The current choice, or null when no item is flagged.
         */
        private ChooseItem chooseItem;

        public DataAdapter(Context context, List<ChooseItem> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
            // If several items arrive flagged, only the first becomes the choice, although every
            // flagged row shows a mark until the next tap.
            for (ChooseItem item : items) {
                if (item.isChoosed()) {
                    chooseItem = item;
                    break;
                }
            }
        }

        public ChooseItem getChooseItem() {
            return chooseItem;
        }

        /**
         * Matches by identity, not equality. Passing an item that is not in the list unflags every
         * row but keeps the previous choice.
         */
        public void chooseItem(ChooseItem item) {
            for (ChooseItem ci : items) {
                if (ci == item) {
                    ci.setChoosed(true);
                    chooseItem = ci;
                } else {
                    ci.setChoosed(false);
                }
            }
            // Redraws the rows so the check icons follow the new flags.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ChooseItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates a row only when none is given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_choose, parent, false);
            }

            ChooseItem item = getItem(position);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            ImageView choosedIv = (ImageView) convertView.findViewById(R.id.choose_iv);

            nameTv.setText(item.getName());
            if (item.isChoosed()) {
                choosedIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift.
                choosedIv.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
}

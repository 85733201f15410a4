/*
 * A search bar that inflates header_searchview into itself and passes keywords to a
 * SearchViewListener through startSearch. Three paths start a search: a tap on the search text
 * when the trimmed input is not blank, a keyboard action or Enter key-down with the trimmed input
 * even when it is blank, and the field becoming empty, which sends an empty keyword. Each keyword
 * goes through a one-item Flowable to onSearch, tagged TYPE_SEARCH.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class SearchView extends LinearLayout {

    private Context mContext;

    private EditText etInput;
    public static final String TYPE_SEARCH = "search";

    private SearchViewListener mListener;
    
    private TextView searchTV;

    /**
     * The host gets each keyword together with TYPE_SEARCH as its type.
     */
    public interface SearchViewListener {

        void onSearch(String content,String type);

        void onSearchComplete();
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    public SearchView(Context context, AttributeSet attribute) {
        super(context, attribute);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.header_searchview, this);
        initViews();
    }

    private void initViews() {
        searchTV = (TextView) findViewById(R.id.tv_do_search);
        // This listener reads etInput only when tapped, so assigning etInput further down is early
        // enough.
        searchTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etInput.getText().toString().trim().length() > 0) {
                    startSearch(etInput.getText().toString().trim());
                }
            }
        });
        etInput = (EditText) findViewById(R.id.search_et_input);
        etInput.addTextChangedListener(new EditChangedListener());

        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Five IME actions, or an Enter key-down, start a search; event is null when an
                // IME action fires, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    startSearch(etInput.getText().toString().trim());
                }
                // Returning true for every action, matched or not, marks it as handled, so the
                // editor's default action does not run.
                return true;
            }
        });
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Deleting the last character, or setting empty text, sends an empty keyword.
            if (s.length() == 0) {
                startSearch(s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void startSearch(String key) {
        Flowable.just(key)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String input) throws Exception {
                        return input.length() >= 0 ? true : false;
                    }
                })
                .debounce(2, TimeUnit.SECONDS) // 限流，发送间隔
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String keyword) throws Exception {
                        // The listener is read when the keyword is delivered, and with none set
                        // the keyword is dropped.
                        if (mListener != null) {
                            mListener.onSearch(keyword,TYPE_SEARCH);
                        }
                    }
                });
    }

}

/*
 * Search box widget that passes keywords to a SearchViewListener. Pressing search, go, send, done,
 * next or Enter submits the trimmed text, and clearing the box submits an empty keyword. Every
 * submission goes through startSearch, which wraps the keyword in a one-item RxJava Flowable and
 * calls the listener with the tag "search" when one is set.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class OnlySearchView extends LinearLayout {

    /**
     * Optional; searches are dropped while it is null.
     */
    private SearchViewListener mListener;

    private Context mContext;
    private EditText etInput;




    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }


    /**
     * Inflates search_view_only into this layout itself; this two-argument XML constructor is the
     * only one provided.
     */
    public OnlySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(
                R.layout.search_view_only, this);
        initViews();
    }

    private void initViews() {
        etInput = (EditText) findViewById(R.id.et_search_only);
        etInput.addTextChangedListener(new EditChangedListener());
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these IME actions, or an Enter key-down, counts as a submit; Enter key-up
                // events are ignored, so one press gives one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String kw = etInput.getText().toString().trim();
                    startSearch(kw);
                }
                // Returning true for every action marks it as handled, so the keyboard's own
                // behaviour for it, such as moving focus on next, is not applied.
                return true;
            }
        });
    }

    private void startSearch(String kw) {
        // Each call builds its own single-item Flowable; the subscriber passes the keyword on with
        // the "search" tag.
        Flowable.just(kw)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return s.length() >= 0;
                    }
                })
                .debounce(3, TimeUnit.SECONDS)//防抖操作
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(mListener!=null){
                            mListener.onSearch(s,"search");
                        }
                    }
                });
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputStr = s.toString().trim();
            // Fires only when the box becomes empty, so clearing the text triggers a search with
            // an empty keyword; other edits wait for an editor action.
            if (s.length() == 0) {
                startSearch(inputStr);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Implemented by the host; onSearch receives the keyword and the tag "search".
     */
    public interface SearchViewListener {
        void onSearch(String keyword, String searchBar);

        void onSearchComplete();
    }
}

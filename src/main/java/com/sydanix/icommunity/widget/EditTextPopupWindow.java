/*
 * Shows a full-screen, focusable popup with one text field and cancel and OK buttons for editing a
 * single string. The caller sets the starting text with initValue and registers an
 * OnSetValueListener. OK compares the edited text with that starting value and calls the listener
 * only when they differ, while cancel just dismisses. initValue must run before OK is pressed with
 * a listener set, because the comparison reads mValue and only initValue assigns it.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

public class EditTextPopupWindow extends PopupWindow {
	private static final Log logger = LogFactory.getLog(EditTextPopupWindow.class);
	
	private Context mContext;
	private Button mCancelBtn, mOkBtn;
	private EditText mValueEt;
	
	private String mValue; // 初始值
	private OnSetValueListener mOnSetValueListener;
	public EditTextPopupWindow(Context context) {
		super(context);
		this.mContext = context;
		
		initViews();
	}


	public void initViews() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_edit_text, null);
		mCancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		mOkBtn = (Button) mView.findViewById(R.id.btn_ok);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSetValueListener != null) {
					String newValue = mValueEt.getText().toString();
					// Unchanged text returns without notifying anyone, and OK never dismisses the
					// popup itself, so a listener that wants the popup closed must close it.
					if (mValue.equals(newValue)) {
						return;
					}
					
					mOnSetValueListener.setValue(newValue);
				}
			}
		});
		mValueEt = (EditText) mView.findViewById(R.id.value_et);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setOutsideTouchable(false);
		setFocusable(true);
		setTouchable(true);
		update();

		//设置背景颜色
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(mView);

		setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void initValue(String value) {
		// Null input becomes "", so mValue is non-null afterwards and the OK comparison can run.
		value = TextUtils.isEmpty(value) ? "" : value;
		mValue = value;
		mValueEt.setText(value);
	}
	
	public void setOnSetValueListener(OnSetValueListener listener) {
		mOnSetValueListener = listener;
	}
	
	public interface OnSetValueListener {
		public void setValue(String value);
	}
}

/*
 * Edits the remark on the relation named by the RELATION_ID extra. The confirm button rejects
 * blank input, then posts the relation id and the trimmed remark. On success it shows the server's
 * message, posts a RefreshRelations event so the friend list reloads, returns the trimmed text
 * under RELATION_MARK and finishes. A failed save keeps the screen open so the user can retry.
 */
package com.sydanix.icommunity.ui.mine.relation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshRelations;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:  SetRemarkActivity   
 * @Description:修改备注
 */
public class SetRemarkActivity extends BaseActivity {
    
	public static final String RELATION_MARK = "mark";//备注
    public static final String RELATION_ID = "relationId";//关系ID
    private LoadingDialog loadingDialog;
    private EditText remarkET;
    private TextView confirmTV;
    private ArrayMap<String, Object> remarkParams = new ArrayMap<>();
    /**
     * Result Intent that carries the saved remark back to the caller.
     */
    private Intent backData = new Intent();;
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_remark);
		setTitle("修改备注");
		initView();
	}

	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		EventBus.getDefault().unregister(this);		
	}
	
	private void initView() {
		loadingDialog = new LoadingDialog(this); 
		remarkET=(EditText) findViewById(R.id.et_remark);
		confirmTV=(TextView) findViewById(R.id.tv_remark_confirm);
		
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				doRemark();		
			}
		});
		
	}
	private void doRemark() {
		// Input of only whitespace counts as empty: the field shakes and no request is sent.
		if(TextUtils.isEmpty(remarkET.getText().toString().trim())){
			ToastUtil.shakeAndToast(this, remarkET, "请输入备注");
		}else{
			remarkParams.clear();
			remarkParams.put("relationId", getIntent().getStringExtra(RELATION_ID));
			remarkParams.put("remark", remarkET.getText().toString().trim());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RELATION_REMARK,
					remarkParams, new NetResponseListener()));		
		
		}		
	}

	
	private class NetResponseListener extends BasicResponseListener<JSONObject>{
		
		@Override
		public void onPreExecute() {		
			super.onPreExecute();
			if(!isFinishing() ){
				loadingDialog.show();
			 }
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				// The server message is shown whether or not the save succeeded.
				ToastUtil.toast(SetRemarkActivity.this, jsonObject.getString("msg"));
				if(jsonObject.getBoolean("success")){
					if(!isFinishing()){
						loadingDialog.dismiss();					
					}
					// The event makes the friend list reload, while the result below updates the
					// detail page directly.
					EventBus.getDefault().post(new RefreshRelations());		
					// The text is read and trimmed again here, so it matches what was sent.
					setResult(RESULT_OK, backData.putExtra(RELATION_MARK, remarkET.getText().toString().trim()));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Also dismisses the dialog after a failed or errored request, where onSuccess would
			// not.
			if(!isFinishing() ){
				loadingDialog.dismiss();
			 }
		}

		@Override
		public void onError(NetroidError error) {		
			// Timeouts and lost connections get a network warning; any other error gets the
			// generic failure message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(SetRemarkActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(SetRemarkActivity.this, R.string.warn_request_fail);
			}
			
		}
		
		
	}


}

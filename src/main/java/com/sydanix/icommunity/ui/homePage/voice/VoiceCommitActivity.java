/*
 * Records a voice note of at most one minute and uploads it as an advice, repair or report
 * submission, depending on the voiceType extra the activity was launched with. onCreate reads that
 * type, sets the title and asks for storage and microphone permission. Only after permission is
 * granted does the hold-to-talk button get its touch handler. Releasing the button stops the
 * AudioRecoderUtil recording, and its onStop callback stores the file path and length for submit.
 * A category picked in another activity comes back through onActivityResult. submit checks the
 * input, builds one multipart request and hands it to Netroid, and ResponseListener shows the
 * outcome and closes the screen on success.
 */
package com.sydanix.icommunity.ui.homePage.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.SelectCategoryActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairCategoryActivity;
import com.sydanix.icommunity.util.AudioRecoderUtil;
import com.sydanix.icommunity.util.PopupWindowFactory;
import com.sydanix.icommunity.util.TimeUtils;
import com.sydanix.icommunity.widget.RecordView;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCommitActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set in onCreate from the voiceType extra and compared with ADVICETYPE, REPAIRTYPE and
	 * REPORTTYPE to choose the title, the category screen, the request fields and the upload URL.
	 */
	protected String Type= "";
	/**
	 * Reused for every submit attempt; submit clears it before filling it again.
	 */
	private MultipartRequestParams params = new MultipartRequestParams();
	private TextView categoryTV,timeTV,timeLengthTV;
	/**
	 * Advice and report share this intent and differ only in its "uri" extra, which onClick
	 * overwrites on each tap.
	 */
	private Intent turnToCommCategory = new Intent();
	private Intent turnToRepaireCategory = new Intent();
	/**
	 * Both start at -1; category becomes -1 again when an advice or
	 * report category result comes back without a "category" extra.
	 */
	private int category = -1,repairCategory = -1;
	/**
	 * Must match the request code checked in onRequestPermissionsResult.
	 */
	static final int VOICE_REQUEST_CODE =66;
	// request code for the category selection screens
	private static final int REQUEST_CATEGORY = 3;
	private LoadingDialog mLoadingDialog;
	private RecordView mRecordView;
	private LinearLayout mainLL;
	/**
	 * mFilePath stays null until the first recording stops, and submit refuses to send while it is
	 * empty; typeURL is chosen anew in each submit.
	 */
	private String mFilePath,typeURL;
	/**
	 * Recording length in milliseconds from onStop, sent as timeLength.
	 */
	private long mTime;
	private UserInfo mUserInfo;
	public static final String VOICETYPE = "voiceType";
	public static final String ADVICETYPE = "advice";
	public static final String REPORTTYPE = "report";
	public static final String REPAIRTYPE = "repair";
	private PopupWindowFactory mPop;
	private Button mButton;
	private ImageView mImageView;
	private TextView mTextView;

	private AudioRecoderUtil mAudioRecoderUtil;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_commit);
        ((ICApp)getApplicationContext()).allAct.add(this);
        
        // The launching intent must carry this extra, because equals is called on Type right below
        // and again in later handlers.
        Type = getIntent().getStringExtra(VOICETYPE);

        setOnHeaderRightTextClickListener(R.string.btn_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
        
        initView();
           
            if(Type.equals(ADVICETYPE)){
            	setTitle(R.string.module_add_advice);
            }else if (Type.equals(REPAIRTYPE)) {
				// A repair_category of 0 or 1 picks the title; any other value keeps the layout's
				// default title, and -1 (extra absent) also blocks submit.
				repairCategory = getIntent().getIntExtra("repair_category", -1);
				
				if(repairCategory ==0){
					setTitle(R.string.module_add_repair_publish);
				}else if (repairCategory == 1) {
					setTitle(R.string.module_add_repair_house);
				}
            	
            }else if (Type.equals(REPORTTYPE)) {
				setTitle(R.string.module_add_report);
			}

            
    		// request permissions
    		requestPermissions();

    }
    
    private void initView() {
    	
		// 选择类别
		categoryTV = (TextView) findViewById(R.id.voice_category_tv);
		categoryTV.setOnClickListener(this);
        // 语音
		mRecordView = (RecordView) findViewById(R.id.rv_add_advice);
		// Stays hidden until onStop has a recording to play back.
		mRecordView.setVisibility(View.GONE);
        // 发布时间
        timeTV  = (TextView)findViewById(R.id.time_tv);
        // Stamped once at creation and only shown here; the request itself carries no time field.
        timeTV.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));
        // 发布时长
        timeLengthTV = (TextView)findViewById(R.id.time_length_tv);
		
		turnToCommCategory.setClass(VoiceCommitActivity.this, SelectCategoryActivity.class);
    	turnToRepaireCategory.setClass(VoiceCommitActivity.this, RepairCategoryActivity.class);
		mUserInfo = UserInfo.getUserInfo();
		mLoadingDialog = new LoadingDialog(this);
		
		mainLL=(LinearLayout) findViewById(R.id.main_ll);
		mButton=(Button) findViewById(R.id.button);
		mainLL=(LinearLayout) findViewById(R.id.main_ll);
		View inflate=View.inflate(this, R.layout.layout_microphone, null);
		mPop=new PopupWindowFactory(this,inflate);
		mImageView=(ImageView) inflate.findViewById(R.id.iv_recording_icon);
		mTextView=(TextView) inflate.findViewById(R.id.tv_recording_time);
		
		mAudioRecoderUtil = new AudioRecoderUtil();

		// 录音回调
		mAudioRecoderUtil.setMaxLength(60000);//录音上限
		// While recording, the drawable level follows the loudness: 3000 + 6000 * db / 100 maps 0
		// dB to 3000 and 100 dB to 9000, so 50 dB gives 6000.
		mAudioRecoderUtil.setOnAudioStatusUpdateListener(new AudioRecoderUtil.OnAudioStatusUpdateListener() {

			// 录音中....db为声音分贝，time为录音时长
			public void onUpdate(double db, long time) {
			//	根据分贝值来设置录音时话筒图标的上下波动
				mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
				// A second cap next to setMaxLength: once the reported time reaches 60000 ms the
				// recording is stopped and the user is told.
				if (time>=60000) {
					mAudioRecoderUtil.stopRecord();
					ToastUtil.toast(VoiceCommitActivity.this, "录音时间不能超过1分钟");
				}
				mTextView.setText(TimeUtils.long2String(time));
			}
			
			// 录音结束，filePath为保存路径
			public void onStop(String filePath,long time) {
				
				// These two values are exactly what submit uploads; each new recording replaces
				// the previous one.
				mTime = time;
				mFilePath = filePath;
				mRecordView.stopVoice();
				mRecordView.setVoiceResource(mFilePath);
				
				// Resets the popup's timer so the next recording starts from zero.
				mTextView.setText(TimeUtils.long2String(0));
				timeLengthTV.setText(TimeUtils.long2Second(mTime));
				mRecordView.setVisibility(View.VISIBLE);
			}
		});
		
	}  
    /**
     * Both permissions are needed together; if either is missing, both are requested, and until
     * they are granted the record button has no touch handler and does nothing.
     */
    private void requestPermissions() {
		//求授权
    	if (ContextCompat.checkSelfPermission(VoiceCommitActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    			&&	ContextCompat.checkSelfPermission(VoiceCommitActivity.this, Manifest.permission.RECORD_AUDIO) ==PackageManager.PERMISSION_GRANTED) {
			//如果有权限
    		//此处执行有权限时的事件逻辑
    		startListener();
		} else {
			//求权限
			ActivityCompat.requestPermissions(VoiceCommitActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
		}
    };
    //申请授权回调方法
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults follows the order of the requested array, storage first and audio second;
		// the length check also covers an empty array when the dialog is interrupted.
		if (requestCode == VOICE_REQUEST_CODE) {
			if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				startListener();
			} else {
				Toast.makeText(this,"已拒绝权限！",Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    //选择类别回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK){
    		// Both branches store the picked id and show its name in categoryTV; the repair items
    		// come back under RepairCategoryActivity's ITEM_ID and ITEM_NAME.
    		if (Type.equals(REPAIRTYPE)) {
    			// Repair item IDs come back as strings and are parsed here, so a non-numeric ID
    			// throws NumberFormatException.
    			category = Integer.parseInt(data.getStringExtra(RepairCategoryActivity.ITEM_ID));
    			categoryTV.setText(data.getStringExtra(RepairCategoryActivity.ITEM_NAME));
			}else {
				category = data.getIntExtra("category", -1);
				categoryTV.setText(data.getStringExtra("categoryText"));
			}
    	}
    }
    public void startListener(){
    	// Returning true consumes ACTION_DOWN, so the matching UP or CANCEL is delivered to this
    	// listener as well.
    	mButton.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			switch (event.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				mPop.showAtLocation(mainLL, Gravity.CENTER, 0, 0);
    				mButton.setText("松开保存");
    				mAudioRecoderUtil.startRecord();
    				break;
    			case MotionEvent.ACTION_UP:
    			// CANCEL is handled like UP so that a gesture taken over by the system still stops
    			// the recording and dismisses the popup.
    			case MotionEvent.ACTION_CANCEL:
    				mPop.dismiss();
    				mAudioRecoderUtil.stopRecord();
    				mButton.setText("按住说话");
    				break;
    			}
    			return true;
    		}
    	});
    }
    
    private void submit(){
    	
    	// Cleared first so fields and the file from an earlier failed attempt are not sent again.
    	this.params.clear();
    	// Checks run in order, category, then recording, then repair type, and the first failure
    	// returns before any request is built.
    	if (this.category == -1) {
    		ToastUtil.shakeAndToast(this, this.categoryTV, getString(R.string.hint_select_category));
			return;
		}
    	if (TextUtils.isEmpty(mFilePath)) {
      		ToastUtil.toast(this,getString(R.string.hint_voice_content));
      		return;
      	}
		
    	if (Type.equals(REPAIRTYPE)) {
    		if (repairCategory ==-1) {
    			ToastUtil.toast(this, "请选择维修类型");
    			return;
			}
		}
    	this.params.put("userId", this.mUserInfo.getUserId());
    	this.params.put("submitType", 1);
    	this.params.put("communityId", this.mUserInfo.getCurCommunityId());
    	this.params.put("userPhone", this.mUserInfo.getUserPhone()); //联系电话
    	this.params.put("creator", this.mUserInfo.getRealName()); //业主姓名

    	this.params.put("creatorId", this.mUserInfo.getCurHouseholdId());  //房屋id
    	
    	// Sent as a file part of the multipart body; timeLength travels next to it in
    	// milliseconds.
    	this.params.put("data", new File(mFilePath));
    	this.params.put("timeLength", mTime);
    	// Advice and report send the picked category. A repair sends repairCategory from the launch
    	// intent as its category, and the picked repair item as itemId.
    	if(Type.equals(ADVICETYPE)){
    		this.params.put("category", category);
    		typeURL = AppConfig.NetWork.URI_ADD_ADVICE;
    	}else if (Type.equals(REPAIRTYPE)) {
    		this.params.put("category", repairCategory);
    		this.params.put("itemId", category);
        	typeURL = AppConfig.NetWork.URI_ADD_REPAIR;
		}else if (Type.equals(REPORTTYPE)) {
    		this.params.put("category", category);
        	typeURL = AppConfig.NetWork.URI_ADD_REPORT;
		}
    	
    	final Request<JSONObject> request = new MultipartRequest(typeURL,this.params,new ResponseListener());
		// A 3-second timeout with no retries and no backoff, so a slow upload fails once instead
		// of being sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 
                0,
                0));
		Netroid.addRequest(request);
    }

    // -------OnClick Listener------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.voice_category_tv: {
        	 // Both branches open SelectCategoryActivity and tell it which category list to load
        	 // through the "uri" extra.
        	 if (Type.equals(ADVICETYPE)) {
        		 turnToCommCategory.putExtra("uri", AppConfig.NetWork.URI_ADVICE_CATEGORY);
                 startActivityForResult(turnToCommCategory, REQUEST_CATEGORY);
			 }
        	 else if (Type.equals(REPAIRTYPE)) {
        		 // The repair item screen is opened without extras; its result is read under
        		 // RepairCategoryActivity.ITEM_ID and ITEM_NAME.
        		 startActivityForResult(turnToRepaireCategory, REQUEST_CATEGORY);
			 }
        	 else if (Type.equals(REPORTTYPE)) {
        		 turnToCommCategory.putExtra("uri", AppConfig.NetWork.URI_REPORT_CATEGORY);
                 startActivityForResult(turnToCommCategory, REQUEST_CATEGORY);
			 }
             break;
          }
        }
    }
    
    /**
     * Netroid calls onPreExecute before the upload and onFinish afterwards, with onSuccess or
     * onError for the outcome; the loading dialog spans that time.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onPreExecute() {
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			mLoadingDialog.show();
		}
		@Override
		public void onFinish() {
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Both keys must be present; if either is missing a JSONException is thrown and
				// handled below as a generic failure.
				final boolean success = response.getBoolean("success");
				final String msg = response.getString("msg");
	        	// The server's message is shown whether or not the submission succeeded.
	        	ToastUtil.toast(VoiceCommitActivity.this,msg);
				if (success) {
					// Only on success is RESULT_OK returned and the screen closed; on failure the
					// activity stays open with the recording so the user can try again.
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(VoiceCommitActivity.this, getString(R.string.warn_request_fail));
			}
		}
		@Override
		public void onError(NetroidError error) {
			logger.error(error);	
			// Timeouts and lost connections get a network hint; a ServerError and every other
			// error get the same generic failure message.
			if (error instanceof TimeoutError||error instanceof NoConnectionError) {
				ToastUtil.toast(VoiceCommitActivity.this, R.string.warn_check_network);
			}else if (error instanceof ServerError) {
				ToastUtil.toast(VoiceCommitActivity.this, R.string.warn_request_fail);
			}else {
				ToastUtil.toast(VoiceCommitActivity.this, R.string.warn_request_fail);
			}
			// Dismissed here as well as in onFinish.
			mLoadingDialog.dismiss();
		}
    }
    
}

/*
 * Detail page for a single relation, in one of two modes chosen by the DETAIL_TYPE extra: the
 * user's visitor or a friend. getLoadConfig reads the intent extras and builds the request that
 * the loading base class sends. onLoadFinish then sets the layout, binds the views and fills them
 * from the reply's "data" object. In friend mode, tapping the remark row opens SetRemarkActivity
 * for a result. The returned text replaces the remark label without reloading the page.
 */
package com.sydanix.icommunity.ui.mine.relation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Relation;
import com.sydanix.icommunity.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:  RelationDetailActivity   
 * @Description:邀请人详情
 */
public class RelationDetailActivity extends LoadingBaseActivity {
	
	/**
	 * Request code that onActivityResult matches for the remark editor.
	 */
	public static final int REQUEST_REMARK=35;
	public static final String DETAIL_TYPE="detail_type";//先设置，在启动本页面；
	public static final int TYPE_VISITOR=0;//访客详情页面；
	public static final int TYPE_FRIEND=1;//好友详情页面；
	
//	放入从上级页面传进来的数据：
	public static final String RELATION_ID="relationId";//关系ID；
	private int dType;
	private String relationId;
	
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	private Intent turnToRemark;;
	
	
	private TextView nameTV;
	private TextView remarkTV;
	private TextView timeTV;
	private TextView offerTV;
	private CircleImageView relationCIV;
	private LinearLayout remarkLL;//设置备注
	private LinearLayout offerLL;//获得收益条目布局
	private LoadConfig config;
	
	@Override
	protected LoadConfig getLoadConfig() {	
		Map<String, Object> params = new HashMap<String, Object>();
		relationId = getIntent().getStringExtra(RELATION_ID);
		// A caller that omits DETAIL_TYPE gets friend mode.
		dType = getIntent().getIntExtra(DETAIL_TYPE, TYPE_FRIEND);
		// Visitor mode is keyed by the current user's id and ignores relationId; friend mode is
		// keyed by relationId.
		if(dType ==TYPE_VISITOR){
			params.clear();
			params.put("userId", UserInfo.getUserInfo().getUserId());
			config = new LoadConfig("邀请人详情", AppConfig.NetWork.URL_RELATION_VISITOR, params);
		}else if(dType == TYPE_FRIEND){
			params.clear();
			params.put("relationId", relationId);			
			config = new LoadConfig("好友详情", AppConfig.NetWork.URI_RELATION_DETAIL, params);
		}
		return config;
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception {
		
		
		// The layout is set only after loading, so initView and setData must run after this line.
		setContentView(R.layout.activity_relation_detail);
		ICApp ica= (ICApp) getApplicationContext();
		ica.allAct.add(this);
		initView();
		setData(jsonObject);
	}
	
	private void initView() {
		
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_contact)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_contact).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		relationCIV = (CircleImageView) findViewById(R.id.civ_relation_icon);
		timeTV = (TextView) findViewById(R.id.tv_relation_time);
		offerTV = (TextView) findViewById(R.id.tv_relation_offer);
		nameTV = (TextView) findViewById(R.id.tv_relation_name);
		remarkTV = (TextView) findViewById(R.id.tv_relation_remark);
		remarkLL = (LinearLayout) findViewById(R.id.ll_do_remark);
		offerLL = (LinearLayout) findViewById(R.id.ll_offer);
		// Visitors have no income row and cannot be given a remark, so both rows are hidden.
		if(dType ==TYPE_VISITOR){
			offerLL.setVisibility(View.GONE);
			remarkLL.setVisibility(View.GONE);
	 }
		
		turnToRemark=new Intent(RelationDetailActivity.this, SetRemarkActivity.class);
				
	   }
	private void setData(JSONObject jsonObject) {
		
		try {
			logger.debug(jsonObject);
			final Relation relation = JsonUtil.toBean(jsonObject.getJSONObject("data"), Relation.class);
			mImageLoader.displayImage(relation.getUserIconUrl(), relationCIV, mImageOptions);
			timeTV.setText(relation.getCreateTime());
			// The contribution is shown with two decimals after the price-flag string.
			offerTV.setText(getResources().getString(R.string.price_flag)+MoneyUtil.format2Decimal(relation.getContribution()));
			nameTV.setText(relation.getUserNickname());
			
			// An empty or null remark shows the "设置备注" prompt instead.
			if (TextUtils.isEmpty(relation.getRemark())) {
				remarkTV.setText("设置备注");
				
			} else {
				remarkTV.setText(relation.getRemark());
			}
			
			remarkLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					turnToRemark.putExtra(SetRemarkActivity.RELATION_ID, relation.getRelationId());
					// The remark editor needs the relation id; its result is handled in
					// onActivityResult.
					startActivityForResult(turnToRemark, REQUEST_REMARK);	
					
				}
			});
						

		} catch (JSONException e) {			
			e.printStackTrace();
		}
		

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Only an OK result for the remark request updates the label, using the text that the
		// editor returns.
		if(resultCode == RESULT_OK && requestCode == REQUEST_REMARK){
			remarkTV.setText(data.getStringExtra(SetRemarkActivity.RELATION_MARK));
	  }		
	}

}

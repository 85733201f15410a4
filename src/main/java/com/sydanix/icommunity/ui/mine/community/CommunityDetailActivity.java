/*
 * Shows one household's registration details through LoadingBaseActivity. getLoadConfig supplies
 * the title, the detail endpoint and the household id taken from the launching intent, and
 * onLoadFinish receives the JSON reply. initView must run before initData, because initData writes
 * into the views found there. initData must run before initImagePicker, because the picker adapter
 * is built from the mImages list that initData fills. Tapping a thumbnail opens the image preview
 * with deletion turned off.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.adapter.ImagePickerAdapter;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.GlideRemoteImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImagePreviewDelActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Household;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小区详情
 */
public class CommunityDetailActivity extends LoadingBaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
	
	/**
	 * Intent extra key for the household id; CommunityActivity's row click puts it and
	 * getLoadConfig reads it.
	 */
	public static final String HOUSEHOLD_ID = "householdId";
	
	
	/** 图片预览 */
	public static final int REQUEST_CODE_PREVIEW = 1;
	
	private String householdId;
	
	/** 图片 */
	private List<ImageItem> mImages;
	private ImagePickerAdapter mImagePickerAdapter;
	private ImagePicker imagePicker;
	
	private TextView selectCategoryTV;
	private TextView selectCommunityTV;
	private TextView buildingTV;
	private TextView unitTV;
	private TextView doorNumberTV;
	private EditText realnameET;
	private EditText idCardET;
	private TextView selectSexTV;
	
	private UserInfo mUserInfo;
	/** 住户信息 */
	private Household mHousehold;
	
	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Read from the launching intent, so whoever starts this screen must supply the id under
		// HOUSEHOLD_ID.
		householdId = getIntent().getStringExtra(HOUSEHOLD_ID);
		params.put("householdId", householdId);
		
		return new LoadConfig(getString(R.string.module_community_detail), AppConfig.NetWork.URI_MY_COMMUNITY_DETAIL, params);
		
	}
	
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject json)
			throws Exception {
		setContentView(R.layout.activity_community_detail);
		
		((ICApp)getApplicationContext()).allAct.add(this);
		
		setTitle(R.string.module_community_detail);
		
		// Views are looked up only after setContentView above; initData below fills them.
		initView();
		initData(json);
		
		initImagePicker();
	}
	
	private void initView() {
		mUserInfo = UserInfo.getUserInfo();
		
		selectCategoryTV = (TextView) findViewById(R.id.select_category_tv);
		selectCommunityTV = (TextView) findViewById(R.id.select_community_tv);
		buildingTV = (TextView) findViewById(R.id.building_tv);
		unitTV = (TextView) findViewById(R.id.unit_tv);
		doorNumberTV = (TextView) findViewById(R.id.door_number_tv);
		realnameET = (EditText) findViewById(R.id.realname_et);
		idCardET = (EditText) findViewById(R.id.id_card_et);
		selectSexTV = (TextView) findViewById(R.id.select_sex_tv);
	}
	
	private void initImagePicker() {
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideRemoteImageLoader());
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Depends on mImages being filled by initData; the adapter gets the loaded list and its
		// count.
		mImagePickerAdapter = new ImagePickerAdapter(this, mImages, mImages.size());
		mImagePickerAdapter.setOnItemClickListener(this);
		
		// Six thumbnails per row.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mImagePickerAdapter);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(CommunityDetailActivity.this, ImagePreviewDelActivity.class);
		// The extras pass the preview screen the images to show and the one to open first, and
		// turn deletion off, so the preview can only view images.
		intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
		intent.putExtra("selected_image_position", position);
		intent.putExtra("extra_from_items", true);
		intent.putExtra("extra_del_enable", false);
		startActivityForResult(intent, REQUEST_CODE_PREVIEW);
	}
	
	private void initData(JSONObject json) {
		try {
			json.getBoolean("success");
			JSONObject data = json.getJSONObject("data");
			// The same data object is mapped twice: once into the Household bean, and once more
			// through its medias array into a list of Media beans.
			mHousehold = JsonUtil.toBean(data, Household.class);
			List<Media> medias = JsonUtil.toBeanList(data.getJSONArray("medias"), Media.class);
			
			mImages = new ArrayList<ImageItem>();
			// Each media's HTTP path becomes one ImageItem in server order; an empty medias array
			// gives an empty image list.
			for (int i = 0; i < medias.size(); i++) {
				String imgPath = medias.get(i).getHttpPath();
				
				ImageItem imageItem = new ImageItem();
				imageItem.path = imgPath;
				mImages.add(imageItem);
			}
			
			selectCategoryTV.setText(mHousehold.getCategoryText());
			selectCommunityTV.setText(mHousehold.getCommunityName());
			buildingTV.setText(mHousehold.getBuilding());
			unitTV.setText(mHousehold.getUnit());
			doorNumberTV.setText(mHousehold.getNumber());
			realnameET.setText(mHousehold.getName());
			// Sex is a nullable Integer: null leaves the field blank, 1 shows male, and any other
			// value shows female.
			if (mHousehold.getSex() != null) {
				selectSexTV.setText(mHousehold.getSex() == 1 ? R.string.sex_man : R.string.sex_woman);
			}
			idCardET.setText(mHousehold.getIdCard());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}

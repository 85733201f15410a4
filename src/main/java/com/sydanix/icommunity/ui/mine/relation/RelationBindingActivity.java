/*
 * Shows the signed-in user's friend list, one visitor entry and an add-friend button that opens a
 * share popup. On create it registers with EventBus and sends the first-page list request and the
 * visitor request. The add-friend button sends a third request. All three replies go through one
 * NetResponseListener class, and a type code tells it which branch to run. The list reply pages
 * rows into the relations list, which the adapter shares. A RefreshRelations event reloads both
 * the list and the visitor entry.
 */
package com.sydanix.icommunity.ui.mine.relation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshRelations;
import com.sydanix.icommunity.data.Relation;
import com.sydanix.icommunity.data.ShareData;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.ThirdSharePopupWindow;
import com.sydanix.icommunity.widget.adapter.RelationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName:  RelationBindingActivity   
 * @Description:邀请好友
 */
public class RelationBindingActivity extends LoggedActivity implements XListView.IXListViewListener{
	
	private XListView relationXLV;
	private RelationAdapter relationAdapter;
	/**
	 * When true, the next list reply replaces the rows; when false (load more), its rows are
	 * appended.
	 */
	private boolean isRefresh =true;
	/**
	 * The adapter holds this same list instance, so the adapter sees changes here once
	 * notifyDataSetChanged runs in onFinish.
	 */
	private List<Relation> relations = new ArrayList<Relation>();
	private JSONArray currentArray;
	private int currentLength;
	/**
	 * Starts true so the first requests show the loading dialog; the first onFinish clears it, and
	 * the add-friend click sets it again.
	 */
	private boolean showWait = true;
	private LoadingDialog loadingDialog;
	private Intent turnToDetail;
	
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	private LinearLayout friendsLL;//推荐朋友
	
	/**
	 * Type codes passed to NetResponseListener to select the branch that handles each reply.
	 */
	private final int LIST_TYPE=0;
	private final int FRIEND_ADD_TYPE=1;
	private final int VISITOR_MSG =2;//访客消息
	
	
	private LinearLayout vmsgLL;//访客消息的布局
	private CircleImageView visitorCIV;//访客图标
	private TextView visitorNameTV;//访客名
	private TextView visitorPhoneTV;//访客手机号
	private Relation myVisitor;//好友的实体bean
	
	private int friendNum = 0;//好友数目
	private ThirdSharePopupWindow TSPW;
	
	/**
	 * Each request has its own parameter map, cleared before each use, so stale keys never carry
	 * over.
	 */
	private ArrayMap<String, Object> relationParams = new ArrayMap<>();
	private ArrayMap<String, Object> visitorParams = new ArrayMap<>();
	private ArrayMap<String, Object> addParams = new ArrayMap<>();

	private TextView numTV;
	
	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_relation_binding);
		
	    EventBus.getDefault().register(this);
		ICApp ica= (ICApp) getApplicationContext();
		ica.allAct.add(this);
		setTitle("邀请好友");
		initView();
		// Both the list request and the visitor request are sent here, and their replies may
		// arrive in either order.
		onRefresh();
		
		getVisitorMsg();
	}

	private void initView(){
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_contact)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_contact).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// One Intent is reused for list clicks and visitor clicks; both extras are put again on
		// each click, so earlier values are overwritten.
		turnToDetail = new Intent(this, RelationDetailActivity.class);
		loadingDialog = new LoadingDialog(this);
		relationAdapter = new RelationAdapter(this, mImageLoader,mImageOptions,relations);
		relationXLV = (XListView) this.findViewById(R.id.xlv_relation);
		// Load-more stays off until a list reply shows that more rows exist; pull-to-refresh is
		// never enabled here.
		relationXLV.setPullLoadEnable(false);
		relationXLV.setPullRefreshEnable(false);
		relationXLV.setXListViewListener(this);
		relationXLV.setAdapter(relationAdapter);
		
	    relationXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The offset of one skips the header row that the XListView places first.
				turnToDetail.putExtra(RelationDetailActivity.RELATION_ID, relations.get(position-1).getRelationId());
				turnToDetail.putExtra(RelationDetailActivity.DETAIL_TYPE, RelationDetailActivity.TYPE_FRIEND);
				startActivity(turnToDetail);
			}});
	    friendsLL=(LinearLayout) findViewById(R.id.ll_add_friends);
	    vmsgLL=(LinearLayout) findViewById(R.id.ll_visitor_msg);
	    visitorNameTV=(TextView) findViewById(R.id.tv_visitor_name);
	    visitorPhoneTV=(TextView) findViewById(R.id.tv_visitor_phone);
	    visitorCIV=(CircleImageView) findViewById(R.id.civ_visitor_icon);
	    
	    friendsLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Re-arms the loading dialog for the share request only.
				showWait=true;
				doShare();
				
			}
		});
		
	    numTV=(TextView) findViewById(R.id.tv_friend_num);
	}
	
	
	private void getRelationList(){
		relationParams.clear();
		relationParams.put("userId", UserInfo.getUserInfo().getUserId());
		relationParams.put("searchContent", "");
		// Paging window: mLimit rows starting at offset mStart.
		relationParams.put("limit", mLimit);
		relationParams.put("start", mStart);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_RELATION_LIST,
				relationParams, new NetResponseListener(LIST_TYPE)));
	}
	
	private void getVisitorMsg(){
		
		visitorParams.clear();
		visitorParams.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_RELATION_VISITOR,
				visitorParams, new NetResponseListener(VISITOR_MSG)));
	}
	//点击添加好友：请求分享数据
	
	private void doShare() {
		addParams.clear();
		addParams.put("userId", UserInfo.getUserInfo().getUserId());
		addParams.put("category", 0);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RELATION_FRIENDS, addParams,
				new NetResponseListener(FRIEND_ADD_TYPE)));
	}
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resetting the offset makes the next reply the first page, and isRefresh makes it replace
		// the old rows.
		mStart = 0;		
		getRelationList();
	}

	@Override
	public void onLoadMore() {
		// mStart is kept, so this asks for the rows after those already loaded.
		isRefresh = false;
		getRelationList();
	}
	

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int Type;
		public NetResponseListener(int type) {
			Type = type;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
			logger.debug(jsonObject);
			if(Type == LIST_TYPE){
			// The server's total count drives both the count label and the load-more check below.
			friendNum = jsonObject.getInt("total");
			if(friendNum == 0){
			  numTV.setVisibility(View.GONE);
			}else{
				numTV.setVisibility(View.VISIBLE);
				numTV.setText(friendNum + "个好友");
			}
			// The old rows are cleared only when the reply arrives, so they stay visible while the
			// refresh is in flight.
			if (isRefresh) {
				relations.clear();
				}
			currentLength = jsonObject.getJSONArray("rows").length();
			currentArray = jsonObject.getJSONArray("rows");
			if (currentLength > 0) {
				// Example: a first page of 20 rows moves mStart from 0 to 20, so the next
				// load-more asks from offset 20.
				mStart += currentLength;
				List<Relation> beans = JsonUtil.toBeanList(currentArray, Relation.class);
				relations.addAll(beans);
				// 在这个.getInt("total")数值大于20时，才能出现“加载更多”
				if (relations.size() >= 20 && relations.size() < jsonObject.getInt("total")) {
					relationXLV.setPullLoadEnable(true);
			} else {
				relationXLV.setPullLoadEnable(false);
			}
			} else {
				   // An empty page while the total is non-zero means paging has passed the end.
				   if (jsonObject.getInt("total") > 0 && currentLength == 0) {
					ToastUtil.toast(RelationBindingActivity.this, "没有更多数据了~");
			             }
				  }
			}else if(Type ==FRIEND_ADD_TYPE){
				logger.error(jsonObject);
				if(jsonObject.getBoolean("success")){
				   ShareData shareData = JsonUtil.toBean(jsonObject.getJSONObject("data"), ShareData.class);
				     // The first reply creates and shows the popup. A reply while it is showing
				     // only dismisses it. Otherwise a new popup is built with the fresh share
				     // data.
				     if(TSPW == null){		    	  
					  TSPW = new ThirdSharePopupWindow(RelationBindingActivity.this, friendsLL,shareData);
                       TSPW.show();
				     }else if(TSPW.isShowing()){					
				    	 TSPW.dismiss();
				     }else{
				    	 TSPW = null;
					     TSPW = new ThirdSharePopupWindow(RelationBindingActivity.this, friendsLL,shareData);
	                       TSPW.show();
				      }
			     }else{
			    	ToastUtil.toast(RelationBindingActivity.this, jsonObject.getString("msg"));
			       }		
			}else if(Type ==VISITOR_MSG){
				logger.debug(jsonObject);
				if(jsonObject.getBoolean("success")){
					myVisitor=JsonUtil.toBean(jsonObject.getJSONObject("data"), Relation.class);	
					if(myVisitor != null){
						visitorNameTV.setText(myVisitor.getUserNickname());
						mImageLoader.displayImage(myVisitor.getUserIconUrl(), visitorCIV, mImageOptions);
						
						// An 11-character value shows seven asterisks and then the last four
						// characters; any other length is shown unmasked.
						if(myVisitor.getUserPhone().length()==11){
							visitorPhoneTV.setText("*******"+myVisitor.getUserPhone().trim().substring(7, 11));
						}else{
							visitorPhoneTV.setText(myVisitor.getUserPhone());
						}
						
						// The visitor row becomes clickable only after visitor data arrives, and
						// it opens the detail page in visitor mode.
						vmsgLL.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								turnToDetail.putExtra(RelationDetailActivity.RELATION_ID, myVisitor.getRelationId());
								turnToDetail.putExtra(RelationDetailActivity.DETAIL_TYPE, RelationDetailActivity.TYPE_VISITOR);
								startActivity(turnToDetail);	
								
							}
						});										
					}
				  }		
				
			}
			
		  } catch (Exception e) {			
			// A missing JSON key, or a null field such as the phone, stops the branch here, so the
			// views may be only partly updated.
			e.printStackTrace();
		}	
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The isShowing check keeps two requests in flight from showing the dialog twice.
			if (showWait && !isFinishing() && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The first request to finish dismisses the dialog and turns showWait off for later
			// requests.
			if (showWait && !isFinishing()) {
				loadingDialog.dismiss();
				showWait = false;
			}
			// Runs after every request type, and stopAll ends any refresh or load-more state on
			// the list.
			relationAdapter.notifyDataSetChanged();
			relationXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections get a network warning; every other error gets the
			// generic failure message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(RelationBindingActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RelationBindingActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(RelationBindingActivity.this, R.string.warn_request_fail);
			}
		}
	}	
	
	/**
	   * 刷新数据
	   */
	  @SuppressWarnings("unused")
	  public void onEventMainThread(RefreshRelations refresh) {
		  // Called on the main thread when a RefreshRelations event is posted, for example after
		  // SetRemarkActivity saves a remark.
		  onRefresh();
		  getVisitorMsg();
	  }	

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}

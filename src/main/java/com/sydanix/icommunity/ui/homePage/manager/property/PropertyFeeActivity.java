/*
 * Shows the current household's property fees in a paged pull-to-refresh list, switching between
 * two status filters: 2 (the unpaid tab) and 3 (the paid tab). onRefresh and onLoadMore post the
 * same list request with different paging and tell one JsonResponseListener, through its Boolean
 * cookie, whether to replace or append the adapter's items. Tapping an unpaid row toggles its
 * checked flag and edits the comma-joined feeIds string. The multi-pay button sends those IDs to
 * SubmitPropertyActivity and refreshes the list when that activity returns RESULT_OK. The list
 * also reloads on every onResume, and again whenever the tab changes.
 */
package com.sydanix.icommunity.ui.homePage.manager.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Fees;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeActivity extends LoggedAuthedActivity implements XListView.IXListViewListener, View.OnClickListener {
	private LoadingView mLoadingView;
	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private static final int REQUEST_CODE_REFRESH = 1;
	private LoadingDialog loadingDialog;
	private int payFee;
	private LayoutInflater mLayoutInflater;
	private AlertDialog mDialog;
	/**
	 * Selected fee IDs, each followed by a comma, such as "a,b,"; row taps add and remove IDs, and
	 * a refresh that returns rows resets it to empty.
	 */
	private String feeIds="";
	/**
	 * turnToSubmit is one shared Intent, so each use overwrites its "feeIds" extra before starting
	 * the activity.
	 */
	private Intent turnToSwitch,turnToSubmit;
	private RadioGroup categoryRG;
	private TextView tv_all_pay;
	/**
	 * When true, the listener shows loadingDialog for the whole request; onResume and each tab
	 * change set it.
	 */
	private boolean showWait=false;
	/**
	 * Filter sent as "status": 2 for the unpaid tab, 3 for the paid tab.
	 */
	private Integer status = 2;
	
	
	@Override
	protected void onLoggedAuthedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_property_fee);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_property_fee);
		initView();
		((ICApp)getApplicationContext()).payAct.clear();
		((ICApp)getApplicationContext()).payAct.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showWait = true;
		// Reloads on every return to the screen, including coming back from a single-fee payment,
		// which is started without a result request.
		onRefresh();
	}
	
	private void initDialog(){
		turnToSwitch=new Intent(this,SwitchCommunityActivity.class);
		mLayoutInflater=LayoutInflater.from(this);
		View view=mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV=(TextView)view.findViewById(R.id.content_tv);
		TextView cancelTV=(TextView)view.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
			}
		});
		TextView confirmTV=(TextView)view.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(turnToSwitch);
				mDialog.dismiss();
				
			}
		});
		contentTV.setText("是否切换到已认证的小区?");
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
		mBuilder.setCancelable(true);
		mBuilder.setView(view);
		mDialog=mBuilder.create();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		mXListView = (XListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mMyAdapter = new MyAdapter(this);
		turnToSubmit=new Intent(this,SubmitPropertyActivity.class);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mXListView.setEmptyView(mLoadingView);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mMyAdapter);
		tv_all_pay=(TextView)findViewById(R.id.tv_fee_pay_more);
		tv_all_pay.setOnClickListener(this);
		categoryRG = (RadioGroup) findViewById(R.id.rg_fees);
		categoryRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_payed:
					status = 3;
					showWait = true;
					tv_all_pay.setVisibility(View.GONE);
					// Clears the old tab's rows at once so they don't show while the new status
					// loads.
					mMyAdapter.getItems().clear();
					mMyAdapter.notifyDataSetChanged();
					onRefresh();
					break;
				case R.id.rb_unpay:
					status = 2;
					showWait = true;
					tv_all_pay.setVisibility(View.VISIBLE);
					mMyAdapter.getItems().clear();
					mMyAdapter.notifyDataSetChanged();
					onRefresh();
					break;
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		Map<String, Object> params = new HashMap<String, Object>();
		// A refresh always restarts paging at 0; onLoadMore instead continues from mStart, which
		// the response listener advances.
		mStart = 0;
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("householdId", UserInfo.getUserInfo().getCurHouseholdId());
		params.put("status", status);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_PROPERTY_FEE, params, new JsonResponseListener(true)));
	}
	
	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("householdId", UserInfo.getUserInfo().getCurHouseholdId());
		params.put("status", status);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_PROPERTY_FEE, params, new JsonResponseListener(false)));
	}
	
	/**
	 * The cookie is Boolean true for a refresh and false for a load-more; a null cookie is treated
	 * as a load-more.
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {

		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (PropertyFeeActivity.this.showWait)
				PropertyFeeActivity.this.loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (PropertyFeeActivity.this.showWait)
				PropertyFeeActivity.this.loadingDialog.dismiss();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			boolean refresh = false;
			if (getCookie() == null)
				refresh = false;
			else
				refresh = (Boolean) getCookie();
				
			try {
				logger.debug(response);
				int total = response.getInt("total");
				// For a refresh, more-loading stays on only when total exceeds 20; with total 35,
				// the first page of 20 rows sets mStart to 20 and leaves pull-load on.
				if (total > 0) {
					if (refresh) {
						if (total <= 20)
							mXListView.setPullLoadEnable(false);
						else
							mXListView.setPullLoadEnable(true);
						JSONArray jsonArray = response.getJSONArray("rows");
						mStart = jsonArray.length();
						feeIds = "";
						List<Fees> list = JsonUtil.toBeanList(jsonArray, Fees.class);
						logger.debug("===" + list.size());
						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().clear();
						mMyAdapter.getItems().addAll(list);
						mMyAdapter.notifyDataSetChanged();
					} else {
						JSONArray jsonArray = response.getJSONArray("rows");
						// Continuing that example, a second page of 15 rows makes mStart 35, which
						// reaches total and turns pull-load off.
						mStart += jsonArray.length();
						if (mStart >= total)
							mXListView.setPullLoadEnable(false);
						List<Fees> list = JsonUtil.toBeanList(jsonArray, Fees.class);
						logger.debug("===" + list.size());
						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().addAll(list);
						mMyAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty result only clears the list and shows the empty state on a refresh;
					// an empty load-more leaves the rows already shown.
					if (refresh) {
						feeIds = "";
						mMyAdapter.getItems().clear();
						mMyAdapter.notifyDataSetChanged();
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				// Runs after success, empty result and parse failure alike, so the pull header and
				// footer always stop spinning.
				mXListView.stopAll();
			}
			logger.debug("response==" + response.toString());
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeouts and missing connections get the no-network state; every other error gets
			// the load-fail state with the same toast.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(PropertyFeeActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(PropertyFeeActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(PropertyFeeActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
			mXListView.stopAll();
		}
	}
	
	/**
	 * Adds the whole-number part of each checked item's amount into payFee and reports whether
	 * that sum is above zero; an empty list gives false.
	 */
	private boolean hasPayMore(){
		payFee=0;
		for(int i=0; i<mMyAdapter.getItems().size();i++){
			if(mMyAdapter.getItems().get(i).isChecked()){
				payFee+=mMyAdapter.getItems().get(i).getFeeAmount().intValue();
			}
		}
		
		if(payFee>0){
			return true;
		}
		return false;
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<Fees> mItems;

		public MyAdapter(Context context) {
			this(context, new ArrayList<Fees>());
		}

		public MyAdapter(Context context, List<Fees> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		/**
		 * Creates an empty list if mItems is null, so callers can clear or add without a null
		 * check.
		 */
		public List<Fees> getItems() {
			if (mItems == null)
				mItems = new ArrayList<Fees>();
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Fees getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The ID is just the row position; items carry no stable ID here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_property_fee, parent, false);
				holder = new ViewHolder();
				holder.titleTV=(TextView)convertView.findViewById(R.id.tv_fee_name);
				holder.feeTV = (TextView) convertView.findViewById(R.id.tv_proper_fee);
				holder.questionTV=(TextView)convertView.findViewById(R.id.question_tv);
				holder.payBTN=(Button)convertView.findViewById(R.id.pay_btn);
				// Caches the button's text from the layout so a recycled row that last showed
				// "已付款" can be reset to it.
				holder.payText=holder.payBTN.getText();
				holder.detailRL=(RelativeLayout)convertView.findViewById(R.id.rl_fee_detail);
				holder.checkTV=(TextView)convertView.findViewById(R.id.tv_fee_check);
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			Fees info = mItems.get(position);
			// Rows with channel 1 build their title from year and month, for example "2.5"
			// followed by the bill label; other rows use the item's own title.
			if (info.getChannel() == 1) {
				holder.titleTV.setText(info.getYear()+"."+info.getMonth()+"物业账单");
			} else {
				holder.titleTV.setText(info.getTitle());
			}
			holder.feeTV.setText(getString(R.string.money,MoneyUtil.format2Decimal(info.getFeeAmount())));
			// The item is stored as a tag on both the button and the row, so the listeners read
			// the row's current item rather than one captured when the view was first bound.
			holder.payBTN.setTag(R.id.data, info);
			convertView.setTag(R.id.data, info);
			if (info.getStatus()==2) {
				holder.payBTN.setVisibility(View.VISIBLE);
				holder.payBTN.setText(holder.payText);
				holder.checkTV.setVisibility(View.VISIBLE);
				holder.checkTV.setBackgroundResource(info.isChecked() ? R.mipmap.ic_property_select_s : R.mipmap.ic_property_select_n);
				
				holder.payBTN.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Fees bean=(Fees)v.getTag(R.id.data);
						// Pays only this one fee, putting its single ID in the shared intent.
						turnToSubmit.putExtra("feeIds", bean.getFeeId());
						startActivity(turnToSubmit);
					}
				});
				// Tapping the row toggles the fee in the multi-pay selection
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView checkTV=(TextView)v.findViewById(R.id.tv_fee_check);
						Fees bean=(Fees)v.getTag(R.id.data);
						if(bean.isChecked()){
							// Removal trace: with feeIds "a,b," and bean "a", adding the leading
							// comma gives ",a,b,", the replace gives ",b," and substring(1) leaves
							// "b,"; the added comma lets the first ID match too.
							feeIds = ("," + feeIds).replace(","+bean.getFeeId()+",", ",").substring(1);
							bean.setChecked(false);
							checkTV.setBackgroundResource(R.mipmap.ic_property_select_n);
						}else{
							// The trailing comma keeps every entry in the form "id," that the
							// removal step above relies on.
							feeIds+=bean.getFeeId()+",";
							bean.setChecked(true);
							checkTV.setBackgroundResource(R.mipmap.ic_property_select_s);
						}
					}
				});
			}else if(info.getStatus()==3){
				holder.payBTN.setVisibility(View.VISIBLE);
				holder.payBTN.setText("已付款");
				// Recycled views may carry an earlier row's listeners, so paid rows clear both the
				// button and the row click.
				holder.payBTN.setOnClickListener(null);
				holder.checkTV.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}else {
				holder.payBTN.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			holder.questionTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// The detail opener reads the fee ID from the tag, so a recycled row opens its current
			// fee.
			holder.detailRL.setTag(R.id.op_id, info.getFeeId());
			holder.detailRL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String feeId=(String)v.getTag(R.id.op_id);
					Intent turnToDetail=new Intent(v.getContext(),PropertyFeeDetailActivity.class);
					turnToDetail.putExtra("feeId", feeId);
					startActivity(turnToDetail);
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			private TextView titleTV,feeTV,questionTV,checkTV;
			private CharSequence payText;
			private Button payBTN;
			private RelativeLayout detailRL;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_fee_pay_more:
				if(TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())){
					
				}else{
					if(hasPayMore()){
						// hasPayMore also fills payFee; the substring drops the final comma,
						// turning "a,b," into "a,b" before sending.
						turnToSubmit.putExtra("feeIds", feeIds.substring(0, feeIds.lastIndexOf(",")));
						// Started for a result so a successful payment triggers a refresh in
						// onActivityResult.
						startActivityForResult(turnToSubmit, REQUEST_CODE_REFRESH);
					}else{
						ToastUtil.toast(this, "请至少选择一项缴费");
					}
					
				}
				
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CODE_REFRESH:
				// Any result other than RESULT_OK leaves the list as it is.
				if(Activity.RESULT_OK == resultCode){
					onRefresh();
				}
				break;
		}
	}
}

/*
 * Shows one property fee bill loaded from the server by its id, and lets the user go on to pay it.
 * getLoadConfig takes the id from the launching intent and builds the request. onLoadFinish
 * receives the response body, inflates the layout, binds the views in initView and then fills them
 * in initData. The bill's channel value decides the display: channel 0 shows an expandable list
 * with one group per fee item, and channel 1 shows a single block with the billing date and
 * content. The pay action in the header is added only for status 2, and it passes the fee id on to
 * SubmitPropertyActivity.
 */
package com.sydanix.icommunity.ui.homePage.manager.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Fees;
import com.sydanix.icommunity.data.FeesItem;
import com.sydanix.icommunity.data.PropertyFeeGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业费详情
 */
public class PropertyFeeDetailActivity extends LoadingBaseActivity {

	/**
	 * Used both as the intent extra key and as the request parameter name, so callers must put the
	 * id under this exact key.
	 */
	public static final String FEE_ID = "feeId";
	/**
	 * 去支付请求码
	 */
	private static final int REQUEST_CODE_FINISH = 1;

	private TextView titleTV;
	private TextView doorNumberTV;
	private TextView feeAmountTV;
	private TextView questionTV;
	private TextView areaTV;
	private TextView priceTV;
	private TextView contentTV;
	private TextView dataTV;
	private ExpandableListView mExpandableListView;
	private RelativeLayout excelRL;

	/**
	 * Assigned only in initData when the response reports success; the pay click handler reads it,
	 * and that handler is registered only after this assignment.
	 */
	private Fees mPropertyFee;

	private String feeId;

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is kept in a field as well as being sent, so it is still available after the
		// request is built.
		feeId = getIntent().getStringExtra(FEE_ID);
		params.put(FEE_ID, feeId);
		return new LoadConfig(getString(R.string.module_property_fee_detail),
				AppConfig.NetWork.URI_PROPERTY_FEE_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject responeBody)
			throws Exception {
		// The layout is set only once loading has finished; initView must run before initData
		// because initData writes into the views that initView looks up.
		setContentView(R.layout.activity_property_fee_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);
		initView();
		initData(responeBody);
	}

	/**
	 * 初始化右侧标题
	 */
	private void initRightHeader() {
		setOnHeaderRightTextClickListener(R.string.property_fee_pay, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), SubmitPropertyActivity.class);
				// The fee id goes under FEEIDS, which is the key SubmitPropertyActivity reads when
				// it builds its own request.
				intent.putExtra(SubmitPropertyActivity.FEEIDS, mPropertyFee.getFeeId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setTitle(R.string.module_property_fee_detail);
		mExpandableListView = (ExpandableListView) findViewById(R.id.list);
		titleTV = (TextView) findViewById(R.id.title_tv);
		doorNumberTV = (TextView) findViewById(R.id.door_number_tv);
		feeAmountTV = (TextView) findViewById(R.id.fee_amount_tv);
		questionTV = (TextView) findViewById(R.id.question_tv);
		excelRL = (RelativeLayout) findViewById(R.id.rl_fees_excel);
		dataTV = (TextView) findViewById(R.id.tv_fee_data);
		contentTV = (TextView) findViewById(R.id.tv_fee_content);
		areaTV = (TextView) findViewById(R.id.tv_fee_area);
		priceTV = (TextView) findViewById(R.id.tv_fee_price);
	}

	/**
	 * 初始化数据
	 * @param responseBody
	 */
	private void initData(JSONObject responseBody) {
		try {
			logger.debug(responseBody);
			// If success is false, only the server's msg is toasted and every view keeps its
			// layout default; a missing key throws a JSONException, which is printed and not
			// rethrown.
			if (responseBody.getBoolean("success")) {
				mPropertyFee = JsonUtil
						.toBean(responseBody.getJSONObject("data"), Fees.class);
				areaTV.setText(mPropertyFee.getHouseArea()+"㎡");
				priceTV.setText(MoneyUtil.format2Decimal(mPropertyFee.getPropertyFeeUnitPrice())+"元/㎡");
				titleTV.setText(mPropertyFee.getTitle());
				doorNumberTV.setText(mPropertyFee.getDoorNumber());
				// The formatted amount fills the placeholder in the R.string.money format string.
				feeAmountTV.setText(getString(R.string.money, MoneyUtil.format2Decimal(mPropertyFee.getFeeAmount())));

				//判断 status 为 2 时才显示支付按钮
				if(mPropertyFee.getStatus() == 2){
					initRightHeader();
				}

				// A channel value other than 0 or 1 changes neither view's visibility, so the
				// layout's own defaults stay in effect.
				if (mPropertyFee.getChannel() == 1) {
					mExpandableListView.setVisibility(View.GONE);
					excelRL.setVisibility(View.VISIBLE);
					dataTV.setText(mPropertyFee.getBillingDate());
					contentTV.setText(mPropertyFee.getBillingContent());
				}else if (mPropertyFee.getChannel() == 0) {
					mExpandableListView.setVisibility(View.VISIBLE);
					excelRL.setVisibility(View.GONE);
					//组和子
					List<PropertyFeeGroup> groups = new ArrayList<>();
					// Each FeesItem becomes one group that copies its id, name and amount and also
					// holds the item itself as its child; for example, three items give three
					// groups with one child each.
					for (int i = 0; i < mPropertyFee.getFeeItems().size(); i++) {
						PropertyFeeGroup propertyFeeGroup = new PropertyFeeGroup();
						propertyFeeGroup.setItemId(mPropertyFee.getFeeItems().get(i).getItemId());
						propertyFeeGroup.setName(mPropertyFee.getFeeItems().get(i).getName());
						propertyFeeGroup.setPriceAmount(mPropertyFee.getFeeItems().get(i).getPriceAmount());
						propertyFeeGroup.setChild(mPropertyFee.getFeeItems().get(i));
						groups.add(propertyFeeGroup);
					}
					MyAdapter adapter = new MyAdapter(PropertyFeeDetailActivity.this, groups);
					mExpandableListView.setAdapter(adapter);
				}

			}else {
				ToastUtil.toast(this, responseBody.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Both conditions must hold; the RESULT_OK is passed on to this screen's caller before the
		// screen finishes.
		if(requestCode == REQUEST_CODE_FINISH && Activity.RESULT_OK == resultCode){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Adapts the groups built in initData: a group row shows the item name and amount, and its
	 * single child row shows unit price, quantity and billing cycle.
	 */
	private class MyAdapter extends BaseExpandableListAdapter{

		private LayoutInflater mLayoutInflater;
		private List<PropertyFeeGroup> mItems;

		public MyAdapter(Context context, List<PropertyFeeGroup> pfgs){
			mLayoutInflater = LayoutInflater.from(context);
			mItems = pfgs;
		}

		@Override
		public int getGroupCount() {
			return mItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child, which matches the single setChild call made for each group in
			// initData.
			return 1;
		}

		@Override
		public PropertyFeeGroup getGroup(int groupPosition) {
			return mItems.get(groupPosition);
		}

		@Override
		public FeesItem getChild(int groupPosition, int childPosition) {
			// childPosition is ignored because every group holds exactly one child item.
			return getGroup(groupPosition).getChild();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are simply their positions.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
								 ViewGroup parent) {
			// convertView is inflated only when no recycled row is passed in; every field is
			// rewritten on each call, so a reused row shows no text from an earlier row.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_property_fee_group, parent, false);
			}
			PropertyFeeGroup group = getGroup(groupPosition);
			TextView nameTV = (TextView) convertView.findViewById(R.id.name_tv);
			TextView priceAmountTV = (TextView) convertView.findViewById(R.id.price_amount_tv);
			nameTV.setText(group.getName());
			priceAmountTV.setText(getString(R.string.money, MoneyUtil.format2Decimal(group.getPriceAmount())));
			// The arrow follows the expansion state: an up triangle when the group is open and a
			// down triangle when it is closed.
			if (isExpanded) {
				priceAmountTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_general_triangle_up), null);
			}else {
				priceAmountTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_general_triangle_down), null);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_property_fee_child, parent, false);
			}
			FeesItem fp = getChild(groupPosition, childPosition);
			TextView priceTV = (TextView) convertView.findViewById(R.id.price_tv);
			TextView quantityTV = (TextView) convertView.findViewById(R.id.quantity_tv);
			TextView cycleTV = (TextView) convertView.findViewById(R.id.cycle_tv);
			// The unit is appended after a slash, so a unit of "月" gives the formatted price
			// followed by "/月".
			priceTV.setText(MoneyUtil.format2Decimal(fp.getPrice()) + "/" + fp.getUnit());
			// Concatenating with "" passes a String; a bare int would select TextView's
			// setText(int) overload, which treats the value as a resource id.
			quantityTV.setText(fp.getQuantity()+"");
			// The begin and end times fill the two placeholders of the property_fee_cycle format
			// string.
			cycleTV.setText(getString(R.string.property_fee_cycle, fp.getBeginTime(), fp.getEndTime()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

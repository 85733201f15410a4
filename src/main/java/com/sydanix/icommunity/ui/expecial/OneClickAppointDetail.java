/*
 * Shows the details of a meal booking passed in through the launching Intent's extras. onCreate
 * sets the layout and title, then initView reads the extras into fields and copies them into the
 * matching text views in one pass; the meal period is always shown as the fixed text "晚餐".
 */
package com.sydanix.icommunity.ui.expecial;

import android.os.Bundle;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.R;

public class OneClickAppointDetail extends BaseActivity {
	
	
	// 店铺名称
	private TextView storeNameTV;
	// 用餐人数
	private TextView customerNumTV;
	// 用餐时间
	private TextView dateTV;
	// 用餐时段
	private TextView dinnerTypeTV;
	// 联系人和电话
	private TextView nameAndPhoneTV;
	// 备注
	private TextView remarkTV;
	
	/**
	 * Party size from the "count" extra; it is 0 when the extra is absent.
	 */
	private int count;
	private String storeName;
	private String remark;
	private String appointmentTime;
	private String appointmentName;
	private String appointmentPhone;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_click_appoint);
		setTitle("订餐详情");
		// Must run after setContentView, because initView looks up views that exist only once the
		// layout is inflated.
		initView();
	}

	private void initView() {
		// 获取数据
		count					=getIntent().getIntExtra("count", 0);
		storeName				=getIntent().getStringExtra("storeName");
		appointmentTime			=getIntent().getStringExtra("appointmentTime");
		appointmentName			=getIntent().getStringExtra("appointmentName");
		appointmentPhone		=getIntent().getStringExtra("appointmentPhone");
		remark					=getIntent().getStringExtra("remark");
		
		storeNameTV				=(TextView)findViewById(R.id.tv_store_name);
		customerNumTV			=(TextView)findViewById(R.id.tv_customer_num);
		dateTV					=(TextView)findViewById(R.id.tv_date);
		dinnerTypeTV			=(TextView)findViewById(R.id.tv_dinner_type);
		nameAndPhoneTV			=(TextView)findViewById(R.id.tv_name_and_phone);
		remarkTV				=(TextView)findViewById(R.id.tv_message);

		// 设置初始值
		storeNameTV.setText(storeName);
		// Appends the unit to the number, so a count of 4 is shown as "4人".
		customerNumTV.setText(count+"人");
		dateTV.setText(appointmentTime);
		dinnerTypeTV.setText("晚餐");
		// Name and phone are joined by a single space; by Java string concatenation, a missing
		// extra (null) shows as the text "null".
		nameAndPhoneTV.setText(appointmentName+" "+appointmentPhone);		
		remarkTV.setText(remark);
	}
}

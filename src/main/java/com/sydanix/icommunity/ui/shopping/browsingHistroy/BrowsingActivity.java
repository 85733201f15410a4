/*
 * Shows a browsing-history list that grows one day at a time. onCreate wires an XListView with
 * pull-to-load-more on and pull-to-refresh off, binds an adapter over browseList, and calls
 * seeBrowse for offset 0. Each load-more bumps Diff and calls seeBrowse with the next older day.
 */
package com.sydanix.icommunity.ui.shopping.browsingHistroy;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Browse;
import com.sydanix.icommunity.widget.adapter.BrowSingListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *类说明:商户浏览历史   
 */
public class BrowsingActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xlv_histroy;                     //浏览列表，加下拉更多
	private BrowSingListAdapter histroyListAdapter; //浏览列表适配器
	private List<Browse> browseList = new ArrayList<Browse>();//浏览列表存放类
	private Calendar calendar;
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy年MM月dd日");//用于现实的浏览日期格式
	SimpleDateFormat paramDateFormat = new SimpleDateFormat("yyyyMMdd");      //用于参数浏览格式

	/**
	 * Day offset back from today. It starts at 0, grows by one per load-more and is never reset.
	 */
	private int Diff = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histroy);
		((ICApp)getApplicationContext()).allAct.add(this);
		setTitle("浏览记录");
		initView();
		seeBrowse(Diff);
	}
	/**
	 * 模块私有方法
	 */
	private void initView() {
		xlv_histroy = (XListView) findViewById(R.id.xlv_histroy);
		xlv_histroy.setXListViewListener(this);
		// Only pulling up triggers a callback that does work; onRefresh just logs.
		xlv_histroy.setPullLoadEnable(true);
		xlv_histroy.setPullRefreshEnable(false);
		histroyListAdapter = new BrowSingListAdapter(this,browseList);
		xlv_histroy.setAdapter(histroyListAdapter);
	}
	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		Diff ++;
		seeBrowse(Diff);
	}
	
	// i: 与今天相差的天数，0 表示今天，1 表示昨天，以此类推
	private void seeBrowse(int i) {
		calendar = Calendar.getInstance();
		// Subtracting i days rolls the month and year as needed, so i=1 on the first of a month
		// gives the previous month's last day.
		calendar.add(Calendar.DATE, -i);
		displayDateFormat.format(calendar.getTime());
		paramDateFormat.format(calendar.getTime());
	}

}

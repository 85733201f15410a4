/*
 * Shows one fault report, fetched by the id the caller passes in the intent under REPORT_ID.
 * getLoadConfig sends that id as the request parameter. onLoadFinish then inflates the layout,
 * binds views in initView, fills them from the response's "data" object in initData, and builds
 * the horizontal image strip in initImagePicker. That order matters: initData needs the bound
 * views, and initImagePicker needs the mImages list that initData creates. The report status picks
 * the status color and whether the evaluate button or the stored evaluation is shown; coming back
 * from the evaluation screen closes this activity with RESULT_OK.
 */
package com.sydanix.icommunity.ui.homePage.manager.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.adapter.ImagePickerAdapter;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.GlideRemoteImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImagePreviewDelActivity;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.Report;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.manager.advice.CommEvaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障详情
 * 
 */
public class ReportDetailActivity extends LoadingBaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
	/**
	 * Intent extra key for the report id; getLoadConfig reads it, and a missing extra makes
	 * getStringExtra return null.
	 */
	public final static String REPORT_ID = "reportId";
	private Report mReport;
	private String reportId;
	private TextView createTimeTV;
	private TextView categoryTV;
	private TextView contentTV;
	private TextView handleResultTV;
	private TextView handlerTV;
	private TextView handleStatusTV;
	private LinearLayout evaLL;
	private RatingBar evaRB;
	private TextView evaTV;
	private TextView evaNameTV;
	private LinearLayout evaluateBtnLL;
	/**
	 * Request code for the image preview; onActivityResult adds no handling of its own for it.
	 */
	public static final int REQUEST_CODE_PREVIEW = 1;
	private List<ImageItem> mImages;
	private ImagePicker imagePicker;
	private ImagePickerAdapter mImagePickerAdapter;
	/**
	 * Request code for the evaluation screen; any return carrying this code makes this activity
	 * finish with RESULT_OK.
	 */
	public final static int REQUEST_CODE_REFRESH = 2;
	@Override
	protected LoadConfig getLoadConfig() {
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		reportId = getIntent().getStringExtra(REPORT_ID);
		params.put("reportId", reportId);
		return new LoadConfig(getString(R.string.module_report_detail), AppConfig.NetWork.URI_REPORT_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
		setContentView(R.layout.activity_report_detail);
		ICApp app = (ICApp) getApplicationContext();
		app.allAct.add(ReportDetailActivity.this);

		setTitle(R.string.module_report_detail);

		initView();
		initData(data);
		initImagePicker();
	}

	private void initView() {
		createTimeTV = (TextView) findViewById(R.id.report_time_tv);
		categoryTV = (TextView) findViewById(R.id.report_category_tv);
		contentTV = (TextView) findViewById(R.id.report_content_tv);
		handleResultTV = (TextView) findViewById(R.id.handle_result_tv);
		handlerTV=(TextView) findViewById(R.id.handler_tv);
		evaLL = (LinearLayout) findViewById(R.id.ll_report_eva);
		evaRB = (RatingBar)findViewById(R.id.rb_report_eva);
		// Made non-clickable because the bar only displays the score of an already evaluated
		// report.
		evaRB.setmClickable(false);
		evaTV = (TextView) findViewById(R.id.tv_eva_content);
		evaluateBtnLL = (LinearLayout) findViewById(R.id.evaluate_btn_ll);
		handleStatusTV = (TextView) findViewById(R.id.handle_status_tv);
	}
	
	/**
	 * 图片选择配置初始化
	 */
	private void initImagePicker() {
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideRemoteImageLoader()); //设置图片加载器
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// mImages is created in initData, so this must run after it; the image count is passed as
		// the third argument.
		mImagePickerAdapter = new ImagePickerAdapter(this, mImages, mImages.size());
		mImagePickerAdapter.setOnItemClickListener(ReportDetailActivity.this);
		// One span in horizontal orientation lays the images out as a single row that scrolls
		// sideways.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(mImagePickerAdapter);
	}
	
	/**
	 * 图片项点击事件
	 * @param view
	 * @param position
	 */
	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(ReportDetailActivity.this, ImagePreviewDelActivity.class);
		// The preview gets the adapter's current image list and the tapped index, with the delete
		// flag set to false.
		intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
		intent.putExtra("selected_image_position", position);
		intent.putExtra("extra_from_items",true);
		intent.putExtra("extra_del_enable",false);
		startActivityForResult(intent, REQUEST_CODE_PREVIEW);
	}

	private void initData(JSONObject data) {
		
		try {
			// A missing "data" object or "medias" array throws JSONException, which is only
			// printed, leaving the views after that point unfilled.
			JSONObject json_data = data.getJSONObject("data");
			JSONArray jsonArray = json_data.getJSONArray("medias");
			mReport = JsonUtil.toBean(json_data, Report.class);
			this.createTimeTV.setText(mReport.getCreateTime());
			this.categoryTV.setText(mReport.getCategoryText());
			this.contentTV.setText(mReport.getContent());
			List<Media> mediaList = JsonUtil.toBeanList(jsonArray, Media.class);
			// 图片url列表
			mImages = new ArrayList<ImageItem>();
			// Each media's HTTP path becomes an ImageItem path, so the strip shows remote images;
			// an empty medias array gives an empty strip.
			for (int i = 0; i < mediaList.size(); i++) {
				String coverUrl = mediaList.get(i).getHttpPath();
				ImageItem imageItem = new ImageItem();
				imageItem.path = coverUrl;
				mImages.add(imageItem);
			}
			// Hidden first; only the status 2 branch can show it again.
			evaluateBtnLL.setVisibility(View.GONE);
			this.handleStatusTV.setText(mReport.getStatusText());
			this.handleResultTV.setText(mReport.getResult());
			// TextUtils.isEmpty is true for null as well, so a missing handler shows just the
			// label instead of the label followed by "null".
			this.handlerTV.setText("处理人:"+(TextUtils.isEmpty(mReport.getHandler())?"":mReport.getHandler()));
			// Status 1 gets color_ff441b, and statuses 2 and 3 get color_41be7d; any other status
			// keeps the layout's color and shows neither the button nor the evaluation.
			if (mReport.getStatus() == 1) {
				this.handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
			} else if (mReport.getStatus() == 2) {
				this.handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				// Users whose category is 1 never get the evaluate button; every other category
				// can evaluate a status 2 report.
				if (UserInfo.getUserInfo().getUserCategory() !=1) {
					evaluateBtnLL.setVisibility(View.VISIBLE);
					evaluateBtnLL.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// 跳转到评价界面
							Intent clickIt = new Intent(v.getContext(), CommEvaActivity.class);
							clickIt.putExtra("eva_type", "eva_report");
							// The id sent to the evaluation screen comes from the parsed report,
							// not from the intent extra.
							clickIt.putExtra("eva_id", mReport.getReportId());
							startActivityForResult(clickIt,REQUEST_CODE_REFRESH);
						}
					});
				}
			} else if (mReport.getStatus() == 3) {
				this.handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				evaLL.setVisibility(View.VISIBLE);
				// Status 3 fills the evaluation block with the stored score and text.
				evaRB.setStar(mReport.getScore());
				evaTV.setText(mReport.getEvaluate());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so even a cancelled evaluation closes this screen and
		// returns RESULT_OK to the caller.
		if (requestCode == REQUEST_CODE_REFRESH){
			setResult(RESULT_OK);
			finish();
		}
		
	}
}

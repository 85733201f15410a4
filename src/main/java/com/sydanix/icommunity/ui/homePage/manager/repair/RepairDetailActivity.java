/*
 * Shows one repair request fetched by id. The base loading activity calls the detail endpoint with
 * the parameters from getLoadConfig and hands the JSON reply to onLoadFinish. onLoadFinish builds
 * the layout, binds the views, fills them from the reply and then builds a horizontal image strip,
 * in that order because initImagePicker reads the mImages list that initData fills. The status
 * field decides what is shown: the handling state and its colour, an evaluate button in the
 * pending-evaluation state, or the stored evaluation once it is rated. Tapping an image opens a
 * read-only preview, and returning from the evaluation screen closes this one with RESULT_OK.
 */
package com.sydanix.icommunity.ui.homePage.manager.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sydanix.icommunity.data.Repair;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.manager.advice.CommEvaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailActivity extends LoadingBaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Intent extra key for the repair id. getLoadConfig reads the same "repairId" literal, so
     * callers put the id under this key.
     */
    public static final String REPAIR_ID = "repairId";

    private TextView createTimeTV;// 时间
    private TextView contentTV;// 内容
    private TextView handlerTV;// 处理人
    private TextView categoryTV;// 报修类型
    private LinearLayout evaluateLL; // 评价布局
    private TextView evaluateContentTV; // 评价内容
    private RatingBar evaluateScoreRB; // 评价星星数
    private LinearLayout evaluateBtnLL; // 评价按钮
    private TextView evaluateScoreTextTV; // 评价描述
    private TextView handleStatusTV; // 处理状态
    private TextView handleResultTV;// 处理结果

    /**
     * Parsed from the reply's data object; the evaluate click listener reads its repairId later.
     */
    private Repair mRepair;

    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * One ImageItem per media entry, each holding a remote HTTP path; null until initData runs.
     */
    private List<ImageItem> mImages;
    public static final int REQUEST_CODE_PREVIEW = 2;
    /**
     * Request code for the evaluation screen; any return under it closes this screen.
     */
    private static final int REQUEST_CODE_REFRESH = 1;

    private String repairId; // 报修id

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, String> params = new HashMap<String, String>();

        // The id is also kept in the repairId field and is sent as the only request parameter.
        repairId = getIntent().getStringExtra("repairId");
        params.put("repairId", repairId);

        return new LoadConfig(getString(R.string.module_repair_detail), AppConfig.NetWork.URI_REPAIR_DETAIL, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception {
        setContentView(R.layout.activity_repair_detail);

        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle(R.string.module_repair_detail);

        // Views must be bound before initData writes into them, and initData must run before
        // initImagePicker, which builds its adapter from mImages.
        initView();

        initData(jsonObject);

        initImagePicker();
    }

    private void initView() {
        createTimeTV = (TextView) findViewById(R.id.time_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        handleResultTV = (TextView) findViewById(R.id.handle_result_tv);
        handlerTV = (TextView) findViewById(R.id.handler_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);
        evaluateLL = (LinearLayout) findViewById(R.id.evaluate_ll);
        evaluateContentTV = (TextView) findViewById(R.id.evaluate_content_tv);
        evaluateScoreRB = (RatingBar) findViewById(R.id.evaluate_score_rb);
        evaluateBtnLL = (LinearLayout) findViewById(R.id.evaluate_btn_ll);
        handleStatusTV = (TextView) findViewById(R.id.handle_status_tv);
    }

    private void initImagePicker() {

        imagePicker = ImagePicker.getInstance();
        // A remote loader is used because each item path is an HTTP URL from the media list, not a
        // local file.
        imagePicker.setImageLoader(new GlideRemoteImageLoader());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //数据
        mImagePickerAdapter = new ImagePickerAdapter(this, mImages, mImages.size());
        mImagePickerAdapter.setOnItemClickListener(this);

        // A one-row grid laid out horizontally, so the images scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_from_items", true);
        // Deletion is disabled in the preview, and onActivityResult does nothing with the
        // REQUEST_CODE_PREVIEW return.
        intent.putExtra("extra_del_enable", false);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    private void initData(JSONObject jsonObject) {
        logger.debug(jsonObject);

        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray mediasArr = data.getJSONArray("medias");
            // The whole data object maps onto Repair. medias is read separately because it becomes
            // a list of Media beans.
            mRepair = JsonUtil.toBean(data, Repair.class);
            createTimeTV.setText(mRepair.getCreateTime());
            // Category and subcategory joined by a space. This text is replaced further down by
            // the main category alone, so the subcategory does not stay on screen.
            categoryTV.setText(mRepair.getCategoryText() + " " + mRepair.getSubCategoryText());
            contentTV.setText(mRepair.getContent());

            List<Media> mMedias = JsonUtil.toBeanList(mediasArr, Media.class);
            mImages = new ArrayList<ImageItem>();
            ImageItem item;
            for (int i = 0; i < mMedias.size(); i++) {
                String url = mMedias.get(i).getHttpPath();
                item = new ImageItem();
                item.path = url;
                mImages.add(item);
            }

            categoryTV.setText(mRepair.getCategoryText());
            // Hidden by default. It is shown again only in status 3, and only for a user whose
            // category is not 1.
            evaluateBtnLL.setVisibility(View.GONE);
            handleResultTV.setText(mRepair.getHandleResult());
            handlerTV.setText("处理人:" + mRepair.getHandler());
            // Statuses 1 and 2 both show the generic status text in red. Values outside 1 to 4
            // leave the status view as laid out.
            if (mRepair.getStatus() == 1) {
                handleStatusTV.setText(mRepair.getStatusText());
                handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));

            } else if (mRepair.getStatus() == 2) {
                handleStatusTV.setText(mRepair.getStatusText());
                handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
            }

            // In status 3, and again in status 4, the text comes from the handling status instead,
            // green when handleStatus is 1 and red for any other value.
            if (mRepair.getStatus() == 3) { // 待评价
                handleStatusTV.setText(mRepair.getHandleStatusText());
                if (mRepair.getHandleStatus() == 1) { // 已解决
                    handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
                } else {
                    handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
                }

                // Users whose category is 1 get no evaluate button; every other user does.
                if (UserInfo.getUserInfo().getUserCategory() != 1) {
                    evaluateBtnLL.setVisibility(View.VISIBLE);
                    evaluateBtnLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), CommEvaActivity.class);
                            intent.putExtra("eva_type", "eva_repair");
                            intent.putExtra("eva_id", mRepair.getRepairId());
                            // The return is caught in onActivityResult under REQUEST_CODE_REFRESH.
                            startActivityForResult(intent, REQUEST_CODE_REFRESH);
                        }
                    });
                }

            } else if (mRepair.getStatus() == 4) { // 已评价
                handleStatusTV.setText(mRepair.getHandleStatusText());
                if (mRepair.getHandleStatus() == 1) { // 已解决
                    handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
                } else {
                    handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
                }

                // The evaluation block is shown only in status 4, with the stored text and star
                // score.
                evaluateLL.setVisibility(View.VISIBLE);
                evaluateContentTV.setText(mRepair.getEvaluate());
                evaluateScoreRB.setStar(mRepair.getScore());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the evaluation screen, whatever its result code, reports RESULT_OK to
        // the caller and closes this screen.
        if (requestCode == REQUEST_CODE_REFRESH) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

/*
 * Shows one advice record: getLoadConfig supplies the title, detail URL and the advice id taken
 * from the intent, and the loading base class calls onLoadFinish with the server reply. Only then
 * is the layout set, so initView must run before initData, and initImagePicker runs after initData
 * because it needs the image list that initData builds. The record's status picks the status
 * colour and the evaluation section. Status 2 offers an evaluate button to users whose category is
 * not 1, and status 3 shows the stored score and evaluation. When the evaluation screen returns,
 * this screen finishes with RESULT_OK. Tapping an image opens a preview with deletion turned off.
 */
package com.sydanix.icommunity.ui.homePage.manager.advice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.sydanix.icommunity.data.Advice;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceDetailActivity extends LoadingBaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
    public static final String ADVICE_ID = "adviceId";

    private String adviceId;

    private TextView createTimeTV;
    private TextView categoryTV;
    private TextView contentTV;
    private LinearLayout evaLL;
    private RatingBar evaRB;
    private TextView evaTV;
    private LinearLayout evaluateBtnLL;
    private TextView handleStatusTV;
    private TextView handleResultTV;
    private TextView handlerTV;
    private List<ImageItem> mImages;
    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * Request code for the image preview; onActivityResult takes no action for it.
     */
    public static final int REQUEST_CODE_PREVIEW = 1;
    /**
     * Request code for the evaluation screen; its return makes this screen finish with RESULT_OK.
     */
    public static final int REQUEST_CODE_REFRESH = 2;

    private Advice mAdvice;

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The adviceId field is filled here, as a side effect of building the load config, from
        // the ADVICE_ID extra; the same key is used as the request parameter name.
        adviceId = getIntent().getStringExtra(ADVICE_ID);
        params.put(ADVICE_ID, adviceId);
        return new LoadConfig(getString(R.string.module_advice_detail), AppConfig.NetWork.URI_ADVICE_DETAIL, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        // The content view is set only after the load finishes, so the view lookups in initView
        // work only from this point on.
        setContentView(R.layout.activity_advice_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        setTitle(R.string.module_advice_detail);
        initView();
        initData(response);
        initImagePicker();

    }

    private void initView() {
        createTimeTV = (TextView) findViewById(R.id.time_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        handleResultTV = (TextView) findViewById(R.id.handle_result_tv);
        handlerTV = (TextView) findViewById(R.id.handler_tv);
        evaLL = (LinearLayout) findViewById(R.id.ll_advice_eva);
        evaRB = (RatingBar) findViewById(R.id.rb_advice_eva);
        // The rating bar here only displays a stored score and is made non-clickable.
        evaRB.setmClickable(false);
        evaTV= (TextView) findViewById(R.id.tv_eva_content);
        evaluateBtnLL = (LinearLayout) findViewById(R.id.evaluate_btn_ll);
        handleStatusTV = (TextView) findViewById(R.id.handle_status_tv);

    }

    private void initData(JSONObject response) {
        try {
            // A missing "data" object or "medias" array throws before the bean is built, leaving
            // every field empty; the exception is only printed.
            JSONObject data = response.getJSONObject("data");
            JSONArray mediasArray = data.getJSONArray("medias");
            mAdvice = JsonUtil.toBean(data, Advice.class);
            createTimeTV.setText(mAdvice.getCreateTime());
            categoryTV.setText(mAdvice.getCategoryText());
            contentTV.setText(mAdvice.getContent());
            List<Media> mediaList = JsonUtil.toBeanList(mediasArray, Media.class);
            mImages = new ArrayList<ImageItem>();
            // Each media's HTTP path becomes one ImageItem path, in the server's order; an empty
            // medias array gives an empty image strip.
            for (int i = 0; i < mediaList.size(); i++) {
                String httpPath = mediaList.get(i).getHttpPath();
                ImageItem imageItem = new ImageItem();
                imageItem.path = httpPath;
                mImages.add(imageItem);
            }
            // The evaluate button starts hidden; only the status-2 branch below can show it again.
            evaluateBtnLL.setVisibility(View.GONE);
            handleResultTV.setText(mAdvice.getResult());
            handleStatusTV.setText(mAdvice.getStatusText());
            // TextUtils.isEmpty is true for null, so a missing handler shows the bare label
            // instead of the label followed by the text "null".
            handlerTV.setText("处理人:" + (TextUtils.isEmpty(mAdvice.getHandler())?"":mAdvice.getHandler()));
            // Status 1 colours the status text with color_ff441b. Statuses 2 and 3 use
            // color_41be7d. Any other value keeps the layout's colour and shows no evaluation UI.
            if (mAdvice.getStatus().intValue() == 1){
                handleStatusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
            } else if (mAdvice.getStatus().intValue() == 2){
                handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
                // Users whose category is 1 never get the evaluate button, even on a status-2
                // record.
                if (UserInfo.getUserInfo().getUserCategory().intValue() != 1){
                    evaluateBtnLL.setVisibility(View.VISIBLE);
                    evaluateBtnLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(),CommEvaActivity.class);
                            intent.putExtra(CommEvaActivity.EVA_TYPE,CommEvaActivity.EVA_TYPE_ADVICE);
                            // The evaluation screen gets the advice type and this record's id,
                            // which it sends as the adviceId parameter.
                            intent.putExtra(CommEvaActivity.EVA_ID,mAdvice.getAdviceId());
                            startActivityForResult(intent,REQUEST_CODE_REFRESH);
                        }
                    });
                }
            } else if (mAdvice.getStatus().intValue() == 3){
                handleStatusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
                evaLL.setVisibility(View.VISIBLE);
                // The stored score is shown as a whole number of stars, and the evaluation text
                // appears beside it.
                evaRB.setStar(mAdvice.getScore().intValue());
                evaTV.setText(mAdvice.getEvaluate());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideRemoteImageLoader());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mImagePickerAdapter = new ImagePickerAdapter(this, mImages, mImages.size());
        mImagePickerAdapter.setOnItemClickListener(this);
        // A horizontal grid with a span count of 1 lays the images out as a single row that
        // scrolls sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        // The image list is cast to ArrayList so it can be passed through the Serializable
        // putExtra overload.
        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_from_items", true);
        intent.putExtra("extra_del_enable", false);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the evaluation screen, cancelled or not,
        // closes this screen with RESULT_OK.
        if (requestCode==REQUEST_CODE_REFRESH){
            setResult(RESULT_OK);
            finish();
        }
    }
}

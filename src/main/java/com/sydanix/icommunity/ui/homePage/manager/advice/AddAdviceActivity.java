/*
 * Screen where a user composes a suggestion: a category picked in SelectCategoryActivity, text
 * content, and up to six images taken with the camera or chosen from the album, then sent as one
 * multipart upload. onCreate builds the views, the shared ImagePicker settings and the
 * photo-source popup. Tapping the adapter's add slot opens that popup, and tapping an image opens
 * the preview. The results of all three child screens come back through onActivityResult, which
 * updates selImageList in place; the adapter reads that same list. submit checks the category and
 * content, posts the request, and ResponseListener closes the screen when the server reports
 * success.
 */
package com.sydanix.icommunity.ui.homePage.manager.advice;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.adapter.ImagePickerAdapter;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.GlideImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImageGridActivity;
import com.sydanix.corelib.widget.imagepicker.ui.ImagePreviewDelActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.SelectCategoryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加建议页面
 */

public class AddAdviceActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Request codes that tell onActivityResult which child screen returned; the camera and album
     * paths both use REQUEST_CODE_TAKE_PHOTO because both return through ImageGridActivity.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_PREVIEW = 2;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 3;

    private TextView timeTV;
    private TextView categoryTV;
    private EditText contentET;

    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * The same list instance is given to the adapter and mutated in place, so it stays the single
     * source of the images to upload.
     */
    private List<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Holds the list most recently returned by a child screen; it is replaced on each result, not
     * accumulated.
     */
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Total image cap for one suggestion; it is also the adapter's limit, and the picker limit is
     * recomputed from it before each pick.
     */
    private int maxImgCount = 6;

    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;

    private UserInfo mUserInfo;
    private LoadingDialog mLoadingDialog;
    /**
     * -1 means no category has been chosen yet, and submit refuses to send while it stays -1.
     */
    private int mCategory = -1;
    private String mCategoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICApp icApp = (ICApp) getApplicationContext();
        icApp.allAct.add(this);
        setContentView(R.layout.activity_add_advice);
        setTitle(R.string.module_add_advice);
        // The header's right-hand text acts as the submit button.
        setOnHeaderRightTextClickListener(R.string.btn_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // The order matters: initTakePhotoPopWin inflates with mLayoutInflater, which initView
        // sets.
        initView();
        initImagePicker();
        initTakePhotoPopWin();
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadingDialog = new LoadingDialog(this);

        timeTV = (TextView) findViewById(R.id.time_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);
        contentET = (EditText) findViewById(R.id.content_et);

        // Shows the current time to the minute as display only; it is not among the fields submit
        // sends.
        timeTV.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));
        categoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectCategoryActivity.class);
                // Tells the shared category screen which endpoint to load categories from; the
                // chosen id and text come back under REQUEST_CODE_SELECT_CATEGORY.
                intent.putExtra("uri", AppConfig.NetWork.URI_ADVICE_CATEGORY);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
            }
        });
    }

    private void initImagePicker() {
        // ImagePicker is a singleton, so these settings are global and must be in place before
        // ImageGridActivity is started.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setSelectLimit(maxImgCount);    //允许选择图片最大数
        imagePicker.setCrop(false);        //不允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);

        // A one-row horizontal grid lays the thumbnails out as a single scrolling strip.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    private void initTakePhotoPopWin() {
        View view = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);
        TextView cameraTV = (TextView) view.findViewById(R.id.camera_tv);
        TextView photoAlbumTV = (TextView) view.findViewById(R.id.photo_album_tv);
        TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
        // Tapping the dimmed area around the options closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Limits the picker to the remaining slots, e.g. with 2 images already chosen it
                // allows 6 - 2 = 4 more.
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                // With the "TAKE" flag, ImageGridActivity goes straight to the camera; the album
                // option below starts it without the flag.
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        photoAlbumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // The popup fills the screen and is focusable; together with the background drawable and
        // outside-touch setting below, this lets taps outside its content dismiss it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter reports -1 for its add slot, which opens the source popup; any real position
        // opens the preview at that image.
        if (position != -1) { // 打开预览
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            // The preview gets the adapter's current list and may delete items, returning the
            // result with RESULT_CODE_BACK.
            intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
            intentPreview.putExtra("selected_image_position", position);
            intentPreview.putExtra("extra_from_items", true);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        } else
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
    }

    /**
     * 上传服务器
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {
        private MultipartRequestParams param;

        public ResponseListener(MultipartRequestParams param) {
            this.param = param;
        }

        /**
         * Runs before the request is sent, so the dialog covers the whole upload.
         */
        @Override
        public void onPreExecute() {
            // 显示加载对话框
            mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            // 隐藏加载对话框
            mLoadingDialog.dismiss();
        }

        /**
         * The response must contain both "success" and "msg". The message is toasted either way,
         * but only success sets RESULT_OK and closes the screen. A missing key throws
         * JSONException and shows the generic failure toast instead.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(AddAdviceActivity.this, msg);
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddAdviceActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and lost connections ask the user to check the network; server and all
            // other errors show the same generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) // 超时或者无网络
                ToastUtil.toast(AddAdviceActivity.this, R.string.warn_check_network);
            else if (error instanceof ServerError) // 服务器内部错误
                ToastUtil.toast(AddAdviceActivity.this, R.string.warn_request_fail);
            else
                ToastUtil.toast(AddAdviceActivity.this, R.string.warn_request_fail);
            // The dialog is also dismissed here, in addition to onFinish.
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                // New picks are appended to the images already selected, so the total stays within
                // maxImgCount through the limit set before picking.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images.size() > 0) {
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                }
                break;
            case REQUEST_CODE_PREVIEW: // 预览页返回后的图片列表
                // The preview's list replaces the selection entirely because images may have been
                // deleted there; an empty list clears every attachment.
                if (resultCode == ImagePicker.RESULT_CODE_BACK && data != null) {
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                    if (images.size() >= 0) {
                        selImageList.clear();
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_CATEGORY:
                if (resultCode == RESULT_OK) {
                    // Falls back to -1 if the extra is absent, which keeps submit blocked.
                    mCategory = data.getIntExtra("category", -1);
                    mCategoryText = data.getStringExtra("categoryText");
                    categoryTV.setText(mCategoryText);
                }
                break;
        }
    }

    private void submit() {
        String content = contentET.getText().toString();
        // The category is checked before the content, so only the first missing field is shaken
        // and reported.
        if (mCategory == -1) {// 类别
            ToastUtil.shakeAndToast(AddAdviceActivity.this, categoryTV, getString(R.string.hint_select_category));
        } else if (TextUtils.isEmpty(content)) { // 建议内容
            ToastUtil.shakeAndToast(AddAdviceActivity.this, contentET, getString(R.string.hint_input_content));
        } else {
            MultipartRequestParams params = new MultipartRequestParams();
            // The category id is sent as a string, e.g. 3 becomes "3".
            params.put("category", mCategory + "");
            params.put("content", content);
            params.put("communityId", mUserInfo.getCurCommunityId());
            params.put("userPhone", mUserInfo.getUserPhone());
            params.put("creator", mUserInfo.getRealName());
            params.put("creatorId", mUserInfo.getCurHouseholdId());
            // submitType is always 0 from this screen.
            params.put("submitType", Integer.valueOf(0));
            params.put("userId", mUserInfo.getUserId());
            logger.debug(UserInfo.getUserInfo());
            // The "data" part is added only when images exist, as one File per selected path in
            // display order.
            if (selImageList.size() > 0) {
                File[] files = new File[selImageList.size()];
                for (int i = 0; i < selImageList.size(); i++)
                    files[i] = new File(selImageList.get(i).path);
                params.put("data", files);
            }
            Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_ADD_ADVICE, params, new ResponseListener(params));
            // 30-second timeout with zero retries, so each submit makes a single upload attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0.0F));
            // The request is queued asynchronously; its outcome arrives in ResponseListener on the
            // callbacks above.
            Netroid.addRequest(request);
        }
    }
}

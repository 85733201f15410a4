/*
 * Form for filing a report. The user picks a category from a remote list, types content and
 * attaches up to six images, then submits everything as one multipart upload. onCreate binds the
 * views, configures the image picker and builds the photo-source popup in that order, because the
 * popup uses the inflater set in initView and the selection list created in initImagePicker.
 * selImageList is the shared state: the picker appends to it, the preview replaces it, the adapter
 * displays it and submit turns it into files. A successful reply closes the screen with RESULT_OK,
 * while failures keep the form open and show a toast.
 */
package com.sydanix.icommunity.ui.homePage.manager.report;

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
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.PictureUtil;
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

public class AddReportActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    private List<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Holds only the latest batch returned by the picker or the preview, before it is merged into
     * selImageList.
     */
    private List<ImageItem> images = new ArrayList<ImageItem>(); //单次选择的图片
    private int maxImgCount = 6;        //允许选择图片最大数

    /**
     * Request code shared by the camera and album options; both return through the same picker
     * result.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_PREVIEW = 2;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 3;

    private TextView reportTimeTV;
    private TextView reportCategoryTV; // 报备类型
    private EditText reportContentET; // 报备内容
    private LoadingDialog mLoadingDialog;
    private UserInfo mUserInfo;
    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;
    /**
     * -1 means no category has been chosen yet, and submit refuses to send while it stays -1.
     */
    private int mCategory = -1;
    private String mCategoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);

        ((ICApp) getApplicationContext()).allAct.add(this);

        setTitle(R.string.module_add_report);

        // The header's right-hand text serves as the submit button.
        setOnHeaderRightTextClickListener(R.string.btn_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        initView();

        initImagePicker();

        initTakePhotoPopWin();
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        mLayoutInflater = LayoutInflater.from(this);
        //申请文件读写权限
        PictureUtil.verifyStoragePermissions(this);
        mLoadingDialog = new LoadingDialog(this);
        reportTimeTV = (TextView) findViewById(R.id.report_time_tv);
        reportCategoryTV = (TextView) findViewById(R.id.report_category_tv);
        reportContentET = (EditText) findViewById(R.id.report_content_et);
        // Display only: this is the time the screen opened, and submit sends no time field.
        reportTimeTV.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));

        reportCategoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),
                        SelectCategoryActivity.class);
                // The category screen is given the report category endpoint, and its result
                // arrives under REQUEST_CODE_SELECT_CATEGORY.
                intent.putExtra("uri", AppConfig.NetWork.URI_REPORT_CATEGORY);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
            }
        });
    }


    private void submit() {
        String content = reportContentET.getText().toString();

        // Category is checked before content, so when both are missing only the category field
        // shakes.
        if (mCategory == -1) {
            ToastUtil.shakeAndToast(this, reportCategoryTV, getString(R.string.hint_select_category));
            return;
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.shakeAndToast(this, reportContentET, getString(R.string.hint_input_content));
            return;
        }

        MultipartRequestParams params = new MultipartRequestParams();
        // The category is sent as its numeric code. The user and community ids come from the
        // UserInfo captured in initView.
        params.put("category", mCategory); // 报备类型
        params.put("content", content); // 报备内容
        params.put("communityId", mUserInfo.getCurCommunityId()); // 社区id
        params.put("userPhone", mUserInfo.getUserPhone());
        params.put("creatorId", mUserInfo.getCurHouseholdId());
        params.put("creator", mUserInfo.getRealName());
        params.put("userId", mUserInfo.getUserId());
        params.put("submitType", 0);

        // Images are optional, and with none selected the data part is left out. Each selected
        // path becomes a File under the single "data" key, so three images give a three-element
        // array.
        if (selImageList.size() > 0) {
            File[] files = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                files[i] = new File(selImageList.get(i).path);
            }
            params.put("data", files);
        }

        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_ADD_REPORT, params, new ResponseListener(params));

        // A 30-second timeout, no retries and no backoff, so a slow multipart upload is never sent
        // a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0f));
        Netroid.addRequest(request);
    }

    private class ResponseListener extends BasicResponseListener<JSONObject> {
        private MultipartRequestParams param;

        public ResponseListener(MultipartRequestParams param) {
            this.param = param;
        }

        /**
         * The dialog is shown here with the processing text and hidden again in onFinish.
         */
        @Override
        public void onPreExecute() {
            mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // Both keys are required; if either is missing, the JSONException branch shows the
                // generic failure toast instead. The server's msg is shown whether or not success
                // is true, and only a true success closes the form.
                boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                ToastUtil.toast(AddReportActivity.this, msg);
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddReportActivity.this,
                        getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts point the user to the network, while server errors and all other errors
            // share the generic failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AddReportActivity.this,
                        R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddReportActivity.this,
                        R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddReportActivity.this,
                        R.string.warn_request_fail);
            }
            mLoadingDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the picker, the preview and the category screen are told apart by request
        // code.
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                // Picker results are appended, so repeated picks add up, each within the limit set
                // before that launch.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        if (images.size() > 0) {
                            selImageList.addAll(images);
                            mImagePickerAdapter.setImages(selImageList);
                        }
                    }
                }
                break;
            case REQUEST_CODE_PREVIEW:
                // The preview hands back the full list after any deletions, so it replaces the
                // selection instead of adding to it.
                if (resultCode == ImagePicker.RESULT_CODE_BACK) {
                    if (data != null) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                        if (images.size() >= 0) {
                            selImageList.clear();
                            selImageList.addAll(images);
                            mImagePickerAdapter.setImages(selImageList);
                        }
                    }
                }
                break;
            case REQUEST_CODE_SELECT_CATEGORY:
                if (resultCode == RESULT_OK) {
                    // A result without a category extra falls back to -1, which keeps submit
                    // blocked.
                    mCategory = data.getIntExtra("category", -1);
                    mCategoryText = data.getStringExtra("categoryText");
                    reportCategoryTV.setText(mCategoryText);
                }
                break;
            default:
                break;
        }
    }

    private void initImagePicker() {

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        // The grid shows a camera button, allows multiple selection and does no cropping.
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setCrop(false);                           //不进行裁剪
        imagePicker.setSaveRectangle(true);                   //保存时的尺寸是否为矩形，否为正方形
        imagePicker.setMultiMode(true);                       //是否多选模式，否为单选

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //数据
        selImageList = new ArrayList<ImageItem>();
        mImagePickerAdapter = new ImagePickerAdapter(AddReportActivity.this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(AddReportActivity.this);

        recyclerView.setLayoutManager(new GridLayoutManager(AddReportActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    private void initTakePhotoPopWin() {
        // The popup offers camera, album or cancel. Tapping its background or any option dismisses
        // it first.
        View popView = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);

        TextView cameraTV = (TextView) popView.findViewById(R.id.camera_tv);
        TextView photoAlbumTV = (TextView) popView.findViewById(R.id.photo_album_tv);
        TextView cancelTV = (TextView) popView.findViewById(R.id.cancel_tv);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // The limit is the room left: with four images already chosen, the picker allows
                // two more out of six.
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });

        photoAlbumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                // The album option opens the same grid without the TAKE extra.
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


        // Full screen and focusable. The background drawable together with outside touch lets taps
        // outside the content close it.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position -1 is the adapter's add cell and opens the photo-source popup. Any other
        // position previews the current images, starting at that one.
        if (position != -1) {
            Intent intent = new Intent(AddReportActivity.this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else {
            // The popup drops down from the base header view with no offset.
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
        }
    }
}

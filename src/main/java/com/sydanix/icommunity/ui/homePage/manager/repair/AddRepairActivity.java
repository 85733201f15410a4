/*
 * Collects a repair report (a category picked on RepairCategoryActivity, free text, an optional
 * appointment time and up to six photos) and posts it as one multipart request. onCreate builds
 * the views, the image grid, the photo-source popup and the time picker in that order. The popup
 * needs mLayoutInflater from initView, so initView must run first. Picked images come back through
 * onActivityResult into selImageList, which the grid adapter shows and submit turns into files.
 * The int extra "repair_category" chooses the title, is passed on to the category screen and is
 * sent with the report.
 */
package com.sydanix.icommunity.ui.homePage.manager.repair;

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
import com.sydanix.corelib.widget.pickerview.TimePickerView;
import com.sydanix.corelib.widget.pickerview.listener.CustomListener;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线报事
 */
public class AddRepairActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;//选择图片来源的弹窗

    private LoadingDialog mLoadingDialog;
    /**
     * Read once in initView; it supplies the community, phone, name, household and user ids that
     * submit sends.
     */
    private UserInfo mUserInfo;

    private TextView timeTV;
    private TextView categoryTV;
    private TextView appointmentTimeTV;
    private EditText contentET;

    // 报修分类
    private String itemId;
    // The picked appointment time. It stays null until one is picked, and a null time is not sent.
    private String appointmentTime;

    private TimePickerView customTimeTPV;

    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * Holds the list most recently returned by the picker or the preview screen. selImageList is
     * the list that is shown and uploaded.
     */
    private List<ImageItem> images = new ArrayList<>();
    private List<ImageItem> selImageList; //当前选择的所有图片

    /**
     * Upper bound on attached photos. It is the adapter's size cap and the base of the per-launch
     * select limit set in the popup.
     */
    private int maxImgCount = 6;
    /**
     * Request codes that onActivityResult uses to tell results apart. Code 1 serves both the
     * camera and the album launch, so both results are merged the same way.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_PREVIEW = 2;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_repair);
        ((ICApp) getApplicationContext()).allAct.add(this);
        // Category 0 and 1 each choose a title. Any other value sets no title here.
        if (getIntent().getIntExtra("repair_category", 0)==0) {
            setTitle(R.string.module_add_repair_publish);
        } else if (getIntent().getIntExtra("repair_category", 0)==1){
            setTitle(R.string.module_add_repair_house);
        }

        setOnHeaderRightTextClickListener(R.string.btn_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        initView();
        initImagePicker();
        initTakePhotoPopWin();
        initCustomTimePicker();

    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        mLoadingDialog = new LoadingDialog(this);
        mUserInfo = UserInfo.getUserInfo();

        timeTV = (TextView) findViewById(R.id.time_tv);
        contentET = (EditText) findViewById(R.id.content_et);
        appointmentTimeTV = (TextView) findViewById(R.id.appointment_time_tv);
        categoryTV = (TextView) findViewById(R.id.category_tv);

        // Shows the current time as the report time. This is display only, because submit does not
        // read timeTV.
        timeTV.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));

        categoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RepairCategoryActivity.class);
                // Forwards the report kind so that the category list matches it. A missing extra
                // is sent as 0.
                intent.putExtra("repair_category",getIntent().getIntExtra("repair_category", 0));
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
            }
        });

        appointmentTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customTimeTPV is built in initCustomTimePicker, which onCreate runs before any
                // click can arrive.
                customTimeTPV.show();
            }
        });

    }


    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        // Initial limit only; each popup launch resets it to the number of slots still free.
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setCrop(false);        //不进行裁剪
        imagePicker.setSaveRectangle(true); //保存时是否按矩形进行保存
        imagePicker.setMultiMode(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        // The adapter is given selImageList and is refreshed with setImages whenever that list
        // changes.
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);
        // A span count of 1 with horizontal orientation gives a single row of thumbnails that
        // scrolls sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);

    }

    private void initTakePhotoPopWin() {
        View root = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);
        TextView cameraTV = (TextView) root.findViewById(R.id.camera_tv);
        TextView photoAlbumTV = (TextView) root.findViewById(R.id.photo_album_tv);
        TextView cancelTV = (TextView) root.findViewById(R.id.cancel_tv);
        // The root fills the screen, so a tap that no button consumes closes the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

                // Caps the picker at the free slots. For example, with 2 photos already chosen the
                // limit is 6 - 2 = 4, so the total can never pass maxImgCount.
                imagePicker.setSelectLimit(maxImgCount-selImageList.size());
                Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);

            }
        });
        photoAlbumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Same cap and same request code as the camera path; without the "TAKE" extra the
                // picker opens on the album grid.
                imagePicker.setSelectLimit(maxImgCount-selImageList.size());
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
        // Full-screen and focusable. Giving the popup a background drawable and outside
        // touchability lets Back and outside taps dismiss it.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }


    @Override
    public void onItemClick(View view, int position) {
        //打开预览
        if (position != -1) {
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            // Sends the adapter's current list to the preview screen. The preview returns the
            // whole remaining list, which REQUEST_CODE_PREVIEW then handles.
            intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
            intentPreview.putExtra("selected_image_position", position);
            intentPreview.putExtra("extra_from_items", true);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);

        } else {
            // A position of -1 opens the source popup, anchored under the header, instead of a
            // preview.
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        // The picker returns only the newly picked items, so they are appended.
                        // For example, 2 existing photos plus 3 new ones gives 5.
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                        if (images.size() > 0) {
                            selImageList.addAll(images);
                            mImagePickerAdapter.setImages(selImageList);
                        }

                    }
                }
                break;

            case REQUEST_CODE_PREVIEW:
                if (resultCode == ImagePicker.RESULT_CODE_BACK) {
                    if (data != null) {
                        // The preview returns every item left after deletions, so the list is
                        // replaced rather than appended. An empty result clears all photos.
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
                // itemId is set only here, and submit refuses to send until it is non-null. This
                // case has no break and falls into default, which only breaks.
                if (resultCode == RESULT_OK) {
                    itemId = data.getStringExtra("itemId");
                    categoryTV.setText(data.getStringExtra("name"));
                }
            default:
                break;
        }
    }


    //提交报修
    private void submit() {

        // Validation order is the category first, then the text. The first missing field is shaken
        // and named in a toast, and nothing is sent.
        String content = contentET.getText().toString();

        if (itemId == null) {
            ToastUtil.shakeAndToast(this, categoryTV, getString(R.string.hint_select_category));
            return;
        }
        
        if (TextUtils.isEmpty(content)) {
            ToastUtil.shakeAndToast(this, contentET, getString(R.string.hint_input_content));
            return;
        }

        MultipartRequestParams params = new MultipartRequestParams();
        params.put("content", content);
        params.put("communityId", mUserInfo.getCurCommunityId());
        params.put("userPhone", mUserInfo.getUserPhone());
        params.put("creator", mUserInfo.getRealName());
        params.put("creatorId", mUserInfo.getCurHouseholdId());
        params.put("itemId", itemId);
        params.put("appointmentTime", appointmentTime);
        params.put("userId", mUserInfo.getUserId());
        params.put("submitType", 0);
        // The report kind is read again from the launching intent, defaulting to 0 as in onCreate.
        params.put("category", getIntent().getIntExtra("repair_category", 0));


        // Each chosen image's path becomes a File, and all of them go under the single key "data".
        // With no images, that key is not added.
        if (selImageList.size() > 0) {

            File[] files = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                files[i] = new File(selImageList.get(i).path);
            }
            params.put("data", files);

        }

        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_ADD_REPAIR, params, new ResponseListener(params));
        // 30-second timeout with zero retries and no backoff, so a slow upload fails once instead
        // of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        Netroid.addRequest(request);
    }

    private class ResponseListener extends BasicResponseListener<JSONObject> {

        private MultipartRequestParams param;

        public ResponseListener(MultipartRequestParams params) {
            this.param = params;
        }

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
        public void onSuccess(JSONObject response) {

            try {
                // The reply must carry "success" and "msg". The msg is toasted in both outcomes,
                // and only success closes the screen with RESULT_OK. A missing key throws
                // JSONException and shows the generic failure toast.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(AddRepairActivity.this, msg);
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddRepairActivity.this, getString(R.string.warn_request_fail));
            }


        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and lost connections get a check-network hint. Server and all other errors
            // show the same request-failed text.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(AddRepairActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddRepairActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddRepairActivity.this, R.string.warn_request_fail);
            }
            mLoadingDialog.dismiss();
        }
    }


    private void initCustomTimePicker() {

        final Calendar now = Calendar.getInstance();

        final Calendar startDate = Calendar.getInstance();
        // Calendar.set keeps the current hour and minute and rolls an overflowing day forward. For
        // example, on 31 January, day 31 + 1 = 32 becomes 1 February. The selectable range is
        // therefore tomorrow through seven days from now.
        startDate.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DATE)+1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DATE)+7);

        //时间选择器 ，自定义布局
        customTimeTPV = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Seconds are added to the format; the same string is both displayed and sent as
                // appointmentTime.
                appointmentTime = DateUtil.getDateStr(date, "yyyy-MM-dd HH:mm:ss");
                appointmentTimeTV.setText(appointmentTime);
            }
        })
                .setDate(startDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect with the wheel's value before the
                                // picker closes. Cancel closes it and leaves appointmentTime
                                // unchanged.
                                customTimeTPV.returnData();
                                customTimeTPV.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customTimeTPV.dismiss();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.color_divider))
                .setBgColor(getResources().getColor(R.color.color_f5f5f5))
                .setLineSpacingMultiplier(2)
                .build();

    }



}

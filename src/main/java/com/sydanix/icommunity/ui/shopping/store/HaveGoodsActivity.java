/*
 * Lets the current user publish an offer of goods: it shows their nickname and phone, collects a
 * title, details and up to maxImgCount pictures, and posts everything as one multipart request.
 * onCreate runs initView, then initImagePicker, which creates selImageList and the adapter, then
 * initTakePhotoPopWin, which creates the picture-source popup. selImageList is shared by the
 * adapter, the popup buttons, onActivityResult and doPublish. Tapping the add slot opens the
 * popup, the popup launches the picker, picker results are appended, and preview results replace
 * the list. NetResponseListener shows a loading dialog, toasts the server message and closes the
 * screen only on success.
 */
package com.sydanix.icommunity.ui.shopping.store;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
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
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我有货
 */

public class HaveGoodsActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * These request codes tell onActivityResult whether a result came from the picker grid or from
     * the preview screen.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_PREVIEW = 2;
    private TextView publisherNameTv, publisherPhoneTv,confirmPublishTv;
    private EditText goodsTitleEt, goodsDetailsEt;
    private RecyclerView rvGoodsIcon;
    private LinearLayout llGoodsIcon;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * Reused across publish attempts and cleared at the start of each one.
     */
    private MultipartRequestParams params = new MultipartRequestParams();
    private ImagePicker imagePicker;
    private PopupWindow mPopupWindow;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Used both as the picker limit and as the adapter's maximum, so at most one picture can be
     * selected.
     */
    private int maxImgCount = 1;               //允许选择图片最大数
    private List<ImageItem> selImageList;
    private LayoutInflater mLayoutInflater;
    private LoadingDialog loadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_goods);
        setTitle("我有货");

        initView();
        initImagePicker();
        initTakePhotoPopWin();
    }

    private void initView() {
        publisherNameTv = findViewById(R.id.publisher_name_tv);
        publisherPhoneTv = findViewById(R.id.publisher_phone_tv);
        // Name and phone come from the current UserInfo and are display only; the phone is read
        // from UserInfo again when publishing.
        publisherNameTv.setText(UserInfo.getUserInfo().getNickname());
        publisherPhoneTv.setText(UserInfo.getUserInfo().getUserPhone());
        loadingDialog = new LoadingDialog(this);
        goodsDetailsEt = findViewById(R.id.goods_details_et);
        goodsTitleEt = findViewById(R.id.goods_title_et);
        llGoodsIcon = findViewById(R.id.ll_goods_icon);
        rvGoodsIcon = findViewById(R.id.rv_goods_icon);
        confirmPublishTv = findViewById(R.id.confirm_publish_tv);
        confirmPublishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPublish();
            }
        });
    }

    /**
     * Details are checked before the title, so when both are empty only the details field shakes;
     * after that the multipart params are built and the request is queued.
     */
    private void doPublish() {

        if (TextUtils.isEmpty(goodsDetailsEt.getText().toString().trim())) {
            ToastUtil.shakeAndToast(this, goodsDetailsEt, "请输入货物详情!");
            return;
        }
        if (TextUtils.isEmpty(goodsTitleEt.getText().toString().trim())) {
            ToastUtil.shakeAndToast(this, goodsTitleEt, "请输入标题!");
            return;
        }

        // Clearing first means a second tap after a failed response sends only the fields set
        // below, not leftovers from the last attempt.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // storeId is taken from the launching intent, not from anything the user enters.
        params.put("storeId", getIntent().getStringExtra("storeId"));
        params.put("info", goodsDetailsEt.getText().toString());
        params.put("title", goodsTitleEt.getText().toString());
        params.put("userPhone", UserInfo.getUserInfo().getUserPhone());
        // Each selected image's path becomes a File and the array is sent as "icon"; the same
        // files are also put under "fileName" just below.
        if (selImageList.size() > 0) {
            File[] icons = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                icons[i] = new File(selImageList.get(i).path);
            }
            params.put("icon", icons);
        }
        if (selImageList.size() > 0) {
            File[] fileName = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                fileName[i] = new File(selImageList.get(i).path);
            }
            params.put("fileName", fileName);
        }

        // The response and errors are handled by NetResponseListener.
        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_USER_ADD_MSG_BOARD,
                params,
                new NetResponseListener());
        // A 15000 ms timeout with 0 retries and a 0 backoff multiplier gives a single attempt; a
        // timeout reaches onError as a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0));
        Netroid.addRequest(request);
    }

    private void initImagePicker() {
        // The picker is a shared instance, so these settings apply to the picker screens this
        // activity opens later.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);                            //显示拍照按钮
        imagePicker.setSelectLimit(maxImgCount);                    //选中数量限制
        imagePicker.setCrop(false);                                 //不进行裁剪

        imagePicker.setSaveRectangle(true);
        imagePicker.setMultiMode(true); // 设置为多选模式

        rvGoodsIcon = (RecyclerView) findViewById(R.id.rv_goods_icon);
        // The adapter is given this same list and the maximum count; later changes are pushed with
        // setImages.
        selImageList = new ArrayList<>();
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);
        mImagePickerAdapter.openDelete();
        // Deleting from the adapter removes the item from the shared list and resets the adapter,
        // so doPublish no longer uploads it.
        mImagePickerAdapter.setOnItemDeleteListener(new ImagePickerAdapter.onItemDeleteListener() {
            @Override
            public void onItemDelete(ImageItem imageItem) {
                selImageList.remove(imageItem);
                mImagePickerAdapter.setImages(selImageList);
            }
        });

        // A one-span horizontal grid lays the pictures out in a single scrolling row.
        rvGoodsIcon.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        rvGoodsIcon.setHasFixedSize(true);
        rvGoodsIcon.setAdapter(mImagePickerAdapter);
    }

    /**
     * 初始化拍照popwindow
     */
    private void initTakePhotoPopWin() {
        mLayoutInflater = LayoutInflater.from(this);
        View contentView = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);
        TextView cameraTv = (TextView) contentView.findViewById(R.id.camera_tv);
        TextView photoAlbumTv = (TextView) contentView.findViewById(R.id.photo_album_tv);
        TextView cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);

        // 设置按钮监听
        //点击空白区域隐藏
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        //拍照
        cameraTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPopupWindow.dismiss();
                // The limit is what is still free: with a maximum of 1 and nothing selected it is
                // 1, and with one picture already chosen it is 0.
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(view.getContext(), ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        //打开本地相册
        photoAlbumTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPopupWindow.dismiss();
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(view.getContext(), ImageGridActivity.class);
                // Unlike the camera button, this omits the take-picture extra so the grid opens,
                // yet it uses the same request code, so both sources end up in the same result
                // branch.
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        //取消
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // The popup is full screen and focusable, which lets it take key and touch input while it
        // is showing.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Giving the popup a background drawable together with outside-touchable lets touches
        // outside it dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any position other than -1 opens a preview of the current images at that position; -1
        // opens the picture-source popup below the header instead.
        if (position != -1) {
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else {
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                // Picker results are appended to the selection; a cancel or missing data shows a
                // "no data" toast and keeps the list unchanged.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    images = (ArrayList<ImageItem>)
                            data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images.size() > 0) {
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_PREVIEW://预览
                // The returned list replaces the whole selection, so pictures removed in the
                // preview drop out here too, and an empty return clears everything.
                if (resultCode == ImagePicker.RESULT_CODE_BACK) {
                    if (data != null) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                        if (images.size() >= 0) {
                            selImageList.clear();
                            selImageList.addAll(images);
                            mImagePickerAdapter.setImages(selImageList);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for the publish request: onPreExecute before it starts, onSuccess or onError with
     * the outcome, then onFinish.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only while the activity is not finishing, and dismissed whenever it
            // is showing.
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {

            try {
                // The server's "success" flag decides the outcome: the "msg" text is shown either
                // way, and only success closes the screen; a missing key throws JSONException,
                // which is printed, with no toast and the screen left open.
                if (response.getBoolean("success")) {
                    ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                    finish();
                } else {
                    ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections get the check-network message; every other error gets
            // the generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }
    }

}

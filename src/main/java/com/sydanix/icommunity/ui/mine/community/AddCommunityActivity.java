/*
 * Lets a signed-in user apply to join a community household by collecting a community, a building,
 * a unit and a door number, a household category, a real name, a sex and up to six photos. The
 * address parts are picked in a fixed chain through child activities. Their results come back in
 * onActivityResult and are stored in the m-prefixed fields that submit later reads. submit posts
 * everything as one multipart request. On a successful reply, the community and house ids are
 * added as tags, the user profile is fetched again and saved, and only then does the screen
 * finish.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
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
import com.sydanix.icommunity.ui.PropertyTabActivity;
import com.sydanix.icommunity.ui.base.SelectCategoryActivity;
import com.sydanix.icommunity.widget.jpush.TagAliasBean;
import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommunityActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Request codes given to startActivityForResult; onActivityResult routes each result by these
     * values, so all seven, including the two public photo codes 1 and 2, must stay distinct.
     */
    private static final int REQUEST_CODE_SELECT_COMMUNITY = 4;
    private static final int REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY = 3;
    private static final int REQUEST_CODE_SELECT_BUILDING = 5;
    private static final int REQUEST_CODE_SELECT_UNIT = 6;
    private static final int REQUEST_CODE_SELECT_NUMBER = 7;
    public static final int REQUEST_CODE_TAKE_PHOTO = 1; // 请求拍照
    public static final int REQUEST_CODE_PREVIEW = 2; // 请求预览

    private PopupWindow mPopupWindow;
    private LayoutInflater mLayoutInflater;
    private UserInfo mUserInfo;
    private LoadingDialog mLoadingDialog;

    private TextView selectCommunityTV;
    private TextView buildingTV;
    private TextView selectCategoryTV;
    private TextView unitTV;
    private TextView doorNumberTV;
    private EditText realnameET;
    private EditText idCardET;
    private TextView selectSexTV;

    /**
     * Filled only from picker results in onActivityResult; each later address picker requires the
     * earlier values to be non-empty, and submit checks community, building, unit and number
     * before sending mHouseId.
     */
    private String mCommunityId;
    private String mBuilding;
    private String mNumber;
    /**
     * -1 means not chosen yet, and submit refuses to send while either field still holds it; mSex
     * becomes 1 or 2 from the sex dialog.
     */
    private int mCategory = -1;
    private int mSex = -1;
    private String mUnit;
    private String mHouseId;

    /**
     * 图片选择器
     */
    private ImagePickerAdapter mImagePickerAdapter;

    /**
     * 选择完成之后的图片数据
     */
    private List<ImageItem> selImageList;
    /**
     * Shared instance from ImagePicker.getInstance, so its select limit is reset before each
     * launch rather than set once.
     */
    private ImagePicker imagePicker;
    /**
     * Holds the last list returned by the picker or the preview screen; selImageList is the list
     * that is actually displayed and uploaded.
     */
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Cap on photos per application; the adapter gets it, and the remaining room is derived from
     * it before each picker launch.
     */
    private int maxImgCount = 6;// 允许选择图片最大数
    /**
     * server params
     */
    private Map<String, Object> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_community);

        ((ICApp) getApplicationContext()).allAct.add(this);

        // initView must run before initTakePhotoPopWin because it creates mLayoutInflater, which
        // the popup setup uses to inflate its layout.
        initHeader();
        initView();

        initImagePicker();
        initTakePhotoPopWin();
    }

    private void initHeader() {
        // The confirm text in the header is the only path to submit.
        setTitle(R.string.module_add_community);
        setOnHeaderRightTextClickListener(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initView() {
        // Snapshot of the stored user taken once; submit reads the user id and phone from it,
        // while getUserInfo reads the store again.
        mUserInfo = UserInfo.getUserInfo();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadingDialog = new LoadingDialog(this);

        selectCategoryTV = (TextView) findViewById(R.id.select_category_tv);
        selectCommunityTV = (TextView) findViewById(R.id.select_community_tv);
        buildingTV = (TextView) findViewById(R.id.building_tv);
        unitTV = (TextView) findViewById(R.id.unit_tv);
        doorNumberTV = (TextView) findViewById(R.id.door_number_tv);
        realnameET = (EditText) findViewById(R.id.realname_et);
        idCardET = (EditText) findViewById(R.id.id_card_et);
        selectSexTV = (TextView) findViewById(R.id.select_sex_tv);

        // The community picker has no precondition; it starts the chain that building, unit and
        // door number depend on.
        selectCommunityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectCommunityActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_COMMUNITY);
            }
        });
        selectCategoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectCategoryActivity.class);
                // The category screen is generic and loads its choices from the endpoint passed in
                // the "uri" extra.
                intent.putExtra("uri", AppConfig.NetWork.URI_HOUSEHOLD_CATEGORY);
                startActivityForResult(intent, REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY);
            }
        });

        selectSexTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setItems(new String[]{getString(R.string.sex_man),
                        getString(R.string.sex_woman)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the dialog row to the value sent: row 0 (man) gives 1, row 1
                        // (woman) gives 2; dismissing the dialog without a choice leaves mSex at
                        // -1.
                        switch (which) {
                            case 0:
                                mSex = 1;
                                selectSexTV.setText(R.string.sex_man);
                                break;
                            case 1:
                                mSex = 2;
                                selectSexTV.setText(R.string.sex_woman);
                                break;
                        }
                    }
                }).show();
            }
        });

        buildingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBuilding();
            }
        });

        unitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnit();
            }
        });
        doorNumberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDoorNumber();
            }
        });
    }

    /**
     * Buildings are listed per community, so without a community id the community view shakes with
     * a hint and no picker starts.
     */
    private void selectBuilding() {

        if (TextUtils.isEmpty(mCommunityId)) {
            ToastUtil.shakeAndToast(
                    this,
                    selectCommunityTV,
                    getString(R.string.hint_select_community));
            return;
        }

        Intent intent = new Intent(this, SelectBuildingActivity.class);
        intent.putExtra("communityId", mCommunityId);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BUILDING);
    }

    /**
     * Checks the chain in order, community then building, and hints at the first missing one only.
     */
    private void selectUnit() {

        if (TextUtils.isEmpty(mCommunityId)) {
            ToastUtil.shakeAndToast(
                    this,
                    selectCommunityTV,
                    getString(R.string.hint_select_community));
            return;
        }

        if (TextUtils.isEmpty(mBuilding)) {
            ToastUtil.shakeAndToast(
                    this,
                    buildingTV,
                    getString(R.string.hint_select_building));
            return;
        }

        Intent intent = new Intent(this, SelectUnitActivity.class);
        intent.putExtra("communityId", mCommunityId);
        intent.putExtra("building", mBuilding);
        startActivityForResult(intent, REQUEST_CODE_SELECT_UNIT);
    }

    /**
     * Needs all three earlier picks; the result carries both the shown number and the houseId that
     * submit sends.
     */
    private void selectDoorNumber() {


        if (TextUtils.isEmpty(mCommunityId)) {
            ToastUtil.shakeAndToast(
                    this,
                    selectCommunityTV,
                    getString(R.string.hint_select_community));
            return;
        }

        if (TextUtils.isEmpty(mBuilding)) {
            ToastUtil.shakeAndToast(
                    this,
                    buildingTV,
                    getString(R.string.hint_select_building));
            return;
        }

        if (TextUtils.isEmpty(mUnit)) {
            ToastUtil.shakeAndToast(
                    this,
                    unitTV,
                    getString(R.string.hint_select_unit));
            return;
        }

        Intent intent = new Intent(this, SelectNumberActivity.class);
        intent.putExtra("communityId", mCommunityId);
        intent.putExtra("building", mBuilding);
        intent.putExtra("unit", mUnit);
        startActivityForResult(intent, REQUEST_CODE_SELECT_NUMBER);
    }

    /**
     * 初始化图片选择及展示
     */
    private void initImagePicker() {
        // Because the picker is shared, these settings apply to any later use of it; multi mode
        // without cropping allows several photos in one pass.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setSelectLimit(maxImgCount);  //选中数量限制
        imagePicker.setCrop(false);        //不进行裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        // The adapter shows selImageList directly, the same list submit turns into files, so
        // changes to it must be followed by setImages.
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);
        // 一列展示
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        // With HORIZONTAL orientation a span count of 1 gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    /**
     * 初始化拍摄照片弹出窗
     */
    private void initTakePhotoPopWin() {
        // Inflated without a parent because the PopupWindow hosts the view.
        View popView = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);
        TextView cameraTV = (TextView) popView.findViewById(R.id.camera_tv);
        TextView photoAlbumTV = (TextView) popView.findViewById(R.id.photo_album_tv);
        TextView cancelTV = (TextView) popView.findViewById(R.id.cancel_tv);

        // The root view fills the screen around the options, so tapping anywhere outside them
        // closes the popup.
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
                // The limit is the room left, e.g. with 4 photos already chosen the picker allows
                // 6 - 4 = 2 more; it is set here because the shared picker keeps its last value.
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
                Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                // Same grid screen as the camera option, but without the "TAKE" extra, so it opens
                // on the album.
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Full-screen and focusable, so the popup receives the back key and touches.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable set above, lets touches outside the window dismiss
        // it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter reports -1 for the add slot; any other value is the index of a shown image.
        switch (position) {
            case -1://点击添加按钮
                //打开选择
                mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
                break;
            default://点击图片位置
                //打开预览【删除】
                Intent intent = new Intent(this, ImagePreviewDelActivity.class);
                // The adapter's list is cast to ArrayList so it can travel as a Serializable
                // extra; the preview may delete items and returns what is left.
                intent.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched by request code; the photo cases check the picker's own result
        // codes, the others only RESULT_OK, so a cancelled pick keeps the earlier value and label.
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    // Returned photos are appended to those already chosen rather than replacing
                    // them.
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images.size() > 0) {
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                } else {
                    // Any other outcome, including a cancel, shows a "no data" toast.
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_PREVIEW:
                if (resultCode == ImagePicker.RESULT_CODE_BACK && data != null) {
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                    // The preview returns the full remaining list, so selImageList is replaced
                    // rather than merged; an empty list clears all photos.
                    if (images.size() >= 0) {
                        selImageList.clear();
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_HOUSEHOLD_CATEGORY:
                if (resultCode == RESULT_OK) {
                    // Falls back to -1 when the extra is absent, which keeps submit's category
                    // check failing.
                    mCategory = data.getIntExtra("category", -1);
                    String category = data.getStringExtra("categoryText");
                    selectCategoryTV.setText(category);
                }
                break;
            case REQUEST_CODE_SELECT_COMMUNITY:
                if (resultCode == RESULT_OK) {
                    mCommunityId = data.getStringExtra("communityId");
                    String communityName = data.getStringExtra("communityName");
                    selectCommunityTV.setText(communityName);
                }
                break;
            case REQUEST_CODE_SELECT_BUILDING:
                if (resultCode == RESULT_OK) {
                    mBuilding = data.getStringExtra("building");
                    buildingTV.setText(mBuilding);
                }
                break;
            case REQUEST_CODE_SELECT_UNIT:
                if (resultCode == RESULT_OK) {
                    mUnit = data.getStringExtra("unit");
                    unitTV.setText(mUnit);
                }
                break;
            case REQUEST_CODE_SELECT_NUMBER:
                if (resultCode == RESULT_OK) {
                    mNumber = data.getStringExtra("number");
                    // houseId is set only by the door number pick and is the id submit sends for
                    // the home.
                    mHouseId = data.getStringExtra("houseId");
                    doorNumberTV.setText(mNumber);
                }
                break;
        }
    }

    /**
     * Drives the submit request: shows the loading dialog before it runs, hides it when it ends,
     * and handles the reply.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {

        private MultipartRequestParams param;

        public ResponseListener(MultipartRequestParams param) {
            this.param = param;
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

                // The reply must carry a boolean "success" and a "msg", which is toasted in both
                // cases; a missing key throws JSONException and shows the generic failure toast.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(AddCommunityActivity.this, msg);
                if (success) {
                    // Both ids become tags added through TagAliasOperatorHelper with the add
                    // action and no alias change.
                    Set<String> set = new HashSet<>();
                    set.add(mCommunityId);
                    set.add(mHouseId);
                    TagAliasBean bean = new TagAliasBean();
                    bean.setTags(set);
                    bean.setAction(TagAliasOperatorHelper.ACTION_ADD);
                    bean.setAliasAction(false);
                    TagAliasOperatorHelper.getInstance().handleAction(AddCommunityActivity.this, 2, bean);

                    // The result is set before the profile refresh, so the caller sees RESULT_OK
                    // even though finish happens later in NetResponseListener.
                    AddCommunityActivity.this.setResult(RESULT_OK);
                    getUserInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddCommunityActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.error(error);
            // Timeouts and lost connections get the network hint, and any other error gets the
            // generic failure text; the dialog is dismissed here as well as in onFinish.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_request_fail);
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 从服务器端获取最新的用户信息
     */
    private void getUserInfo() {
        // The params field is shared, so it is cleared first to drop earlier entries; only userId
        // is sent.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        JsonObjectPostRequest request =
                new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_INFO, params,
                        new NetResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Handles the profile refresh that follows a successful submit: on success it saves the
     * returned user and closes the screen, optionally opening PropertyTabActivity first.
     */
    public class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    // The new profile is read from the "data" object and saved, replacing the
                    // stored user.
                    UserInfo userInfo = JsonUtil.toBean(response.getJSONObject("data"),
                            UserInfo.class);
                    UserInfo.saveUserInfo(userInfo);
                    // Any non-null "dialogTurn" extra on the launching intent opens
                    // PropertyTabActivity before this screen finishes.
                    if (getIntent().getStringExtra("dialogTurn") != null) {
                        Intent intent = new Intent(AddCommunityActivity.this, PropertyTabActivity.class);
                        startActivity(intent);
                    }
                    // Finishes only when the refresh succeeds; a false "success" or a JSON error
                    // leaves the screen open without a message.
                    AddCommunityActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Same error mapping as ResponseListener, but there is no loading dialog to dismiss
            // for this request.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddCommunityActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Validates in screen order and stops at the first gap, shaking that view with a hint:
     * community, category, building, unit, door number, real name, then sex.
     */
    private void submit() {
        String realname = realnameET.getText().toString();
        String idCard = idCardET.getText().toString();

        if (TextUtils.isEmpty(mCommunityId)) {
            ToastUtil.shakeAndToast(
                    this,
                    selectCommunityTV,
                    getString(R.string.hint_select_community));
            return;
        }

        if (mCategory == -1) {
            ToastUtil.shakeAndToast(
                    this,
                    selectCategoryTV,
                    getString(R.string.hint_select_household_category));
            return;
        }

        if (TextUtils.isEmpty(mBuilding)) {
            ToastUtil.shakeAndToast(
                    this,
                    buildingTV,
                    getString(R.string.hint_select_building));
            return;
        }

        if (TextUtils.isEmpty(mUnit)) {
            ToastUtil.shakeAndToast(
                    this,
                    unitTV,
                    getString(R.string.hint_select_unit));
            return;
        }

        if (TextUtils.isEmpty(mNumber)) {
            ToastUtil.shakeAndToast(
                    this,
                    doorNumberTV,
                    getString(R.string.hint_select_door_number));
            return;
        }

        if (TextUtils.isEmpty(realname)) {
            ToastUtil.shakeAndToast(this, realnameET,
                    getString(R.string.hint_input_realname));
            return;
        }
        if (mSex == -1) {
            ToastUtil.shakeAndToast(this, selectSexTV,
                    getString(R.string.hint_select_sex));
            return;
        }

        // Key names are those the add-community endpoint reads; category and sex go as ints, the
        // rest as strings.
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("userId", mUserInfo.getUserId());
        params.put("userPhone", mUserInfo.getUserPhone());
        params.put("communityId", mCommunityId);
        params.put("category", mCategory);
        params.put("houseId", mHouseId);
        params.put("realname", realname);
        params.put("sex", mSex);

        // Each chosen photo path becomes a File in one array under the key "data", e.g. three
        // photos give files[0..2]; with no photos the key is left out.
        if (selImageList.size() > 0) {
            File[] files = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                files[i] = new File(selImageList.get(i).path);
            }
            params.put("data", files);
        }
        Request<JSONObject> request =
                new MultipartRequest(AppConfig.NetWork.URI_ADD_MY_COMMUNITY,
                        params,
                        new ResponseListener(params));
        // 30-second timeout with zero retries and no backoff, so a slow upload is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0f));
        // Queued on Netroid; ResponseListener shows the loading dialog before the request runs and
        // handles the reply.
        Netroid.addRequest(request);
    }
}

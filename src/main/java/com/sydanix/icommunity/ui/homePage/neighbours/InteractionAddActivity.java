/*
 * Composes a post from a text body, one of three categories picked by radio buttons, and up to
 * nine images, then uploads it as one multipart request. Images come in through a popup that opens
 * the picker grid (request code 1) or through the preview screen (request code 2), and both
 * results are merged into selImageList, which the picker adapter shows. The header's right-side
 * text starts pubNeighbour, which checks the text and builds the request from the current user,
 * category and image paths. NetResponseListener shows a loading dialog while the request runs, and
 * on a successful reply it posts a RefreshEvent and closes the screen.
 */
package com.sydanix.icommunity.ui.homePage.neighbours;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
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
import com.sydanix.icommunity.data.RefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionAddActivity extends LoggedActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText commentET;
    private RecyclerView pickerRV;
    private PopupWindow mPopupWindow;
    private ImagePicker imagePicker;
    private ImagePickerAdapter mImagePickerAdapter;
    /**
     * Images currently attached to the post; the adapter is built on this list, and
     * onActivityResult changes it and then hands it back through setImages.
     */
    private List<ImageItem> selImageList = new ArrayList<>();
    /**
     * Holds the last list returned by either child screen; it is only read inside
     * onActivityResult.
     */
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Used both as the picker's starting select limit and as the adapter's capacity, so raising it
     * changes both.
     */
    private int maxImgCount = 9;
    /**
     * Reused for every preview launch; each launch writes the same extras again.
     */
    private Intent turnToPre = new Intent();

    private RadioButton secondRB, housesRB, gooutRB;
    /**
     * A fresh parameter object is created and filled on every send.
     */
    private MultipartRequestParams pubParams = new MultipartRequestParams();
    private LoadingDialog loadingDialog;

    /**
     * Starts at 0, the same value the rb_add_sechand case sets, so a post sent before any radio
     * button changes goes out as category 0.
     */
    private int currentCategory = 0;

    @Override
    protected void onLoggedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interaction_add);
        ((ICApp) getApplicationContext()).allAct.add(this);
        setTitle("发布互动");
        // initView must run before initImagePicker, because the latter attaches the adapter to
        // pickerRV, which is only looked up here.
        initView();
        initImagePicker();
        initTakePhotoPopWin();
        loadingDialog = new LoadingDialog(this);
    }

    private void pubNeighbour() {
        // Only a blank or whitespace-only body is rejected; the text actually sent is not trimmed.
        if (TextUtils.isEmpty(commentET.getText().toString().trim())) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            commentET.requestFocus();
            commentET.startAnimation(shake);
            return;
        }
        pubParams = new MultipartRequestParams();
        pubParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
        pubParams.put("userId", UserInfo.getUserInfo().getUserId());
        pubParams.put("userPhone", UserInfo.getUserInfo().getUserPhone());
        pubParams.put("category", currentCategory);
        pubParams.put("content",commentET.getText().toString());
        // The "data" part is added only when at least one image is attached, so a text-only post
        // carries no file field.
        if (selImageList.size() > 0) {
            File[] files = new File[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                files[i] = new File(selImageList.get(i).path);
            }
            pubParams.put("data", files);
            logger.debug(files.length);
        }
        MultipartRequest multipartRequest = new MultipartRequest(AppConfig.NetWork.URI_ADD_INTERACTION, pubParams, new NetResponseListener());
        // A 30 000 ms timeout with zero retries means a slow upload fails once instead of being
        // sent twice.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 30, 0, 0f));
        Netroid.addRequest(multipartRequest);

    }

    private void initView() {
        pickerRV = (RecyclerView) findViewById(R.id.rv_interaction_picker);
        commentET = (EditText) findViewById(R.id.et_comment);
        secondRB = (RadioButton) findViewById(R.id.rb_add_sechand);
        secondRB.setOnCheckedChangeListener(this);
        housesRB = (RadioButton) findViewById(R.id.rb_add_houses);
        housesRB.setOnCheckedChangeListener(this);
        gooutRB = (RadioButton) findViewById(R.id.rb_add_out);
        gooutRB.setOnCheckedChangeListener(this);
        setOnHeaderRightTextClickListener(R.string.send_conmment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pubNeighbour();
            }
        });
    }

    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setMultiMode(true);
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);
        // One span with horizontal orientation lays the thumbnails out as a single scrolling row.
        pickerRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        pickerRV.setHasFixedSize(true);
        pickerRV.setAdapter(mImagePickerAdapter);
    }

    private void initTakePhotoPopWin() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_win_get_picture, null);
        TextView cameraTV = (TextView) contentView.findViewById(R.id.camera_tv);
        TextView photoAlbumTV = (TextView) contentView.findViewById(R.id.photo_album_tv);
        TextView cancelTV = (TextView) contentView.findViewById(R.id.cancel_tv);

        // The popup fills the screen, so a tap on its background dismisses it like a cancel.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                // The limit is cut to the slots still free, e.g. with 4 images attached the picker
                // allows 5 more, so the total stays at maxImgCount.
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(view.getContext(), ImageGridActivity.class);
                // This is the only difference from the album path: the same grid screen is opened
                // with the "TAKE" extra set to true.
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 1);
            }
        });

        photoAlbumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                imagePicker.setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(view.getContext(), ImageGridActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // Passing true makes the popup focusable; with the empty BitmapDrawable background and
        // outside touch enabled, touches outside it also dismiss it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any position other than -1 opens the preview on the current images, starting at that
        // position; -1 opens the camera/album popup instead.
        if (position != -1) {
            turnToPre.setClass(this, ImagePreviewDelActivity.class);
            turnToPre.putExtra("extra_image_items", (Serializable) mImagePickerAdapter.getImages());
            turnToPre.putExtra("extra_from_items", true);
            turnToPre.putExtra("selected_image_position", position);
            startActivityForResult(turnToPre, 2);
        } else {
            // Showing and then hiding the soft input on the comment field leaves the keyboard
            // closed before the popup is placed under the header.
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(commentET, InputMethodManager.SHOW_FORCED);
            inputMgr.hideSoftInputFromWindow(commentET.getWindowToken(), 0);
            mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Images from the grid are appended to the ones already attached; a cancelled or
                // empty return shows a toast and leaves the list unchanged.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    images = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images.size() > 0) {
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (resultCode == ImagePicker.RESULT_CODE_BACK && data != null) {
                    // The preview returns the full list it ended with, so the attached images are
                    // replaced, not appended, which lets removals made there take effect.
                    images = (List<ImageItem>) data.getSerializableExtra("extra_image_items");
                    if (images.size() >= 0) {
                        selImageList.clear();
                        selImageList.addAll(images);
                        mImagePickerAdapter.setImages(selImageList);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking the other buttons calls this listener again with false, and this guard makes
        // those calls do nothing.
        if (isChecked) {
            // All three buttons are cleared and the one reported is checked again, so exactly one
            // stays selected even though they may not share a group.
            setFalse();
            compoundButton.setChecked(true);
            // The button id picks the category code sent with the post: 0, 1 or 2.
            switch (compoundButton.getId()) {
                case R.id.rb_add_sechand:
                    currentCategory = 0;
                    break;
                case R.id.rb_add_houses:
                    currentCategory = 1;
                    break;
                case R.id.rb_add_out:
                    currentCategory = 2;
                    break;
            }
        }
    }

    private void setFalse() {
        secondRB.setChecked(false);
        housesRB.setChecked(false);
        gooutRB.setChecked(false);
    }

    /**
     * The loading dialog is tied to the request's life, shown before it starts and dismissed in
     * onFinish, so the success handler does not close it itself.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            logger.debug(jsonObject);
            try {
                // Only a reply whose "success" field is true closes the screen; before that a
                // RefreshEvent is posted so other screens on the EventBus can reload.
                if (jsonObject.getBoolean("success")) {
                    EventBus.getDefault().post(new RefreshEvent());
                    finish();
                } else {
                    // On a false "success" the server's "msg" text is shown and the screen stays
                    // open, so the user can edit and send again.
                    ToastUtil.toast(InteractionAddActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // A reply missing these fields is only printed to the log; the user sees no
                // message and the screen stays open.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }
    }
}

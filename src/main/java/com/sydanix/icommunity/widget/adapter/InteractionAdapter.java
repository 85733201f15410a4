/*
 * Shows neighbourhood posts, each with author name and avatar, time, text, a praise checkbox, a
 * comment button and a horizontal strip of images. A row tap opens the detail screen for the
 * post's infoId, a comment tap posts a FastCommentEvent on the EventBus, and an image tap opens a
 * preview at that image. A praise tap stores the post id in currentId and calls doZan, which posts
 * the user id, post id and praise flag. A successful reply posts a RefreshEvent for whatever
 * listens to reload the list.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.adapter.ImagePickerAdapter;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.GlideRemoteImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImagePreviewDelActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.FastCommentEvent;
import com.sydanix.icommunity.data.Interaction;
import com.sydanix.icommunity.data.RefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionAdapter extends BaseAdapter {
    private List<Interaction> list = new ArrayList<Interaction>();
    /**
     * Built once and reused for every image tap; only its image-list and position extras are
     * overwritten before each launch.
     */
    private Intent turnToPre;
    /**
     * Reused for every row tap, with the infoId extra overwritten each time.
     */
    private Intent turnToDetail;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private Context mContext;
    /**
     * Reused by each praise request and cleared before it is filled.
     */
    private ArrayMap<String, Object> zanParams = new ArrayMap<String, Object>();
    /**
     * One listener object serves all praise requests.
     */
    private NetResponseListener listener;
    private ImagePicker imagePicker;
    /**
     * Written by the praise click just before doZan reads it.
     */
    private String currentId;

    public InteractionAdapter(Context context, List<Interaction> list) {
        this.mContext = context;
        this.list = list;
        listener = new NetResponseListener();
        mImageLoader = ImageLoader.getInstance();
        // Avatars fade in over 600 ms and fall back to the empty-contact picture for a missing URL
        // or a failed load.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(600))
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();
        initImagePicker();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        // Sets a Glide-based remote loader on the instance returned by ImagePicker.getInstance().
        imagePicker.setImageLoader(new GlideRemoteImageLoader());
        turnToPre = new Intent(mContext, ImagePreviewDelActivity.class);
        turnToPre.putExtra("extra_from_items", true);
        turnToPre.putExtra("extra_del_enable", false);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is not
        // an Activity, which the adapter cannot rule out.
        turnToPre.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnToDetail = new Intent(mContext, InteractionDetailActivity.class);
        turnToDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Interaction model = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_neighbours, parent,
                    false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView
                    .findViewById(R.id.tv_neighbours_name);
            holder.timeTV = (TextView) convertView
                    .findViewById(R.id.tv_neighbours_time);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.tv_neighbours_con);
            holder.imgRV = (RecyclerView) convertView
                    .findViewById(R.id.rv_neighbours_picker);
            holder.headerCV = (CircleImageView) convertView
                    .findViewById(R.id.cv_neighbours_header);
            holder.praiseCB = (CheckBox) convertView
                    .findViewById(R.id.cb_neighbours_praise);
            holder.commentTV = (TextView) convertView
                    .findViewById(R.id.tv_neighbours_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentTV.setText(model.getContent());
        holder.timeTV.setText(model.getCreateTime());
        // A null praise flag counts as not praised, and only the value 1 checks the box. Setting
        // the box on every bind clears the state a recycled row carried.
        if (model.getIsPraised() != null && model.getIsPraised() == 1) {
            holder.praiseCB.setChecked(true);
        } else {
            holder.praiseCB.setChecked(false);
        }
        holder.nameTV.setText(model.getUserNickname());
        mImageLoader.displayImage(model.getUserIconUrl(), holder.headerCV,
                mImageOptions);
        // A one-span horizontal grid lays the images out in a single scrolling row.
        holder.imgRV.setLayoutManager(new GridLayoutManager(mContext, 1,
                GridLayoutManager.HORIZONTAL, false));
        holder.imgRV.setHasFixedSize(true);
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        // Each media's http path becomes an ImageItem path; a post with no media gives an empty
        // strip.
        for (int index = 0; index < model.getMedias().size(); index++) {
            ImageItem image = new ImageItem();
            image.path = model.getMedias().get(index).getHttpPath();
            imageItems.add(image);
        }
        // A new adapter is built on each bind, with its limit set to exactly the number of images.
        final ImagePickerAdapter mImagePickerAdapter = new ImagePickerAdapter(mContext, imageItems, imageItems.size());
        mImagePickerAdapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The preview's image list is read from this row's adapter at tap time. The
                // position here is the image index in the strip, which shadows the row position.
                turnToPre.putExtra("extra_image_items", (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
                turnToPre.putExtra("selected_image_position",position);
                mContext.startActivity(turnToPre);
            }
        });
        // The model is stored in tags so the listeners read the post bound now, even after the
        // views are recycled.
        convertView.setTag(R.id.data, model);
        holder.praiseCB.setTag(R.id.data, model);
        holder.commentTV.setTag(R.id.data, model);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives only the post's infoId.
                turnToDetail.putExtra("infoId",((Interaction) v.getTag(R.id.data)).getInfoId());
                mContext.startActivity(turnToDetail);
            }
        });
        holder.commentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button opens nothing itself; it only posts the tapped post in a
                // FastCommentEvent.
                EventBus.getDefault().post(new FastCommentEvent().setInteraction((Interaction)v.getTag(R.id.data)));
            }
        });
        holder.praiseCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentId is a field that doZan reads. A null praise flag is sent as 0, i.e. not
                // praised. The model's stored flag is sent, not
                // the checkbox's new state.
                currentId = ((Interaction)v.getTag(R.id.data)).getInfoId();
                Integer isPraised = ((Interaction)v.getTag(R.id.data)).getIsPraised();
                doZan(isPraised != null ? isPraised : 0);
            }
        });
        holder.imgRV.setHasFixedSize(true);
        holder.imgRV.setAdapter(mImagePickerAdapter);
        return convertView;
    }

    /**
     * Sends the current user id, the post id held in currentId and the flag passed in. The row's
     * checkbox is not changed here; only the reply handler reacts.
     */
    private void doZan(int isPraised) {
        zanParams.clear();
        zanParams.put("userId", UserInfo.getUserInfo().getUserId());
        zanParams.put("infoId", currentId);
        zanParams.put("isPraised", isPraised);
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_DO_ZAN_INTERACTION, zanParams, listener));
    }

    private class NetResponseListener extends
            BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Log.v("xxxx",response.toString());
                // Only a true success field posts the RefreshEvent. False does nothing, and a
                // missing field throws a JSONException that is caught and printed.
                boolean success = response.getBoolean("success");
                if(success){
                    EventBus.getDefault().post(new RefreshEvent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView contentTV;
        private TextView commentTV;
        private TextView timeTV;
        private CircleImageView headerCV;
        private CheckBox praiseCB;
        private RecyclerView imgRV;
    }
}

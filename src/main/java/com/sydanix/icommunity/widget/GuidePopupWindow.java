/*
 * Shows a full-screen popup that offers two map apps for navigating to one destination point. show
 * stores the destination and slides the inner panel in. Tapping a choice builds a URI for that app
 * and starts it, and tapping the backdrop slides the panel out. dismiss waits for the exit
 * animation to finish before closing the window, using a handler on the main looper.
 */
package com.sydanix.icommunity.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;

public class GuidePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;

    private LinearLayout guideLL;

    /**
     * Both are loaded once in initView. inAni plays on guideLL at each showAtLocation and outAni
     * at each dismiss.
     */
    private Animation inAni, outAni;

    private RelativeLayout popRL;

    /**
     * Bound to the main looper, so disRunner always runs on the UI thread.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());

    private Runnable disRunner = new Runnable() {

        @Override
        public void run() {
            // Calls PopupWindow's own dismiss; calling this.dismiss here would restart the exit
            // animation and schedule the close again.
            GuidePopupWindow.super.dismiss();
        }
    };

    private TextView bdTV, godTV;

    /**
     * The destination is only read when a choice is tapped, so show must set it first; otherwise
     * both coordinates stay 0.0.
     */
    private double endLatitude;

    private double endLongitude;

    public GuidePopupWindow(Context mContext) {
        this.mContext = mContext;

        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_guide, null);

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置允许在外点击消失
        this.setOutsideTouchable(true);

        guideLL = (LinearLayout) view.findViewById(R.id.ll_guide);
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        popRL = (RelativeLayout) view.findViewById(R.id.ril_pop_guide);
        // Tapping the backdrop goes through the animated dismiss below.
        popRL.setOnClickListener(this);

        // 刷新状态
        this.update();

        bdTV = (TextView) view.findViewById(R.id.tv_guide_bd);
        godTV = (TextView) view.findViewById(R.id.tv_guide_god);

        bdTV.setOnClickListener(this);
        godTV.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // The window stays on screen while outAni plays on the panel.
        guideLL.startAnimation(outAni);
        // The real close is delayed by the animation's duration; a 300 ms animation closes the
        // window 300 ms after this call.
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    public void show(View v, int gravity, int x, int y, double endLatitude, double endLongitude) {
        this.endLatitude = endLatitude;
        // The destination is stored before the window appears so that later clicks use it.
        this.endLongitude = endLongitude;

        showAtLocation(v, gravity, x, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Starts the entry animation on the panel, then lets PopupWindow show the window.
        guideLL.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ril_pop_guide:
            	dismiss();
            	break;
            case R.id.tv_guide_bd:
                userBaiDu();
                break;
            case R.id.tv_guide_god:
                userGod();
                break;
            default:
                break;
        }
    }

    private void userBaiDu() {
        try {
            // Sends the destination unchanged as latitude,longitude, so 31.2 and 121.5 give
            // location=31.2,121.5. No package is set, so any app that handles this scheme may open
            // it.
            StringBuffer intentURL = new StringBuffer("baidumap://map/navi?").append("coord_type=")
                    .append("bd09ll").append("&src=").append("icommunity").append("&location=")
                    .append(endLatitude + "," + endLongitude);

            Intent intent = new Intent();
            intent.setData(Uri.parse(intentURL.toString()));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent); // 启动调用
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            ToastUtil.toast(mContext, "您尚未安装百度地图或地图版本过低");
        } catch (ActivityNotFoundException notFoundException) {
            notFoundException.printStackTrace();
            ToastUtil.toast(mContext, "您尚未安装百度地图或地图版本过低");
        }
    }

    private void userGod() {
        try {
            // The destination is passed through bd09_To_Gcj02 before it goes into this URI, unlike
            // the baidumap path, which sends it as is.
            LatLng point = bd09_To_Gcj02(endLatitude, endLongitude);
            StringBuffer intentURL = new StringBuffer("androidamap://navi?").append("sourceApplication=")
                    .append("icommunity").append("&lat=").append(point.latitude).append("&lon=")
                    .append(point.longitude).append("&dev=").append(0).append("&style=").append(2);

            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(intentURL.toString()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is missing, which the catch below
            // handles.
            intent.setPackage("com.autonavi.minimap");
            mContext.startActivity(intent); // 启动调用

            // This is reached only when the launch succeeded; on failure the popup stays open
            // behind the toast.
            dismiss();
        } catch (ActivityNotFoundException notFoundException) {
            notFoundException.printStackTrace();
            ToastUtil.toast(mContext, "您尚未安装高德地图或地图版本过低");
        }
    }

    /**
     * Subtracts fixed offsets from the input, converts it to polar form, nudges the radius and
     * angle by small sine and cosine terms, and converts back. For example, bdlat 0.006 and bdlon
     * 0.0065 give x = y = 0, z = 0 and theta = -0.000003, so the result is (0, 0).
     */
    private LatLng bd09_To_Gcj02(double bdlat, double bdlon) {
        double x = bdlon - 0.0065;
        double y = bdlat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);

        // LatLng takes latitude first, so gg_lat is passed before gg_lng.
        return new LatLng(gg_lat, gg_lng);

    }
}

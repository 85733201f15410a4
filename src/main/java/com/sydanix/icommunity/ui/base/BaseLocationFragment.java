/*
 * Gets the device position with a Baidu LocationClient, reports the coordinates to a registered
 * onLocationFinishListener, then reverse-geocodes them to write a short address into a
 * caller-supplied TextView. Callers set the finish listener and call doLocation. If the stored
 * address is still the default, locating starts, after a runtime permission check on Android 6.0
 * and later; otherwise the stored address and coordinates are shown at once. The location callback
 * stores coordinates and a city-plus-district prefix that onGetReverseGeoCodeResult later strips
 * from the address. The class also holds paging names, defaults and counters for subclasses.
 */
package com.sydanix.icommunity.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.AppPreference;

import java.util.List;

public class BaseLocationFragment extends Fragment implements OnGetGeoCoderResultListener{

    /**
     * Preference keys. CUR_ADDRESS is read by doLocation and reset to its default in
     * onDestroyView. The latitude and longitude keys are written by the location callback, and
     * CUR_CITY by the reverse-geocode callback.
     */
    public static final String CUR_ADDRESS = "address";
    public static final String CUR_CITY = "city";
    public static final String CUR_LATITUDE = "latitude";
    public static final String CUR_LONGITUDE = "longitude";

    /**
     * City plus district from the last fix, removed from the reverse-geocoded address so the view
     * shows only the part below district level. It stays null until a fix with an address arrives,
     * and keeps its old value when getAddress() throws.
     */
    private String baseAddress;
    private GeoCoder geoCoder;
    /**
     * Set by doLocation. Both the location and geocode callbacks write into it, so doLocation has
     * to run before any result arrives.
     */
    private TextView locationTV;

    /**
     * Posted on the main looper 2000 ms later to call requestLocation once more when the first
     * request returns 1, 2 or 6.
     */
    private Runnable delayRun;
    private Handler delayRequester = new Handler(Looper.getMainLooper());
    /**
     * Forward geocoding is never requested here, so this result is ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    /**
     * Takes the first POI whose name occurs in the semantic description and joins poi.address with
     * the description minus that name. It then removes baseAddress and shows the result. Example:
     * address "X Rd 1", description "near Y Mall", name "Y Mall" gives "X Rd 1near ". If no POI
     * name matches, the view keeps its text and no city is stored.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A missing result or POI list leaves the view text as it was.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null) {
            return;
        }
        List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
        for (PoiInfo poi : poiInfos) {
            if (reverseGeoCodeResult.getSematicDescription().contains(poi.name)) {
                String address = poi.address + reverseGeoCodeResult.getSematicDescription().replace(poi.name, "");
                // With no baseAddress yet, the address is shown untrimmed.
                if(baseAddress != null && address.contains(baseAddress)){
                    address = address.replace(baseAddress,"");
                }
                // The city comes from the matched POI, not from the location fix.
                AppPreference.putString(CUR_CITY,poi.city);
                locationTV.setText(address);
                break;
            }
        }
    }

    /**
     * Attached to the view when locating starts, so tapping it after a failure stops the client
     * and runs doLocation again with the tapped view.
     */
    private class addressClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            mLocationClient.stop();
            doLocation((TextView)view);
        }
    }

    private addressClickListener clickListener;
    /**
     * Must be set through setOnLocationFinishListener before doLocation or a location callback
     * runs, because both call it directly.
     */
    private onLocationFinishListener finishListener;
    private LocationClient mLocationClient;
    /**
     * Binds tv as the output view. With the default stored address, it shows progress text, makes
     * the view tappable and starts locating. Otherwise it shows the stored address and reports
     * stored coordinates, parsing the string defaults when none are saved.
     */
    public void doLocation(TextView tv) {

        locationTV = tv;
        String address = AppPreference.getString(CUR_ADDRESS,"福州市");
        if (TextUtils.equals(address,"福州市")) {
            locationTV.setOnClickListener(null);
            locationTV.setOnClickListener(clickListener);
            locationTV.setText("正在定位...");
            checkLocationPermissions();
        } else {
            locationTV.setText(address);
            // Double.valueOf throws NumberFormatException if a stored coordinate is not numeric.
            finishListener.onLocationFinish(Double.valueOf(AppPreference.getString(CUR_LATITUDE,"26.00")),Double.valueOf(AppPreference.getString(CUR_LONGITUDE,"119.00")));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client, geocoder, click listener and retry runnable are created once here;
        // doLocation and the permission callback use them without checks.
        initLocation();
    }

    private ReverseGeoCodeOption reverseGeoCodeOption;
    private void initLocation() {
        // Uses the application context rather than the activity itself.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());

        // Options: high-accuracy mode with GPS, bd09ll coordinates, address details, a 1000 ms
        // scan span and a 5*60*1000 = 300000 ms Wi-Fi cache timeout.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setPriority(2);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setWifiCacheTimeOut(5*60*1000);
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                // Every code listed below counts as a failure. Each shows a toast and the retry
                // text, then replaces the fix with the stored coordinates or their defaults, so a
                // position is still reported. Any other code, success included, passes through
                // unchanged.
                int errorCode = location.getLocType();
                switch (errorCode){
                    case NO_INFORMATION_ERROR:
                        ToastUtil.toast(getActivity(), "当前位置无法获得定位信息!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_ONE:
                        ToastUtil.toast(getActivity(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_TWO:
                        ToastUtil.toast(getActivity(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_THREE:
                        ToastUtil.toast(getActivity(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_FOUR:
                        ToastUtil.toast(getActivity(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case REQUEST_ERROR:
                        ToastUtil.toast(getActivity(), "定位请求错误!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case KEY_UNLEGAL:
                        ToastUtil.toast(getActivity(), "密钥错误!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case CACULATE_ERROR:
                        ToastUtil.toast(getActivity(), "当前位置无法定位!");
                        locationTV.setText("定位失败,点击重试");
                        location.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        location.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                }
                // These are saved even after a failure, in which case the stored values are simply
                // written back.
                AppPreference.putString(CUR_LATITUDE,location.getLatitude()+"");
                AppPreference.putString(CUR_LONGITUDE,location.getLongitude()+"");
                // If getAddress() is null, the exception is caught and baseAddress keeps its
                // previous value.
                try{
                    baseAddress = location.getCity() + location.getAddress().district;
                }catch(NullPointerException npe){
                    npe.printStackTrace();
                }
                // Stopping on the first callback turns each locating run into a single fix despite
                // the 1000 ms scan span.
                mLocationClient.stop();
                LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                // The listener gets the coordinates first; the address text updates later, when
                // the asynchronous reverse geocode returns.
                finishListener.onLocationFinish(latLng.latitude,latLng.longitude);
                // One option object is reused, so each request overwrites the previous location.
                reverseGeoCodeOption.location(latLng);
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        });

        geoCoder = GeoCoder.newInstance();
        // Reverse-geocode results come back to this fragment's onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);
        reverseGeoCodeOption = new ReverseGeoCodeOption();

        clickListener = new addressClickListener();

        // The retry reuses the already started client and does not re-check permission.
        delayRun = new Runnable() {
            @Override
            public void run() {
                mLocationClient.requestLocation();
            }
        };
    }

    /**
     * Request code that links the permission prompt to onRequestPermissionsResult.
     */
    public final int REQUEST_PERMISSION_LOCATION = 16;
    /**
     * On Android 6.0 and later it locates only if fine location is already granted; otherwise it
     * asks and continues in onRequestPermissionsResult. Older versions locate directly. The
     * isStarted guard keeps repeated calls from restarting the client.
     */
    private void checkLocationPermissions(){

        //获取定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 具有权限
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                }
                int retCode = mLocationClient.requestLocation();
                // Return codes 1, 2 or 6 schedule one delayed retry through delayRun; any other
                // code does nothing further here.
                if (retCode == 1 || retCode == 2 || retCode == 6) {
                    delayRequester.postDelayed(delayRun, 2000);
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        } else {
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
            int retCode = mLocationClient.requestLocation();
            if (retCode == 1 || retCode == 2 || retCode == 6) {
                delayRequester.postDelayed(delayRun, 2000);
            }
            //系统版本低于6.0无需动态申请权限
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                // An empty grantResults array counts as a denial, and only the first result is
                // checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ /*permission granted*/
                    if (!mLocationClient.isStarted()) {
                        mLocationClient.start();
                    }
                    int retCode = mLocationClient.requestLocation();
                    if (retCode == 1 || retCode == 2 || retCode == 6) {
                        delayRequester.postDelayed(delayRun, 2000);
                    }
                  } else { /*permission denied*/
                    ToastUtil.toast(getActivity(),"定位权限被拒绝，请手动开启!");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Receives latitude and longitude either from a new fix, which falls back to stored values on
     * error, or straight from AppPreference when an address is already stored.
     */
    public interface onLocationFinishListener{
        void onLocationFinish(double lat, double lon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops locating once the view is gone and resets the stored address to its default, so
        // the next doLocation call locates again.
        mLocationClient.stop();
        AppPreference.putString(CUR_ADDRESS,"福州市");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the geocoder created in initLocation.
        geoCoder.destroy();
    }

    public void setOnLocationFinishListener(onLocationFinishListener listener){
        finishListener = listener;
    }

    /*定位错误码定义*/
    protected final int NO_INFORMATION_ERROR = 62;
    /**
     * Values of getLocType matched by the switch in onReceiveLocation; each one is treated as a
     * failed fix.
     */
    protected final int OFFLINE_ERROR_FOUR = 63;
    protected final int OFFLINE_ERROR_ONE = 66;
    protected final int OFFLINE_ERROR_THREE = 68;
    protected final int OFFLINE_ERROR_TWO = 67;
    protected final int REQUEST_ERROR = 162;
    protected final int CACULATE_ERROR = 167;
    protected final int KEY_UNLEGAL = 505;

    /**
     * 以下是分页查询时使用到的参数
     */
    public final String PARAM_START = "start";
    /**
     * Paging parameter names and defaults: offset 0 and 20 items per request.
     */
    public final String PARAM_LIMIT = "limit";
    public final int DEFAULT_START = 0;
    public final int DEFAULT_LIMIT = 20;

    /**
     * Public paging state starting at the defaults, with three separate start offsets.
     */
    public int mLimit = DEFAULT_LIMIT;
    public int mUnderLineStart = DEFAULT_START;
    public int mOnGuessStart = DEFAULT_START;
    public int mGroupStart = DEFAULT_START;
}

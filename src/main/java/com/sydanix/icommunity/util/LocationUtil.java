/*
 * Finds the device's city with a Baidu LocationClient and, when built with isPopWin true, offers a
 * full-screen PopupWindow for picking a city. startLocation creates a client whose callback
 * retries while no city is found; otherwise it saves the Location, looks up the City, stops the
 * client and calls OnReceiveLocationListener. The popup list has four header rows (located city,
 * recent, hot, all) followed by cities loaded off the main thread; a letter bar jumps through
 * alphaIndexer and a search box swaps in a filtered adapter. Each pick sets mCity, records it as
 * recent and dismisses the popup, whose dismiss listener receives mCity.
 */
package com.sydanix.icommunity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sydanix.corelib.util.PictureUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.data.Location;
import com.sydanix.icommunity.widget.city.City;
import com.sydanix.icommunity.widget.city.CityLetterListView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 定位城市等相关操作
 */	
public class LocationUtil{
	/**
	 * Name of the private SharedPreferences file opened when the popup is built.
	 */
	private static final String PREF_NAME="mh_city_chooser_pref";
	/**
	 * 控件
	 */
	private PopupWindow locationPW;
	private ListView mCityListView;
	private EditText mSearchEt;
    private TextView mOverlayTv; 
    private CityLetterListView mCityLetterListView;
	private Context mContext;
    private LayoutInflater mLayoutInflater;
    private SharedPreferences mSharedPreferences;
    private OverlayThread mOverlayThread;
    private LoadingDialog mLoadingDialog;
    private LoadingView mLoadingView;
    
    
    /**
     * 状态
     */
    public  static final int LOCATE_PROCESS_UNLOCATE = 0;  //没定位
    public  static final int LOCATE_PROCESS_LOCATING = 1;  //定位中
    public  static final int LOCATE_PROCESS_SUCCESS = 2;   //定位成功
    public  static final int LOCATE_PROCESS_FAIL = 3;      //定位失败
    private int mLocationStatus = LOCATE_PROCESS_UNLOCATE;       //0 未定位    1 正在定位      2 定位成功   3定位失败
    private boolean mShowDialog = true;                          //定位时     是否显示加载框
    
    //用于延时隐藏字母浮层
    private  Handler mHandler;	
    
	/**
	 * 数据
	 */
    private OnReceiveLocationListener  mReceiveLocationListener;
    private OnChooseCityWinDismissListener mChooseCityWinDismissListener;
    private SearchCityFilter mSearchCityFilter;
    private SearchCityListAdapter mSearchCityListAdapter;
    /**
     * Positions 0 to 3 hold the header placeholders added first in initAllCity; the loaded, sorted
     * cities are appended after them, so list positions and indexes here match one to one.
     */
    private List<City> mAllCitys = new ArrayList<City>();
    private List<City> mHotCitys = new ArrayList<City>();
    private List<City> mHisCitys = new ArrayList<City>();
    private CityListAdapter mCityAdapter;
    /**
     * Current choice: set by a location fix, a header click, a list or search click, and handed to
     * the dismiss listener; may be null if nothing was picked or after a failed-location retry
     * cleared it.
     */
    private City mCity;
    private boolean isNeedFresh = true;
    /**
     * Maps a group label from getAlpha (a capital letter, "#" or one of the four header labels) to
     * the first list position of that group; read by the letter bar to scroll the list.
     */
    private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    
    //百度地图定位
    private LocationClient mLocationClient;
	
	/**
	 * inner class
	 */
	public interface OnReceiveLocationListener{
		/**
		 * Called from the location callback after each fix that has a city, with the Location the
		 * fix was saved into.
		 */
		public void receiveLoaction(Location location);
	}
	
	/**
	 * Called on every popup dismissal, by back button or by a pick, with whatever mCity holds at
	 * that moment.
	 */
	public interface OnChooseCityWinDismissListener{
		public void onDismiss(City mCity);
	}
	
	/**
	 * A Runnable posted on mHandler rather than a separate thread, so the hide runs on the
	 * handler's looper; posted one second after each letter touch.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			mOverlayTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 定位结果回调，重写onReceiveLocation方法
	 */
	private class MyLocationListenner implements BDLocationListener {
		/**
		 * Runs for each fix the client reports; the client is stopped here after the first fix
		 * that has a city, since the options ask for repeated fixes.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			PictureUtil.logger.debug("定位城市：lon="+location.getLongitude());
			PictureUtil.logger.debug("定位城市：lan="+location.getLatitude());
			PictureUtil.logger.debug("定位城市：city="+location.getCity());
			PictureUtil.logger.debug("定位城市：district="+location.getDistrict());
			PictureUtil.logger.debug("定位城市：street="+location.getStreet());
			PictureUtil.logger.debug("定位城市：streetNumber="+location.getStreetNumber());
			// The dialog is created on every start even when mShowDialog is false, so this check
			// never sees a null dialog once a start has happened.
			if(mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			
			// No city in the fix counts as a failure and a fresh attempt is started; because
			// startLocation sets the status back to LOCATING, the FAIL value lasts only until the
			// retry begins, and retries repeat until a city arrives.
			if(location.getCity()==null){
				mLocationStatus = LOCATE_PROCESS_FAIL;
				mLocationClient.stop();
				startLocation();				
			}else{
				mLocationStatus = LOCATE_PROCESS_SUCCESS;
				Location mLocation = Location.getLocation(mContext);
				try {
					// Builds the readable address by plain concatenation, e.g. city "A", district
					// "B", street "C", number "1" gives "ABC1".
					String mLocationCNText = location.getCity()+location.getDistrict()+location.getStreet()+location.getStreetNumber();
					// Any exception from saving or from the city-code lookup is caught and
					// dropped, so mCity keeps its earlier value if either fails.
					mLocation.saveLocation(location.getCityCode(),mLocationCNText,location.getLatitude(), location.getLongitude()); 
					mCity = City.getCity(mContext, location.getCityCode());
				} catch (Exception e) {
				}
				// Redraws the list so the header row shows the new city; skipped when no popup was
				// built or the code gave no City.
				if(mCityAdapter!=null && mCity!=null){
					mCityAdapter.notifyDataSetChanged();
				}

				// The listener is called without a null check, so setOnReceiveLocation must be
				// called before startLocation.
				mReceiveLocationListener.receiveLoaction(mLocation);
				mLocationClient.stop();	
			}

		}
	}
	
	/**
	 * Grid adapter for the hot-city header row; getItem returns the position, and the click
	 * handler indexes mHotCitys directly.
	 */
	private class HotCityAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<City> mHotCitys;
		
		public HotCityAdapter(Context context,List<City> mHotCitys){
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
			this.mHotCitys = mHotCitys;
		}
		

		@Override
		public int getCount() {
			return mHotCitys.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// A new view is inflated on each call instead of reusing convertView; the grid is
			// small and fixed.
			convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_city, null);
			TextView city = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.city);
			city.setText(mHotCitys.get(position).getName());
			return convertView;
		}
		
	}
	
	/**
	 * Grid adapter for the recently visited header row, backed by the list filled in initHisCity.
	 */
	private class HisCityAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<City> hisCitys;
		
		public HisCityAdapter(Context context,List<City> hisCitys){
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
			this.hisCitys = hisCitys;
		}
		
		@Override
		public int getCount() {
			return hisCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_city, null);
			TextView city = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.city);
			city.setText(hisCitys.get(position).getName());
			return convertView;
		}
	}
	
	
	/**
	 * Runs off the main thread via Filter and publishes on the main thread; its list is the sorted
	 * loaded cities only, so header placeholders never appear in results.
	 */
	private class SearchCityFilter extends Filter {
		private List<City> mAllCitys;
		
		public SearchCityFilter(List<City> mAllCitys){
			this.mAllCitys = mAllCitys;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A new FilterResults and result list are made for every call, so a list already
			// handed to the adapter is never changed.
			FilterResults filterResults = new FilterResults();
			List<City> resultCitys = new ArrayList<City>();
			filterResults.values = resultCitys;
			
			for (City city : mAllCitys) {
				// A city matches if its name contains the typed text, e.g. "京" matches "北京", or
				// its pinyin starts with it ignoring case, e.g. "bei" matches "beijing".
				if(city.getName().contains(constraint)){
					resultCitys.add(city);
					continue;
				}
				
				if(city.getPinyi().toUpperCase().startsWith(constraint.toString().toUpperCase())){
					resultCitys.add(city);
				}
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// updateData only swaps the list reference; setting the adapter again is what makes
			// the list redraw with the new results.
			mSearchCityListAdapter.updateData((List<City>) results.values);
			mCityListView.setAdapter(mSearchCityListAdapter);
		}
		
	}
	
	
	//所有城市
	public  class CityListAdapter extends BaseAdapter {
		/**
		 * Five view types: 0 to 3 for the header rows, 4 shared by every city row so only those
		 * rows are recycled.
		 */
		final int VIEW_TYPE  = 5; 
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<City> mAllCitys;
		private List<City> mHotCitys;
		private List<City> mHisCitys;

		
		//定位    最近    热门   全部    A-Z
		public CityListAdapter(Context context,List<City> mAllCitys,List<City> mHotCitys,List<City> mHisCitys){
			// The loop below fills the shared alphaIndexer from whatever mAllCitys holds now,
			// which is normally just the four headers; buildAlphaIndexer covers the cities after
			// they load.
			mLayoutInflater = LayoutInflater.from(context);
			this.mAllCitys = mAllCitys;
			this.mContext = context;
			this.mHotCitys = mHotCitys;
			this.mHisCitys = mHisCitys;
			
            for (int i = 0; i < this.mAllCitys.size(); i++) {
                String currentStr = getAlpha(this.mAllCitys.get(i).getPinyi());
                String previewStr = (i - 1) >= 0 ? getAlpha(this.mAllCitys.get(i - 1).getPinyi()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(this.mAllCitys.get(i).getPinyi());
                    alphaIndexer.put(name, i);
                }
            }
		}
		

		@Override
		public int getCount() {
			return mAllCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllCitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Positions 0 to 3 are their own types and every later position is type 4, e.g.
			// position 10 gives 4.
			return (position>=4)?4:position;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);			
			if(type==0){
				//定位城市
				convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_first_location, null);
				
				//提示文字
				TextView locateHint  = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.locateHint);
				
				//当前定位城市
				final TextView cityTv = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.lng_city);
				// The click behaviour follows the status at click time: on success the City stored
				// in the tag is picked; on failure the list is reset and location starts again
				// with mCity cleared.
				cityTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						if(getLocationStatus()==LOCATE_PROCESS_SUCCESS){
							//定位成功
							mCity = (City) cityTv.getTag();
							Toast.makeText(mContext, mCity.getName(), Toast.LENGTH_SHORT).show();
							City.updateRecentCity(mContext, mCity);
							locationPW.dismiss();								
						}else if(getLocationStatus()==LOCATE_PROCESS_FAIL){
							//定位失败	
							mCityListView.setAdapter(mCityAdapter);
							mCityAdapter.notifyDataSetChanged();
							stopLocation();
							isNeedFresh = true;
							mCity = null;
							startLocation();
						}
						
					
						
					}
				});
				
				//加载进度条
				ProgressBar pbLocate = (ProgressBar) convertView.findViewById(com.sydanix.icommunity.R.id.pbLocate);
				
				// The hint, city text and spinner are set from the current status on each redraw;
				// no branch matches UNLOCATE, so the inflated layout is shown as is.
				if(getLocationStatus() == LOCATE_PROCESS_LOCATING){	
					//定位中					
					locateHint.setText("正在定位");					
					cityTv.setVisibility(View.GONE);
					pbLocate.setVisibility(View.VISIBLE);
				}else if(getLocationStatus()==LOCATE_PROCESS_SUCCESS){
					//定位成功
					locateHint.setText("当前定位城市");
					
					cityTv.setVisibility(View.VISIBLE);
					cityTv.setText(mCity.getName());
					cityTv.setTag(mCity);
					
					// Redrawing the row after a success also stops the client, on top of the stop
					// already done in the callback.
					stopLocation();
					pbLocate.setVisibility(View.GONE);
				}else if(getLocationStatus()==LOCATE_PROCESS_FAIL){
					//未定位到城市
					locateHint.setText("未定位到城市,请选择");
					
					cityTv.setVisibility(View.VISIBLE);
					cityTv.setText("重新选择");

					pbLocate.setVisibility(View.GONE);
				}
				
			}else if(type==1){
				//最近访问
				convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_recent_city, null);
				
				//最近访问城市
				GridView recent_city = (GridView) convertView.findViewById(com.sydanix.icommunity.R.id.recent_city);
				// Recent-city clicks pick from mHisCitys by grid position, record the city as
				// recent and dismiss the popup.
				recent_city.setAdapter(new HisCityAdapter(mContext,mHisCitys));
				recent_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						mCity = mHisCitys.get(position);
						Toast.makeText(mContext, mCity.getName(), Toast.LENGTH_SHORT).show();
						City.updateRecentCity(mContext, mCity);
						locationPW.dismiss();					
					}
				});
				
				//最近访问的城市
				TextView recentHint = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.recentHint);
				recentHint.setText("最近访问的城市");
			}else if(type==2){
				convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_recent_city, null);
				//热门城市列表
				GridView recent_city = (GridView) convertView.findViewById(com.sydanix.icommunity.R.id.recent_city);
				// Hot-city row reuses the recent-city layout; only the adapter, click list and
				// title differ.
				recent_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						mCity = mHotCitys.get(position);
						Toast.makeText(mContext, mCity.getName(), Toast.LENGTH_SHORT).show();
						City.updateRecentCity(mContext, mCity);
						locationPW.dismiss();	
					}
				});			
				recent_city.setAdapter(new HotCityAdapter(mContext,mHotCitys));
				
				//热门城市
				TextView recentHint = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.recentHint);
				recentHint.setText("热门城市");
			}else if(type==3){
				// Title row for the full list; it carries no data and no click handling.
				convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item_total, null);
			}else{	
			
				// City rows reuse convertView through the ViewHolder stored in its tag, which is
				// why all of them share one view type.
				ViewHolder holder = null;
				if (convertView == null) {		
					convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.alpha);
					holder.name = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
            	if(position>=1){           		           	            	
	                holder.name.setText(mAllCitys.get(position).getName()); 
	                // A letter header is shown only on the first row of each group: previous
	                // "beijing" gives "B" and current "changsha" gives "C", so "C" is shown; at
	                // position 4 the previous row is header "3", labelled "全部", so the first city
	                // always shows its letter.
	                String currentStr = getAlpha(mAllCitys.get(position).getPinyi());   //当前分组头
	                String previewStr = (position - 1) >= 0 ? getAlpha(mAllCitys.get(position - 1).getPinyi()) : " ";  //上一个分组头 若是第一个 则默认为空格
	                if (!previewStr.equals(currentStr)) {
	                    holder.alpha.setVisibility(View.VISIBLE);
	                    holder.alpha.setText(currentStr);
	                } else {
	                    holder.alpha.setVisibility(View.GONE);
	                }
                }
  
			}
			return convertView;
		}
		
		private class ViewHolder {
		    TextView alpha;
		    TextView name;
		}
	}
	

	//搜索城市
	private class SearchCityListAdapter extends BaseAdapter {
		/**
		 * Shows the filter's latest results; starts with an empty list until the first search is
		 * published.
		 */
		private LayoutInflater mLayoutInflater;
		private List<City> mSearchCitys = new ArrayList<City>();

		public SearchCityListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSearchCitys.size();
		}

		public void updateData(List<City> citys) {
			this.mSearchCitys = citys;
		}

		@Override
		public City getItem(int position) {
			return mSearchCitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.abc_city_chooser_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(com.sydanix.icommunity.R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound; the search rows never show the letter header.
			holder.name.setText(mSearchCitys.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}
	

    
    
    /**
     * Letters with no entry in alphaIndexer are ignored, so touching a letter that has no cities
     * neither scrolls nor shows the overlay.
     */
    private class LetterListViewListener implements CityLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCityListView.setSelection(position);
                mOverlayTv.setText(s);
                mOverlayTv.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the overlay up for a
                // full second after the last touch.
                mHandler.removeCallbacks(mOverlayThread);
                mHandler.postDelayed(mOverlayThread, 1000);
            }
		}
    }
    
	/** 
	 * ************************************************************************************************************************** 
	 *  逻辑
	 * **************************************************************************************************************************
	 */
    public LocationUtil(Context context,boolean isPopWin){
    	// Only this constructor sets the inflater and, when isPopWin is true, builds the popup;
    	// popup methods need that popup to exist.
    	mContext = context;
    	mLayoutInflater = LayoutInflater.from(context);
    	
    	if(isPopWin){
    		initPopWinChooseCity();
    	}
    }
    
    
    /**
     * Location-only use: no popup or inflater is created, so setPopWinshowAsDropDown cannot be
     * used with this instance.
     */
    public LocationUtil(Context context){
    	mContext = context;
    }
    

	public void setPopWinshowAsDropDown(View v) {
		// Requires the popup built by the two-argument constructor with isPopWin true.
		locationPW.showAsDropDown(v);
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(Window mWindow,float bgAlpha) {
		// Changes the given window's overall transparency, e.g. 0.5f makes the whole window half
		// transparent and 1.0f restores it.
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mWindow.setAttributes(lp);
	}
	
	/**
	 * public method  
	 */
	public void setOnReceiveLocation(OnReceiveLocationListener receiveLocationListener){
		// Must be set before startLocation, since the location callback calls it unguarded.
		mReceiveLocationListener = receiveLocationListener;
	}
	
	public void setOnChooseCityWinDismiss(OnChooseCityWinDismissListener mChooseCityWinDismissListener){
		this.mChooseCityWinDismissListener = mChooseCityWinDismissListener;
	}
	
	public void setShowDialog(boolean showDialog){
		// Read only at the next start, when the loading dialog is shown or not.
		this.mShowDialog  = showDialog;
	}
	
	public int getLocationStatus(){
		return mLocationStatus;
	}

	public void startLocation(){
		initLocation();
	}
	
	public void stopLocation(){
		// Needs a client, so startLocation must have run at least once before this.
		mLocationClient.stop();
	}
	
	/**
	 * Private method
	 * 
	 * 初始化百度定位
	 * 	定位模式设计为高精度
	 * 	
	 */
	private void initLocation(){
		// Guards against a second client being made while one is still locating; any other status,
		// including FAIL, allows a fresh start.
		if(mLocationStatus==LOCATE_PROCESS_LOCATING){
			return;
		}
				
		// A new dialog is made even when it will not be shown, because the callback always checks
		// it before dismissing.
		mLoadingDialog = new LoadingDialog(mContext);
		if(mShowDialog){
			mLoadingDialog.setLoadingText("定位中...");
			mLoadingDialog.show();
		}
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);   // 打开Gps
		option.setCoorType("bd09ll");  // 设置坐标类型
		// Asks for a new fix every 1000 ms, which is why the callback stops the client itself once
		// a city arrives.
		option.setScanSpan(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Set last, after the client has started, so the status reads LOCATING while waiting for
		// the callback.
		mLocationStatus = LOCATE_PROCESS_LOCATING;    //定位中
	}
	
	
	
	private void initPopWinChooseCity(){
		//view
		View view = mLayoutInflater.inflate(com.sydanix.icommunity.R.layout.pop_win_city_chooser, null);
        // The popup fills its parent and is focusable, which lets the search EditText take focus
        // and keyboard input.
        locationPW =  new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,true);
        
        //monitor
        locationPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(mChooseCityWinDismissListener!=null){
					mChooseCityWinDismissListener.onDismiss(mCity);
				}
			}
		});
        
       //click event
		ImageView finish = (ImageView) view.findViewById(com.sydanix.icommunity.R.id.back_iv);
        finish.setOnClickListener(new View.OnClickListener() {  		
    		@Override
    		public void onClick(View arg0) {
    			locationPW.dismiss();			
    		}
    	});
        
		// The Handler binds to the looper of the thread that builds the popup and is used only for
		// the delayed overlay hide.
		mSharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mOverlayThread = new OverlayThread();
		mHandler = new Handler();
		mSearchEt = (EditText) view.findViewById(com.sydanix.icommunity.R.id.search_et);     
		mSearchEt.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text restores the letter bar and the full list; any text hides the
				// bar and filters instead.
				if(TextUtils.isEmpty(s)){
					mCityLetterListView.setVisibility(View.VISIBLE);
					mCityListView.setAdapter(mCityAdapter);
				}else{
					mCityLetterListView.setVisibility(View.GONE);
					// The filter is null until the city list has loaded; the load callback re-runs
					// the search if text was typed before then.
					if(mSearchCityFilter!=null){
						mSearchCityFilter.filter(s);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		mCityListView = (ListView) view.findViewById(com.sydanix.icommunity.R.id.city_list);	
		mCityLetterListView = (CityLetterListView) view.findViewById(com.sydanix.icommunity.R.id.city_letter_list_view);	
		mCityLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mOverlayTv = (TextView) view.findViewById(com.sydanix.icommunity.R.id.overlay);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				Adapter mAdapter = adapter.getAdapter();
				if(mAdapter instanceof CityListAdapter){
					// Header rows 0 to 3 handle their own clicks, so taps on them are ignored
					// here.
					if(position>=4){
						mCity = mAllCitys.get(position);
						Toast.makeText(mContext, mCity.getName(), Toast.LENGTH_SHORT).show();
						City.updateRecentCity(mContext, mCity);
						locationPW.dismiss();	
					}
				}else if(mAdapter instanceof SearchCityListAdapter){
				
					// Search rows pick from the adapter's current results, since their positions
					// do not match mAllCitys.
					SearchCityListAdapter mSearchCityListAdapter = (SearchCityListAdapter) mAdapter;
					mCity = mSearchCityListAdapter.getItem(position);
					Toast.makeText(mContext, mCity.getName(), Toast.LENGTH_SHORT).show();
					City.updateRecentCity(mContext, mCity);
					locationPW.dismiss();
					
				}

			}    	
		});
		
		// The loading view is shown whenever the list's current adapter has no rows, e.g. a search
		// with no match; the main adapter always has its four headers.
		mLoadingView= (LoadingView) view.findViewById(android.R.id.empty);
		mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		mCityListView.setEmptyView(mLoadingView);
		
		
		//init data
		initHotCity();
		initHisCity();
		initAllCity();
		
		// The adapter holds the same list objects, so the later addAll plus notifyDataSetChanged
		// update it in place.
		mCityAdapter = new CityListAdapter(mContext,mAllCitys ,mHotCitys,mHisCitys);
		mCityListView.setAdapter(mCityAdapter);
		mSearchCityListAdapter  = new SearchCityListAdapter(mContext);
	}
	
	private void initAllCity(){
		// Header placeholders whose second argument is "0" to "3"; getAlpha turns those strings
		// into the header labels, so the letter bar can jump to them.
		City dingWei = new City("定位","0");
		mAllCitys.add(dingWei);
		City zuijin = new City("最近","1");
		mAllCitys.add(zuijin);
		City resou = new City("热门","2");
		mAllCitys.add(resou);
		City quanbu = new City("全部","3");
		mAllCitys.add(quanbu);
		
		
		// City.getAllCitys runs on a new thread and the result is delivered on the main thread,
		// where it uses mCityAdapter and mSearchEt, both assigned in initPopWinChooseCity.
		Flowable.just(mContext).map(new Function<Context, List<City>>() {

			@Override
			public List<City> apply(Context context) throws Exception {
				return City.getAllCitys(context);
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<City>>() {

			@Override
			public void accept(List<City> dataList) throws Exception {
				// Only the loaded cities are sorted, so the four headers stay at positions 0 to 3
				// once the cities are appended.
				Collections.sort(dataList, comparator);
				mSearchCityFilter = new SearchCityFilter(dataList);
				mAllCitys.addAll(dataList);
				// Must follow addAll so the indexer sees the real positions of the appended
				// cities.
				buildAlphaIndexer();
				mCityAdapter.notifyDataSetChanged();
				if(!TextUtils.isEmpty(mSearchEt.getText())){
					mSearchCityFilter.filter(mSearchEt.getText());
				}
			}
		});
	}
	
	/**
	 * Records the first position of each group run, e.g. headers give "定位" 0, "最近" 1, "热门" 2, "全部"
	 * 3, and a first "A" city at 4 gives "A" 4; existing keys are overwritten, never cleared.
	 */
	private void buildAlphaIndexer(){
		for (int i = 0; i < mAllCitys.size(); i++) {
			String currentStr = getAlpha(mAllCitys.get(i).getPinyi());
			String previewStr = (i - 1) >= 0 ? getAlpha(mAllCitys.get(i - 1).getPinyi()) : " ";
			if (!previewStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
	}
	
	private Comparator<City> comparator = new Comparator<City>() {

		@Override
		public int compare(City lhs, City rhs) {
			// Compares only the first character of the pinyin, so every city needs a non-empty
			// pinyin; Collections.sort is stable, so cities sharing a first letter keep their
			// loaded order.
			String start = lhs.getPinyi().substring(0, 1);
			String end = rhs.getPinyi().substring(0, 1);
			int result = start.compareTo(end);
			if (result == 0) {
				return start.compareTo(end);
			} else {
				return result;
			}
		}
	};

	
	/**
	 * Fixed list of eleven hot cities, each built with "2" as the second argument and its own code
	 * as the third.
	 */
	private void initHotCity(){
		City shanghai = new City("上海","2","310000");
		mHotCitys.add(shanghai);
		
		City beijing = new City("北京","2","110000");
		mHotCitys.add(beijing);
		
		City guangzhou = new City("广州","2","440100");
		mHotCitys.add(guangzhou);
				
		City shenzhen = new City("深圳","2","440300");
		mHotCitys.add(shenzhen);
		
		City wuhan = new City("武汉","2","420100");
		mHotCitys.add(wuhan);
		
		City tianjin = new City("天津","2","120000");
		mHotCitys.add(tianjin);
		
		City xian = new City("西安","2","610100");
		mHotCitys.add(xian);
		
		City nanjing = new City("南京","2","320100");
		mHotCitys.add(nanjing);
		
		City hangzhou = new City("杭州","2","330100");
		mHotCitys.add(hangzhou);
		
		City chengdu = new City("成都","2","510100");
		mHotCitys.add(chengdu);
		
		City chongqing = new City("重庆","2","500000");
		mHotCitys.add(chongqing);
	}
	
	private void initHisCity(){
		// Cleared first so a repeat call does not duplicate entries from City.getRecentCity.
		mHisCitys.clear();
		mHisCitys.addAll(City.getRecentCity(mContext));
	}
	

	
	
	/**
	 * Gives the group label for a pinyin: null or blank gives "#", a leading ASCII letter gives it
	 * in upper case ("beijing" gives "B"), "0" to "3" give the header labels, and anything else,
	 * e.g. "9abc", gives "#".
	 */
	private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else{
        	// These checks compare the whole untrimmed string, so only exactly "0" to "3" map to
        	// header labels.
        	if(str.equals("0")){
        		return "定位";
        	}else if(str.equals("1")){
        		return "最近";
        	}else if(str.equals("2")){
        		return "热门";
        	}else if(str.equals("3")){
        		return "全部";
        	}else{
        		return "#";
        	}        	
        }
    }
}

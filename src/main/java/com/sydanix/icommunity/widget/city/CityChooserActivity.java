/*
 * Lets the user pick a city and returns it to the caller as a "data" extra with RESULT_OK, after
 * recording it through City.updateRecentCity. One ListView shows four header rows (located city,
 * recent cities, hot cities, an "all" label) followed by every city sorted by pinyin initial; all
 * live in mAllCitys so list positions match its indexes. CityListAdapter's constructor fills
 * alphaIndexer, which the letter strip uses to jump to a section. Typing in the search box swaps
 * in SearchCityListAdapter through SearchCityFilter, and clearing it swaps the full adapter back.
 * The location listener sets mLocateProcess and re-sets the adapter so the first row redraws with
 * the outcome.
 */
package com.sydanix.icommunity.widget.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 选择城市页面
 */
public class CityChooserActivity extends Activity {

	private static final Log logger = LogFactory
			.getLog(CityChooserActivity.class);

	private static final String PREF_NAME = "mh_city_chooser_pref";

	/**
	 * States of the located-city row: it starts at LOCATING, the location listener moves it to
	 * SUCCESS or FAIL, and tapping retry on FAIL moves it back to LOCATING.
	 */
	private static final int LOCATE_PROCESS_LOCATING = 1;
	private static final int LOCATE_PROCESS_SUCCESS = 2;
	private static final int LOCATE_PROCESS_FAIL = 3;

	/**
	 * 所有的城市
	 */
	private List<City> mAllCitys = new ArrayList<City>();

	/**
	 * 热门城市
	 */
	private List<City> mHotCitys = new ArrayList<City>();

	/**
	 * 最近访问的城市
	 */
	private List<City> mHisCitys = new ArrayList<City>();

	private SharedPreferences mSharedPreferences;

	private EditText mSearchEt;

	private ListView mCityListView;

	private CityLetterListView mCityLetterListView;

	/**
	 * 城市数据适配器
	 */
	private CityListAdapter mCityAdapter;

	/**
	 * Maps a section label (an uppercase letter, "#" or a header label such as "定位") to the first
	 * position in mAllCitys carrying that label; filled by the CityListAdapter constructor and
	 * read by LetterListViewListener.
	 */
	private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	/**
	 * Posted on mHandler to hide the overlay letter once the letter strip has gone untouched for a
	 * second.
	 */
	private OverlayThread mOverlayThread;

	private Handler mHandler;

	private TextView mOverlayTv;

	private TextView mBackTv;

	private LoadingView mLoadingView;

	private LocationClient mLocationClient;

	/**
	 * Read by getView for row 0 and by that row's click listener, so every change here must be
	 * followed by a redraw of the list.
	 */
	private int mLocateProcess = LOCATE_PROCESS_LOCATING;

	/**
	 * 当前城市
	 */
	private City mCurrentCity;

	/**
	 * 是否需要更新当前城市信息
	 */
	private boolean isNeedFresh = true;

	/**
	 * 搜索城市时的过滤器
	 */
	private SearchCityFilter mSearchCityFilter;

	/**
	 * 搜索城市后的列表适配器
	 */
	private SearchCityListAdapter mSearchCityListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_city_chooser);
		((ICApp) getApplicationContext()).allAct.add(this);

		setTitle("切换城市");

		initView();
	}

	private void initView() {
		// Everything is built here in order: the three init calls must run before CityListAdapter
		// is created, because its constructor reads mAllCitys to build alphaIndexer.
		mSharedPreferences = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		mOverlayThread = new OverlayThread();
		mHandler = new Handler();

		mBackTv = (TextView) findViewById(R.id.back_tv);
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the full adapter and letter strip; other text hides the
				// strip and starts the filter, whose publishResults swaps the list to the search
				// adapter.
				if (TextUtils.isEmpty(s)) {
					mCityLetterListView.setVisibility(View.VISIBLE);
					mCityListView.setAdapter(mCityAdapter);
				} else {
					mCityLetterListView.setVisibility(View.GONE);
					mSearchCityFilter.filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mCityListView = (ListView) findViewById(R.id.city_list);
		mCityLetterListView = (CityLetterListView) findViewById(R.id.city_letter_list_view);
		mCityLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		mOverlayTv = (TextView) findViewById(R.id.overlay);

		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter currently set on the list decides how a position maps to a city.
				Adapter adapter = parent.getAdapter();
				if (adapter instanceof CityListAdapter) {
					// Positions 0 to 3 are the header rows; their own views handle taps, so a tap
					// on the row itself is ignored.
					if (position < 4) {
						return;
					}
					// The full adapter shows mAllCitys unchanged, so the list position is an index
					// into it.
					City city = mAllCitys.get(position);
					Toast.makeText(getApplicationContext(), city.getName(),
							Toast.LENGTH_SHORT).show();

					// 保存到最新访问的城市记录中
					City.updateRecentCity(CityChooserActivity.this, city);

					Intent intent = new Intent();
					intent.putExtra("data", city);
					CityChooserActivity.this.setResult(Activity.RESULT_OK,
							intent);
					finish();
				} else if (adapter instanceof SearchCityListAdapter) {
					// Search positions index the filtered list, not mAllCitys.
					City city = ((SearchCityListAdapter) adapter)
							.getItem(position);
					Toast.makeText(getApplicationContext(), city.getName(),
							Toast.LENGTH_SHORT).show();

					// 保存到最新访问的城市记录中
					City.updateRecentCity(CityChooserActivity.this, city);

					Intent intent = new Intent();
					intent.putExtra("data", city);
					CityChooserActivity.this.setResult(Activity.RESULT_OK,
							intent);
					finish();
				}
			}
		});

		// Shown by the ListView only while the current adapter has no rows, such as a search with
		// no match.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		mCityListView.setEmptyView(mLoadingView);

		// initAllCity also creates mSearchCityFilter, which must exist before the first character
		// is typed.
		initHotCity();
		initHisCity();
		initAllCity();

		mCityAdapter = new CityListAdapter(this, mAllCitys, mHotCitys,
				mHisCitys);
		mCityListView.setAdapter(mCityAdapter);

		mSearchCityListAdapter = new SearchCityListAdapter(this);

		// With a scan span of 1000 the client reports repeatedly until stopped; the listener acts
		// on only one report per start because of isNeedFresh.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		// Stops location reports so the listener does not run after the activity is gone.
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 初始化所有城市
	 */
	private void initAllCity() {
		// Four placeholder entries fill positions 0 to 3 so that list positions and mAllCitys
		// indexes line up; getAlpha maps the strings "0" to "3" to these four labels.
		City current = new City("定位", "0");
		mAllCitys.add(current);
		City recent = new City("最近", "1");
		mAllCitys.add(recent);
		City hot = new City("热门", "2");
		mAllCitys.add(hot);
		City total = new City("全部", "3");
		mAllCitys.add(total);
		// Only the real cities go to the filter, so search results never contain the header
		// placeholders.
		List<City> cityList = City.getAllCitys(this);
		Collections.sort(cityList, comparator); // 按拼音首字母排序
		mSearchCityFilter = new SearchCityFilter(cityList);
		mAllCitys.addAll(cityList);
	}

	/**
	 * 定义热门城市
	 */
	private void initHotCity() {
		// A fixed list shown in the hot-city grid of row 2.
		City shanghai = new City("上海", "2", "310000");
		mHotCitys.add(shanghai);
		City beijing = new City("北京", "2", "110000");
		mHotCitys.add(beijing);
		City guangzhou = new City("广州", "2", "440100");
		mHotCitys.add(guangzhou);
		City shenzhen = new City("深圳", "2", "440300");
		mHotCitys.add(shenzhen);
		City wuhan = new City("武汉", "2", "420100");
		mHotCitys.add(wuhan);
		City tianjin = new City("天津", "2", "120000");
		mHotCitys.add(tianjin);
		City xian = new City("西安", "2", "610100");
		mHotCitys.add(xian);
		City nanjing = new City("南京", "2", "320100");
		mHotCitys.add(nanjing);
		City hanzhou = new City("杭州", "2", "330100");
		mHotCitys.add(hanzhou);
		City chengdu = new City("成都", "2", "510100");
		mHotCitys.add(chengdu);
		City chongqing = new City("重庆", "2", "500000");
		mHotCitys.add(chongqing);
	}

	/**
	 * 历史访问城市初始化
	 */
	private void initHisCity() {
		// Cleared first so a repeated call does not duplicate entries.
		mHisCitys.clear();
		mHisCitys.addAll(City.getRecentCity(this));
	}

	/**
	 * 城市列表适配器
	 */
	public class CityListAdapter extends BaseAdapter {

		private Context mContext;
		private List<City> mAllCitys;
		private List<City> mHotCitys;
		private List<City> mHisCitys;
		private LayoutInflater mLayoutInflater;

		/**
		 * Five view types: 0 located city, 1 recent grid, 2 hot grid, 3 the "all" label, 4
		 * ordinary city rows.
		 */
		final int VIEW_TYPE = 5;
		ViewHolder holder;

		public CityListAdapter(Context context, List<City> allCitys,
				List<City> hotCitys, List<City> hisCitys) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mAllCitys = allCitys;
			this.mContext = context;
			this.mHotCitys = hotCitys;
			this.mHisCitys = hisCitys;

			// Records the index of the first entry of each run of equal labels. Example: if
			// positions 4 to 6 start with A and 7 starts with B, alphaIndexer gets A→4 and B→7,
			// and the headers give 定位→0 up to 全部→3. This only finds whole sections because the
			// list is sorted by initial.
			for (int i = 0; i < mAllCitys.size(); i++) {
				String currentStr = getAlpha(mAllCitys.get(i).getPinyi());
				String previousStr = (i - 1) >= 0 ? getAlpha(mAllCitys.get(
						i - 1).getPinyi()) : " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(mAllCitys.get(i).getPinyi());
					alphaIndexer.put(name, i);
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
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
			// Each header row gets its own type and every city row shares type 4, so the ListView
			// only hands back a recycled view of the same kind.
			if (position >= 4) {
				return 4;
			}
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Header rows are inflated anew on every call and ignore convertView; only type 4
			// reuses views.
			View view = null;
			int type = getItemViewType(position);
			if (type == 0) {
				view = mLayoutInflater.inflate(
						R.layout.abc_city_chooser_item_first_location, null);
				final TextView locateHint = (TextView) view
						.findViewById(R.id.locateHint);
				final TextView cityTv = (TextView) view
						.findViewById(R.id.lng_city);
				cityTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On success the tag set in the drawing branch below carries the located
						// city.
						if (mLocateProcess == LOCATE_PROCESS_SUCCESS) {
							City city = (City) cityTv.getTag();
							Toast.makeText(getApplicationContext(),
									city.getName(), Toast.LENGTH_SHORT).show();
							City.updateRecentCity(CityChooserActivity.this,
									city);

							Intent intent = new Intent();
							intent.putExtra("data", city);
							CityChooserActivity.this.setResult(
									Activity.RESULT_OK, intent);
							finish();
						} else if (mLocateProcess == LOCATE_PROCESS_FAIL) {
							mLocateProcess = LOCATE_PROCESS_LOCATING;
							mCityListView.setAdapter(mCityAdapter);
							mCityAdapter.notifyDataSetChanged();
							mLocationClient.stop();
							isNeedFresh = true;
							mCurrentCity = null;
							mLocationClient.start();
						}
					}
				});

				ProgressBar pbLocate = (ProgressBar) view
						.findViewById(R.id.pbLocate);
				if (mLocateProcess == LOCATE_PROCESS_LOCATING) {
					locateHint.setText("正在定位");
					cityTv.setVisibility(View.GONE);
					pbLocate.setVisibility(View.VISIBLE);
				} else if (mLocateProcess == LOCATE_PROCESS_SUCCESS) {
					locateHint.setText("当前定位城市");
					cityTv.setVisibility(View.VISIBLE);
					cityTv.setText(mCurrentCity.getName());
					cityTv.setTag(mCurrentCity);

					// The city is known, so further location reports are stopped once the success
					// row is drawn.
					mLocationClient.stop();
					pbLocate.setVisibility(View.GONE);
				} else if (mLocateProcess == LOCATE_PROCESS_FAIL) {
					locateHint.setText("未定位到城市,请选择");
					cityTv.setVisibility(View.VISIBLE);
					cityTv.setText("重新选择");
					pbLocate.setVisibility(View.GONE);
				}
			} else if (type == 1) {
				view = mLayoutInflater.inflate(
						R.layout.abc_city_chooser_item_recent_city, null);
				GridView grid = (GridView) view.findViewById(R.id.recent_city);
				// The grid and its click handler both read mHisCitys, so a grid position is an
				// index into that list.
				grid.setAdapter(new HisCityAdapter(mContext, mHisCitys));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						City city = mHisCitys.get(position);
						Toast.makeText(getApplicationContext(), city.getName(),
								Toast.LENGTH_SHORT).show();
						City.updateRecentCity(CityChooserActivity.this, city);

						Intent intent = new Intent();
						intent.putExtra("data", city);
						CityChooserActivity.this.setResult(Activity.RESULT_OK,
								intent);
						finish();
					}
				});
				TextView title = (TextView) view.findViewById(R.id.recentHint);
				title.setText("最近访问的城市");
			} else if (type == 2) {
				view = mLayoutInflater.inflate(
						R.layout.abc_city_chooser_item_recent_city, null);
				GridView grid = (GridView) view.findViewById(R.id.recent_city);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Looks up the tapped city by grid position in the same list
						// HotCityAdapter shows.
						City city = mHotCitys.get(position);
						Toast.makeText(getApplicationContext(), city.getName(),
								Toast.LENGTH_SHORT).show();
						City.updateRecentCity(CityChooserActivity.this, city);

						Intent intent = new Intent();
						intent.putExtra("data", city);
						CityChooserActivity.this.setResult(Activity.RESULT_OK,
								intent);
						finish();
					}
				});
				grid.setAdapter(new HotCityAdapter(mContext, mHotCitys));
				TextView title = (TextView) view.findViewById(R.id.recentHint);
				title.setText("热门城市");
			} else if (type == 3) {
				view = mLayoutInflater.inflate(
						R.layout.abc_city_chooser_item_total, null);
			} else {
				// City rows follow the usual holder pattern: inflate once, then reuse the views
				// stored in the tag.
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(
							R.layout.abc_city_chooser_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					holder.name = (TextView) convertView
							.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// 其他城市
				if (position >= 1) {
					holder.name.setText(mAllCitys.get(position).getName());
					// The letter heading is shown only on the first city of its section, the same
					// rule that builds alphaIndexer. Position 4 is compared with the "全部"
					// placeholder at 3, so the first city always shows its letter.
					String currentStr = getAlpha(mAllCitys.get(position)
							.getPinyi());
					String previousStr = (position - 1) >= 0 ? getAlpha(mAllCitys
							.get(position - 1).getPinyi()) : " ";
					if (!previousStr.equals(currentStr)) {
						holder.alpha.setVisibility(View.VISIBLE);
						holder.alpha.setText(currentStr);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}
				}
				view = convertView;
			}
			return view;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}
	}

	/**
	 * 热门城市适配器
	 */
	private class HotCityAdapter extends BaseAdapter {

		private List<City> mHotCitys;

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public HotCityAdapter(Context context, List<City> hotCitys) {
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(mContext);
			this.mHotCitys = hotCitys;
		}

		@Override
		public int getCount() {
			return mHotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a City; the grid click handlers look the city up in the
			// list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cityRoot = mLayoutInflater.inflate(
					R.layout.abc_city_chooser_item_city, null);
			TextView city = (TextView) cityRoot.findViewById(R.id.city);
			city.setText(mHotCitys.get(position).getName());
			return cityRoot;
		}

	}

	/**
	 * 最近访问城市适配器
	 */
	private class HisCityAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		private List<City> hisCitys;

		public HisCityAdapter(Context context, List<City> hisCitys) {
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(mContext);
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
			View cityRoot = mLayoutInflater.inflate(
					R.layout.abc_city_chooser_item_city, null);
			TextView city = (TextView) cityRoot.findViewById(R.id.city);
			city.setText(hisCitys.get(position).getName());
			return cityRoot;
		}
	}

	/**
	 * 搜索城市列表适配器
	 */
	private class SearchCityListAdapter extends BaseAdapter {

		private List<City> mSearchCitys;

		private LayoutInflater mLayoutInflater;

		public SearchCityListAdapter(Context context) {
			mSearchCitys = new ArrayList<City>();
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSearchCitys.size();
		}

		/**
		 * Only swaps the list reference; the caller must redraw, which publishResults does by
		 * setting the adapter again.
		 */
		public void updateData(List<City> searchCitys) {
			this.mSearchCitys = searchCitys;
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.abc_city_chooser_item, null);
				vh = new ViewHolder();
				vh.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.name.setText(mSearchCitys.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	/**
	 * 拼音排序器
	 */
	private Comparator<City> comparator = new Comparator<City>() {
		// Orders by the first pinyin character only; Collections.sort is stable, so cities with
		// the same initial keep the order they came in.
		@Override
		public int compare(City lhs, City rhs) {
			String pin1 = lhs.getPinyi().substring(0, 1);
			String pin2 = rhs.getPinyi().substring(0, 1);
			int ret = pin1.compareTo(pin2);
			if (ret == 0) {
				ret = pin1.compareTo(pin2);
			}
			return ret;
		}
	};

	/**
	 * 城市过滤器
	 */
	private class SearchCityFilter extends Filter {

		List<City> mAllCitys;

		public SearchCityFilter(List<City> cityList) {
			this.mAllCitys = cityList;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A new FilterResults and result list are made on every run, so a list already
			// handed to the adapter is never changed.
			FilterResults filterResults = new FilterResults();
			List<City> resultCitys = new ArrayList<City>();
			filterResults.values = resultCitys;

			// A city matches if its name contains the typed text or its pinyin starts with it,
			// ignoring case: typing "sh" keeps any city whose pinyin begins "SH". The else-if adds
			// each city at most once.
			for (City city : mAllCitys) {
				if (city.getName().contains(constraint)) {
					resultCitys.add(city);
				} else if (city.getPinyi().toUpperCase()
						.startsWith(constraint.toString().toUpperCase())) {
					resultCitys.add(city);
				}
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// results.values is the list built by performFiltering. Setting the adapter
			// again redraws the list with the new data.
			mSearchCityListAdapter.updateData((List<City>) results.values);
			mCityListView.setAdapter(mSearchCityListAdapter);
		}
	}

	/**
	 * 获取汉语拼音的第一个字母
	 */
	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		// Returns "#" for null or blank input, the uppercase first letter when the text starts
		// with a Latin letter, a header label for the markers "0" to "3", and "#" for anything
		// else.
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// Example: "beijing" gives "B", "3" gives "全部", and "9abc" gives "#".
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else if (str.equals("0")) {
			return "定位";
		} else if (str.equals("1")) {
			return "最近";
		} else if (str.equals("2")) {
			return "热门";
		} else if (str.equals("3")) {
			return "全部";
		} else {
			return "#";
		}
	}

	private class LetterListViewListener implements
			CityLetterListView.OnTouchingLetterChangedListener {
		@SuppressLint("DefaultLocale")
		@Override
		public void onTouchingLetterChanged(String s) {
			// A letter with no cities has no entry in alphaIndexer, so touching it neither scrolls
			// nor shows the overlay.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityListView.setSelection(position);
				mOverlayTv.setText(s);
				mOverlayTv.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting a new one restarts the one-second timer
				// on each letter change.
				mHandler.removeCallbacks(mOverlayThread);
				mHandler.postDelayed(mOverlayThread, 1000);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Runs on the main thread through mHandler; the class is a Runnable, not a separate
			// thread.
			mOverlayTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			logger.debug("定位城市：city=" + location.getCity());

			// The flag is cleared before the result is handled, so later periodic reports leave
			// the state alone until a retry sets it again.
			if (isNeedFresh) {
				isNeedFresh = false;
				if (location.getCity() == null) {
					mLocateProcess = LOCATE_PROCESS_FAIL;
				} else {
					// The city is looked up by the location's city code; no match also counts as
					// failure.
					mCurrentCity = City.getCity(CityChooserActivity.this,
							location.getCityCode());
					if (mCurrentCity == null) {
						logger.error("数据库城市数据不全");
						mLocateProcess = LOCATE_PROCESS_FAIL;
					} else {
						mLocateProcess = LOCATE_PROCESS_SUCCESS;
					}
				}
				// Re-setting the adapter makes getView redraw row 0 with the new state.
				mCityListView.setAdapter(mCityAdapter);
			}
		}
	}

}

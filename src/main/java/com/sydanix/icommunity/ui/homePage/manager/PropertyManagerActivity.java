/*
 * Runs the community home screen: a pull-to-refresh, paged list of community bulletins plus a
 * swipeable grid of service shortcuts whose entries come from the server. onLoggedCreate builds
 * the views and dialogs, then sends the menu request and the first bulletin request through
 * Netroid. One NetResponseListener class handles both replies, using its type flag to decide which
 * branch runs. Bulletin replies fill the bulletins list, using mStart as the paging offset and
 * needRefresh to choose between replacing and appending. Menu replies rebuild the pager through
 * createView. Both requests are built from the one shared params map.
 */
package com.sydanix.icommunity.ui.homePage.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Bulletin;
import com.sydanix.icommunity.data.MenuItem;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.ui.homePage.door.VisitorActivity;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.ReportActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.NeighbourActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;
import com.sydanix.icommunity.ui.mine.member.MemberActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyAmountActivity;
import com.sydanix.icommunity.util.ImageKit;
import com.sydanix.icommunity.widget.adapter.BaseViewPagerAdapter;
import com.sydanix.icommunity.widget.adapter.BulletinAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class PropertyManagerActivity extends LoggedActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private LoadingDialog loadingDialog;
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	/**
	 * Passed to NetResponseListener so a reply is routed to the bulletin branch; it must differ
	 * from MENU_LIST.
	 */
	private int BULLETIN = 0;  // 获取小区公告的标记
	/**
	 * Routes a reply to the menu branch, which replaces menuItems and redraws the pager.
	 */
	private int MENU_LIST = 1; // 获取菜单列表的标记
	private LayoutInflater mLayoutInflater;

	/**
	 * Used when opening a bulletin's detail page; onActivityResult reloads on RESULT_OK whatever
	 * the request code was.
	 */
	public static final int REQUEST_CODE_REFRESH = 1;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	private XListView bulletinXLV;
	/**
	 * True means the next successful bulletin reply clears the list before adding rows; false
	 * means the rows are appended.
	 */
	private boolean needRefresh = true;
	private BulletinAdapter bulletinAdapter;

	private List<Bulletin> bulletins = new ArrayList<Bulletin>();
	private TextView bulletinTV, feeTV, memberTV, repairTV, reportTV;
	private TextView adviceTV, houseTV, visitorTV, neighbourTV;
	private Intent turnBulletin, turnMember, turnToSwitch, turnToAuth;
	private Intent turnToAdvice, turnToRepair, turnReport, turnHouse;
	private Intent turnReward, turnSwitch, turnBulletinDetail;
	private AlertDialog mAuthDialog, mSwitchDialog;
	private Intent turnToFee, turnToVisitor, turnNeighbour;
	private LoadingView loadingView;

	private ViewPager menuVP;
	private List<View> viewList = new ArrayList<>();
	private RadioGroup communityRG;
	private List<MenuItem> menuItems = new ArrayList<>();
	/**
	 * Cell size, full page count and leftover item count, all recomputed by each createView call.
	 */
	private int menuWidth, menuHeight, vpSize, remainNum;
	private BaseViewPagerAdapter viewPagerAdapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result reloads the bulletins from offset 0.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
			onRefresh();
	}

	private void initView()
	{
		loadingDialog = new LoadingDialog(this);
		mImageLoader = ImageLoader.getInstance();
		// Images are scaled to the exact target size and stored as RGB_565, which uses half the
		// memory of ARGB_8888. Empty or failed URIs show the placeholder.
		mImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mLayoutInflater = LayoutInflater.from(this);

		// The intents are built once and reused; turnBulletinDetail has its bulletinId extra
		// overwritten on each tap.
		turnSwitch = new Intent(this, SwitchCommunityActivity.class);
		turnBulletin = new Intent(this, BulletinActivity.class);
		turnMember = new Intent(this, MemberActivity.class);
		turnHouse = new Intent(this, CommunityActivity.class);
		turnReport = new Intent(this, ReportActivity.class);
		turnToRepair = new Intent(this, RepairActivity.class);
		turnToAdvice = new Intent(this, AdviceActivity.class);
		turnToFee = new Intent(this, PropertyFeeActivity.class);
		turnReward = new Intent(this, PropertyAmountActivity.class);
		turnToVisitor = new Intent(this, VisitorActivity.class);
		turnNeighbour = new Intent(this, NeighbourActivity.class);
		turnBulletinDetail = new Intent(this, BulletinDetailActivity.class);

		setOnTitleLClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title's left action always opens the community switcher, with no dialog
				// first.
				startActivity(turnSwitch);
			}
		});

		visitorTV = (TextView) findViewById(R.id.tv_visitor);
		visitorTV.setOnClickListener(this);
		feeTV = (TextView) findViewById(R.id.tv_fee);
		feeTV.setOnClickListener(this);
		adviceTV = (TextView) findViewById(R.id.tv_advice);
		adviceTV.setOnClickListener(this);
		repairTV = (TextView) findViewById(R.id.tv_repair);
		repairTV.setOnClickListener(this);
		reportTV = (TextView) findViewById(R.id.tv_report);
		reportTV.setOnClickListener(this);
		houseTV = (TextView) findViewById(R.id.tv_house);
		houseTV.setOnClickListener(this);
		memberTV = (TextView) findViewById(R.id.tv_member);
		memberTV.setOnClickListener(this);
		bulletinTV = (TextView) findViewById(R.id.tv_bulletin);
		bulletinTV.setOnClickListener(this);
		neighbourTV = (TextView) findViewById(R.id.tv_neighbours);
		neighbourTV.setOnClickListener(this);
		bulletinXLV = (XListView) findViewById(R.id.xlv_bulletin);
		// This activity receives the list's refresh and load-more callbacks, which reset or keep
		// the paging offset.
		bulletinXLV.setXListViewListener(this);
		bulletinXLV.setPullLoadEnable(true);
		bulletinXLV.setPullRefreshEnable(true);

		loadingView = (LoadingView) this.findViewById(android.R.id.empty);
		// The loading view stands in while bulletins is empty, and it also shows the empty,
		// no-network and failure states set by the listener.
		bulletinXLV.setEmptyView(loadingView);
		bulletinAdapter = new BulletinAdapter(this, bulletins);
		bulletinXLV.setAdapter(bulletinAdapter);

		bulletinXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted by one from bulletins, so tapping position 3 opens
				// bulletins.get(2).
				turnBulletinDetail.putExtra("bulletinId",
						bulletins.get(position - 1).getBulletinId());
				startActivityForResult(turnBulletinDetail, REQUEST_CODE_REFRESH);
			}
		});

		// Category 2 users lose seven shortcuts, while fee and bulletin stay usable. This must run
		// after setOnClickListener, which makes a view clickable again.
		if (UserInfo.getUserInfo().getUserCategory() == 2) {
			visitorTV.setClickable(false);
			adviceTV.setClickable(false);
			repairTV.setClickable(false);
			reportTV.setClickable(false);
			houseTV.setClickable(false);
			memberTV.setClickable(false);
			neighbourTV.setClickable(false);
		}

		menuVP = (ViewPager) findViewById(R.id.community_menu_vp);
		// The RadioGroup holds one dot per menu page and is filled by createView.
		communityRG = (RadioGroup) findViewById(R.id.rg_community_viewpager);
	}

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		// The layout has to be set before initView runs findViewById. The dialogs are built after
		// initView because they need mLayoutInflater.
		setContentView(R.layout.activity_property_manager);

		initView();
		initAuthDialog();
		initSwitchDialog();

		// The menu and bulletin requests are sent back to back, and each reply takes its own
		// branch by type.
		getMenuList();
		onRefresh();
	}

	private void getData() {
		// The map is not cleared here, so any userId and type left by getMenuList go out with the
		// bulletin request too.
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		// An empty community id is still sent; a reply with zero rows and total 0 then shows the
		// empty state.
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_BULLETIN,
				params, new NetResponseListener(BULLETIN)));
	}

	private void getMenuList() {
		// Clearing first drops the paging keys from an earlier bulletin request, so the menu
		// request carries only userId and type.
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("type", 1);

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_MENU_LIST, params,
				new NetResponseListener(MENU_LIST)));
	}

	@Override
	public void onRefresh() {
		// Restarting at offset 0 with needRefresh set makes the reply replace the list instead of
		// appending to it.
		mStart = 0;
		needRefresh = true;
		getData();
	}

	@Override
	public void onLoadMore() {
		// mStart is kept as the success branch last advanced it, so the next page starts after the
		// rows already shown.
		needRefresh = false;
		getData();
	}

	/**
	 * 身份验证 dialog
	 */
	private void initAuthDialog() {
		// Authentication is done from the community screen, the same screen that the house
		// shortcut opens.
		turnToAuth = new Intent(this, CommunityActivity.class);
		View view = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
		TextView mTView = (TextView) view.findViewById(R.id.cancel_tv);
		mTView.setText("再想想");
		mTView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAuthDialog.dismiss();
			}
		});
		// mTView is reused for the confirm button once the cancel button is wired.
		mTView = (TextView) view.findViewById(R.id.confirm_tv);
		mTView.setText("现在去");
		mTView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToAuth);
				mAuthDialog.dismiss();
			}
		});
		contentTV.setText("您选择的服务需要住户认证");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		mAuthDialog = builder.create();
	}

	/**
	 * 切换社区 dialog
	 */
	private void initSwitchDialog() {
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		View view = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
		TextView mTView = (TextView) view.findViewById(R.id.cancel_tv);
		mTView.setText("再想想");
		mTView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchDialog.dismiss();
			}
		});
		mTView = (TextView) view.findViewById(R.id.confirm_tv);
		mTView.setText("现在去");
		mTView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToSwitch);
				mSwitchDialog.dismiss();
			}
		});
		contentTV.setText("是否切换到已认证的小区?");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		mSwitchDialog = builder.create();
	}

	@Override
	public void onClick(View v) {
		// Advice, repair, report and visitor are gated in the same way. With no current community
		// the switch dialog appears; with a community but no successful authentication the auth
		// dialog appears; only then does the screen open. Other shortcuts open directly.
		switch (v.getId()) {
		case R.id.tv_advice:
			if (TextUtils.isEmpty(UserInfo.getUserInfo()
					.getCurCommunityId())) {
				mSwitchDialog.show();
			} else {
				if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
					mAuthDialog.show();
				} else
					startActivity(turnToAdvice);
			}
			break;
		case R.id.tv_bulletin:
			startActivity(turnBulletin);
			break;
		case R.id.tv_fee:
			// The fee shortcut opens turnReward (PropertyAmountActivity), not turnToFee.
			startActivity(turnReward);
			break;
		case R.id.tv_house:
			startActivity(turnHouse);
			break;
		case R.id.tv_member:
			startActivity(turnMember);
			break;
		case R.id.tv_neighbours:
			startActivity(turnNeighbour);
			break;
		case R.id.tv_repair:
			if (TextUtils.isEmpty(UserInfo.getUserInfo()
					.getCurCommunityId())) {
				mSwitchDialog.show();
			} else {
				if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
					mAuthDialog.show();
				} else
					startActivity(turnToRepair);
			}
			break;
		case R.id.tv_report:
			if (TextUtils.isEmpty(UserInfo.getUserInfo()
					.getCurCommunityId())) {
				mSwitchDialog.show();
			} else {
				if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
					mAuthDialog.show();
				} else
					startActivity(turnReport);
			}
			break;
		case R.id.tv_visitor:
			if (TextUtils.isEmpty(UserInfo.getUserInfo()
					.getCurCommunityId())) {
				mSwitchDialog.show();
			} else {
				if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
					mAuthDialog.show();
				} else
					startActivity(turnToVisitor);
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the title picks up a community chosen in the switcher and
		// falls back to the prompt text when the name is empty.
		setTitle(TextUtils.isEmpty(UserInfo.getUserInfo()
				.getCurCommunityName()) ? "选择小区" : UserInfo.getUserInfo()
				.getCurCommunityName());
	}

	/**
	 * 根据菜单列表重新画菜单
	 */
	private void createView(List<MenuItem> menuItems) {
		// Clearing old pages and dots first stops a second menu reply from duplicating them.
		viewList.clear();
		communityRG.removeAllViews();
		communityRG.setVisibility(View.GONE);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;    // 屏幕宽度
		// Four cells span the screen width less 30dp. For example, at 1080 px width and density 3,
		// the result is (1080 − 90) / 4 = 247 px.
		menuWidth = ((int) (screenWidth - getResources()
				.getDimension(R.dimen.distance_30dp))) / 4;
		// Two rows share the pager's measured height less 40dp, so the cell height depends on the
		// pager having been measured before this runs.
		menuHeight = (int) ((menuVP.getMeasuredHeight() - getResources()
				.getDimension(R.dimen.distance_40dp)) / 2.0F);

		// 每8个显示在一页中
		vpSize = menuItems.size() / 8;
		for (int i = 0; i < vpSize; i++) {
			LinearLayout vpLayout = new LinearLayout(this);
			vpLayout.setOrientation(LinearLayout.VERTICAL);
			vpLayout.setGravity(Gravity.CENTER);
			vpLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.
					LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.
					WRAP_CONTENT));

			LinearLayout firstLayout = new LinearLayout(this);
			firstLayout.setOrientation(LinearLayout.HORIZONTAL);
			firstLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.
					LayoutParams.MATCH_PARENT, menuHeight));

			LinearLayout secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, menuHeight);
			secondParams.topMargin = ((int) getResources().getDimension(R.dimen
					.distance_10dp));
			secondLayout.setLayoutParams(secondParams);// 设置顶部间距

			// One dot is added per page, so dot index equals page index, which onPageSelected
			// relies on.
			getRadioButton(communityRG);

			for (int j = 0; j < 8; j++) {// 每个viewPager8个子项
				// Indices 0 to 3 of each page fill the top row and 4 to 7 the bottom row; i*8 + j
				// maps to the item in menuItems.
				if(j < 4){
					getTextView(i*8 + j,firstLayout);// 第一行
				}else{
					getTextView(i*8 + j,secondLayout);// 第二行
				}
			}
			vpLayout.addView(firstLayout);
			vpLayout.addView(secondLayout);
			viewList.add(vpLayout);
		}

		// Ranges from 0 to 7. At 0 no partial page is built, for example with exactly 8 or 16
		// items.
		remainNum = menuItems.size() - 8 * vpSize;
		if(remainNum > 0){
			LinearLayout vpLayout = new LinearLayout(this);
			vpLayout.setOrientation(LinearLayout.VERTICAL);
			vpLayout.setGravity(Gravity.CENTER);
			vpLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.
					LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.
					WRAP_CONTENT));

			LinearLayout firstLayout = new LinearLayout(this);
			firstLayout.setOrientation(LinearLayout.HORIZONTAL);
			firstLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.
					LayoutParams.MATCH_PARENT, menuHeight));

			LinearLayout secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, menuHeight);
			secondParams.topMargin = ((int) getResources().getDimension(R.dimen
					.distance_10dp));
			secondLayout.setLayoutParams(secondParams);

			getRadioButton(communityRG);

			// With 5 to 7 leftovers the extra cells go to the second row; with 4 or fewer the
			// second row stays empty but keeps its height.
			for (int j = 0; j < remainNum; j++) {// 剩余的子项
				if(j < 4){
					getTextView(vpSize*8 + j,firstLayout);// 第一行
				}else{
					getTextView(vpSize*8 + j,secondLayout);// 第二行
				}
			}
			vpLayout.addView(firstLayout);
			vpLayout.addView(secondLayout);
			viewList.add(vpLayout);
		}

		// The adapter is created once and then given the rebuilt view list on later calls.
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new BaseViewPagerAdapter(viewList);
		} else {
			viewPagerAdapter.setViewList(viewList);
		}
		menuVP.setAdapter(viewPagerAdapter);
		viewPagerAdapter.notifyDataSetChanged();

		// The dots show only when there is more than one page, meaning more than 8 items; the
		// first dot is checked to match page 0.
		if(menuItems.size() > 8){
			((RadioButton)communityRG.getChildAt(0)).setChecked(true);
			communityRG.setVisibility(View.VISIBLE);
		}else{
			communityRG.setVisibility(View.GONE);
		}

		// Each page selection checks the dot at the same index, keeping the indicator in step with
		// swipes.
		menuVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				((RadioButton)communityRG.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds one fixed-size cell with the item's name and an icon resolved from its icon name,
	 * then adds it to the given row. initEvent binds the click for that item index.
	 */
	private TextView getTextView(int position, LinearLayout layout){
		TextView homeBigItem = new TextView(this);
		LinearLayout.LayoutParams homeBigItemParams = new LinearLayout.LayoutParams
				(menuWidth, menuHeight);
		homeBigItem.setLayoutParams(homeBigItemParams);
		homeBigItem.setGravity(Gravity.CENTER);
		homeBigItem.setText(menuItems.get(position).getName());
		homeBigItem.setTextColor(getResources().getColor(R.color.
				font_color_222222));
		homeBigItem.setTextSize(14);
		homeBigItem.setCompoundDrawablesWithIntrinsicBounds
				(null,getResources().getDrawable
						(ImageKit.getMipmapImageSrcIdByName
								(menuItems.get(position).getIconName())),
						null,null );
		homeBigItem.setCompoundDrawablePadding((int) getResources().
				getDimension(R.dimen.distance_5dp));
		layout.addView(homeBigItem);
		initEvent(position,homeBigItem);
		return homeBigItem;
	}

	/**
	 * Builds a 5dp dot with a 10dp right margin. Its look comes from the background drawable,
	 * because the default button drawable is removed.
	 */
	private RadioButton getRadioButton(RadioGroup layout){
		RadioButton radioButton = new RadioButton(this);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) getResources().
				getDimension(R.dimen.distance_5dp),(int) getResources().
				getDimension(R.dimen.distance_5dp));
		params.rightMargin = (int) getResources().
				getDimension(R.dimen.distance_10dp);
		radioButton.setLayoutParams(params);
		radioButton.setBackground(getResources().getDrawable
				(R.drawable.rb_home_viewpager));
		radioButton.setButtonDrawable(null);
		layout.addView(radioButton);
		layout.check(0);
		return radioButton;
	}

	/**
	 * One listener type serves both requests, and the type given at construction picks the branch
	 * in each callback.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int type;// BULLETIN 小区公告, MENU_LIST 菜单列表数据

		public NetResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (type == BULLETIN) {
					// On a refresh the old rows are dropped only once a reply arrives, so a failed
					// refresh keeps the list shown.
					if (needRefresh) {
						bulletins.clear();
					}
					JSONArray jArray = response.getJSONArray("rows");
					if (jArray.length() > 0) {
						// The offset moves by the rows received. For example, with total 45, pages
						// of 20, 20 and 5 take mStart to 20, 40 and 45.
						mStart += jArray.length();
						bulletins.addAll(JsonUtil.toBeanList(jArray,
								Bulletin.class));
						// Load-more stays on only while at least 20 rows are held and fewer than
						// total. In the example above it is on at 20 and 40 and off at 45.
						if (bulletins.size() >= 20
								&& bulletins.size() < response
										.getInt("total")) {
							bulletinXLV.setPullLoadEnable(true);
						} else {
							bulletinXLV.setPullLoadEnable(false);
						}
					} else {// 返回list为空
						// An empty page with a nonzero total, such as a load past the end, leaves
						// the loading view as it was.
						if (response.getInt("total") == 0) {
							loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY); // 没有数据
						}
					}
				}else {
					// The menu branch replaces the whole menu list and redraws the pager from it.
					menuItems.clear();
					menuItems.addAll
							(JsonUtil.toBeanList(response.getJSONArray("data"),
									MenuItem.class));
					createView(menuItems);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Only bulletin replies refresh the adapter and stop the list's refresh and load
			// indicators; menu replies do neither here.
			if(type == BULLETIN) {
				bulletinAdapter.notifyDataSetChanged();
				bulletinXLV.stopAll();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// This runs for either request type, so a failed menu request also stops the list and
			// changes the loading view.
			bulletinXLV.stopAll();
			// Timeouts and missing connections show the no-network state; every other error shows
			// the load-failure state.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK); // 网络连接出错
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL); // 服务器出错
			}
		}
	}

	/**
	 * 所有菜单项的点击事件都在这里控制
	 */
	private void initEvent(final int position, TextView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuItems.get(position).getAndroidUrl().equals
						("VisitorActivity")) {
					// The visitor branch returns after showing a dialog, so startActivity below it
					// runs only when both checks pass.
					if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
						mSwitchDialog.show();
						return;
					} else {
						if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
							mAuthDialog.show();
							return;
						}
					}
					startActivity(turnToVisitor);
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("PropertyAmountActivity")) {
					startActivity(turnReward);
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("CommunityActivity")) {
					startActivity(turnHouse);
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("MemberActivity")) {
					startActivity(turnMember);
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("NeighbourActivity")) {
					startActivity(turnNeighbour);
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("AdviceActivity")) {
					if (TextUtils.isEmpty(UserInfo.getUserInfo()
							.getCurCommunityId())) {
						mSwitchDialog.show();
					} else {
						if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
							mAuthDialog.show();
						} else
							startActivity(turnToAdvice);
					}
				}
				if (menuItems.get(position).getAndroidUrl().equals
						("RepairActivity")) {
					if (TextUtils.isEmpty(UserInfo.getUserInfo()
							.getCurCommunityId())) {
						mSwitchDialog.show();
					} else {
						if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
							mAuthDialog.show();
						} else
							startActivity(turnToRepair);
					}
				}

				if (menuItems.get(position).getAndroidUrl().equals
						("ReportActivity")) {
					if (TextUtils.isEmpty(UserInfo.getUserInfo()
							.getCurCommunityId())) {
						mSwitchDialog.show();
					} else {
						if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
							mAuthDialog.show();
						} else
							startActivity(turnReport);
					}
				}
			}
		});
	}
}

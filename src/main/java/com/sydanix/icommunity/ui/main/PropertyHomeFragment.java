/*
 * Drives the property home tab. Once the view exists, it requests the user's menu and the first
 * page of the current community's bulletins, each through a NetResponseListener tagged with the
 * request kind. Menu replies rebuild the tile grid. Bulletin replies fill the shared bulletins
 * list that the adapter shows, and mStart and needRefresh tell a fresh first page from a next
 * page. A reload comes from pull-down, from a bulletin detail screen returning RESULT_OK, from a
 * login change (which also reloads the menu) and from a community switch (which also redraws the
 * title).
 */
package com.sydanix.icommunity.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Bulletin;
import com.sydanix.icommunity.data.MenuItem;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.SwitchCommunityFragment;
import com.sydanix.icommunity.ui.base.UserLogFragment;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.ui.homePage.door.VisitorActivity;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.ReportActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.NeighbourActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;
import com.sydanix.icommunity.ui.mine.member.MemberActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyAmountActivity;
import com.sydanix.icommunity.util.ImageKit;
import com.sydanix.icommunity.widget.adapter.BulletinAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first tab of the property user's home: the user's menu from the server, drawn with the
 * app's icons, and the community's bulletins. Category 2 users get the fee and bulletin entries
 * only.
 */
public class PropertyHomeFragment extends Fragment implements UserLogFragment,
		SwitchCommunityFragment, XListView.IXListViewListener {

	/**
	 * These are the kinds of request told apart by NetResponseListener; only BULLETIN replies
	 * touch the list and the loading view.
	 */
	private static final int BULLETIN = 0, MENU_LIST = 1;
	/**
	 * This is the request code for the bulletin detail screen; onActivityResult reloads on any
	 * RESULT_OK without checking which code came back.
	 */
	private static final int REQUEST_CODE_REFRESH = 1;
	/**
	 * These are the androidUrl values of the only two entries that category 2 users keep in the
	 * menu.
	 */
	private static final String FEE = "PropertyAmountActivity", BULLETINS = "BulletinActivity";

	/**
	 * The map is reused by every bulletin request and cleared each time, so only the latest start,
	 * limit and community are sent.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	private TextView titleTV;
	private GridLayout menuGL;
	private XListView bulletinXLV;
	private LoadingView loadingView;
	private BulletinAdapter bulletinAdapter;
	private List<Bulletin> bulletins = new ArrayList<Bulletin>();
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * mStart is the offset of the next bulletin page and grows by the row count of each reply;
	 * mLimit is the page size. For example, after two full pages mStart is 40.
	 */
	private int mStart = 0, mLimit = 20;
	/**
	 * This is true while a first-page load is pending, so its reply replaces the list instead of
	 * appending to it.
	 */
	private boolean needRefresh = true;
	private AlertDialog mAuthDialog, mSwitchDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_property_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleTV = (TextView) view.findViewById(R.id.tv_property_home_title);
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SwitchCommunityActivity.class));
			}
		});
		menuGL = (GridLayout) view.findViewById(R.id.gl_property_menu);
		bulletinXLV = (XListView) view.findViewById(R.id.xlv_property_bulletin);
		bulletinXLV.setXListViewListener(this);
		bulletinXLV.setPullRefreshEnable(true);
		// Load-more starts off; each bulletin reply turns it on only while fewer rows are held
		// than the server's total.
		bulletinXLV.setPullLoadEnable(false);
		loadingView = (LoadingView) view.findViewById(android.R.id.empty);
		// The loading view shows in place of the list while the adapter is empty; replies and
		// errors set its state.
		bulletinXLV.setEmptyView(loadingView);
		bulletinAdapter = new BulletinAdapter(getActivity(), bulletins);
		bulletinXLV.setAdapter(bulletinAdapter);
		bulletinXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header row comes first, so list position 1 is bulletins index 0.
				Intent intent = new Intent(getActivity(), BulletinDetailActivity.class);
				intent.putExtra(BulletinDetailActivity.PARAM_BULLETIN_ID,
						bulletins.get(position - 1).getBulletinId());
				// The screen is started for a result so that a detail screen returning RESULT_OK
				// reloads the list.
				startActivityForResult(intent, REQUEST_CODE_REFRESH);
			}
		});
		mAuthDialog = HomeFragment.createDialog(getActivity(), "您选择的服务需要住户认证", CommunityActivity.class);
		mSwitchDialog = HomeFragment.createDialog(getActivity(), "是否切换到已认证的小区?", SwitchCommunityActivity.class);
		// The menu and the first bulletin page are requested together; their replies update
		// separate state, so either may arrive first.
		getMenuList();
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each return to the tab, so a community picked in the switch screen opened
		// from the title shows at once.
		showTitle();
	}

	private void showTitle() {
		titleTV.setText(TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityName()) ? "选择小区"
				: UserInfo.getUserInfo().getCurCommunityName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void refreshLog() {
		// A login change can change both the user's menu and the community, so both are reloaded.
		getMenuList();
		onRefresh();
	}

	@Override
	public void swicthCommunity() {
		// The title is redrawn before the reload so that it names the community the new bulletins
		// come from.
		showTitle();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting the offset and setting needRefresh makes the reply replace the list from row
		// 0.
		mStart = 0;
		needRefresh = true;
		getBulletins();
	}

	@Override
	public void onLoadMore() {
		// mStart stays as the last reply left it, so the request asks for the rows after those
		// already held.
		needRefresh = false;
		getBulletins();
	}

	private void getBulletins() {
		params.clear();
		// Paging values are sent as strings; communityId is read from UserInfo at call time, so a
		// switch takes effect on the next request.
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_BULLETIN, params,
				new NetResponseListener(BULLETIN)));
	}

	private void getMenuList() {
		ArrayMap<String, Object> menuParams = new ArrayMap<String, Object>();
		menuParams.put("userId", UserInfo.getUserInfo().getUserId());
		menuParams.put("type", 1);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_MENU_LIST, menuParams,
				new NetResponseListener(MENU_LIST)));
	}

	/**
	 * One tile per menu item, four to a row. Category 2 users see the fee and bulletin entries only.
	 */
	private void createMenu() {
		// The grid is cleared first so that a repeated menu reply does not add a second set of
		// tiles.
		menuGL.removeAllViews();
		// For example, on a 1080 px wide screen each tile is 270 px wide.
		int width = getResources().getDisplayMetrics().widthPixels / 4;
		// Only category 2 filters the items; any other user gets a tile for every item the server
		// sent.
		boolean property = UserInfo.getUserInfo().getUserCategory() == 2;
		for (final MenuItem item : menuItems) {
			if (property && !FEE.equals(item.getAndroidUrl()) && !BULLETINS.equals(item.getAndroidUrl())) {
				continue;
			}
			TextView tile = new TextView(getActivity());
			tile.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			tile.setGravity(Gravity.CENTER);
			tile.setText(item.getName());
			tile.setTextSize(14);
			tile.setTextColor(getResources().getColor(R.color.font_color_222222));
			tile.setCompoundDrawablesWithIntrinsicBounds(0,
					ImageKit.getMipmapImageSrcIdByName(item.getIconName()), 0, 0);
			tile.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.distance_5dp));
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// item is final, so each tile's listener keeps its own menu entry.
					openMenu(item.getAndroidUrl());
				}
			});
			menuGL.addView(tile);
		}
	}

	/**
	 * androidUrl names the screen, as in the property manager's menu. Unknown names do nothing.
	 */
	private void openMenu(String androidUrl) {
		// The fee, bulletin, community, member and neighbour screens open directly; the visitor,
		// advice, repair and report screens are gated.
		if (FEE.equals(androidUrl)) {
			open(PropertyAmountActivity.class, false);
		} else if (BULLETINS.equals(androidUrl)) {
			open(BulletinActivity.class, false);
		} else if ("CommunityActivity".equals(androidUrl)) {
			open(CommunityActivity.class, false);
		} else if ("MemberActivity".equals(androidUrl)) {
			open(MemberActivity.class, false);
		} else if ("NeighbourActivity".equals(androidUrl)) {
			open(NeighbourActivity.class, false);
		} else if ("VisitorActivity".equals(androidUrl)) {
			open(VisitorActivity.class, true);
		} else if ("AdviceActivity".equals(androidUrl)) {
			open(AdviceActivity.class, true);
		} else if ("RepairActivity".equals(androidUrl)) {
			open(RepairActivity.class, true);
		} else if ("ReportActivity".equals(androidUrl)) {
			open(ReportActivity.class, true);
		}
	}

	/**
	 * A gated screen needs a current community (else the switch dialog) and a verified resident
	 * (auth status 2, else the verification dialog).
	 */
	private void open(Class<?> target, boolean gated) {
		// The community check comes first, so a user with no community sees the switch dialog even
		// when not verified.
		if (gated && TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
			mSwitchDialog.show();
		} else if (gated && UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
			mAuthDialog.show();
		} else {
			startActivity(new Intent(getActivity(), target));
		}
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private int type;

		public NetResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A reply can arrive after the fragment has left its activity; the views are not
			// touched then.
			if (getActivity() == null) {
				return;
			}
			try {
				if (type == BULLETIN) {
					if (needRefresh) {
						// The list is cleared only for a refresh reply, so a load-more reply
						// appends.
						bulletins.clear();
					}
					JSONArray jArray = response.getJSONArray("rows");
					// For example, 20 rows received from start 0 move mStart to 20 for the next
					// load-more.
					mStart += jArray.length();
					bulletins.addAll(JsonUtil.toBeanList(jArray, Bulletin.class));
					// For example, 20 rows held of a total of 45 enables load-more, and 45 of 45
					// turns it off.
					bulletinXLV.setPullLoadEnable(bulletins.size() < response.getInt("total"));
					// The empty state is set only when the list ends up empty; otherwise the list
					// shows in place of the loading view.
					if (bulletins.isEmpty()) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
					bulletinAdapter.notifyDataSetChanged();
				} else {
					menuItems.clear();
					// The whole menu is replaced by the reply's data array, and then the tiles are
					// redrawn.
					menuItems.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), MenuItem.class));
					createMenu();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Menu failures are ignored; only bulletin failures change the loading view.
			if (getActivity() == null || type != BULLETIN) {
				return;
			}
			// A timeout or a missing connection shows the no-network state; any other error shows
			// the load-failed state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			if (getActivity() != null && type == BULLETIN) {
				// This ends the pull-refresh or load-more animation once a bulletin request is
				// done.
				bulletinXLV.stopAll();
			}
		}
	}
}

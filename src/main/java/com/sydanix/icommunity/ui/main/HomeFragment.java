/*
 * Builds the home tab and keeps it filled from the server. Location drives loading: onViewCreated
 * and pull-to-refresh call doLocation, and onLocationFinish stores the coordinates and calls
 * refreshData, which fires five POST requests. All replies go to NetResponseListener and are told
 * apart by an int type. Each reply refills a list shared with its banner or adapter in place, then
 * notifies it. The unread badge is set by getUnread on resume, by a broadcast receiver and by the
 * unread reply, while EventBus events and the login and community callbacks re-show the name or
 * reload everything.
 */
package com.sydanix.icommunity.ui.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.broadcast.Broadcast;
import com.sydanix.icommunity.data.Ads;
import com.sydanix.icommunity.data.Bulletin;
import com.sydanix.icommunity.data.GetRewardEvent;
import com.sydanix.icommunity.data.HomeFunc;
import com.sydanix.icommunity.data.HomeStore;
import com.sydanix.icommunity.data.Reward;
import com.sydanix.icommunity.data.SwitchAreaEvent;
import com.sydanix.icommunity.data.TurnToNeighbourEvent;
import com.sydanix.icommunity.data.UnRead;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.enumes.AdsCategory;
import com.sydanix.icommunity.ui.base.BaseLocationFragment;
import com.sydanix.icommunity.ui.base.SwitchCommunityFragment;
import com.sydanix.icommunity.ui.base.UserLogFragment;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.ui.homePage.door.OpenDoorActivity;
import com.sydanix.icommunity.ui.homePage.manager.PropertyManagerActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinDetailActivity;
import com.sydanix.icommunity.ui.homePage.more.intergray.IntergralRuleActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionAddActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.NeighbourActivity;
import com.sydanix.icommunity.ui.homePage.news.NewsMainActivity;
import com.sydanix.icommunity.ui.homePage.service.LifeServiceActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.util.NotifyUtils;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.RewardPopupWindow;
import com.sydanix.icommunity.widget.adapter.HomeFuncAdapter;
import com.sydanix.icommunity.widget.adapter.HomeFuncRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.HomeRVAdapter;
import com.sydanix.icommunity.widget.adapter.HomeTopLineAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The first tab of the main screen: the community title, the unread badge of the message entry,
 * the banner and bulletin ticker, the function tiles, the recommended stores and the headline,
 * health and elderly-care lists.
 */
public class HomeFragment extends BaseLocationFragment implements
		BaseLocationFragment.onLocationFinishListener, UserLogFragment, SwitchCommunityFragment {

	/**
	 * Request type codes that NetResponseListener switches on. The last three must stay
	 * consecutive and in the order headlines, health, elderly care, because type minus
	 * REQUEST_TOP_LINE is the index into lists, listAdapters and the uris array of refreshData;
	 * for example, REQUEST_HEALTH 5 gives index 1.
	 */
	private static final int REQUEST_ADS = 0, REQUEST_RECOMMEND = 1, REQUEST_UNREAD = 2,
			REQUEST_REWARD = 3, REQUEST_TOP_LINE = 4, REQUEST_HEALTH = 5, REQUEST_AGE = 6;
	/**
	 * Toast text for the link row and for tiles that open no screen.
	 */
	private static final String NOT_OPEN = "暂未开放，敬请期待";

	private Log logger = LogFactory.getLog(HomeFragment.class);
	/**
	 * Kept as the anchor view the reward popup is shown against.
	 */
	private View rootView;
	private TextView communityTV, locationTV, unreadTV;
	private NoHorizontalSwipeRefreshLayout refreshLayout;
	private ConvenientBanner homeCB;
	private ViewFlipper bulletinVF;
	private RadioGroup listRG;
	private ListViewForScrollView homeLV;
	private AlertDialog mAuthDialog, mSwitchDialog;

	/**
	 * The banner is given this exact list in onViewCreated, so replies clear and refill it in
	 * place and never replace it; the banner starts empty.
	 */
	private List<String> netPics = new ArrayList<>();
	/**
	 * Shared with storeAdapter and read by position in its click handler, so it is also refilled
	 * only in place.
	 */
	private List<HomeStore> stores = new ArrayList<>();
	private HomeRVAdapter storeAdapter;
	/** Indexed by list: 0 headlines, 1 health, 2 elderly care, as the radio buttons. */
	private List<List<HomeFunc>> lists = new ArrayList<>();
	/**
	 * One adapter per entry of lists, created together in onViewCreated; the radio group swaps
	 * which one homeLV shows.
	 */
	private HomeTopLineAdapter[] listAdapters = new HomeTopLineAdapter[3];
	/**
	 * Set by onLocationFinish; both stay 0.0 until the first location result, and refreshLog sends
	 * whatever they hold.
	 */
	private double latitude, longitude;

	/**
	 * Listens for the unread-count broadcast; a missing extra reads as 0, which hides the badge.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread(intent.getIntExtra(NotifyUtils.EXTRA_UNREAD_AMOUNT, 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach the fragment for its
		// whole life, not only while it is resumed.
		EventBus.getDefault().register(this);
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter(Broadcast.Data.Message.REFRESH_UNDER_COUNT));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		communityTV = (TextView) view.findViewById(R.id.tv_home_community);
		communityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new name is shown on return, since onResume calls showCommunity.
				startActivity(new Intent(getActivity(), SwitchCommunityActivity.class));
			}
		});
		locationTV = (TextView) view.findViewById(R.id.tv_home_location);
		unreadTV = (TextView) view.findViewById(R.id.tv_home_unread);
		view.findViewById(R.id.rl_home_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NewsMainActivity.class));
			}
		});

		refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.home_refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloading goes through doLocation, which ends in onLocationFinish and
				// refreshData; the spinner is turned off by NetResponseListener.onFinish.
				refreshLayout.setRefreshing(true);
				doLocation(locationTV);
			}
		});

		homeCB = (ConvenientBanner) view.findViewById(R.id.cb_home);
		// The banner is bound to netPics once; later replies only change the list's contents.
		homeCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, netPics);
		bulletinVF = (ViewFlipper) view.findViewById(R.id.vf_home_bulletin);

		NoScrollGridView funcGV = (NoScrollGridView) view.findViewById(R.id.gv_home_func);
		// Tile taps are dispatched by grid position in onFuncClick.
		funcGV.setAdapter(new HomeFuncAdapter(getActivity()));
		funcGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onFuncClick(position);
			}
		});

		RecyclerView linkRV = (RecyclerView) view.findViewById(R.id.rv_home_link);
		// Horizontal row of links; every tap only shows the not-open toast.
		linkRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		HomeFuncRecyclerViewAdapter linkAdapter = new HomeFuncRecyclerViewAdapter(getActivity());
		// Set before the adapter makes its holders, which keep the listener they were made with.
		linkAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, Object item, int position) {
				ToastUtil.toast(getActivity(), NOT_OPEN);
			}
		});
		linkRV.setAdapter(linkAdapter);

		RecyclerView storeRV = (RecyclerView) view.findViewById(R.id.rv_home_store);
		// Two-column staggered grid; nested scrolling is off so the grid moves with the
		// surrounding page instead of scrolling on its own.
		storeRV.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		storeRV.setNestedScrollingEnabled(false);
		storeAdapter = new HomeRVAdapter(getActivity(), stores);
		storeAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, Object item, int position) {
				// Reads the fragment's stores list by position rather than using the item
				// argument; the coordinates and id go to the shop detail screen.
				HomeStore store = stores.get(position);
				Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
				intent.putExtra(ShopDetailActivity.LONSITITUDE, store.getLon());
				intent.putExtra(ShopDetailActivity.LANSTITUDE, store.getLan());
				intent.putExtra(ShopDetailActivity.STOREID, store.getStoreId());
				startActivity(intent);
			}
		});
		storeRV.setAdapter(storeAdapter);

		homeLV = (ListViewForScrollView) view.findViewById(R.id.lv_home_list);
		// Builds the three lists and adapters before the radio group is wired, because the check
		// call below fires its listener, which indexes listAdapters.
		for (int i = 0; i < 3; i++) {
			lists.add(new ArrayList<HomeFunc>());
			// Only the headlines show their time.
			listAdapters[i] = new HomeTopLineAdapter(lists.get(i), getActivity(), i == 0);
		}
		listRG = (RadioGroup) view.findViewById(R.id.rg_home_list);
		listRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Swaps the whole adapter rather than reloading data; each list keeps whatever it
				// last received.
				homeLV.setAdapter(listAdapters[listIndex(checkedId)]);
			}
		});
		// Selects headlines by default, which fires the listener above and sets the first adapter.
		listRG.check(R.id.rb_home_top_line);

		// Both dialogs are built once here and reused by onFuncClick.
		mAuthDialog = createDialog(getActivity(), "您选择的服务需要住户认证", CommunityActivity.class);
		mSwitchDialog = createDialog(getActivity(), "是否切换到已认证的小区?", SwitchCommunityActivity.class);

		// Makes this fragment the receiver of location results, so doLocation ends in
		// onLocationFinish and the first data load.
		setOnLocationFinishListener(this);
		doLocation(locationTV);
		// Handles any jump request carried by the activity's intent once the view exists.
		turnFromIntent();
	}

	/**
	 * The main screen may be opened with "turnMsg": 1 leads on to the neighbours, 2 to publishing.
	 */
	private void turnFromIntent() {
		Intent intent = getActivity().getIntent();
		int turnMsg = intent.getIntExtra("turnMsg", 0);
		// Removing the extra stops the same jump from repeating when the view is created again
		// under the same activity intent.
		intent.removeExtra("turnMsg");
		if (turnMsg == 1) {
			startActivity(new Intent(getActivity(), NeighbourActivity.class));
		} else if (turnMsg == 2) {
			startActivity(new Intent(getActivity(), InteractionAddActivity.class));
		}
	}

	private int listIndex(int radioId) {
		// Maps a radio id to a list index; any id other than health or elderly care gives 0. For
		// example, rb_home_age gives 2, the same index as REQUEST_AGE minus REQUEST_TOP_LINE.
		return radioId == R.id.rb_home_health ? 1 : radioId == R.id.rb_home_age ? 2 : 0;
	}

	/**
	 * The tiles in HomeFuncAdapter's order. The headline, elderly-care and health tiles show their
	 * list below; the smart-home tile has no screen yet.
	 */
	private void onFuncClick(int position) {
		switch (position) {
		case 0:
			// The door tile checks in order: with no current community it offers switching, an
			// unverified user is offered verification, and only a verified user with a community
			// reaches the door screen.
			if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
				mSwitchDialog.show();
			} else if (UserInfo.getUserInfo().getAuthStatus() != UserInfo.STATUS_AUTH_SUCCESS) {
				mAuthDialog.show();
			} else {
				startActivity(new Intent(getActivity(), OpenDoorActivity.class));
			}
			break;
		case 1:
			startActivity(new Intent(getActivity(), PropertyManagerActivity.class));
			break;
		case 3:
			startActivity(new Intent(getActivity(), LifeServiceActivity.class));
			break;
		case 4:
			startActivity(new Intent(getActivity(), NeighbourActivity.class));
			break;
		// Tiles 5 to 7 only select a list: tile 6 picks elderly care (index 2) and tile 7 health
		// (index 1), so tile order and list order differ.
		case 5:
			listRG.check(R.id.rb_home_top_line);
			break;
		case 6:
			listRG.check(R.id.rb_home_age);
			break;
		case 7:
			listRG.check(R.id.rb_home_health);
			break;
		case 8:
			startActivity(new Intent(getActivity(), IntergralRuleActivity.class));
			break;
		// Tile 2 and any position without a case only show the not-open toast.
		default:
			ToastUtil.toast(getActivity(), NOT_OPEN);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-shows the community name in case it changed while another screen was in front, and
		// restarts the banner (5000 ms per page) and the ticker that onPause stopped.
		showCommunity();
		homeCB.startTurning(5000);
		bulletinVF.startFlipping();
		// Refetches the unread count each time the tab comes back.
		getUnread();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner and ticker animations while the fragment is not in front.
		homeCB.stopTurning();
		bulletinVF.stopFlipping();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(unreadReceiver);
	}

	@Override
	public void onLocationFinish(double lat, double lon) {
		// Coordinates are kept for the recommend request, then everything is reloaded.
		latitude = lat;
		longitude = lon;
		refreshData();
	}

	@Override
	public void refreshLog() {
		// Reloads the title, badge and every list from the current UserInfo, using the last known
		// coordinates.
		showCommunity();
		getUnread();
		refreshData();
	}

	@Override
	public void swicthCommunity() {
		// Switching community needs the same full reload as a login change.
		refreshLog();
	}

	/**
	 * greenrobot EventBus delivers onEventMainThread handlers on the main thread, so they can
	 * touch views. An area switch only re-shows the community name and does not reload data.
	 */
	public void onEventMainThread(SwitchAreaEvent event) {
		showCommunity();
	}

	public void onEventMainThread(TurnToNeighbourEvent event) {
		startActivity(new Intent(getActivity(), NeighbourActivity.class));
	}

	public void onEventMainThread(GetRewardEvent event) {
		// Asks for the user's reward state; the reply shows a popup only when allFinish is 0.
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		request(AppConfig.NetWork.URI_USER_REWARD, params, REQUEST_REWARD);
	}

	private void showCommunity() {
		String name = UserInfo.getUserInfo().getCurCommunityName();
		// An empty or null name shows the prompt text in place of a community name.
		communityTV.setText(TextUtils.isEmpty(name) ? "选择小区" : name);
	}

	private void showUnread(int count) {
		// The count is always written, but the badge shows only when it is above 0; for example, 3
		// shows "3", while 0 or a negative count hides it.
		unreadTV.setText(String.valueOf(count));
		unreadTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends five independent requests, each tagged with its own type so its reply updates the
	 * right view.
	 */
	private void refreshData() {
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		params.put("category", AdsCategory.HOMEPAGE.value());
		request(AppConfig.NetWork.URI_LIST_ADS_AND_BULLETIN, params, REQUEST_ADS);

		params = new ArrayMap<>();
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		// The recommend request is the only one that carries coordinates.
		params.put("lan", latitude);
		params.put("lon", longitude);
		request(AppConfig.NetWork.URI_RECOMMEND_LIST, params, REQUEST_RECOMMEND);

		// The order must match lists and the radio mapping: index 0 headlines, 1 health, 2 elderly
		// care.
		String[] uris = {AppConfig.NetWork.URI_LIST_TOP_LINE, AppConfig.NetWork.URI_LIST_HEALTH,
				AppConfig.NetWork.URI_LIST_AGE_SERVICE};
		for (int i = 0; i < uris.length; i++) {
			params = new ArrayMap<>();
			// Paging values are sent as strings; with i = 1, for example, the health list is
			// requested with type 5.
			params.put(PARAM_START, DEFAULT_START + "");
			params.put(PARAM_LIMIT, mLimit + "");
			request(uris[i], params, REQUEST_TOP_LINE + i);
		}
	}

	private void getUnread() {
		// When logged out, the badge is hidden and no request is sent.
		if (!UserInfo.getUserInfo().isLoged()) {
			showUnread(0);
			return;
		}
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		request(AppConfig.NetWork.URL_MAIN_UNREAD, params, REQUEST_UNREAD);
	}

	private void request(String uri, ArrayMap<String, Object> params, int type) {
		// Each request gets its own listener carrying the type, which is how the shared reply code
		// knows which view to update.
		Netroid.addRequest(new JsonObjectPostRequest(uri, params, new NetResponseListener(type)));
	}

	private void showBulletins(List<Bulletin> bulletins) {
		// Old bulletin views are removed first, so a reload replaces the ticker's pages instead of
		// adding to them.
		bulletinVF.removeAllViews();
		// The loop variable is final so each click listener keeps its own bulletin.
		for (final Bulletin bulletin : bulletins) {
			TextView titleTV = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.item_home_bulletin, bulletinVF, false);
			titleTV.setText(bulletin.getTitle());
			titleTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BulletinDetailActivity.class);
					intent.putExtra(BulletinDetailActivity.PARAM_BULLETIN_ID, bulletin.getBulletinId());
					startActivity(intent);
				}
			});
			bulletinVF.addView(titleTV);
		}
	}

	/** The dialog that offers to go to target (the home tabs' "not verified" and "switch community" questions). */
	static AlertDialog createDialog(final Activity activity, String content, final Class<?> target) {
		// Inflated with no parent because the dialog supplies the container.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_dufault, null);
		((TextView) view.findViewById(R.id.content_tv)).setText(content);
		// Cancelable, so the back key also closes it without navigating.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(true)
				.setView(view).create();
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the target from the given activity, then dismisses; the same dialog
				// object is reused on the next show.
				activity.startActivity(new Intent(activity, target));
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Handles replies for every request of this fragment; the type fixed at creation decides which
	 * branch runs.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private int type;

		public NetResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Replies can arrive after the fragment has left its activity; then nothing is
			// touched, since views and resources depend on it.
			if (getActivity() == null) {
				return;
			}
			try {
				logger.debug(response);
				// A reply with success false is dropped silently, and the views keep their
				// previous content.
				if (!response.getBoolean("success")) {
					return;
				}
				if (type == REQUEST_ADS) {
					JSONObject data = response.getJSONObject("data");
					// Only the image URL of each ad is kept.
					netPics.clear();
					for (Ads ads : JsonUtil.toBeanList(data.getJSONArray("ads"), Ads.class)) {
						netPics.add(ads.getResUrl());
					}
					homeCB.notifyDataSetChanged();
					showBulletins(JsonUtil.toBeanList(data.getJSONArray("bulletins"), Bulletin.class));
				} else if (type == REQUEST_RECOMMEND) {
					stores.clear();
					stores.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), HomeStore.class));
					// Each store is given the screen width in pixels through setRecyclerWidth.
					int width = getResources().getDisplayMetrics().widthPixels;
					for (HomeStore store : stores) {
						store.setRecyclerWidth(width);
					}
					storeAdapter.notifyDataSetChanged();
				} else if (type == REQUEST_UNREAD) {
					UnRead unRead = JsonUtil.toBean(response.getJSONObject("data"), UnRead.class);
					// A null unread amount counts as 0 and hides the badge.
					showUnread(unRead.getUnreadAmount() == null ? 0 : unRead.getUnreadAmount());
				} else if (type == REQUEST_REWARD) {
					JSONObject data = response.getJSONObject("data");
					// allFinish 1 means every reward has been taken: nothing to show.
					if (data.getInt("allFinish") == 0) {
						new RewardPopupWindow(getActivity(), rootView,
								JsonUtil.toBean(data.getJSONObject("registerReward"), Reward.class),
								JsonUtil.toBean(data.getJSONObject("registerLuckyDraw"), Reward.class)).show();
					}
				} else {
					// Any type not matched above is treated as a list; for example, type 6
					// (elderly care) fills lists.get(2) and notifies listAdapters[2].
					List<HomeFunc> list = lists.get(type - REQUEST_TOP_LINE);
					list.clear();
					list.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), HomeFunc.class));
					listAdapters[type - REQUEST_TOP_LINE].notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// A missing key or wrong JSON type stops handling at that point and is only
				// printed.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Errors are only logged; no message is shown and the views keep their content.
			logger.error(error);
		}

		@Override
		public void onFinish() {
			// Every request's finish turns the spinner off, so it stops with the first request to
			// finish; the step is skipped once the fragment is detached.
			if (getActivity() != null) {
				refreshLayout.setRefreshing(false);
			}
		}
	}
}

/*
 * Builds the property-side "mine" screen: the avatar and nickname, the point and amount figures,
 * an image banner, and a one-row list of integral tasks that can open another screen, send a
 * sign-in request or claim a reward. refreshData queues POST requests through doNetRequestPost,
 * and each one carries a NetResponseListener tagged with its request type. onSuccess parses the
 * JSON, updates UserInfo or the shared lists, and onFinish stops the spinner and redraws the task
 * adapter. One params map is shared by every request and cleared before each one except the claim,
 * which doGet fills beforehand. OnRefreshIntegral events reach the fragment through EventBus
 * between onViewCreated and onDestroyView, and each resume reloads the data.
 */
package com.sydanix.icommunity.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Ads;
import com.sydanix.icommunity.data.IntegralRule;
import com.sydanix.icommunity.data.OnRefreshIntegral;
import com.sydanix.icommunity.data.SignedData;
import com.sydanix.icommunity.data.UserAccount;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.BaseLocationFragment;
import com.sydanix.icommunity.ui.base.BaseWebActivity;
import com.sydanix.icommunity.ui.homePage.manager.PropertyManagerActivity;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeActivity;
import com.sydanix.icommunity.ui.homePage.more.intergray.IntergralRuleActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.NeighbourActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.mine.SettingActivity;
import com.sydanix.icommunity.ui.mine.minefunc.CardsActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.ui.mine.relation.RelationBindingActivity;
import com.sydanix.icommunity.ui.mine.userInfo.UserInfoActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyAmountActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyPointActivity;
import com.sydanix.icommunity.ui.mine.wallet.RedGoldRewardActivity;
import com.sydanix.icommunity.ui.mine.wallet.WelfareActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.MyPrePurchaseOrderActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.SignCalendarPopupWindow;
import com.sydanix.icommunity.widget.SignInfoPopupWindow;
import com.sydanix.icommunity.widget.adapter.MineIntegralRVAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 物业端"我的"界面
 */
public class PropertyMineFragment extends BaseLocationFragment implements View.OnClickListener,
        BaseLocationFragment.onLocationFinishListener {

	private ImageView userCIV;
	private TextView userNameTV;
	private TextView curDisTV;
	private TextView saveTV;
	private TextView balanceTV;
	private TextView moreTV;
	private FlexibleScrollView flexibleScrollView;
	private NoHorizontalSwipeRefreshLayout refreshLayout;
	private ConvenientBanner mineCB;
	private RecyclerView integralRV;
	private RelativeLayout discountRL;
	private LinearLayout welfareLL;
	private LinearLayout saveLL;
	private LinearLayout integralLL;
	private LinearLayout integralProgressLL;
	private LinearLayout earnInternalLL;
	private RelativeLayout orderRL;
	private RelativeLayout payRL;
	private RelativeLayout reserveRL;
	private RelativeLayout serviceRL;
	private ImageView settingIV;

	/**
	 * Set from the account response in onSuccess; setAccountData reads its figures from UserInfo
	 * instead.
	 */
	private UserAccount userAccount;
	private ImageLoader mImageLoader;
	private DisplayImageOptions noFlashImageOptions;
	private LoadingDialog loadingDialog;
	private MineIntegralRVAdapter mineIntegralRVAdapter;
    private ImageView goSignIV;
	private TextView textView;
	//记录首次
	private boolean isFirst = true;
	private TextView lastDisTV;
	private TextView nextDisTV;
	private TextView difTV;

	// intents
	private Intent turnInvite;
	private Intent turnIntegral;
	private Intent turnReward;
	private Intent turnBalance;
	private Intent turnRule;
	private Intent turnLogin;
	private Intent turnFee;
	private Intent turnManager;
	private Intent turnNeighbour;
	private Intent turnMore;
	private Intent turnOrder;
	private Intent turnReserveManager;
	private Intent turnSetting;
	private Intent turnUser;
	private Intent turnPay;
	private Intent turnCard;

	// 网络请求参数
	protected final int NET_REQUEST_USER_INFO = 0;
	protected final int NET_REQUEST_ACCOUNT = 1;
	protected final int NET_REQUEST_PIC = 2;
	protected final int NET_REQUEST_INTEGRAL = 3;
    protected final int NET_REQUEST_SIGN = 4;
    protected final int NET_REQUEST_GET = 5;
	// 正在请求网络时，等待框
	private boolean needWait = false;

	/**
	 * Reused for every request. doNetRequestPost clears it for every type except NET_REQUEST_GET,
	 * so doGet must fill it right before the claim is sent.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<>();
	private List<Ads> minePics = new ArrayList<>();
	/**
	 * This same list object is handed to the banner in findView, so the picture response changes
	 * it in place and then notifies the banner.
	 */
	private List<String> netPics = new ArrayList<>();
	/**
	 * Shared with MineIntegralRVAdapter. Its index order is the pos value that doFinish and doGet
	 * switch on.
	 */
	private List<IntegralRule> integralRules = new ArrayList<>();

    /**
     * Kept so that a second tap or a second result can dismiss or replace the popup already
     * showing.
     */
    private SignCalendarPopupWindow SCPW;
    private SignInfoPopupWindow SIPW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_property_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so OnRefreshIntegral events only
        // arrive while the views exist.
        EventBus.getDefault().register(this);
        findView(view);
        initIntent();
        // Set after initIntent because onLocationFinish writes extras into turnCard, which must
        // already exist.
        setOnLocationFinishListener(this);
    }

    private void findView(View view) {
        mImageLoader = ImageLoader.getInstance();
        // The empty-URI and failure placeholders are what the avatar shows when the logged-out
        // branch of refreshData passes an empty URL. RGB_565 uses two bytes per pixel instead of
        // four.
        noFlashImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact) // 空图片的时候显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.mipmap.ic_empty_contact) // 不是图片显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .build();
        loadingDialog = new LoadingDialog(getActivity());

        userCIV = (ImageView) view.findViewById(R.id.civ_user);
        userCIV.setOnClickListener(this);
        userNameTV = (TextView) view.findViewById(R.id.tv_user_name);
        userNameTV.setOnClickListener(this);
        curDisTV = (TextView) view.findViewById(R.id.tv_current_discount);
        saveTV = (TextView) view.findViewById(R.id.tv_user_save);
        balanceTV = (TextView) view.findViewById(R.id.tv_user_balance);

        flexibleScrollView = (FlexibleScrollView) view.findViewById(R.id.fsv_mine);
        flexibleScrollView.setCanPullDown(false);

        refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));
        // Never shown. It exists only as the argument that doLocation is given on each pull to
        // refresh.
        textView = new TextView(getContext());
        textView.setVisibility(View.GONE);
        // 监听刷新事件
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner stays on until some request's onFinish or onError turns it
                        // off.
                        refreshLayout.setRefreshing(true);
                        //刷新的时候再定位
                        doLocation(textView);
                        refreshData();
                    }
                });

        mineCB = (ConvenientBanner) view.findViewById(R.id.cb_mine);
        // The banner is bound to the netPics list object itself, which is why the picture response
        // must mutate that list rather than replace it.
        mineCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, netPics);

        integralRV = (RecyclerView) view.findViewById(R.id.rv_integral);
        // A span count of 1 in horizontal orientation lays the tasks out as a single scrolling
        // row.
        integralRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        mineIntegralRVAdapter = new MineIntegralRVAdapter(getActivity(), integralRules, integralRV);
        integralRV.setAdapter(mineIntegralRVAdapter);
        mineIntegralRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int pos) {
                IntegralRule rule = (IntegralRule) obj;
                // An isFinish of 0 or 3 runs the task, and 1 claims its reward. Any other value
                // makes the tap do nothing.
                if (rule.getIsFinish() == 0 || rule.getIsFinish() == 3) {
                    doFinish(pos);
                } else if (rule.getIsFinish() == 1) {
                    doGet(pos);
                }
            }
        });

        moreTV = (TextView) view.findViewById(R.id.tv_more);
        moreTV.setOnClickListener(this);
        discountRL = (RelativeLayout) view.findViewById(R.id.rl_mine_discount);
        discountRL.setOnClickListener(this);
        welfareLL = (LinearLayout) view.findViewById(R.id.ll_mine_welfare);
        welfareLL.setOnClickListener(this);
        saveLL = (LinearLayout) view.findViewById(R.id.ll_mine_save);
        saveLL.setOnClickListener(this);

        orderRL = (RelativeLayout) view.findViewById(R.id.rl_turn_order);
        orderRL.setOnClickListener(this);
        payRL = (RelativeLayout) view.findViewById(R.id.rl_turn_pay);
        payRL.setOnClickListener(this);
        reserveRL = (RelativeLayout) view.findViewById(R.id.rl_turn_reserve);
        reserveRL.setOnClickListener(this);
        serviceRL = (RelativeLayout) view.findViewById(R.id.rl_turn_service);
        serviceRL.setOnClickListener(this);
        settingIV = (ImageView) view.findViewById(R.id.iv_turn_setting);
        settingIV.setOnClickListener(this);
        earnInternalLL = (LinearLayout) view.findViewById(R.id.earn_internal_ll);
        // For user category 2, the earning section, the banner and the service entry are hidden.
        // INVISIBLE keeps their layout space. intValue requires the category to be non-null.
        if (UserInfo.getUserInfo().getUserCategory().intValue() == 2) {
            earnInternalLL.setVisibility(View.INVISIBLE);

            mineCB.setVisibility(View.INVISIBLE);
            serviceRL.setVisibility(View.INVISIBLE);
        }

        goSignIV = (ImageView) view.findViewById(R.id.iv_go_sign);
        goSignIV.setOnClickListener(this);
    }

    /**
     * pos follows the order onSuccess fills integralRules: 0 inviteFriend, 1 signIn, 2
     * propertyFee, 3 property, 4 neighborInfo. Reordering that list means changing these branches
     * too.
     */
    private void doFinish(int pos) {
        if (pos == 0) {
            startActivity(turnInvite);
        }
        if (pos == 1) {
            doNetRequestPost(NET_REQUEST_SIGN);
        }

        if (pos == 2) {
            startActivity(turnFee);
        }
        if (pos == 3) {
            startActivity(turnManager);
        }
        if (pos == 4) {
            startActivity(turnNeighbour);
        }
    }

    /**
     * Fills params, which NET_REQUEST_GET then sends without clearing. For example, a claimable
     * item at pos 3 sends userId plus category 13. Positions 0 and 1 send userId alone.
     */
    private void doGet(int pos) {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        if (pos == 2) {
            params.put("category", 1);
        }
        if (pos == 3) {
            params.put("category", 13);
        }
        if (pos == 4) {
            params.put("category", 12);
        }
        doNetRequestPost(NET_REQUEST_GET);
    }

	private void setAccountData() {
		// The discount slot shows a fixed label text. Point and amount both come from UserInfo,
		// which the user-info response refreshes.
		curDisTV.setText("规则");
		saveTV.setText("" + UserInfo.getUserInfo().getPropertyPoint());
		balanceTV.setText("" + MoneyUtil.format2Decimal(Integer.valueOf(UserInfo.getUserInfo().getPropertyAmount())));
	}

	private void setUserData() {
		mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(), userCIV, noFlashImageOptions);
		userNameTV.setText(UserInfo.getUserInfo().getNickname());
	}

	/**
	 * The banner request is sent whether or not the user is logged in. The other three need a
	 * login. Each request's onFinish stops the spinner, so it stops when the first of them
	 * finishes. When logged out, the views are reset to defaults and the task list is emptied.
	 */
	private void refreshData() {
		doNetRequestPost(NET_REQUEST_PIC);
		if (UserInfo.getUserInfo().isLoged()) {
			doNetRequestPost(NET_REQUEST_USER_INFO);
			doNetRequestPost(NET_REQUEST_ACCOUNT);
			doNetRequestPost(NET_REQUEST_INTEGRAL);
		} else {
			curDisTV.setText("");
			saveTV.setText("0");
			balanceTV.setText("0");
			mImageLoader.displayImage("", userCIV, noFlashImageOptions);
			userNameTV.setText("请登录账号");
			integralRules.clear();
			mineIntegralRVAdapter.notifyDataSetChanged();
		}
	}

    /**
     * EventBus delivers this method on the main thread because of its onEventMainThread name. It
     * reloads only the task list.
     */
    public void onEventMainThread(OnRefreshIntegral onRefreshIntegral) {
        doNetRequestPost(NET_REQUEST_INTEGRAL);
    }

    /**
     * Needs an attached activity because getActivity supplies each Intent's context. The intents
     * are reused, so extras put on turnRule and turnCard stay on them for later clicks.
     */
    private void initIntent() {
        turnInvite = new Intent(getActivity(), RelationBindingActivity.class);
        turnIntegral = new Intent(getActivity(), PropertyPointActivity.class);
        turnReward = new Intent(getActivity(), RedGoldRewardActivity.class);
        turnBalance = new Intent(getActivity(), WelfareActivity.class);
        turnRule = new Intent(getActivity(), BaseWebActivity.class);
        turnLogin = new Intent(getActivity(), LoginActivity.class);
        turnFee = new Intent(getActivity(), PropertyFeeActivity.class);
        turnManager = new Intent(getActivity(), PropertyManagerActivity.class);
        turnNeighbour = new Intent(getActivity(), NeighbourActivity.class);
        turnMore = new Intent(getActivity(), IntergralRuleActivity.class);
        turnOrder = new Intent(getActivity(), MyorderActivity.class);
        turnReserveManager = new Intent(getActivity(), MyPrePurchaseOrderActivity.class);
        turnSetting = new Intent(getActivity(), SettingActivity.class);
        turnUser = new Intent(getActivity(), UserInfoActivity.class);
        turnPay = new Intent(getActivity(), PayManagerActivity.class);
        turnCard = new Intent(getActivity(), CardsActivity.class);
    }


    /**
     * A sign request with no user ID opens the login screen and returns before anything is queued.
     * The sign and claim requests set needWait, so their onPreExecute shows the loading dialog.
     */
    private void doNetRequestPost(int type) {
        JsonObjectPostRequest jsonObjectPostRequest = null;
        // Keeps the userId and category that doGet just placed for the claim.
        if (type != NET_REQUEST_GET) {
            params.clear();
        }

        if (type == NET_REQUEST_USER_INFO) {
            params.put("userId", UserInfo.getUserInfo().getUserId());
            jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_USER_INFO, params,
                    new NetResponseListener(type));
        } else if (type == NET_REQUEST_ACCOUNT) {
            params.put("userId", UserInfo.getUserInfo().getUserId());
            jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_ACCOUNT_INFO, params,
                    new NetResponseListener(type));
        } else if (type == NET_REQUEST_PIC) {
            params.put("category", 3);
            jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_PIC, params,
                    new NetResponseListener(type));
        } else if (type == NET_REQUEST_INTEGRAL) {
            params.put("userId", UserInfo.getUserInfo().getUserId());
            jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_MINE_INTEGRAL, params,
                    new NetResponseListener(type));
        } else if (type == NET_REQUEST_SIGN) {
            // TextUtils.isEmpty treats null and "" alike, so both go to login.
            if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                startActivity(turnLogin);
                return;
            } else {
                needWait = true;
                params.put("userId", UserInfo.getUserInfo().getUserId());
                jsonObjectPostRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_GET_SIGN_INFO, params,
                        new NetResponseListener(type));
            }
        } else if (type == NET_REQUEST_GET) {
            needWait = true;
            jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_MINE_INTEGRAL_GET, params, new NetResponseListener(type));
        }
        Netroid.addRequest(jsonObjectPostRequest);

    }

    @Override
    public void onClick(View v) {
        // Avatar and nickname both open user info. Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.civ_user:
                startActivity(turnUser);
                break;
            case R.id.tv_more:
                startActivity(turnMore);
                break;
            case R.id.ll_mine_save:
                startActivity(turnIntegral);
                break;
            case R.id.ll_mine_welfare:
				// Built fresh on each tap, unlike the intents prepared in initIntent.
				startActivity(new Intent(getContext(), PropertyAmountActivity.class));
                break;
            case R.id.tv_user_name:
                startActivity(turnUser);
                break;
            case R.id.rl_mine_discount:
                // BaseWebActivity receives the page address under the key "web_content".
                turnRule.putExtra("web_content", "http://rules.example/rule.jsp");
                startActivity(turnRule);
                break;
            case R.id.rl_turn_order:
                startActivity(turnOrder);
                break;
            case R.id.rl_turn_pay:
                startActivity(turnPay);
                break;
            case R.id.rl_turn_reserve:
                startActivity(turnReserveManager);
                break;
            case R.id.rl_turn_service:
                // The card screen gets coordinates only if onLocationFinish ran before this tap.
                startActivity(turnCard);
                break;
            case R.id.iv_go_sign:
                showSign();
                break;
            case R.id.iv_turn_setting:
                startActivity(turnSetting);
                break;
        }
    }

    @Override
    public void onLocationFinish(double locationLatitude, double locationLongitude) {
        // The extras are keyed "lon" and "lan", and the receiving activity must read the same
        // keys.
        turnCard.putExtra("lon", locationLongitude);
        turnCard.putExtra("lan", locationLatitude);
    }

    /**
     * The first tap creates the calendar popup. If it is showing, it is dismissed and the same
     * instance is shown again. Otherwise a new popup replaces the old one. show runs in every
     * case.
     */
    private void showSign() {
        if (SCPW == null) {
            SCPW = new SignCalendarPopupWindow(getActivity(), userCIV);
        } else if (SCPW.isShowing()) {
            SCPW.dismiss();
        } else {
            SCPW = new SignCalendarPopupWindow(getActivity(), userCIV);
        }
        SCPW.show();
    }

    /**
     * Every result gets a new popup built with the latest signedData and anchored to the task
     * list. One still showing is dismissed first.
     */
    private void showSignResult(SignedData signedData) {
        if (SIPW == null) {
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        } else if (SIPW.isShowing()) {
            SIPW.dismiss();
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        } else {
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        }
        SIPW.show();
    }

    @Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The page statistics started here are ended under the same name in onPause. The first resume
	 * uses the refresh layout's autoRefresh, and later resumes, such as a return from another
	 * screen, call refreshData directly.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "MineFragment");
		if (isFirst){
			isFirst=false;
			refreshLayout.autoRefresh();
		}else{
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "MineFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so no event handler touches views that are
		// gone.
		EventBus.getDefault().unregister(this);
	}

	// 网络请求
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private int request_type;

		public NetResponseListener(int type) {
			this.request_type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for sign and claim requests, and only while the activity is
			// alive.
			if (getActivity() != null && !getActivity().isFinishing() && needWait) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {

			try {
				if (request_type == NET_REQUEST_USER_INFO) {
					// The user info is saved first because setUserData reads it back from
					// UserInfo.
					UserInfo.saveUserInfo(JsonUtil.toBean(jsonObject.getJSONObject("data"), UserInfo.class));
					setUserData();
				} else if (request_type == NET_REQUEST_ACCOUNT) {
					userAccount = JsonUtil.toBean(jsonObject.getJSONObject("data"), UserAccount.class);
					setAccountData();
				} else if (request_type == NET_REQUEST_PIC) {
					// netPics is replaced only when the response holds at least one ad, so an
					// empty response keeps the previous banner images.
					minePics.clear();
					minePics = JsonUtil.toBeanList(jsonObject.getJSONArray("data"), Ads.class);
					if (minePics.size() > 0) {
						netPics.clear();
						for (Ads ads : minePics) {
							netPics.add(ads.getResUrl());
						}
					}
					mineCB.notifyDataSetChanged();
				} else if (request_type == NET_REQUEST_INTEGRAL) {
					// Five rules are added in a fixed order that doFinish and doGet depend on. A
					// missing key throws a JSONException that the catch below handles, leaving the
					// list partly filled. The adapter redraw happens in onFinish.
					if (jsonObject.getBoolean("success")) {
						integralRules.clear();
						integralRules.add(JsonUtil.toBean(jsonObject.getJSONObject("data").getJSONObject("inviteFriend"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(jsonObject.getJSONObject("data").getJSONObject("signIn"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(jsonObject.getJSONObject("data").getJSONObject("propertyFee"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(jsonObject.getJSONObject("data").getJSONObject("property"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(jsonObject.getJSONObject("data").getJSONObject("neighborInfo"), IntegralRule.class));

                    } else {
						ToastUtil.toast(getActivity(), jsonObject.getString("msg"));
					}
                } else if (request_type == NET_REQUEST_SIGN) {
                    if (jsonObject.getBoolean("success")) {
                        SignedData signedData = JsonUtil.toBean(jsonObject.getJSONObject("data"), SignedData.class);
                        showSignResult(signedData);
                    } else {
                        ToastUtil.toast(getActivity(), jsonObject.getString("msg"));
                    }
                } else if (request_type == NET_REQUEST_GET) {
					// The message is shown whether or not the claim succeeded. On success, the
					// task list is reloaded to show the new state.
					ToastUtil.toast(getActivity(), jsonObject.getString("msg"));
					if (jsonObject.getBoolean("success")) {
						//领取积分成功，更新积分数据
						doNetRequestPost(NET_REQUEST_INTEGRAL);
					}
				}

			} catch (JSONException e) {
				// Parse errors are only printed, so the views keep their previous contents.
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs for every request type, so the adapter is redrawn even after requests that did
			// not touch integralRules.
			refreshLayout.setRefreshing(false);
			mineIntegralRVAdapter.notifyDataSetChanged();
			if (getActivity() != null && !getActivity().isFinishing() && needWait) {
				// Reset here so that later background requests do not show the dialog.
				needWait = false;
				loadingDialog.dismiss();
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			refreshLayout.setRefreshing(false);
			// Timeouts and missing connections get the network warning, and every other error gets
			// the generic failure message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(getActivity(), R.string.warn_check_network);
			} else {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			}

		}
	}
}

/*
 * Builds the "mine" screen: the user's avatar and nickname, account figures, an ad banner, and a
 * horizontal list of reward tasks, all loaded through POST requests on the Netroid queue.
 * refreshData starts the loads, and each response goes to a NetResponseListener tagged with its
 * request code, whose onSuccess fills the shared lists and views. The refresh spinner is turned
 * off in that listener's onFinish or onError. The shared params map, the needWait flag and the
 * lists integralRules and netPics are state that all requests touch. A location fix is stored as
 * extras on the card-recharge Intent, and an EventBus event reloads the task list.
 */
package com.sydanix.icommunity.ui.main;

import android.content.Context;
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
import com.sydanix.icommunity.ui.TestX5WebActivity;
import com.sydanix.icommunity.ui.base.BaseLocationFragment;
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
import com.sydanix.icommunity.ui.mine.wallet.CashCouponActivity;
import com.sydanix.icommunity.ui.mine.wallet.CashRuleActivity;
import com.sydanix.icommunity.ui.mine.wallet.RedGoldRewardActivity;
import com.sydanix.icommunity.ui.mine.wallet.WelfareActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.MyPrePurchaseOrderActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.SignInfoPopupWindow;
import com.sydanix.icommunity.widget.adapter.MineIntegralRVAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我
 */
public class MineFragment extends BaseLocationFragment implements View.OnClickListener, BaseLocationFragment.onLocationFinishListener {

    /**
     * Pull-down on this scroll view is switched off in findView.
     */
    private FlexibleScrollView flexibleScrollView;

    /**
     * Its refresh listener starts a location request and a data reload. The spinner is turned off
     * by whichever NetResponseListener reaches onFinish or onError first.
     */
    private NoHorizontalSwipeRefreshLayout refreshLayout;
    /**
     * Built in code and never attached to the layout; it exists only to be passed to doLocation.
     */
    private TextView textView;

    // 图片
    private ImageLoader mImageLoader;
    /**
     * Empty or failed image URIs show ic_empty_contact, and images are cached in memory and on
     * disk. The logged-out state relies on the empty-URI case to show the placeholder.
     */
    private DisplayImageOptions noFlashImageOptions;

    /**
     * Shown only while needWait is set, which only the sign-in and claim requests do.
     */
    private LoadingDialog loadingDialog;

    private ImageView userCIV;
    private TextView userNameTV;
    private ImageView settingIV;
    private LinearLayout integralLL;
    private TextView integralTV;
    private TextView curDisTV;
    private TextView nextDisTV;
    private TextView lastDisTV;
    private TextView saveTV;
    private TextView balanceTV;
    private TextView difTV;
    private ConvenientBanner mineCB;
    private RecyclerView integralRV;
    /**
     * Holds the same integralRules list object, so that list is only cleared and refilled, never
     * replaced. The change is shown by notifyDataSetChanged in the listener's onFinish.
     */
    private MineIntegralRVAdapter mineIntegralRVAdapter;
    private TextView moreTV;
    private RelativeLayout discountRL;
    private LinearLayout welfareLL;
    private LinearLayout saveLL;
    private LinearLayout earnInternalLL;
    private LinearLayout integralProgressLL;

    // Intent
    private Intent turnInvite;
    /**
     * Each Intent is built once in initIntent and reused on every click. turnCard also picks up
     * the location extras in onLocationFinish.
     */
    private Intent turnIntegral;
    private Intent turnReward;
    private Intent turnRule;
    private Intent turnLogin;
    private Intent turnBalance;
    private Intent turnFee;
    private Intent turnManager;
    private Intent turnNeighbour;
    private Intent turnMore;
    private Intent turnOrder;
    private Intent turnPay;
    private Intent turnReserveManager;
    private Intent turnSetting;
    private Intent turnUser;
    private Intent turnCard;

    // 网络请求
    protected final int NET_REQUEST_USER_INFO = 0;
    /**
     * These codes choose the URL and the params in doNetRequestPost, and the branch in
     * NetResponseListener.onSuccess. NET_REQUEST_GET is the only code whose params are not cleared
     * first.
     */
    protected final int NET_REQUEST_ACCOUNT = 1;
    protected final int NET_REQUEST_PIC = 2;
    protected final int NET_REQUEST_INTEGRAL = 3;
    protected final int NET_REQUEST_SIGN = 4;
    protected final int NET_REQUEST_GET = 5;
    /**
     * One map shared by every request in this fragment, refilled before each one. For a claim,
     * doGet fills it and doNetRequestPost must not clear it.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    // 账户信息列表
    private UserAccount userAccount;

    // 图片
    private List<Ads> minePics = new ArrayList<>();
    /**
     * The exact list handed to the banner in findView. It is updated in place so the banner sees
     * the new URLs.
     */
    private List<String> netPics = new ArrayList<>();

    // 积分规则列表
    private List<IntegralRule> integralRules = new ArrayList<>();
    // 等待
    private boolean needWait = false;

    private RelativeLayout orderRL;
    private RelativeLayout payRL;
    private RelativeLayout reserveRL;
    private RelativeLayout serviceRL;

    /**
     * Kept between sign-ins so an earlier window can be dismissed when it is still showing.
     */
    private SignInfoPopupWindow SIPW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so OnRefreshIntegral events are
        // handled only while the view exists.
        EventBus.getDefault().register(this);
        // 初始化视图
        findView(view);
        // 初始化Intent
        initIntent();
        // Makes onLocationFinish receive the coordinates from doLocation.
        setOnLocationFinishListener(this);
    }

    /**
     * Binds every view and click handler, and sets up the image options, the banner, the task list
     * and the pull-to-refresh. It also hides the point-related parts for user category 2. It must
     * run before initIntent-driven clicks and before any response arrives, because the listeners
     * write into these fields.
     */
    private void findView(View view) {
        // 图片
        mImageLoader = ImageLoader.getInstance();
        noFlashImageOptions = new DisplayImageOptions.Builder()
                // 设置图片Uri为空时显示的图片
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片加载失败时显示的图片
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在磁盘中
                .cacheOnDisk(true).build();

        loadingDialog = new LoadingDialog(getActivity());

        userCIV = (ImageView) view.findViewById(R.id.civ_user);
        userCIV.setOnClickListener(this);
        userNameTV = (TextView) view.findViewById(R.id.tv_user_name);
        userNameTV.setOnClickListener(this);
        integralTV = (TextView) view.findViewById(R.id.tv_user_integral);
        curDisTV = (TextView) view.findViewById(R.id.tv_current_discount);
        nextDisTV = (TextView) view.findViewById(R.id.tv_next_discount);
        lastDisTV = (TextView) view.findViewById(R.id.tv_last_discount);
        saveTV = (TextView) view.findViewById(R.id.tv_user_save);
        balanceTV = (TextView) view.findViewById(R.id.tv_user_balance);
        difTV = (TextView) view.findViewById(R.id.tv_integral_dif);
        flexibleScrollView = (FlexibleScrollView) view.findViewById(R.id.fsv_mine);
        flexibleScrollView.setCanPullDown(false);

        //顶部刷新栏
        refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        // 顶部刷新的样式
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));
        // 隐藏的TextView，刷新时传给定位
        textView = new TextView(getContext());
        textView.setVisibility(View.GONE);
        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Several requests run in parallel, and the first one to finish or fail turns the
                // spinner off.
                refreshLayout.setRefreshing(true);
                // The hidden textView is only a target for the location helper; the coordinates
                // come back through onLocationFinish.
                doLocation(textView);
                refreshData();
            }
        });

        mineCB = (ConvenientBanner) view.findViewById(R.id.cb_mine);
        // The banner keeps a reference to netPics, so the image list is changed through that same
        // object in onSuccess.
        mineCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, netPics);

        integralRV = (RecyclerView) view.findViewById(R.id.rv_integral);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        integralRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        mineIntegralRVAdapter = new MineIntegralRVAdapter(getActivity(), integralRules, integralRV);
        integralRV.setAdapter(mineIntegralRVAdapter);
        mineIntegralRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                IntegralRule integralRule = (IntegralRule) object;
                // isFinish 0 or 3 sends the user to do the task, and 1 claims the reward. Any
                // other value, such as 2, does nothing on click. For example, a tap on position 1
                // with isFinish 0 posts a sign-in request.
                if (integralRule.getIsFinish() == 0 || integralRule.getIsFinish() == 3) {
                    // 未完成
                    doFinish(position);
                } else if (integralRule.getIsFinish() == 1) {
                    // 已完成，未领取
                    doGet(position);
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
        integralLL = (LinearLayout) view.findViewById(R.id.ll_my_integral);
        integralLL.setOnClickListener(this);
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

        // 用户类别为2时隐藏积分相关视图
        earnInternalLL = (LinearLayout) view.findViewById(R.id.earn_internal_ll);
        integralProgressLL = (LinearLayout) view.findViewById(R.id.ll_integral_progress);
        // Checked once when the view is built, so a later category change takes effect only when
        // the view is recreated. INVISIBLE keeps the space in the layout. The discount and point
        // areas also have their clicks switched off.
        if (UserInfo.getUserInfo().getUserCategory() == 2) {
            earnInternalLL.setVisibility(View.INVISIBLE);
            discountRL.setClickable(false);
            integralLL.setClickable(false);
            integralLL.setVisibility(View.INVISIBLE);
            discountRL.setVisibility(View.INVISIBLE);
            integralProgressLL.setVisibility(View.INVISIBLE);
            mineCB.setVisibility(View.INVISIBLE);
            serviceRL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positions follow the order in which onSuccess adds the rules: 0 inviteFriend, 1 signIn, 2
     * propertyFee, 3 property, 4 neighborInfo. Only position 1 sends a request; the others open
     * screens, and positions outside 0–4 do nothing.
     */
    private void doFinish(int position) {
        if (position == 0) {// 邀邻居
            startActivity(turnInvite);
        }
        if (position == 1) {// 签到
            doNetRequestPost(NET_REQUEST_SIGN);
        }
        if (position == 2) {// 完善物业费规则
            startActivity(turnFee);
        }
        if (position == 3) {// 完善物业经理
            startActivity(turnManager);
        }
        if (position == 4) {// 完善邻居信息
            startActivity(turnNeighbour);
        }
    }

    /**
     * Fills the shared params before the request, because doNetRequestPost keeps them for
     * NET_REQUEST_GET. Position 3, for example, sends userId and category 13. Positions 0 and 1
     * send only userId.
     */
    private void doGet(int position) {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        if (position == 2) {// 我的物业费账单
            params.put("category", 1);// 虚拟产品类型 1物业费 13完善物业经理 12完善小区邻居
        }
        if (position == 3) {// 完善物业经理
            params.put("category", 13);// 虚拟产品类型 1物业费 13完善物业经理 12完善小区邻居
        }
        if (position == 4) {// 完善邻居信息
            params.put("category", 12);// 虚拟产品类型 1物业费 13完善物业经理 12完善小区邻居
        }
        doNetRequestPost(NET_REQUEST_GET);
    }

    // 设置账户信息并显示
    private void setAccountData() {
        // userAccount is assigned just before this call in onSuccess, so it is set when this runs.
        // The point figure shown is the cash-coupon value, and the gap to the next discount is
        // wrapped as 还差…积分.
        integralTV.setText("" + MoneyUtil.format2Decimal(userAccount.getCashCoupon()));
        curDisTV.setText(userAccount.getCurDiscount());
        nextDisTV.setText(userAccount.getNextDiscount());
        lastDisTV.setText(userAccount.getNextAgainDiscount());
        saveTV.setText(MoneyUtil.format2Decimal(userAccount.getCashCouponUsed()));
        balanceTV.setText(MoneyUtil.format2Decimal(userAccount.getWelfareCoupon()));
        difTV.setText("还差" + MoneyUtil.format2Decimal(userAccount.getToNextDiscount()) + "积分");
    }

    // 设置用户信息并显示
    private void setUserData() {
        // 头像
        mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(), userCIV, noFlashImageOptions);
        // 昵称
        userNameTV.setText(UserInfo.getUserInfo().getNickname());
    }

    /**
     * The banner is loaded whether or not the user is logged in. For a logged-in user, three more
     * requests start with no set order of replies. Otherwise the views are reset to zeros and
     * blanks and the task list is emptied.
     */
    private void refreshData() {
        doNetRequestPost(NET_REQUEST_PIC);

        if (UserInfo.getUserInfo().isLoged()) {
            doNetRequestPost(NET_REQUEST_USER_INFO);
            doNetRequestPost(NET_REQUEST_ACCOUNT);
            doNetRequestPost(NET_REQUEST_INTEGRAL);
        } else {
            integralTV.setText("0");
            curDisTV.setText("");
            nextDisTV.setText("");
            lastDisTV.setText("");
            saveTV.setText("0");
            balanceTV.setText("0");
            difTV.setText("还差0积分");
            // An empty URI makes the loader show the ic_empty_contact placeholder set in the
            // options.
            mImageLoader.displayImage("", userCIV, noFlashImageOptions);
            userNameTV.setText("请登录账号");
            integralRules.clear();
            mineIntegralRVAdapter.notifyDataSetChanged();
        }
    }

    // 刷新积分页面
    public void onEventMainThread(OnRefreshIntegral event) {
        doNetRequestPost(NET_REQUEST_INTEGRAL);
    }

    /**
     * 初始化Intent，准备页面跳转
     */
    private void initIntent() {
        // Each target comes from getActivity(), so this must run after the fragment is attached,
        // as it does from onViewCreated.
        turnInvite = new Intent(getActivity(), RelationBindingActivity.class);// 邀邻居
        turnIntegral = new Intent(getActivity(), CashCouponActivity.class);// 积分
        turnReward = new Intent(getActivity(), RedGoldRewardActivity.class);// 积分-领取红包
        turnBalance = new Intent(getActivity(), WelfareActivity.class);// 账户余额
        turnRule = new Intent(getActivity(), CashRuleActivity.class);// 折扣规则
        turnLogin = new Intent(getActivity(), LoginActivity.class);// 登录
        turnFee = new Intent(getActivity(), PropertyFeeActivity.class);// 物业费规则
        turnManager = new Intent(getActivity(), PropertyManagerActivity.class);// 物业经理
        turnNeighbour = new Intent(getActivity(), NeighbourActivity.class);// 小区邻居
        turnMore = new Intent(getActivity(), IntergralRuleActivity.class);// 更多积分规则
        turnOrder = new Intent(getActivity(), MyorderActivity.class);// 店铺订单
        turnReserveManager = new Intent(getActivity(), MyPrePurchaseOrderActivity.class);// 预约管理
        turnSetting = new Intent(getActivity(), SettingActivity.class);// 设置
        turnUser = new Intent(getActivity(), UserInfoActivity.class);// 个人信息
        turnPay = new Intent(getActivity(), PayManagerActivity.class);// 缴费管理
        turnCard = new Intent(getActivity(), CardsActivity.class);// 水电卡充值
    }

    /**
     * 网络数据请求
     */
    private void doNetRequestPost(int request_type) {
        // NET_REQUEST_GET keeps the category that doGet has already put in the map.
        if (request_type != NET_REQUEST_GET) {
            params.clear();
        }
        JsonObjectPostRequest mJsonObjectPostRequest = null;
        if (request_type == NET_REQUEST_USER_INFO) {// 用户信息
            params.put("userId", UserInfo.getUserInfo().getUserId());
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_INFO, params,
                    new NetResponseListener(request_type));
        } else if (request_type == NET_REQUEST_ACCOUNT) {// 账户信息
            params.put("userId", UserInfo.getUserInfo().getUserId());
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ACCOUNT_INFO, params,
                    new NetResponseListener(request_type));
        } else if (request_type == NET_REQUEST_PIC) {// 广告
            params.put("category", 3);// 3 我的
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_PIC, params,
                    new NetResponseListener(request_type));
        } else if (request_type == NET_REQUEST_INTEGRAL) {// 积分规则
            params.put("userId", UserInfo.getUserInfo().getUserId());
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_MINE_INTEGRAL, params,
                    new NetResponseListener(request_type));
        } else if (request_type == NET_REQUEST_SIGN) {// 签到
            // With no userId, sign-in opens the login screen and sends nothing; needWait stays
            // unset.
            if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                startActivity(turnLogin);
                return;
            }
            // Makes onPreExecute show the loading dialog; onFinish hides it and clears the flag.
            needWait = true;
            params.put("userId", UserInfo.getUserInfo().getUserId());
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_SIGN_INFO, params,
                    new NetResponseListener(request_type));
        } else if (request_type == NET_REQUEST_GET) {// 领取
            needWait = true;
            mJsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_MINE_INTEGRAL_GET, params,
                    new NetResponseListener(request_type));
        }
        // Queued on Netroid, so the reply comes back later through the NetResponseListener created
        // above.
        Netroid.addRequest(mJsonObjectPostRequest);
    }

    @Override
    public void onClick(View v) {
        // The avatar and the nickname both open the profile, and the savings and point entries
        // both open turnIntegral.
        switch (v.getId()) {
            case R.id.civ_user:
                // 个人信息
                startActivity(turnUser);
                break;
            case R.id.tv_user_name:
                // 个人信息
                startActivity(turnUser);
                break;
            case R.id.iv_turn_setting:
                // 设置
                startActivity(turnSetting);
                break;
            case R.id.ll_mine_save:
                // 节约金额
                startActivity(turnIntegral);
                break;
            case R.id.ll_my_integral:
                // 积分明细
                startActivity(turnIntegral);
                break;
            case R.id.rl_mine_discount:
                // 折扣规则
                startActivity(turnRule);
                break;
            case R.id.ll_mine_welfare:
                // 福利金
                startActivity(turnBalance);
                break;
            case R.id.rl_turn_order:
                // 查看订单
                startActivity(turnOrder);
                break;
            case R.id.rl_turn_pay:
                // 缴费管理
                startActivity(turnPay);
                break;
            case R.id.rl_turn_reserve:
                // 预约管理
                startActivity(turnReserveManager);
                break;
            case R.id.rl_turn_service:
                // 水电卡充值
                startActivity(turnCard);
                break;
            case R.id.tv_more:
                // 更多规则
                startActivity(turnMore);
                break;
            default:
                break;
        }
    }

    /**
     * @return 返回状态栏高度的像素值的一半
     */
    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the system has no status_bar_height dimen.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Half is returned with integer division; for example, 48 px gives 24 and 75 px gives 37.
        return result / 2;
    }

    // 内部类


    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Chooses the onSuccess branch for this reply.
         */
        private int request_type;

        public NetResponseListener(int request_type) {
            super();
            this.request_type = request_type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The getActivity() check skips the dialog once the fragment is detached.
            if (MineFragment.this.getActivity() != null && !MineFragment.this.getActivity().isFinishing() && needWait) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs for every request type, so a banner or account reply also stops the spinner and
            // redraws the task list.
            refreshLayout.setRefreshing(false);
            mineIntegralRVAdapter.notifyDataSetChanged();
            // needWait is one flag for all listeners. Whichever request finishes first after it
            // was set dismisses the dialog and clears the flag.
            if (MineFragment.this.getActivity() != null && !MineFragment.this.getActivity().isFinishing() && needWait) {
                needWait = false;
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (request_type == NET_REQUEST_USER_INFO) {// 用户信息
                    JSONObject dataJSONObject = response.getJSONObject("data");
                    // The stored user is replaced first, because setUserData reads the avatar and
                    // nickname back from UserInfo.
                    UserInfo.saveUserInfo(JsonUtil.toBean(dataJSONObject, UserInfo.class));
                    setUserData();
                } else if (request_type == NET_REQUEST_ACCOUNT) {// 账户信息
                    JSONObject dataJSONObject = response.getJSONObject("data");
                    userAccount = JsonUtil.toBean(dataJSONObject, UserAccount.class);
                    setAccountData();
                } else if (request_type == NET_REQUEST_PIC) {// 广告
                    // netPics is cleared only when the new list has items, so an empty reply keeps
                    // the old banner images.
                    minePics.clear();
                    JSONArray dataJSONArray = response.getJSONArray("data");
                    minePics = JsonUtil.toBeanList(dataJSONArray, Ads.class);
                    if (minePics.size() > 0) {
                        netPics.clear();
                        for (Ads ads : minePics) {
                            netPics.add(ads.getResUrl());
                        }
                    }
                    mineCB.notifyDataSetChanged();
                } else if (request_type == NET_REQUEST_INTEGRAL) {// 积分规则
                    // Five fixed keys are added in the order that doFinish and doGet use as
                    // positions. A missing key throws JSONException and leaves the list partly
                    // filled.
                    if (response.getBoolean("success")) {
                        integralRules.clear();
                        integralRules.add(JsonUtil.toBean(
                                response.getJSONObject("data").getJSONObject("inviteFriend"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(
                                response.getJSONObject("data").getJSONObject("signIn"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(
                                response.getJSONObject("data").getJSONObject("propertyFee"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(
                                response.getJSONObject("data").getJSONObject("property"), IntegralRule.class));
                        integralRules.add(JsonUtil.toBean(
                                response.getJSONObject("data").getJSONObject("neighborInfo"), IntegralRule.class));
                    } else {
                        ToastUtil.toast(getActivity(), response.getString("msg"));
                    }
                } else if (request_type == NET_REQUEST_SIGN) {// 签到
                    if (response.getBoolean("success")) {
                        JSONObject dataJSONObject = response.getJSONObject("data");
                        SignedData signedData = JsonUtil.toBean(dataJSONObject, SignedData.class);
                        showSignResult(signedData);
                    } else {
                        ToastUtil.toast(getActivity(), response.getString("msg"));
                    }
                } else if (request_type == NET_REQUEST_GET) {// 领取
                    // The server message is shown whether the claim worked or not. On success the
                    // task list is reloaded so the claimed task shows its new state.
                    ToastUtil.toast(getActivity(), response.getString("msg"));
                    // 领取成功
                    if (response.getBoolean("success")) {
                        doNetRequestPost(NET_REQUEST_INTEGRAL);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeout and no-connection errors get the network warning; every other error gets the
            // general failure message.
            refreshLayout.setRefreshing(false);
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getActivity(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getActivity(), R.string.warn_request_fail);
            }
        }
    }


    /**
     * 获取token
     */
    private void getToken() {
        // A local map is used, so the shared params field is left untouched.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.clear();
        params.put("userPhone", UserInfo.getUserInfo().getUserPhone());
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // The reply is handled by ResponseListener, which opens a web page built from the returned
        // token.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_JDONG_TOKEN, params,
                new ResponseListener()));
    }

    @Override
    public void onLocationFinish(double lat, double lon) {
        // The latitude goes under the key "lan" and the longitude under "lon". Each new fix
        // overwrites the previous values before the next card-screen start.
        turnCard.putExtra("lon", lon);
        turnCard.putExtra("lan", lat);
    }

    /**
     * Shows the loading dialog during the token request and opens TestX5WebActivity with the
     * result.
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!MineFragment.this.getActivity().isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!MineFragment.this.getActivity().isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The string in data is put into the query of a fixed address, which is handed to
                // the web activity as "jdUrl".
                String jdUrl = "https://shop.example/inner_test_h5/?env=inapp&token=" + response.getString("data") + "&statusBar=0";
                Intent intent = new Intent(getActivity(), TestX5WebActivity.class);
                intent.putExtra("jdUrl", jdUrl);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Uses the same split of error messages as NetResponseListener, but there is no
            // spinner to stop here.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getActivity(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getActivity(), R.string.warn_request_fail);
            }
        }
    }

    private void showSignResult(SignedData signedData) {
        // A window left from an earlier sign-in is replaced so it carries the new signedData. A
        // window still on screen is dismissed and replaced the same way.
        if (SIPW == null) {
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        } else if (SIPW.isShowing()) {
            SIPW.dismiss();
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        } else {
            SIPW = new SignInfoPopupWindow(getActivity(), integralRV, signedData);
        }
        // The window is anchored to integralRV and shows the sign-in result passed in.
        SIPW.show();
    }

    /**
     * Lets the first resume go through the refresh layout, while later resumes reload directly.
     */
    private boolean isFirst = true;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start is paired with page end in onPause, so the time on this screen is counted per
        // visit.
        StatService.onPageStart(getActivity(), "MineFragment");
        if (isFirst) {
            isFirst = false;
            // Only the first resume goes through autoRefresh. Later resumes call refreshData
            // directly and so request no new location.
            refreshLayout.autoRefresh();
        } else {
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
        // Pairs with the registration in onViewCreated, so events stop before the views are gone.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Builds the full address of each server operation the client calls, as one base address plus a
 * fixed path. A static block picks the base from three boolean flags, checked in a fixed order,
 * and then lets a system property replace it. The nested NetWork class joins that base to each
 * path. NetWork's initializers read the outer class's base field, so the first use of any NetWork
 * constant initializes AppConfig first, and every URL sees the final base. The property must be
 * set before AppConfig first initializes, because each string is built once and later property
 * changes leave it untouched.
 */
package com.sydanix.icommunity;

/**
 * Holds only static members, and its state is fixed during class initialization. Nothing here
 * assigns BASE_SERVER_ADDRESS after the static block ends, so within one class loader the base
 * chosen then holds for the rest of the run.
 */
public class AppConfig {
    /**
     * Has no initializer and is not final, so the static block can assign it in two steps: first
     * from the flags, then from the system property. Because it is not final, the NetWork strings
     * built from it are not compile-time constants. They are computed when NetWork initializes
     * instead of being copied into calling classes by the compiler, which is why a base given at
     * run time reaches them. The field is private, yet NetWork reads it directly, since a nested
     * class may access its enclosing class's private members.
     */
    private static String BASE_SERVER_ADDRESS;


    /**
     * A compile-time constant, so javac copies its value into every class that reads
     * AppConfig.DEBUG. A change here reaches those classes only after they are recompiled, and
     * reading the flag does not by itself initialize AppConfig. The static block tests it first,
     * so when it is true the debug address wins whatever TEST and HUAWEI_TEST say.
     */
    public static final boolean DEBUG = false;
    /**
     * Consulted only when DEBUG is false. If DEBUG and TEST are both false, the choice falls to
     * HUAWEI_TEST. Like DEBUG it is a compile-time constant, inlined into any class that reads it,
     * so those classes need recompiling after a change.
     */
    public static final boolean TEST = false;
    /**
     * Takes effect only when DEBUG and TEST are both false, because it is tested last. With all
     * three flags false, as they are here, the static block takes the plain release address.
     */
    public static final boolean HUAWEI_TEST = false;

    static {
        // All three flags are constants, so the compiler already knows which branch runs, and the
        // other branches can never execute. Testing DEBUG before the else-chain fixes the
        // precedence as DEBUG, then TEST, then HUAWEI_TEST. For example, with DEBUG and
        // HUAWEI_TEST both true, the debug address is used and the Huawei one is skipped.
        if (DEBUG) {
            // Reads a constant string from the Debug interface. An interface field with a literal
            // initializer is a compile-time constant, so this read is inlined and does not
            // initialize Debug.
            BASE_SERVER_ADDRESS = Debug.BASE_SERVER_ADDRESS_LOCAL;
        } else {
            // TEST is checked before HUAWEI_TEST. If DEBUG is false and both of these are true,
            // the test address is taken and HUAWEI_TEST has no effect.
            if (TEST) {
                // Taken when DEBUG is false and TEST is true. Like every branch of this chain, it
                // leaves the field holding a non-null string before the property lookup runs.
                BASE_SERVER_ADDRESS = Release.BASE_SERVER_ADDRESS_TEST;
            } else if (HUAWEI_TEST) {
                // Taken only when DEBUG and TEST are both false and HUAWEI_TEST is true. The value
                // is read from a constant interface field, so Release is not initialized here
                // either.
                BASE_SERVER_ADDRESS = Release.BASE_SERVER_ADDRESS_HUAWEI;
            } else {
                // The fallback of the chain, reached when all three flags are false, which matches
                // their current values. Without the property, this is the base of every NetWork
                // URL: URI_LOGIN, for instance, becomes this address followed by
                // /owner/user!login.action. Each branch assigns a non-null string, so the default
                // passed to getProperty next is never null and the field cannot end up null. A
                // property set to an empty string is returned as it is, which would leave every
                // URL a bare path such as /owner/user!login.action.
                BASE_SERVER_ADDRESS = Release.BASE_SERVER_ADDRESS;
            }
        }
        // the chosen address, unless the icommunity.server property names another (tests and the start set it)
        BASE_SERVER_ADDRESS = System.getProperty("icommunity.server", BASE_SERVER_ADDRESS);
    }

    /**
     * Groups the full endpoint URLs as public static String constants that callers read directly,
     * as in AppConfig.NetWork.URI_LOGIN. The first use of any of them runs all field initializers
     * of this class in textual order. Each initializer reads AppConfig's private base, which
     * triggers AppConfig's initialization and its static block before any concatenation happens.
     * Most paths begin with /owner/, others with /common/ or /property/, and the first two sit
     * directly under the base. After that, a path names a resource, then an operation after '!',
     * and ends in .action.
     */
    public static class NetWork {
        /**
         * Its path has no /owner/ or /common/ segment. It therefore differs from URI_LOGIN further
         * down, which appends /owner/user!login.action, so the two resolve to different addresses
         * under the same base even though the operation name matches.
         */
        public static final String URI_EXP_USER_LOGIN = BASE_SERVER_ADDRESS + "/user!login.action";
        /**
         * Also appended straight to the base with no namespace segment. It calls the expLogin
         * operation on the same user resource as the line above.
         */
        public static final String URI_EXP_USER_EXP_LOGIN = BASE_SERVER_ADDRESS + "/user!expLogin.action";

        /**
         * The concatenation spans two source lines but yields one string: the base followed by
         * /common/app-version!fetchLastOwnerAppVersion.action. It sits under /common/ rather than
         * /owner/, like the validate-code and category constants further down.
         */
        public static final String URI_FETCH_LAST_APP_INFO = BASE_SERVER_ADDRESS
                + "/common/app-version!fetchLastOwnerAppVersion.action";

        /**
         * 公告
         */
        // 公告列表
        public static final String URI_LIST_BULLETIN = BASE_SERVER_ADDRESS + "/owner/bulletin!listBulletin.action";
        // 公告详情
        public static final String URI_BULLETIN_DETAIL = BASE_SERVER_ADDRESS + "/owner/bulletin!bulletinDetail.action";
        // 广播和公告列表
        public static final String URI_LIST_ADS_AND_BULLETIN = BASE_SERVER_ADDRESS
                + "/owner/home-page!listAdsAndBulletin.action";

        // 物业故障报修列表
        public static final String URI_LIST_REPORT = BASE_SERVER_ADDRESS + "/owner/report!listReport.action";
        // 故障保单
        public static final String URI_ADD_REPORT = BASE_SERVER_ADDRESS + "/owner/report!addReport.action";
        // 故障保单详情
        public static final String URI_REPORT_DETAIL = BASE_SERVER_ADDRESS + "/owner/report!reportDetail.action";
        // 物业维修
        public static final String URI_LIST_REPAIR = BASE_SERVER_ADDRESS + "/owner/repair!listRepair.action";

        // 维修预约
        public static final String URI_ADD_REPAIR = BASE_SERVER_ADDRESS + "/owner/repair!addRepair.action";
        // 维修预约详情
        public static final String URI_REPAIR_DETAIL = BASE_SERVER_ADDRESS + "/owner/repair!repairDetail.action";
        // 维修评价
        public static final String URI_REPAIR_EVALUATE = BASE_SERVER_ADDRESS + "/owner/repair!evaluate.action";

        // 意见建议列表
        public static final String URI_LIST_ADVICE = BASE_SERVER_ADDRESS + "/owner/advice!listAdvice.action";
        // 提建议
        public static final String URI_ADD_ADVICE = BASE_SERVER_ADDRESS + "/owner/advice!addAdvice.action";
        // 建议详情
        public static final String URI_ADVICE_DETAIL = BASE_SERVER_ADDRESS + "/owner/advice!adviceDetail.action";

        // 发送验证码
        public static final String URI_VALIDATE_CODE = BASE_SERVER_ADDRESS
                + "/common/validate-code!validateCode.action";

        // 注册
        public static final String URI_REGISTER = BASE_SERVER_ADDRESS + "/owner/user!register.action";
        // 密码登陆
        public static final String URI_LOGIN = BASE_SERVER_ADDRESS + "/owner/user!login.action";
        // 验证码登陆
        public static final String URI_VALIDATE_CODE_LOGIN = BASE_SERVER_ADDRESS
                + "/owner/user!validateCodeLogin.action";

        // 报修类别
        public static final String URI_REPORT_CATEGORY = BASE_SERVER_ADDRESS
                + "/common/category!reportCategory.action";
        // 提建议类别
        public static final String URI_ADVICE_CATEGORY = BASE_SERVER_ADDRESS
                + "/common/category!adviceCategory.action";
        // 预约维修项目
        public static final String URI_REPAIR_CATEGORY = BASE_SERVER_ADDRESS
                + "/owner/repair!listRepairItem.action";

        // 可切换小区列表
        public static final String URI_LIST_SWITCH_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!listSwitchCommunity.action";
        // 切换小区
        public static final String URI_SWITCH_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!switchCommunity.action";
        // 搜索可添加的小区列表
        public static final String URI_LIST_SEARCH_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!listSearchCommunity.action";

        // 物业缴费列表
        public static final String URI_LIST_PROPERTY_FEE = BASE_SERVER_ADDRESS
                + "/owner/property-fee!listPropertyFee.action";
        // 物业缴费详情
        public static final String URI_PROPERTY_FEE_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/property-fee!propertyFeeDetail.action";
        // 设置支付密码
        public static final String URI_UPDATE_PAY_PASSWORD = BASE_SERVER_ADDRESS
                + "/owner/pay!updatePayPassword.action";
        // 物业费缴费
        public static final String URI_WALLET_PAY = BASE_SERVER_ADDRESS + "/owner/pay!walletPay.action";

        // 我的小区列表
        public static final String URI_LIST_MY_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!listMyCommunity.action";
        // 添加小区
        public static final String URI_ADD_MY_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!addMyCommunity.action";
        // 小区列表
        public static final String URI_LIST_COMMUNITY = BASE_SERVER_ADDRESS + "/owner/community!listCommunity.action";
        // 删除小区
        public static final String URI_DELETE_MY_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/community!deleteMyCommunity.action";
        // 我的小区详情
        public static final String URI_MY_COMMUNITY_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/community!myCommunityDetail.action";

        // 我的钱包
        public static final String URI_ACCOUNT_INFO = BASE_SERVER_ADDRESS + "/owner/account!accountInfo.action";
        // 我的资料
        public static final String URI_USER_INFO = BASE_SERVER_ADDRESS + "/owner/user!userInfo.action";
        // 更新我的资料
        public static final String URI_UPDATE_USER_INFO = BASE_SERVER_ADDRESS + "/owner/user!updateUserInfo.action";

        // 家庭成员列表
        public static final String URI_LIST_MEMBER = BASE_SERVER_ADDRESS + "/owner/member!listMember.action";
        // 添加成员
        public static final String URI_ADD_MEMBER = BASE_SERVER_ADDRESS + "/owner/member!addMember.action";
        // 业主小区列表
        public static final String URI_LIST_OWNER_COMMUNITY = BASE_SERVER_ADDRESS
                + "/owner/member!listOwnerCommunity.action";
        // 家庭成员类别
        public static final String URI_HOUSEHOLD_CATEGORY = BASE_SERVER_ADDRESS
                + "/common/category!householdCategory.action";
        // 家庭成员详情
        public static final String URI_MEMBER_DETAIL = BASE_SERVER_ADDRESS + "/owner/member!memberDetail.action";
        //    家庭成员删除
        public static final String URI_DELETE_MEMBER = BASE_SERVER_ADDRESS + "/owner/member!deleteMember.action";

        // 地址列表
        public static final String URI_LIST_DELIVERY_ADDRESS = BASE_SERVER_ADDRESS
                + "/owner/delivery-address!listAddress.action";
        // 添加地址
        public static final String URI_ADD_DELIVERY_ADDRESS = BASE_SERVER_ADDRESS
                + "/owner/delivery-address!addAddress.action";
        // 删除地址
        public static final String URI_DELETE_DELIVERY_ADDRESS = BASE_SERVER_ADDRESS
                + "/owner/delivery-address!deleteAddress.action";
        // 更新地址
        public static final String URI_UPDATE_DELIVERY_ADDRESS = BASE_SERVER_ADDRESS
                + "/owner/delivery-address!updateAddress.action";

        // 线上商城
        public static final String URI_SHOP_ONLINE = BASE_SERVER_ADDRESS + "/owner/shopping!homePage.action";
        // 猜你喜欢查询
        public static final String URI_SHOP_GUESS_ONLINE = BASE_SERVER_ADDRESS
                + "/owner/shopping!listOnlineStore.action";
        // 查询所有线下商家
        public static final String URI_SHOP_UNDERLINE = BASE_SERVER_ADDRESS
                + "/owner/shopping!listOfflineStore.action";
        // 添加购物车
        public static final String URI_CART_ADD = BASE_SERVER_ADDRESS + "/owner/shopping-cart!addOne.action";
        // 减去购物车
        public static final String URI_CART_DEL = BASE_SERVER_ADDRESS + "/owner/shopping-cart!removeOne.action";
        // 获得购物车商品列表
        public static final String URI_CART_GET = BASE_SERVER_ADDRESS
                + "/owner/shopping-cart!listShoppingCart.action";
        // 店铺商品及信息
        public static final String URI_SHOP_DETAIL = BASE_SERVER_ADDRESS + "/owner/store!homePage.action";
        // 提交订单
        public static final String URI_COMMIT_ORDER = BASE_SERVER_ADDRESS + "/owner/goods-order!submitOrder.action";
        // 获取点击分类后的商品
        public static final String URI_GET_GOODS = BASE_SERVER_ADDRESS + "/owner/store!listGoods.action";
        // 商品详情
        public static final String URI_GET_GOODS_DETAIL = BASE_SERVER_ADDRESS + "/owner/goods!goodsDetail.action";
        // 线上搜索
        public static final String URI_SEARCH_OUT = BASE_SERVER_ADDRESS + "/owner/shopping!search.action";
        // 在店铺内部搜索
        public static final String URI_SEARCH_INNER = BASE_SERVER_ADDRESS + "/owner/store!search.action";
        // 清空购物车
        public static final String URI_CART_CLEAR = BASE_SERVER_ADDRESS + "/owner/shopping-cart!removeAll.action";
        // 确认订单
        public static final String URI_CONFIRM_ORDER = BASE_SERVER_ADDRESS
                + "/owner/goods-order!confirmOrder.action";
        // 分类查询店铺
        public static final String URI_CLASS_SHOP = BASE_SERVER_ADDRESS
                + "/owner/store-category!listCategory.action";
        // 分类查询某类店铺
        public static final String URI_CLASS_SHOP_LIST = BASE_SERVER_ADDRESS
                + "/owner/store-category!listStore.action";
        // 获取订单
        public static final String URI_GET_ORDER = BASE_SERVER_ADDRESS + "/owner/goods-order!listOrder.action";
        // 获取订单详情
        public static final String URI_GET_ORDER_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/goods-order!orderDetail.action";
        // 获取订单跟踪
        public static final String URI_GET_ORDER_FOLLOW = BASE_SERVER_ADDRESS
                + "/owner/goods-order!listOrderStatus.action";
        // 订单作废<删除订单>
        public static final String URI_ORDER_DEL = BASE_SERVER_ADDRESS + "/owner/goods-order!cancelOrder.action";
        // 领取优惠券
        public static final String URI_GET_COUPONS = BASE_SERVER_ADDRESS + "/owner/store!userGetCoupon.action";
        // 店铺收藏取消、收藏
        public static final String URI_DO_COLLECT = BASE_SERVER_ADDRESS + "/owner/store!collect.action";
        // 展示优惠券
        public static final String URI_SHOW_COUPONS = BASE_SERVER_ADDRESS
                + "/owner/goods-order!listUserCoupon.action";

        /**
         * 楼栋
         */
        // 楼栋列表
        public static final String URI_LIST_BUILDING = BASE_SERVER_ADDRESS + "/owner/community!listBuilding.action";
        // 单元列表
        public static final String URI_LIST_UNIT = BASE_SERVER_ADDRESS + "/owner/community!listUnit.action";
        // 房号列表
        public static final String URI_LIST_NUMBER = BASE_SERVER_ADDRESS + "/owner/community!listNumber.action";

        /**
         * 缴费
         */
        // 缴费类型列表
        public static final String URI_LIST_SERVICE = BASE_SERVER_ADDRESS
                + "/owner/fee-service!listFeeService.action";

        /**
         * 生活服务
         */
        // 生活服务列表
        public static final String URI_LIST_LIFE = BASE_SERVER_ADDRESS + "/owner/life-service!listLifeService.action";
        // 详情
        public static final String URI_DETAIL_LIFE = BASE_SERVER_ADDRESS + "/owner/life-service!detail.action";
        // 收藏
        public static final String URI_COLLECT_LIFE = BASE_SERVER_ADDRESS + "/owner/life-service!collect.action";

        // 邻里互动
        public static final String URI_LIST_INTERACTION = BASE_SERVER_ADDRESS
                + "/owner/neighbor-info!listNeighborInfo.action";
        // 发布邻里圈
        public static final String URI_ADD_INTERACTION = BASE_SERVER_ADDRESS
                + "/owner/neighbor-info!addNeighborInfo.action";
        // 邻里圈详情
        public static final String URI_DETAIL_INTERACTION = BASE_SERVER_ADDRESS
                + "/owner/neighbor-info!detail.action";
        // 评价列表
        public static final String URI_COMMENT_LIST = BASE_SERVER_ADDRESS
                + "/owner/evaluation!listEvaluation.action";
        // 评价
        public static final String URI_DO_COMMENT = BASE_SERVER_ADDRESS
                + "/owner/evaluation!saveEvaluation.action";
        // 点赞
        public static final String URI_DO_ZAN_INTERACTION = BASE_SERVER_ADDRESS
                + "/owner/neighbor-info!praise.action";
        // 删除邻里圈
        public static final String URI_DO_DEL_INTERACTION = BASE_SERVER_ADDRESS
                + "/owner/neighbor-info!delete.action";
        // 删除评论
        public static final String URI_DO_DEL_EVA = BASE_SERVER_ADDRESS
                + "/owner/evaluation!deleteEvaluation.action";
        // 二级评论列表
        public static final String URI_LIST_SUB_COMMENT = BASE_SERVER_ADDRESS
                + "/owner/evaluation!listSubEvaluation.action";

        // 保单评价
        public static final String URI_REPORT_EVA = BASE_SERVER_ADDRESS
                + "/owner/report!evaluateReport.action";
        // 建议评价
        public static final String URI_ADVICE_EVA = BASE_SERVER_ADDRESS
                + "/owner/advice!evaluateAdvice.action";


        // 校验权限
        public static final String URI_CHECK_POWER = BASE_SERVER_ADDRESS
                + "/owner/entrance-guard!validatePermission.action";
        // 门列表
        public static final String URI_LIST_DOOR_DEVICE = BASE_SERVER_ADDRESS
                + "/owner/entrance-guard!listDevice.action";

        // 积分达人-积分商品列表(积分超市list)
        public static final String URI_INTERGTAL_GOODS_LIST = BASE_SERVER_ADDRESS
                + "/owner/point!listPointGoods.action";
        // 积分商城--签到
        public static final String URI_DO_SIGN = BASE_SERVER_ADDRESS + "/owner/sign-in!signIn.action";
        // 积分商城--签到记录查询
        public static final String URI_GET_SIGN_INFO = BASE_SERVER_ADDRESS + "/owner/sign-in!listSignIn.action";
        // 热门积分兑换
        public static final String URI_HOT_GOODS = BASE_SERVER_ADDRESS + "/owner/point!listPopPointGoods.action";
        // 商品积分兑换
        public static final String URI_GOODS_CHANGE = BASE_SERVER_ADDRESS + "/owner/point!exchange.action";
        /**
         * Has no comment of its own. Its path calls pointGoodsDetail on the same point resource as
         * the exchange, hot-goods and goods-list constants around it. Like every constant in
         * NetWork, it is built once, when NetWork initializes.
         */
        public static final String URI_GOODS_DETAIL_CHANGE = BASE_SERVER_ADDRESS
                + "/owner/point!pointGoodsDetail.action";
        /**
         * Uses the URL_ prefix instead of URI_, as do a few constants further down. The prefix
         * changes nothing in this code: the field holds the same kind of string, base plus path,
         * and callers must spell the name exactly as written. Its path calls listAvailableLevel on
         * the cash-coupon resource, which URI_USER_CASH_RULE also uses with listCashCouponLevel.
         */
        public static final String URL_CASH_COUPON_LIST = BASE_SERVER_ADDRESS
                + "/owner/cash-coupon!listAvailableLevel.action";
        // 积分兑换明细
        public static final String URI_CHANGE_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/point!listPointDetail.action";
        // 兑换订单
        public static final String URI_CHANGE_ORDER = BASE_SERVER_ADDRESS
                + "/owner/point!listExchangeRecord.action";
        // 查此用户可用积分
        public static final String URI_CHANGE_INTEGRAL = BASE_SERVER_ADDRESS + "/owner/point!myPoint.action";
        // 积分兑换规则
        public static final String URI_RULE_INTEGRAL = BASE_SERVER_ADDRESS + "/owner/point!listPointRule.action";

        // 查看微信订单
        public static final String URI_CHECK_ORDER = BASE_SERVER_ADDRESS
                + "/owner/trade!checkWeixinTradeOrder.action";

        /**
         * 缴费模块
         */
        // 提交缴费订单
        public static final String URI_SUBMIT_FEES_ORDER = BASE_SERVER_ADDRESS
                + "/owner/property-fee!submitOrder.action";
        // 确认缴费订单
        public static final String URI_CONFIRM_FEES_ORDER = BASE_SERVER_ADDRESS
                + "/owner/property-fee!confirmOrder.action";

        /**
         * 找回密码模块
         */

        //1、验证手机号
        public static final String URI_RETRIEVE_PASSWORD_STEP_ONE = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!validatePhone.action";

        //2.1、发送短信验证码
        public static final String URI_RETRIEVE_PASSWORD_STEP_TWO_SEND_MESSAGE = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!sendMessage.action";

        //2.2、验证短信验证码
        public static final String URI_RETRIEVE_PASSWORD_STEP_TWO_VALIDATE_MESSAGE = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!validateMessage.action";

        //3、新密码设置
        public static final String URI_RETRIEVE_PASSWORD_STEP_THREE = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!resetPassword.action";

        /**
         * 用户消息模块
         */

        public static final String URI_LIST_NEWS = BASE_SERVER_ADDRESS
                + "/owner/message-notice!listMessage.action";


        /**
         * 远程开门模块
         */
        // 远程开门保存授权记录
        public static final String URI_REMOTE_OPEN = BASE_SERVER_ADDRESS
                + "/owner/entrance-guard!saveOpenDoorTempGrant.action";

        /**
         * 远程开门模块
         */
        // 保存远程开门记录
        public static final String URI_SAVE_RECORD = BASE_SERVER_ADDRESS
                + "/owner/entrance-guard!saveOpenDoorRecord.action";
        // 查询远程开门记录
        public static final String URI_RECORD_LIST = BASE_SERVER_ADDRESS
                + "/owner/entrance-guard!listOpenDoorRecord.action";

        /**
         * 用户忘记密码
         */
        // 更新密码
        public static final String URI_UPDATE_PASSWORD = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!updatePassword.action";

        /**
         * 主界面消息
         */
        public static final String URL_MAIN_UNREAD = BASE_SERVER_ADDRESS + "/owner/message-notice!ownerUnreadCount.action";

        /**
         * 家庭成员信息
         */
        // 选择用户类型
        public static final String URL_HOUSEHOLD_CATEGORY = BASE_SERVER_ADDRESS
                + "/property/property-house!updateMemberCategory.action";
        // 选择用户性别
        public static final String URL_HOUSEHOLD_SEX = BASE_SERVER_ADDRESS
                + "/property/property-house!updateMemberSex.action";
        // 选择用户授权
        public static final String URL_HOUSEHOLD_AUTH = BASE_SERVER_ADDRESS
                + "/property/property-house!updateMemberAuthStatus.action";


        /**
         * 房屋状态更新
         */
        public static final String URL_HOUSE_STATUS = BASE_SERVER_ADDRESS
                + "/property/property-house!updateHouseStatus.action";

        /**
         * 家庭关系
         */
        // 被访者关系列表
        public static final String URL_RELATION_LIST = BASE_SERVER_ADDRESS
                + "/common/relation!listRelation.action";
        // 申请绑定
        public static final String URL_RELATION_VISITOR_ADD = BASE_SERVER_ADDRESS
                + "/common/relation!bindRelation.action";
        // 查看是否存在亲属代表
        public static final String URL_RELATION_VISITOR = BASE_SERVER_ADDRESS
                + "/common/relation!parentDetail.action";

        // 家庭关系详情
        public static final String URI_RELATION_DETAIL = BASE_SERVER_ADDRESS
                + "/common/relation!relationDetail.action";

        // 邀请好友
        public static final String URI_RELATION_FRIENDS = BASE_SERVER_ADDRESS
                + "/common/relation!inviteLink.action";


        // 现金券等级规则
        public static final String URI_USER_CASH_RULE = BASE_SERVER_ADDRESS
                + "/owner/cash-coupon!listCashCouponLevel.action";
        // 用户钱包信息
        public static final String URI_USER_WALLET = BASE_SERVER_ADDRESS + "/owner/wallet!walletInfo.action";
        // 用户钱包交易记录
        public static final String URI_USER_TRADE_RECORD = BASE_SERVER_ADDRESS
                + "/owner/wallet!listTradeRecord.action";
        // 用户福利记录
        public static final String URI_USER_WELFARE_RECORD = BASE_SERVER_ADDRESS
                + "/owner/wallet!listWelfareCouponRecord.action";
        // 用户现金卷记录
        public static final String URI_USER_WALLET_CASH = BASE_SERVER_ADDRESS
                + "/owner/wallet!listCashCouponRecord.action";


        // 用户注册后领取奖励
        public static final String URI_USER_REWARD = BASE_SERVER_ADDRESS + "/owner/user!registerRewardNew.action";
        // 扫二维码返回订单信息
        public static final String URI_SCANNER_ORDER_BACK = BASE_SERVER_ADDRESS
                + "/owner/goods-order!scanningQRCode.action";
        //用户手机提交订单
        public static final String URI_SCANNER_ORDER_COMMIT = BASE_SERVER_ADDRESS
                + "/owner/goods-order!qrcodePaySubmitOrder.action";
        // 用户取消订单
        public static final String URI_USER_ORDER_CANCEL = BASE_SERVER_ADDRESS
                + "/owner/goods-order!qrcodePayCancelOrder.action";
        // 用户确认订单
        public static final String URI_SCANNER_ORDER_CONFIRM = BASE_SERVER_ADDRESS
                + "/owner/goods-order!qrcodePayConfirmOrder.action";
        //扫码支付成功
        public static final String URI_SCANNER_ORDER_SUCCESS = BASE_SERVER_ADDRESS
                + "/owner/goods-order!qrcodePaySuccess.action";
        // 生成卡券支付码
        public static final String URI_SCANNER_CREATE_CODE = BASE_SERVER_ADDRESS
                + "/owner/trade!generatePayCode.action";
        // 卡券扫码支付
        public static final String URI_SCANNER_COUPON_PAY = BASE_SERVER_ADDRESS
                + "/owner/trade!walletPay.action";

        // 添加备注
        public static final String URI_RELATION_REMARK = BASE_SERVER_ADDRESS
                + "/common/relation!saveRemark.action";

        //扫码支付订单查询
        public static final String URI_SCAN_CHECK_ORDER = BASE_SERVER_ADDRESS
                + "/owner/trade!checkQrcodePay.action";

        // 交易流水
        public static final String URI_TRADE_RECORD_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/wallet!tradeRecordDetail.action";
        //用户取消扫码支付订单
        public static final String URI_CANCEL_SCANORDER = BASE_SERVER_ADDRESS
                + "/owner/trade!cancelQrcodePay.action";

        //检测是否有未支付订单
        public static final String URI_CHECK_NO_PAY = BASE_SERVER_ADDRESS
                + "/owner/goods-order!checkQrcodePaySuspendOrder.action";
        // 团购商品列表
        public static final String URI_GROUP_GOODS_LIST = BASE_SERVER_ADDRESS
                + "/owner/group-buy!listGoods.action";
        // 团购组织类别列表
        public static final String URI_GROUP_ORG_LIST = BASE_SERVER_ADDRESS
                + "/owner/group-buy!listGroupBuyItem.action";
        // 团购活动列表
        public static final String URI_GROUP_LIST = BASE_SERVER_ADDRESS + "/owner/group-buy!listGroupBuy.action";
        // 团购详情
        public static final String URI_GROUP_DETAIL = BASE_SERVER_ADDRESS + "/owner/group-buy!groupBuyDetail.action";
        // 获取拼团列表
        public static final String URI_GROUP_RECORD_LIST = BASE_SERVER_ADDRESS
                + "/owner/group-buy!listGroupBuyRecord.action";
        // 获取拼团详情
        public static final String URI_GROUP_RECORD_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/group-buy!groupBuyRecordDetail.action";
        // 获取拼团会员
        public static final String URI_GROUP_RECORD_MEMBER = BASE_SERVER_ADDRESS
                + "/owner/group-buy!listGroupBuyRecordUser.action";
        // 团购提交订单
        public static final String URI_GROUP_ORDER_COMMIT = BASE_SERVER_ADDRESS
                + "/owner/group-buy!submitOrder.action";
        // 团购确认订单
        public static final String URI_GROUP_ORDER_CONFIRM = BASE_SERVER_ADDRESS
                + "/owner/group-buy!confirmOrder.action";

        // 微信绑定用户状态
        public static final String URI_BIND_STATUS = BASE_SERVER_ADDRESS
                + "/owner/trade!checkBindStatus.action";
        // 微信解绑
        public static final String URI_BIND_DELETE = BASE_SERVER_ADDRESS
                + "/owner/trade!unbindWxPay.action";
        // 微信绑定
        public static final String URI_DO_BIND_WX = BASE_SERVER_ADDRESS
                + "/owner/trade!bindWxPay.action";
        //----------------------用户组----------------------------
        //用户组列表
        public static final String URI_GET_USER_TEAM = BASE_SERVER_ADDRESS
                + "/owner/user-group!listGroup.action";
        //小组信息
        public static final String URI_TEAM_INFO = BASE_SERVER_ADDRESS
                + "/owner/user-group!showGroupInfo.action";
        //编辑群公告
        public static final String URI_TEAM_NOTICE_EDIT = BASE_SERVER_ADDRESS
                + "/owner/user-group!updataGroupInfo.action";
        //用户加入小组
        public static final String URI_TEAM_JOIN = BASE_SERVER_ADDRESS
                + "/owner/user-group!addUserToGroup.action";
        //群成员列表
        public static final String URI_TEAM_MEMBER = BASE_SERVER_ADDRESS
                + "/owner/user-group!listGroupUser.action";
        //小组下商家列表
        public static final String URI_TEAM_STORE = BASE_SERVER_ADDRESS
                + "/owner/user-group!listStore.action";
        //小组搜索
        public static final String URI_TEAM_SEARCH = BASE_SERVER_ADDRESS
                + "/owner/user-group!searchGroup.action";
        //设置管理员
        public static final String URI_TEAM_SET_MANAGER = BASE_SERVER_ADDRESS
                + "/owner/user-group!updateCategory.action";
        //小组成员信息
        public static final String URI_TEAM_MEMBER_INFO = BASE_SERVER_ADDRESS
                + "/owner/user-group!showUserInfo.action";
        //小组人员操作
        public static final String URI_TEAM_MEMBER_OPERATE = BASE_SERVER_ADDRESS
                + "/owner/user-group!updateUserStateInGroup.action";
        //申请详情
        public static final String URI_TEAM_MEMBER_APPLY = BASE_SERVER_ADDRESS
                + "/owner/user-group!listAddGroupInfo.action";
        //根据手机号查询用户
        public static final String URI_TEAM_MEMBER_ADD = BASE_SERVER_ADDRESS
                + "/owner/user-group!searchUserByPhone.action";
        //修改群昵称
        public static final String URI_TEAM_MEMBER_NICK = BASE_SERVER_ADDRESS
                + "/owner/user-group!showUpdateNickName.action";
        //社区下所有商家搜索
        public static final String URI_ALL_STORE_SEARCH = BASE_SERVER_ADDRESS
                + "/owner/user-group!searchStoreByLike.action";

        //----------------------用户组----------------------------
        // 头条列表
        public static final String URI_LIST_TOP_LINE = BASE_SERVER_ADDRESS
                + "/owner/news!listNews.action";
        // 头条详情
        public static final String URI_LIST_TOP_LINE_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/news!newsDetail.action";
        // 健康知识列表
        public static final String URI_LIST_HEALTH = BASE_SERVER_ADDRESS
                + "/owner/health-knowledge!listHealthKnowledge.action";
        // 健康知识详情
        public static final String URI_LIST_HEALTH_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/health-knowledge!healthKnowledgeDetail.action";
        // 为老服务列表
        public static final String URI_LIST_AGE_SERVICE = BASE_SERVER_ADDRESS
                + "/owner/aged-service!listAgedService.action";
        //详情
        public static final String URI_LIST_AGE_SERVICE_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/aged-service!agedServiceDetail.action";
        //首页轮播图
        public static final String URI_PIC = BASE_SERVER_ADDRESS
                + "/common/ads!listAds.action";
        // 领取积分任务奖励
        public static final String URI_MINE_INTEGRAL_GET = BASE_SERVER_ADDRESS
                + "/owner/point!receivePointMissionAward.action";
        // 积分任务列表
        public static final String URI_MINE_INTEGRAL = BASE_SERVER_ADDRESS
                + "/owner/point!listPointMission.action";
        // 设置密码
        public static final String URI_SET_PASSWORD = BASE_SERVER_ADDRESS
                + "/common/retrieve-password!setPassword.action";

        // 发现模块
        // 推荐
        public static final String URI_RECOMMEND_LIST = BASE_SERVER_ADDRESS
                + "/owner/home-page!listRecommend.action";
        // 发现模块，获取推荐话题列表
        public static final String URI_DISCOVERY_LIST = BASE_SERVER_ADDRESS
                + "/owner/topic-article!listTopic.action";
        // 发现模块，获取推荐话题文章列表
        public static final String URI_DISCOVERY_ARTICLE = BASE_SERVER_ADDRESS
                + "/owner/topic-article!listTopicArticle.action";
        // 发现模块，获取文章详情
        public static final String URI_ARTICLE_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/topic-article!articleDetail.action";

        // 幸运大抽奖
        public static final String URI_GET_LOTTERY = BASE_SERVER_ADDRESS
                + "/owner/lucky-draw!luckyDraw.action";

        // 获取消息中心分类界面
        public static final String URI_GET_NEWS_CATEGORY = BASE_SERVER_ADDRESS
                + "/owner/message-notice!messageHomePage.action";

        // 平台消息列表
        public static final String URI_GET_NEWS_LIST_PLATFORM = BASE_SERVER_ADDRESS
                + "/owner/message-notice!listSystemMessage.action";
        // 社区活动消息列表
        public static final String URI_GET_NEWS_LIST_ACTIVITY = BASE_SERVER_ADDRESS
                + "/owner/message-notice!listDynamicMessage.action";
        // 邻里互动消息列表
        public static final String URI_GET_NEWS_LIST_NEIGHBOUR = BASE_SERVER_ADDRESS
                + "/owner/message-notice!listInteractMessage.action";
        // 物业动态消息列表
        public static final String URI_GET_NEWS_LIST_PROPERTY = BASE_SERVER_ADDRESS
                + "/owner/message-notice!listPropertyMessage.action";
        // 邻里互动、平台消息详情
        public static final String URI_NEWS_DETAIL_COMM = BASE_SERVER_ADDRESS
                + "/owner/message-notice!messageDetail.action";
        // 社区活动详情、物业动态详情
        public static final String URI_NEWS_DETAIL_ACT = BASE_SERVER_ADDRESS
                + "/owner/message-notice!dynamicMessageDetail.action";
        // 标记已读
        public static final String URI_NEWS_READ = BASE_SERVER_ADDRESS
                + "/owner/message-notice!readMessage.action";

        // 查询拼团信息
        public static final String URI_CHECK_GROUP_INFO = BASE_SERVER_ADDRESS
                + "/owner/group-buy!getGroupBuyInfo.action";
        // 确认拼团订单
        public static final String URI_CONFIRM_GROUP_ORDER = BASE_SERVER_ADDRESS
                + "/owner/group-buy!confirmOrder.action";
        // 混合支付选择
        public static final String URI_MIX_PAY_CHECK = BASE_SERVER_ADDRESS
                + "/owner/goods-order!mixPay.action";
        // 拼团详情
        public static final String URI_SPELL_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/group-buy!spellDetail.action";
        //确认收货
        public static final String URI_ORDER_CONFIRM_SAVE = BASE_SERVER_ADDRESS
                + "/owner/goods-order!confirmReceived.action";
        //查询用户奖励金额
        public static final String URI_CHECK_CASH_REWARD = BASE_SERVER_ADDRESS
                + "/owner/user!findRewardAmount.action";
        //店铺商品列表
        public static final String URI_UNDER_GOODS_LIST = BASE_SERVER_ADDRESS
                + "/owner/store!goodsList.action";
        //领取新手红包
        public static final String URI_GET_CASH_REWARD = BASE_SERVER_ADDRESS
                + "/owner/user!receiveReward.action";

        //添加食堂预约订单
        public static final String URI_RESERVE_ADD = BASE_SERVER_ADDRESS
                + "/owner/user-appointment!saveCanteenAppointment.action";
        //查询食堂预约订单详情
        public static final String URI_RESERVE_DETIAL = BASE_SERVER_ADDRESS
                + "/owner/user-appointment!canteenAppointmentDetail.action";
        //查询预约记录
        public static final String URI_RESERVE_RECORD = BASE_SERVER_ADDRESS
                + "/owner/user-appointment!listAppointmentByUserId.action";
        //用户取消预约
        public static final String URI_USER_CANCEL_RESERVE = BASE_SERVER_ADDRESS
                + "/owner/user-appointment!userCancelCanteenAppointment.action";
        //查询用户有效卡
        public static final String URI_USER_CARD_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-card!listCardByUserId.action";
        //查询卡市场列表
        public static final String URI_CARD_MARKET_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-card!listCard.action";
        //查询卡券详情
        public static final String URI_USER_CARD_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/user-card!cardDetail.action";
        //查询用户卡账户详情
        public static final String URI_USER_CARD_ACCUONT_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/user-card!userCardAccountDetail.action";
        //确定支付卡金额
        public static final String URI_USER_CONFIRM_CARD = BASE_SERVER_ADDRESS
                + "/owner/user-card!confirmOrder.action";
        //查询过期或使用完的卡包
        public static final String URI_USER_USED_CARD_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-card!listExpiryCardByUserId.action";
        //查询用户消费记录
        public static final String URI_USER_CONSUME_RECORD = BASE_SERVER_ADDRESS
                + "/owner/user-card!listCardConsumeRecordByUserId.action";
        //查询线上特价列表
        public static final String URI_USER_ONLINE_SPECIAL = BASE_SERVER_ADDRESS
                + "/owner/shopping!specialListOnlineStore.action";
        //扫码支付
        public static final String URI_USER_SCAN_PAY_SPECIAL = BASE_SERVER_ADDRESS
                + "/owner/trade!insCanteenWalletPay.action";
        //一键预约
        public static final String URI_USER_ONE_CLICK_APPOINT_SPECIAL = BASE_SERVER_ADDRESS
                + "/owner/user-appointment!oneClickOrder.action";

        //店铺商品列表
        public static final String URI_LIST_IN_STORE_GOODS = BASE_SERVER_ADDRESS
                + "/owner/store!listIniStoreGoods.action";

        //店铺主页
        public static final String URI_STORE_DETAIL_IN_HOMEPAGE = BASE_SERVER_ADDRESS
                + "/owner/store!iniHomePage.action";

        //模块控制接口
        public static final String URI_MOUDLE_CONTROL = BASE_SERVER_ADDRESS
                + "/common/app-module!orderModuleContro.action";

        //线上店铺主页
        public static final String URI_ONLINE_HOMEPAGE_SPECIAL = BASE_SERVER_ADDRESS
                + "/owner/store!iniOnlineHomePage.action";

        //在线商品列表
        public static final String URI_ONLINE_GOODS_SPECIAL = BASE_SERVER_ADDRESS
                + "/owner/store!listIntOnlineGoods.action";
        //一键预约商家列表
        public static final String URI_SHOP_APPOINT = BASE_SERVER_ADDRESS
                + "/owner/shopping!listAppointmentStore.action";

        //场馆列表
        public static final String URI_USER_VENUE_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-venue!listVenueInfo.action";
        //场馆预约统计
        public static final String URI_USER_VENUE_STATISTICS_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-venue!venueAppointmentInfoStatistics.action";
        //查询场馆时间段
        public static final String URI_USER_VENUE_APPOINT_INFO_LIST = BASE_SERVER_ADDRESS
                + "/owner/user-venue!listVenueAppointmentInfo.action";
        //场馆订单生成
        public static final String URI_USER_VENUE_CONFIRM_ORDER = BASE_SERVER_ADDRESS
                + "/owner/user-venue!confirmOrder.action";
        //场馆预约订单详情
        public static final String URI_USER_VENUE_ORDER_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/user-venue!venueAppointmentDetail.action";

        //物业留言板提交留言
        public static final String URI_USER_ADD_MSG_BOARD = BASE_SERVER_ADDRESS
                + "/owner/msg-board!addMsgBoard.action";
        //查询奖励红包记录
        public static final String URI_USER_LIST_REWARD_RECORD = BASE_SERVER_ADDRESS
                + "/owner/wallet!listRewardRecord.action";
        //查询福利卷提前充值记录
        public static final String URI_USER_PREPAID_WELFARE_RECORD = BASE_SERVER_ADDRESS
                + "/owner/wallet!listWelfareCouponPrepaidRecord.action";
        //转赠查询用户
        public static final String URI_USER_SEARCH_USER = BASE_SERVER_ADDRESS
                + "/owner/user-reward!userInfo.action";
        //赠送红包
        public static final String URI_USER_TRANSFER_RED_GOLD = BASE_SERVER_ADDRESS
                + "/owner/user-reward!transfer.action";
        //授权登录
        public static final String URI_USER_GRANT_LOGIN = BASE_SERVER_ADDRESS
                + "/owner/user!grantLogin.action";
        //物业超市首页
        public static final String URI_SHOP_PROPERTY = BASE_SERVER_ADDRESS
                + "/owner/property-store!homePage.action";
        //物业超市确认订单
        public static final String URI_PROPERTY_CONFIRM_ORDER = BASE_SERVER_ADDRESS
                + "/owner/property-store!confirmOrder.action";
        //用户物业超市预售列表
        public static final String URI_USER_LIST_PRESALES = BASE_SERVER_ADDRESS
                + "/owner/property-store!listUserPresales.action";
        //用户物业超市预售详情
        public static final String URI_USER_PRESALES_DETAIL = BASE_SERVER_ADDRESS
                + "/owner/property-store!presalesDetail.action";
        //获取次日达模块
        public static final String URI_USER_NEXT_DAY_MODULE = BASE_SERVER_ADDRESS
                + "/owner/property-store!nextDayModule.action";
        //获取配送时间
        public static final String URI_USER_DELIVERY_TIME = BASE_SERVER_ADDRESS
                + "/owner/property-store!listDeilveryTime.action";
        //用户物业超市预售提交
        public static final String URI_USER_SUBMIT_NEXTDAY_ORDER = BASE_SERVER_ADDRESS
                + "/owner/property-store!submitOrderNextDay.action";
        //用户物业超市预售确认
        public static final String URI_CONFIRM_NEXT_DAY_ORDER = BASE_SERVER_ADDRESS
                + "/owner/property-store!confirmOrderNextDay.action";
        //签到
        public static final String URI_USER_PROPERTY_SIGNIN = BASE_SERVER_ADDRESS
                + "/owner/property-store!signIn.action";
        //签到记录
        public static final String URI_USER_PROPERTY_SIGNIN_LIST = BASE_SERVER_ADDRESS
                + "/owner/property-store!listSignIn.action";
        //用户物业积分信息
        public static final String URI_USER_PROPERTY_POINT = BASE_SERVER_ADDRESS
                + "/owner/property-store!listPropertyPoint.action";
        //用户物业金额信息
        public static final String URI_USER_PROPERTY_AMOUNT = BASE_SERVER_ADDRESS
                + "/owner/property-store!listpropertyAmount.action";
        //物业项目的用户信息
        public static final String URI_USER_PROPERTY_USERINFO = BASE_SERVER_ADDRESS
                + "/owner/property-store!userInfo.action";
        //积分重领取
        public static final String URI_USER_PROPERTY_POINT_REGIFT = BASE_SERVER_ADDRESS
                + "/owner/property-store!pointReGift.action";
        //积分兑换规则
        public static final String URI_USER_PROPERTY_EXCHANGE_RULE = BASE_SERVER_ADDRESS
                + "/owner/property-store!exchangeRule.action";
        //积分抵扣物业费
        public static final String URI_USER_POINT_EXCHANGE_PROPERTY_FEE = BASE_SERVER_ADDRESS
                + "/owner/property-store!pointExchangePropertyFee.action";
        //用户菜单列表
        public static final String URI_USER_MENU_LIST = BASE_SERVER_ADDRESS
                + "/owner/owner-menu!listMenu.action";
        //物业项目的用户钱包信息
        public static final String URI_USER_PROPEPRTY_WALLET = BASE_SERVER_ADDRESS
                + "/owner/property-store!walletInfo.action";
        //用户授权状态更新
        public static final String URI_USER_UPDATE_AUTH_STATUS = BASE_SERVER_ADDRESS
                + "/owner/user!updateUserAuthStatus.action";
        //用户发起家庭认证
        public static final String URI_USER_AUTH_HOUSEHOLD = BASE_SERVER_ADDRESS
                + "/owner/member!authHousehold.action";
        //房屋业主通过家庭认证授权
        public static final String URI_USER_HOUSEHOLD_GRANT = BASE_SERVER_ADDRESS
                + "/owner/member!HouseholdGrant.action";
        //应用模块缓存清除
        public static final String URI_CLEAR_CACHE = BASE_SERVER_ADDRESS
                + "/common/app-module!clearCache.action";

        //订单钱包支付
        public static final String URI_ORDER_WALLET_PAY = BASE_SERVER_ADDRESS
                + "/owner/trade!iniOrderWalletPay.action";
        //订单微信支付结果查询
        public static final String URI_ORDER_WEIXIN_PAY = BASE_SERVER_ADDRESS
                + "/owner/trade!iniOrderCheckWeixinTradeOrder.action";

        //获取京东token
        public static final String URI_GET_JDONG_TOKEN = BASE_SERVER_ADDRESS
                + "/owner/user!jdongToken.action";
        //获取京东订单信息
        public static final String URI_GET_JDONG_ORDER_INFO = BASE_SERVER_ADDRESS
                + "/owner/user!jdongOrderInfo.action";
    }

    /**
     * Holds the local address, which is read only when DEBUG is true. Interface fields are
     * implicitly public, static and final, and this one's literal initializer makes it a
     * compile-time constant. The static block's read of it is therefore inlined and never
     * initializes the interface.
     */
    public interface Debug {
        /**
         * Read only by the DEBUG branch of the static block. With DEBUG false, as now, it becomes
         * the base only if the system property supplies it.
         */
        String BASE_SERVER_ADDRESS_LOCAL = "http://tunnel.example/ICP";
    }

    /**
     * Holds the three candidate base addresses that the else-branch chooses between using TEST and
     * HUAWEI_TEST. As in Debug, its fields are implicitly public static final constants with
     * literal values. They are inlined wherever they are read, and other classes can reference
     * them as well.
     */
    public interface Release {
        /**
         * The default base when DEBUG, TEST and HUAWEI_TEST are all false, which are their current
         * values. Its path segment differs from the other two candidates, so switching flags
         * changes the context path as well as the host.
         */
        String BASE_SERVER_ADDRESS = "http://server.example/UFICP";
        /**
         * Chosen when DEBUG is false and TEST is true. Unlike the other two release candidates, it
         * names an explicit port.
         */
        String BASE_SERVER_ADDRESS_TEST = "http://server.example:9000/ICP/";
        /**
         * Chosen only when DEBUG and TEST are both false and HUAWEI_TEST is true. Its host is
         * given as a numeric IPv4 address rather than a host name.
         */
        String BASE_SERVER_ADDRESS_HUAWEI = "http://203.0.113.10/ICP";
    }
}

package com.sydanix.icommunity.data;

/**
 * Plain holder for one order. No field has a default, so every getter returns null until its
 * setter runs.
 */
public class TradeDetail {
    private String orderId;
    /**
     * The amounts are stored independently. Nothing here checks that the paid amount equals the
     * order amount minus both discounts.
     */
    private Integer orderAmount; // 订单金额
    private Integer storePreferentialAmount; // 商户优惠金额
    private Integer couponPreferentialAmount; // 福利券优惠金额
    private Integer realAmount; // 订单支付金额
    private Integer userCashBack; // 订单支付后获得而现金券
    /**
     * statusText and status are set separately, and this class never keeps them in step.
     */
    private String statusText; // 订单当前状态文字说明
    private String payChannelText; // 订单支付渠道文字说明
    private String localTradeNum; // 订单在本平台订单号
    private String thirdpartTradeNum; // 第三方订单号
    /**
     * createTime is kept as a string and is never parsed here.
     */
    private String createTime; // 创建时间
    private String closeReason; // 关闭原因
    /**
     * An unset Integer status throws NullPointerException when unboxed, so compare it with equals
     * or check for null first.
     */
    private Integer status;  // 订单状态

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStorePreferentialAmount() {
        return storePreferentialAmount;
    }

    public void setStorePreferentialAmount(Integer storePreferentialAmount) {
        this.storePreferentialAmount = storePreferentialAmount;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Integer getCouponPreferentialAmount() {
        return couponPreferentialAmount;
    }

    public void setCouponPreferentialAmount(Integer couponPreferentialAmount) {
        this.couponPreferentialAmount = couponPreferentialAmount;
    }

    public Integer getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(Integer realAmount) {
        this.realAmount = realAmount;
    }

    public Integer getUserCashBack() {
        return userCashBack;
    }

    public void setUserCashBack(Integer userCashBack) {
        this.userCashBack = userCashBack;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getPayChannelText() {
        return payChannelText;
    }

    public void setPayChannelText(String payChannelText) {
        this.payChannelText = payChannelText;
    }

    public String getLocalTradeNum() {
        return localTradeNum;
    }

    public void setLocalTradeNum(String localTradeNum) {
        this.localTradeNum = localTradeNum;
    }

    public String getThirdpartTradeNum() {
        return thirdpartTradeNum;
    }

    public void setThirdpartTradeNum(String thirdpartTradeNum) {
        this.thirdpartTradeNum = thirdpartTradeNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}

package com.sydanix.icommunity.data;

/**
 * The counts have no default and stay null until set. Check for null before unboxing or summing
 * them.
 */
public class UnRead {
    private Integer adviceCount; // 未回复的投诉建议数
    private Integer repairCount; // 维修进度未读数
    private Integer reportCount; // 生活缴费账单未读数
    /**
     * This class does not derive unreadAmount from the other three counts.
     */
    private Integer unreadAmount; // 新通知

    public Integer getAdviceCount() {
        return adviceCount;
    }

    public void setAdviceCount(Integer adviceCount) {
        this.adviceCount = adviceCount;
    }

    public Integer getRepairCount() {
        return repairCount;
    }

    public void setRepairCount(Integer repairCount) {
        this.repairCount = repairCount;
    }

    public Integer getReportCount() {
        return reportCount;
    }

    public void setReportCount(Integer reportCount) {
        this.reportCount = reportCount;
    }

    public Integer getUnreadAmount() {
        return unreadAmount;
    }

    public void setUnreadAmount(Integer unreadAmount) {
        this.unreadAmount = unreadAmount;
    }
}

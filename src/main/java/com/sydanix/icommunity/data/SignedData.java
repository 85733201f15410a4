package com.sydanix.icommunity.data;

public class SignedData {
    /**
     * Both counters start at 0, so unboxing them is safe until a setter passes null.
     */
    private Integer isTodaySigned = 0; // 今天是否已签到
    private Integer continuousSignedDay = 0; // 已经连续签到天数
    /**
     * ruleInfo and signedInfo have no default and stay null until set.
     */
    private String ruleInfo;
    private String signedInfo; // 已签到时的提示信息

    public Integer getIsTodaySigned() {
        return isTodaySigned;
    }

    public void setIsTodaySigned(Integer isTodaySigned) {
        this.isTodaySigned = isTodaySigned;
    }

    public Integer getContinuousSignedDay() {
        return continuousSignedDay;
    }

    public void setContinuousSignedDay(Integer continuousSignedDay) {
        this.continuousSignedDay = continuousSignedDay;
    }

    public String getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(String ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public String getSignedInfo() {
        return signedInfo;
    }

    public void setSignedInfo(String signedInfo) {
        this.signedInfo = signedInfo;
    }
}

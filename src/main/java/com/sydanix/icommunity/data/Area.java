/*
 * Plain bean for one area entry tied to a group buy. It holds the area text, its own id, the group
 * buy id and a creation time, all as strings that are stored exactly as set.
 */
package com.sydanix.icommunity.data;

public class Area {
    /**
     * Kept as text, and nothing here parses it or checks its format.
     */
    private String createTime;
    private String groupBuyAreaId;
    private String area;
    private String groupBuyId;

    public String getGroupBuyId() {
        return groupBuyId;
    }

    public void setGroupBuyId(String groupBuyId) {
        this.groupBuyId = groupBuyId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGroupBuyAreaId() {
        return groupBuyAreaId;
    }

    public void setGroupBuyAreaId(String groupBuyAreaId) {
        this.groupBuyAreaId = groupBuyAreaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}

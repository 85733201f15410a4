/*
 * Event carrying one orgId string, set through a setter that returns this.
 */
package com.sydanix.icommunity.data;

public class GetAreaEvent {
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public GetAreaEvent setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}

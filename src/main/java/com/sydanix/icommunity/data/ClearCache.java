/*
 * Holds one flag as a String rather than a boolean, passed through unchanged.
 */
package com.sydanix.icommunity.data;

public class ClearCache {
    private String isClearCache;

    public String getIsClearCache() {
        return isClearCache;
    }

    public void setIsClearCache(String isClearCache) {
        this.isClearCache = isClearCache;
    }
}

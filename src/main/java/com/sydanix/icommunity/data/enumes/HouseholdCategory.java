package com.sydanix.icommunity.data.enumes;

/**
 * 住户类型: the ordinal is the "category" code (业主 0, 家属 1, 租客 2).
 */
public enum HouseholdCategory {
    OWNER,
    FAMILY,
    TENANT
}

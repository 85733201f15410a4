/*
 * Holds a user's profile, account figures and current community, organisation and household
 * selection as one mutable object, and persists it as a single JSON string under the preference
 * key "user_info". getUserInfo builds a fresh object from that string on every call, and
 * saveUserInfo writes every field back under the ITEM_ keys (null ones are left out), so a change
 * only survives once it is saved. Callers therefore load, change values through the setters, then
 * save. Two objects loaded separately do not see each other's changes, and the last one saved
 * replaces the whole stored record.
 */
package com.sydanix.icommunity.data;

import android.text.TextUtils;

import com.sydanix.icommunity.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are plain values with no synchronisation, and the read and write sides use the same key
 * set, so a new field needs a key constant, a read in getUserInfo and a put in saveUserInfo before
 * it persists.
 */
public class UserInfo {

    /**
     * Plain int codes; authStatus holds whatever integer it is given, with no check that it is one
     * of these three.
     */
    public static final int STATUS_UNAUTH = 1; // 未认证 或 取消认证
    public static final int STATUS_AUTH_SUCCESS = 2; // 认证成功
    public static final int STATUS_AUTH_FAIL = 3; // 认证失败

    /**
     * Key names inside the stored JSON object; renaming one makes values saved under the old name
     * unreadable, and getUserInfo then quietly leaves that field at its default.
     */
    private static final String ITEM_HAS_SET = "has_set";
    private static final String ITEM_USER_NUMBER = "user_number";
    private static final String ITEM_USER_PHONE = "user_phone";
    private static final String ITEM_USER_COMMUNITYIDS = "communityIds";
    private static final String ITEM_USER_HOUSEIDS = "houseIds";
    private static final String ITEM_USER_NICKNAME = "nickname";
    private static final String ITEM_USER_ICON_URL = "icon_url";
    private static final String ITEM_USER_PWD = "password";
    private static final String ITEM_CUR_COMMUNITY_ID = "cur_community_id";
    private static final String ITEM_USER_COMMUNITY_NAME = "cur_community_name";
    private static final String ITEM_USER_IM = "userIm";
    private static final String ITEM_IM_PASSWORD = "imPassword";
    private static final String ITEM_REAL_NAME = "real_name";
    private static final String ITEM_ID_CARD = "id_card";
    private static final String ITEM_SEX = "sex";
    private static final String ITEM_USER_CATEGORY = "user_category";
    private static final String ITEM_AUTH_STATUS = "auth_status";
    private static final String ITEM_HOUSEHOLD_CATEGOYR = "household_category";
    private static final String ITEM_CUR_HOUSEHOLD_ID = "cur_household_id";
    private static final String ITEM_USER_ID = "user_id";
    private static final String ITEM_USER_HAS_SET_PAY_PWD = "hasSetPayPwd";
    private static final String ITEM_USER_ACCOUNT_AMOUNT = "user_account_amount";
    private static final String ITEM_USER_ACCOUNT_POINT = "user_account_point";
    private static final String ITEM_CUR_ORG_ID = "cur_org_id";
    private static final String ITEM_CUR_ORG_NAME = "cur_org_name";
    private static final String ITEM_HAS_LOGINED = "has_logined";
    private static final String ITEM_USER_ISSPECIAL = "user_isspecial";
    private static final String ITEM_USER_WELFARECOUPON = "welfareCoupon";
    private static final String ITEM_USER_STATUS = "user_status";
    /**
     * Values stored under this key are loaded into and saved from groupName, not from a field with
     * a matching name.
     */
    private static final String ITEM_SPECIAL_TITLE = "special_title";
    private static final String ITEM_PROPERTY_POINT = "property_point";
    private static final String ITEM_PROPERTY_AMOUNT = "property_amount";
    private static final String ITEM_THIRD_PART = "third_part";
    private static final String ITEM_AUTH = "auth";
    /**
     * Starts at 0 and is persisted under ITEM_THIRD_PART; only an explicit
     * setBindThirdpartPay(null) makes it null, and saving then leaves the key out.
     */
    private Integer isBindThirdpartPay = 0;//0 否，1：是
    /**
     * 物业认证状态
     */
    private int auth;
    /**
     * 物业积分
     */
    private int propertyPoint;
    /**
     * 物业金额钱
     */
    private int propertyAmount;
    private String groupName;
    private String number;
    private String curOrgId;
    private String curOrgName;
    private String userPhone;
    private Integer sex;
    private Integer userCategory;
    private Integer authStatus;
    private Integer householdCategory;
    private String communityIds;
    private String houseIds;
    private String userIm;
    private String imPassword;
    private String nickname;
    /**
     * Defaults to an empty string rather than null, so a fresh or unsaved profile has a non-null
     * icon URL until something replaces it.
     */
    private String iconUrl = "";
    private String password;
    private String curCommunityId;
    private String curCommunityName;
    private String realName;
    private String idCard;
    private String userId;
    private String curHouseholdId;
    /**
     * Primitive, so it is always written on save, and it reads back false when the stored key is
     * missing or not a boolean.
     */
    private boolean hasSetPayPwd = false;
    /**
     * These start at 0, so their getters return a number even with no stored record, unlike most
     * other boxed fields, which start null.
     */
    private Integer accountAmount = 0;
    private Integer accountPoint = 0;
    /**
     * Null until set or loaded; a null value is left out of the saved JSON, so it reads back as
     * null too.
     */
    private Integer hasSetPassword; //0 否，1：是
    private Boolean hasLogined;
    /**
     * Primitive ints default to 0 and are always written on save, so after loading a missing key
     * and a stored 0 look the same.
     */
    private int isSpecial;//0 否，1：是
    private int welfareCoupon;
    private int status;


    /**
     * Returns the boxed flag, which is 0 by default; it is an Integer despite the is prefix, so
     * compare it with equals, or unbox it only after a null check.
     */
    public Integer isBindThirdpartPay() {
        return isBindThirdpartPay;
    }

    /**
     * Returns this so calls can be chained; the other setters return nothing.
     */
    public UserInfo setBindThirdpartPay(Integer bindThirdpartPay) {
        isBindThirdpartPay = bindThirdpartPay;
        return this;
    }

    public Integer getHasSetPassword() {
        return hasSetPassword;
    }

    public void setHasSetPassword(Integer hasSetPassword) {
        this.hasSetPassword = hasSetPassword;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getPropertyPoint() {
        return propertyPoint;
    }

    public void setPropertyPoint(int propertyPoint) {
        this.propertyPoint = propertyPoint;
    }

    public int getPropertyAmount() {
        return propertyAmount;
    }

    public void setPropertyAmount(int propertyAmount) {
        this.propertyAmount = propertyAmount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurOrgId() {
        return curOrgId;
    }

    public void setCurOrgId(String curOrgId) {
        this.curOrgId = curOrgId;
    }

    public String getCurOrgName() {
        return curOrgName;
    }

    public void setCurOrgName(String curOrgName) {
        this.curOrgName = curOrgName;
    }

    public String getCommunityIds() {
        return communityIds;
    }

    public void setCommunityIds(String communityIds) {
        this.communityIds = communityIds;
    }

    public String getHouseIds() {
        return houseIds;
    }

    public void setHouseIds(String houseIds) {
        this.houseIds = houseIds;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserIm() {
        return userIm;
    }

    public void setUserIm(String userIm) {
        this.userIm = userIm;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getUserCategory() {
        return userCategory;
    }

    public void setUserCategory(Integer userCategory) {
        this.userCategory = userCategory;
    }

    /**
     * Null when no status was ever set, or when the stored value was missing or not numeric;
     * unboxing it straight to int throws NullPointerException.
     */
    public Integer getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(Integer authStatus) {
        this.authStatus = authStatus;
    }

    public Integer getHouseholdCategory() {
        return householdCategory;
    }

    public void setHouseholdCategory(Integer householdCategory) {
        this.householdCategory = householdCategory;
    }

    public String getCurHouseholdId() {
        return curHouseholdId;
    }

    public void setCurHouseholdId(String curHouseholdId) {
        this.curHouseholdId = curHouseholdId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCurCommunityId() {
        return curCommunityId;
    }

    public void setCurCommunityId(String curCommunityId) {
        this.curCommunityId = curCommunityId;
    }

    public String getCurCommunityName() {
        return curCommunityName;
    }

    public void setCurCommunityName(String curCommunityName) {
        this.curCommunityName = curCommunityName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isHasSetPayPwd() {
        return hasSetPayPwd;
    }

    public void setHasSetPayPwd(boolean hasSetPayPwd) {
        this.hasSetPayPwd = hasSetPayPwd;
    }

    public Integer getAccountAmount() {
        return accountAmount;
    }

    public void setAccountAmount(Integer accountAmount) {
        this.accountAmount = accountAmount;
    }

    public Integer getAccountPoint() {
        return accountPoint;
    }

    public void setAccountPoint(Integer accountPoint) {
        this.accountPoint = accountPoint;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    /**
     * May return null rather than false when the login flag was never set or stored.
     */
    public Boolean getHasLogined() {
        return hasLogined;
    }

    public void setHasLogined(Boolean hasLogined) {
        this.hasLogined = hasLogined;
    }

    public int getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(int isSpecial) {
        this.isSpecial = isSpecial;
    }

    public int getWelfareCoupon() {
        return welfareCoupon;
    }

    public void setWelfareCoupon(int welfareCoupon) {
        this.welfareCoupon = welfareCoupon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Rebuilds a new instance from the stored JSON on each call with no caching, so edits to an
     * earlier instance are invisible here until that instance is saved. With no stored data it
     * returns an object holding only the field defaults.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        String data = AppPreference.getString("user_info", "");
        // TextUtils.isEmpty is true for both null and an empty string, so a missing or cleared
        // record skips parsing entirely.
        if (!TextUtils.isEmpty(data)) {
            try {
                // If the whole string is not valid JSON, the outer catch drops it and the defaults
                // are returned, while the bad record stays stored.
                JSONObject userInfoObj = new JSONObject(data);
                // Each key is read in its own try, so one missing or mistyped value leaves only
                // that field at its default; for example, {"sex":"x","nickname":"a"} gives sex
                // null and nickname "a".
                try {
                    // getInt accepts a number or a numeric string, so a stored "1" loads as 1,
                    // while JSON null or other text throws and is ignored.
                    userInfo.hasSetPassword = userInfoObj.getInt(ITEM_HAS_SET);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.isBindThirdpartPay = userInfoObj.getInt(ITEM_THIRD_PART);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    // getString turns a non-string value into its text, so a number stored under
                    // this key loads as its decimal form.
                    userInfo.number = userInfoObj.getString(ITEM_USER_NUMBER);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.userPhone = userInfoObj.getString(ITEM_USER_PHONE);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.communityIds = userInfoObj.getString(ITEM_USER_COMMUNITYIDS);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.houseIds = userInfoObj.getString(ITEM_USER_HOUSEIDS);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.nickname = userInfoObj.getString(ITEM_USER_NICKNAME);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    // A missing key keeps the empty-string default rather than null.
                    userInfo.iconUrl = userInfoObj.getString(ITEM_USER_ICON_URL);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.password = userInfoObj.getString(ITEM_USER_PWD);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.curCommunityId = userInfoObj.getString(ITEM_CUR_COMMUNITY_ID);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.curCommunityName = userInfoObj.getString(ITEM_USER_COMMUNITY_NAME);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.userIm = userInfoObj.getString(ITEM_USER_IM);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.imPassword = userInfoObj.getString(ITEM_IM_PASSWORD);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.realName = userInfoObj.getString(ITEM_REAL_NAME);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.idCard = userInfoObj.getString(ITEM_ID_CARD);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.sex = userInfoObj.getInt(ITEM_SEX);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.userCategory = userInfoObj.getInt(ITEM_USER_CATEGORY);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.authStatus = userInfoObj.getInt(ITEM_AUTH_STATUS);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.householdCategory = userInfoObj.getInt(ITEM_HOUSEHOLD_CATEGOYR);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.userId = userInfoObj.getString(ITEM_USER_ID);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.curHouseholdId = userInfoObj.getString(ITEM_CUR_HOUSEHOLD_ID);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    // getBoolean also accepts the strings "true" and "false"; anything else keeps
                    // false.
                    userInfo.hasSetPayPwd = userInfoObj.getBoolean(ITEM_USER_HAS_SET_PAY_PWD);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    // A missing key keeps the field's initial 0, so these two figures are never
                    // null right after loading.
                    userInfo.accountAmount = userInfoObj.getInt(ITEM_USER_ACCOUNT_AMOUNT);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.accountPoint = userInfoObj.getInt(ITEM_USER_ACCOUNT_POINT);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.curOrgId = userInfoObj.getString(ITEM_CUR_ORG_ID);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.curOrgName = userInfoObj.getString(ITEM_CUR_ORG_NAME);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.hasLogined = userInfoObj.getBoolean(ITEM_HAS_LOGINED);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.isSpecial = userInfoObj.getInt(ITEM_USER_ISSPECIAL);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.welfareCoupon = userInfoObj.getInt(ITEM_USER_WELFARECOUPON);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.status = userInfoObj.getInt(ITEM_USER_STATUS);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    // The value saved from groupName is read back from the special_title key.
                    userInfo.groupName = userInfoObj.getString(ITEM_SPECIAL_TITLE);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.propertyPoint = userInfoObj.getInt(ITEM_PROPERTY_POINT);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.propertyAmount = userInfoObj.getInt(ITEM_PROPERTY_AMOUNT);
                } catch (JSONException je) {
                    // ignore
                }
                try {
                    userInfo.auth = userInfoObj.getInt(ITEM_AUTH);
                } catch (JSONException je) {
                    // ignore
                }
            } catch (JSONException je) {
                // ignore
            }
        }
        // Never returns null: callers get an object even when nothing is stored or parsing failed.
        return userInfo;
    }

    /**
     * True when realName is non-empty; authStatus and auth are not consulted, so a profile with a
     * real name counts as authenticated whatever those codes hold.
     */
    public boolean isAuthed() {
        return !TextUtils.isEmpty(realName);
    }

    /**
     * Treats a non-empty phone number as logged in; hasLogined is not consulted, so an empty phone
     * gives false even when that flag is true.
     */
    public boolean isLoged(){
        return !TextUtils.isEmpty(getUserPhone());
    }

    /**
     * Writes this object's current fields, replacing whatever record was stored before.
     */
    public void saveUserInfo() {
        saveUserInfo(this);
    }

    /**
     * Writes every field of info, including ones the caller never changed, so it must start from a
     * loaded or fully filled object, or other stored values are overwritten or dropped; info must
     * not be null.
     */
    public static void saveUserInfo(UserInfo info) {
        JSONObject userInfo = new JSONObject();
        try {
            // put with a boxed value uses the Object overload, which removes the key when the
            // value is null, so null fields are absent from the saved JSON and read back as their
            // defaults.
            userInfo.put(ITEM_HAS_SET, info.hasSetPassword);
            userInfo.put(ITEM_THIRD_PART,info.isBindThirdpartPay);
            userInfo.put(ITEM_USER_NUMBER, info.number);
            userInfo.put(ITEM_USER_PHONE, info.userPhone);
            userInfo.put(ITEM_USER_NICKNAME, info.nickname);
            userInfo.put(ITEM_USER_ICON_URL, info.iconUrl);
            userInfo.put(ITEM_USER_PWD, info.password);
            userInfo.put(ITEM_CUR_COMMUNITY_ID, info.curCommunityId);
            userInfo.put(ITEM_USER_COMMUNITY_NAME, info.curCommunityName);
            userInfo.put(ITEM_USER_IM, info.userIm);
            userInfo.put(ITEM_IM_PASSWORD, info.imPassword);
            userInfo.put(ITEM_REAL_NAME, info.realName);
            userInfo.put(ITEM_ID_CARD, info.idCard);
            userInfo.put(ITEM_SEX, info.sex);
            userInfo.put(ITEM_USER_CATEGORY, info.userCategory);
            userInfo.put(ITEM_AUTH_STATUS, info.authStatus);
            userInfo.put(ITEM_HOUSEHOLD_CATEGOYR, info.householdCategory);
            userInfo.put(ITEM_USER_ID, info.userId);
            userInfo.put(ITEM_CUR_HOUSEHOLD_ID, info.curHouseholdId);
            // Primitive fields go through the typed overloads and are always present.
            userInfo.put(ITEM_USER_HAS_SET_PAY_PWD, info.hasSetPayPwd);
            userInfo.put(ITEM_USER_ACCOUNT_AMOUNT, info.accountAmount);
            userInfo.put(ITEM_USER_ACCOUNT_POINT, info.accountPoint);
            userInfo.put(ITEM_USER_HOUSEIDS, info.houseIds);
            userInfo.put(ITEM_USER_COMMUNITYIDS, info.communityIds);
            userInfo.put(ITEM_CUR_ORG_ID, info.curOrgId);
            userInfo.put(ITEM_CUR_ORG_NAME, info.curOrgName);
            userInfo.put(ITEM_HAS_LOGINED, info.hasLogined);
            userInfo.put(ITEM_USER_ISSPECIAL, info.isSpecial);
            userInfo.put(ITEM_USER_WELFARECOUPON, info.welfareCoupon);
            userInfo.put(ITEM_USER_STATUS, info.status);
            userInfo.put(ITEM_SPECIAL_TITLE, info.groupName);
            userInfo.put(ITEM_PROPERTY_POINT, info.propertyPoint);
            userInfo.put(ITEM_PROPERTY_AMOUNT, info.propertyAmount);
            userInfo.put(ITEM_AUTH, info.auth);
            // Only reached when every put succeeded; the whole object is stored as one string.
            AppPreference.putString("user_info", userInfo.toString());
        } catch (JSONException e) {
            // On failure the preference is not written, so the previously stored record stays in
            // place.
            e.printStackTrace();
        }
    }


    /**
     * Writes null under the same key; getUserInfo treats a null or empty read-back as no record
     * and returns defaults.
     */
    public static void clearUserInfo() {
        AppPreference.putString("user_info", null);
    }

    @Override
    public String toString() {
        // Lists most fields by name but leaves out number, hasSetPassword and isBindThirdpartPay;
        // null fields print as null, and the fields from hasLogined onward appear inside quotes.
        return "UserInfo{" +
                "userPhone='" + userPhone + '\'' +
                ", userIm='" + userIm + '\'' +
                ", imPassword='" + imPassword + '\'' +
                ", nickname='" + nickname + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", password='" + password + '\'' +
                ", curCommunityId='" + curCommunityId + '\'' +
                ", curCommunityName='" + curCommunityName + '\'' +
                ", curHouseholdId='" + curHouseholdId + '\'' +
                ", realName='" + realName + '\'' +
                ", idCard='" + idCard + '\'' +
                ", sex=" + sex +
                ", userCategory=" + userCategory +
                ", authStatus=" + authStatus +
                ", householdCategory=" + householdCategory +
                ", userId='" + userId + '\'' +
                ", hasSetPayPwd=" + hasSetPayPwd +
                ", accountAmount=" + accountAmount +
                ", accountPoint=" + accountPoint +
                ", communityIds='" + communityIds + '\'' +
                ", houseIds='" + houseIds + '\'' +
                ", curOrgId='" + curOrgId + '\'' +
                ", curOrgName='" + curOrgName + '\'' +
                ", hasLogined='" + hasLogined + '\'' +
                ", isSpecial='" + isSpecial + '\'' +
                ", welfareCoupon='" + welfareCoupon + '\'' +
                ", status='" + status + '\'' +
                ", groupName='" + groupName + '\'' +
                ", propertyPoint='" + propertyPoint + '\'' +
                ", propertyAmount='" + propertyAmount + '\'' +
                ", auth='" + auth + '\'' +
                '}';
    }
}

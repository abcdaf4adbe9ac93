/*
 * Read-only holder of the user's profile, session token and membership fields. It has no setters,
 * so values come only from deserialization, and any change means parsing a new object. When the
 * JSON leaves a field out, numeric fields read as 0 and strings as null.
 */
package cn.drabevex.android.user;

import java.io.Serializable;

/**
 * The signed-in user as the server returns it and UserBaseUtils stores it (as JSON).
 */
public class UserBase implements Serializable {

    private String userId;
    /**
     * token travels with the profile, so whoever holds or stores this object holds the session
     * value too.
     */
    private String token;
    private String phone;
    private String nickName;
    private String avatar;
    private String signature;
    private int gender;
    private int userType;
    private int vipType;
    /**
     * vipExpireAt stays the string the server sent; no date parsing happens here.
     */
    private String vipExpireAt;
    private int employeeType;
    private String masterId;
    /** "1" once a login password is set. */
    private String lpwd;
    /** The partner's red-packet balance in yuan (DaogouPartnerInfoFragment). */
    private double redMoney;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public int getGender() {
        return gender;
    }

    public int getUserType() {
        return userType;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVipExpireAt() {
        return vipExpireAt;
    }

    public int getEmployeeType() {
        return employeeType;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getLpwd() {
        return lpwd;
    }

    public double getRedMoney() {
        return redMoney;
    }
}

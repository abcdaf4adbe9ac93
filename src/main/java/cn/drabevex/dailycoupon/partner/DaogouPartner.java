/*
 * Plain data holder for one partner's earnings summary and account identifiers, as filled from the
 * partner-info response. The commission rate arrives as ciphertext in enRate and becomes a number
 * only when getCommissionRate is called.
 */
package cn.drabevex.dailycoupon.partner;

import android.text.TextUtils;

import cn.drabevex.easyjni.EasyJinUtils;

import java.io.Serializable;

public class DaogouPartner implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Money values default to 0.0 when never set, because unset double fields start at zero.
     */
    private double todayPreCommission;
    private double curMonthPreCommission;
    private double lastMonthPreCommission;
    private double lastMonthPreSettlement;
    private int fansQty;
    private String userId;
    private String pid;
    private String relation_id;
    private String relation_pid;
    private String special_id;
    /**
     * Encrypted commission rate text. Read it through getCommissionRate rather than directly,
     * since the raw value is not a number.
     */
    private String enRate;
    /**
     * May be null or empty; the HTTP client stores an empty string in that case.
     */
    private String qqGrooupNumber;

    public double getTodayPreCommission() {
        return todayPreCommission;
    }

    public void setTodayPreCommission(double todayPreCommission) {
        this.todayPreCommission = todayPreCommission;
    }

    public double getCurMonthPreCommission() {
        return curMonthPreCommission;
    }

    public void setCurMonthPreCommission(double curMonthPreCommission) {
        this.curMonthPreCommission = curMonthPreCommission;
    }

    public double getLastMonthPreCommission() {
        return lastMonthPreCommission;
    }

    public void setLastMonthPreCommission(double lastMonthPreCommission) {
        this.lastMonthPreCommission = lastMonthPreCommission;
    }

    public double getLastMonthPreSettlement() {
        return lastMonthPreSettlement;
    }

    public void setLastMonthPreSettlement(double lastMonthPreSettlement) {
        this.lastMonthPreSettlement = lastMonthPreSettlement;
    }

    public int getFansQty() {
        return fansQty;
    }

    public void setFansQty(int fansQty) {
        this.fansQty = fansQty;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public String getRelation_pid() {
        return relation_pid;
    }

    public void setRelation_pid(String relation_pid) {
        this.relation_pid = relation_pid;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getEnRate() {
        return enRate;
    }

    public void setEnRate(String enRate) {
        this.enRate = enRate;
    }

    public String getQqGrooupNumber() {
        return qqGrooupNumber;
    }

    public void setQqGrooupNumber(String qqGrooupNumber) {
        this.qqGrooupNumber = qqGrooupNumber;
    }

    /**
     * Decrypts enRate with EasyJinUtils.aesDecrypt and parses the plaintext as a float, so a
     * decrypted "0.9" yields 0.9f.
     */
    public float getCommissionRate() {
        // Null, empty, or a value that is exactly one dot (matches tests the whole string) skips
        // decryption and gives 0.
        if (TextUtils.isEmpty(enRate) || enRate.matches("\\.")) {
            return 0.0f;
        }
        String rate = EasyJinUtils.aesDecrypt(enRate);
        // Non-numeric decrypted text throws NumberFormatException and a null result throws
        // NullPointerException; neither is caught here, so both reach the caller.
        return Float.parseFloat(rate);
    }

}

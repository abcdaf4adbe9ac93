/*
 * Read-only data holder: four fields with getters, no setters and no logic.
 */
package cn.drabevex.android.alimama;

import java.io.Serializable;

/**
 * The "result" of Taobao's mtop.alimama.union.hsf.coupon.get: a coupon's amount, the spend it
 * needs (startFee) and when it is valid.
 */
public class AliMamaUnionCoupon implements Serializable {
    /**
     * Fixed serial version; changing it stops objects written with the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

    private double amount;
    private double startFee;
    private String effectiveStartTime;
    private String effectiveEndTime;

    public double getAmount() {
        return amount;
    }

    public double getStartFee() {
        return startFee;
    }

    public String getEffectiveStartTime() {
        return effectiveStartTime;
    }

    public String getEffectiveEndTime() {
        return effectiveEndTime;
    }
}

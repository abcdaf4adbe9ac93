/*
 * Serializable holder of one circle's id, name, logo, description and hot count, with getters
 * only.
 */
package cn.drabevex.android.circle;

import java.io.Serializable;

/**
 * A circle (圈子) as the circle list shows it; hotQty is how busy it is.
 */
public class Circle implements Serializable {

    /**
     * Fixed serial version, so serialized circles keep loading as long as it stays 1L.
     */
    private static final long serialVersionUID = 1L;

    private String circleId;
    private String circleName;
    private String circleLogo;
    private String circleDesc;
    private int hotQty;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCircleLogo() {
        return circleLogo;
    }

    public String getCircleDesc() {
        return circleDesc;
    }

    public int getHotQty() {
        return hotQty;
    }
}

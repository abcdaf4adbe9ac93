/*
 * Serializable holder for one invite poster template: the background image URL and two corners of
 * the QR code area, each kept as an [x, y] string pair in the original image's pixels and parsed
 * later with Float.parseFloat.
 */
package cn.drabevex.dailycoupon.partner;

import java.io.Serializable;

public class DaogouPartnerInviteTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String[] pointStart;
    private String[] pointEnd;
    private String imageUrl;

    public String[] getPointStart() {
        return pointStart;
    }

    public void setPointStart(String[] pointStart) {
        this.pointStart = pointStart;
    }

    public String[] getPointEnd() {
        return pointEnd;
    }

    public void setPointEnd(String[] pointEnd) {
        this.pointEnd = pointEnd;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Read-only pair filled from JSON, with text for display and tag for the request. Both are null
 * when absent.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.io.Serializable;

/**
 * A sort tab of a goods list (the extra "sortTabList" of a list reply): its label and the sort key
 * sent back as sortType.
 */
public class GoodsSortTab implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private String tag;

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}

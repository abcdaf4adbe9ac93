/*
 * Read-only holder of three strings parsed from JSON. It has no setters, and any key missing from
 * the reply reads as null.
 */
package cn.drabevex.dailycoupon.ui.special;

import java.io.Serializable;

/**
 * A tab of a special (the extra "specialTabList" of a special goods list): the special's id, the
 * tab's key within it and its label.
 */
public class SpecialTab implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String tab;
    private String text;

    public String getId() {
        return id;
    }

    public String getTab() {
        return tab;
    }

    public String getText() {
        return text;
    }
}

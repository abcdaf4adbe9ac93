/*
 * Read-only holder that pairs a name with two lists parsed from JSON. Category entries form the
 * sub-categories and Special entries the top banners. Either list is null when its key is absent,
 * so callers must check before iterating.
 */
package cn.drabevex.dailycoupon.ui.category;

import cn.drabevex.android.special.Special;

import java.io.Serializable;
import java.util.List;

/**
 * A top-level category of the category index: its sub-categories and the banners above them.
 */
public class CategoryIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    private String categoryName;
    private List<Category> subList;
    private List<Special> topBannerList;

    public String getCategoryName() {
        return categoryName;
    }

    public List<Category> getSubList() {
        return subList;
    }

    public List<Special> getTopBannerList() {
        return topBannerList;
    }
}

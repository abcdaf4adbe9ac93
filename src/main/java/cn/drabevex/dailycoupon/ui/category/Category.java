/*
 * Read-only holder of a category's id, name and logo, filled by deserialization. The fixed
 * serialVersionUID keeps serialized copies readable when fields are added.
 */
package cn.drabevex.dailycoupon.ui.category;

import java.io.Serializable;

/**
 * A goods category: a tab of the category home, a cell of a category grid.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    private String categoryId;
    private String categoryName;
    private String logo;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLogo() {
        return logo;
    }
}

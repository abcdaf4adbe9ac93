/*
 * Declares a goods list screen that inherits all its behavior from GoodsListActivity unchanged.
 */
package cn.drabevex.dailycoupon.ui.special;

import cn.drabevex.dailycoupon.ui.goods.GoodsListActivity;

public class SpecialGoodsListActivity extends GoodsListActivity {
}

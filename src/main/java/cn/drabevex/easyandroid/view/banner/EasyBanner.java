/*
 * Lets any item type serve as a banner by supplying its banner string.
 */
package cn.drabevex.easyandroid.view.banner;

/**
 * A banner item: EasyBannerLayout preloads the image of each item that implements it.
 */
public interface EasyBanner {

    String getBanner();
}

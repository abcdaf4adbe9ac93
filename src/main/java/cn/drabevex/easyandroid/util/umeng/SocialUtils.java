/*
 * Wraps the Umeng social SDK for sharing and third-party login, and falls back to the system share
 * sheet through ShareUtils when the SDK is unusable. The SDK is unusable when the policy-agreement
 * value is not 1, or when the UMShareAPI class is missing. The board path also falls back on an
 * unapproved Google channel. The public shareDisplayList overloads build a mini-program or web
 * media object and pass it to the private overload, which opens a share board. A tap on a platform
 * goes to sharePlatform, which checks config and app id before calling ShareAction. initSocial
 * must run first to register the platform keys. onActivityResult and release forward the Activity
 * lifecycle to UMShareAPI. getShareMergeContent and getShareImageUriFromMedia turn a media object
 * into the text and image path that both the fallbacks and the custom board buttons use.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpUrl;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SocialUtils {
    /**
     * Detects the SDK at runtime by class name, so the app still runs without the Umeng library;
     * every SDK entry point checks this before touching UMShareAPI.
     */
    public static boolean isUmengShareSupport() {
        return ClassUtils.hasClass("com.umeng.socialize.UMShareAPI");
    }

    /**
     * 初始化第三方 Social SDK
     */
    public static void initSocial(Context context) {
        // Nothing is configured unless the agreement value is exactly 1, so a call made before
        // consent leaves all platforms unregistered.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            return;
        }

        // Makes the SDK authorize when user info is fetched, which is the call getPlatformInfo
        // makes.
        UMShareAPI.get(context).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(true));
        // Guarded on its own because the QQ library can be absent while Umeng is present;
        // referencing the missing class would fail at runtime.
        if(ClassUtils.hasClass("com.tencent.tauth.Tencent")) {
            Tencent.setIsPermissionGranted(true);
        }
        // App ids come from plain config and secrets from decrypted config. The provider authority
        // is the package name plus ".fileprovider", which has to match the FileProvider authority
        // the app declares.
        PlatformConfig.setQQZone(ConfigUtils.getConfig(context, "social_qq_appid"), ConfigUtils.getDecryptConfig(context, "social_qq_appsecret"));
        PlatformConfig.setQQFileProvider(context.getPackageName() + ".fileprovider");

        PlatformConfig.setWeixin(ConfigUtils.getConfig(context, "social_weixin_appid"), ConfigUtils.getDecryptConfig(context, "social_weixin_appsecret"));
        PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");

        PlatformConfig.setSinaWeibo(ConfigUtils.getConfig(context, "social_sina_appid"), ConfigUtils.getDecryptConfig(context, "social_sina_appsecret"), "https://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setSinaFileProvider(context.getPackageName() + ".fileprovider");
    }

    /**
     * 展示分享列表
     */
    public static void shareDisplayList(final EasyActivity activity, String title, String description, String url, Bitmap imageBitmap, String miniProgramPath, final String miniProgramUserName, final ShareListener progressListener) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            // Fallback for the bitmap overload: the bitmap is written to a timestamped jpg in the
            // cache image folder and that path is shared. Title and description are joined with no
            // separator, so "Hi" and "There" become "HiThere".
            ShareUtils.shareTo(activity, url, title + description, ImageUtils.saveToFile(imageBitmap, new File(CacheUtils.getCacheImgDir(activity), System.currentTimeMillis() + ".jpg").getAbsolutePath()), null);
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            ShareUtils.shareTo(activity, url, title + description, ImageUtils.saveToFile(imageBitmap, new File(CacheUtils.getCacheImgDir(activity), System.currentTimeMillis() + ".jpg").getAbsolutePath()), null);
            return;
        }

        BaseMediaObject object = null;
        // A mini-program object is built only when both the path and the user name are non-empty;
        // otherwise the share is a web link card with the bitmap as its thumbnail.
        if (!TextUtils.isEmpty(miniProgramPath) && !TextUtils.isEmpty(miniProgramUserName)) {
            object = new UMMin(url);
            ((UMMin) object).setThumb(new UMImage(activity, imageBitmap));
            ((UMMin) object).setTitle(title);
            ((UMMin) object).setDescription(description);
            ((UMMin) object).setPath(miniProgramPath);
            ((UMMin) object).setUserName(miniProgramUserName);
        } else {
            object = new UMWeb(url, title, description, new UMImage(activity, imageBitmap));
        }
        // The private overload repeats the policy and support checks and adds the Google-channel
        // check.
        shareDisplayList(activity, object, progressListener);
    }

    /**
     * 展示分享列表
     */
    public static void shareDisplayList(final EasyActivity activity, String title, String description, String url, String image, String miniProgramPath, final String miniProgramUserName, final ShareListener progressListener) {
        // Unlike the bitmap overload, the image string is passed unchanged to the fallback and to
        // UMImage, with no copy in the cache.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            ShareUtils.shareTo(activity, url, title + description, image, null);
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            ShareUtils.shareTo(activity, url, title + description, image, null);
            return;
        }

        BaseMediaObject object = null;
        if (!TextUtils.isEmpty(miniProgramPath) && !TextUtils.isEmpty(miniProgramUserName)) {
            object = new UMMin(url);
            ((UMMin) object).setThumb(new UMImage(activity, image));
            ((UMMin) object).setTitle(title);
            ((UMMin) object).setDescription(description);
            ((UMMin) object).setPath(miniProgramPath);
            ((UMMin) object).setUserName(miniProgramUserName);
        } else {
            object = new UMWeb(url, title, description, new UMImage(activity, image));
        }
        shareDisplayList(activity, object, progressListener);
    }

    /**
     * 展示分享列表
     */
    private static void shareDisplayList(final EasyActivity activity, final BaseMediaObject media, final ShareListener shareListener) {
        // Resolved before the gate because the fallback, the board's platform list and the
        // save-image button all need it. A bitmap thumbnail is written to a new cache file on
        // every call, even when the fallback runs.
        String image = getShareImageUriFromMedia(activity, media);

        // Google-channel builds show the system sheet unless the preference
        // "umeng_share_for_google" equals "1". The fallback shares the merged text with a null url
        // argument.
        if (!SocialUtils.isUmengShareSupport() || PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1 || (ChannelUtils.isChannelGoogle(activity) && !TextUtils.equals(PreferencesUtils.get(activity, "umeng_share_for_google", ""), "1"))) {
            ShareUtils.shareTo(activity, getShareMergeContent(activity, media), null, image, null);
            return;
        }
        // The board's type is 1 only when an image was resolved, which adds WeChat Moments and
        // Weibo. Without an image, such as a thumbnail whose string is not a network URL, only QQ,
        // Qzone and WeChat are listed.
        ShareAction shareAction = new ShareAction(activity).setDisplayList(SocialUtils.getShareMediaDisplayList(activity, image == null ? 0 : 1)).withText(media.getTitle());
        // Custom buttons are recognised in the click callback only by their keyword, so the fourth
        // argument must stay equal to the string checked below.
        if (media instanceof UMWeb) {
            shareAction.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link", "social_copy_link");
        }
        if (media instanceof UMMin) {
            shareAction.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link", "social_copy_link");
        }
        // The save-image button is offered only when there is a local path or URL to save.
        if (!TextUtils.isEmpty(image)) {
            shareAction.addButton(activity.getString(R.string.social_save_image), "social_save_image", "social_save_image", "social_save_image");
        }
        shareAction.addButton(activity.getString(R.string.social_more), "social_more", "social_more", "social_more");
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A null share_media means one of the custom buttons was tapped rather than a
                // platform.
                if (share_media != null) {
                    // Only WeChat receives the mini-program object. Every other platform gets a
                    // web card rebuilt from the same url, title, description and thumbnail.
                    if (share_media == SHARE_MEDIA.WEIXIN || !(media instanceof UMMin)) {
                        sharePlatform(activity, share_media.name(), media, shareListener);
                    } else {
                        UMWeb web = new UMWeb(((UMMin) media).toUrl(), ((UMMin) media).getTitle(), ((UMMin) media).getDescription(), ((UMMin) media).getThumbImage());
                        sharePlatform(activity, share_media.name(), web, shareListener);
                    }
                } else {
                    // Copies the whole merged text (topic, title, description, link), not just the
                    // URL. The toast appears only when the clipboard reports status 1 with
                    // non-empty content.
                    if (snsPlatform != null && snsPlatform.mKeyword.equals("social_copy_link")) {
                        ClipboardUtils.copyToClipboard(activity, getShareMergeContent(activity, media), new ClipboardUtils.ClipboardListener<CharSequence>() {
                            @Override
                            public void onClipboard(int status, CharSequence content) {
                                if (status == 1 && !TextUtils.isEmpty(content)) {
                                    ToastUtils.show(activity, R.string.social_copy_link_success);
                                }
                            }
                        });
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_save_image")) {
                        ShareUtils.saveImageToPictures(activity, image);
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                        ShareUtils.shareTo(activity, getShareMergeContent(activity, media), null, image, null);
                    }
                }
            }
        });
        // The cancel button is hidden, so the board is dismissed only by a choice or by leaving
        // it.
        shareAction.open(new ShareBoardConfig().setCancelButtonVisibility(false));
    }

    /**
     * 分享到指定平台
     */
    private static void sharePlatform(final EasyActivity activity, String platformName, BaseMediaObject media, final ShareListener shareListener) {
        // The share needs more than the board's checks: the "social_enable" config must be "1" and
        // the platform must have an app id. Otherwise the system sheet is used, with platformName
        // passed along.
        String social_enable = ConfigUtils.getConfig(activity, "social_enable");
        if (!SocialUtils.isUmengShareSupport() || PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1 || !TextUtils.equals(social_enable, "1") || !SocialUtils.checkPlatFormAppId(activity, platformName)) {
            ShareUtils.shareTo(activity, getShareMergeContent(activity, media), null, getShareImageUriFromMedia(activity, media), platformName);
            return;
        }
        // valueOf throws for a name outside the SHARE_MEDIA enum. The names reaching here come
        // from share_media.name(), so they match.
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.valueOf(platformName))
                .setCallback(SocialUtils.checkUMShareListener(activity, shareListener));
        // When media is null or of another type, no share is started and the listener is never
        // called.
        if (media != null) {
            if (media instanceof UMWeb) {
                // 微博分享时改为图片加合并后的文字内容
                if (TextUtils.equals(platformName, "SINA")) {
                    shareAction.withMedia(media.getThumbImage()).withText(getShareMergeContent(activity, media)).share();
                } else {
                    shareAction.withMedia((UMWeb) media).withText(media.getTitle()).share();
                }
            } else if (media instanceof UMMin) {
                shareAction.withMedia((UMMin) media).withText(media.getTitle()).share();
            } else if (media instanceof UMImage) {
                shareAction.withMedia((UMImage) media).withText(media.getTitle()).share();
            }
        }
    }

    /**
     * 获取授权信息
     */
    public static void getPlatformInfo(final Activity activity, String platformName, final AuthListener listener) {
        // Every early return is silent: the listener gets no callback when consent, the SDK, the
        // arguments or the target app is missing.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            return;
        }

        // checkPlatFormInstall also shows a toast naming the missing app, so the user sees why
        // nothing happened.
        if (activity == null || platformName == null || !checkPlatFormInstall(activity, platformName)) {
            return;
        }

        // Each callback forwards the SDK enum name and action code; a null listener is allowed and
        // simply ignored.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.valueOf(platformName), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (listener != null) {
                    listener.onStart(share_media.name());
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (listener != null) {
                    listener.onComplete(share_media.name(), i, map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (listener != null) {
                    listener.onError(share_media.name(), i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if (listener != null) {
                    listener.onCancel(share_media.name(), i);
                }
            }
        });
    }

    /**
     * 将 Activity 回调结果交给友盟处理
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's onActivityResult so the SDK receives the
        // results of its authorization and share screens.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            return;
        }

        if (activity == null) {
            return;
        }
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放资源
     */
    public static void release(Activity activity) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            return;
        }
        if (!SocialUtils.isUmengShareSupport()) {
            return;
        }

        if (activity == null) {
            return;
        }
        // Frees the SDK resources tied to this activity once it is done with sharing or login.
        UMShareAPI.get(activity).release();
    }

    /**
     * 检测平台是否安装
     */
    public static boolean checkPlatFormInstall(Context context, String platformName) {
        // Maps each platform name to its client app's package. Names not listed here are treated
        // as installed, so the method returns true for them.
        if ((TextUtils.equals(platformName, "QQ") || TextUtils.equals(platformName, "QZONE")) && !AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
            ToastUtils.show(context, R.string.social_qq_not_install);
            return false;
        }
        if ((TextUtils.equals(platformName, "WEIXIN") || TextUtils.equals(platformName, "WEIXIN_CIRCLE")) && !AppUtils.hasInstall(context, "com.tencent.mm")) {
            ToastUtils.show(context, R.string.social_weixin_not_install);
            return false;
        }
        if (TextUtils.equals(platformName, "SINA") && !AppUtils.hasInstall(context, "com.sina.weibo")) {
            ToastUtils.show(context, R.string.social_weibo_not_install);
            return false;
        }
        if (TextUtils.equals(platformName, "FACEBOOK") && !AppUtils.hasInstall(context, "com.facebook.katana")) {
            ToastUtils.show(context, R.string.social_facebook_not_install);
            return false;
        }
        if (TextUtils.equals(platformName, "TWITTER") && !AppUtils.hasInstall(context, "com.twitter.android")) {
            ToastUtils.show(context, R.string.social_twitter_not_install);
            return false;
        }
        return true;
    }

    /**
     * 检测平台是否配置了 AppId
     */
    public static boolean checkPlatFormAppId(Context context, String platformName) {
        // Only the listed platforms can fail; any other name returns true. Facebook and Twitter
        // ids are checked here even though initSocial registers only QQ, WeChat and Weibo.
        if ((TextUtils.equals(platformName, "QQ") || TextUtils.equals(platformName, "QZONE")) && TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_qq_appid"))) {
            return false;
        }
        if ((TextUtils.equals(platformName, "WEIXIN") || TextUtils.equals(platformName, "WEIXIN_CIRCLE")) && TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_weixin_appid"))) {
            return false;
        }
        if (TextUtils.equals(platformName, "SINA") && TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_sina_appid"))) {
            return false;
        }
        if (TextUtils.equals(platformName, "FACEBOOK") && TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_facebook_appid"))) {
            return false;
        }
        if (TextUtils.equals(platformName, "TWITTER") && TextUtils.isEmpty(ConfigUtils.getConfig(context, "social_twitter_appid"))) {
            return false;
        }
        return true;
    }

    /**
     * Action codes meant to be passed as the action argument of the callbacks below.
     */
    public interface AuthListener {
        //授权
        int ACTION_AUTHORIZE = 0;
        //取消授权
        int ACTION_DELETE = 1;
        //获取用户信息
        int ACTION_GET_PROFILE = 2;

        void onStart(String platform);

        void onComplete(String platform, int action, Map<String, String> map);

        void onError(String platform, int action, Throwable throwable);

        void onCancel(String platform, int action);
    }

    /**
     * Callbacks receive the platform as the SHARE_MEDIA enum name, such as "WEIXIN".
     */
    public interface ShareListener {
        void onStart(String platform);

        void onResult(String platform);

        void onError(String platform, Throwable throwable);

        void onCancel(String platform);
    }

    /**
     * With no listener, a default shows a toast when the share starts and on error appends the
     * exception message. Otherwise every SDK event is forwarded with the enum name.
     */
    public static UMShareListener checkUMShareListener(final Context context, final ShareListener shareListener) {
        if (shareListener == null) {
            return new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    ToastUtils.show(context, R.string.social_share_start);
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    ToastUtils.show(context, context.getString(R.string.social_share_error) + throwable.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            };
        }
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onStart(share_media.name());
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onResult(share_media.name());
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (shareListener != null) {
                    shareListener.onError(share_media.name(), throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (shareListener != null) {
                    shareListener.onCancel(share_media.name());
                }
            }
        };
    }

    /**
     * The type argument selects the list: with 0 it holds QQ, Qzone and WeChat, and any value
     * above 0 adds WeChat Moments and Weibo, in that order.
     */
    public static SHARE_MEDIA[] getShareMediaDisplayList(Context context, int type) {
        List<SHARE_MEDIA> shareMedias = new ArrayList<>();
        shareMedias.add(SHARE_MEDIA.QQ);
        shareMedias.add(SHARE_MEDIA.QZONE);
        shareMedias.add(SHARE_MEDIA.WEIXIN);
        if (type > 0) {
            shareMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareMedias.add(SHARE_MEDIA.SINA);
        }
        return shareMedias.toArray(new SHARE_MEDIA[shareMedias.size()]);
    }

    private static String getShareMergeContent(Context context, BaseMediaObject media) {
        Spanny spanny = new Spanny();
        if (media != null) {
            String shareTopic = PreferencesUtils.get(context, "share_topic", "");
            if (!TextUtils.isEmpty(shareTopic)) {
                spanny.append("#" + shareTopic + "# ");
            }
            if (!TextUtils.isEmpty(media.getTitle())) {
                spanny.append(media.getTitle() + " \n");
            }
            if (!TextUtils.isEmpty(media.getDescription())) {
                spanny.append(media.getDescription() + " \n");
            }
            if (media instanceof UMWeb && TextUtils.equals(PreferencesUtils.get(context, "share_with_link", "1"), "1")) {
                spanny.append(media.toUrl());
            }
            if (media instanceof UMMin && TextUtils.equals(PreferencesUtils.get(context, "share_with_link", "1"), "1")) {
                spanny.append(media.toUrl());
            }
        }
        return spanny.toString();
    }

    /**
     * Tries sources in order: a bitmap is saved to a new timestamped png in the cache file folder,
     * an existing file gives its absolute path, and a network URL is returned as is. Anything
     * else, including a missing image, yields null.
     */
    private static String getShareImageUriFromMedia(Context context, BaseMediaObject media) {
        UMImage image = null;
        if (media instanceof UMWeb && media.getThumbImage() != null) {
            image = media.getThumbImage();
        } else if (media instanceof UMMin && media.getThumbImage() != null) {
            image = media.getThumbImage();
        } else if (media instanceof UMImage) {
            image = (UMImage) media;
        }
        if (image != null && image.asBitmap() != null) {
            return ImageUtils.saveToFile(image.asBitmap(), new File(CacheUtils.getCacheFileDir(context) + File.separator + (System.currentTimeMillis() + ".png")).getAbsolutePath());
        } else if (image != null && image.asFileImage() != null && image.asFileImage().exists()) {
            return image.asFileImage().getAbsolutePath();
        } else if (image != null && image.asUrlImage() != null && URLUtil.isNetworkUrl(image.asUrlImage())) {
            return image.asUrlImage();
        }
        return null;
    }

    public static String getShareAppUrl(Context context) {
        // The base comes from the "share_url" preference, with a built-in default. The path
        // segment is the MD5 of the current time in milliseconds, so each call gives a distinct
        // URL. The query carries d=share and the package name.
        EasyHttpUrl url = EasyHttp.url(context, PreferencesUtils.get(context, "share_url", "http://appshare.example") + "/" + MD5Utils.md5("" + System.currentTimeMillis()) + "?d=share").param("pkgname", context.getPackageName());
        // The user id is added only when a user is logged in; otherwise the link has no uid.
        if (UserBaseUtils.getCurUser(context, false) != null) {
            url.param("uid", UserBaseUtils.getCurUser(context, false).getUserId());
        }
        return url.toString();
    }

    public static String getShareTitle(Context context) {
        return ConfigUtils.getConfig(context, "social_share_title");
    }

    public static String getShareDescription(Context context) {
        return ConfigUtils.getConfig(context, "social_share_description");
    }

}

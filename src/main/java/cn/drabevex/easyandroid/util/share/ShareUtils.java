/*
 * Opens chat, profile or group pages in other installed apps, shares text and images through a
 * chooser, and composes QR-code share images. Each open method fills a missing id from ConfigUtils
 * and returns false when the id is still empty or the target package is missing; otherwise it
 * hands a URI or component to EasyTypeAction.startAction with one of the REQUEST_ codes.
 * saveImageToPictures and shareTo turn image strings into content Uris on an IO thread,
 * downloading network URLs into the cache temp directory. They then continue on the main thread to
 * show a toast or to build and launch a chooser Intent. getShareMergeContent builds the share text
 * from preferences, and getShareQRCodeBitmap stacks or overlays a QR code on a picture.
 */
package cn.drabevex.easyandroid.util.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.qrcode.QRCodeUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state, so calls can be made from any EasyActivity
 * without setup.
 */
public class ShareUtils {
    //startActivityForResult 使用的请求码
    public static final int REQUEST_SHARE = 10061;//分享
    /**
     * Each open method passes its code to startAction as the request code, and shareTo passes
     * REQUEST_SHARE to startActivityForResult, so a caller's onActivityResult can tell the
     * launches apart by these values.
     */
    public static final int REQUEST_OPEN_QQ = 10062;//打开qq聊天
    public static final int REQUEST_OPEN_QQ_CARD = 10063;//打开qq资料卡
    public static final int REQUEST_OPEN_QQ_GROUP = 10064;//打开qq群资料卡
    public static final int REQUEST_OPEN_WEIXIN = 10065;//微信
    public static final int REQUEST_OPEN_WEIBO = 10066;//微博

    //打开qq聊天窗口
    public static boolean openQQChat(EasyActivity context, String qqNumber) {
        // An empty argument falls back to the "qq_number" config value; when that is also empty or
        // the package is missing the method returns false without launching, otherwise it returns
        // whatever startAction returns.
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = ConfigUtils.getConfig(context, "qq_number");
        }
        if (TextUtils.isEmpty(qqNumber) || !AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
            return false;
        }
        // The number is concatenated into the URI query without encoding, so it must already be
        // URI-safe.
        return EasyTypeAction.startAction(context, "", "action", "mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + qqNumber, "pkgname=com.tencent.mobileqq", "", "", REQUEST_OPEN_QQ);
    }

    //打开qq资料卡
    public static boolean openQQCard(EasyActivity context, String qqNumber) {
        // Same fallback and gating as openQQChat, but the URI opens the profile card for the
        // number.
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = ConfigUtils.getConfig(context, "qq_number");
        }
        if (TextUtils.isEmpty(qqNumber) || !AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
            return false;
        }
        return EasyTypeAction.startAction(context, "", "action", "mqqapi://card/show_pslcard?src_type=internal&source=sharecard&version=1&uin=" + qqNumber, "pkgname=com.tencent.mobileqq", "", "", REQUEST_OPEN_QQ_CARD);
    }

    //打开qq群资料卡,有key时使用key打开，否则使用群号打开
    public static boolean openQQGroupCard(EasyActivity context, String qqGroupNumber) {
        if (TextUtils.isEmpty(qqGroupNumber)) {
            qqGroupNumber = ConfigUtils.getConfig(context, "qq_group_number");
        }
        // The key lookup runs before the emptiness check; when the group number is empty the
        // method returns false just below and the key is never used.
        String key = ConfigUtils.getConfig(context, "qq_group_key_" + qqGroupNumber);
        if (TextUtils.isEmpty(qqGroupNumber) || !AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
            return false;
        }
        // A non-empty configured key takes precedence and is appended to an already-encoded query;
        // without a key the group number is sent as uin in the fallback URI.
        if (!TextUtils.isEmpty(key)) {
            return EasyTypeAction.startAction(context, "", "action", "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key, "pkgname=com.tencent.mobileqq", "", "", REQUEST_OPEN_QQ_GROUP);
        }
        return EasyTypeAction.startAction(context, "", "action", "mqqapi://card/show_pslcard?src_type=internal&source=qrcode&version=1&card_type=group&uin=" + qqGroupNumber, "pkgname=com.tencent.mobileqq", "", "", REQUEST_OPEN_QQ_GROUP);
    }

    //打开微信首页
    public static boolean openWeixin(EasyActivity context, String weixinName) {
        if (TextUtils.isEmpty(weixinName)) {
            weixinName = ConfigUtils.getConfig(context, "weixin_name");
        }
        // weixinName only decides whether to launch; it is not passed on, and startAction just
        // opens the app package.
        if (TextUtils.isEmpty(weixinName) || !AppUtils.hasInstall(context, "com.tencent.mm")) {
            return false;
        }
        return EasyTypeAction.startAction(context, "微信", "app", "com.tencent.mm", "", "", "", REQUEST_OPEN_WEIXIN);
    }

    //打开微博资料页
    public static boolean openWeiboProfileInfo(EasyActivity context, String weiboid) {
        if (TextUtils.isEmpty(weiboid)) {
            weiboid = ConfigUtils.getConfig(context, "weibo_id");
        }
        if (TextUtils.isEmpty(weiboid) || !AppUtils.hasInstall(context, "com.sina.weibo")) {
            return false;
        }
        // The uid travels in the extras string together with the package name, while the class
        // name selects the profile screen.
        return EasyTypeAction.startAction(context, "", "class", "com.sina.weibo.page.ProfileInfoActivity", "pkgname=com.sina.weibo&uid=" + weiboid, "", "", REQUEST_OPEN_WEIBO);
    }

    //保存图片到系统相册
    public static void saveImageToPictures(EasyActivity context, String url) {
        // An empty url gives an empty list, which the list overload resolves to no Uris and still
        // reports success for.
        List<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            imageList.add(url);
        }
        saveImageToPictures(context, imageList);
    }

    //保存图片到系统相册
    public static void saveImageToPictures(EasyActivity context, List<String> imageList) {
        // Observable.just(1) only triggers the map; the blocking downloads run on Schedulers.io(),
        // and results come back on the main thread where the dialog and toast must be touched.
        Observable.just(1).map(new Function<Integer, ArrayList<Uri>>() {
            @Override
            public ArrayList<Uri> apply(Integer integer) throws Throwable {
                ArrayList<Uri> fileList = new ArrayList<>();
                if (imageList != null && imageList.size() > 0) {
                    ArrayList<Uri> saveFileList = new ArrayList<>();
                    // Entries are visited last to first and collected, then reversed again below,
                    // so surviving Uris keep the input order: for [a, b, c] the loop collects c,
                    // b, a and the second loop yields a, b, c.
                    for (int i = imageList.size() - 1; i >= 0; i--) {
                        String url = imageList.get(i);
                        if (!TextUtils.isEmpty(url)) {
                            if (URLUtil.isNetworkUrl(url)) {
                                // The cache name is the MD5 of the URL plus ".png" when the URL
                                // ends in "png", else ".jpg"; for example, a URL ending in ".webp"
                                // is stored as ".jpg", and the same URL always maps to the same
                                // file name.
                                String storename = MD5Utils.md5(url) + (url.endsWith("png") ? ".png" : ".jpg");
                                // A null or non-existent file silently drops this entry; an
                                // exception thrown while downloading aborts the whole map and
                                // reaches the error consumer instead.
                                File saveFile = FileDownloadUtils.saveFile(context, url, CacheUtils.getCacheTmpDir(context), storename);
                                if (saveFile != null && saveFile.exists()) {
                                    Uri uri = ImageUtils.getUriForImage(context, saveFile);
                                    if (uri != null) {
                                        saveFileList.add(uri);
                                    }
                                }
                            } else {
                                // Any string that is not a network URL is treated as a local file
                                // path.
                                Uri uri = ImageUtils.getUriForImage(context, new File(url));
                                if (uri != null) {
                                    saveFileList.add(uri);
                                }
                            }
                        }
                    }
                    for (int i = saveFileList.size() - 1; i >= 0; i--) {
                        fileList.add(saveFileList.get(i));
                    }
                }
                return fileList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Uri>>() {
            @Override
            public void accept(ArrayList<Uri> fileList) throws Throwable {
                // Success is shown even when some or all entries were skipped; the Uri list itself
                // is not used here.
                LoadingDialogFragment.dismissCurrent(context);
                ToastUtils.show(context, R.string.social_save_image_success);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(context);
                // Failures are shown to the user only as the throwable's message text.
                ToastUtils.show(context, throwable.getMessage());
            }
        });
    }

    /**
     * @param shareText  分享内容
     * @param shareUrl   分享链接
     * @param shareImage 分享图片
     * @param type       要分享到的第三方，如 QQ、QZONE、WEIXIN、WEIXIN_CIRCLE、SINA，为 null 时弹出系统选择
     */
    public static void shareTo(EasyActivity context, String shareText, String shareUrl, String shareImage, final String type) {

        // An empty image string becomes an empty list, so the list overload sends a text-only
        // share.
        List<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(shareImage)) {
            imageList.add(shareImage);
        }
        shareTo(context, shareText, shareUrl, imageList, type);
    }

    public static void shareTo(EasyActivity context, String shareText, String shareUrl, List<String> shareImage, final String type) {
        // This toast appears on the calling thread before any image work starts.
        ToastUtils.show(context, R.string.social_share_start);
        // Image resolution matches saveImageToPictures: same cache naming, same skipping of empty
        // or failed entries, same double reversal that keeps input order.
        Observable.just(1).map(new Function<Integer, ArrayList<Uri>>() {
            @Override
            public ArrayList<Uri> apply(Integer integer) throws Throwable {
                ArrayList<Uri> fileList = new ArrayList<>();
                if (shareImage != null && shareImage.size() > 0) {
                    ArrayList<Uri> saveFileList = new ArrayList<>();
                    for (int i = shareImage.size() - 1; i >= 0; i--) {
                        String url = shareImage.get(i);
                        if (!TextUtils.isEmpty(url)) {
                            if (URLUtil.isNetworkUrl(url)) {
                                String storename = MD5Utils.md5(url) + (url.endsWith("png") ? ".png" : ".jpg");
                                File saveFile = FileDownloadUtils.saveFile(context, url, CacheUtils.getCacheTmpDir(context), storename);
                                if (saveFile != null && saveFile.exists()) {
                                    Uri uri = ImageUtils.getUriForImage(context, saveFile);
                                    if (uri != null) {
                                        saveFileList.add(uri);
                                    }
                                }
                            } else {
                                Uri uri = ImageUtils.getUriForImage(context, new File(url));
                                if (uri != null) {
                                    saveFileList.add(uri);
                                }
                            }
                        }
                    }
                    for (int i = saveFileList.size() - 1; i >= 0; i--) {
                        fileList.add(saveFileList.get(i));
                    }
                }
                return fileList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Uri>>() {
            @Override
            public void accept(ArrayList<Uri> fileList) throws Throwable {
                LoadingDialogFragment.dismissCurrent(context);
                Intent shareIntent = new Intent();
                // The grant flags let the receiving app open the content Uris placed in
                // EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // With at least one image, all Uris go out under ACTION_SEND_MULTIPLE and the
                // merged text is attached twice, as EXTRA_TEXT and as "Kdescription"; with none it
                // is a plain-text ACTION_SEND.
                if (fileList.size() > 0) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("image/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMergeContent(context, shareText, shareUrl));
                    shareIntent.putExtra("Kdescription", getShareMergeContent(context, shareText, shareUrl));//附加的描述字段
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMergeContent(context, shareText, shareUrl));
                }
                // When no activity accepts the intent, nothing launches and no message is shown.
                if (ActivityUtils.hasIntentActivity(context, shareIntent)) {

                    // A null type, or a string matching no branch, leaves the component unset so
                    // the chooser lists every handler. Each branch sets its component first and
                    // then returns with a toast if its package is missing, so nothing launches in
                    // that case.
                    if (type != null) {
                        if (TextUtils.equals(type, "QQ")) {
                            shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                            if (!AppUtils.hasInstall(context, "com.tencent.mobileqq")) {
                                ToastUtils.show(context, R.string.social_qq_not_install);
                                return;
                            }
                        } else if (TextUtils.equals(type, "QZONE")) {
                            shareIntent.setComponent(new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"));
                            if (!AppUtils.hasInstall(context, "com.qzone")) {
                                ToastUtils.show(context, R.string.social_qzone_not_install);
                                return;
                            }
                        } else if (TextUtils.equals(type, "WEIXIN_CIRCLE")) {
                            if (fileList != null && fileList.size() > 0) {
                                // The installed version code is compared with 1380; at or above it
                                // the action becomes ACTION_SEND and EXTRA_STREAM is overwritten
                                // with only the first Uri, so with three images only the first is
                                // sent.
                                long versionCode = PackageManagerUtils.getVersionCode(context, "com.tencent.mm", 16384);
                                if (versionCode >= 1380) {
                                    //新版微信改为单图分享，只取第一张图片
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
                                }
                                shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                            } else {
                                // Without images, the "WEIXIN_CIRCLE" type uses the same component
                                // as the "WEIXIN" type.
                                shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            }
                            if (!AppUtils.hasInstall(context, "com.tencent.mm")) {
                                ToastUtils.show(context, R.string.social_weixin_not_install);
                                return;
                            }
                        } else if (TextUtils.equals(type, "WEIXIN")) {
                            shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            if (!AppUtils.hasInstall(context, "com.tencent.mm")) {
                                ToastUtils.show(context, R.string.social_weixin_not_install);
                                return;
                            }
                        } else if (TextUtils.equals(type, "SINA")) {
                            // For "SINA", the component depends on whether any image Uri survived
                            // resolution.
                            if (fileList != null && fileList.size() > 0) {
                                shareIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
                            } else {
                                shareIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher"));
                            }
                            if (!AppUtils.hasInstall(context, "com.sina.weibo")) {
                                ToastUtils.show(context, R.string.social_weibo_not_install);
                                return;
                            }
                        }
                    }
                    // The chooser wraps the prepared intent, and its result returns to the
                    // activity under REQUEST_SHARE.
                    context.startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.social_title)), REQUEST_SHARE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismissCurrent(context);
                ToastUtils.show(context, throwable.getMessage());
            }
        });
    }

    /**
     * Builds the text as an optional "#topic# " prefix, then the share text followed by a space
     * and newline, then the link; for example, topic "news", text "hi" and url "U" give "#news# hi
     * \nU". Empty parts are skipped.
     */
    public static String getShareMergeContent(Context context, String shareText, String shareUrl) {
        Spanny spanny = new Spanny();
        String shareTopic = PreferencesUtils.get(context, "share_topic", "");
        if (!TextUtils.isEmpty(shareTopic)) {
            spanny.append("#"+shareTopic+"# ");
        }
        if (!TextUtils.isEmpty(shareText)) {
            spanny.append(shareText+" \n");
        }
        // The link is appended only when "share_with_link" is "1", which is also the value used
        // when the preference is unset.
        if (!TextUtils.isEmpty(shareUrl) && TextUtils.equals(PreferencesUtils.get(context,"share_with_link","1"),"1")) {
            spanny.append(shareUrl);
        }
        return spanny.toString();
    }

    /**
     * Uses gravity -2 (QR code below the picture), 20dp padding, a background colour of -1 and the
     * default typeface.
     */
    public static Bitmap getShareQRCodeBitmap(Context context, String title, String url, Bitmap shareBitmap) {
        return ShareUtils.getShareQRCodeBitmap(context, title, url, shareBitmap, -2, DimenUtils.dp2px(context, 20.0F), -1, Typeface.DEFAULT);
    }

    //gravity: 2 二维码在图片上方，-2 在图片下方，1 覆盖在图片顶部，-1 覆盖在图片底部
    public static Bitmap getShareQRCodeBitmap(Context context, String title, String url, Bitmap shareBitmap, int gravity, int padding, int bgColor, Typeface titleTypeface) {
        // The QR image is rendered at the picture's width, so both draw at x = 0 and fill the
        // canvas width.
        Bitmap qrBitmap = QRCodeUtils.getShareQRCodeBitmap(context, title, url, shareBitmap.getWidth(), padding, bgColor, titleTypeface);

        // With a picture height of 800 and a QR height of 300: gravity 2 gives a height of 1100
        // with the picture at 300 and the QR at 0; -2 gives 1100 with the QR at 800; 1 gives 800
        // with the QR at 0; -1 gives 800 with the QR at 500.
        int totalHeight = Math.abs(gravity) == 1 ? shareBitmap.getHeight() : shareBitmap.getHeight() + qrBitmap.getHeight();
        int imageTop = gravity == 2 ? qrBitmap.getHeight() : 0;
        int qrcodeTop;
        if (gravity == 2 || gravity == 1) {
            qrcodeTop = 0;
        } else if (gravity == -1) {
            qrcodeTop = shareBitmap.getHeight() - qrBitmap.getHeight();
        } else {
            // Any gravity other than 2, 1 or -1 (for example 0) ends up here and lays out exactly
            // like -2.
            qrcodeTop = shareBitmap.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(shareBitmap.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background fill shows wherever the drawn bitmaps are transparent.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(shareBitmap, 0, imageTop, new Paint());
        canvas.drawBitmap(qrBitmap, 0, qrcodeTop, new Paint());
        // Both source bitmaps are recycled, so the caller must not use shareBitmap after this call
        // returns.
        shareBitmap.recycle();
        qrBitmap.recycle();
        return bitmap;
    }


}

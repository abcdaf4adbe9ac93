/*
 * Turns a goods item into Taobao-side actions: copying a share token to the clipboard, opening the
 * item's link, and sharing one item or a list as generated poster images. Each public action first
 * calls askForAuthTaobao and stops if it showed the partner dialog. It then shows a loading
 * dialog, does its network work on the RxJava io scheduler and handles the result on the main
 * thread, where both the success and the error consumer dismiss that dialog. Posters come from
 * createShareGoodsImage, which uses getBitmap, staticLayout and a QR code of the share link, and
 * are cached on disk under a hash of image URL and link. The remaining helpers read configuration
 * and preferences to build share URLs, the tool key and the pid.
 */
package cn.drabevex.android.alimama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.android.taotoken.TaoTokenHttpClient;
import cn.drabevex.android.taotoken.TaoTokenUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.partner.DaogouPartnerUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpUrl;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.taobao.TaobaoUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static members and no instance state; every call receives its Context or activity as
 * an argument.
 */
public class AliMamaUtils {

    /**
     * Request codes for the four guarded actions. The actions pass the same numbers as literals to
     * askForAuthTaobao, which hands them to EasyTypeAction.startAction along with the login
     * activity class.
     */
    public static final int REQUEST_ASK_FOR_COPY_TAO_TOKEN = 20011;
    public static final int REQUEST_ASK_FOR_OPEN_URL = 20012;
    public static final int REQUEST_ASK_FOR_SHARE_GOODS = 20013;
    public static final int REQUEST_ASK_FOR_SHARE_GOODS_LIST = 20014;

    public static void copyTaoToken(final EasyActivity activity, final Goods goods) {
        // Passes the value of REQUEST_ASK_FOR_COPY_TAO_TOKEN; a true result means the partner
        // dialog is showing, so nothing else happens on this call.
        if (AliMamaUtils.askForAuthTaobao(activity, 20011)) {
            return;
        }
        // A null goods makes the call a silent no-op: no loading dialog and no request.
        if (goods != null) {
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            Observable.just(goods).map(new Function<Goods, EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public EasyObjectEvent<AliMamaULandInfo> apply(Goods item) throws Throwable {
                    // The token request is tried only for a non-empty http or https coupon click
                    // URL. Any other URL, or a token reply with a non-zero code, falls through to
                    // the uland request with flag "1".
                    if (!TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())) {
                        EasyObjectEvent<AliMamaULandInfo> taoTokenEvent = TaoTokenHttpClient.createTaoToken(activity, item.getItemId(), item.getCoupon_click_url()).executeToEasyObject(AliMamaULandInfo.class);
                        if (taoTokenEvent.code == 0) {
                            return taoTokenEvent;
                        }
                    }
                    return AliMamaHttpClient.aliMamaULandUrl(activity, item, "1");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public void accept(EasyObjectEvent<AliMamaULandInfo> event) throws Throwable {
                    // Dismissed before anything else in both consumers, so success and failure
                    // alike close the waiting dialog.
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Success needs both a zero code and non-null data; otherwise the server
                    // message is shown as a toast.
                    if (event.code == 0 && event.data != null) {
                        // The token is wrapped in the text template for this goods, then merged by
                        // ShareUtils with an empty second part before copying.
                        final String content = TaoTokenUtils.getTaoTokenTemplateInfo(activity, goods, event.data.getTaoToken());
                        ClipboardUtils.copyToClipboard(activity, ShareUtils.getShareMergeContent(activity, content, ""), new ClipboardUtils.ClipboardListener<CharSequence>() {
                            @Override
                            public void onClipboard(int status, CharSequence clip) {
                                // The success toast appears only for status 1 with a non-empty
                                // clip; other statuses stay silent.
                                if (status == 1 && !TextUtils.isEmpty(clip)) {
                                    ToastUtils.show(activity, R.string.taotoken_copy_success);
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(activity, event.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Exceptions thrown by either request inside map arrive here, and the
                    // throwable's message becomes the toast.
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

    public static void openUrl(final EasyActivity activity, final Goods goods) {
        if (AliMamaUtils.askForAuthTaobao(activity, 20012)) {
            return;
        }
        if (goods != null) {
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            Observable.just(goods).map(new Function<Goods, EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public EasyObjectEvent<AliMamaULandInfo> apply(Goods item) throws Throwable {
                    // With a usable coupon click URL no request is made: a success event is built
                    // locally from the goods' coupon value and both of its URLs. Only otherwise is
                    // the uland request sent, with flag "0".
                    if (!TextUtils.isEmpty(item.getCoupon_click_url()) && URLUtil.isNetworkUrl(item.getCoupon_click_url())) {
                        AliMamaULandInfo info = new AliMamaULandInfo();
                        info.setCouponValue(item.getCouponValue());
                        info.setUlandUrl(item.getCoupon_click_url());
                        info.setClickUrl(item.getClick_url());
                        return new EasyObjectEvent<>(0, "", info, "");
                    }
                    return AliMamaHttpClient.aliMamaULandUrl(activity, item, "0");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public void accept(EasyObjectEvent<AliMamaULandInfo> event) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    if (event.code == 0 && event.data != null) {
                        // A coupon value above zero picks the uland link and anything else picks
                        // the plain click link; for example, a coupon of 5 opens the uland URL and
                        // a coupon of 0 opens the click URL.
                        final String url = event.data.getCouponValue() > 0 ? event.data.getUlandUrl() : event.data.getClickUrl();
                        // When the Taobao client does not take the URL, it falls back to the
                        // generic url action inside the app.
                        if (!TaobaoUtils.openTaobaoClient(activity, url)) {
                            EasyTypeAction.startAction(activity, "", "url", url);
                        }
                    } else {
                        ToastUtils.show(activity, event.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

    public static void shareGoods(final EasyActivity activity, final Goods goods) {
        if (AliMamaUtils.askForAuthTaobao(activity, 20013)) {
            return;
        }
        if (goods != null) {
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            Observable.just(goods).map(new Function<Goods, EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public EasyObjectEvent<AliMamaULandInfo> apply(Goods item) throws Throwable {
                    // A fresh detail URL is built on each call because getShareGoodsDetailUrl
                    // hashes the current time. toolKey and itemId are added as query params, and
                    // uid only for a logged-in user.
                    EasyHttpUrl url = EasyHttp.url(activity, AliMamaUtils.getShareGoodsDetailUrl(activity)).param("toolKey", AliMamaUtils.getToolKey(activity)).param("itemId", item.getItemId());
                    if (UserBaseUtils.getCurUser(activity, false) != null) {
                        url.param("uid", UserBaseUtils.getCurUser(activity, false).getUserId());
                    }
                    String shareUrl = url.toString();
                    // Shortening is best effort: on a non-zero code the long URL is kept and still
                    // shared.
                    EasyObjectEvent<ShortUrl> shareEvent = ShortUrlUtils.shorten(activity, shareUrl).executeToEasyObject(ShortUrl.class);
                    if (shareEvent.code == 0) {
                        shareUrl = shareEvent.data.getShortUrl();
                    }
                    // The preference defaults to "1", so tokens are tried unless it holds another
                    // value. The token request comes first, then the uland request, and the first
                    // success gets the share URL and the poster path attached.
                    if (TextUtils.equals(PreferencesUtils.get(activity, "share_goods_with_taotoken", "1"), "1")) {
                        EasyObjectEvent<AliMamaULandInfo> taoTokenEvent = TaoTokenHttpClient.createTaoToken(activity, item.getItemId(), item.getCoupon_click_url()).executeToEasyObject(AliMamaULandInfo.class);
                        if (taoTokenEvent.code == 0) {
                            taoTokenEvent.data.setShareUrl(shareUrl);
                            taoTokenEvent.extra = createShareGoodsImage(activity, item, shareUrl, 800);
                            return taoTokenEvent;
                        }
                        EasyObjectEvent<AliMamaULandInfo> ulandEvent = AliMamaHttpClient.aliMamaULandUrl(activity, item, "1");
                        if (ulandEvent.code == 0) {
                            ulandEvent.data.setShareUrl(shareUrl);
                            ulandEvent.extra = createShareGoodsImage(activity, item, shareUrl, 800);
                            return ulandEvent;
                        }
                    }
                    // Fallback when tokens are off or both requests failed: an empty info with
                    // code 0, so the share still goes ahead with the link and poster but without a
                    // token.
                    EasyObjectEvent<AliMamaULandInfo> goodsEvent = new EasyObjectEvent<>(0, "", new AliMamaULandInfo(), null);
                    goodsEvent.data.setShareUrl(shareUrl);
                    // extra carries the local poster path, or an empty string when the poster
                    // could not be made.
                    goodsEvent.extra = createShareGoodsImage(activity, item, shareUrl, 800);
                    return goodsEvent;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<AliMamaULandInfo>>() {
                @Override
                public void accept(EasyObjectEvent<AliMamaULandInfo> event) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    if (event != null && event.code == 0) {
                        String shareUrl = event.data.getShareUrl();
                        // Uses the same template as copyTaoToken, filled with the token from
                        // whichever request produced this event.
                        final String content = TaoTokenUtils.getTaoTokenTemplateInfo(activity, goods, event.data.getTaoToken());
                        if (event.extra != null) {
                            // The poster path is passed as the image argument, next to the
                            // shortened or long link.
                            SocialUtils.shareDisplayList(activity, content, "", shareUrl, event.extra.toString(), null, null, null);
                        } else {
                            ToastUtils.show(activity, R.string.social_share_error);
                        }
                    } else {
                        ToastUtils.show(activity, event != null ? event.message : "");
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

    public static void shareGoodsList(final EasyActivity activity, final String shareTitle, final String shareUrl, final List<? extends Goods> goodsList) {
        if (AliMamaUtils.askForAuthTaobao(activity, 20014)) {
            return;
        }
        // A null or empty list does nothing beyond the authorization check.
        if (goodsList != null && goodsList.size() > 0) {
            LoadingDialogFragment.newInstance().text(R.string.tips_waiting).show(activity);
            Observable.just(goodsList).map(new Function<List<? extends Goods>, List<String>>() {
                @Override
                public List<String> apply(List<? extends Goods> goods) throws Throwable {
                    List<String> imgs = new ArrayList<>();
                    // Runs one item after another on the io thread, so a list with n identified
                    // items costs n shorten calls and n poster builds before the share opens.
                    for (int i = 0; i < goods.size(); i++) {
                        final Goods item = goods.get(i);
                        // Items with an id get a generated poster; items without one contribute
                        // all of their raw image URLs instead.
                        if (!TextUtils.isEmpty(item.getItemId())) {
                            EasyHttpUrl url = EasyHttp.url(activity, AliMamaUtils.getShareGoodsDetailUrl(activity)).param("toolKey", AliMamaUtils.getToolKey(activity)).param("itemId", item.getItemId());
                            if (UserBaseUtils.getCurUser(activity, false) != null) {
                                url.param("uid", UserBaseUtils.getCurUser(activity, false).getUserId());
                            }
                            String goodsUrl = url.toString();
                            EasyObjectEvent<ShortUrl> shareEvent = ShortUrlUtils.shorten(activity, goodsUrl).executeToEasyObject(ShortUrl.class);
                            if (shareEvent.code == 0) {
                                goodsUrl = shareEvent.data.getShortUrl();
                            }
                            // The poster encodes this item's own shortened link, not the
                            // list-level shareUrl.
                            imgs.add(createShareGoodsImage(activity, item, goodsUrl, 800));
                        } else if (item.getImg() != null) {
                            imgs.addAll(item.getImg());
                        }
                    }
                    return imgs;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> imgs) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    if (imgs != null && imgs.size() > 0) {
                        // Only the first collected image is passed on, together with the caller's
                        // title and list link.
                        SocialUtils.shareDisplayList(activity, shareTitle, "", shareUrl, imgs.get(0), null, null, null);
                    } else {
                        ToastUtils.show(activity, R.string.social_share_error);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

    /**
     * Returns true, after showing a dialog, only when the partner state equals 20 and the int
     * preference show_daogou_partner_relation_apply_dialog is 1, which is also its default;
     * callers treat true as a signal to stop. The positive button starts AliMamaLoginActivity by
     * class name with the given request code; cancel only closes the dialog.
     */
    public static boolean askForAuthTaobao(final EasyActivity activity, final int requestCode) {
        if (DaogouPartnerUtils.partnerState(activity) == 20 && PreferencesUtils.get(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
            EasyAlertDialogFragment.newInstance().title(R.string.daogou_partner_relation_dialog_title).content(R.string.daogou_partner_relation_dialog_message2).positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "", "", "", requestCode);
                }
            }).negativeButton(android.R.string.cancel, null).show(activity);
            return true;
        }
        return false;
    }

    /**
     * Draws a poster for one goods item, saves it to the image cache and returns its absolute
     * path. It returns an empty string when the goods has no images, the download fails, nothing
     * was saved or any step throws.
     */
    private static String createShareGoodsImage(Context context, Goods goods, final String qrCode, int imageWidth) {
        if (goods != null && goods.getImg() != null && goods.getImg().size() > 0) {
            // Only the first image of the goods is used.
            String imgUrl = goods.getImg().get(0);
            // The cache name depends on the first image URL and the QR code content, so each
            // share link gets its own file name.
            String img = MD5Utils.md5(imgUrl + qrCode) + (imgUrl.endsWith("png") ? ".png" : ".jpg");
            try {
                File saveFile = new File(CacheUtils.getCacheImgDir(context), img);
                // A cached poster with a non-empty file is reused, so a second request for the
                // same first image and QR code skips the download and all drawing.
                if (!saveFile.exists() || saveFile.length() <= 0) {
                    // The source image is downloaded to the tmp cache dir under the same hashed
                    // name, kept apart from the finished poster in the image dir.
                    File downloadFile = FileDownloadUtils.saveFile(context, imgUrl, CacheUtils.getCacheTmpDir(context), img);
                    if (downloadFile != null && downloadFile.exists()) {
                        // The canvas is width by 16*width/9 in integer math; with 800 that is 800
                        // x 1422.
                        Bitmap outBitmap = Bitmap.createBitmap(imageWidth, 16 * imageWidth / 9, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(outBitmap);
                        canvas.drawColor(Color.WHITE);

                        // All spacing scales with width: at 800 this gives padding 40, top margin
                        // 80, text size 32 and content width 720.
                        int padding = imageWidth / 20;
                        int imgMargin = imageWidth / 10;
                        int textSize = imageWidth / 25;
                        int textColor = ContextCompat.getColor(context, R.color.easy_item_text);
                        int subTextColor = ContextCompat.getColor(context, R.color.easy_item_second_text);
                        int couponBgColor = ContextCompat.getColor(context, R.color.goods_list_item_coupon_background);
                        int contentWidth = canvas.getWidth() - padding * 2;

                        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                        textPaint.setTextSize(textSize);
                        textPaint.setColor(textColor);

                        // From here the canvas origin is moved step by step and each block is
                        // drawn at 0,0 of the current translation, so the order of the translate
                        // calls sets the whole layout.
                        canvas.translate(padding, imgMargin);
                        // 绘制标题
                        Spanny spanny = new Spanny();
                        spanny.append(GoodsUtils.getItemMarketTypeSpanny(context, goods));
                        spanny.append(GoodsUtils.getPreSaleSpanny(context, goods));
                        spanny.append(GoodsUtils.getActivitySpanny(context, goods));
                        spanny.append(goods.getGoodsName());

                        // The title wraps to contentWidth, and the next translate uses its
                        // measured height, so a longer name pushes everything below further down.
                        StaticLayout titleLayout = staticLayout(spanny, textPaint, contentWidth);
                        titleLayout.draw(canvas);
                        canvas.translate(0, titleLayout.getHeight() + padding);

                        // 绘制图片
                        Bitmap scaledBitmap = ImageUtils.getScaledBitmap(getBitmap(downloadFile.getAbsolutePath(), contentWidth), contentWidth, contentWidth);
                        // The downloaded file is decoded through getBitmap with contentWidth as
                        // its side hint and then scaled against contentWidth both ways. If that
                        // yields null the picture is skipped, but the next translate still
                        // reserves its space.
                        if (scaledBitmap != null) {
                            canvas.drawBitmap(scaledBitmap, 0, 0, textPaint);
                            scaledBitmap.recycle();
                        }
                        // Width minus padding equals contentWidth plus padding, so at 800 this
                        // moves 760 down: a 720 image area plus one padding.
                        canvas.translate(0, outBitmap.getWidth() - padding);

                        // 绘制现价
                        Spanny priceSpanny = new Spanny();
                        // The price tips with the currency sign and the couponed price share the
                        // coupon colour, with the price drawn at twice the text size; both pass
                        // through HanziFantiUtils.convert.
                        priceSpanny.append(HanziFantiUtils.convert(context, GoodsUtils.getPriceTips(context, goods) + "￥"), new ForegroundColorSpan(couponBgColor));
                        priceSpanny.append(HanziFantiUtils.convert(context, GoodsUtils.getCouponedPrice(goods)), new ForegroundColorSpan(couponBgColor), new RelativeSizeSpan(2.0f))
                                .append("  ");
                        // The struck-through sale price appears only when there is a coupon.
                        if (goods.getCouponValue() > 0) {
                            priceSpanny.append(HanziFantiUtils.convert(context, "￥" + GoodsUtils.getSalePrice(goods)), new ForegroundColorSpan(subTextColor), new StrikethroughSpan());
                        }
                        StaticLayout priceLayout = staticLayout(priceSpanny, textPaint, contentWidth);
                        // The price line is drawn without moving the origin, so the coupon badge
                        // and the QR block are positioned relative to its top.
                        priceLayout.draw(canvas);

                        // 绘制优惠券
                        if (goods.getCouponValue() > 0) {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.goods_list_item_coupon_background);
                            if (drawable != null) {
                                // The drawable is first rendered at its intrinsic size, then
                                // scaled against a box of textSize*20 by textSize*2, which is 640
                                // by 64 at width 800.
                                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas1 = new Canvas(bitmap);
                                drawable.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
                                drawable.draw(canvas1);
                                Bitmap scaleBitmap = ImageUtils.getScaledBitmap(bitmap, textSize * 20, textSize * 2);
                                if (scaleBitmap != null) {
                                    // Moves to the right edge of the content area and a quarter
                                    // padding down, so the badge sits right-aligned on the price
                                    // line.
                                    canvas.translate(contentWidth - scaleBitmap.getWidth(), padding / 4f);
                                    canvas.drawBitmap(scaleBitmap, 0, 0, textPaint);
                                    scaleBitmap.recycle();

                                    // The coupon text is centred across the badge width, and the
                                    // next translate centres it vertically using the height
                                    // difference.
                                    StaticLayout couponLayout = staticLayout(new Spanny().append(String.format(context.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(goods)), new ForegroundColorSpan(Color.WHITE)), textPaint, scaleBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER);
                                    canvas.translate(0, (scaleBitmap.getHeight() - couponLayout.getHeight()) / 2f);
                                    couponLayout.draw(canvas);
                                    // Exactly undoes both offsets above, putting the origin back
                                    // at the top-left of the price line for the QR step.
                                    canvas.translate(-(contentWidth - scaleBitmap.getWidth()), -(padding / 4f) - (scaleBitmap.getHeight() - couponLayout.getHeight()) / 2f);
                                }
                            }
                        }

                        // 绘制二维码
                        int qrCodeSize = canvas.getWidth() / 5;
                        // The QR code is a fifth of the canvas width (160 at 800). It is placed at
                        // the right edge of the content area, below the price by the price's
                        // height plus two paddings. The remaining width, 560 at 800, is left for
                        // the tips.
                        int tipsWidth = contentWidth - qrCodeSize;
                        canvas.translate(tipsWidth, priceLayout.getHeight() + padding * 2);
                        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                        // A margin of 1 in the hints narrows the quiet zone drawn around the code
                        // inside its square.
                        hints.put(EncodeHintType.MARGIN, 1);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.encodeBitmap(qrCode, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);
                        canvas.drawBitmap(bitmap, 0, 0, textPaint);

                        // Steps one padding left of the QR code and down to its middle less 1.5
                        // text sizes, which is 80 - 48 = 32 at width 800, so the tips sit near the
                        // code's vertical middle.
                        canvas.translate(-padding, qrCodeSize / 2f - textSize * 1.5f);
                        // Right-aligned paint makes each line end at the current x, so the tips
                        // extend leftwards from just before the QR code.
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        StaticLayout tipsLayout = staticLayout(new Spanny().append(context.getString(R.string.goods_share_qrcode_tips), new ForegroundColorSpan(subTextColor), new RelativeSizeSpan(1.5f)), textPaint, tipsWidth);
                        tipsLayout.draw(canvas);

                        // The second tip goes two text sizes (64 at 800) below the first and is
                        // drawn at three quarters of the text size.
                        canvas.translate(0, textSize * 2f);
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        StaticLayout subTipsLayout = staticLayout(new Spanny().append(context.getString(R.string.goods_share_qrcode_tips2), new ForegroundColorSpan(subTextColor), new RelativeSizeSpan(0.75f)), textPaint, tipsWidth);
                        subTipsLayout.draw(canvas);

                        // Saved at quality 80 to the cached path; the check after this block
                        // returns the path only if a non-empty file exists.
                        ImageUtils.saveToFile(outBitmap, saveFile.getAbsolutePath(), 80);
                    }
                }
                if (saveFile.exists() && saveFile.length() > 0) {
                    return saveFile.getAbsolutePath();
                }
            } catch (Exception e) {
                // Any failure in download, drawing, encoding or saving is logged, and the method
                // then returns an empty string.
                LogUtils.e(e, e.getMessage());
            }
        }
        return "";
    }

    /**
     * Decodes an image file sized for a target side length. It reads the bounds first, derives a
     * target size with ImageUtils.getResizedDimension allowing up to ten times minSideLength,
     * decodes with a sample size from ImageUtils.findBestSampleSize, and finally scales down if
     * the result is still larger. Returns null when BitmapFactory cannot decode the file.
     */
    public static Bitmap getBitmap(String uri, int minSideLength) {
        // 先检测图片大小
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set only outWidth and outHeight are filled; no pixels are
        // allocated.
        BitmapFactory.decodeFile(uri, bitmapOptions);
        int width = bitmapOptions.outWidth;
        int height = bitmapOptions.outHeight;

        // 获取在不超过最大尺寸的同时改变比例的新大小。
        int maxWidth = minSideLength * 10;
        int maxHeight = minSideLength * 10;

        int desWidth = ImageUtils.getResizedDimension(minSideLength, maxWidth, width, height);
        int desHeight = ImageUtils.getResizedDimension(maxHeight, minSideLength, height, width);

        // 解码为位图实例：
        bitmapOptions.inJustDecodeBounds = false;
        // The bounds-only flag has just been cleared, so this second decode on the same options
        // object returns pixels; a 16 KB temp buffer is supplied for decoding.
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;
        bitmapOptions.inTempStorage = new byte[16 * 1024];

        // 使用更大的采样率缩小内存占用率，
        bitmapOptions.inSampleSize = ImageUtils.findBestSampleSize(width,
                height, desWidth, desHeight);
        Bitmap bmp = BitmapFactory.decodeFile(uri, bitmapOptions);

        // 如果有必要，执行缩放规模的比例到期缩小图片。
        if (bmp != null && (bmp.getWidth() > desWidth || bmp.getHeight() > desHeight)) {

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, desWidth, desWidth, true);
            // The larger decode is recycled once the scaled copy exists, so only the scaled bitmap
            // is returned.
            bmp.recycle();
            bmp = scaledBitmap;
        }
        return bmp;
    }

    /**
     * Takes the text after the first ? and returns the first &-separated part that contains e=,
     * with every e= in it removed; for x?a=1&e=abc it returns abc. With empty input, no ?, or no
     * such part, it returns an empty string.
     */
    public static String getE(String sm) {
        if (!TextUtils.isEmpty(sm) && sm.contains("?")) {
            String rs = sm.substring(sm.indexOf("?") + 1);
            String[] arr = rs.split("&");
            for (String str : arr) {
                if (str.contains("e=")) {
                    return str.replace("e=", "");
                }
            }
        }
        return "";
    }

    /**
     * A partner pid stored in preferences takes precedence; the ali_mama_pid config value is the
     * default only when none is stored.
     */
    public static String getAliMamaPid(Context context) {
        return PreferencesUtils.get(context, "daogou_partner_pid", ConfigUtils.getConfig(context, "ali_mama_pid"));
    }

    /**
     * Keeps the configured URL up to its last slash and replaces the final segment with the MD5 of
     * the current time in milliseconds plus ?d=detail, so each call yields a different path;
     * host/share/page becomes host/share/ followed by the hash. A value with no slash, or whose
     * first slash is at index 0, is returned unchanged.
     */
    public static String getShareGoodsDetailUrl(Context context) {
        String goodsDetailHost = ConfigUtils.getConfig(context, "url_share_goods_detail");
        if (goodsDetailHost.indexOf("/") > 0) {
            String host = goodsDetailHost.substring(0, goodsDetailHost.lastIndexOf("/"));
            return host + "/" + MD5Utils.md5(System.currentTimeMillis() + "") + "?d=detail";
        }
        return goodsDetailHost;
    }

    /**
     * Same rewrite as getShareGoodsDetailUrl, but for the search list config key and ending in
     * ?d=search.
     */
    public static String getShareGoodsSearchListUrl(Context context) {
        String goodsDetailHost = ConfigUtils.getConfig(context, "url_share_goods_search_list");
        if (goodsDetailHost.indexOf("/") > 0) {
            String host = goodsDetailHost.substring(0, goodsDetailHost.lastIndexOf("/"));
            return host + "/" + MD5Utils.md5(System.currentTimeMillis() + "") + "?d=search";
        }
        return goodsDetailHost;
    }

    public static String getToolKey(Context context) {
        return context.getString(R.string.tool_key);
    }

    /**
     * 获取更完美的动态布局
     */
    public static StaticLayout staticLayout(CharSequence text, TextPaint textPaint, int width) {
        return staticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL);
    }

    /**
     * 获取更完美的动态布局
     */
    public static StaticLayout staticLayout(CharSequence text, TextPaint textPaint, int width, Layout.Alignment alignment) {
        // Both branches use a 1.2 line spacing multiplier, zero extra spacing and no font padding,
        // so the settings match across API levels; the Builder is used from Android P on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width).setAlignment(alignment).setLineSpacing(0, 1.2f).setIncludePad(false).build();
        } else {
            return new StaticLayout(text, 0, text.length(), textPaint, width, alignment, 1.2f, 0, false);
        }
    }

}

/*
 * Static helpers for partner features, backed by values in shared preferences. partnerState turns
 * the stored relation id and commission rate into a status code, and the commission helpers format
 * amounts with GoodsUtils.formatPrice. getShareInviteImage downloads a template image, draws a QR
 * code of the share link into the template's box and caches the result as a file whose path it
 * returns.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class DaogouPartnerUtils {
    /**
     * Returns 0 with no current user, 22 with a relation id and rate at least 0.7, 21 with a
     * relation id and any positive rate, 20 with no relation id but a positive rate or a master
     * id, else 10. E.g. relation id set and rate 0.5 gives 21; relation id set and rate 0 gives
     * 10.
     */
    public static int partnerState(Context context) {
        if(UserBaseUtils.getCurUser(context, false) != null) {
            if (!TextUtils.isEmpty(getRelationId(context)) && getCommissionRate(context) >= 0.7f) {
                return 22;
            } else if (!TextUtils.isEmpty(getRelationId(context)) && getCommissionRate(context) > 0) {
                return 21;
            } else if (TextUtils.isEmpty(getRelationId(context)) && (getCommissionRate(context) > 0 || UserBaseUtils.hasMasterId(context))) {
                return 20;
            } else {
                return 10;
            }
        }
        return 0;
    }

    public static float getCommissionRate(Context context) {
        // Defaults to 0 when unset, which every caller here treats as not a partner.
        return PreferencesUtils.get(context, "daogou_partner_commission_rate", 0f);
    }

    public static String getRelationId(Context context) {
        return PreferencesUtils.get(context, "daogou_partner_relation_id", "");
    }

    /**
     * What a partner (commission rate above 0) earns by sharing the goods, as the goods lists show
     * it; "" for everyone else.
     */
    public static String getShareCommission(Context context, Goods goods) {
        return getCommissionRate(context) > 0 ? GoodsUtils.formatPrice(goods.getCommissionMoney()) : "";
    }

    /**
     * The commission of a sale at this price and commission percent, e.g. 100 at 20 gives "20".
     */
    public static String calcCommission(Context context, double price, double percent) {
        return GoodsUtils.formatPrice(price * percent / 100);
    }

    public static String getShareInviteImage(Context context, DaogouPartnerInviteTemplate template, String shareUrl, int imageSize) {
        if(template == null || TextUtils.isEmpty(template.getImageUrl())) {
            return "";
        }
        String imageUrl = template.getImageUrl();
        // The name depends only on the image URL, so once a poster exists for a template it is
        // returned from cache without being redrawn.
        String imageFile = MD5Utils.md5(imageUrl) + (imageUrl.endsWith("png") ? ".png" : ".jpg");
        try {
            File saveImage = new File(CacheUtils.getCacheImgDir(context), imageFile);
            // Renders only when the cached poster is missing or empty.
            if(!saveImage.exists() || saveImage.length() <= 0) {
                EasyHttp.get(context).url(imageUrl).execute();
                // The source image lands in the temp directory under the same name as the final
                // poster.
                File file = FileDownloadUtils.saveFile(context, imageUrl, CacheUtils.getCacheTmpDir(context), imageFile);
                if (file != null && file.exists()) {
                    Bitmap bitmap = ImageUtils.getScaledBitmap(file.getAbsolutePath(), imageSize, imageSize * 10);
                    int width = bitmap.getWidth();
                    // Copies onto an ARGB_8888 bitmap filled white so transparent parts of a PNG
                    // template come out white.
                    Bitmap dst = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(dst);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint());
                    bitmap.recycle();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the original width and height are read, without
                    // decoding pixels.
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // Template points refer to the original image; scale them to the drawn bitmap
                    float zoom = (float) width / options.outWidth;
                    // E.g. an original 1080 wide drawn at 720 gives zoom about 0.667, so start
                    // (300,900) becomes (200,600).
                    float start_x = Float.parseFloat(template.getPointStart()[0]) * zoom;
                    float start_y = Float.parseFloat(template.getPointStart()[1]) * zoom;
                    float end_x = Float.parseFloat(template.getPointEnd()[0]) * zoom;
                    float end_y = Float.parseFloat(template.getPointEnd()[1]) * zoom;
                    // Continuing the example, end (600,1200) becomes (400,800), giving a 200 by
                    // 200 QR code; since it is drawn at the start point, the start must be the
                    // box's top-left corner.
                    int qrWidth = (int) Math.abs(start_x - end_x);
                    int qrHeight = (int) Math.abs(start_y - end_y);
                    Map<EncodeHintType, Object> hints = new Hashtable<>();
                    // A quiet zone of one module keeps the code small inside the box while still
                    // scannable.
                    hints.put(EncodeHintType.MARGIN, 1);
                    Bitmap qrBitmap = new BarcodeEncoder().encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
                    canvas.drawBitmap(qrBitmap, start_x, start_y, new Paint());
                    // Writes the composed poster at quality 80 to the cache image directory, where
                    // the next call finds it.
                    ImageUtils.saveToFile(dst, saveImage.getAbsolutePath(), 80);
                }
            }
            // A path is returned only if a non-empty poster now exists; otherwise "".
            if(saveImage.exists() && saveImage.length() > 0) {
                return saveImage.getAbsolutePath();
            } else {
                return "";
            }
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            return "";
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
            return "";
        }
    }

    public static String getSpDaogouPartnerInviteTemplateList(Context context) {
        // The raw template list described in the invite screen's parser, or "" when none is
        // stored.
        return PreferencesUtils.get(context, "daogou_partner_invite_template_list", "");
    }
}

/*
 * Decodes QR codes from a file path or bitmap off the main thread, and draws a share image with a
 * QR code and a caption. The path overload scales the file from screen width and hands the bitmap
 * to the bitmap overload. That overload tries up to 11 growing scales on the io scheduler and
 * delivers the result on the main thread. "Not found", empty input and errors all reach the
 * consumer as a Result with empty text, never null, and exceptions thrown by the consumer are
 * swallowed. The decoder recycles the bitmap it is given once it has finished with it, whether or
 * not a code is found.
 */
package cn.drabevex.easyandroid.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Hashtable;

public class QRCodeUtils {

    public static void decodeQRCodeBitmap(final Context context, final String filepath, final Consumer<Result> consumer){
        // An empty or null path is answered at once on the caller's thread with the empty-text
        // Result.
        if(TextUtils.isEmpty(filepath)){
            if(consumer != null){
                try {
                    consumer.accept(new Result("",new byte[0],new ResultPoint[0], BarcodeFormat.QR_CODE));
                }catch (Throwable ignored){

                }
            }
            return;
        }
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Target size is screen width by twice screen width. A null or zero-width bitmap is
        // answered with the empty Result by the overload below.
        Bitmap bitmap = ImageUtils.getScaledBitmap(filepath, widthPixels, widthPixels * 2);
        decodeQRCodeBitmap(context, bitmap, consumer);
    }

    public static void decodeQRCodeBitmap(final Context context, final Bitmap bitmap, final Consumer<Result> consumer){
        // Null or zero-width input is answered at once on the caller's thread, without scheduling.
        if(bitmap == null || bitmap.getWidth() <= 0){
            if(consumer != null){
                try {
                    consumer.accept(new Result("",new byte[0],new ResultPoint[0], BarcodeFormat.QR_CODE));
                }catch (Throwable ignored){

                }
            }
            return;
        }
        Observable<Bitmap> just = Observable.just(bitmap);
        just.map(new Function<Bitmap, Result>() {
            @Override
            public Result apply(Bitmap bitmap) throws Throwable {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int widthPixels = metrics.widthPixels;
                // Attempts run for i = 0 to 10 with growing width. Example: a 500 px bitmap on a
                // 1080 px screen tries widths 500, 608, 716 and so on up to 1580, each with a
                // target height of twice the width.
                for (int i = 0; i <= 10; i++){
                    int width = bitmap.getWidth() + widthPixels * i / 10;
                    int height = width * 2;
                    Bitmap bitmapScaled = ImageUtils.getScaledBitmap(bitmap, width, height);
                    int bitmapWidth = bitmapScaled.getWidth();
                    int bitmapHeight = bitmapScaled.getHeight();
                    int[] pixels = new int[bitmapWidth * bitmapHeight];
                    // RGBLuminanceSource needs the packed ARGB pixels of the scaled copy, row
                    // stride equal to its width.
                    bitmapScaled.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                    RGBLuminanceSource source = new RGBLuminanceSource(bitmapWidth, bitmapHeight, pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

                    Result result = null;
                    Hashtable<DecodeHintType, String> hints = new Hashtable<>();
                    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); //设置二维码内容的编码
                    // A decode failure is caught so the next, larger scale is tried. The finally
                    // block recycles the scaled copy on both paths.
                    try {
                        result = new MultiFormatReader().decode(binaryBitmap, hints);
                    } catch (Exception e) {
                    } finally {
                        bitmapScaled.recycle();
                    }
                    if (result != null){
                        // The caller's bitmap is recycled before returning, here and after the
                        // last attempt, so the caller must not use it afterwards.
                        bitmap.recycle();
                        return result;
                    }
                }
                bitmap.recycle();
                // The same empty-text QR_CODE Result is the sentinel for "no code" everywhere in
                // this class.
                return new Result("",new byte[0],new ResultPoint[0], BarcodeFormat.QR_CODE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result>() {
            @Override
            public void accept(Result result) throws Throwable {
                if(consumer != null){
                    try {
                        consumer.accept(result);
                    }catch (Throwable ignored){

                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Any error thrown in the map step is turned into the empty-text Result.
                if(consumer != null){
                    try {
                        consumer.accept(new Result("",new byte[0],new ResultPoint[0], BarcodeFormat.QR_CODE));
                    }catch (Throwable ignored){

                    }
                }
            }
        });
    }

    /**
     * Uses full screen width, 20 dp of padding, a white background and the default typeface.
     */
    public static Bitmap getShareQRCodeBitmap(Context context, String title, String content) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int padding = DimenUtils.dp2px(context, 20f);
        return getShareQRCodeBitmap(context, title, content, width, padding, Color.WHITE, Typeface.DEFAULT);
    }

    public static Bitmap getShareQRCodeBitmap(Context context, String title, String content, int width, int padding, int bgColor, Typeface typeface) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        // Text size follows width, for example 1080 / 25 = 43.2 px.
        textPaint.setTextSize(width / 25f);
        textPaint.setTextAlign(Paint.Align.CENTER);//左右居中
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        // A white background gets the easy_item_text colour and any other background gets white
        // text.
        textPaint.setColor(bgColor == Color.WHITE ? ContextCompat.getColor(context, R.color.easy_item_text) : Color.WHITE);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = (fontMetrics.bottom - fontMetrics.top);

        // The QR side is a quarter of the width, for example 270 px at 1080. Height is the top and
        // bottom padding plus the QR side plus one text line.
        int qrCodeWidth = width / 4;
        int height = (int) (padding * 2 + qrCodeWidth + textHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        // x0 centres the QR code horizontally, and it sits one padding below the top.
        float x0 = (width - qrCodeWidth) / 2.0f;
        float y0 = 0 + padding;
        // A WriterException is swallowed, and the returned bitmap then holds only the background
        // colour.
        try {
            Hashtable<EncodeHintType, Object> type = new Hashtable<>();
            // A margin of 1 keeps the quiet zone around the code small.
            type.put(EncodeHintType.MARGIN, 1);
            Bitmap bmp = new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeWidth, type);
            canvas.drawBitmap(bmp, x0, y0, new Paint());

            // 文字
            float x = width / 2.0f;
            // drawText takes a baseline, so y is one text height below the QR code; with CENTER
            // alignment x is the centre of the text.
            float y = padding + bmp.getHeight() + textHeight;
            // An empty or null title falls back to the tips_long_press_to_scan string.
            String text = TextUtils.isEmpty(title) ? context.getString(R.string.tips_long_press_to_scan) : title;
            canvas.drawText(text, x, y, textPaint);
            bmp.recycle();
        } catch (WriterException e) {
        }
        return bitmap;
    }
}

/*
 * Checks that QRCodeUtils decodes what it encodes, both directly and through
 * ZxingCaptureActivity's pick-a-picture path. NATIVE graphics mode gives the bitmaps real pixels
 * to encode into and decode from. decodeQRCodeBitmap reports through a callback, so each test
 * stores the Result in an AtomicReference and waits for it with idleUntil while draining the main
 * looper. The scanner test also stands in for the system file picker by answering its
 * ACTION_GET_CONTENT request with a file URI.
 */
package cn.drabevex.easyandroid.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;

import com.google.zxing.Result;

/** QR codes made by the app read back as their text, in code and through the scanner screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    /**
     * A text with query characters, which must come back unchanged.
     */
    private static final String TEXT = "https://example.org/earthquake/detail?id=42";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls about 5 seconds, 250 rounds of 20 ms, and stops once the callback has stored any
     * result; a result still null after that fails at the assertions.
     */
    private static void idleUntil(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aShareCodeReadsBackAsItsText() throws Exception {
        // The share bitmap carries a caption as well as the code, and decoding must still find the
        // code in it.
        Bitmap share = QRCodeUtils.getShareQRCodeBitmap(context, "扫码查看", TEXT);
        AtomicReference<Result> read = new AtomicReference<>();
        QRCodeUtils.decodeQRCodeBitmap(context, share, read::set);
        idleUntil(read);
        assertEquals(TEXT, read.get().getText());
    }

    @Test
    public void aPlainPictureReadsAsNoText() throws Exception {
        AtomicReference<Result> read = new AtomicReference<>();
        // A blank bitmap still calls back, with a Result whose text is empty rather than a null
        // Result.
        QRCodeUtils.decodeQRCodeBitmap(context, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), read::set);
        idleUntil(read);
        assertEquals("", read.get().getText());
    }

    @Test
    public void theScannerReturnsTheCodeOfAChosenPicture() throws Exception {
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // decodePictureEnabled provides the pick-a-picture control that is clicked below.
        ZxingCapture.create(caller).decodePictureEnabled(true).start();
        Intent scan = shadowOf(caller).getNextStartedActivity();
        assertEquals(ZxingCaptureActivity.class.getName(), scan.getComponent().getClassName());
        ZxingCaptureActivity scanner = Robolectric.buildActivity(ZxingCaptureActivity.class, scan).setup().get();

        File picture = new File(context.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Uses an empty caption and writes the picture as lossless PNG.
            QRCodeUtils.getShareQRCodeBitmap(context, "", TEXT).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.findViewById(R.id.zxing_title_picture).performClick();
        Intent choose = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // Answers the picker with a file URI for the saved picture.
        shadowOf(scanner).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Decoding finishes asynchronously, and the scanner finishing marks the end; the loop
        // waits up to about 5 seconds.
        for (int i = 0; i < 250 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // parseActivityResult reads the result intent back the way a caller's onActivityResult
        // would.
        assertEquals(TEXT, ZxingCapture.parseActivityResult(ZxingCapture.REQUEST_ZXING_CAPTURE, Activity.RESULT_OK, shadowOf(scanner).getResultIntent()).getContents());
    }
}

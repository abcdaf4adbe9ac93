/*
 * Fluent wrapper around zxing-android-embedded's IntentIntegrator, bound to one activity. Call
 * create, then optional settings, then start, which launches the scan activity with request code
 * 10051. In onActivityResult, pass the values to parseActivityResult, which returns a result only
 * for a successful scan under that code.
 */
package cn.drabevex.easyandroid.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.Collections;

public class ZxingCapture {

    /**
     * Passed to the integrator, and parseActivityResult filters on it, so both ends must use this
     * constant.
     */
    public final static int REQUEST_ZXING_CAPTURE = 10051;

    /**
     * Public, so callers can also set options on the integrator directly before start.
     */
    public IntentIntegrator intentIntegrator;

    public static ZxingCapture create(Activity activity){
        return new ZxingCapture(activity);
    }

    private ZxingCapture(Activity activity){
        intentIntegrator = new IntentIntegrator(activity);
        intentIntegrator.setRequestCode(REQUEST_ZXING_CAPTURE);
        // The default capture activity, which captureActivity() replaces.
        intentIntegrator.setCaptureActivity(ZxingCaptureActivity.class);
        // Scanning is limited to these 13 formats, one-dimensional codes and QR, Data Matrix and
        // PDF417.
        intentIntegrator.setDesiredBarcodeFormats(Collections.unmodifiableList(Arrays.asList("UPC_A", "UPC_E", "EAN_8",
                "EAN_13", "RSS_14", "CODE_39", "CODE_93", "CODE_128", "ITF", "RSS_EXPANDED",
                "QR_CODE", "DATA_MATRIX", "PDF_417")));
    }

    public ZxingCapture captureActivity(Class<?> captureActivity){
        intentIntegrator.setCaptureActivity(captureActivity);
        return this;
    }

    public ZxingCapture beepEnabled(boolean beepEnabled){
        intentIntegrator.setBeepEnabled(beepEnabled);
        return this;
    }

    public ZxingCapture barcodeImageEnabled(boolean enabled){
        intentIntegrator.setBarcodeImageEnabled(enabled);
        return this;
    }

    public ZxingCapture decodePictureEnabled(boolean decodePictureEnabled){
        // Added as a boolean extra on the launch intent, as the next two settings are.
        intentIntegrator.addExtra("DECODE_PICTURE", decodePictureEnabled);
        return this;
    }

    public ZxingCapture laserVisible(boolean laserVisible){
        intentIntegrator.addExtra("SHOW_LASER", laserVisible);
        return this;
    }

    public ZxingCapture decodeContinuous(boolean decodeContinuous){
        intentIntegrator.addExtra("DECODE_CONTINUOUS", decodeContinuous);
        return this;
    }

    /**
     * Starts the capture activity for a result from the bound activity.
     */
    public void start(){
        intentIntegrator.initiateScan();
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent){
        // Returns null when the request code differs, the scan was cancelled, the intent is null
        // or the SCAN_RESULT extra is absent.
        if(requestCode == REQUEST_ZXING_CAPTURE && resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("SCAN_RESULT")){
            return IntentIntegrator.parseActivityResult(resultCode, intent);
        }
        return null;
    }
}

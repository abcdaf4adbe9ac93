package cn.drabevex.easyandroid.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;

import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.InputStream;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Scan screen started by ZxingCapture: the camera scanner with a title bar (back, flashlight, and
 * a button to decode a code from a picture when "DECODE_PICTURE" is set). "SHOW_LASER" shows the
 * laser line; with "DECODE_CONTINUOUS" the screen keeps scanning and shows each code read in its
 * status line, otherwise the first code read is returned as IntentIntegrator's result.
 */
public class ZxingCaptureActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PICTURE = 10052;

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    private boolean torchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture_activity);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        findViewById(R.id.zxing_title_back).setOnClickListener(this);
        findViewById(R.id.zxing_title_flashlight).setOnClickListener(this);
        View picture = findViewById(R.id.zxing_title_picture);
        picture.setOnClickListener(this);
        picture.setVisibility(getIntent().getBooleanExtra("DECODE_PICTURE", false) ? View.VISIBLE : View.GONE);

        capture = new CaptureManager(this, barcodeView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        barcodeView.getViewFinder().setLaserVisibility(getIntent().getBooleanExtra("SHOW_LASER", true));
        if (getIntent().getBooleanExtra("DECODE_CONTINUOUS", false)) {
            barcodeView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    barcodeView.setStatusText(result.getText());
                }

                @Override
                public void possibleResultPoints(List resultPoints) {
                }
            });
        } else {
            capture.decode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zxing_title_back) {
            finish();
        } else if (v.getId() == R.id.zxing_title_flashlight) {
            torchOn = !torchOn;
            if (torchOn) {
                barcodeView.setTorchOn();
            } else {
                barcodeView.setTorchOff();
            }
            v.setSelected(torchOn);
        } else if (v.getId() == R.id.zxing_title_picture) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        barcodeView.setStatusText(getString(R.string.zxing_capture_decoding));
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        QRCodeUtils.decodeQRCodeBitmap(this, decodePicture(data.getData(), widthPixels, widthPixels * 2), new Consumer<Result>() {
            @Override
            public void accept(Result result) {
                if (TextUtils.isEmpty(result.getText())) {
                    barcodeView.setStatusText("");
                    ToastUtils.show(ZxingCaptureActivity.this, R.string.zxing_capture_decoding_fail);
                    return;
                }
                setResult(RESULT_OK, new Intent(Intents.Scan.ACTION)
                        .putExtra(Intents.Scan.RESULT, result.getText())
                        .putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString()));
                finish();
            }
        });
    }

    /**
     * The picture at uri, subsampled on decoding and scaled to fit maxWidth x maxHeight; null when
     * it can't be read.
     */
    private Bitmap decodePicture(Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = ImageUtils.findBestSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}

/*
 * Asks the system camera for a photo, turns the small bitmap it returns into an ARGB pixel array,
 * and runs ZXing's QR reader over it. The result shown in resultText is either the decoded text or
 * a retry prompt. The camera opens once by itself on first creation, and again on each tap of the
 * take button.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * 扫一扫：用系统相机拍一张照片，识别其中的二维码并显示内容
 */
public class ScanActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult match the camera result to this Activity's own
     * request.
     */
    private static final int REQUEST_PICTURE = 1;
    private TextView resultText;

    public static void start(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        resultText = (TextView) findViewById(R.id.activity_scan_result);
        findViewById(R.id.activity_scan_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.activity_scan_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // A saved state means the Activity is being recreated, as after rotation, so the camera is
        // not launched a second time.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no output URI, the camera app returns only a thumbnail Bitmap under the "data"
        // extra; a cancelled shot fails the RESULT_OK check and leaves the previous text in place.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            resultText.setText(decode((Bitmap) data.getExtras().get("data")));
        }
    }

    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return "未获取到照片";
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row by row; passing width as the stride packs the rows, so a 160x120
        // thumbnail fills 19200 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // TRY_HARDER makes ZXing search more thoroughly; any exception, including no QR code
        // found, becomes the retry message instead of propagating.
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) Boolean.TRUE)).getText();
        } catch (Exception e) {
            return "未识别到二维码，请重新拍照";
        }
    }
}

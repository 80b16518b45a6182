/*
 * Checks that the scan screen asks the camera for a picture as soon as it opens, and that it shows
 * the text of a QR code found in the picture it gets back. The test encodes a known string as a
 * 200x200 QR matrix and paints it into a bitmap. It then hands the bitmap back as the camera's
 * result and compares the shown text with the original string.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Opens a fresh screen and asserts that its first started activity is an image-capture
     * request. It answers that request with the picture in the "data" extra and returns the text
     * of the result view.
     */
    private static String scan(Bitmap picture) {
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The started intent is passed back so that Robolectric delivers the result under the
        // request the screen is waiting on.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return ((TextView) scan.findViewById(R.id.activity_scan_result)).getText().toString();
    }

    @Test
    public void readsTheQrCodeInThePicture() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("http://clinicapp.example/app/huodong/download.htm", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set bits become opaque black and clear bits opaque white, so the decoder sees a
                // dark code on a light ground.
                picture.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        assertEquals("http://clinicapp.example/app/huodong/download.htm", scan(picture));
    }
}

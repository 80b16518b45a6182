// Stand-in for the OCR camera's CameraActivity (com.gamerole.orcameralib, no Maven artifact): takes a picture
// through the system camera and writes it to the extra "outputFilePath" as JPEG, then answers RESULT_OK.
// The extra "contentType" (IDCardFront, IDCardBack, general) only named the frame the original drew.
package com.gamerole.orcameralib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    private static final String KEY_URI = "uri";
    private Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pictureUri = savedInstanceState.getParcelable(KEY_URI);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // the camera writes the full picture here; without it only the "data" thumbnail comes back
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (RuntimeException e) {
            pictureUri = null;
        }
        if (pictureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_URI, pictureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean saved = false;
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        if (resultCode == RESULT_OK && outputFilePath != null) {
            try (OutputStream out = new FileOutputStream(outputFilePath)) {
                Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
                if (thumbnail instanceof Bitmap) {
                    saved = ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } else if (pictureUri != null) {
                    try (InputStream in = getContentResolver().openInputStream(pictureUri)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        saved = true;
                    }
                }
            } catch (IOException | RuntimeException e) {
                saved = false;
            }
        }
        if (pictureUri != null) {
            try {
                getContentResolver().delete(pictureUri, null, null);
            } catch (RuntimeException e) {
                // already gone
            }
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        finish();
    }
}

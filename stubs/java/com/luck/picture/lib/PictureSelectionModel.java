// Stand-in for PictureSelector 2.2.x (not served by Maven Central): only the members the app calls.
// Starts the system's image picker or camera for the caller's result; PictureSelector.obtainMultipleResult reads it.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    // the system picker takes no minimum: a picked result holds at least one image
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    // the system picker lays out its own grid
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.clearCameraUri();
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // the camera writes the full picture here; without it only the "data" thumbnail comes back
                PictureSelector.cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } catch (RuntimeException e) {
                PictureSelector.cameraUri = null;
            }
            if (PictureSelector.cameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, PictureSelector.cameraUri);
            }
            PictureSelector.maxSelectNum = 1;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // The system picker cannot cap how many images are picked, so picks beyond
            // maxSelectNum are dropped afterwards in PictureSelector.obtainMultipleResult; the
            // real library stops the user at the maximum.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
            PictureSelector.maxSelectNum = maxSelectNum;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}

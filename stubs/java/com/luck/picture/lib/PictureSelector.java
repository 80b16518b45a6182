// Stand-in for PictureSelector 2.2.x (not served by Maven Central): only the members the app calls.
// Picks through the system's picker or camera (PictureSelectionModel); the result is copied to cache files,
// so LocalMedia.getPath() is a real file path.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static Context appContext;
    static Uri cameraUri;
    static int maxSelectNum = 1;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored and only images are offered, whereas the real library also opens
        // video and audio galleries for ofVideo and ofAudio.
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /**
     * The result is rebuilt from the intent's URIs and from the static fields that forResult set,
     * with each item copied into the cache. The real method reads the LocalMedia list that the
     * library's own picker put into the intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraUri != null) {
            uris.add(cameraUri);
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            if (result.size() < maxSelectNum && appContext != null) {
                String mime = appContext.getContentResolver().getType(uri);
                try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                    File file = newFile(mime);
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (file.length() > 0) {
                        result.add(new LocalMedia(file.getPath(), 0, PictureConfig.TYPE_IMAGE, mime == null ? "image/jpeg" : mime));
                    }
                } catch (IOException | RuntimeException e) {
                    // unreadable item: left out
                }
            }
        }
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (result.isEmpty() && thumbnail instanceof Bitmap && appContext != null) {
            File file = newFile("image/jpeg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                result.add(new LocalMedia(file.getPath(), 0, PictureConfig.TYPE_IMAGE, "image/jpeg"));
            } catch (IOException e) {
                // not saved: nothing picked
            }
        }
        clearCameraUri();
        return result;
    }

    static void clearCameraUri() {
        if (cameraUri != null && appContext != null) {
            try {
                appContext.getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException e) {
                // already gone
            }
        }
        cameraUri = null;
    }

    private static File newFile(String mime) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return new File(appContext.getCacheDir(), "picture_" + System.nanoTime() + "." + (extension == null ? "jpg" : extension));
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        // Only the image at position is shown, full screen, until it is tapped; the real preview
        // pages through all of medias.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setImageURI(Uri.fromFile(new File(medias.get(position).getPath())));
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }

    public void externalPictureVideo(String path) {
        play(path);
    }

    public void externalPictureAudio(String path) {
        play(path);
    }

    private void play(String path) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final VideoView videoView = new VideoView(activity);
        videoView.setVideoPath(path);
        videoView.setMediaController(new MediaController(activity));
        dialog.setContentView(videoView);
        dialog.setOnDismissListener(d -> videoView.stopPlayback());
        dialog.show();
        videoView.start();
    }
}

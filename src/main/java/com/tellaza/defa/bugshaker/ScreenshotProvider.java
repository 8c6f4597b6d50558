package com.tellaza.defa.bugshaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the activity's window into a PNG in the cache directory; the Uri is the plain file path, which
 * ImageView.setImageURI decodes directly and ReportPresenter.getPart reads with getPath().
 */
public final class ScreenshotProvider {
    public static Observable<Uri> getScreenshotUri(Activity activity) {
        return Observable.fromCallable(() -> {
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(activity.getCacheDir(), "screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.parse(file.getAbsolutePath());
        });
    }
}

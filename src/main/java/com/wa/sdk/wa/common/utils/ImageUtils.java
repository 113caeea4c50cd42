/*
 * Loads a remote image into an ImageView off the main thread. The placeholder (if any) shows first;
 * the callback hears success or fail on the main thread (an empty url fails at once).
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageUtils {

    public interface ImageLoadCallback {
        void fail(Exception e);

        void success();
    }

    /**
     * Only static methods are used, so the constructor is private and nothing creates an instance.
     */
    private ImageUtils() {
    }

    public static void loadImage(Context context, String url, int placeholderResId, ImageView imageView, ImageLoadCallback callback) {
        // The placeholder is set before the url is checked, so an empty url still leaves the
        // placeholder showing when fail is called.
        imageView.setImageResource(placeholderResId);
        loadImage(context, url, imageView, callback);
    }

    public static void loadImage(Context context, String url, final ImageView imageView, final ImageLoadCallback callback) {
        // This fail runs on the caller's own thread, before anything is queued, unlike the two
        // later callbacks, which are posted to the main thread.
        if (StringUtil.isEmpty(url)) {
            callback.fail(new IllegalArgumentException("image url is empty"));
            return;
        }
        WAExecutor.getInstance().getExecutorNetwork().execute(() -> {
            // The stream is closed by try-with-resources whether decoding succeeds or throws.
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; throwing here sends that
                // case through the same catch, so the callback gets fail with this IOException.
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                WAExecutor.getInstance().runOnMainThread(() -> {
                    imageView.setImageBitmap(bitmap);
                    callback.success();
                });
            } catch (Exception e) {
                // Any failure, whether a bad URL, a failed connection or an undecodable image,
                // reaches fail, and the ImageView keeps what it showed before.
                WAExecutor.getInstance().runOnMainThread(() -> callback.fail(e));
            }
        });
    }
}

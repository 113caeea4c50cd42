/*
 * Describes one photo for sharing, given as an in-memory Bitmap, an image URI or both, together
 * with a caption and a user-generated flag. The nested Builder collects the values, and build()
 * passes it to the public constructor, which copies them into final fields. Nothing here requires
 * a bitmap or URI to be set, so both may be null.
 */
package com.wa.sdk.social.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

public class WASharePhoto {

    private final Bitmap bitmap;
    private final Uri imageUri;
    /**
     * False when setUserGenerated is never called, because the builder's boolean field starts as
     * false.
     */
    private final boolean userGenerated;
    private final String caption;

    public WASharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        imageUri = builder.imageUri;
        userGenerated = builder.userGenerated;
        caption = builder.caption;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public static final class Builder implements WAShareContentBuilder<WASharePhoto, Builder> {

        private Bitmap bitmap;
        private Uri imageUri;
        private boolean userGenerated;
        private String caption;

        /**
         * These package-private reads expose builder state to other classes in this package before
         * build() is called.
         */
        Bitmap getBitmap() {
            return bitmap;
        }

        Uri getImageUri() {
            return imageUri;
        }

        public Builder setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(@Nullable String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public WASharePhoto build() {
            return new WASharePhoto(this);
        }

    }
}

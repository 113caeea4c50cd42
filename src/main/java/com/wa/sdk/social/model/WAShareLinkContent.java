/*
 * A link share, adding a description, a title and a preview image URI to the common WAShareContent
 * fields. Callers set values on the nested Builder, and its build() calls the private constructor.
 * That constructor lets the base class copy the shared fields first, then copies the three link
 * fields.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

import androidx.annotation.Nullable;

public class WAShareLinkContent extends WAShareContent<WAShareLinkContent, WAShareLinkContent.Builder> {

    private final String contentDescription;
    private final String contentTitle;
    private final Uri imageUri;

    public String getContentDescription() {
        return contentDescription;
    }

    @Nullable
    public String getContentTitle() {
        return contentTitle;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Private, so instances come only from Builder.build(); super(builder) must run first to copy
     * the shared fields.
     */
    private WAShareLinkContent(Builder builder) {
        super(builder);
        contentDescription = builder.contentDescription;
        contentTitle = builder.contentTitle;
        imageUri = builder.imageUri;
    }

    public static class Builder extends WAShareContent.Builder<WAShareLinkContent, Builder> {

        private String contentTitle;
        private String contentDescription;
        private Uri imageUri;

        public Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * Passing null clears an image set earlier.
         */
        public Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public WAShareLinkContent build() {
            return new WAShareLinkContent(this);
        }
    }
}

/*
 * A video share that combines the common WAShareContent fields with a title, a description, an
 * optional preview WASharePhoto and the WAShareVideo itself. The nested Builder collects these,
 * and build() passes it to the private constructor. There super(builder) copies the shared fields,
 * then each video field is copied into a final field.
 */
package com.wa.sdk.social.model;

import androidx.annotation.Nullable;

public class WAShareVideoContent extends WAShareContent<WAShareVideoContent, WAShareContent.Builder> {
    private final String contentDescription;
    private final String contentTitle;
    private final WASharePhoto previewPhoto;
    private final WAShareVideo video;

    @Nullable public String getContentDescription() {
        return this.contentDescription;
    }

    @Nullable public String getContentTitle() {
        return this.contentTitle;
    }

    @Nullable public WASharePhoto getPreviewPhoto() {
        return this.previewPhoto;
    }

    @Nullable public WAShareVideo getVideo() {
        return this.video;
    }

    private WAShareVideoContent(Builder builder) {
        super(builder);
        this.contentDescription = builder.contentDescription;
        this.contentTitle = builder.contentTitle;
        this.previewPhoto = builder.previewPhoto;
        this.video = builder.video;
    }

    public static final class Builder extends WAShareContent.Builder<WAShareVideoContent, WAShareVideoContent.Builder> {
        private String contentDescription;
        private String contentTitle;
        private WASharePhoto previewPhoto;
        private WAShareVideo video;

        public WAShareVideoContent.Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public WAShareVideoContent.Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public WAShareVideoContent.Builder setPreviewPhoto(@Nullable WASharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        /**
         * A null argument is ignored and the builder keeps any video set earlier, whereas the
         * other setters clear their value on null. For example, setVideo(v).setVideo(null) still
         * builds with v.
         */
        public WAShareVideoContent.Builder setVideo(@Nullable WAShareVideo video) {
            if(video == null) {
                return this;
            } else {
                this.video = video;
                return this;
            }
        }

        public WAShareVideoContent build() {
            return new WAShareVideoContent(this);
        }

    }
}

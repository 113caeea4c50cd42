/*
 * A share of several photos. The nested Builder gathers WASharePhoto items into a list and skips
 * nulls; build() hands the builder to the constructor. The constructor keeps a read-only view of
 * that list alongside the common WAShareContent fields.
 */
package com.wa.sdk.social.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WASharePhotoContent extends WAShareContent<WASharePhotoContent, WAShareContent.Builder> {

    private final List<WASharePhoto> photos;

    @Nullable
    public List<WASharePhoto> getPhotos() {
        return photos;
    }

    private WASharePhotoContent(Builder builder) {
        super(builder);
        // builder.photos is never null, so getPhotos returns a list that is empty if no photo was
        // added. The list is a view of the builder's list, so photos added through the same
        // builder after build() also appear here.
        photos = Collections.unmodifiableList(builder.photos);
    }

    public static class Builder extends WAShareContent.Builder<WASharePhotoContent, Builder> {

        private final List<WASharePhoto> photos = new ArrayList<WASharePhoto>();

        public Builder addPhoto(@Nullable WASharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        /**
         * Each element goes through addPhoto, so null entries are dropped; a null list adds
         * nothing.
         */
        public Builder addPhotos(@Nullable List<WASharePhoto> photos) {
            if (photos != null) {
                for (WASharePhoto photo : photos) {
                    this.addPhoto(photo);
                }
            }
            return this;
        }

        /**
         * The list is cleared first, so setPhotos(null) leaves it empty rather than unchanged.
         */
        public Builder setPhotos(@Nullable List<WASharePhoto> photos) {
            this.photos.clear();
            this.addPhotos(photos);
            return this;
        }

        @Override
        public WASharePhotoContent build() {
            return new WASharePhotoContent(this);
        }
    }
}

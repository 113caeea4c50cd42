/*
 * Wraps a single local video URI for sharing; instances come only from the nested Builder.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.Nullable;

public class WAShareVideo {

    private final Uri localUri;

    @Nullable public Uri getLocalUri() {
        return this.localUri;
    }

    private WAShareVideo(Builder builder) {
        super();
        this.localUri = builder.localUri;
    }

    /**
     * Returns 0, meaning no special contents. writeToParcel writes only localUri and passes 0 as
     * the parcelable flags, not its own flags argument.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.localUri, 0);
    }

    public final static class Builder implements WAShareContentBuilder<WAShareVideo, Builder> {
        private Uri localUri;

        public Builder setLocalUri(@Nullable Uri localUri) {
            this.localUri = localUri;
            return this;
        }

        public WAShareVideo build() {
            return new WAShareVideo(this);
        }
    }
}

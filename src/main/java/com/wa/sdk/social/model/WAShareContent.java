/*
 * Holds the fields every shareable item has in common (a content URI, tagged people IDs, a place
 * ID, a ref string and a message) and the generic builder that each content type extends. A
 * concrete content class passes its finished builder to the protected constructor, which copies
 * the builder's values into final fields. The self-typed B parameter lets inherited setters return
 * the subclass builder, so chained calls keep their subclass type.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class WAShareContent<P extends WAShareContent, B extends WAShareContent.Builder> {
    private final Uri contentUri;
    private final List<String> peopleIds;
    private final String placeId;
    private final String ref;
    private final String message;

    /**
     * Reads the builder's private fields directly, which works because Builder is nested in this
     * class; every subclass's build() reaches here through super(builder).
     */
    protected WAShareContent(Builder builder) {
        message = builder.message;
        contentUri = builder.contentUri;
        peopleIds = builder.peopleIds;
        placeId = builder.placeId;
        ref = builder.ref;
    }

    @Nullable
    public Uri getContentUri() {
        return contentUri;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public List<String> getPeopleIds() {
        return peopleIds;
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    @Nullable
    public String getRef() {
        return ref;
    }

    public abstract static class Builder<P extends WAShareContent, B extends Builder>
            implements WAShareContentBuilder<P, B> {

        private String placeId;
        private String message;
        private Uri contentUri;
        private List<String> peopleIds;
        private String ref;

        public B setMessage(@Nullable String message) {
            this.message = message;
            return (B) this;
        }

        /**
         * The unchecked cast to B is what keeps chaining typed to the subclass builder; it holds
         * only while each subclass builder names itself as B.
         */
        public B setContentUri(@Nullable Uri contentUri) {
            this.contentUri = contentUri;
            return (B) this;
        }

        public B setPeopleIds(@Nullable List<String> peopleIds) {
            // Wraps the list in a read-only view rather than copying it. Callers of getPeopleIds
            // cannot modify it, but changes made later to the caller's original list still show
            // through; null stays null.
            this.peopleIds = peopleIds == null ? null : Collections.unmodifiableList(peopleIds);
            return (B) this;
        }

        public B setPlaceId(@Nullable String placeId) {
            this.placeId = placeId;
            return (B) this;
        }

        public B setRef(@Nullable String ref) {
            this.ref = ref;
            return (B) this;
        }

    }
}

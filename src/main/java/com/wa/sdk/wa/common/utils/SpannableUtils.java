/*
 * Builds coloured text: onlySpan(text) starts a builder over the whole text, each Color(part, color)
 * colours every occurrence of part, and get() returns the result. Later colours win where parts
 * overlap, e.g. onlySpan("id 42").Color("id 42", BLACK).Color("42", RED) shows "42" in red.
 */
package com.wa.sdk.wa.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class SpannableUtils {

    private SpannableUtils() {
    }

    public static SpanBuilder onlySpan(String text) {
        return new SpanBuilder(text);
    }

    public static final class SpanBuilder {
        private final SpannableStringBuilder builder;

        private SpanBuilder(String text) {
            builder = new SpannableStringBuilder(text == null ? "" : text);
        }

        /**
         * Colours every occurrence of part; an empty or absent part changes nothing.
         */
        public SpanBuilder Color(String part, int color) {
            if (part == null || part.isEmpty()) {
                return this;
            }
            String text = builder.toString();
            int start = text.indexOf(part);
            while (start >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
            return this;
        }

        public SpannableStringBuilder get() {
            return builder;
        }
    }
}

/*
 * A builder of share content P; B is the builder's own type.
 */
package com.wa.sdk.social.model;

public interface WAShareContentBuilder<P, B> {

    P build();
}

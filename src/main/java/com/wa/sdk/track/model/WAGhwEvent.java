/*
 * Base of the SDK's predefined ("ghw_") events: subclasses prepare the builder and add optional
 * parameters after construction with addParam.
 */
package com.wa.sdk.track.model;

public class WAGhwEvent extends WAEvent {

    protected WAGhwEvent(Builder builder) {
        super(builder);
    }

    protected void addParam(String key, Object value) {
        getBuilder().addDefaultEventValue(key, value);
        updateInBuilder();
    }
}

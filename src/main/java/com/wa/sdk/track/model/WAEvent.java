/*
 * Describes an analytics event with a default name, numeric value and parameters, plus per-channel
 * overrides: a channel can have its own name, value or parameter map, or be switched off. The
 * nested Builder accumulates these in maps, and build() constructs the event, whose constructor
 * snapshots the builder into the event's own maps through updateInBuilder. Readers ask for a
 * channel's name, value or parameters and get the defaults when that channel has no override.
 * track(Context) hands the event to WATrackProxy.
 */
package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.Map;

public class WAEvent {

    /**
     * Kept after construction: getBuilder exposes it to subclasses and updateInBuilder re-reads
     * it. Changes made to the builder reach this event only when updateInBuilder runs again.
     */
    private Builder mBuilder;
    private String defaultEventName;
    private float defaultValue = 0;
    private Map<String, Object> defaultEventValues = new HashMap<>();
    private Map<String, Boolean> channelSwitchMap = new HashMap<>();
    private Map<String, String> eventNameMap = new HashMap<>();
    private Map<String, Float> valueMap = new HashMap<>();
    private Map<String, Map<String, Object>> eventValueMap = new HashMap<>();

    private WAEvent() {
    }

    protected WAEvent(Builder builder) {
        mBuilder = builder;
        updateInBuilder();
    }

    protected Builder getBuilder() {
        return mBuilder;
    }

    public String getChannelEventName(String channel) {
        // Falls back to the default name only when the channel has no entry, so a channel
        // explicitly mapped to null returns null. Example: with default "login" and only channel A
        // mapped to "a_login", channel B gets "login".
        return eventNameMap.containsKey(channel) ? eventNameMap.get(channel) : defaultEventName;
    }

    public Map<String, Object> getChannelEventValues(String channel) {
        // There is no fallback here: a channel without its own parameters yields null, and the
        // default values are not merged in.
        return eventValueMap.containsKey(channel) ? eventValueMap.get(channel) : null;
    }

    public float getChannelValue(String channel) {
        // Returns the channel's own value when one was set, otherwise defaultValue. For example, a
        // default of 9.99 with channel A set to 4.99 gives 4.99 for A and 9.99 for every other
        // channel.
        return valueMap.containsKey(channel) ? valueMap.get(channel) : defaultValue;
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    public Map<String, Object> getDefaultEventValues() {
        // Returns the event's own map, not a copy, so changes made by the caller alter this event
        // until updateInBuilder next replaces its contents.
        return defaultEventValues;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public boolean isChannelEnabled(String channel) {
        // A null channel counts as enabled, and so does any channel never passed to
        // disableChannel; only an explicit false entry turns a channel off.
        if (channel == null) {
            return true;
        }
        return channelSwitchMap.containsKey(channel) ? channelSwitchMap.get(channel) : true;
    }

    public boolean isDefaultEventName(String channel) {
        // True when the channel has no name of its own, which means getChannelEventName will
        // return the default name.
        return !eventNameMap.containsKey(channel);
    }

    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    /**
     * Clearing each map before putAll leaves the event with exactly the builder's current entries.
     * Only the top-level maps are copied: the per-channel maps inside eventValueMap stay shared
     * with the builder, so later addChannelEventValue calls on the builder also change this event.
     */
    protected void updateInBuilder() {
        defaultEventName = mBuilder.defaultEventName;
        defaultValue = mBuilder.defaultValue;
        defaultEventValues.clear();
        defaultEventValues.putAll(mBuilder.defaultEventValues);
        channelSwitchMap.clear();
        channelSwitchMap.putAll(mBuilder.channelSwitchMap);
        eventNameMap.clear();
        eventNameMap.putAll(mBuilder.eventNameMap);
        valueMap.clear();
        valueMap.putAll(mBuilder.valueMap);
        eventValueMap.clear();
        eventValueMap.putAll(mBuilder.eventValueMap);
    }

    public static class Builder {
        private String defaultEventName;
        private float defaultValue = 0;
        private Map<String, Object> defaultEventValues = new HashMap<>();
        private Map<String, Boolean> channelSwitchMap = new HashMap<>();
        private Map<String, String> eventNameMap = new HashMap<>();
        private Map<String, Float> valueMap = new HashMap<>();
        private Map<String, Map<String, Object>> eventValueMap = new HashMap<>();

        public Builder() {
        }

        /**
         * Creates the channel's map on first use and adds to it afterwards. A null channel is
         * ignored, and a repeated key overwrites the earlier value.
         */
        public Builder addChannelEventValue(String channel, String key, Object value) {
            if (channel != null) {
                if (eventValueMap.containsKey(channel)) {
                    eventValueMap.get(channel).put(key, value);
                } else {
                    Map<String, Object> values = new HashMap<>();
                    values.put(key, value);
                    eventValueMap.put(channel, values);
                }
            }
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            defaultEventValues.put(key, value);
            return this;
        }

        public WAEvent build() {
            return new WAEvent(this);
        }

        public Builder disableChannel(String channel) {
            if (channel != null) {
                channelSwitchMap.put(channel, false);
            }
            return this;
        }

        public Builder setChannelEventName(String channel, String eventName) {
            if (channel != null) {
                eventNameMap.put(channel, eventName);
            }
            return this;
        }

        /**
         * Merges into any existing map for the channel instead of replacing it, so keys added
         * earlier stay. The values argument must be non-null, since putAll with null throws.
         */
        public Builder setChannelEventValues(String channel, Map<String, Object> values) {
            if (channel != null) {
                if (eventValueMap.containsKey(channel)) {
                    eventValueMap.get(channel).putAll(values);
                } else {
                    Map<String, Object> valuesMap = new HashMap<>();
                    valuesMap.putAll(values);
                    eventValueMap.put(channel, valuesMap);
                }
            }
            return this;
        }

        public Builder setChannelValue(String channel, float value) {
            if (channel != null) {
                valueMap.put(channel, value);
            }
            return this;
        }

        public Builder setDefaultEventName(String defaultEventName) {
            this.defaultEventName = defaultEventName;
            return this;
        }

        /**
         * Merges rather than replaces, and a null or empty map is skipped, so existing defaults
         * are never cleared here.
         */
        public Builder setDefaultEventValues(Map<String, Object> values) {
            if (values != null && !values.isEmpty()) {
                defaultEventValues.putAll(values);
            }
            return this;
        }

        public Builder setDefaultValue(float value) {
            defaultValue = value;
            return this;
        }
    }
}

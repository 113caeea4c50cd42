/*
 * One parsed SDK config file: its version and its components by platform, then by module.
 */
package com.wa.sdk.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class WASdkConfig {
    private final String mVersion;
    private final Map<String, SortedMap<String, WAComponent>> mSupportedComponents = new TreeMap<>();

    WASdkConfig(String version) {
        this.mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public Map<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        return mSupportedComponents;
    }

    /**
     * A second component for the same platform and module replaces the first.
     */
    void addComponent(WAComponent component) {
        mSupportedComponents.computeIfAbsent(component.getPlaf(), plaf -> new TreeMap<>()).put(component.getModule(), component);
    }
}

/*
 * One entry of the SDK config: the class that implements a module (USR, PAY, TRA, CORE...) for a
 * platform (WINGA, GOOGLE, FIREBASE...).
 */
package com.wa.sdk.core;

public class WAComponent {
    private final String mPlaf;
    private final String mModule;
    private final String mClassName;

    WAComponent(String plaf, String module, String className) {
        this.mPlaf = plaf;
        this.mModule = module;
        this.mClassName = className;
    }

    public String getPlaf() {
        return mPlaf;
    }

    public String getModule() {
        return mModule;
    }

    String getClassName() {
        return mClassName;
    }
}

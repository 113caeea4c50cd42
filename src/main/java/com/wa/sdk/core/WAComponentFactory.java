/*
 * Creates the configured component for a platform and module, once per process.
 */
package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class WAComponentFactory {
    private static final String TAG = "WA_INTERFACE_4.9.0";
    /**
     * Component instances by "platform/module" of the configured entry.
     */
    private static final Map<String, Object> mComponents = new HashMap<>();

    private WAComponentFactory() {
    }

    /**
     * The platform is folded as WASdkProperties.getComponent folds it, so ("GUEST", "USR") gives
     * the WINGA user component. A class with a static getInstance() is taken from it, any other
     * from its no-argument constructor. Null when the pair is not configured or its class cannot
     * be created.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T createComponent(String platform, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(platform, module);
        if (component == null) {
            return null;
        }
        String key = component.getPlaf() + "/" + component.getModule();
        Object instance = mComponents.get(key);
        if (instance == null) {
            try {
                instance = newInstance(Class.forName(component.getClassName()));
                mComponents.put(key, instance);
            } catch (Exception e) {
                LogUtil.e(TAG, "Create component " + key + " (" + component.getClassName() + ") failed: " + e);
                return null;
            }
        }
        return (T) instance;
    }

    private static Object newInstance(Class<?> clazz) throws Exception {
        try {
            Method getInstance = clazz.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor: constructed below
        }
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

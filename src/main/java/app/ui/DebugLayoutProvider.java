/*
 * Holds a shared instance and a shared Z0_2, and reads a system boolean property.
 */
package app.ui;

import java.lang.reflect.Method;

import app.ui.Z0_2;
import app.ui.u_2;

public final class DebugLayoutProvider implements q1.h_2, C0.d_2 {
    public static final DebugLayoutProvider INSTANCE;
    public static final Z0_2 shared;

    static {
        DebugLayoutProvider debugLayoutProvider = new DebugLayoutProvider();
        INSTANCE = debugLayoutProvider;
        shared = new Z0_2();
    }

    // Reads the "debug.layout" system property via reflection; false when it cannot be read.
    public static final boolean isDebugLayoutEnabled() {
        // The first call looks up the class and its getBoolean method and caches them in u_2.B0
        // and u_2.C0. Later calls skip the lookup and reuse u_2.C0.
        Class cachedClass = u_2.B0;
        boolean enabled = false;
        try {
            if (u_2.B0 == null) {
                u_2.C0 = (u_2.B0 = Class.forName("android.os.SystemProperties"))
                        .getDeclaredMethod("getBoolean", String.class, boolean.class);
            }
            Method method = u_2.C0;
            Boolean value = null;
            Object result;
            if (method != null) {
                result = method.invoke(null, "debug.layout", Boolean.FALSE);
            } else {
                result = null;
            }
            // A null result or any non-Boolean result leaves enabled at false.
            if (result instanceof Boolean) {
                value = (Boolean) result;
            }
            if (value != null) {
                enabled = value;
            }
        } catch (Exception ignored) {
        }
        return enabled;
    }
}

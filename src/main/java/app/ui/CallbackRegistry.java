/*
 * Holds a scope, a callback container, a dirty flag, a lock object and listeners stored in a
 * sixteen-slot WeakReference array.
 */
package app.ui;

import java.lang.ref.WeakReference;

public final class CallbackRegistry {
    public final A.a_2 callbacks;
    public boolean dirty;
    public final Object lock = new Object();
    public final H.d_2 listeners;
    public final x.y_2 scope;

    public CallbackRegistry(x.y_2 scope, A.a_2 callbacks) {
        this.scope = scope;
        this.callbacks = callbacks;
        WeakReference[] weakReferenceArr = new WeakReference[16];
        this.listeners = new H.d_2(weakReferenceArr);
    }
}

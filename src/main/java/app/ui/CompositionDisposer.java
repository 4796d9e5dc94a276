/*
 * Ties the release of a composition to a view and an optional lifecycle. Lifecycle events arrive
 * in b: a destroy event disposes, and a create event re-installs the stored content unless
 * disposal has already run. disposeComposition first detaches the view tag and the lifecycle
 * observer, which happens once. It then releases the composition under the composition's lock and
 * finally hands it to composition.d.
 */
package app.ui;

import B.k0_2;
import F.K0_2;
import F.d_2;
import F.r_2;
import F.v_2;
import N.a_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;
import app.ui.i0_2;
import app.ui.u_2;

public final class CompositionDisposer implements r_2, s_2 {
    public final v_2 composition;
    /**
     * May stay null, and it is not assigned in this class; when it is null, disposal skips
     * removing this observer.
     */
    public androidx.lifecycle.p_2 lifecycle;
    public final u_2 view;
    /**
     * Set only by disposeComposition and never cleared, so once it is true a later ON_CREATE no
     * longer re-installs content.
     */
    public boolean disposed = false;
    /**
     * The content that b re-installs on ON_CREATE; it starts as i0_2.a.
     */
    public a_2 content = i0_2.a;

    @Override
    public final void b(androidx.lifecycle.u_2 owner, n_2 event) {
        if (event == n_2.ON_DESTROY) {
            disposeComposition();
        } else if (event == n_2.ON_CREATE && !this.disposed) {
            setContentWhenAttached(this.content);
        }
    }

    public final void setContentWhenAttached(a_2 content) {
        // The content is wrapped in k0_2 with id 29, together with this object, and handed to the
        // view. It is installed when the view reports its tree owners available, not immediately.
        k0_2 onOwnersAvailable = new k0_2(this, 29, content);
        u_2 view = this.view;
        view.setOnViewTreeOwnersAvailable(onOwnersAvailable);
    }

    public final void disposeComposition() {
        // This block runs on the first call only, but every call still goes on to the composition
        // release below.
        if (!this.disposed) {
            this.disposed = true;
            this.view.getView().setTag(2131099737, null);
            androidx.lifecycle.p_2 lifecycle = this.lifecycle;
            if (lifecycle != null) {
                lifecycle.b(this);
            }
        }
        v_2 composition = this.composition;
        // All checks and cleanup on the composition happen while holding composition.g.
        synchronized (composition.g) {
            F.p_2 composer = composition.t;
            // If composer.C is set, disposal does not release anything and fails through d_2.R
            // with the message below.
            if (!composer.C) {
                if (!composition.u) {
                    // u is set before the cleanup, so a second call finds it set and goes straight
                    // to composition.d.o after the lock.
                    composition.u = true;
                    a_2 defaultContent = F.i_2.b;
                    G.a_2 changeRecord = composer.I;
                    if (changeRecord != null) {
                        composition.e(changeRecord);
                    }
                    // Pending changes are applied once more before the composition is released.
                    boolean hasPendingChanges = composition.i.e > 0;
                    if (hasPendingChanges || !composition.h.d.g()) {
                        F.u_2 changeApplier = new F.u_2(composition.h);
                        if (hasPendingChanges) {
                            K0_2 begin = composition.i.d();
                            try {
                                // If d_2.M throws, begin.e(false) runs and the throwable
                                // propagates. On success, begin.e(true) runs before
                                // composition.e.d, composition.e.s and changeApplier.e.
                                d_2.M(begin, changeApplier);
                            } catch (Throwable th) {
                                begin.e(false);
                                throw th;
                            }
                            begin.e(true);
                            composition.e.d();
                            composition.e.s();
                            changeApplier.e();
                        }
                        changeApplier.d();
                    }
                    composition.t.n();
                }
            } else {
                d_2.R("Composition is disposed while composing. If dispose is triggered by a call in @Composable function, consider wrapping it with SideEffect block.");
                throw null;
            }
        }
        // Runs on every call outside the lock, including repeated calls after the composition was
        // already released.
        composition.d.o(composition);
    }

    public CompositionDisposer(u_2 view, v_2 composition) {
        this.view = view;
        this.composition = composition;
    }
}

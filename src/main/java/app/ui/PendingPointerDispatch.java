/*
 * Replays the view's last stored motion event as a synthetic pointer event when this runnable is
 * run.
 */
package app.ui;

import android.view.MotionEvent;

import app.ui.u_2;

public final class PendingPointerDispatch implements Runnable {
    public final u_2 view;

    public PendingPointerDispatch(u_2 view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        u_2 view = this.view;
        // Removing itself first drops any other queued copy of this runnable, so one posting
        // yields at most one replay.
        view.removeCallbacks(this);
        MotionEvent motionEvent = view.p0_3;
        if (motionEvent != null) {
            // Tool type 3 is a mouse.
            boolean isMouse = motionEvent.getToolType(0) == 3;
            int actionMasked = motionEvent.getActionMasked();
            // A mouse event is skipped when its action is 10 or 1. Any other tool type is skipped
            // only for action 1.
            if (isMouse ? actionMasked != 10 && actionMasked != 1 : actionMasked != 1) {
                // Actions 7 and 9 are passed on as 7 and any other as 2. For example, a mouse
                // event with action 9 is replayed with 7, and a touch event with action 2 is
                // replayed with 2.
                int action = (actionMasked != 7 && actionMasked != 9) ? 2 : 7;
                view.G(motionEvent, action, view.q0, false);
            }
        }
    }
}

/*
 * Resumes a suspended call on the view by recording the result and calling view.H again with this
 * continuation.
 */
package app.ui;

import app.ui.u_2;
import r1.a_2;
import s1.c_2;

public final class ViewCoroutineContinuation extends c_2 {
    public int label;
    public Object result;
    public final u_2 view;

    public ViewCoroutineContinuation(u_2 view, c_2 completion) {
        super(completion);
        this.view = view;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the high bit of label while keeping its lower bits, before H is re-entered with
        // this object.
        this.label |= Integer.MIN_VALUE;
        this.view.H(null, this);
        return a_2.COROUTINE_SUSPENDED;
    }
}

/*
 * Runs one of two deferred calls with three stored arguments, chosen by $r8$classId when invoke
 * runs.
 */
package pro.obvirio.app;

import F.e0_2;

import app.ui.h0_2;

import z1.a_2;

public final class DeferredCall implements a_2 {
    public final int $r8$classId;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    public DeferredCall(Object obj, Object obj2, Object obj3, int i) {
        this.$r8$classId = i;
        this.arg0 = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                // The arguments are cast only here, so a wrong argument type fails when invoke
                // runs, not at construction.
                return PlansTabKt.purchasePlan((MainViewModel) this.arg0, (AppApi.Plan) this.arg1, (AppApi.Coin) this.arg2);
            // Any id other than 0 runs onCopyClick.
            default:
                return WidgetsKt.onCopyClick((h0_2) this.arg0, (a_2) this.arg1, (e0_2) this.arg2);
        }
    }
}

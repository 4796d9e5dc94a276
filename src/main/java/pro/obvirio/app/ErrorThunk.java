/*
 * Holds one untyped payload and, on a parameterless invoke, casts it to the type the caseIndex
 * target requires: a String for case 0, a MainActivity for case 1, and an h0_2 value otherwise.
 */
package pro.obvirio.app;

import app.ui.h0_2;

import z1.a_2;

public final class ErrorThunk implements a_2 {

    public final int caseIndex;
    public final Object payload;

    public ErrorThunk(int caseIndex, Object payload) {
        this.caseIndex = caseIndex;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return HomeTabKt$LinksCard$1.identityString((String) payload);
        case 1:
            return MainActivity$onCreate$2$1$1.stopVpn((MainActivity) payload);
        default:
            return MainScreenKt$ErrorCard$1.onErrorCardClick((h0_2) payload);
        }
    }

}

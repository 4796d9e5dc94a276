/*
 * Combines a stored payload with the single invoke argument, casting both to the types the
 * caseIndex target needs. Case 1, for instance, treats the payload as c0_2 and the argument as an
 * Integer passed to setTab.
 */
package pro.obvirio.app;

import F.c0_2;
import F.e0_2;

public final class ArgMapper implements z1.c_2 {

    public final int caseIndex;
    public final Object payload;

    public ArgMapper(int caseIndex, Object payload) {
        this.caseIndex = caseIndex;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (caseIndex) {
        case 0:
            return MainActivity$onCreate$2$1$1.onVpnPermissionResult((MainActivity) payload,
                    (e.b_2) p1);
        case 1:
            return MainScreenKt.setTab((c0_2) payload, (Integer) p1);
        default:
            return PlansTabKt.updateTextState((e0_2) payload, (String) p1);
        }
    }

}

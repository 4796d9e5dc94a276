/*
 * Keeps three untyped values and an int slot. On a two-argument invoke it casts the three values
 * to the types the caseIndex target needs, then passes them along with the slot and the cast
 * arguments. Case 0 expects a VpnStatus and two a_2 values, case 1 an UpdateInfo and two a_2
 * values, and the default a MainViewModel, an AppApi.Plan and a String.
 */
package pro.obvirio.app;

import z1.a_2;

public final class ChoiceContent implements z1.e_2 {

    public final int caseIndex;
    public final Object anchor;
    public final Object body;
    public final Object extra;
    public final int slot;

    public ChoiceContent(Object first, Object second, Object third, int slot, int caseIndex) {
        this.caseIndex = caseIndex;
        this.anchor = first;
        this.body = second;
        this.extra = third;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return HomeTabKt.callVpnCard((VpnStatus) anchor, (a_2) body, (a_2) extra,
                    slot, (F.l_2) p0, (Integer) changed);
        case 1:
            return MainScreenKt.callUpdateCard((UpdateInfo) anchor, (a_2) body,
                    (a_2) extra, slot, (F.l_2) p0, (Integer) changed);
        default:
            return PlansTabKt.callPlanDetails((MainViewModel) anchor, (AppApi.Plan) body, (String) extra, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

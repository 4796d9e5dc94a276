/*
 * Pairs two untyped values, head and tail, with an int slot. It forwards them, with the invoke
 * arguments, to one of five static functions picked by caseIndex. head and tail are cast per
 * branch, so each caseIndex needs a matching pair; case 2, for example, needs a String and an a_2
 * value.
 */
package pro.obvirio.app;

import z1.a_2;

public final class ParamContent implements z1.e_2 {

    public final int caseIndex;
    public final Object head;
    public final Object tail;
    public final int slot;

    /**
     * The parameters come in the order slot, caseIndex, head, tail, which differs from the field
     * order.
     */
    public ParamContent(int slot, int caseIndex, Object head, Object tail) {
        this.caseIndex = caseIndex;
        this.head = head;
        this.tail = tail;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return HomeTabKt.callNoProfileCard((MainViewModel) head, (a_2) tail, slot,
                    (F.l_2) p0, (Integer) changed);
        case 1:
            return MainScreenKt.callLoggedOutScreen((MainViewModel) head, (VpnStatus) tail, slot,
                    (F.l_2) p0, (Integer) changed);
        case 2:
            return MainScreenKt.callErrorCard((String) head, (a_2) tail, slot,
                    (F.l_2) p0, (Integer) changed);
        case 3:
            return PlansTabKt.callPaymentRow((MainViewModel) head, (AppApi.Payment) tail, slot,
                    (F.l_2) p0, (Integer) changed);
        default:
            return PlansTabKt.callPlanRow((MainViewModel) head, (AppApi.Plan) tail, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

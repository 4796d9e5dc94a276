/*
 * Holds one e0_2 value and, on a parameterless invoke, passes it to one of five static functions
 * selected by caseIndex, returning that function's result.
 */
package pro.obvirio.app;

import F.e0_2;

import z1.a_2;

public final class EffectThunk implements a_2 {

    public final int caseIndex;
    public final e0_2 source;

    public EffectThunk(e0_2 source, int caseIndex) {
        this.caseIndex = caseIndex;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return HelpTabKt$HelpTab$2.toggleAgreement(source);
        case 1:
            return HomeTabKt$LinksCard$1.confirmRevokeTrue(source);
        case 2:
            return HomeTabKt$LinksCard$4.hideConfirm(source);
        case 3:
            return PlansTabKt$PlanRow$1$1.toggleRowState(source);
        // Used for caseIndex 4 and any unmatched value, such as -1.
        default:
            return HomeTabKt.callLinksConfirmReset(source);
        }
    }

}

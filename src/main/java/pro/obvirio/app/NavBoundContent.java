/*
 * Captures a v_2 value, a MainViewModel and an int slot. On each two-argument invoke it passes all
 * three, followed by the arguments cast to F.l_2 and Integer, to one of six static functions
 * chosen by caseIndex. Every target takes the captured values in the same order, and the fields
 * are only read, never changed.
 */
package pro.obvirio.app;

import r.v_2;

public final class NavBoundContent implements z1.e_2 {

    public final v_2 owner;
    public final MainViewModel viewModel;
    public final int slot;
    public final int caseIndex;

    public NavBoundContent(v_2 navState, MainViewModel model, int slot, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = navState;
        this.viewModel = model;

        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return GuideTabKt.recomposeGuideTab(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        case 1:
            return HelpTabKt.helpTabRestart(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        case 2:
            return MainScreenKt.callLoginScreen(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        case 3:
            return MainScreenKt.callLoginScreenAgain(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        case 4:
            return PlansTabKt.callPlansTab(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        // Reached for caseIndex 5 and for any value not matched above, such as 9.
        default:
            return PlansTabKt.callPlansTabAgain(owner, viewModel, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

/*
 * Captures a MainViewModel, a boolean and an int slot. On each two-argument invoke it passes all
 * three, plus the arguments cast to F.l_2 and Integer, to one of three HomeTab functions chosen by
 * caseIndex.
 */
package pro.obvirio.app;

public final class FlagContent implements z1.e_2 {

    public final int caseIndex;
    public final MainViewModel viewModel;
    public final boolean enabled;
    public final int slot;

    public FlagContent(MainViewModel model, boolean enabled, int slot, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = model;
        this.enabled = enabled;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return HomeTabKt.callServersCard(viewModel, enabled, slot,
                    (F.l_2) p0, (Integer) changed);
        case 1:
            return HomeTabKt.callAccountCard(viewModel, enabled, slot,
                    (F.l_2) p0, (Integer) changed);
        // Reached for caseIndex 2 and for any other unmatched value.
        default:
            return HomeTabKt.callLinksCard(viewModel, enabled, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

/*
 * Captures a MainViewModel, a VpnStatus, two a_2 values and an int slot, and forwards all of them
 * with the invoke arguments to one of two MainScreen functions. caseIndex 0 selects
 * callMainScreenDefault; every other value selects callMainScreen.
 */
package pro.obvirio.app;

import z1.a_2;

public final class StatusContent implements z1.e_2 {

    public final int caseIndex;
    public final MainViewModel viewModel;
    public final VpnStatus status;
    public final a_2 leading;
    public final a_2 trailing;
    public final int slot;

    /**
     * The open and errorState parameters are stored as leading and trailing and passed on in that
     * order.
     */
    public StatusContent(MainViewModel model, VpnStatus status, a_2 open,
            a_2 errorState, int slot, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = model;
        this.status = status;
        this.leading = open;
        this.trailing = errorState;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return MainScreenKt.callMainScreenDefault(viewModel, status, leading, trailing, slot,
                    (F.l_2) p0, (Integer) changed);
        default:
            return MainScreenKt.callMainScreen(viewModel, status, leading, trailing, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

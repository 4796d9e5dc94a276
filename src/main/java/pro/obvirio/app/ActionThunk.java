/*
 * Stores two untyped values and, on a parameterless invoke, casts them to the types the caseIndex
 * target expects before calling it. In most branches first is a MainViewModel or MainActivity and
 * second is the item acted on. A thunk built with values that do not match its caseIndex fails
 * with ClassCastException only when invoked.
 */
package pro.obvirio.app;

import F.e0_2;

import app.ui.h0_2;

import z1.a_2;

public final class ActionThunk implements a_2 {

    public final int caseIndex;
    public final Object first;
    public final Object second;

    public ActionThunk(Object p0, int caseIndex, Object p1) {
        this.caseIndex = caseIndex;
        this.first = p0;
        this.second = p1;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return HelpTabKt$HelpTab$1.openSupportLink((MainViewModel) this.first, (String) this.second);
        case 1:
            return HomeTabKt$LinksCard$3.revokeLinksAndHide((MainViewModel) this.first, (e0_2) this.second);
        case 2:
            return HomeTabKt$ServersCard$1.selectNode((MainViewModel) this.first, (Node) this.second);
        case 3:
            return MainActivity$onCreate$2$1$1.requestVpnPermission((MainActivity) this.first,
                    (c.i_2) this.second);
        // This target takes second before first, the reverse of the other branches.
        case 4:
            return MainScreenKt$TelegramWaiting$1.copyTgLink((h0_2) this.second,
                    (MainViewModel) this.first);
        case 5:
            return PlansTabKt$PlanRow$1$1.selectPlan((MainViewModel) this.first, (AppApi.Plan) this.second);
        case 6:
            return MainScreenKt.clearErrorState((MainViewModel) this.first, (VpnStatus) this.second);
        default:
            return PlansTabKt.onPaymentClick((MainViewModel) this.first, (AppApi.Payment) this.second);
        }
    }

    /**
     * Fixes caseIndex to 4 and stores the handle as second and the model as first, matching the
     * case 4 casts.
     */
    public ActionThunk(h0_2 handle, MainViewModel model) {
        this.caseIndex = 4;
        this.second = handle;
        this.first = model;
    }

}

/*
 * Binds a MainViewModel and an int mode at construction. On a two-argument invoke it passes the
 * stored pair, followed by the arguments cast to F.l_2 and Integer, to one of seven static
 * functions picked by caseIndex. The target's return value is passed back unchanged.
 */
package pro.obvirio.app;

public final class ModelBoundContent implements z1.e_2 {

    public final MainViewModel viewModel;
    public final int mode;
    public final int caseIndex;

    public ModelBoundContent(MainViewModel model, int mode, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = model;

        this.mode = mode;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        // A wrong argument type fails with ClassCastException at the cast, before any target runs.
        // Indexes outside 0 to 5 go to the default branch.
        switch (caseIndex) {
        case 0:
            return GuideTabKt.recomposeDownloadHiddify(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        case 1:
            return HomeTabKt.callSubscriptionStatusLine(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        case 2:
            return HomeTabKt.callSubscriptionCard(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        case 3:
            return MainScreenKt.callAddSubscription(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        case 4:
            return MainScreenKt.callTelegramWaiting(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        case 5:
            return PlansTabKt.callPlansContent(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        default:
            return PlansTabKt.callPlansTabBody(viewModel, mode,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

/*
 * Wraps a MainViewModel so that a parameterless invoke can run one of eight view-model actions
 * selected by caseIndex. The model is the only argument each target receives, and the thunk
 * returns the target's result directly.
 */
package pro.obvirio.app;

import z1.a_2;

public final class ModelThunk implements a_2 {

    public final MainViewModel viewModel;
    public final int caseIndex;

    public ModelThunk(MainViewModel model, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = model;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return GuideTabKt$GuideTab$1.openHiddifyPlay(viewModel);
        case 1:
            return GuideTabKt$GuideTab$1.openV2boxPlay(viewModel);
        case 2:
            return HelpTabKt$HelpTab$3.checkUpdateAction(viewModel);
        case 3:
            return HomeTabKt$ServersCard$1.selectAuto(viewModel);
        case 4:
            return GuideTabKt.openReleasesLink(viewModel);
        case 5:
            return MainScreenKt.requestUpdateCheck(viewModel);
        case 6:
            return MainScreenKt.toggleShowLinkLogin(viewModel);
        // Covers caseIndex 7 as well as any value outside 0 to 6, for example 12.
        default:
            return PlansTabKt.onPlansAction(viewModel);
        }
    }

}

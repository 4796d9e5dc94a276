/*
 * Runs one of seven static functions on a parameterless invoke and returns that function's result.
 * The caseIndex fixed at construction picks the function, and the class holds no other state, so
 * instances with the same index behave alike.
 */
package pro.obvirio.app;

import z1.a_2;

public final class ZeroArgDispatcher implements a_2 {

    public final int caseIndex;

    public ZeroArgDispatcher(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return ComposableSingletons$HelpTabKt$1.statsReport();
        case 1:
            return HelpTabKt$HelpTab$3.tailDebugLog();
        case 2:
            return MainScreenKt$LoginScreen$2.noOpAction();
        case 3:
            return GuideTabKt.rememberOsState();
        case 4:
            return HelpTabKt.newAgreementState();
        case 5:
            return HomeTabKt.createConfirmState();
        // Any caseIndex not matched above, such as 6, 9 or -1, lands here.
        default:
            return MainScreenKt.createTabState();
        }
    }

}

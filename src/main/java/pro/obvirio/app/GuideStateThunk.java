/*
 * Holds one c0_2 value and, on a parameterless invoke, hands it to the target chosen by caseIndex.
 * Indexes 0 to 4 go to five GuideTab selection functions and 5 goes to selectPlansTab.
 */
package pro.obvirio.app;

import F.c0_2;

import z1.a_2;

public final class GuideStateThunk implements a_2 {

    public final c0_2 state;
    public final int caseIndex;

    public GuideStateThunk(c0_2 state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
        case 0:
            return GuideTabKt$GuideTab$1.selectWindows(state);
        case 1:
            return GuideTabKt$GuideTab$1.selectAndroid(state);
        case 2:
            return GuideTabKt$GuideTab$1.selectIos(state);
        case 3:
            return GuideTabKt$GuideTab$1.selectMacOs(state);
        case 4:
            return GuideTabKt$GuideTab$1.selectLinux(state);
        case 5:
            return MainScreenKt$MainScreen$4$1$1.selectPlansTab(state);
        // Taken for 6 and for any out-of-range index.
        default:
            return MainScreenKt.resetTab(state);
        }
    }

}

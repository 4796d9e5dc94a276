/*
 * Pairs a MainViewModel with the single invoke argument and sends both to one of four
 * AddSubscription or LoginScreen handlers chosen by caseIndex. Case 1 casts the argument to
 * String, while cases 0, 2 and the default cast it to S_2.
 */
package pro.obvirio.app;

import v.S_2;

public final class SubscriptionMapper implements z1.c_2 {

    public final int caseIndex;
    public final MainViewModel viewModel;

    public SubscriptionMapper(MainViewModel model, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = model;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (caseIndex) {
        case 0:
            return MainScreenKt$AddSubscription$1.submitImeAction(viewModel, (S_2) p1);
        case 1:
            return MainScreenKt$AddSubscription$1.onLinkChange(viewModel, (String) p1);
        case 2:
            return MainScreenKt$LoginScreen$2.requestCodeImeAction(viewModel, (S_2) p1);
        default:
            return MainScreenKt$LoginScreen$2.verifyCodeImeAction(viewModel, (S_2) p1);
        }
    }

}

/*
 * Forwards stored values and the two invoke arguments to either callPageTop or invokePill. Which
 * one runs is fixed by the constructor used, not by a caseIndex parameter.
 */
package pro.obvirio.app;

import z1.a_2;

public final class LoginContent implements z1.e_2 {

    public final int caseIndex;
    public final Object subject;
    public final boolean enabled;
    public final Object content;
    public final int slot;

    /**
     * Sets caseIndex 0 and keeps the VpnStatus in content, which invoke casts back to VpnStatus.
     */
    public LoginContent(MainViewModel subject, VpnStatus actions, boolean enabled, int slot) {
        this.caseIndex = 0;
        this.subject = subject;
        this.content = actions;
        this.enabled = enabled;
        this.slot = slot;
    }

    /**
     * Sets caseIndex 1, so invoke treats subject as a String and content as an a_2 value.
     */
    public LoginContent(String subject, boolean enabled, a_2 content, int slot) {
        this.caseIndex = 1;
        this.subject = subject;
        this.enabled = enabled;
        this.content = content;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return MainScreenKt.callPageTop((MainViewModel) subject, (VpnStatus) content, enabled,
                    slot, (F.l_2) p0, (Integer) changed);
        default:
            return WidgetsKt.invokePill((String) subject, enabled, (a_2) content, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}

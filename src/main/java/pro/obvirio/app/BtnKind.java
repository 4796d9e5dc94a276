/*
 * Fixed set of button kinds, with the entries list built once from values().
 */
package pro.obvirio.app;

import t1.a_2;

public enum BtnKind {
    Primary,
    Danger,
    Outline;

    private static final a_2 $ENTRIES = n1.w_2.n(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}

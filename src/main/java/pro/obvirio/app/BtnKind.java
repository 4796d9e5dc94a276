/*
 * Fixed set of button kinds, with the entries list built once from values().
 */
package pro.obvirio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BtnKind {
    Primary,
    Danger,
    Outline;

    private static final EnumEntries<BtnKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BtnKind> getEntries() {
        return $ENTRIES;
    }
}
